/*
 * Holds a color table as six attribute objects, each a data point: type, color factor, grade
 * count, pattern factor, color and color correction. The public constructor builds defaults, the
 * message constructor reads them from a stream, and the copy constructor clones each one from a
 * source table. SendMessage routes traversal indices to ctTraverse, which passes the message on to
 * the six attributes, and index 35 to ctReadWrite. GetSpecAttribute and SetSpecAttribute map
 * attribute codes onto the same six fields.
 */
package com.syrilor;

public class GlgColorTable
 extends GlgObject
 implements GlgInterface
{
  GlgObject type_obj, color_factor_obj, num_grades_obj, pattern_factor_obj,
   color_obj, color_correction_obj;

  /**
   * Sets type to 2.0, pattern factor and color correction to 1.0, and color to (1, 1, 1); color
   * factor and grade count are left as created.
   */
  public GlgColorTable()
  {
    type = 22;
    class_level = 0;
    obCreate();

    this.type_obj = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint) this.type_obj ).data_obj ).value =
     2.0;

    this.color_factor_obj = new GlgDDataPoint( 0,
      null );

    this.num_grades_obj = new GlgDDataPoint( 0,
      null );
    this.pattern_factor_obj = new GlgDDataPoint( 0,
      null );
    ( (GlgDDataValue) ( (GlgDataPoint) this.pattern_factor_obj ).data_obj ).value =
     1.0;

    this.color_obj = new GlgGDataPoint( 2, null );
    ( (GlgGDataValue) ( (GlgDataPoint) this.color_obj ).data_obj ).value.x =
      1.0;
    ( (GlgGDataValue) ( (GlgDataPoint) this.color_obj ).data_obj ).value.y =
      1.0;
    ( (GlgGDataValue) ( (GlgDataPoint) this.color_obj ).data_obj ).value.z =
      1.0;

    this.color_correction_obj = new GlgDDataPoint( 0,
      null );
    ( (GlgDDataValue) ( (GlgDataPoint) this.color_correction_obj ).data_obj ).value =
     1.0;
  }

  /**
   * Builds the table from a stream; m must be a GlgSLMessage, because ctReadWrite casts it to
   * reach the stream.
   */
  GlgColorTable( GlgMessage m )
  {
    this.type = 22;
    this.class_level = 0;
    this.ctReadWrite( m );
  }

  /**
   * Clones each attribute with the same message m; an attribute that is null in the source stays
   * null in the copy.
   */
  GlgColorTable( GlgObject src, GlgMessage m )
  {
    this.type = 22;
    this.class_level = 0;

    this.type_obj = ( (GlgColorTable) src ).type_obj == null ? null :
      ( (GlgColorTable) src ).type_obj.obClone( m );
    this.color_factor_obj = ( (GlgColorTable) src ).color_factor_obj == null ?
      null : ( (GlgColorTable) src ).color_factor_obj.obClone( m );
    this.num_grades_obj = ( (GlgColorTable) src ).num_grades_obj == null ?
      null : ( (GlgColorTable) src ).num_grades_obj.obClone( m );
    this.pattern_factor_obj = ( (GlgColorTable) src ).pattern_factor_obj ==
      null ? null : ( (GlgColorTable) src ).pattern_factor_obj.obClone( m );
    this.color_obj = ( (GlgColorTable) src ).color_obj == null ? null :
      ( (GlgColorTable) src ).color_obj.obClone( m );
    this.color_correction_obj = ( (GlgColorTable) src ).color_correction_obj ==
      null ? null : ( (GlgColorTable) src ).color_correction_obj.obClone( m );
  }

  public GlgObject Clone( GlgMessage m )
  {
    return new GlgColorTable( this, m );
  }

  /**
   * Passes m to all six attributes in a fixed order and returns 0; there are no null checks, so
   * every attribute must be set before a traversal.
   */
  int ctTraverse( GlgMessage m )
  {
    this.type_obj.obSendMessage( m );
    this.color_factor_obj.obSendMessage( m );
    this.num_grades_obj.obSendMessage( m );
    this.pattern_factor_obj.obSendMessage( m );
    this.color_obj.obSendMessage( m );
    this.color_correction_obj.obSendMessage( m );

    return 0;
  }

  /**
   * Stream type 35 writes each attribute and any other type reads it back into its field; reading
   * assigns by position, so the order type, color factor, grade count, pattern factor, color,
   * color correction must be the same on both sides.
   */
  int ctReadWrite( GlgMessage m )
  {
    GlgStream st = ( (GlgSLMessage) m ).stream;

    if( st.stream_type == 35 )
    {
      st.WriteObject( this.type_obj );
    }
    else
    {
      this.type_obj = st.ReadObject();
    }

    if( st.stream_type == 35 )
    {
      st.WriteObject( this.color_factor_obj );
    }
    else
    {
      this.color_factor_obj = st.ReadObject();
    }

    if( st.stream_type == 35 )
    {
      st.WriteObject( this.num_grades_obj );
    }
    else
    {
      this.num_grades_obj = st.ReadObject();
    }

    if( st.stream_type == 35 )
    {
      st.WriteObject( this.pattern_factor_obj );
    }
    else
    {
      this.pattern_factor_obj = st.ReadObject();
    }

    if( st.stream_type == 35 )
    {
      st.WriteObject( this.color_obj );
    }
    else
    {
      this.color_obj = st.ReadObject();
    }

    if( st.stream_type == 35 )
    {
      st.WriteObject( this.color_correction_obj );
    }
    else
    {
      this.color_correction_obj = st.ReadObject();
    }
    return 0;
  }

  /**
   * Codes 31, 93 to 96 and 99 return their attribute objects; 132 to 134 return null quietly, and
   * any other code reports an error and returns null.
   */
  public Object GetSpecAttribute( int attr )
  {
    switch( attr )
    {
     case 31 :
      return this.color_obj;

     case 93 :
      return this.pattern_factor_obj;

     case 94 :
      return this.type_obj;

     case 95 :
      return this.color_factor_obj;

     case 96 :
      return this.num_grades_obj;

     case 99 :
      return this.color_correction_obj;

     case 132 :
     case 133 :
     case 134 :
      return null;

     default :
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return null;
    }
  }

  /**
   * If the current attribute is an object of type 3, the value is set into it through
   * GlgAttribute.SetAttr; otherwise value replaces the field and the result is true only if value
   * is non-null. For example, with color_obj null, setting code 31 to a data point stores that
   * point and returns true.
   */
  public boolean SetSpecAttribute( int attr, Object value )
  {
    switch( attr )
    {
     case 31 :
      return ( this.color_obj != null &&
       this.color_obj.type == 3 ) ?
        GlgAttribute.SetAttr( this.color_obj, value ) :
        ( this.color_obj = (GlgObject) value ) != null;

     case 93 :
      return ( this.pattern_factor_obj != null &&
       this.pattern_factor_obj.type == 3 ) ?
        GlgAttribute.SetAttr( this.pattern_factor_obj, value ) :
        ( this.pattern_factor_obj = (GlgObject) value ) != null;

     case 94 :
      return ( this.type_obj != null &&
       this.type_obj.type == 3 ) ?
        GlgAttribute.SetAttr( this.type_obj, value ) :
        ( this.type_obj = (GlgObject) value ) != null;

     case 95 :
      return ( this.color_factor_obj != null &&
       this.color_factor_obj.type == 3 ) ?
        GlgAttribute.SetAttr( this.color_factor_obj, value ) :
        ( this.color_factor_obj = (GlgObject) value ) != null;

     case 96 :
      return ( this.num_grades_obj != null &&
       this.num_grades_obj.type == 3 ) ?
        GlgAttribute.SetAttr( this.num_grades_obj, value ) :
        ( this.num_grades_obj = (GlgObject) value ) != null;

     case 99 :
      return ( this.color_correction_obj != null &&
       this.color_correction_obj.type == 3 ) ?
        GlgAttribute.SetAttr( this.color_correction_obj, value ) :
        ( this.color_correction_obj = (GlgObject) value ) != null;

     case 132 :

     case 133 :

     case 134 :
      return false;

     default :
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return false;
    }
  }

  /**
   * Indices 5 to 7, 29 to 34 and 40 reach all attributes; 19 returns 1, 35 reads or writes the
   * stream, and any other index returns 0.
   */
  public int SendMessage( GlgMessage m )
  {
    switch( m.index )
    {
     case 5 :
     case 6 :
     case 7 :
     case 29 :
     case 30 :
     case 31 :
     case 32 :
     case 33 :
     case 34 :
     case 40 :

      return ctTraverse( m );

     case 19 :

      return 1;

     case 35 :
      return ctReadWrite( m );

     default :

      return 0;
    }
  }
}
