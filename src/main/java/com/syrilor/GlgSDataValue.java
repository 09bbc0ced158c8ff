/*
 * Holds one string value. The constructors never leave it null: a null source becomes "", and
 * copying from another value also copies its tag.
 */
package com.syrilor;

public class GlgSDataValue extends GlgDataValue
{
  String value;
  String xf_value;

  public GlgSDataValue( GlgObject obj )
  {
    ((GlgObject) this).type = 2;
    class_level = 0;
    obCreate();

    type = 1;
    if( obj != null )
    {
      value = ((GlgSDataValue) obj).value;
      tag = ((GlgDataValue) obj).tag;
    }
    else
      value = "";
  }

  /**
   * Unlike the constructors, init sets value to null.
   */
  void init()
  {
    value = null;
  }

  public GlgSDataValue( String _value )
  {
    ((GlgObject) this).type = 2;
    class_level = 0;
    obCreate();

    type = 1;
    if( _value == null )
      _value = "";
    value = _value;
  }
}
