/*
 * Holds one display name for a type 12 object: it is built from a name or from a stream message,
 * cloned with the same name, read and set as attribute 145, and written or read on message 35.
 */
package com.syrilor;

public class GlgConnection
 extends GlgObject
 implements GlgInterface
{
  String display_name;

  public GlgConnection( String display_name )
  {
    type = 12;
    class_level = 0x0;
    obCreate();

    this.display_name = display_name;
  }

  /**
   * The clone shares the display name string, which is immutable.
   */
  public GlgObject Clone( GlgMessage m )
  {
    return new GlgConnection( display_name );
  }

  GlgConnection( GlgMessage m )
  {
    type = 12;
    class_level = 0x0;
    // Unlike the public constructor, this one takes display_name from the message stream instead
    // of an argument.
    cnReadWrite( m );
  }

  /**
   * Mode 35 writes display_name, and any other mode reads it.
   */
  int cnReadWrite( GlgMessage sl_msg )
  {
    if( ( (GlgSLMessage) sl_msg ).stream.stream_type == 35 )
    {
      ( (GlgSLMessage) sl_msg ).stream.WriteString( display_name );
    }
    else
    {
      display_name = ( (GlgSLMessage) sl_msg ).stream.ReadString();
    }
    return 0;
  }

  int cnChange( GlgMessage msg )
  {
    return 1;
  }

  public Object GetSpecAttribute( int a )
  {
    switch( a )
    {
     case 145 :
      return display_name;

     default :
      // Only attribute 145 is known; any other id is reported and gives null.
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return null;
    }
  }

  public boolean SetSpecAttribute( int a, Object val )
  {
    switch( a )
    {
     case 145 :
      // A non-String value throws ClassCastException here.
      display_name = (String) val;
      return true;

     default :
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return false;
    }
  }

  public int SendMessage( GlgMessage m )
  {
    switch( m.index )
    {
     // Code 19 is answered with 1 and nothing else is done; unknown codes give 0.
     case 19 :

      return 1;

     case 35 :

      return cnReadWrite( m );

     default :

      return 0;
    }
  }
}
