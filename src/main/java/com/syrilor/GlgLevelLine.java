/*
 * Implements a chart level line: a horizontal line drawn between a low and a high value, held as
 * data point objects, with a line attribute object and an optional linked axis. SendMessage routes
 * each message type to a handler, and most handlers forward the message to the child objects
 * through llTraverse. HI setup finds the parent chart area and links the line with an axis. DI
 * setup then records whether the range is inverted, and llChange marks the chart area as needing a
 * redraw. Attributes are read and replaced by numeric tag.
 */
package com.syrilor;

public class GlgLevelLine extends GlgViewported implements GlgInterface
{
 /**
  * Low and high ends of the range. The constructor gives y_low 0 and y_high 100, and llDISetup
  * compares their transformed values.
  */
 GlgObject y_low;
 GlgObject y_high;
 GlgObject range_lock;
 GlgObject y_range;
 GlgObject enabled_obj;
 /**
  * Is forwarded only the traversal message types listed in llTraverse, and is skipped when null.
  */
 GlgObject linked_axis;
 GlgObject line_obj;

 /**
  * Set by llHISetup from the parent and cleared by llReset. llChange writes through it, so it must
  * be set before any change message arrives.
  */
 GlgObject chart_area;	/* Temp pointer, don't clone */
 byte use_type;
 /**
  * True when the high value transforms below the low value; computed in llDISetup.
  */
 boolean inversed_range;

 /**
  * Exposed as 1.0 or 0.0 through tags 415 and 416, and stored as one byte each in the stream.
  */
 boolean linked;  
 boolean linked_all;
    
 public GlgLevelLine()
 {
  super();

  obj_kind = 42;
  obj_class = 2;

  obCreate();
  
  y_low = new GlgDDataPoint(0,null);
  y_high = new GlgDDataPoint(0,null);
  ((GlgDDataValue)((GlgDataPoint)y_high).data_obj).value = 100.0;
  range_lock = new GlgDDataPoint(0,null);
  y_range = new GlgDDataPoint(0,null);
  enabled_obj = new GlgDDataPoint(0,null);
  ((GlgDDataValue)((GlgDataPoint)enabled_obj).data_obj).value = 1.0;
  // Every constructor and llHISetup force use_type 5 on the line attribute, even after it is
  // cloned or read from a stream.
  line_obj = new GlgLineAttr(0);
  ((GlgLineAttr)line_obj).anti_aliasing = (byte) 15;  /* default */
  ((GlgLineAttr)line_obj).use_type = 5;
  linked = false;
  linked_all = false;
 }

 /* Clone() support */
 GlgLevelLine( GlgObject source_obj, GlgMessage cl_message )
 {
  obj_kind = 42;
  obj_class = 2;
  
  y_low = ((GlgLevelLine)source_obj).y_low == null ? null :
   ((GlgLevelLine)source_obj).y_low.obClone(cl_message);
  y_high = ((GlgLevelLine)source_obj).y_high == null ? null :
   ((GlgLevelLine)source_obj).y_high.obClone(cl_message);
  range_lock = ((GlgLevelLine)source_obj).range_lock == null ? null :
   ((GlgLevelLine)source_obj).range_lock.obClone(cl_message);
  y_range = ((GlgLevelLine)source_obj).y_range == null ? null :
   ((GlgLevelLine)source_obj).y_range.obClone(cl_message);
  enabled_obj = ((GlgLevelLine)source_obj).enabled_obj == null ? null :
   ((GlgLevelLine)source_obj).enabled_obj.obClone(cl_message);
  line_obj = ((GlgLevelLine)source_obj).line_obj == null ? null :
   ((GlgLevelLine)source_obj).line_obj.obClone(cl_message);

  ((GlgLineAttr)line_obj).use_type = 5;

  {
   // The global is set to the source's linked axis only while that one child is cloned. It is then
   // restored, so later clones see the previous value.
   GlgObject saved_sharing = GlgGlobal.EnableSharing;
   GlgGlobal.EnableSharing = ((GlgLevelLine)source_obj).linked_axis;
   linked_axis = ((GlgLevelLine)source_obj).linked_axis == null ? null :
    ((GlgLevelLine)source_obj).linked_axis.obClone(cl_message);
   GlgGlobal.EnableSharing = saved_sharing;
  }

  linked = ((GlgLevelLine)source_obj).linked;
  linked_all = ((GlgLevelLine)source_obj).linked_all;
 }

 public GlgObject Clone( GlgMessage cl_message )
 {
  return new GlgLevelLine(this,cl_message);
 }

/* ReadWrite stream support */
 GlgLevelLine( GlgMessage message )
 {
  obj_kind = 42;
  obj_class = 2;
  
  llReadWrite(message);
  ((GlgLineAttr)line_obj).use_type = 5;
 }

 int llReadWrite( GlgMessage message )
 {
  // Mode 36 writes each field and any other mode reads it back. Fields must keep this exact order
  // on both sides, or reads shift onto the wrong object.
  GlgStream stream = ((GlgSLMessage)message).stream;
  
  if( stream.mode == 36 )
   stream.WriteObject( y_low );
  else y_low = stream.ReadObject();
  
  if( stream.mode == 36 )
   stream.WriteObject( y_high );
  else y_high = stream.ReadObject();
  
  if( stream.mode == 36 )
   stream.WriteObject( range_lock );
  else range_lock = stream.ReadObject();
  
  if( stream.mode == 36 )
   stream.WriteObject( y_range );
  else y_range = stream.ReadObject();
  
  if( stream.mode == 36 )
   stream.WriteObject( line_obj );
  else line_obj = stream.ReadObject();

  // For a type 37 message with version below 100, enabled_obj, linked_axis and both flags are not
  // in the stream. Defaults are built instead: enabled 1.0, no axis, flags false.
  if( message.message_type == 37 &&
      ((GlgSLMessage)message).version < 100 )
  {
   enabled_obj = new GlgDDataPoint(0,null);
   ((GlgDDataValue)((GlgDataPoint)enabled_obj).data_obj).value = 1.0;
   linked_axis = null;
   linked = false;
   linked_all = false;
  }
  else
  {
   if( stream.mode == 36 )
    stream.WriteObject( enabled_obj );
   else enabled_obj = stream.ReadObject();

   if( stream.mode == 36 )
    stream.WriteObject( linked_axis );
   else linked_axis = stream.ReadObject();

   /* Linked flag */
   if( stream.mode == 36 )
    stream.WriteByte( linked ? (byte)1 : 0 );
   else linked = stream.ReadByte() != 0;

   /* LinkAll flag */
   if( stream.mode == 36 )
    stream.WriteByte( linked_all ? (byte)1 : 0 );
   else linked_all = stream.ReadByte() != 0;
  }
  
  return 0;
 }

 int llReset( GlgMessage message )
 {
  // Children are reset first; only then is the chart area reference dropped.
  llTraverse(message);
  chart_area = null; 
  return 0;
 }

 int llHISetup( GlgMessage message )
 {
  // The use type comes from the setup message. The line attribute is then forced back to 5
  // whatever value arrived.
  use_type = ((GlgHISetupMessage)message).use_type;
  ((GlgLineAttr)line_obj).use_type = 5;

  // Reports an error when no parent is found, but keeps going and still links and traverses.
  chart_area = GlgHIUtil.obGetParent( this );
  if( chart_area == null )
   GlgGlobal.ErrorHandler("LevelLine with no ChartArea parent.", 1, null);

  GlgPlot.obLinkWithAxis( this );
  llTraverse(message);
  return 0;
 }
 
 int llDISetup( GlgMessage message )
 {
  llTraverse(message);
  // For example, if y_low transforms to 300 and y_high to 120, then 120 < 300 makes inversed_range
  // true. The children are traversed first so that their xf_value fields are current.
  inversed_range = ((GlgDDataPoint)y_high).xf_value <
   ((GlgDDataPoint)y_low).xf_value;
  return 0;
 }
 
 int llTraverse( GlgMessage message )
 {
  y_low.obSendMessage( message );
  y_high.obSendMessage( message );
  range_lock.obSendMessage( message );
  y_range.obSendMessage( message );
  enabled_obj.obSendMessage( message );
  line_obj.obSendMessage( message );

  // Only these types reach the linked axis. Types 33 to 35 reach the children but not the axis.
  switch( message.message_type )
  {
    case 29:
    case 30:
    case 31:
    case 32:
    case 41:
     if( linked_axis != null )
      linked_axis.obSendMessage( message );
     break;
  }

  return 0;
 }

 int llChange( GlgMessage message )
 {
  GlgObject changed_obj = ((GlgBaseChangeMessage)message).changed_obj;

  // A change coming from the linked axis returns 1 and does not mark the chart area. Any other
  // change, including a null changed object, sets drawing_change on the chart area.
  if( changed_obj != null && changed_obj == linked_axis )
  {
   return 1;
  }
  ((GlgChartArea)chart_area).drawing_change = true;
  return 0;
 }

 int llIsSelected( GlgMessage message )
 {
  return 1;
 }

 public Object GetSpecAttribute( int attr_tag )
 {
  switch( attr_tag )
  {
    // These tags are delegated unchanged to the line attribute object.
    case 45:
    case 48:
    case 49:
    case 253:
    case 382:
     return ((GlgInterface)line_obj).GetSpecAttribute(attr_tag);

    case 375:
     return y_low;
    case 376:
     return y_high;
    case 377:
     return y_range;

    case 332:
     return range_lock;
    case 413:
     return enabled_obj;

    case 414:
     return linked_axis;

    case 338:
     return line_obj;

    case 415:
     return GlgUtil.NewDoubleValue( linked ? 1.0 : 0.0 );
    case 416:
     return GlgUtil.NewDoubleValue( linked_all ? 1.0 : 0.0 );
    default:
     GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
     return null;
  }
 }

 public boolean SetSpecAttribute( int attr_tag, Object attr_obj )
 {
  switch( attr_tag )
  {
    case 45:
    case 48:
    case 49:
    case 253:
    case 382:
     return ((GlgInterface)line_obj).SetSpecAttribute(attr_tag,attr_obj);

    case 375:
     // If the current child exists with obj_kind 3, the value is set into it. Otherwise the field
     // is replaced by the given object, and the result is true only when that object is non-null.
     return y_low != null &&
      y_low.obj_kind == 3 ?
      GlgAttribute.SetAttr( y_low, attr_obj ) :
      (y_low = (GlgObject)attr_obj) != null;
    case 376:
     return y_high != null &&
      y_high.obj_kind == 3 ?
      GlgAttribute.SetAttr( y_high, attr_obj ) :
      (y_high = (GlgObject)attr_obj) != null;
    case 377:
     return y_range != null &&
      y_range.obj_kind == 3 ?
      GlgAttribute.SetAttr( y_range, attr_obj ) :
      (y_range = (GlgObject)attr_obj) != null;

    case 332:
     return range_lock != null &&
      range_lock.obj_kind == 3 ?
      GlgAttribute.SetAttr( range_lock, attr_obj ) :
      (range_lock = (GlgObject)attr_obj) != null;
    case 413:
     return enabled_obj != null &&
      enabled_obj.obj_kind == 3 ?
      GlgAttribute.SetAttr( enabled_obj, attr_obj ) :
      (enabled_obj = (GlgObject)attr_obj) != null;

    case 414:
     return linked_axis != null &&
      linked_axis.obj_kind == 3 ?
      GlgAttribute.SetAttr( linked_axis, attr_obj ) :
      (linked_axis = (GlgObject)attr_obj) != null;

    case 338:
     return line_obj != null &&
      line_obj.obj_kind == 3 ?
      GlgAttribute.SetAttr( line_obj, attr_obj ) :
      (line_obj = (GlgObject)attr_obj) != null;

    // The double is truncated to int before the test, so 0.7 gives false and 1.2 gives true.
    case 415:
     linked = (int)((GlgDouble)attr_obj).dvalue != 0;
     return true;
    case 416:
     linked_all = (int)((GlgDouble)attr_obj).dvalue != 0;
     return true;
    default:
     GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
     return false;
  }
 }

 public int SendMessage( GlgMessage message )
 {
  // Types 22 and 23 always return 1. Unlisted types are ignored and return 0.
  switch( message.message_type )
  {
    case 36:
     return llReadWrite(message);
    case 5:
     return llHISetup(message);
    case 6:
     return llDISetup(message);
    case 19:
     return llChange(message);
    case 7:
     return llReset(message);
    case 22:
    case 23:
     return llIsSelected(message);
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 41:
     return llTraverse(message);
  }
  return 0;
 }
}
