/*
 * Creates a string data point around a string value: a null argument gives a new empty value, a
 * type 2 value is shared, and any other argument is treated as a data point whose inner value and
 * linked flag are taken.
 */
package com.syrilor;

public class GlgSDataPoint extends GlgDataPoint
{
  String xf_value;

  public GlgSDataPoint( int role, GlgObject data_obj )
  {
    ((GlgObject) this).type = 3;
    class_level = 1;
    obCreate();

    this.role = (byte)role;
    type = 1;

    if( data_obj == null )
      this.data_obj = new GlgSDataValue( (String) null );
    else if( data_obj.type == 2 )
      this.data_obj = data_obj;
    else
    {
      this.data_obj = ((GlgDataPoint )data_obj).data_obj;
      linked = data_obj.linked;
    }
  }
}
