/*
 * Represents a chart annotation built from data-point parameters (y range, range lock, x and y
 * position, enabled flag, label format), a marker, a fixed text label and an optional linked axis.
 * SendMessage sends numeric message codes to the setup, reset, change, selection, traversal and
 * stream handlers, and most of these pass the message on to the child objects. anHISetup must run
 * before anDISetup, anChange and the static render helpers, because it sets chart_area and
 * allocates the static scratch point and box. The render helpers move the marker or label to a
 * given point, draw it, then restore its saved position.
 */
package com.syrilor;

public class GlgAnnotation extends GlgViewported implements GlgInterface {

  /**
   * Child parameter objects, which are replaced or updated through SetSpecAttribute and read back
   * through GetSpecAttribute using numeric attribute codes.
   */
  GlgObject y_low, y_high, range_lock, position_x, position_y, enabled_obj,
            linked_axis, label_format, text_obj, marker_obj;

  /**
   * Set from the parent by anHISetup and cleared by anReset; anChange and anDISetup dereference
   * it, so either one fails if anHISetup has not run.
   */
  GlgObject chart_area;

  /**
   * Center of the chart area, recorded by anDISetup; RenderChartText shifts the label's bounding
   * box by the distance from this point.
   */
  double orig_x, orig_y;

  byte type;

  /**
   * set_label asks the next anDISetup to copy the label format into the text; inversed_range is
   * set there when y_high is below y_low.
   */
  boolean absolute_x, absolute_y, linked, linked_all, inversed_range,
          set_label;

  /**
   * Scratch storage shared by all instances, allocated once in anHISetup; the render helpers save
   * a position or box here and restore it after drawing.
   */
  static GlgPoint stored_point = null;
  static GlgCube stored_box = null;

  /**
   * Builds the default children: a y range of 0 to 100, enabled value 1, label format "Label", a
   * fixed-type text with anchoring value 32 and anchor offset y of -5, and a marker.
   */
  public GlgAnnotation() {
    object_type = 47;
    sub_type = 2;

    obCreate();

    type = 3;
    absolute_x = false;
    absolute_y = false;

    y_low = new GlgDDataPoint(0, null);
    y_high = new GlgDDataPoint(0, null);
    ((GlgDDataValue)((GlgDataPoint)y_high).data_obj).value = 100.;
    range_lock = new GlgDDataPoint(0, null);
    position_x = new GlgDDataPoint(0, null);
    position_y = new GlgDDataPoint(0, null);
    enabled_obj = new GlgDDataPoint(0, null);
    ((GlgDDataValue)((GlgDataPoint)enabled_obj).data_obj).value = 1.;
    label_format = new GlgSDataPoint(0, null);
    ((GlgSDataValue)((GlgDataPoint)label_format).data_obj).value = "Label";
    text_obj = new GlgText(null, 1);
    ((GlgDDataValue)((GlgDataPoint)((GlgText)text_obj).anchoring_obj).data_obj).value = 32.0;
    ((GlgGDataValue)((GlgDataPoint)((GlgText)text_obj).anchor_offset_obj).data_obj).value.y = -5.;
    // A change flag of 1 on text and marker marks them for update on the next setup pass.
    text_obj.change_flag = 1;

    marker_obj = new GlgMarker();
    marker_obj.change_flag = 1;

    linked = false;
    linked_all = false;
  } // GlgAnnotation

  /**
   * Copy constructor: each child is cloned through obClone and null children stay null; because
   * chart_area is left null, the copy needs anHISetup before it is drawn or changed.
   */
  GlgAnnotation(GlgObject obj, GlgMessage msg) {
    object_type = 47;
    sub_type = 2;

    // chart_area is not copied here.
    type = ((GlgAnnotation)obj).type;
    absolute_x = ((GlgAnnotation)obj).absolute_x;
    absolute_y = ((GlgAnnotation)obj).absolute_y;

    y_low = ((GlgAnnotation)obj).y_low == null ? null : ((GlgAnnotation)obj).y_low.obClone(msg);
    y_high = ((GlgAnnotation)obj).y_high == null ? null : ((GlgAnnotation)obj).y_high.obClone(msg);
    range_lock = ((GlgAnnotation)obj).range_lock == null ? null : ((GlgAnnotation)obj).range_lock.obClone(msg);
    position_x = ((GlgAnnotation)obj).position_x == null ? null : ((GlgAnnotation)obj).position_x.obClone(msg);
    position_y = ((GlgAnnotation)obj).position_y == null ? null : ((GlgAnnotation)obj).position_y.obClone(msg);
    label_format = ((GlgAnnotation)obj).label_format == null ? null : ((GlgAnnotation)obj).label_format.obClone(msg);
    enabled_obj = ((GlgAnnotation)obj).enabled_obj == null ? null : ((GlgAnnotation)obj).enabled_obj.obClone(msg);
    marker_obj = ((GlgAnnotation)obj).marker_obj == null ? null : ((GlgAnnotation)obj).marker_obj.obClone(msg);
    text_obj = ((GlgAnnotation)obj).text_obj == null ? null : ((GlgAnnotation)obj).text_obj.obClone(msg);
    // Clone the linked axis with sharing enabled for it, then restore the
    // previous sharing setting.
    GlgObject old_sharing = GlgGlobal.EnableSharing;
    GlgGlobal.EnableSharing = ((GlgAnnotation)obj).linked_axis;
    linked_axis = ((GlgAnnotation)obj).linked_axis == null ? null : ((GlgAnnotation)obj).linked_axis.obClone(msg);
    // Restoring the saved setting keeps this clone's sharing choice from affecting later clones.
    GlgGlobal.EnableSharing = old_sharing;

    linked = ((GlgAnnotation)obj).linked;
    linked_all = ((GlgAnnotation)obj).linked_all;
  } // GlgAnnotation

  @Override
  public GlgObject Clone(GlgMessage msg) {
    return new GlgAnnotation(this, msg);
  }

  /**
   * Builds an annotation from a stream; the children come only from anReadWrite, and the defaults
   * set by the public constructor are not created.
   */
  GlgAnnotation(GlgMessage msg) {
    object_type = 47;
    sub_type = 2;
    anReadWrite(msg);
  }

  /**
   * Reads or writes the same fields in one fixed order, so reading must follow the writing order
   * exactly: five bytes (type, absolute_x, absolute_y, linked, linked_all) and ten objects. Flags
   * are written as 1 or 0, and any nonzero byte reads back as true.
   */
  int anReadWrite(GlgMessage msg) {
    int msg_st = ((GlgSLMessage)msg).stream.mode;
    GlgStream f = ((GlgSLMessage)msg).stream;

    // Mode 36: write, otherwise read.
    if (msg_st == 36)
      f.WriteByte(type);
    else
      type = f.ReadByte();

    if (msg_st == 36)
      f.WriteByte(absolute_x ? (byte)1 : (byte)0);
    else
      absolute_x = f.ReadByte() != 0;

    if (msg_st == 36)
      f.WriteByte(absolute_y ? (byte)1 : (byte)0);
    else
      absolute_y = f.ReadByte() != 0;


    if (msg_st == 36)
      f.WriteObject(y_low);
    else
      y_low = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(y_high);
    else
      y_high = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(range_lock);
    else
      range_lock = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(position_x);
    else
      position_x = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(position_y);
    else
      position_y = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(enabled_obj);
    else
      enabled_obj = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(label_format);
    else
      label_format = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(text_obj);
    else
      text_obj = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(marker_obj);
    else
      marker_obj = f.ReadObject();

    if (msg_st == 36)
      f.WriteObject(linked_axis);
    else
      linked_axis = f.ReadObject();

    if (msg_st == 36)
      f.WriteByte(linked ? (byte)1 : (byte)0);
    else
      linked = f.ReadByte() != 0;

    if (msg_st == 36)
      f.WriteByte(linked_all ? (byte)1 : (byte)0);
    else
      linked_all = f.ReadByte() != 0;

    return 0;
  }

  /**
   * Passes the reset to every child, then drops chart_area so that the next anHISetup resolves it
   * again.
   */
  int anReset(GlgMessage msg) {
    anTraverseAll(msg);
    chart_area = null;

    return 0;
  }

  int anHISetup(GlgMessage msg) {
    // The cache objects are taken only on the first call from any instance.
    if (stored_point == null) {
      stored_point = (GlgPoint)GlgUtil.GetCacheObject(3);
      stored_box = (GlgCube)GlgUtil.GetCacheObject(2);
    }

    chart_area = GlgHIUtil.obGetParent(this);

    // Reports a missing parent but does not return, so later use of chart_area can still meet
    // null.
    if (chart_area == null)
      GlgGlobal.ErrorHandler("Annotation with no ChartArea parent.",
                             1, null);

    GlgPlot.obLinkWithAxis(this);

    marker_obj.change_flag = 1;
    text_obj.change_flag = 1;

    // The text is forced to type 1 here without a message, while anDISetup reports the same
    // condition before resetting it.
    if (((GlgText)text_obj).type != 1)
      ((GlgText)text_obj).type = 1;
    // Makes the first anDISetup copy the label format into the text.
    set_label = true;

    anTraverseAll(msg);
    return 0;
  }

  int anDISetup(GlgMessage msg) {
    // The marker and text are left out here because they get the message later with redraw
    // suppressed.
    anTraverseAllButMarkerText(msg);

    if (((GlgText)text_obj).type != 1) {
      GlgGlobal.ErrorHandler("Only fixed text is supported for annotations: resetting.",
                             2, null);
      ((GlgText)text_obj).type = 1;
      GlgHIUtil.obPartialResetLong(text_obj, false);
      GlgHIUtil.obPartialSetup(text_obj, this);
    }

    GlgObject marker_dobj = ((GlgDataPoint)((GlgMarker)marker_obj).pdata_obj).data_obj;
    GlgObject label_dobj = ((GlgDataPoint)((GlgText)text_obj).point1_obj).data_obj;

    GlgObject area_obj = chart_area;

    // Re-centering is skipped only when this object and the chart area both need an update and
    // both position values are already set. For example, chart corners (0,0) and (10,20) give a
    // center of (5,10).
    if (!needs_update || !area_obj.needs_update || !marker_dobj.has_value ||
        !label_dobj.has_value) {
      GlgObject point1_obj = ((GlgChartArea)area_obj).point1_obj;
      GlgObject point2_obj = ((GlgChartArea)area_obj).point2_obj;

      double x = (((GlgGDataPoint)point1_obj).xf_value.x + ((GlgGDataPoint)point2_obj).xf_value.x)/2.;
      double y = (((GlgGDataPoint)point1_obj).xf_value.y + ((GlgGDataPoint)point2_obj).xf_value.y)/2.;

      orig_x = x;
      orig_y = y;

      // The marker and label receive the same center, and obChangeUntilGen passes each change on
      // up to this annotation.
      for (int i = 0; i < 2; ++i) {
        GlgObject obj = i == 0 ? marker_dobj : label_dobj;
        ((GlgGDataValue)obj).value.x = x;
        ((GlgGDataValue)obj).value.y = y;
        obj.obChangeUntilGen(null, this);
      }
    }

    if (set_label) {
      GlgObject label_dobj2 = ((GlgDataPoint)label_format).data_obj;
      GlgObject text_dobj = ((GlgDataPoint)((GlgText)text_obj).text_data_obj).data_obj;

      ((GlgSDataValue)text_dobj).utf8 = ((GlgSDataValue)label_dobj2).utf8;

      // The format's xf_value goes through ProcessTooltipFormat with value 0; the text's value is
      // replaced only when a non-empty string results, otherwise it keeps its previous value.
      String tooltip = ((GlgSDataValue)label_dobj2).xf_value;

      if (tooltip != null && tooltip.length() > 0)
        tooltip = GlgChart.ProcessTooltipFormat(this, null, tooltip, 0.);

      if (tooltip != null && tooltip.length() > 0) {
        ((GlgSDataValue)text_dobj).value = tooltip;
        text_dobj.obChangeUntilGen(null, this);
      }

      set_label = false;
    }

    // Redraw is suppressed only while the marker and text are set up, and the caller's flag is
    // then restored.
    boolean suppress_redraw = ((GlgDISetupMessage)msg).suppress_redraw;
    ((GlgDISetupMessage)msg).suppress_redraw = true;
    marker_obj.obSendMessage(msg);
    text_obj.obSendMessage(msg);
    ((GlgDISetupMessage)msg).suppress_redraw = suppress_redraw;

    // When absolute_y is set, inversed_range keeps whatever value it had before.
    if (!absolute_y)
      inversed_range = ((GlgDDataPoint)y_high).xf_value < ((GlgDDataPoint)y_low).xf_value;

    return 0;
  }

  int anTraverseAll(GlgMessage msg) {
    anTraverseAllButMarkerText(msg);
    marker_obj.obSendMessage(msg);
    text_obj.obSendMessage(msg);

    return 0;
  }

  /**
   * Sends the message to the parameter children and, for some message codes, to the linked axis.
   */
  int anTraverseAllButMarkerText(GlgMessage msg) {
    y_low.obSendMessage(msg);
    y_high.obSendMessage(msg);
    range_lock.obSendMessage(msg);
    position_x.obSendMessage(msg);
    position_y.obSendMessage(msg);
    enabled_obj.obSendMessage(msg);
    label_format.obSendMessage(msg);

    // Only some traversal messages are passed on to the linked axis.
    switch (msg.msg_type) {
      // Codes 33 to 35, which SendMessage also sends to anTraverseAll, do not reach the linked
      // axis.
      case 29:
      case 30:
      case 31:
      case 32:
      case 41:
        if (linked_axis != null)
          linked_axis.obSendMessage(msg);
    }

    return 0;
  }

  /**
   * A change from the linked axis returns 1 and leaves the chart area's drawing_change unset.
   * Changes to label_format or the x or y position, or to the text while its label is active (&&
   * binds before ||), request a label refresh. Every other case, including a null changed_obj,
   * marks drawing_change and returns 0.
   */
  int anChange(GlgMessage msg) {
    GlgObject obj = ((GlgBaseChangeMessage)msg).changed_obj;

    if (obj != null) {
      if (obj == linked_axis)
        return 1;
      else if (obj == label_format || obj == position_x || obj == position_y ||
               obj == text_obj && obj.is_label_active)
        set_label = true;
    }

    ((GlgChartArea)chart_area).drawing_change = true;

    return 0;
  }

  int anIsSelected(GlgMessage msg) {
    return 1;
  }

  /**
   * Moves the marker to (x,y) with z set to 0, sets it up with redraw suppressed and draws it. It
   * then restores the saved point and sets it up again, so the stored marker position is
   * unchanged. An invisible marker returns before anything is touched.
   */
  static void RenderChartMarker(GlgObject area_obj, GlgObject marker_obj, GlgMessage msg,
                                double x, double y) {
    if (!marker_obj.is_visible)
      return;

    GlgObject dobj1 = ((GlgDataPoint)((GlgMarker)marker_obj).pdata_obj).data_obj;
    stored_point.CopyFrom(((GlgGDataValue)dobj1).value);

    ((GlgGDataValue)dobj1).value.z = 0.;

    ((GlgGDataValue)dobj1).value.x = x;
    ((GlgGDataValue)dobj1).value.y = y;

    dobj1.obChangeUntilGen(null, area_obj);

    marker_obj.change_flag = 1;
    GlgMessage tmpm = GlgUtil.NewMessage(6);
    ((GlgDISetupMessage)tmpm).suppress_redraw = true;
    marker_obj.obSendMessage(tmpm);

    GlgXDraw.ptDraw(marker_obj, msg);

    ((GlgGDataValue)dobj1).value.CopyFrom(stored_point);
    dobj1.obChangeUntilGen(null, area_obj);

    marker_obj.obSendMessage(tmpm);
    // The temporary setup message is returned to the cache after both setup passes.
    GlgUtil.FreeCacheObject(tmpm, 14);
    tmpm = null;
  }

  /**
   * The label is drawn at (x,y) by shifting its bounding box instead of running setup again.
   * area_obj is cast to GlgAnnotation to read orig_x and orig_y. For example, an origin of (5,10)
   * and a target of (8,6) shift the box by +3 in x and -4 in y. The point and the box are both
   * restored after drawing.
   */
  static void RenderChartText(GlgObject area_obj, GlgObject label_obj, GlgMessage msg,
                              double x, double y) {
    if (!label_obj.is_visible)
      return;

    GlgObject point1_obj = ((GlgText)label_obj).point1_obj;
    stored_point.CopyFrom(((GlgGDataPoint)point1_obj).xf_value);

    stored_box.CopyFrom(((GlgDrawable)label_obj).bounding_box);
    GlgCube box = ((GlgDrawable)label_obj).bounding_box;

    double Xdiff = x - ((GlgAnnotation)area_obj).orig_x;
    box.p1.x += Xdiff;
    box.p2.x += Xdiff;

    double Ydiff = y - ((GlgAnnotation)area_obj).orig_y;
    box.p1.y += Ydiff;
    box.p2.y += Ydiff;

    ((GlgGDataPoint)point1_obj).xf_value.x = x;
    ((GlgGDataPoint)point1_obj).xf_value.y = y;
    ((GlgGDataPoint)point1_obj).xf_value.z = 0.;

    label_obj.change_flag = 1;

    GlgXText.txDraw(label_obj, msg);

    ((GlgGDataPoint)point1_obj).xf_value.CopyFrom(stored_point);
    ((GlgDrawable)label_obj).bounding_box.CopyFrom(stored_box);
  }


  /**
   * Message codes not listed here are ignored and return 0.
   */
  @Override
  public int SendMessage(GlgMessage msg) {
    switch (msg.msg_type) {
    case 5:
      return anHISetup(msg);
    case 6:
      return anDISetup(msg);
    case 7:
      return anReset(msg);
    case 19:
      return anChange(msg);
    case 22:
    case 23:
      return anIsSelected(msg);
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 41:
      return anTraverseAll(msg);
    case 36:
      return anReadWrite(msg);
    }
    return 0;
  }

  @Override
  public boolean SetSpecAttribute(int attr, Object value) {
    switch (attr) {
    case 475:
      type = (byte)((GlgDouble)value).dvalue;
      return true;
    case 375:
      return (y_low != null && y_low.object_type == 3) ?
             GlgAttribute.SetAttr(y_low, value) : (y_low = (GlgObject)value) != null;
    case 376:
      return (y_high != null && y_high.object_type == 3) ?
             GlgAttribute.SetAttr(y_high, value) : (y_high = (GlgObject)value) != null;
    case 476:
      absolute_x = (int)((GlgDouble)value).dvalue != 0;
      return true;
    case 477:
      absolute_y = (int)((GlgDouble)value).dvalue != 0;
      return true;
    case 478:
      return (position_x != null && position_x.object_type == 3) ?
             GlgAttribute.SetAttr(position_x, value) : (position_x = (GlgObject)value) != null;
    case 479:
      return (position_y != null && position_y.object_type == 3) ?
             GlgAttribute.SetAttr(position_y, value) : (position_y = (GlgObject)value) != null;
    case 413:
      return (enabled_obj != null && enabled_obj.object_type == 3) ?
             GlgAttribute.SetAttr(enabled_obj, value) : (enabled_obj = (GlgObject)value) != null;
    case 332:
      return (range_lock != null && range_lock.object_type == 3) ?
             GlgAttribute.SetAttr(range_lock, value) : (range_lock = (GlgObject)value) != null;
    case 368:
      return (label_format != null && label_format.object_type == 3) ?
             GlgAttribute.SetAttr(label_format, value) : (label_format = (GlgObject)value) != null;
    case 311:
      return (text_obj != null && text_obj.object_type == 3) ?
             GlgAttribute.SetAttr(text_obj, value) : (text_obj = (GlgObject)value) != null;
    case 89:
      return (marker_obj != null && marker_obj.object_type == 3) ?
             GlgAttribute.SetAttr(marker_obj, value) : (marker_obj = (GlgObject)value) != null;
    case 415:
      linked = (int)((GlgDouble)value).dvalue != 0;
      return true;
    case 416:
      linked_all = (int)((GlgDouble)value).dvalue != 0;
      return true;
    case 414:
      return (linked_axis != null && linked_axis.object_type == 3) ?
             GlgAttribute.SetAttr(linked_axis, value) : (linked_axis = (GlgObject)value) != null;
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
    }
    return false;
  }


  @Override
  public Object GetSpecAttribute(int attr) {
    switch (attr) {
    case 475:
      return GlgUtil.NewDoubleValue(type);
    case 375:
      return (Object)y_low;
    case 376:
      return (Object)y_high;
    case 476:
      return GlgUtil.NewDoubleValue(absolute_x ? 1. : 0.);
    case 477:
      return GlgUtil.NewDoubleValue(absolute_y ? 1. : 0.);
    case 478:
      return (Object)position_x;
    case 479:
      return (Object)position_y;
    case 413:
      return (Object)enabled_obj;
    case 332:
      return (Object)range_lock;
    case 368:
      return (Object)label_format;
    case 311:
      return (Object)text_obj;
    case 89:
      return (Object)marker_obj;
    case 415:
      return GlgUtil.NewDoubleValue(linked ? 1. : 0.);
    case 416:
      return GlgUtil.NewDoubleValue(linked_all ? 1. : 0.);
    case 414:
      return (Object)linked_axis;
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
    }
    return null;
  }

}  // GlgAnnotation
