/*
 * Holds the rendering attributes for gradients, arrows, shadows and fill, each kept as a separate
 * object so it can be set, cloned, streamed and traversed on its own. The default constructor
 * creates data points with starting values, the copy constructor clones every attribute through
 * the message, and the stream constructor fills them through raReadWrite. SendMessage sends writes
 * to raReadWrite, traversal messages to every attribute and change messages to raChange, which
 * marks an ancestor dirty when the shadow offset or an arrow attribute changes. GetSpecAttribute
 * and SetSpecAttribute map numeric attribute ids to these fields.
 */
package com.syrilor;

public class GlgRenderingAttr extends GlgObject implements GlgInterface
{
  /**
   * Each field is a GlgObject rather than a plain value; SetSpecAttribute can replace it with
   * whatever object is passed in.
   */
  GlgObject grad_type_obj;
  GlgObject grad_color_obj;
  GlgObject resolution_obj;
  GlgObject grad_center_obj;
  GlgObject grad_length_obj;
  GlgObject grad_angle_obj;
  GlgObject arrow_type_obj;
  GlgObject arrow_shape_obj;
  GlgObject shadow_offset_obj;
  GlgObject shadow_color_obj;
  GlgObject fill_direction_obj;
  GlgObject fill_amount_obj;

  /**
   * Defaults set here: resolution 30, gradient center x and y 0.5, gradient length 1, fill
   * direction 90 and fill amount 1; every other attribute keeps the data point's own default.
   */
  public GlgRenderingAttr()
  {
    type = 32;
    class_level = 0;
    obCreate();

    // The number lives in the data point's data_obj, which is why each default is set through two
    // casts.
    resolution_obj = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint) resolution_obj ).data_obj ).value = 30.0;

    grad_type_obj = new GlgDDataPoint( 0, null );

    grad_color_obj = new GlgGDataPoint( 2, null );

    grad_center_obj = new GlgGDataPoint( 0, null );
    ( (GlgGDataValue) ( (GlgDataPoint) grad_center_obj ).data_obj ).value.x = 0.5;
    ( (GlgGDataValue) ( (GlgDataPoint) grad_center_obj ).data_obj ).value.y = 0.5;
    ( (GlgGDataValue) ( (GlgDataPoint) grad_center_obj ).data_obj ).value.y = 0.5;

    grad_length_obj = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint) grad_length_obj ).data_obj ).value = 1.0;

    grad_angle_obj = new GlgDDataPoint( 0, null );

    arrow_type_obj = new GlgDDataPoint( 0, null );

    arrow_shape_obj = new GlgGDataPoint( 0, null );

    shadow_offset_obj = new GlgGDataPoint( 0, null );

    shadow_color_obj = new GlgGDataPoint( 2, null );

    /* Fill properties initialization. */
    fill_direction_obj = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint) fill_direction_obj ).data_obj ).value = 90.0;

    fill_amount_obj = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint) fill_amount_obj ).data_obj ).value = 1.0;
  }

  /**
   * Each attribute is cloned with the same message, and a null attribute in the source stays null
   * in the copy.
   */
  GlgRenderingAttr( GlgObject src_obj, GlgMessage msg )
  {
    type = 32;
    class_level = 0;

    resolution_obj =
         ( (GlgRenderingAttr) src_obj ).resolution_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).resolution_obj.obClone( msg );
    grad_type_obj =
         ( (GlgRenderingAttr) src_obj ).grad_type_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).grad_type_obj.obClone( msg );
    grad_color_obj =
         ( (GlgRenderingAttr) src_obj ).grad_color_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).grad_color_obj.obClone( msg );
    grad_center_obj =
         ( (GlgRenderingAttr) src_obj ).grad_center_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).grad_center_obj.obClone( msg );
    grad_length_obj =
         ( (GlgRenderingAttr) src_obj ).grad_length_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).grad_length_obj.obClone( msg );
    grad_angle_obj =
         ( (GlgRenderingAttr) src_obj ).grad_angle_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).grad_angle_obj.obClone( msg );
    arrow_type_obj =
         ( (GlgRenderingAttr) src_obj ).arrow_type_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).arrow_type_obj.obClone( msg );
    arrow_shape_obj =
         ( (GlgRenderingAttr) src_obj ).arrow_shape_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).arrow_shape_obj.obClone( msg );
    shadow_offset_obj =
         ( (GlgRenderingAttr) src_obj ).shadow_offset_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).shadow_offset_obj.obClone( msg );
    shadow_color_obj =
         ( (GlgRenderingAttr) src_obj ).shadow_color_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).shadow_color_obj.obClone( msg );
    fill_direction_obj =
         ( (GlgRenderingAttr) src_obj ).fill_direction_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).fill_direction_obj.obClone( msg );
    fill_amount_obj =
         ( (GlgRenderingAttr) src_obj ).fill_amount_obj == null ? null :
         ( (GlgRenderingAttr) src_obj ).fill_amount_obj.obClone( msg );
  }

  /**
   * Returns a new object whose attributes are clones made with msg.
   */
  public GlgObject Clone( GlgMessage msg )
  {
    return new GlgRenderingAttr( this, msg );
  }

  /**
   * Fills the attributes from the message's stream through raReadWrite, in the order that method
   * defines.
   */
  GlgRenderingAttr( GlgMessage msg )
  {
    type = 32;
    class_level = 0;
    raReadWrite( msg );
  }

  /**
   * Writes when the stream_type is 35 and reads otherwise. The field order here is the stream
   * layout, so reordering, adding or removing a field breaks existing streams.
   */
  int raReadWrite( GlgMessage msg )
  {
    // Every attribute repeats this stream_type test, so a single pass either writes all of them or
    // reads all of them.
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( resolution_obj );
    else
      resolution_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( grad_type_obj );
    else
      grad_type_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( grad_color_obj );
    else
      grad_color_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( grad_center_obj );
    else
      grad_center_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( grad_length_obj );
    else
      grad_length_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( grad_angle_obj );
    else
      grad_angle_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( arrow_type_obj );
    else
      arrow_type_obj = ( (GlgSLMessage) msg ).stream.ReadObject();

    /* Streams with a version below 60 have no arrow shape. */
    if( msg.index == 36 &&
         ( (GlgSLMessage) msg ).version < 60 )
      arrow_shape_obj = new GlgGDataPoint( 0, null );

    else
    {
      if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
        ( (GlgSLMessage) msg ).stream.WriteObject( arrow_shape_obj );
      else
        arrow_shape_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    }
    // After an old stream with no arrow shape, the object read here is the one that follows the
    // arrow type.
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( shadow_offset_obj );
    else
      shadow_offset_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( shadow_color_obj );
    else
      shadow_color_obj = ( (GlgSLMessage) msg ).stream.ReadObject();

    // Fill attributes come last in the stream layout.
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( fill_direction_obj );
    else
      fill_direction_obj = ( (GlgSLMessage) msg ).stream.ReadObject();
    if( ( (GlgSLMessage) msg ).stream.stream_type == 35 )
      ( (GlgSLMessage) msg ).stream.WriteObject( fill_amount_obj );
    else
      fill_amount_obj = ( (GlgSLMessage) msg ).stream.ReadObject();

    return 0;
  }

  /**
   * Forwards the message to every attribute in the stream-layout order; each of the twelve fields
   * is dereferenced, so all must be non-null when a traversal message arrives.
   */
  int raTraverse( GlgMessage msg )
  {
    resolution_obj.obSendMessage( msg );
    grad_type_obj.obSendMessage( msg );
    grad_color_obj.obSendMessage( msg );
    grad_center_obj.obSendMessage( msg );
    grad_length_obj.obSendMessage( msg );
    grad_angle_obj.obSendMessage( msg );
    arrow_type_obj.obSendMessage( msg );
    arrow_shape_obj.obSendMessage( msg );
    shadow_offset_obj.obSendMessage( msg );
    shadow_color_obj.obSendMessage( msg );
    fill_direction_obj.obSendMessage( msg );
    fill_amount_obj.obSendMessage( msg );
    return 0;
  }

  /**
   * Only a change to the shadow offset, arrow type or arrow shape has any effect; changes to other
   * attributes return 0 without marking anything.
   */
  int raChange( GlgMessage msg )
  {
    /* If shadow offset vector or arrow type and shape changed, set dirty flag
       of the parent, to cause a recompute. */
    GlgObject changed_obj = ( (GlgBaseChangeMessage) msg ).changed_obj;

    if( changed_obj == shadow_offset_obj ||
         changed_obj == arrow_type_obj ||
         changed_obj == arrow_shape_obj )
    {
      // Walks up to the first ancestor whose class_level is 3 or higher and marks it dirty; if the
      // parent chain ends first, nothing is marked. Example: a level 0 parent followed by a level
      // 3 grandparent marks the grandparent.
      GlgObject parent = this;
      do
      {
        parent = GlgHUtil.obGetParent( parent );
        if( parent == null )
          break;
      }
      while( parent.class_level < 3 );
      if( parent != null )
        parent.dirty = true;
    }

    return 0;
  }

  /**
   * Ids 171 to 181 and 238 map to the fields, with 238 belonging to the arrow shape; any other id
   * goes to the error handler and returns null.
   */
  public Object GetSpecAttribute( int attr_id )
  {
    switch( attr_id )
    {
    case 171:
      return resolution_obj;
    case 172:
      return grad_type_obj;
    case 173:
      return grad_color_obj;
    case 174:
      return grad_center_obj;
    case 175:
      return grad_length_obj;
    case 176:
      return grad_angle_obj;
    case 177:
      return arrow_type_obj;
    case 238:
      return arrow_shape_obj;
    case 178:
      return shadow_offset_obj;
    case 179:
      return shadow_color_obj;
    case 180:
      return fill_direction_obj;
    case 181:
      return fill_amount_obj;
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return null;
    }
  }

  /**
   * In each case, a missing attribute or one whose type is not 3 is replaced by value itself,
   * returning true when value is non-null. An attribute of type 3 is kept, and
   * GlgAttribute.SetAttr stores value into it and supplies the result. Unknown ids go to the error
   * handler and return false.
   */
  public boolean SetSpecAttribute( int attr_id, Object value )
  {
    switch( attr_id )
    {
    case 171:
      if( resolution_obj == null || resolution_obj.type != 3 )
        return ( resolution_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( resolution_obj, value );
    case 172:
      if( grad_type_obj == null || grad_type_obj.type != 3 )
        return ( grad_type_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( grad_type_obj, value );
    case 173:
      if( grad_color_obj == null || grad_color_obj.type != 3 )
        return ( grad_color_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( grad_color_obj, value );
    case 174:
      if( grad_center_obj == null || grad_center_obj.type != 3 )
        return ( grad_center_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( grad_center_obj, value );
    case 175:
      if( grad_length_obj == null || grad_length_obj.type != 3 )
        return ( grad_length_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( grad_length_obj, value );
    case 176:
      if( grad_angle_obj == null || grad_angle_obj.type != 3 )
        return ( grad_angle_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( grad_angle_obj, value );
    case 177:
      if( arrow_type_obj == null || arrow_type_obj.type != 3 )
        return ( arrow_type_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( arrow_type_obj, value );
    case 238:
      if( arrow_shape_obj == null || arrow_shape_obj.type != 3 )
        return ( arrow_shape_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( arrow_shape_obj, value );
    case 178:
      if( shadow_offset_obj == null || shadow_offset_obj.type != 3 )
        return ( shadow_offset_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( shadow_offset_obj, value );
    case 179:
      if( shadow_color_obj == null || shadow_color_obj.type != 3 )
        return ( shadow_color_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( shadow_color_obj, value );
    case 180:
      if( fill_direction_obj == null || fill_direction_obj.type != 3 )
        return ( fill_direction_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( fill_direction_obj, value );
    case 181:
      if( fill_amount_obj == null || fill_amount_obj.type != 3 )
        return ( fill_amount_obj = (GlgObject) value ) != null;
      else
        return GlgAttribute.SetAttr( fill_amount_obj, value );
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return false;
    }
  }

  /**
   * Only writing (35) goes to raReadWrite, because reading is done by the stream constructor. 19
   * goes to raChange, the listed ids are forwarded to every attribute, and any other id is ignored
   * with 0.
   */
  public int SendMessage( GlgMessage msg )
  {
    switch( msg.index )
    {
    case 35:
      return raReadWrite( msg );
    case 5:
    case 6:
    case 7:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 40:
      return raTraverse( msg );
    case 19:
      return raChange( msg );
    default:
      return 0;
    }
  }
}
