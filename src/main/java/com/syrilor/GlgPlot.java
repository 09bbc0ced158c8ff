/*
 * Collects data samples pushed through the value, time and valid entry points, keeps them in a
 * list with the most recently added sample at the front, and draws them inside the parent chart
 * area as lines, step lines, bars and/or markers. A change on an entry point goes through dgChange
 * to dgPushSampleIfReady, which completes the pending sample and hands it to dgPushSample for
 * auto-scrolling, auto-scaling, insertion and trimming. dgDraw later walks the visible part of the
 * list from older to newer samples, optionally merges close samples through a built-in or custom
 * filter, and batches points into polylines and a marker array. SendMessage routes messages by
 * type, and dgHISetup must run before the other paths because it binds chart_area, links the Y
 * range and creates sample_list. The filter state and the marker scratch points are static and
 * shared by every plot, so dgDraw holds the class lock while it draws.
 */
package com.syrilor;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class GlgPlot extends GlgViewported implements GlgInterface
{
  /**
   * Scratch state for dgDraw's filtering, created on the first draw and shared by every plot; each
   * draw resets the fields it uses, and dgDraw runs under the class lock so two plots never use it
   * at once.
   */
  static GlgChartFilterData filter_data;
  /**
   * Static, so the "can't autoscale" error from dgPushSample is reported once for all plots
   * together; nothing shown here sets it back to true.
   */
  static boolean first_error = true;
  /**
   * Allocated once in dgHISetup from cache kind 3. dgRenderMarkers uses it to save the marker's
   * own position while the single marker object is moved to each sample in turn, and restores the
   * position from it afterwards.
   */
  static GlgPoint stored_point = null;
  /**
   * With stored_edge_color, keeps the marker's own colors while per-sample colors are applied in
   * dgRenderMarkers, so they can be put back after the last marker.
   */
  static GlgPoint stored_fill_color = null;
  static GlgPoint stored_edge_color = null;
  /**
   * With sample_edge_color, receives a sample's packed fill and edge colors, unpacked by
   * GlgXScreen.ExtractFFColor before they are copied into the marker's color attributes.
   */
  static GlgPoint sample_fill_color = null;
  static GlgPoint sample_edge_color = null;

  /**
   * Its numeric value packs the plot type into the low five bits and the marker flag into bit
   * 0x20; dgDICreate splits it into plot_type and draw_markers.
   */
  GlgObject plot_type_obj;
  GlgObject enabled_obj;
  GlgObject label;
  GlgObject y_low;
  GlgObject y_high;
  GlgObject bar_origin;
  GlgObject bar_width;
  /**
   * Picks the sample class for new samples: cache kind 19 (GlgDataSampleExt, which also records
   * per-sample colors, sizes and a bar low value) when true, kind 18 (GlgDataSample) when false.
   */
  boolean extended_data;
  GlgObject include_zero;
  GlgObject range_lock;
  GlgObject filter_type;
  GlgObject filter_precision;
  GlgObject filter_markers;
  GlgObject auto_scale_delta;
  /**
   * Axis whose low, high and range-lock data objects this plot's Y attributes share after
   * obLinkWithAxis; it is also the target of the forwarded traversal messages in dgTraverseAttr.
   */
  GlgObject linked_axis;

  /**
   * Opaque object that dgDraw hands back to every call of custom_filter through filter_data.
   */
  Object custom_filter_data;
  /**
   * linked and linked_all record the link state that obLinkWithAxis last applied, so a later call
   * can tell whether the Y attributes must be linked or unlinked again.
   */
  boolean linked;
  boolean linked_all;
  /**
   * Set by dgDraw after its first filtered pass, which means filter marks exist in the list; while
   * it is set, later filtered passes start at a mark instead of at the oldest sample.
   * dgResetFilterMarks and dgReset clear it.
   */
  boolean filtered;

  GlgObject line_obj;
  GlgObject marker_obj;
  /**
   * A GlgList of samples. New samples are inserted at the front, so start.next holds the newest
   * one and end.prev the oldest, which is where dgTrimSamples removes samples.
   */
  GlgObject sample_list;
  GlgObject value_entry_point;
  GlgObject time_entry_point;
  GlgObject valid_entry_point;
  /**
   * Parent chart area found by dgHISetup and cleared by dgReset; almost every other method
   * dereferences it without a null check.
   */
  GlgObject chart_area; /* not saved */

  /**
   * The sample being filled by entry point changes. After each push the list owns it and a fresh
   * one is taken from the cache.
   */
  GlgDataSample new_sample;
  GlgChartFilter custom_filter;
  /**
   * Goes up by one for every pushed sample and supplies the sample time on index axes, or on
   * non-time axes when no time was given: the first sample gets 0, the second 1.
   */
  double counter;
  int num_samples;

  /**
   * Pixels per Y unit, computed in dgDICreate: 0 when the screen extent is exactly one pixel or
   * the Y range is empty, and -1 when the extent is below one pixel. dgDraw and dgCreateSelection
   * do nothing when it is negative.
   */
  double y_pix_per_unit;
  int plot_type;

  /**
   * value_supplied, time_supplied and valid_supplied record which parts of new_sample have been
   * set since the last push; dgPushSampleIfReady uses them to decide whether to push and clears
   * them afterwards.
   */
  boolean value_supplied;
  boolean time_supplied;
  boolean valid_supplied;
  /**
   * When set, the next dgDISetup sends the message through every attribute again; dgChange sets it
   * for almost every attribute change.
   */
  boolean attr_change;
  boolean draw_markers;
  /**
   * True when y_high is below y_low; it flips the Y direction in dgDraw and swaps which bound
   * auto-scaling moves in dgPushSample.
   */
  boolean inversed_y;
  boolean first_filter_error;
  /**
   * Absolute Y span at setup or at the last auto_scale_delta change. A negative auto_scale_delta
   * is taken as a fraction of this span.
   */
  double range;

  /**
   * Builds a plot with default attributes: plot type 1 without markers, enabled, Y range 0 to 1,
   * bar width 5, include-zero on, filter precision 2 and auto-scale delta -0.1.
   */
  public GlgPlot()
  {
    // Type 39 is the tag obLinkWithAxis switches on to treat an object as a plot.
    type = 39;
    objFlags = 2;
    obCreate();

    plot_type_obj = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) plot_type_obj).data_obj).value = 1.0;

    enabled_obj = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) enabled_obj).data_obj).value = 1.0;

    label = new GlgSDataPoint( 0, null );

    // y_low keeps its zero default, so together with y_high set to 1.0 the default Y range is 0 to
    // 1.
    y_low = new GlgDDataPoint( 0, null );
    y_high = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) y_high).data_obj).value = 1.0;

    bar_origin = new GlgDDataPoint( 0, null );

    bar_width = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) bar_width).data_obj).value = 5.0;

    extended_data = false;

    include_zero = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) include_zero).data_obj).value = 1.0;

    range_lock = new GlgDDataPoint( 0, null );

    filter_type = new GlgDDataPoint( 0, null );
    // A positive precision is read in pixels by dgDraw, so by default samples closer than about 2
    // pixels in X are merged when filtering is on.
    filter_precision = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) filter_precision).data_obj).value = 2.0;

    filter_markers = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) filter_markers).data_obj).value = 1.0;

    // The default of -0.1 is negative, so dgPushSample takes it as relative: a step of 10% of the
    // Y range when auto-scaling widens the range.
    auto_scale_delta = new GlgDDataPoint( 0, null );
    ((GlgDDataValue)((GlgDataPoint) auto_scale_delta).data_obj).value =
                                                                  -0.1;
    linked = false;
    linked_all = false;

    value_entry_point = new GlgDDataPoint( 0, null );
    time_entry_point = new GlgDDataPoint( 0, null );
    valid_entry_point = new GlgDDataPoint( 0, null );

    GlgObject line_obj_tmp = new GlgLineAttr( 0 );
    // Default marker: size 7, with the x component of its fill color set to 1.0; it is drawn only
    // when bit 0x20 of the plot type is set.
    GlgObject obj1 = new GlgMarker();
    obj1.useType = 1;
    ((GlgDDataValue)((GlgDataPoint)((GlgMarker)obj1).size_obj).data_obj).value = 7.0;
    ((GlgGDataValue)((GlgDataPoint)((GlgMarker)obj1).fill_color_obj).data_obj).value.x = 1.0;
    marker_obj = obj1;
    line_obj = line_obj_tmp;
    ((GlgLineAttr)line_obj).use_type = 1;

    // The per-instance counters are reset only after every attribute object exists.
    dgInit();
  }

  /**
   * Clears the sample count and the filter flags; all three constructors end with this call, so a
   * new plot starts with no filter marks.
   */
  void dgInit()
  {
    num_samples = 0;
    first_filter_error = false;
    filtered = false;
  }

  /**
   * Copy constructor used by Clone: each attribute object is cloned through obClone, and a null
   * attribute stays null. sample_list and chart_area are not assigned here, so the copy has no
   * samples until dgHISetup creates a new list.
   */
  GlgPlot( GlgObject object, GlgMessage msg )
  {
    type = 39;
    objFlags = 2;

    GlgPlot plot = (GlgPlot) object;

    plot_type_obj = ( plot.plot_type_obj == null ) ? null : plot.plot_type_obj.obClone( msg );
    enabled_obj = ( plot.enabled_obj == null ) ? null : plot.enabled_obj.obClone( msg );
    label = ( plot.label == null ) ? null : plot.label.obClone( msg );
    y_low = ( plot.y_low == null ) ? null : plot.y_low.obClone( msg );
    y_high = ( plot.y_high == null ) ? null : plot.y_high.obClone( msg );
    bar_origin = ( plot.bar_origin == null ) ? null : plot.bar_origin.obClone( msg );
    bar_width = ( plot.bar_width == null ) ? null : plot.bar_width.obClone( msg );
    this.extended_data = plot.extended_data;
    include_zero = ( plot.include_zero == null ) ? null : plot.include_zero.obClone( msg );
    range_lock = ( plot.range_lock == null ) ? null : plot.range_lock.obClone( msg );
    filter_type = ( plot.filter_type == null ) ? null : plot.filter_type.obClone( msg );
    filter_precision = ( plot.filter_precision == null ) ? null : plot.filter_precision.obClone( msg );
    filter_markers = ( plot.filter_markers == null ) ? null : plot.filter_markers.obClone( msg );
    auto_scale_delta = ( plot.auto_scale_delta == null ) ? null : plot.auto_scale_delta.obClone( msg );

    /* Make a shallow copy of the referenced linked axis. */
    GlgObject saved_sharing = GlgGlobal.EnableSharing;
    GlgGlobal.EnableSharing = plot.linked_axis;
    linked_axis = ( plot.linked_axis == null ) ? null : plot.linked_axis.obClone( msg );
    GlgGlobal.EnableSharing = saved_sharing;
    linked = plot.linked;
    linked_all = plot.linked_all;

    // line_obj must be non-null in the source plot, because use_type is set on the clone right
    // below without a check.
    line_obj = ( plot.line_obj == null ) ? null : plot.line_obj.obClone( msg );
    marker_obj = ( plot.marker_obj == null ) ? null : plot.marker_obj.obClone( msg );
    value_entry_point = ( plot.value_entry_point == null ) ? null : plot.value_entry_point.obClone( msg );
    time_entry_point = ( plot.time_entry_point == null ) ? null : plot.time_entry_point.obClone( msg );
    valid_entry_point = ( plot.valid_entry_point == null ) ? null : plot.valid_entry_point.obClone( msg );

    ((GlgLineAttr)line_obj).use_type = 1;
    dgInit();
  }

  @Override
  public GlgObject Clone( GlgMessage msg )
  {
    return new GlgPlot( this, msg );
  }

  /**
   * Builds a plot straight from a stream; dgReadWrite fills every attribute before use_type is
   * forced on line_obj.
   */
  GlgPlot( GlgMessage msg )
  {
    type = 39;
    objFlags = 2;
    dgReadWrite( msg );
    ((GlgLineAttr)line_obj).use_type = 1;
    dgInit();
  }

  /**
   * Serializes or deserializes the attributes in one fixed order: each field is written when the
   * stream mode is 36 and read otherwise, so writing and reading must step through the same
   * sequence. The two version checks skip groups that files below version 100 or 118 do not
   * contain.
   */
  int dgReadWrite( GlgMessage msg )
  {
    GlgStream stream = ((GlgSLMessage) msg).stream;

    // The first ten objects (plot type, label, Y range, include-zero, range lock, line attributes
    // and the three entry points) are present in every file version.
    if( stream.streamMode == 36 )
      stream.WriteObject(plot_type_obj);
    else
      plot_type_obj = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(label);
    else
      label = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(y_low);
    else
      y_low = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(y_high);
    else
      y_high = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(include_zero);
    else
      include_zero = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(range_lock);
    else
      range_lock = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(line_obj);
    else
      line_obj = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(value_entry_point);
    else
      value_entry_point = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(time_entry_point);
    else
      time_entry_point = stream.ReadObject();

    if( stream.streamMode == 36 )
      stream.WriteObject(valid_entry_point);
    else
      valid_entry_point = stream.ReadObject();

    /* Older files: create the attributes that were not saved yet. */
    if( msg.messageType == 37 &&
        ((GlgSLMessage)msg).fileVersion < 100 )
    {
      ((GlgDDataValue)((GlgDataPoint) plot_type_obj).data_obj).value += 1.0;
      // A file below version 100 has no stream data for these attributes; they get the same
      // defaults as the constructor, and the stored plot type value is raised by one, so a stored
      // 0 becomes 1.
      enabled_obj = new GlgDDataPoint( 0, null );
      filter_type = new GlgDDataPoint( 0, null );
      filter_precision = new GlgDDataPoint( 0, null );
      filter_markers = new GlgDDataPoint( 0, null );
      auto_scale_delta = new GlgDDataPoint( 0, null );

      ((GlgDDataValue)((GlgDataPoint) enabled_obj).data_obj).value = 1.0;
      ((GlgDDataValue)((GlgDataPoint) filter_precision).data_obj).value = 2.0;
      ((GlgDDataValue)((GlgDataPoint) filter_markers).data_obj).value = 1.0;
      ((GlgDDataValue)((GlgDataPoint) auto_scale_delta).data_obj).value =
                                                                      -0.1;
      GlgObject obj1 = new GlgMarker();
      obj1.useType = 1;
      ((GlgDDataValue)((GlgDataPoint)((GlgMarker)obj1).size_obj).data_obj).value = 7.0;
      ((GlgGDataValue)((GlgDataPoint)((GlgMarker)obj1).fill_color_obj).data_obj).value.x = 1.0;
      marker_obj = obj1;
      linked_axis = null;
      linked = false;
      linked_all = false;
    }
    else
    {
      // Newer streams carry this group in the order enabled, filter type, filter precision, filter
      // markers, auto-scale delta, marker, linked axis and two link flags; the flags are single
      // bytes, and any nonzero byte reads as true.
      if( stream.streamMode == 36 )
        stream.WriteObject(enabled_obj);
      else
        enabled_obj = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteObject(filter_type);
      else
        filter_type = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteObject(filter_precision);
      else
        filter_precision = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteObject(filter_markers);
      else
        filter_markers = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteObject(auto_scale_delta);
      else
        auto_scale_delta = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteObject(marker_obj);
      else
        marker_obj = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteObject(linked_axis);
      else
        linked_axis = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteByte(linked ? (byte)1 : (byte)0);
      else
        linked = ( stream.ReadByte() != 0 );

      if( stream.streamMode == 36 )
        stream.WriteByte(linked_all ? (byte)1 : (byte)0);
      else
        linked_all = ( stream.ReadByte() != 0 );
    }

    // Files below version 118 lack the bar attributes and the extended-data flag, so bars get a
    // zero origin, width 5, and plain samples.
    if( msg.messageType == 37 &&
        ((GlgSLMessage)msg).fileVersion < 118 )
    {
      bar_origin = new GlgDDataPoint( 0, null );
      bar_width = new GlgDDataPoint( 0, null );
      ((GlgDDataValue)((GlgDataPoint) bar_width).data_obj).value = 5.0;
      extended_data = false;
    }
    else
    {
      if( stream.streamMode == 36 )
        stream.WriteObject(bar_origin);
      else
        bar_origin = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteObject(bar_width);
      else
        bar_width = stream.ReadObject();

      if( stream.streamMode == 36 )
        stream.WriteByte(extended_data ? (byte)1 : (byte)0);
      else
        extended_data = ( stream.ReadByte() != 0 );
    }

    return 0;
  }

  /**
   * Sends a message to the attributes first and then to the entry points; SendMessage uses it for
   * traversal message types 29 to 35 and 41.
   */
  int dgTraverse( GlgMessage msg )
  {
    dgTraverseAttr( msg );
    dgTraverseEP( msg );
    return 0;
  }

  /**
   * Passes the message to every attribute object in a fixed order. For message type 6 it also
   * places the marker at the centre of the chart area; for a few traversal types it also reaches
   * the linked axis.
   */
  int dgTraverseAttr( GlgMessage msg )
  {
    plot_type_obj.obSendMessage( msg );
    enabled_obj.obSendMessage( msg );

    label.obSendMessage( msg );

    y_low.obSendMessage( msg );
    y_high.obSendMessage( msg );
    bar_origin.obSendMessage( msg );
    bar_width.obSendMessage( msg );

    include_zero.obSendMessage( msg );
    range_lock.obSendMessage( msg );
    filter_type.obSendMessage( msg );
    filter_precision.obSendMessage( msg );
    filter_markers.obSendMessage( msg );
    auto_scale_delta.obSendMessage( msg );
    line_obj.obSendMessage( msg );

    // Message type 6 needs chart_area, which only dgHISetup sets, so this branch must not run
    // before setup.
    if( msg.messageType == 6 )
    {
      /* Keep the marker positioned at the middle of the chart area. */
      GlgObject marker_pos_obj, chart_area;
      GlgObject marker = marker_obj;

      chart_area = this.chart_area;
      marker_pos_obj = ((GlgMarker) marker).pdata_obj;
      marker_pos_obj = ((GlgDataPoint) marker_pos_obj).data_obj;

      // The centre is computed only while the marker position is not set up or the plot or chart
      // area is not yet created, so later setups leave it alone. Example: corners (0,0) and
      // (100,50) give (50,25).
      if( !marker_pos_obj.diSetup || !diCreated || !chart_area.diCreated )
      {
        GlgObject point1, point2;

        point1 = ((GlgChartArea) chart_area).point1_obj;
        point2 = ((GlgChartArea) chart_area).point2_obj;

        ((GlgGDataValue) marker_pos_obj).value.x =
                  ( ((GlgGDataPoint) point1).xf_value.x +
                    ((GlgGDataPoint) point2).xf_value.x )/2.0;
        ((GlgGDataValue) marker_pos_obj).value.y =
                  ( ((GlgGDataPoint) point1).xf_value.y +
                    ((GlgGDataPoint) point2).xf_value.y )/2.0;

        // Tells the dependents of the position value about the change, up to this plot, before the
        // marker is set up.
        marker_pos_obj.obChangeUntilGen( null, this );
      }

      // forceDraw is forced true only while the marker handles the message, and the caller's value
      // is restored right after, so the message reaches later objects unchanged.
      boolean forceDraw = ((GlgDISetupMessage) msg).forceDraw;
      ((GlgDISetupMessage) msg).forceDraw = true;
      marker.obSendMessage( msg );
      ((GlgDISetupMessage) msg).forceDraw = forceDraw;
    }
    else
      marker_obj.obSendMessage( msg );

    // Only message types 29, 30, 31, 32 and 41 are also sent to the linked axis; every other type
    // reaches just the plot's own attributes.
    switch( msg.messageType )
    {
    case 29:
    case 30:
    case 31:
    case 32:
    case 41:
      if( linked_axis != null )
        linked_axis.obSendMessage( msg );
      break;
    default:
      break;
    }

    return 0;
  }

  /**
   * Sends the message to the value, time and valid entry points only; dgHISetup calls it on its
   * own, with always_changed forced true.
   */
  int dgTraverseEP( GlgMessage msg )
  {
    value_entry_point.obSendMessage( msg );
    time_entry_point.obSendMessage( msg );
    valid_entry_point.obSendMessage( msg );
    return 0;
  }

  /**
   * Resets the plot after traversing it: samples are freed unless the chart area keeps them (its
   * persistent value is nonzero), the pending sample goes back to the cache, and chart_area is
   * cleared, so dgHISetup must run again before any draw or push.
   */
  int dgReset( GlgMessage msg )
  {
    dgTraverse( msg );

    // The persistent value is truncated to an int, so for example 0.7 counts as 0 and the samples
    // are freed.
    int persist = (int) ((GlgDDataPoint) ((GlgChartArea) chart_area).persistent_obj).xf_value;
    if( persist == 0)
    {
      dgFreeSampleList( true );
      filtered = false;
    }

    if( new_sample != null )
    {
      // A pending sample goes back to the cache kind it came from: 19 for extended samples and 18
      // for plain ones.
      if( new_sample.extended_data )
      {
        if( new_sample != null )
        {
          GlgUtil.FreeCacheObject( new_sample, 19 );
          new_sample = null;
        }
      }
      else
      {
        if( new_sample != null )
        {
          GlgUtil.FreeCacheObject( new_sample, 18 );
          new_sample = null;
        }
      }
      new_sample = null;
    }

    num_samples = 0;
    chart_area = null;

    // The legend must not keep pointing at this plot after the reset.
    if( this == GlgLegend.SelectedPlot )
      GlgLegend.SelectedPlot = null;

    return 0;
  }

  /**
   * Returns every sample to its cache kind, empties the list, and drops the list itself when
   * delete_list is true. The result is true only when the list held at least one sample, and false
   * when there is no list or it is empty.
   */
  boolean dgFreeSampleList( boolean delete_list )
  {
    GlgDataSample sample;
    GlgObject sample_list;
    GlgList list;
    int   size, i;

    sample_list = this.sample_list;
    if( sample_list == null )
      return false;

    list = (GlgList) sample_list;
    size = list.size;
    list.current_index = list.start;

    // Walks from the front with lsGetElemSetNext, which returns the current element and moves to
    // the next, so each sample is visited exactly once.
    for( i = 0; i < size; i++ )
    {
      sample = (GlgDataSample) list.lsGetElemSetNext();

      if( sample.extended_data )
      {
        if( sample != null )
        {
          GlgUtil.FreeCacheObject( sample, 19 );
          sample = null;
        }
      }
      else
      {
        if( sample != null )
        {
          GlgUtil.FreeCacheObject( sample, 18 );
          sample = null;
        }
      }
    }

    ((GlgBasicContainer) sample_list).FlushI(0);

    if( delete_list )
      this.sample_list = null;
    else
      ((GlgBasicContainer) sample_list).FlushI(0);

    return ( size != 0 );
  }

  /**
   * First setup pass: allocates the shared scratch points on the first call by any plot, finds the
   * parent chart area, links the Y range with the axis, sets up attributes and entry points, and
   * resets the per-setup state. sample_list is created here if missing, so pushes and draws depend
   * on this call.
   */
  int dgHISetup( GlgMessage msg )
  {
    if( stored_point == null )
    {
      stored_point = (GlgPoint) GlgUtil.GetCacheObject( 3 );
      stored_fill_color = (GlgPoint) GlgUtil.GetCacheObject( 3 );
      stored_edge_color = (GlgPoint) GlgUtil.GetCacheObject( 3 );
      sample_fill_color = (GlgPoint) GlgUtil.GetCacheObject( 3 );
      sample_edge_color = (GlgPoint) GlgUtil.GetCacheObject( 3 );
    }

    ((GlgLineAttr)line_obj).use_type = 1;
    // Every later path casts chart_area to GlgChartArea, so a plot with no parent is reported as
    // an error here.
    chart_area = GlgHIUtil.obGetParent( this );
    if( chart_area == null )
      GlgGlobal.ErrorHandler( "Plot with no ChartArea parent.", 1, null );

    // Linking runs before the attributes are set up, so y_low, y_high and range_lock already point
    // at the axis values when they are set up.
    obLinkWithAxis( this );

    dgTraverseAttr( msg );

    // always_changed is forced true only for the entry points and then restored, so only they see
    // it.
    boolean always_changed = ((GlgHISetupMessage) msg).always_changed;
    ((GlgHISetupMessage) msg).always_changed = true;
    dgTraverseEP( msg );
    ((GlgHISetupMessage) msg).always_changed = always_changed;

    marker_obj.useType = 1;

    // The first setup creates the list with argument 10; a later setup keeps the list and its
    // samples.
    if( sample_list == null )
      sample_list = new GlgList( 10 );

    value_supplied = false;
    time_supplied = false;
    valid_supplied = false;
    attr_change = true;
    counter = 0.0;

    // range comes from the raw Y values, so for y_low 20 and y_high -30 it is 50 whatever the
    // direction.
    range = ((GlgDDataValue)((GlgDataPoint) y_high).data_obj).value -
            ((GlgDDataValue)((GlgDataPoint) y_low).data_obj).value;
    range = ( range >= 0. ) ? range : -range;

    // Re-arms the one-time error about a custom filter type without a filter for the next draw.
    first_filter_error = true;

    return 0;
  }

  /**
   * Later setup pass: sends the message to the attributes only when one changed, always to the
   * entry points, recomputes the scale when the plot or chart area is not created, and pushes any
   * partly supplied sample with trigger 117.
   */
  int dgDISetup( GlgMessage msg )
  {
    if( attr_change )
    {
      dgTraverseAttr( msg );
      attr_change = false;
    }

    dgTraverseEP( msg );

    // dgDICreate must run before the push below, because dgPushSample and dgDraw rely on
    // y_pix_per_unit and inversed_y.
    if( !diCreated || !chart_area.diCreated )
    {
      dgDICreate( msg );
      diCreated = true;
    }

    dgPushSampleIfReady( 117 );
    return 0;
  }

  /**
   * Computes the Y scale and direction from the transformed y_low and y_high and the chart area's
   * size along the Y direction, decodes the plot type, and switches line_obj's type between 1 for
   * bar types 3 and 4 and 0 for the others.
   */
  int dgDICreate( GlgMessage msg )
  {
    double y1, y2, y_range;

    y1 = ((GlgDDataPoint) y_low).xf_value;
    y2 = ((GlgDDataPoint) y_high).xf_value;
    inversed_y = ( y2 < y1 );
    y_range = y2 - y1;
    y_range = ( y_range >= 0. ) ? y_range : -y_range;

    // The Y direction runs along screen height for horizontal charts and along screen width
    // otherwise.
    double scr_y = ( ((GlgChartArea)chart_area).horizontal ) ? ((GlgChartArea)chart_area).scr_height_d  : ((GlgChartArea) chart_area).scr_width_d;

    // The pixel span is extent minus one: a height of 201 with Y from 0 to 100 gives (201 - 1) /
    // 100 = 2 pixels per unit. An extent of exactly 1 or an empty range gives 0; an extent below 1
    // with a real range gives -1.
    if( scr_y <= 1. || y_range <= 0. )
    {
      if( scr_y == 1.  || y_range == 0.)
        y_pix_per_unit = 0.;
      else  /* error */
        y_pix_per_unit = -1.;
    }
    else
      y_pix_per_unit = ( scr_y - 1. ) / y_range;

    // Example: a value of 35 (0x23) turns markers on and gives plot type 3.
    int plt_type = (int) ((GlgDDataValue)((GlgDataPoint) plot_type_obj).data_obj).value;
    draw_markers = ( plt_type & 0x20 ) != 0;
    plot_type = plt_type & 0x1f;

    int new_type = 0;
    switch( plot_type )
    {
    case 3:
    case 4:
      new_type = 1;
      break;
    default:
      break;
    }

    // The line type is written, propagated and set up again only when it differs, so repeated
    // setups do not keep marking line_obj changed.
    if( ((GlgLineAttr)line_obj).type != new_type )
    {
      ((GlgLineAttr)line_obj).type = (byte) new_type;
      line_obj.obChangeUntilGen( null, this );
      GlgMessage.msDISetup( line_obj );
    }

    return 0;
  }

  /**
   * Handles a change to one of the plot's objects. Entry point changes fill new_sample, Y-range
   * and plot-type changes force a new scale, and most other changes set attr_change and may
   * rebuild the legend. It returns 1 for linked-axis changes and for handled changes that need no
   * redraw, and 0 otherwise.
   */
  int dgChange( GlgMessage msg )
  {
    int handled = 0;
    double change_value;

    GlgBaseChangeMessage change_msg = (GlgBaseChangeMessage) msg;
    GlgObject obj = change_msg.changedObj;
    GlgObject owner = change_msg.changeOwner;

    GlgObject chart_area = this.chart_area;

    // A change to the linked axis returns 1 at once and marks nothing as changed.
    if( obj != null && obj == linked_axis )
      return 1;

    // A change whose owner has type 36 skips all of the handling below, stays unhandled, and so
    // only marks the chart area for redrawing.
    if( owner == null || owner.type != 36 )
    {
      if( obj == value_entry_point )
      {
        handled = 1;
        // The push comes before the store: if a value is already pending, that sample is pushed
        // first and the new value starts a fresh sample. Two value changes in a row therefore give
        // two samples.
        dgPushSampleIfReady( 121 );

        GlgObject data_obj = ((GlgDataPoint) obj).data_obj;

        // A data object with a transformation is set up if needed and its transformed value is
        // used; otherwise its raw value is used. The time and valid branches below do the same.
        if( data_obj.xform != null )
        {
          if( !data_obj.diSetup )
            GlgMessage.msDISetup( data_obj );
          change_value = ((GlgDDataValue) data_obj).xf_value;
        }
        else
          change_value = ((GlgDDataValue) data_obj).value;

        new_sample.value = change_value;
        value_supplied = true;
      }
      else if( obj == time_entry_point )
      {
        handled = 1;
        dgPushSampleIfReady( 116 );

        GlgObject data_obj = ((GlgDataPoint) obj).data_obj;

        if( data_obj.xform != null )
        {
          if( !data_obj.diSetup )
            GlgMessage.msDISetup( data_obj );
          change_value = ((GlgDDataValue) data_obj).xf_value;
        }
        else
          change_value = ((GlgDDataValue) data_obj).value;

        new_sample.time = change_value;
        time_supplied = true;
      }
      else if( obj == valid_entry_point )
      {
        handled = 1;
        dgPushSampleIfReady( 118 );

        GlgObject data_obj = ((GlgDataPoint) obj).data_obj;

        if( data_obj.xform != null )
        {
          if( !data_obj.diSetup )
            GlgMessage.msDISetup( data_obj );
          change_value = ((GlgDDataValue) data_obj).xf_value;
        }
        else
          change_value = ((GlgDDataValue) data_obj).value;

        // The valid value is rounded half away from zero before the test: 0.6 gives 1 (valid),
        // -0.4 gives 0 (invalid), -0.6 gives -1 (valid).
        int valid_value = ( change_value < 0. ) ?
                     (int)(change_value - 0.5) :
                     (int)(change_value + 0.5);

        new_sample.valid = ( valid_value != 0 );
        valid_supplied = true;
      }
      else if( obj == y_low || obj == y_high )
      {
        // Clearing diCreated makes the next dgDISetup run dgDICreate and recompute y_pix_per_unit
        // and inversed_y.
        attr_change = true;
        diCreated = false;
      }
      else if( obj == enabled_obj || obj == line_obj || obj == label )
      {
        attr_change = true;

        // Only a label change counts as handled here; enabled or line attribute changes still mark
        // the chart area for redrawing below.
        if( obj == label )
          handled = 1;

        GlgLegend.lgRedoLegend( ((GlgChart) ((GlgChartArea) chart_area).chart).legend );
      }
      else if( obj == plot_type_obj )
      {
        attr_change = true;
        diCreated = false;
        GlgLegend.lgRedoLegend( ((GlgChart) ((GlgChartArea) chart_area).chart).legend );
      }
      else if( obj == marker_obj )
      {
        // A change coming from the marker's visibility data object counts as handled: that value
        // is read again for every new sample, so nothing else needs to be done here.
        if( owner == ((GlgDataPoint) ((GlgDrawable) obj).dataPoint).data_obj )
          handled = 1;
        else
        {
          attr_change = true;
          GlgLegend.lgRedoLegend( ((GlgChart) ((GlgChartArea) chart_area).chart).legend );
        }
      }
      else if( obj == auto_scale_delta )
      {
        attr_change = true;
        // The range is recomputed so that a relative (negative) delta uses the current Y span.
        range = ((GlgDDataValue)((GlgDataPoint) y_high).data_obj).value -
          ((GlgDDataValue)((GlgDataPoint) y_low).data_obj).value;
        range = ( range >= 0. ) ? range : -range;
      }
      else if( obj == filter_type || obj == filter_precision ||
               obj == filter_markers )
      {
        // Changed filter settings make the old filter marks useless, so they are cleared and the
        // next draw filters from the oldest sample.
        attr_change = true;
        dgResetFilterMarks( null );
      }
      else if( obj == bar_width )
      {
        attr_change = true;
        GlgLegend.lgRedoLegend( ((GlgChart) ((GlgChartArea) chart_area).chart).legend );
      }
      else
        attr_change = true;
    }

    // An unhandled change always requests a redraw of the chart area. A handled one returns 1 when
    // the plot is not set up and the chart area either has no drawing change pending or already
    // has a redraw pending.
    if( handled == 0 )
      ((GlgChartArea) chart_area).drawing_change = true;
    else if( !diSetup && ( !((GlgChartArea) chart_area).drawing_change || chart_area.redrawPending ) )
      return 1;

    return 0;
  }

  /* trigger: 116 - time stamp, 117 - DI setup, 118 - valid, 121 - value. */
  void dgPushSampleIfReady( int trigger )
  {
    GlgPoint pt;
    GlgObject vis_obj;
    // Pushes new_sample when the trigger's conditions hold. It then fills in the missing time,
    // validity and marker visibility, stores the extended attributes if needed, calls
    // dgPushSample, clears the supplied flags and takes a fresh sample from the cache.
    GlgDataSample new_sample;
    double marker_vis, attr_value;
    int x_axis_type_flag = ((GlgChartArea) chart_area).x_axis_type_flag;

    new_sample = this.new_sample;
    // The pending sample is created on demand, so a trigger that arrives before any entry point
    // change still has a sample to work on.
    if( new_sample == null )
    {
      if( extended_data )
        new_sample = (GlgDataSampleExt) GlgUtil.GetCacheObject( 19 );
      else
        new_sample = (GlgDataSample) GlgUtil.GetCacheObject( 18 );

      this.new_sample = new_sample;
    }

    switch( trigger )
    {
    // On an index axis (5, 6, 12, 13) a pushed time is rejected and time_supplied is cleared; on
    // other axes a time change pushes only when a time is already pending.
    case 116:
      switch( x_axis_type_flag )
      {
      case 5:
      case 6:
      case 12:
      case 13:
        GlgGlobal.ErrorHandler( "Time stamp is supplied for index (non-time) plot.", 2, null );
        time_supplied = false;
        return;
      default:
        if( !time_supplied )
          return;
        break;
      }
      break;

    // A setup pass pushes whatever has been supplied so far, even a time or valid flag without a
    // value.
    case 117:
      if( !value_supplied && !time_supplied && !valid_supplied )
        return;
      break;

    // A second valid change pushes only when a value is also pending; a valid flag with no value
    // is reported and nothing is pushed.
    case 118:
      if( !valid_supplied )
        return;
      if( !value_supplied )
      {
        GlgGlobal.ErrorHandler( "Supplied Valid with no Value.", 2, null );
        return;
      }
      break;

    case 121:
      if( !value_supplied )
        return;
      break;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
      break;
    }

    new_sample.filter_mark = false;

    // On axes 3, 4, 10, 11, 14 and 15 a missing time becomes the wall clock in seconds, with
    // milliseconds as the fraction. On index axes 5, 6, 12 and 13 the counter always wins, even
    // over a time set after the rejection above; other axes keep a supplied time and otherwise use
    // the counter.
    switch( x_axis_type_flag )
    {
    case 3:
    case 4:
    case 10:
    case 11:
    case 14:
    case 15:
      if( !time_supplied )
        new_sample.time = System.currentTimeMillis() / 1000.0;
      break;

    default:
      if( time_supplied )
        break;
      /* fall through: use the counter */
    case 5:
    case 6:
    case 12:
    case 13:
      new_sample.time = counter;
      break;
    }

    // The counter advances for every pushed sample, whichever source its time came from.
    counter += 1.0;

    // Without an explicit valid flag, a sample is valid only if a value was supplied, so a
    // time-only sample becomes a gap.
    if( !valid_supplied )
      new_sample.valid = value_supplied;

    // Marker visibility is stored per sample (a negative value becomes 0), so later changes to the
    // marker do not change markers already drawn; with markers off every sample gets 1.0.
    if( draw_markers )
    {
      vis_obj = ((GlgDataPoint) ((GlgDrawable) marker_obj).dataPoint).data_obj;

      if( vis_obj.xform != null )
      {
        if( !vis_obj.diSetup )
          GlgMessage.msDISetup( vis_obj );
        marker_vis = ((GlgDDataValue) vis_obj).xf_value;
      }
      else
        marker_vis = ((GlgDDataValue) vis_obj).value;

      if( marker_vis < 0. )
        marker_vis = 0.;

      new_sample.marker_vis = (float) marker_vis;
    }
    else
      new_sample.marker_vis = 1.0f;

    // Extended samples record how they should look: saved_type 1 keeps marker colors, size and
    // shape; 2 keeps bar colors, line width, fill type, bar width and bar origin for plot types 3
    // and 4; 0 keeps nothing.
    if( new_sample.extended_data )
    {
      GlgDataSampleExt new_sample_ext = (GlgDataSampleExt) new_sample;

      if( draw_markers )
      {
        GlgMarker marker = (GlgMarker) marker_obj;

        new_sample_ext.saved_type = 1;

        // The marker branch reads raw values even when a transformation is attached, unlike the
        // bar branch below, which uses transformed values.
        vis_obj = ((GlgDataPoint) marker.fill_color_obj).data_obj;
        pt = ((GlgGDataValue) vis_obj).value;
        new_sample_ext.fill_color = GlgXScreen.GetFFColor( pt );

        vis_obj = ((GlgDataPoint) marker.edge_color_obj).data_obj;
        pt = ((GlgGDataValue) vis_obj).value;
        new_sample_ext.edge_color = GlgXScreen.GetFFColor( pt );

        vis_obj = ((GlgDataPoint) marker.size_obj).data_obj;
        attr_value = ((GlgDDataValue) vis_obj).value;
        // Narrowing to byte drops the fraction, so a size of 7.9 is stored as 7.
        new_sample_ext.drawn_size = (byte)(attr_value);

        vis_obj = ((GlgDataPoint) marker.draw_type_obj).data_obj;
        attr_value = ((GlgDDataValue) vis_obj).value;
        new_sample_ext.drawn_type = (byte)(attr_value);
      }
      else if( plot_type == 3 || plot_type == 4 )
      {
        GlgDataPoint data_point;

        new_sample_ext.saved_type = 2;

        data_point = ( (GlgDataPoint) ((GlgLineAttr) line_obj).fill_color_obj);
        vis_obj = data_point.data_obj;

        if( vis_obj.xform != null )
        {
          if( !vis_obj.diSetup )
            GlgMessage.msDISetup( vis_obj );
          pt = ((GlgGDataValue)vis_obj).xf_value;
        }
        else
          pt = ((GlgGDataValue)vis_obj).value;

        new_sample_ext.fill_color = GlgXScreen.GetFFColor( pt );

        data_point = ((GlgDataPoint) ((GlgLineAttr) line_obj).edge_color_obj);
        vis_obj = data_point.data_obj;

        if( vis_obj.xform != null )
        {
          if( !vis_obj.diSetup )
            GlgMessage.msDISetup( vis_obj );
          pt = ((GlgGDataValue)vis_obj).xf_value;
        }
        else
          pt = ((GlgGDataValue)vis_obj).value;

        new_sample_ext.edge_color = GlgXScreen.GetFFColor( pt );

        data_point = ((GlgDataPoint) ((GlgLineAttr) line_obj).line_width_obj);
        vis_obj = data_point.data_obj;

        if( vis_obj.xform != null )
        {
          if( !vis_obj.diSetup )
            GlgMessage.msDISetup( vis_obj );
          attr_value = ((GlgDDataValue)vis_obj).xf_value;
        }
        else
          attr_value = ((GlgDDataValue)vis_obj).value;

        new_sample_ext.line_width = (byte) attr_value;

        data_point = ((GlgDataPoint) ((GlgLineAttr) line_obj).fill_type_obj);
        vis_obj = data_point.data_obj;

        if( vis_obj.xform != null )
        {
          if( !vis_obj.diSetup )
            GlgMessage.msDISetup( vis_obj );
          attr_value = ((GlgDDataValue)vis_obj).xf_value;
        }
        else
          attr_value = ((GlgDDataValue)vis_obj).value;

        new_sample_ext.drawn_type = (byte) attr_value;

        vis_obj = ((GlgDataPoint) bar_width).data_obj;
        if( vis_obj.xform != null )
        {
          if( !vis_obj.diSetup )
            GlgMessage.msDISetup( vis_obj );
          attr_value = ((GlgDDataValue)vis_obj).xf_value;
        }
        else
          attr_value = ((GlgDDataValue)vis_obj).value;

        new_sample_ext.drawn_size = (byte) attr_value;

        data_point = ((GlgDataPoint) bar_origin);
        vis_obj = data_point.data_obj;

        if( vis_obj.xform != null )
        {
          if( !vis_obj.diSetup )
            GlgMessage.msDISetup( vis_obj );
          attr_value = ((GlgDDataValue)vis_obj).xf_value;
        }
        else
          attr_value = ((GlgDDataValue)vis_obj).value;

        // The bar origin is stored as the sample's low value; dgDraw uses it as that bar's base
        // and the average and bar filters accumulate it.
        new_sample_ext.y_low = attr_value;
      }
      else
        new_sample_ext.saved_type = 0;
    }

    // Only a push triggered by setup (117) counts as a value change, which decides how
    // dgPushSample propagates the auto-scroll update and whether it requests a drawing change.
    dgPushSample( new_sample, trigger == 117 );
    value_supplied = false;
    time_supplied = false;
    valid_supplied = false;

    // The list now owns the pushed sample. The replacement's class follows extended_data as it is
    // now, so toggling that flag affects the next sample.
    this.new_sample = ( extended_data ) ?
             (GlgDataSampleExt) GlgUtil.GetCacheObject( 19 ) :
             (GlgDataSample) GlgUtil.GetCacheObject( 18 );
  }

  /**
   * Adds a completed sample to the list. Before that it may scroll the X start to the sample time
   * and widen the Y range to include its value; after inserting, it decides whether the chart must
   * redraw, trims old samples, and updates num_samples and the legend.
   */
  void dgPushSample( GlgDataSample new_sample, boolean value_change )
  {
    double vis_min = 0., vis_max = 0.;

    GlgObject chart_area = this.chart_area;
    GlgObject sample_list = this.sample_list;
    boolean drawing = ((GlgChartArea) chart_area).drawing_change;

    // With auto-scroll on a scrolling axis, a sample newer than the raw X start moves the start to
    // its time and marks the chart area for drawing. The update goes through obChangeUntilGen on a
    // setup push and through msChange otherwise.
    if( ((GlgChartArea) chart_area).scroll_axis_flag )
    {
      double auto_scroll = ((GlgDDataPoint) ((GlgChartArea) chart_area).auto_scroll).xf_value;
      if( auto_scroll != 0. )
      {
        GlgObject data_obj = ((GlgDataPoint) ((GlgChartArea) chart_area).x_start).data_obj;
        if( new_sample.time > ((GlgDDataValue)data_obj).value )
        {
          ((GlgChartArea) chart_area).drawing_change = true;
          ((GlgDDataValue)data_obj).value = new_sample.time;
          if( value_change )
            data_obj.obChangeUntilGen( null, ((GlgChartArea) chart_area).chart );
          else
            GlgMessage.msChange( data_obj );
        }
      }
    }

    // Auto-scaling looks only at valid samples; when the Y direction is inverted, y_high is the
    // lower bound and y_low the upper.
    if( ((GlgDDataPoint) ((GlgChartArea) chart_area).auto_scale).xf_value != 0. &&
        new_sample.valid )
    {
      GlgObject low_obj, high_obj, obj = null;
      double low_value, high_value;
      low_value = high_value = 0.;

      if( inversed_y )
      {
        low_obj = ((GlgDataPoint) y_high).data_obj;
        high_obj = ((GlgDataPoint) y_low).data_obj;
      }
      else
      {
        low_obj = ((GlgDataPoint) y_low).data_obj;
        high_obj = ((GlgDataPoint) y_high).data_obj;
      }

      // A transformed bound cannot be widened by writing its raw value, so auto-scaling is skipped
      // and the error is reported once for all plots.
      if( low_obj.xform != null || high_obj.xform != null )
      {
        if( first_error )
        {
          GlgGlobal.ErrorHandler( "YLow or YHigh has an xform attached, can't autoscale.", 2, null );
          first_error = false;
        }
      }
      else
      {
        low_value =  ((GlgDDataValue)low_obj).value;
        high_value = ((GlgDDataValue)high_obj).value;

        if( new_sample.value < low_value )
          obj = low_obj;
        else if( new_sample.value > high_value )
          obj = high_obj;
      }

      // Only the bound the value falls outside of is changed; a value inside the range leaves both
      // bounds alone.
      if( obj != null )
      {
        double auto_scale;
        double auto_scale_delta = ((GlgDDataPoint) this.auto_scale_delta).xf_value;

        /* Negative delta is relative to the range. */
        if( auto_scale_delta == 0. )
          auto_scale = 0.;
        else if( auto_scale_delta >= 0. )
          auto_scale = auto_scale_delta;
        else
          auto_scale = range * -auto_scale_delta;

        // The bound moves by a whole number of steps at least as large as the overshoot. Example:
        // range 100 and delta -0.1 give a step of 10; y_high 100 and value 123 give an overshoot
        // of 23, rint(2.3) * 10 = 20 is too small, one more step makes 30, and y_high becomes 130.
        if( auto_scale != 0. )
        {
          double delta = ((GlgDDataValue)obj).value - new_sample.value;
          double abs_delta = ( delta >= 0. ) ? delta : -delta;
          delta = Math.rint( abs_delta/auto_scale ) * auto_scale;

          int count = 0;

          while( delta < abs_delta )
          {
            delta = delta + auto_scale;

            // The loop stops after 1000 extra steps, reports the problem, and moves the bound by
            // the exact overshoot.
            if( ++count > 1000 )
            {
              GlgGlobal.ErrorHandler( "Autoscale conversion problem", 4, null );
              delta = abs_delta;
              break;
            }
          }

          if( obj == low_obj )
            ((GlgDDataValue)obj).value = low_value - delta;
          else
            ((GlgDDataValue)obj).value = high_value + delta;
        }
        else
          ((GlgDDataValue)obj).value = new_sample.value;

        GlgMessage.msChange( obj );
      }
    }

    // With sorted input the walk starts at the front (newest) and stops at the first sample whose
    // time is not later than the new one, and the new sample is inserted there, keeping times
    // descending from the front.
    if( ((GlgChartArea) chart_area).sort_input_flag )
    {
      int size = ((GlgList) sample_list).size;
      if( size != 0 )
      {
        GlgDataSample sample;
        int i;

        ((GlgList) sample_list).current_index = ((GlgList) sample_list).start;
        for( i = 0; i < size; i++ )
        {
          sample = (GlgDataSample) ((GlgList) sample_list).lsGetElemSetNext();
          if( new_sample.time >= sample.time )
            break;
        }

        ((GlgContainer) sample_list).Add( new_sample, 3, 1, null, null );

        // A sample inserted behind the front lands among samples that were already filtered, so
        // filter marks from there on are cleared and the next filtered draw starts over.
        if( ((GlgList) sample_list).current_index.prev != ((GlgList) sample_list).start )
          dgResetFilterMarks( ((GlgList) sample_list).current_index );
      }
      else
        ((GlgContainer) sample_list).Add( new_sample, 2, 1, null, null );
    }
    else
      ((GlgContainer) sample_list).Add( new_sample, 2, 1, null, null );

    // When no drawing change is pending yet, one is requested only if the new sample or a
    // neighbour lies inside the visible X range, since the line segments to its neighbours could
    // cross the view.
    if( !((GlgChartArea) chart_area).drawing_change )
    {
      // If the chart gives no visible range, vis_min 1 > vis_max -1 tells dgTrimSamples to skip
      // its visibility checks.
      if( !((GlgChart) ((GlgChartArea) chart_area).chart).chGetVisMinMax( GlgGlobal.pan_info, true ) )
      {
        vis_min = 1.;
        vis_max = -1.;
      }
      else
      {
        vis_min = GlgGlobal.pan_info.vis_min;
        vis_max = GlgGlobal.pan_info.vis_max;
        if( ( new_sample.time >= vis_min ) && ( new_sample.time <= vis_max ) )
          ((GlgChartArea) chart_area).drawing_change = true;
        else
        {
          if( ((GlgList) sample_list).current_index.prev != ((GlgList) sample_list).start )
          {
            GlgDataSample sample;
            sample = (GlgDataSample) ((GlgList) sample_list).current_index.prev.data;
            if( sample.time >= vis_min && sample.time <= vis_max )
              ((GlgChartArea) chart_area).drawing_change = true;
          }

          if( !((GlgChartArea) chart_area).drawing_change &&
              ((GlgList) sample_list).current_index.next != ((GlgList) sample_list).end )
          {
            GlgDataSample sample;
            sample = (GlgDataSample) ((GlgList) sample_list).current_index.next.data;
            if( sample.time >= vis_min && sample.time <= vis_max )
              ((GlgChartArea) chart_area).drawing_change = true;
          }
        }
      }
    }

    // Once a redraw is requested anyway, trimming need not check visibility, so the empty range 1
    // > -1 is passed.
    if( ((GlgChartArea) chart_area).drawing_change )
    {
      vis_min = 1.;
      vis_max = -1.;
    }

    dgTrimSamples( vis_min, vis_max, false );

    // On a setup push, a drawing change that started during this call is also reported to the
    // chart area's drawingChangeRequested.
    if( value_change )
    {
      if( !drawing && ((GlgChartArea) chart_area).drawing_change )
        chart_area.drawingChangeRequested = true;
    }

    num_samples = ((GlgList) sample_list).size;
    GlgObject lg = ((GlgChart) ((GlgChartArea) chart_area).chart).legend;
    // The legend is rebuilt after each sample only when its display_value is nonzero.
    if( lg != null && ((GlgDDataPoint) ((GlgLegend) lg).display_value).xf_value != 0. )
      GlgLegend.lgRedoLegend( lg );
  }

  /**
   * Removes samples from the old end of the list: first down to the keep_samples count, then, on a
   * scrolling axis, those older than the keep interval before the X start. A removed sample that
   * was selected clears the chart's selection, and removing a sample inside the range min..max
   * marks the chart for drawing.
   */
  void dgTrimSamples( double min, double max, boolean priority_flag )
  {
    GlgObject sample_list, chart_area = this.chart_area;
    GlgObject data_point;
    GlgList list;
    GlgDataSample sample, selected_sample;
    boolean delete_flag, visible, is_selected;
    int  max_samples;
    double xf_value;

    sample_list = this.sample_list;
    list = (GlgList) sample_list;

    selected_sample = ((GlgChartArea)chart_area).selected_sample;
    delete_flag = false;

    data_point = ((GlgChartArea) chart_area).keep_samples;
    max_samples = (int) ((GlgDDataPoint) data_point).xf_value;

    /* min > max means no visibility check is needed. */
    visible = ( min <= max );

    // A keep_samples of 0 means no limit and a negative one keeps nothing. Example: a limit of 100
    // with 101 samples removes the single oldest.
    if( max_samples != 0 )
    {
      if( max_samples < 0 )
        max_samples = 0;

      while( list.size > max_samples )
      {
        sample = (GlgDataSample) list.end.prev.data;

        if( visible && sample.time >= min && sample.time <= max )
        {
          ((GlgChartArea) chart_area).drawing_change = true;
          visible = false;
        }

        delete_flag = true;
        // The selection is checked before the sample goes back to the cache, because the chart
        // area must not keep pointing at a freed sample.
        is_selected = ( sample == selected_sample );

        if( sample.extended_data )
        {
          if( sample != null )
          {
            GlgUtil.FreeCacheObject( sample, 19 );
            sample = null;
          }
        }
        else
        {
          if( sample != null )
          {
            GlgUtil.FreeCacheObject( sample, 18 );
            sample = null;
          }
        }

        ((GlgContainer) sample_list).Delete( 1, 0, null, false, null, null );

        if( is_selected )
        {
          ((GlgChartArea) chart_area).selected_sample = null;
          ((GlgChartArea) chart_area).draw_selected = false;
          selected_sample = null;
        }
      }
    }

    if( list.size != 0 )
    {
      data_point = ((GlgChartArea) chart_area).keep_interval;
      boolean scroll_axis = ((GlgChartArea) chart_area).scroll_axis_flag;
      // The time-based trim applies only on scrolling axes; there a negative keep interval
      // disables it and 0 means the visible X length. Example: X start 1000 and interval 60 remove
      // every sample older than 940.
      xf_value = ( scroll_axis ) ? ((GlgDDataPoint) data_point).xf_value : -1.0;

      if( xf_value >= 0. )
      {
        if( xf_value == 0.0 )
        {
          data_point = ((GlgChartArea) chart_area).x_length;
          xf_value = ((GlgDDataPoint) data_point).xf_value;
        }

        data_point = ((GlgChartArea) chart_area).x_start;
        data_point = ((GlgDataPoint) data_point).data_obj;
        double min_time = ((GlgDDataValue)data_point).value - xf_value;

        while( list.size != 0 )
        {
          sample = (GlgDataSample) list.end.prev.data;

          if( sample.time >= min_time )
            break;

          if( visible && sample.time >= min && sample.time <= max )
          {
            ((GlgChartArea) chart_area).drawing_change = true;
            visible = false;
          }

          delete_flag = true;
          is_selected = ( sample == selected_sample );

          if( sample.extended_data )
          {
            if( sample != null )
            {
              GlgUtil.FreeCacheObject( sample, 19 );
              sample = null;
            }
          }
          else
          {
            if( sample != null )
            {
              GlgUtil.FreeCacheObject( sample, 18 );
              sample = null;
            }
          }

          ((GlgContainer) sample_list).Delete( 1, 0, null, false, null, null );

          if( is_selected )
          {
            ((GlgChartArea) chart_area).selected_sample = null;
            ((GlgChartArea) chart_area).draw_selected = false;
            selected_sample = null;
          }
        }
      }
    }

    // After any removal, the new oldest sample is checked too, because the segment that ran to the
    // removed sample is gone and may have been visible.
    if( delete_flag )
    {
      ((GlgChartArea) chart_area).samples_deleted = true;

      if( visible && list.size != 0 )
      {
        sample = (GlgDataSample) list.end.prev.data;

        if( visible && sample.time >= min && sample.time <= max )
        {
          ((GlgChartArea) chart_area).drawing_change = true;
          visible = false;
        }
      }
    }
  }

  /**
   * Always reports the plot as selectable for both message types SendMessage routes here.
   */
  int dgIsSelected( GlgMessage msg )
  {
    return 1;
  }

  /**
   * Draws the visible samples. It finds the oldest and newest nodes to draw, sets up opacity, line
   * attributes and filtering, then walks from the oldest node toward the front, turning samples
   * (or filtered points) into bars, line segments or polylines and collecting markers. Markers are
   * drawn last, on top of the lines.
   */
  int dgDraw( GlgMessage msg )
  {
    GlgDataSample extra_sample = null;
    double x_value = 0.;
    double y_value = 0.;
    double prev_x_pos = 0.;
    double prev_y_pos = 0.;
    double bar_half_width = 0.;
    double bar_base = 0.;
    double bar_low = 0.;
    float marker_vis = 0.f;
    int fill_type = 0;
    int max_points = 0;
    int filter_result = 0;
    boolean two_samples = false;
    boolean filter_stop = false;
    boolean before_first_node = false;
    boolean first_sample = false;
    Object alpha_state = null;
    double saved_alpha = 0.;

    // A disabled plot (enabled value below 0.5) draws nothing.
    if( ((GlgDDataPoint) enabled_obj).xf_value < .5 )
      return 0;

    // Locks on the class because filter_data and the static GlgXDraw point and marker buffers are
    // shared by all plots.
    synchronized( GlgPlot.class )
    {
      GlgObject sample_list = this.sample_list;
      if( ((GlgList) sample_list).size == 0 )
        return 0;

      GlgObject chart_area = this.chart_area;

      double x_pix = ((GlgChartArea) chart_area).x_pix_per_unit;
      double y_pix = y_pix_per_unit;
      if( x_pix <= 0. || y_pix < 0. )
        return 0;

      boolean draw_markers = this.draw_markers;
      GlgObject line_obj = this.line_obj;
      double opacity = ((GlgDDataPoint) ((GlgLineAttr) line_obj).dataPoint).xf_value;

      // Without markers there is nothing to draw when the line is fully transparent or the plot
      // type is 0.
      if( !draw_markers && ( opacity <= 0. || plot_type == 0 ) )
        return 0;

      if( filter_data == null )
        filter_data = new GlgChartFilterData();

      int x_axis = ((GlgChartArea) chart_area).x_axis_type_flag;
      boolean scroll_axis = ((GlgChartArea) chart_area).scroll_axis_flag;
      boolean horizontal = ((GlgChartArea) chart_area).horizontal;

      /* Determine the X range of the plotting area. */
      double offset_x, range_x;
      // Finds the X span being shown. Axes 1, 2, 8, 9, 10, 11, 12, 13 and 15 derive it from the
      // pixel extent: width 501 at 5 pixels per unit gives 100 units. Axes 3 to 7 and 14 use the
      // raw X start and X length; all others use X low and X high.
      switch( x_axis )
      {
      case 1:
      case 2:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
        offset_x = ((GlgDDataPoint) ((GlgChartArea) chart_area).x_start).xf_value;
        range_x = ( horizontal ) ? ((GlgChartArea) chart_area).scr_width_d : ((GlgChartArea) chart_area).scr_height_d;
        range_x = ( range_x - 1. )/x_pix;
        break;

      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 14:
        offset_x = ((GlgDDataValue) ((GlgDataPoint) ((GlgChartArea) chart_area).x_start).data_obj).value;
        range_x = ((GlgDDataPoint) ((GlgChartArea) chart_area).x_length).xf_value;
        break;

      default:
        {
          double x_left = ((GlgDDataPoint) ((GlgChartArea) chart_area).x_low).xf_value;
          double x_right = ((GlgDDataPoint) ((GlgChartArea) chart_area).x_high).xf_value;

          offset_x = ( x_left < x_right ) ? x_left : x_right;
          range_x = x_right - x_left;
          range_x = ( range_x >= 0. ) ? range_x : -range_x;
          break;
        }
      }

      double x_offset;
      // Axis 2 shifts sample positions half a unit down and axes 6, 9 and 13 half a unit up; all
      // other axes use no shift.
      switch( x_axis )
      {
      case 2:
        x_offset = -0.5;
        break;
      case 6:
      case 9:
      case 13:
        x_offset = 0.5;
        break;
      default:
        x_offset = 0.;
        break;
      }

      /* The list is walked backwards from first_node up to last_node. */
      GlgListNode last_node, first_node;
      // A scrolling axis shows offset - range to offset, any other axis offset to offset + range.
      // Sorted lists use the binary-style modes 102 and 108; unsorted lists use 115 and 101, which
      // handle samples arriving in any time order.
      if( scroll_axis )
      {
        last_node = GOdgFindSample( sample_list, offset_x, offset_x - range_x, 102, null );
        if( last_node == null )
          return 0;

        first_node = GOdgFindSample( sample_list, offset_x, offset_x - range_x, 108, last_node );
      }
      else
      {
        last_node = GOdgFindSample( sample_list, offset_x + range_x, offset_x,
                    ( ((GlgChartArea) chart_area).sort_input_flag ) ? 102 : 115, null );
        if( last_node == null )
          return 0;

        first_node = GOdgFindSample( sample_list, offset_x + range_x, offset_x,
                    ( ((GlgChartArea) chart_area).sort_input_flag ) ? 108 : 101, last_node );
      }

      boolean inversed_x = ((GlgChartArea) chart_area).inversed_x;
      boolean inversed_y = this.inversed_y;

      // The plot draws on its own screen when its type is 13, otherwise on its owner viewport's
      // screen.
      GlgObject screen = ((GlgViewport) ( type == 13 ? this : owner )).screen;

      // A partly transparent line pushes an alpha level that is popped when drawing ends; the
      // cached holder is only needed to read back the alpha to restore.
      if( opacity != 1. )
      {
        GlgDouble keep_alpha = (GlgDouble) GlgUtil.GetCacheObject( 4 );
        alpha_state = GlgObject.PushAlpha( screen, msg, opacity, keep_alpha );
        saved_alpha = keep_alpha.dvalue;
        if( keep_alpha != null )
        {
          GlgUtil.FreeCacheObject( keep_alpha, 4 );
          keep_alpha = null;
        }
      }

      GlgXDraw.SetLineAttrs( screen, line_obj, 0, chart_area );
      /* Line attributes currently set: 0 - edge, 1 - fill, -1 - sample's own. */
      int attr_mode = 0;

      // Anti-aliasing mode 2 switches strokes to pure control and draws each segment with DrawLine
      // instead of building polylines; the hint is set back to default when drawing ends.
      byte antialiasing = GlgXDraw.GetAntiAliasing( screen, ((GlgLineAttr) line_obj).anti_aliasing );
      /* Draw each line segment separately instead of polylines. */
      boolean draw_lines = ( antialiasing == 2 );
      if( antialiasing == 2 )
      {
        ((Graphics2D) ((GlgScreen) screen).drawable).setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );
        ((GlgScreen) screen).anti_aliasing_dbl = true;
        GlgJava2D.ChangeLineAttributes( screen );
      }

      // Polylines are flushed when they reach the global point limit minus five: a limit of 1000
      // allows 995 points. A limit of 2 or less falls back to drawing single segments.
      if( !draw_lines )
      {
        max_points = (int) ((GlgDDataValue) GlgGlobal.MaxNumPolyPoints).value;
        if( max_points <= 2 )
          draw_lines = true;
        else
          max_points -= 5;
      }

      if( max_points < 2 )
        max_points = 2;

      // start_x is the screen coordinate of X value 0. On a horizontal, non-scrolling,
      // non-inverted chart x_pos = scr_xd_low + (x - offset) * x_pix, so the X start lands on the
      // left edge.
      double start_x = ( offset_x + x_offset ) * x_pix;

      if( scroll_axis )
        start_x = -start_x;

      if( inversed_x )
        start_x = ( horizontal ) ? ((GlgChartArea) chart_area).scr_xd_high + start_x : ((GlgChartArea) chart_area).scr_yd_low  - start_x;
      else
        start_x = ( horizontal ) ? ((GlgChartArea) chart_area).scr_xd_low  - start_x : ((GlgChartArea) chart_area).scr_yd_high + start_x;

      // start_y is the screen coordinate of Y value 0. Horizontal, non-inverted: with Y from 0 to
      // 100, 2 pixels per unit and scr_yd_high 300, a value of 50 gives 300 - 100 = 200.
      double y1 = ((GlgDDataPoint) this.y_low).xf_value;
      double y2 = ((GlgDDataPoint) this.y_high).xf_value;
      double min_y = ( y1 < y2 ) ? y1 : y2;

      double start_y;
      if( inversed_y )
        start_y = ( horizontal ) ? ((GlgChartArea) chart_area).scr_yd_low  - min_y * y_pix : ((GlgChartArea) chart_area).scr_xd_high + min_y * y_pix;
      else
        start_y = ( horizontal ) ? ((GlgChartArea) chart_area).scr_yd_high + min_y * y_pix : ((GlgChartArea) chart_area).scr_xd_low  - min_y * y_pix;

      boolean custom_filter_used = false;
      boolean use_filter_interval = false;
      int filter_type = (int) ((GlgDDataPoint) this.filter_type).xf_value;

      // Filter type 4 (bar min/max) is kept only for extended type-4 bars and then ignores
      // per-sample attributes; otherwise it becomes type 1. Type 2 also ignores attributes,
      // because its averaged points match no single sample. Types above 4 need a custom filter
      // whose Start returns 2.
      switch( filter_type )
      {
      case 0:
        filter_data.disable_attributes = false;
        break;

      case 4:
        use_filter_interval = true;
        if( extended_data && plot_type == 4 )
        {
          filter_data.disable_attributes = true;
          break;
        }
        filter_type = 1;
        /* fall through */
      case 1:
      case 3:
        use_filter_interval = true;
        filter_data.disable_attributes = false;
        break;

      case 2:
        use_filter_interval = true;
        filter_data.disable_attributes = true;
        break;

      default:
        if( custom_filter == null )
        {
          filter_type = 0;
          if( first_filter_error )
          {
            GlgGlobal.ErrorHandler( "Custom FilterType with no custom filter attached.", 4, null );
            first_filter_error = false;
          }
          break;
        }
        filter_data.custom_filter = custom_filter;
        filter_data.custom_filter_data = custom_filter_data;
        filter_data.plot = this;
        filter_data.data_sample = null;
        filter_data.filter_type = filter_type;

        if( filter_data.custom_filter.Start( filter_data, filter_data.custom_filter_data ) != 2 )
        {
          GlgGlobal.ErrorHandler( "Incorrect chart filter version.", 2, null );
          filter_type = 0;
          filter_data.custom_filter = null;
          custom_filter = null;
          first_filter_error = false;
          break;
        }

        custom_filter_used = true;
        use_filter_interval = true;
        break;
      }

      if( use_filter_interval )
      {
        if( !custom_filter_used )
        {
          filter_data.custom_filter = null;
          filter_data.custom_filter_data = null;
        }

        // A negative precision is an X distance and a positive one is in pixels: precision 2 at
        // 0.5 pixels per unit gives an interval of 4 X units. An interval of 0 turns filtering
        // off, and a custom filter already started is finished at once.
        filter_data.filter_interval = ((GlgDDataPoint) filter_precision).xf_value;

        /* Negative precision is in X units, positive in pixels. */
        if( filter_data.filter_interval < 0. )
          filter_data.filter_interval *= -1.0;
        else
          filter_data.filter_interval /= x_pix;

        if( filter_data.filter_interval == 0. )
        {
          filter_type = 0;

          if( custom_filter_used && filter_data.custom_filter != null )
            filter_data.custom_filter.Finish( filter_data, filter_data.custom_filter_data );
        }
      }

      GlgListNode node;
      // After the first filtered pass, filtering starts at the newest filter mark older than
      // first_node, so intervals line up with earlier draws and points do not jump. The first pass
      // starts at the oldest sample.
      if( filter_type != 0 )
      {
        GlgListNode sequence_start;

        /* Start filtering at a filter mark to get stable results. */
        if( filtered )
          sequence_start = GOdgFindSample( sample_list, 0., 0., 109, first_node );
        else
        {
          sequence_start = ((GlgList) sample_list).end.prev;
          filtered = true;
        }

        filter_data.filter_type = filter_type;
        filter_data.total_points = 0;
        filter_data.num_accum = 0;
        filter_data.accum_x = 0.;
        filter_data.accum_y = 0.;
        filter_data.accum_y_low = 0.0;
        filter_data.marker_vis_acc = 0.f;
        filter_data.draw_markers = draw_markers;
        // With markers on and filter_markers below 0.5, each visible marker closes the current
        // interval, so marked samples are never merged away.
        filter_stop = draw_markers &&
                      ((GlgDDataPoint) filter_markers).xf_value < 0.5;
        node = sequence_start;
        before_first_node = true;
        first_sample = true;
      }
      else
      {
        two_samples = false;
        extra_sample = null;
        node = first_node;
      }

      boolean step_plot = false;
      boolean bar_plot = false;
      // Type 2 draws steps, type 3 draws bars from the chart edge at the low end of the Y range,
      // and type 4 draws bars from the Y position of bar_origin.
      switch( plot_type )
      {
      case 2:
        step_plot = true;
        break;

      case 3:
        bar_plot = true;
        if( horizontal )
          bar_base = inversed_y ? ((GlgChartArea) chart_area).scr_yd_low : ((GlgChartArea) chart_area).scr_yd_high;
        else
          bar_base = inversed_y ? ((GlgChartArea) chart_area).scr_xd_high : ((GlgChartArea) chart_area).scr_xd_low;
        break;

      case 4:
        {
          bar_plot = true;
          double origin = ((GlgDDataPoint) bar_origin).xf_value;
          bar_base = start_y + ( inversed_y == horizontal ? origin * y_pix : -origin * y_pix );
          break;
        }

      default:
        break;
      }

      if( bar_plot )
      {
        // Fill type bit 2 fills the bar and bit 1 outlines it; line type 0 forces outline only. A
        // width of 5 gives a half width of 2 pixels on each side of the center.
        fill_type = ((GlgLineAttr) line_obj).type == 0 ? 1 :
                    (int) ((GlgDDataPoint) ((GlgLineAttr) line_obj).fill_type_obj).xf_value;
        bar_half_width = ( ((GlgDDataPoint) bar_width).xf_value - 1. )/2.;
      }

      GlgDataSample selected_sample = ((GlgChartArea) chart_area).selected_sample;
      boolean have_prev_point = false;
      int num_points = 0;
      GlgXDraw.points_buf_curr_size = 0;

      if( draw_markers )
        GlgXDraw.marker_array_curr_size = 0;

      GlgDataSample previous_sample = null;

      /* 0 - before last_node, 1 - past last_node, finishing the filter
         interval, 2 - drawing the last sample. */
      int state = 0;

      while( true )
      {
        switch( state )
        {
        // On reaching last_node, filtering continues past it (state 1) unless last_node is already
        // the newest sample, so the open interval is closed with newer samples; state 1 becomes 2
        // at the front or as soon as the filter yields a point.
        case 0:
          if( node == last_node )
          {
            state = ( filter_type != 0 && node != ((GlgList) sample_list).start.next ) ? 1 : 2;
            break;
          }
          state = 0;
          break;

        case 1:
          if( node == ((GlgList) sample_list).start.next )
            state = 2;
          break;

        default:
          break;
        }

        GlgDataSample sample = (GlgDataSample) node.data;
        boolean valid = sample.valid;

        draw_sample:
        {
          if( filter_type != 0 )
          {
            extra_sample = null;

            // The first sample is added and flushed at once, which draws it at its own position
            // and sets the point intervals are measured from. If it is also the last, it is drawn
            // as it is.
            if( first_sample )
            {
              first_sample = false;
              if( state == 2 )
                filter_result = 1;
              else
              {
                filter_data.last_drawn_x = sample.time;
                GOdgAddFilterSample( filter_data, sample );
                filter_result = GOdgFlushFilter( filter_data );
              }
            }
            else if( filter_stop && sample.marker_vis != 0.f && sample.valid )
            {
              /* Stop filtering at visible markers. */
              filter_result = GOdgFlushFilter( filter_data );

              if( filter_result != 0 && previous_sample != null && !previous_sample.filter_mark )
                previous_sample.filter_mark = true;

              if( !sample.filter_mark )
                sample.filter_mark = true;

              if( filter_result == 0 )
                filter_result = 1;
              else
                extra_sample = sample;
            }
            else if( sample.filter_mark )
            {
              GOdgAddFilterSample( filter_data, sample );
              filter_result = GOdgFlushFilter( filter_data );
            }
            else
            {
              // Example with an interval of 4: after a flush whose last sample was at x 13,
              // samples at 14 and 16 are accumulated; a sample at 18 is 5 away, so 14 and 16 are
              // flushed and 18 opens the next interval.
              double dx = sample.time - filter_data.last_drawn_x;

              if( ( dx >= 0. ? dx : -dx ) < filter_data.filter_interval )
              {
                GOdgAddFilterSample( filter_data, sample );
                if( state == 2 )
                  filter_result = GOdgFlushFilter( filter_data );
                else
                  filter_result = 0;
              }
              else
              {
                filter_result = GOdgFlushFilter( filter_data );

                if( filter_result != 0 && previous_sample != null && !previous_sample.filter_mark )
                  previous_sample.filter_mark = true;

                if( state == 2 )
                {
                  if( filter_result == 0 )
                    filter_result = 1;
                  else
                    extra_sample = sample;
                }
                else
                  GOdgAddFilterSample( filter_data, sample );
              }
            }

            if( state == 1 && filter_result != 0 )
              state = 2;

            /* Samples before the visible range are only accumulated. */
            if( before_first_node )
            {
              // Accumulated samples older than first_node are not drawn until the walk reaches
              // first_node.
              if( node != first_node )
                break draw_sample;
              before_first_node = false;
            }
          }

          // For the selected sample the chart area gets its screen position, using the stored
          // selected Y; an invalid selected sample is placed on the chart's low Y edge.
          if( sample == selected_sample )
          {
            ((GlgChartArea) chart_area).selected_visible = true;

            double pos = start_x + ( ( inversed_x == horizontal ) == scroll_axis ?
                                     sample.time * x_pix : -sample.time * x_pix );

            if( horizontal )
              ((GlgChartArea) chart_area).selected_x = pos;
            else
              ((GlgChartArea) chart_area).selected_y = pos;

            double y_pos;
            if( valid )
              y_pos = start_y +
                    ( inversed_y == horizontal ?
                      ((GlgChartArea) chart_area).selected_sample_y * y_pix :
                      -((GlgChartArea) chart_area).selected_sample_y * y_pix );
            else if( horizontal )
              y_pos = inversed_y ? ((GlgChartArea) chart_area).scr_yd_low  : ((GlgChartArea) chart_area).scr_yd_high;
            else
              y_pos = inversed_y ? ((GlgChartArea) chart_area).scr_xd_high : ((GlgChartArea) chart_area).scr_xd_low;

            if( horizontal )
              ((GlgChartArea) chart_area).selected_y = y_pos;
            else
              ((GlgChartArea) chart_area).selected_x = y_pos;
          }

          boolean bar_low_set = false;

          get_point:
          {
            // filter_result picks what to draw: 0 skips drawing this node, 1 draws the raw sample,
            // 2 and 3 draw the first filtered point, with 3 drawing a second one afterwards.
            // Filtered points may have no sample (average and bar filters) and are always valid.
            if( filter_type != 0 )
            {
              two_samples = false;

              /* 0 - nothing to draw, 1 - draw the sample itself,
                 2 - one filtered point, 3 - two filtered points. */
              switch( filter_result )
              {
              case 0:
                break draw_sample;

              case 1:
                x_value = sample.time;
                y_value = sample.value;
                if( draw_markers )
                  marker_vis = sample.marker_vis;
                break get_point;

              case 2:
                break;

              case 3:
                two_samples = true;
                break;

              default:
                GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                break get_point;
              }

              x_value = filter_data.x1;
              y_value = filter_data.y1;

              // An averaged or bar-filtered bar uses the filter's low value as its base instead of
              // bar_origin.
              if( plot_type == 4 && filter_data.y1_low_set )
              {
                double y1_low = filter_data.y1_low;
                bar_low = start_y + ( inversed_y == horizontal ? y1_low * y_pix : -y1_low * y_pix );
                bar_low_set = true;
              }

              sample = filter_data.data_sample1;

              if( draw_markers )
                marker_vis = filter_data.marker_vis1;

              valid = true;
            }
            else
            {
              x_value = sample.time;
              y_value = sample.value;
              if( draw_markers )
                marker_vis = sample.marker_vis;
            }
          }

          // Runs once per point to draw: the current point, then the second filtered point, then
          // any extra raw sample queued by the filter, so one node can produce up to three points.
          while( true )
          {
            double x_pos = start_x + ( ( inversed_x == horizontal ) == scroll_axis ?
                                       x_value * x_pix : -x_value * x_pix );
            double y_pos = start_y + ( inversed_y == horizontal ? y_value * y_pix : -y_value * y_pix );

            if( valid )
            {
              GlgDataSampleExt ext = null;

              // A sample's own attributes are used only when they fit the current drawing: marker
              // attributes when markers are drawn, bar attributes when bars are drawn, and never
              // while the filter disables them.
              if( sample != null && sample.extended_data )
              {
                ext = (GlgDataSampleExt) sample;

                switch( ext.saved_type )
                {
                case 1:
                  if( !draw_markers )
                    ext = null;
                  break;

                case 2:
                  if( !bar_plot )
                  {
                    ext = null;
                    break;
                  }

                  if( plot_type == 4 && !bar_low_set )
                  {
                    double ext_low = ext.y_low;
                    bar_low = start_y + ( inversed_y == horizontal ? ext_low * y_pix : -ext_low * y_pix );
                    bar_low_set = true;
                  }
                  break;

                default:
                  ext = null;
                  break;
                }

                if( filter_data.disable_attributes )
                  ext = null;
              }

              // Vertical charts store markers with X and Y swapped, matching the swapped axes.
              if( draw_markers && marker_vis != 0.f )
              {
                if( horizontal )
                  dgAddMarker( x_pos, y_pos, marker_vis, ext );
                else
                  dgAddMarker( y_pos, x_pos, marker_vis, ext );
              }

              if( plot_type != 0 )
              {
                if( bar_plot )
                {
                  double half_width;
                  int drawn_type;

                  // A sample's own size and fill type replace the plot's; attr_mode -1 makes the
                  // next sample without its own attributes load the line attributes again.
                  if( ext != null )
                  {
                    half_width = ( ext.drawn_size - 1. )/2.;
                    drawn_type = ext.drawn_type;
                    attr_mode = -1;
                  }
                  else
                  {
                    half_width = bar_half_width;
                    drawn_type = fill_type;
                  }

                  if( half_width >= 0. )
                  {
                    if( plot_type == 3 || !bar_low_set )
                      bar_low = bar_base;

                    if( GlgXDraw.points_buf_size < 5 )
                      GlgXDraw.AdjustPointArraySizeFunc( 5, 0 );

                    // The bar is a rectangle from the value down to its base, x - half_width to x
                    // + half_width; for vertical charts the coordinates are swapped below.
                    GlgXDraw.x_points_buf[0] = (int)( x_pos - half_width );
                    GlgXDraw.y_points_buf[0] = (int) y_pos;
                    GlgXDraw.x_points_buf[1] = (int)( x_pos - half_width );
                    GlgXDraw.y_points_buf[1] = (int) bar_low;
                    GlgXDraw.x_points_buf[2] = (int)( x_pos + half_width );
                    GlgXDraw.y_points_buf[2] = (int) bar_low;
                    GlgXDraw.x_points_buf[3] = (int)( x_pos + half_width );
                    GlgXDraw.y_points_buf[3] = (int) y_pos;

                    for( int i = 0; i < 4; i++ )
                    {
                      double px, py;

                      if( horizontal )
                      {
                        px = GlgXDraw.x_points_buf[i];
                        py = GlgXDraw.y_points_buf[i];
                      }
                      else
                      {
                        px = GlgXDraw.y_points_buf[i];
                        py = GlgXDraw.x_points_buf[i];
                      }

                      // Plain int casts cut toward zero, so negative coordinates are floored
                      // instead: -0.5 becomes -1 rather than 0, keeping pixels on the same side.
                      GlgXDraw.x_points_buf[i] = ( px >= 0. ) ? (int) px : (int) Math.floor( px );
                      GlgXDraw.y_points_buf[i] = ( py >= 0. ) ? (int) py : (int) Math.floor( py );
                    }

                    // A zero-width bar is never filled. With ext attributes the sample's packed
                    // color is set directly; otherwise the fill attributes are loaded only when
                    // edge attributes are active.
                    if( half_width != 0. && ( drawn_type & 2 ) != 0 )
                    {
                      if( ext != null )
                        GlgXScreen.SetColorFF( screen, ext.fill_color, 1.0, null, true );
                      else if( attr_mode != 1 )
                      {
                        GlgXDraw.SetLineAttrs( screen, line_obj, 1, chart_area );
                        attr_mode = 1;
                      }

                      GlgXDraw.XDrawPolygon( screen, GlgXDraw.x_points_buf, GlgXDraw.y_points_buf, 4, 1, antialiasing, false );
                    }

                    if( ( drawn_type & 1 ) != 0 )
                    {
                      int points;

                      if( ext != null )
                      {
                        GlgXScreen.SetColorFF( screen, ext.edge_color, 1.0, null, true );

                        if( ext.line_width != ((GlgScreen) screen).curr_line_width )
                          GlgXDraw.scSetGCLineWidth( screen, ext.line_width );
                        if( 0 != ((GlgScreen) screen).curr_line_type )
                          GlgXDraw.scSetGCLineType( screen, 0 );
                        GlgXDraw.scChangeLineAttributes( screen );
                      }
                      else if( attr_mode != 0 )
                      {
                        GlgXDraw.SetLineAttrs( screen, line_obj, 0, chart_area );
                        attr_mode = 0;
                      }

                      // The outline is closed by repeating the first corner; a zero-width bar is
                      // drawn as a two-point line from the value to the base.
                      if( half_width != 0. )
                      {
                        GlgXDraw.x_points_buf[4] = GlgXDraw.x_points_buf[0];
                        GlgXDraw.y_points_buf[4] = GlgXDraw.y_points_buf[0];
                        points = 5;
                      }
                      else
                        points = 2;

                      GlgXDraw.XDrawPolygon( screen, GlgXDraw.x_points_buf, GlgXDraw.y_points_buf, points, 0, antialiasing, true );
                    }
                  }
                }
                else
                {
                  // In segment mode each valid point is joined to the previous one; a step draws
                  // horizontally to the new X and then vertically. num_points is 1 only for a
                  // point with no previous point, so an isolated point can still be drawn as a dot
                  // when the line is flushed.
                  if( draw_lines )
                  {
                    if( have_prev_point )
                    {
                      if( step_plot && y_pos != prev_y_pos )
                      {
                        if( horizontal )
                        {
                          GlgXDraw.DrawLine( screen, prev_x_pos, prev_y_pos, x_pos, prev_y_pos, antialiasing, true );
                          GlgXDraw.DrawLine( screen, x_pos, prev_y_pos, x_pos, y_pos, antialiasing, true );
                        }
                        else
                        {
                          GlgXDraw.DrawLine( screen, prev_y_pos, prev_x_pos, prev_y_pos, x_pos, antialiasing, true );
                          GlgXDraw.DrawLine( screen, prev_y_pos, x_pos, y_pos, x_pos, antialiasing, true );
                        }
                      }
                      else if( horizontal )
                        GlgXDraw.DrawLine( screen, prev_x_pos, prev_y_pos, x_pos, y_pos, antialiasing, true );
                      else
                        GlgXDraw.DrawLine( screen, prev_y_pos, prev_x_pos, y_pos, x_pos, antialiasing, true );

                      num_points = 0;
                    }
                    else
                      num_points = 1;

                    prev_x_pos = x_pos;
                    prev_y_pos = y_pos;
                  }
                  else
                  {
                    int prev_index = -1;
                    boolean add_step = false;
                    int ix = ( x_pos >= 0. ) ? (int) x_pos : (int) Math.floor( x_pos );
                    int iy = ( y_pos >= 0. ) ? (int) y_pos : (int) Math.floor( y_pos );

                    // A step polyline gets an extra corner at the new X and the previous Y
                    // whenever the pixel Y changes, so two points become three.
                    if( step_plot && num_points != 0 )
                    {
                      prev_index = num_points - 1;
                      add_step = ( iy != GlgXDraw.y_points_buf[prev_index] );
                    }

                    if( add_step )
                    {
                      int step_y = horizontal ? GlgXDraw.y_points_buf[prev_index] : GlgXDraw.x_points_buf[prev_index];

                      // The shared buffer grows on demand and keeps the points already collected.
                      if( GlgXDraw.points_buf_size < num_points + 2 )
                        GlgXDraw.AdjustPointArraySizeFunc( num_points + 2, GlgXDraw.points_buf_curr_size );

                      if( horizontal )
                      {
                        GlgXDraw.x_points_buf[num_points] = ix;
                        GlgXDraw.y_points_buf[num_points] = step_y;
                      }
                      else
                      {
                        GlgXDraw.x_points_buf[num_points] = step_y;
                        GlgXDraw.y_points_buf[num_points] = ix;
                      }
                      num_points++;

                      if( horizontal )
                      {
                        GlgXDraw.x_points_buf[num_points] = ix;
                        GlgXDraw.y_points_buf[num_points] = iy;
                      }
                      else
                      {
                        GlgXDraw.x_points_buf[num_points] = iy;
                        GlgXDraw.y_points_buf[num_points] = ix;
                      }
                      num_points++;
                    }
                    else
                    {
                      if( GlgXDraw.points_buf_size < num_points + 1 )
                        GlgXDraw.AdjustPointArraySizeFunc( num_points + 1, GlgXDraw.points_buf_curr_size );

                      if( horizontal )
                      {
                        GlgXDraw.x_points_buf[num_points] = ix;
                        GlgXDraw.y_points_buf[num_points] = iy;
                      }
                      else
                      {
                        GlgXDraw.x_points_buf[num_points] = iy;
                        GlgXDraw.y_points_buf[num_points] = ix;
                      }
                      num_points++;
                    }

                    GlgXDraw.points_buf_curr_size = num_points;
                  }

                  have_prev_point = true;
                }
              }
            }
            else
            {
              /* Invalid sample: finish the step up to its X position. */
              if( step_plot && have_prev_point )
              {
                if( draw_lines )
                {
                  if( horizontal )
                    GlgXDraw.DrawLine( screen, prev_x_pos, prev_y_pos, x_pos, prev_y_pos, antialiasing, true );
                  else
                    GlgXDraw.DrawLine( screen, prev_y_pos, prev_x_pos, prev_y_pos, x_pos, antialiasing, true );
                }
                else
                {
                  if( GlgXDraw.points_buf_size < num_points + 1 )
                    GlgXDraw.AdjustPointArraySizeFunc( num_points + 1, GlgXDraw.points_buf_curr_size );

                  if( horizontal )
                  {
                    GlgXDraw.x_points_buf[num_points] = (int) x_pos;
                    GlgXDraw.y_points_buf[num_points] = GlgXDraw.y_points_buf[num_points - 1];
                  }
                  else
                  {
                    GlgXDraw.x_points_buf[num_points] = GlgXDraw.x_points_buf[num_points - 1];
                    GlgXDraw.y_points_buf[num_points] = (int) x_pos;
                  }
                  num_points++;
                }
              }

              have_prev_point = false;
            }

            /* Flush accumulated points. */
            if( plot_type != 0 &&
                ( !valid || state == 2 && !two_samples && extra_sample == null || num_points >= max_points ) &&
                num_points != 0 )
            {
              boolean keep_last = false;

              // A single collected point is drawn as a dot so that isolated samples stay visible.
              if( num_points == 1 )
              {
                if( draw_lines )
                {
                  if( horizontal )
                    GlgXDraw.DrawPoint( screen, prev_x_pos, prev_y_pos, antialiasing );
                  else
                    GlgXDraw.DrawPoint( screen, prev_y_pos, prev_x_pos, antialiasing );
                }
                else
                  GlgXDraw.DrawPoint( screen, GlgXDraw.x_points_buf[0], GlgXDraw.y_points_buf[0], antialiasing );
              }
              else if( !draw_lines )
              {
                if( valid )
                  keep_last = true;

                GlgXDraw.XDrawPolygon( screen, GlgXDraw.x_points_buf, GlgXDraw.y_points_buf, num_points, 0, antialiasing, true );
              }

              if( keep_last )
              {
                GlgXDraw.x_points_buf[0] = GlgXDraw.x_points_buf[num_points - 1];
                GlgXDraw.y_points_buf[0] = GlgXDraw.y_points_buf[num_points - 1];
                num_points = 1;
                GlgXDraw.points_buf_curr_size = 1;
              }
              else
              {
                num_points = 0;
                GlgXDraw.points_buf_curr_size = 0;
              }
            }

            if( two_samples )
            {
              x_value = filter_data.x2;
              y_value = filter_data.y2;
              sample = filter_data.data_sample2;
              marker_vis = filter_data.marker_vis2;
              valid = true;
              bar_low_set = false;
              two_samples = false;
              continue;
            }

            if( extra_sample == null )
              break;

            sample = extra_sample;
            x_value = sample.time;
            y_value = sample.value;
            marker_vis = sample.marker_vis;
            valid = sample.valid;
            bar_low_set = false;
            extra_sample = null;
          }
        }

        // The end of the walk restores the stroke hint and the alpha, draws the queued markers on
        // top of the lines, and finishes a custom filter.
        if( state == 2 )
        {
          if( antialiasing == 2 )
          {
            ((Graphics2D) ((GlgScreen) screen).drawable).setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT );
            ((GlgScreen) screen).anti_aliasing_dbl = false;
            GlgJava2D.ChangeLineAttributes( screen );
          }

          if( opacity != 1. )
            GlgObject.PopAlpha( screen, msg, saved_alpha, alpha_state );

          if( draw_markers )
            dgRenderMarkers( msg );

          if( filter_type != 0 && filter_data.custom_filter != null )
            filter_data.custom_filter.Finish( filter_data, filter_data.custom_filter_data );

          return 0;
        }

        // node.prev moves toward the front of the list, to the next newer sample.
        previous_sample = sample;
        node = node.prev;
      }
    }
  }

  /**
   * Queues a marker at rounded pixel coordinates together with its visibility and optional sample
   * attributes, growing the static arrays as needed; dgRenderMarkers empties the queue.
   */
  static void dgAddMarker( double x, double y, float marker_vis, GlgDataSampleExt ext )
  {
    int index = GlgXDraw.marker_array_curr_size;

    if( GlgXDraw.marker_array_max_size < index + 1 )
      GlgXDraw.AdjustMarkerPointArraySizeFunc( index + 1 );

    // Subtracting 0.5 before the int cast: 10.4 gives 9 and 10.6 gives 10.
    GlgXDraw.marker_point_array_x[index] = (int)( x - 0.5 );
    GlgXDraw.marker_point_array_y[index] = (int)( y - 0.5 );
    GlgXDraw.marker_point_array_vis[index] = marker_vis;
    GlgXDraw.marker_point_array_ext_data[index] = ext;
    GlgXDraw.marker_array_curr_size++;
  }

  /**
   * Draws every queued marker by moving the plot's single marker object to each position, applying
   * each sample's attributes and opacity, then restores the marker's position, visibility and
   * attributes and resets the queue.
   */
  void dgRenderMarkers( GlgMessage msg )
  {
    GlgMessage dup_msg = null;
    GlgObject screen = null;
    GlgObject marker = null;
    GlgObject position_obj = null;
    GlgObject vis_obj = null;
    GlgObject marker_fill_color_obj = null;
    GlgObject marker_edge_color_obj = null;
    GlgObject marker_size_obj = null;
    GlgObject marker_type_obj = null;
    GlgPoint fill_color = null;
    GlgPoint edge_color = null;
    Object alpha_state = null;
    GlgDouble keep_alpha = null;
    double saved_vis = 0.;
    double recorded_alpha = 0.;
    double opacity = 0.;
    double saved_size = 0.;
    double size = 0.;
    double saved_type = 0.;
    double draw_type = 0.;
    int curr_fill = 0, curr_edge = 0;
    byte curr_size = 0, curr_type = 0;

    int count = GlgXDraw.marker_array_curr_size;
    if( count == 0 )
      return;

    boolean initialized = false;
    boolean attrs_saved = false;
    boolean ext_attrs_set = false;

    for( int i = 0; i < count; i++ )
    {
      double marker_vis = GlgXDraw.marker_point_array_vis[i];

      // A visibility below 0.004 counts as invisible, so such markers are skipped.
      if( marker_vis < .004 )
        continue;

      // Setup happens at the first visible marker only, so a queue with no visible markers changes
      // nothing on the marker object.
      if( !initialized )
      {
        keep_alpha = (GlgDouble) GlgUtil.GetCacheObject( 4 );
        dup_msg = GlgUtil.NewMessage( 6 );
        ((GlgDISetupMessage) dup_msg).forceDraw = true;
        initialized = true;
        opacity = -1.;
        marker = marker_obj;
        screen = ((GlgViewport) ( marker.type == 13 ? marker : ((GlgViewported) marker).owner )).screen;

        position_obj = ((GlgDataPoint) ((GlgMarker) marker).pdata_obj).data_obj;
        stored_point.CopyFrom( ((GlgGDataValue) position_obj).value );

        vis_obj = ((GlgDataPoint) ((GlgDrawable) marker).dataPoint).data_obj;
        // The marker's own visibility is forced to 1 while drawing, since each marker's visibility
        // is applied through the alpha instead.
        saved_vis = ((GlgDDataValue) vis_obj).value;
        ((GlgDDataValue) vis_obj).value = 1.;
        vis_obj.obChangeUntilGen( null, this );

        ((GlgGDataValue) position_obj).value.z = 0.;
        marker.useType = 1;
      }

      boolean rerender;
      GlgDataSampleExt ext_data = GlgXDraw.marker_point_array_ext_data[i];

      if( ext_data != null && ext_data.saved_type == 1 )
      {
        // The marker's own attributes are saved once, before the first sample with marker
        // attributes overwrites them.
        if( !attrs_saved )
        {
          attrs_saved = true;

          marker_fill_color_obj = ((GlgDataPoint)((GlgMarker)marker).fill_color_obj).data_obj;
          stored_fill_color.CopyFrom( ((GlgGDataValue)marker_fill_color_obj).value );

          marker_edge_color_obj = ((GlgDataPoint)((GlgMarker)marker).edge_color_obj).data_obj;
          stored_edge_color.CopyFrom( ((GlgGDataValue)marker_edge_color_obj).value );

          marker_size_obj = ((GlgDataPoint)((GlgMarker)marker).size_obj).data_obj;
          saved_size = ((GlgDDataValue)marker_size_obj).value;

          marker_type_obj = ((GlgDataPoint)((GlgMarker)marker).draw_type_obj).data_obj;
          saved_type = ((GlgDDataValue)marker_type_obj).value;
        }

        // Consecutive samples with the same packed colors, size and shape reuse the attributes
        // already applied, saving four change passes per marker.
        if( ext_attrs_set && ext_data.fill_color == curr_fill &&
            ext_data.edge_color == curr_edge &&
            ext_data.drawn_size == curr_size &&
            ext_data.drawn_type == curr_type )
          rerender = false;
        else
        {
          rerender = true;
          curr_fill = ext_data.fill_color;
          curr_edge = ext_data.edge_color;
          curr_size = ext_data.drawn_size;
          curr_type = ext_data.drawn_type;

          GlgXScreen.ExtractFFColor( curr_fill, sample_fill_color );
          GlgXScreen.ExtractFFColor( curr_edge, sample_edge_color );

          fill_color = sample_fill_color;
          edge_color = sample_edge_color;
          size = curr_size;
          draw_type = curr_type;
        }

        ext_attrs_set = true;
      }
      else
      {
        /* Restore the marker's own attributes after a sample's ones. */
        rerender = ext_attrs_set;
        if( rerender )
        {
          fill_color = stored_fill_color;
          edge_color = stored_edge_color;
          size = saved_size;
          draw_type = saved_type;
        }

        ext_attrs_set = false;
      }

      if( rerender )
      {
        ((GlgGDataValue)marker_fill_color_obj).value.CopyFrom( fill_color );
        marker_fill_color_obj.obChangeUntilGen( null, this );

        ((GlgGDataValue)marker_edge_color_obj).value.CopyFrom( edge_color );
        marker_edge_color_obj.obChangeUntilGen( null, this );

        ((GlgDDataValue)marker_size_obj).value = size;
        marker_size_obj.obChangeUntilGen( null, this );
        ((GlgDDataValue)marker_type_obj).value = draw_type;
        marker_type_obj.obChangeUntilGen( null, this );
      }

      ((GlgGDataValue) position_obj).value.x = GlgXDraw.marker_point_array_x[i];
      ((GlgGDataValue) position_obj).value.y = GlgXDraw.marker_point_array_y[i];

      // The alpha is pushed again only when the visibility differs from the current one by more
      // than 0.004; the previous level is popped first.
      if( Math.abs( marker_vis - opacity ) > .004 )
      {
        if( opacity != -1. )
          GlgObject.PopAlpha( screen, msg, recorded_alpha, alpha_state );

        alpha_state = GlgObject.PushAlpha( screen, msg, marker_vis, keep_alpha );
        recorded_alpha = keep_alpha.dvalue;
        opacity = marker_vis;
      }

      position_obj.obChangeUntilGen( null, this );
      // The duplicate message carries forceDraw, so the marker is set up again at its new position
      // before being drawn.
      marker.obSendMessage( dup_msg );

      GlgXDraw.ptDraw( marker, msg );
    }

    if( initialized )
    {
      ((GlgGDataValue) position_obj).value.CopyFrom( stored_point );
      position_obj.obChangeUntilGen( null, this );

      ((GlgDDataValue) vis_obj).value = saved_vis;
      vis_obj.obChangeUntilGen( null, this );

      if( attrs_saved )
      {
        ((GlgGDataValue) marker_fill_color_obj).value.CopyFrom( stored_fill_color );
        marker_fill_color_obj.obChangeUntilGen( null, this );

        ((GlgGDataValue) marker_edge_color_obj).value.CopyFrom( stored_edge_color );
        marker_edge_color_obj.obChangeUntilGen( null, this );

        ((GlgDDataValue) marker_size_obj).value = saved_size;
        marker_size_obj.obChangeUntilGen( null, this );

        ((GlgDDataValue) marker_type_obj).value = saved_type;
        marker_type_obj.obChangeUntilGen( null, this );
      }
      marker.obSendMessage( dup_msg );

      if( opacity != -1. )
        GlgObject.PopAlpha( screen, msg, recorded_alpha, alpha_state );

      GlgUtil.FreeCacheObject( dup_msg, 14 );
      dup_msg = null;

      if( keep_alpha != null )
      {
        GlgUtil.FreeCacheObject( keep_alpha, 4 );
        keep_alpha = null;
      }
    }

    GlgXDraw.marker_array_curr_size = 0;
  }

  /**
   * Adds one sample to the current filter interval. A custom filter receives every sample, invalid
   * ones included; the built-in filters skip invalid samples, though these still move last_added_x
   * and count in total_points.
   */
  static void GOdgAddFilterSample( GlgChartFilterData filter_data, GlgDataSample new_sample )
  {
    double x_value, y_value;
    boolean init_range;

    x_value = new_sample.time;

    filter_data.last_added_x = x_value;
    filter_data.total_points++;

    if( filter_data.custom_filter != null )
    {
      filter_data.data_sample = new_sample;
      filter_data.custom_filter.AddSample( filter_data, filter_data.custom_filter_data );
      return;
    }

    if( !new_sample.valid )
      return;

    y_value = new_sample.value;

    switch( filter_data.filter_type )
    {
    case 1:   /* min/max */
      init_range = ( filter_data.num_accum == 0 );

      // The first sample of an interval sets both extremes; later ones replace the minimum or
      // maximum together with its position, sample and marker visibility.
      if( init_range || y_value < filter_data.min_y )
      {
        filter_data.min_x = x_value;
        filter_data.min_y = y_value;
        filter_data.data_sample_min = new_sample;

        if( filter_data.draw_markers )
          filter_data.marker_vis_min = new_sample.marker_vis;
      }

      if( init_range || y_value > filter_data.max_y )
      {
        filter_data.max_x = x_value;
        filter_data.max_y = y_value;
        filter_data.data_sample_max = new_sample;

        if( filter_data.draw_markers )
          filter_data.marker_vis_max = new_sample.marker_vis;
      }

      filter_data.num_accum++;
      break;

    // The average filter sums X, Y and, for extended bar samples, the low value; the interval's
    // marker visibility is the largest one seen.
    case 2:   /* average */
      filter_data.accum_x += x_value;
      filter_data.accum_y += y_value;
      if( new_sample.extended_data )
      {
        if( ((GlgDataSampleExt)new_sample).saved_type == 2 )
          filter_data.accum_y_low += ((GlgDataSampleExt)new_sample).y_low;
      }
      if( filter_data.draw_markers )
        if( new_sample.marker_vis > filter_data.marker_vis_acc )
          filter_data.marker_vis_acc = new_sample.marker_vis;
      filter_data.num_accum++;
      break;

    // The last-sample filter just keeps the newest added sample as the point to draw.
    case 3:   /* last sample */
      filter_data.x1 = x_value;
      filter_data.y1 = y_value;
      filter_data.data_sample1 = new_sample;

      if( filter_data.draw_markers )
        if( new_sample.marker_vis > filter_data.marker_vis_acc )
          filter_data.marker_vis_acc = new_sample.marker_vis;

      filter_data.num_accum = 1;
      break;

    // Only extended bar samples count: the lowest low value and the highest value become the bar's
    // ends, and X is averaged.
    case 4:   /* bar min/max */
      if( !new_sample.extended_data )
        break;
      if( ((GlgDataSampleExt)new_sample).saved_type == 2 )
      {
        double y_low = ((GlgDataSampleExt)new_sample).y_low;
        init_range = filter_data.num_accum == 0;

        if( ( init_range || ( y_low < filter_data.min_y ) ) )
          filter_data.min_y = y_low;

        if( ( init_range || ( y_value > filter_data.max_y ) ) )
          filter_data.max_y = y_value;

        filter_data.accum_x += x_value;
        filter_data.num_accum++;
      }
      break;
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
      return;
    }
  }

  /* Returns 0 - no sample, 2 - one sample, 3 - two samples. */
  static int GOdgFlushFilter( GlgChartFilterData filter_data )
  {
    // Closes the current interval and returns how many points it produced; next intervals are
    // measured from the last sample added to this one.
    int result;

    // last_drawn_x moves only when samples were added since the last flush, so empty flushes keep
    // the old reference point.
    if( filter_data.total_points != 0 )
    {
      filter_data.last_drawn_x = filter_data.last_added_x;
      filter_data.total_points = 0;
    }

    if( filter_data.custom_filter != null )
      return filter_data.custom_filter.Flush( filter_data, filter_data.custom_filter_data );

    if( filter_data.num_accum == 0 )
      return 0;

    switch( filter_data.filter_type )
    {
    case 1:
      // The two extremes are returned in X order, so the line goes through them from older to
      // newer. Example: minimum (3, 1) and maximum (5, 9) give the points (3, 1) then (5, 9), and
      // result 3.
      if( filter_data.min_x < filter_data.max_x )
      {
        filter_data.x1 = filter_data.min_x;
        filter_data.y1 = filter_data.min_y;
        filter_data.x2 = filter_data.max_x;
        filter_data.y2 = filter_data.max_y;
        filter_data.data_sample1 = filter_data.data_sample_min;
        filter_data.data_sample2 = filter_data.data_sample_max;

        if( filter_data.draw_markers )
        {
          filter_data.marker_vis1 = filter_data.marker_vis_min;
          filter_data.marker_vis2 = filter_data.marker_vis_max;
        }
      }
      else
      {
        filter_data.x1 = filter_data.max_x;
        filter_data.y1 = filter_data.max_y;
        filter_data.x2 = filter_data.min_x;
        filter_data.y2 = filter_data.min_y;
        filter_data.data_sample1 = filter_data.data_sample_max;
        filter_data.data_sample2 = filter_data.data_sample_min;

        if( filter_data.draw_markers )
        {
          filter_data.marker_vis1 = filter_data.marker_vis_max;
          filter_data.marker_vis2 = filter_data.marker_vis_min;
        }
      }

      // Equal extremes collapse into one point at their mid X, using the more visible marker.
      if( filter_data.y1 == filter_data.y2 )
      {
        result = 2;
        filter_data.x1 = ( filter_data.x1 + filter_data.x2 )/2.;

        if( filter_data.draw_markers )
          filter_data.marker_vis1 = filter_data.marker_vis1 > filter_data.marker_vis2 ? filter_data.marker_vis1 : filter_data.marker_vis2;
      }
      else
        result = 3;

      filter_data.y1_low_set = false;
      break;

    // num_accum is nonzero here, so the averages divide safely. The point has no sample, and the
    // average of the low values serves as the bar base.
    case 2:
      filter_data.x1 = filter_data.accum_x/filter_data.num_accum;
      filter_data.y1 = filter_data.accum_y/filter_data.num_accum;
      filter_data.y1_low = filter_data.accum_y_low/filter_data.num_accum;
      filter_data.y1_low_set = true;

      filter_data.accum_x = 0.;
      filter_data.accum_y = 0.;
      filter_data.accum_y_low = 0.;
      filter_data.data_sample1 = null;

      if( filter_data.draw_markers )
      {
        filter_data.marker_vis1 = filter_data.marker_vis_acc;
        filter_data.marker_vis_acc = 0.f;
      }

      result = 2;
      break;

    case 3:
      if( filter_data.draw_markers )
      {
        filter_data.marker_vis1 = filter_data.marker_vis_acc;
        filter_data.marker_vis_acc = 0.f;
      }

      filter_data.y1_low_set = false;
      result = 2;
      break;

    case 4:
      result = 2;
      filter_data.y1 = filter_data.max_y;
      filter_data.y1_low = filter_data.min_y;
      filter_data.y1_low_set = true;
      // Bar min/max returns one bar at the mean X reaching from the lowest low to the highest
      // value, with no marker.
      filter_data.x1 = filter_data.accum_x/filter_data.num_accum;
      filter_data.accum_x = 0.;
      filter_data.data_sample1 = null;
      filter_data.marker_vis1 = (float) 0.;
      break;
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
      return 0;
    }

    filter_data.num_accum = 0;
    return result;
  }

  /**
   * Finds a node for dgDraw in the newest-first list, returning null when the list is empty or
   * nothing qualifies. Each mode reaches one sample past the range edge where possible, so lines
   * enter the view from outside.
   */
  static GlgListNode GOdgFindSample( GlgObject sample_list, double max_x, double min_x, int lookup_mode, GlgListNode start_node )
  {
    GlgList list = (GlgList) sample_list;
    GlgListNode node, prev, last;
    GlgDataSample sample;

    if( list.size == 0 )
      return null;

    switch( lookup_mode )
    {
    // Unsorted first node: walks from the oldest sample toward start_node and returns the
    // neighbour just older than the first sample found inside the range, or the oldest sample
    // itself when it is already in range.
    case 101:
      {
        if( start_node == null )
          return null;

        node = list.end.prev;
        sample = (GlgDataSample) node.data;
        if( sample.time <= max_x && sample.time >= min_x )
          return node;

        GlgListNode next;
        do
        {
          next = node;
          node = node.prev;
          if( node == start_node )
            return next;
          sample = (GlgDataSample) node.data;
        } while( !( sample.time <= max_x ) || !( sample.time >= min_x ) );

        return next;
      }

    // Sorted last node: returns the newest sample when it lies in range, null when even that is
    // older than the range, otherwise the oldest sample still newer than max_x.
    case 102:
      {
        node = list.start.next;
        sample = (GlgDataSample) node.data;
        if( sample.time <= max_x )
        {
          if( sample.time < min_x )
            return null;
          return node;
        }

        last = list.end.prev;
        do
        {
          if( node == last )
            return null;

          prev = node;
          node = node.next;
        } while( !( ((GlgDataSample) node.data).time <= max_x ) );

        return prev;
      }

    // Sorted first node: walks from start_node to older samples and returns the first one older
    // than min_x, or the oldest sample when none is.
    case 108:
      {
        if( start_node == null )
          return null;

        node = start_node;
        last = list.end.prev;

        do
        {
          if( node == last )
            return node;
          node = node.next;
        } while( !( ((GlgDataSample) node.data).time < min_x ) );

        return node;
      }

    // Returns the node just newer than the first filter mark older than start_node, skipping a
    // mark on start_node itself, or the oldest sample when there is none.
    case 109:
      {
        last = list.end.prev;

        if( start_node == null )
        {
          GlgGlobal.ErrorHandler( "Invalid NULL start_node for filter mark mode.", 1, null );
          return last;
        }

        node = start_node;
        if( node == last )
          return last;

        if( ((GlgDataSample) node.data).filter_mark )
        {
          node = node.next;
          if( node == last )
            return last;
        }

        do
        {
          if( ((GlgDataSample) node.data).filter_mark )
            return node.prev;
          node = node.next;
        } while( node != last );

        return last;
      }

    // Unsorted last node: walks from the newest sample to older ones, remembering whether the
    // previous samples lay above (98) or below (115) the range. It returns the previous node at
    // the first sample inside the range, or at a side change, which means a line crosses the view;
    // samples all on one side give null.
    case 115:
      {
        node = list.start.next;
        sample = (GlgDataSample) node.data;
        if( sample.time <= max_x && sample.time >= min_x )
          return node;

        last = list.end.prev;
        int prev_relation = 0;

        /* Relations: 98 - above the range, 115 - below the range. */
        while( node != last )
        {
          prev = node;
          node = node.next;
          sample = (GlgDataSample) node.data;

          int relation;
          if( sample.time > max_x )
            relation = 98;
          else
          {
            if( !( sample.time < min_x ) )
              return prev;
            relation = 115;
          }

          if( prev_relation != 0 && prev_relation != relation )
            return prev;

          prev_relation = relation;
        }

        return null;
      }

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
      return null;
    }
  }

  /**
   * Clears the filtered flag and removes filter marks from start_node's newer neighbour up to the
   * front, or from every sample when start_node is null, so the next filtered draw starts over
   * from the oldest sample.
   */
  void dgResetFilterMarks( GlgListNode start_node )
  {
    if( !validState || !filterActive || !filtered )
      return;

    filtered = false;

    GlgListNode start, node;
    GlgObject sample_list = this.sample_list;
    if( sample_list == null || ((GlgList) sample_list).size == 0 )
      return;

    start = ((GlgList) sample_list).start;

    if( start_node != null )
      node = start_node;
    else
      node = ((GlgList) sample_list).end;

    do
    {
      node = node.prev;
      if( node == start )
        return;
      ((GlgDataSample) node.data).filter_mark = false;
    }
    while( true );
  }

  /**
   * Stores the sample range in pan_info and returns false when the plot is disabled or has nothing
   * to report. For scrolling it uses the times of the newest and oldest samples; otherwise it
   * scans the list for values, or times when forscroll is set.
   */
  boolean dgGetMinMax( GlgPanInfo pan_info, boolean forscroll )
  {
    boolean first_sample = true;
    GlgObject sample_list;
    GlgListNode node, end;
    GlgDataSample sample;
    double min, max, val;
    int max_i, i;

    if( ((GlgDDataPoint) enabled_obj).xf_value < .5 )
      return false;

    sample_list = this.sample_list;
    if( sample_list == null || ((GlgList) sample_list).size == 0 )
      return false;

    // On a scrolling axis the times of the first and last nodes are taken as the extremes without
    // scanning the list.
    if( forscroll && ((GlgChartArea) chart_area).scroll_axis_flag )
    {
      node = ((GlgList) sample_list).start.next;
      min = ((GlgDataSample) node.data).time;
      max = min;

      end = ((GlgList) sample_list).end.prev;
      val = ((GlgDataSample) end.data).time;
      min = ( val < min ) ? val : min;
      max = ( val > max ) ? val : max;
      first_sample = false;
    }
    else
    {
      node = ((GlgList) sample_list).start;
      end = ((GlgList) sample_list).end;
      min = max = 0.;

      // With include-zero on, 0 (or the bar origin for plain type-4 bars) is included: values 5 to
      // 8 report 0 to 8.
      if( !forscroll && ((GlgDDataPoint) include_zero).xf_value != 0. )
      {
        double origin;
        if( plot_type == 4 && !extended_data )
          origin = ((GlgDDataPoint) bar_origin).xf_value;
        else
          origin = 0.;
        min = max = origin;
        first_sample = false;
      }

      do
      {
        node = node.next;
        if( node == end )
          break;

        sample = (GlgDataSample) node.data;
        // Invalid samples count for the time range but not for the value range.
        if( !forscroll && !sample.valid )
          continue;

        // Extended type-4 bars also report their low value, since the bar reaches down to it.
        if( !forscroll && plot_type == 4 &&
            sample.extended_data &&
            ((GlgDataSampleExt)sample).saved_type == 2 )
          max_i = 2; /* must look at y_low as well */
        else
          max_i = 1;

        for( i = 0; i < max_i; i++ )
        {
          if( forscroll )
            val = sample.time;
          else if( i == 0 )
            val = sample.value;
          else
            val = ((GlgDataSampleExt)sample).y_low;

          if( first_sample )
          {
            min = max = val;
            first_sample = false;
          }
          else
          {
            min = ( val < min ) ? val : min;
            max = ( val > max ) ? val : max;
          }
        }
      } while( true );
    }

    if( first_sample )
      return false;

    pan_info.samples_min = min;
    pan_info.samples_max = max;
    return true;
  }

  /**
   * Finds this plot's sample nearest to an input point in squared pixel distance, within optional
   * X and Y windows, and writes it into the selection message. An existing message keeps the match
   * from another plot when that one is closer.
   */
  GlgObject dgCreateSelection( GlgObject selection_msg, double start_x,
        double start_y, double x_dev, double y_dev,
        boolean use_x_offset, double x_offset,
        boolean input_value_scaled, boolean allow_invalid, boolean x_priority )
  {
    double sample_y = 0.;
    double min_x = 0., max_x = 0., min_y = 0., max_y = 0.;
    double min_x_dist = 0.;
    double min_dist = 0.;
    GlgObject chart_area, sample_list;
    GlgDataSample selected, sample;
    boolean first;
    int size, num_values;

    if( ((GlgDDataPoint) enabled_obj).xf_value < .5 )
      return selection_msg;

    chart_area = this.chart_area;

    sample_list = this.sample_list;
    if( sample_list == null || !validState || !selectable )
      return selection_msg;

    size = ((GlgList) sample_list).size;
    if( size == 0 )
      return selection_msg;

    double x_pix = ((GlgChartArea) chart_area).x_pix_per_unit;
    double y_pix = y_pix_per_unit;
    if( x_pix <= 0. || y_pix < 0. )
      return selection_msg;

    double high = ((GlgDDataPoint) y_high).xf_value;
    double low = ((GlgDDataPoint) y_low).xf_value;
    double range_min = low < high ? low : high;
    double range_max = low > high ? low : high;

    // A scaled input Y runs from 0 to 1 over the range: with Y from 0 to 200 and a normal
    // direction, 0.25 becomes 50.
    if( input_value_scaled )
    {
      if( inversed_y == ((GlgChartArea) chart_area).horizontal )
        start_y = range_max + ( range_min - range_max )*( (start_y - 0.)/1. );
      else
        start_y = range_min + ( range_max - range_min )*( (start_y - 0.)/1. );
    }

    // A negative x_dev or y_dev turns off that window. y_dev is a fraction of the range: 0.05 on a
    // range of 200 accepts values within 10.
    if( x_dev >= 0. )
    {
      min_x = start_x - x_dev;
      max_x = start_x + x_dev;

      if( use_x_offset )
      {
        min_x += x_offset;
        max_x += x_offset;
      }
    }

    if( y_dev >= 0. )
    {
      y_dev *= range_max - range_min;
      min_y = start_y - y_dev;
      max_y = start_y + y_dev;
    }

    selected = null;
    first = true;

    ((GlgList) sample_list).current_index = ((GlgList) sample_list).start;
    for( int i = 0; i < size; i++ )
    {
      sample = (GlgDataSample) ((GlgList) sample_list).lsGetElemSetNext();

      if( !( sample.valid || allow_invalid ) )
        continue;

      if( x_dev >= 0. && ( sample.time < min_x || sample.time > max_x ) )
        continue;

      // Extended type-4 bars are also matched by their low value, so either end of the bar can be
      // selected.
      num_values = ( plot_type == 4 &&
                     sample.extended_data &&
                     ((GlgDataSampleExt) sample).saved_type == 2 ) ? 2 : 1;
      for( int j = 0; j < num_values; j++ )
      {
        double value = ( j == 0 ) ? sample.value : ((GlgDataSampleExt)sample).y_low;

        // With x_priority the Y window is ignored; invalid samples are never filtered by Y.
        if( !x_priority && sample.valid && y_dev >= 0. && ( value < min_y || value > max_y ) )
          continue;

        double dx = ( start_x - sample.time ) * x_pix;
        double dx2 = dx * dx;
        double dy2;

        // An invalid sample has no Y, so its X distance counts twice.
        if( sample.valid )
        {
          double dy = ( start_y - value ) * y_pix;
          dy2 = dy * dy;
        }
        else
          dy2 = dx2;

        double dist = dx2 + dy2;

        // With x_priority the closest X wins, and equal X distances are decided by total distance;
        // otherwise total distance alone decides. Equal distances go to the sample visited later,
        // which is the older one.
        if( first ||
            ( !x_priority || !( dx2 > min_x_dist ) && ( dx2 != min_x_dist || !( dist > min_dist ) ) ) &&
            ( x_priority || !( dist > min_dist ) ) )
        {
          if( x_priority )
            min_x_dist = dx2;
          min_dist = dist;
          selected = sample;
          sample_y = value;
          first = false;
        }
      }
    }

    if( selected == null )
      return selection_msg;

    double deviation = min_dist;
    double prev_deviation = min_dist;
    boolean new_msg;

    // Without a message a new one is created; with one, the deviation of the match already
    // recorded decides whether this plot may replace it.
    if( selection_msg == null )
    {
      new_msg = true;
      selection_msg = GlgHUtil.CreateChartSelectionMessage( chart_area );
    }
    else
    {
      new_msg = false;
      prev_deviation = ((GlgDouble) GlgResUtil.obGetTypedResourceGen( selection_msg, "SampleDeviation", 2, true, false, false )).dvalue;
    }

    /* Keep a closer sample selected by another plot. */
    if( !new_msg && deviation > prev_deviation )
      return selection_msg;

    // The resources, the object reference and the chart area's selection all describe the same
    // chosen sample and value.
    GlgResUtil.obSetTypedResourceGen( selection_msg, "SampleX", 2, selected.time, false, false );
    GlgResUtil.obSetTypedResourceGen( selection_msg, "SampleY", 2, sample_y, false, false );
    GlgResUtil.obSetTypedResourceGen( selection_msg, "SampleValid", 2, selected.valid ? 1.0 : 0., false, false );
    GlgResUtil.obSetTypedResourceGen( selection_msg, "InputY", 2, start_y, false, false );

    ((GlgResourceReference) GlgResUtil.obGetTypedResourceGen( selection_msg, "ObjectRef", 4, true, false, true )).object = this;
    ((GlgChartArea)chart_area).selected_sample = selected;
    ((GlgChartArea)chart_area).selected_sample_y = sample_y;
    GlgResUtil.obSetTypedResourceGen( selection_msg, "SampleDeviation", 2, deviation, false, false );

    return selection_msg;
  }

  /**
   * Links or unlinks the Y range of a plot, level line or annotation: when linked, the object's
   * low, high and range-lock data objects become the axis' own; when unlinked, each gets a private
   * copy of its current value.
   */
  static void obLinkWithAxis( GlgObject object )
  {
    GlgObject chart_area = null;
    boolean shared, linklogic_all;
    GlgObject linked_axis = null;
    boolean linklogic;

    shared = linklogic_all = linklogic = false;

    switch( object.type )
    {
    case 39:
      chart_area = ((GlgPlot) object).chart_area;
      shared = ((GlgChartArea)chart_area).shared_range_flag;
      linklogic_all = ((GlgPlot) object).linked_all;
      linklogic = ((GlgPlot) object).linked;
      if( !shared )
        linked_axis = ((GlgPlot) object).linked_axis;
      break;

    case 42:
      // A level line with use type 2 is never linked or unlinked.
      if( ((GlgLevelLine) object).use_type == 2 )
        return;
      chart_area = ((GlgLevelLine) object).chart_area;
      shared = ((GlgChartArea)chart_area).shared_range_flag;
      linklogic_all = ((GlgLevelLine) object).linked_all;
      linklogic = ((GlgLevelLine) object).linked;
      if( !shared )
        linked_axis = ((GlgLevelLine) object).linked_axis;
      break;

    case 47:
      chart_area = ((GlgAnnotation) object).chart_area;
      shared = ((GlgChartArea)chart_area).shared_range_flag;
      linklogic_all = ((GlgAnnotation) object).linked_all;
      linklogic = ((GlgAnnotation) object).linked;
      if( !shared )
        linked_axis = ((GlgAnnotation) object).linked_axis;
      break;
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
      break;
    }

    /* mode: 1 - link to the axis, 2 - unlink. */
    int mode = 0;

    // When the chart area's shared-range flag and linked_all differ, a shared area links the
    // object to the chart's Y axis and a non-shared one unlinks it.
    if( shared != linklogic_all )
    {
      if( shared )
      {
        mode = 1;
        linked_axis = ((GlgChart)((GlgChartArea) chart_area).chart).y_axis;
      }
      else
        mode = 2;
    }

    // Without a shared range, a set linked_axis with linked false calls for linking, and no axis
    // with linked true calls for unlinking; in every other case mode stays 0 and nothing changes.
    if( !shared && ( linked_axis == null ) != !linklogic )
    {
      if( linked_axis != null )
        mode = 1;
      else
        mode = 2;
    }

    if( mode == 0 )
      return;

    GlgObject y_low_obj, y_high_obj, range_lock_obj;
    y_low_obj = y_high_obj = range_lock_obj = null;

    switch( object.type )
    {
    case 39:
      y_low_obj = ((GlgPlot) object).y_low;
      y_high_obj = ((GlgPlot) object).y_high;
      range_lock_obj = ((GlgPlot) object).range_lock;
      break;
    case 42:
      y_low_obj = ((GlgLevelLine) object).y_low;
      y_high_obj = ((GlgLevelLine) object).y_high;
      range_lock_obj = ((GlgLevelLine) object).range_lock;
      break;
    case 47:
      y_low_obj = ((GlgAnnotation) object).y_low;
      y_high_obj = ((GlgAnnotation) object).y_high;
      range_lock_obj = ((GlgAnnotation) object).range_lock;
      break;
    default:
      break;
    }

    boolean linked = true;
    GlgObject attr1, attr2;

    for( int i = 0; i < 3; i++ )
    {
      switch( i )
      {
      case 0:
        attr1 = y_low_obj;
        if( mode == 1 )
          attr2 = ((GlgDataPoint) ((GlgAxis) linked_axis).low).data_obj;
        else
          attr2 = null;
        break;
      case 1:
        attr1 = y_high_obj;
        if( mode == 1 )
          attr2 = ((GlgDataPoint) ((GlgAxis) linked_axis).high).data_obj;
        else
          attr2 = null;
        break;
      case 2:
        attr1 = range_lock_obj;
        if( mode == 1 )
          attr2 = ((GlgDataPoint) ((GlgAxis) linked_axis).range_lock).data_obj;
        else
          attr2 = null;
        break;
      default:
        continue;
      }

      GlgDataPoint p_data;

      p_data = (GlgDataPoint) attr1;

      if( mode == 1 )
      {
        /* Share the axis' data values. */
        if( p_data.data_obj != attr2 )
        {
          // A transformed Y attribute cannot share the axis value: the error is reported, the
          // attribute stays as it is, and the link flags below are not updated.
          if( p_data.data_obj.xform != null )
          {
            GlgGlobal.ErrorHandler("Can't link ranges: plot YLow or YHigh has an xform.", 2, null );
            linked = false;
          }
          else
            p_data.data_obj = attr2;
        }
      }
      else
      {
        /* Use a private copy of the data value. */
        GlgDDataValue data_point = new GlgDDataValue(null);
        data_point.value = ((GlgDDataValue) p_data.data_obj).value;
        p_data.data_obj = data_point;
      }
    }

    // The flags record the applied state, so the next call with the same settings finds mode 0.
    if( linked )
    {
      if( shared )
      {
        switch( object.type )
        {
        case 39:
          ((GlgPlot) object).linked_all = true;
          ((GlgPlot) object).linked = false;
          break;
        case 42:
          ((GlgLevelLine) object).linked_all = true;
          ((GlgLevelLine) object).linked = false;
          break;
        case 47:
          ((GlgAnnotation) object).linked_all = true;
          ((GlgAnnotation) object).linked = false;
          break;
        default:
          break;
        }
      }
      else
      {
        switch( object.type )
        {
        case 39:
          ((GlgPlot) object).linked_all = false;
          ((GlgPlot) object).linked = ( mode == 1 );
          break;
        case 42:
          ((GlgLevelLine) object).linked_all = false;
          ((GlgLevelLine) object).linked = ( mode == 1 );
          break;
        case 47:
          ((GlgAnnotation) object).linked_all = false;
          ((GlgAnnotation) object).linked = ( mode == 1 );
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Maps attribute ids to the plot's attribute objects. Line attribute ids are passed on to
   * line_obj, and counters and flags come back as new double value objects.
   */
  @Override
  public Object GetSpecAttribute( int attr )
  {
    switch( attr )
    {
      case 396:
        return label;

      case 43:
      case 45:
      case 46:
      case 48:
      case 49:
      case 253:
      case 382:
        return ((GlgInterface) line_obj).GetSpecAttribute( attr );

      case 89:
        return marker_obj;

      case 38:
        return sample_list;

      case 333:
        return value_entry_point;

      case 334:
        return time_entry_point;

      case 335:
        return valid_entry_point;

      case 340:
        return GlgUtil.NewDoubleValue( num_samples );

      case 341:
        return GlgUtil.NewDoubleValue( counter );

      case 338:
        return line_obj;

      case 375:
        return y_low;

      case 376:
        return y_high;

      case 457:
        return bar_origin;

      case 456:
        return bar_width;

      case 458:
        return GlgUtil.NewDoubleValue( extended_data ? 1.0 : 0.0 );

      case 400:
        return include_zero;

      case 332:
        return range_lock;

      case 410:
        return filter_type;

      case 411:
        return filter_precision;

      case 412:
        return filter_markers;

      case 418:
        return auto_scale_delta;

      case 399:
        return plot_type_obj;

      case 413:
        return enabled_obj;

      case 414:
        return linked_axis;

      case 415:
        return GlgUtil.NewDoubleValue( linked ? 1.0 : 0.0 );

      case 416:
        return GlgUtil.NewDoubleValue( linked_all ? 1.0 : 0.0 );

      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        return null;
    }
  }

  /**
   * For an attribute object whose current value has type 3, the new value is set into it;
   * otherwise the object is replaced and the result tells whether the new one is non-null. Ids 340
   * and 341 are read-only and return false.
   */
  @Override
  public boolean SetSpecAttribute( int attr, Object val )
  {
    switch( attr )
    {
      case 396:
        return ( label != null && label.type == 3 ) ?
               GlgAttribute.SetAttr( label, val ) :
               ( label = (GlgObject) val ) != null;

      case 43:
      case 45:
      case 46:
      case 48:
      case 49:
      case 253:
      case 382:
        return ((GlgInterface) line_obj).SetSpecAttribute( attr, val );

      case 89:
        return ( marker_obj != null && marker_obj.type == 3 ) ?
               GlgAttribute.SetAttr( marker_obj, val ) :
               ( marker_obj = (GlgObject) val ) != null;

      case 38:
        return ( sample_list != null && sample_list.type == 3 ) ?
               GlgAttribute.SetAttr( sample_list, val ) :
               ( sample_list = (GlgObject) val ) != null;

      case 333:
        return ( value_entry_point != null && value_entry_point.type == 3 ) ?
               GlgAttribute.SetAttr( value_entry_point, val ) :
               ( value_entry_point = (GlgObject) val ) != null;

      case 334:
        return ( time_entry_point != null && time_entry_point.type == 3 ) ?
               GlgAttribute.SetAttr( time_entry_point, val ) :
               ( time_entry_point = (GlgObject) val ) != null;

      case 335:
        return ( valid_entry_point != null && valid_entry_point.type == 3 ) ?
               GlgAttribute.SetAttr( valid_entry_point, val ) :
               ( valid_entry_point = (GlgObject) val ) != null;

      case 340:
        return false;

      case 341:
        return false;

      case 338:
        return ( line_obj != null && line_obj.type == 3 ) ?
               GlgAttribute.SetAttr( line_obj, val ) :
               ( line_obj = (GlgObject) val ) != null;

      case 375:
        return ( y_low != null && y_low.type == 3 ) ?
               GlgAttribute.SetAttr( y_low, val ) :
               ( y_low = (GlgObject) val ) != null;

      case 376:
        return ( y_high != null && y_high.type == 3 ) ?
               GlgAttribute.SetAttr( y_high, val ) :
               ( y_high = (GlgObject) val ) != null;

      case 457:
        return ( bar_origin != null && bar_origin.type == 3 ) ?
               GlgAttribute.SetAttr( bar_origin, val ) :
               ( bar_origin = (GlgObject) val ) != null;

      case 456:
        return ( bar_width != null && bar_width.type == 3 ) ?
               GlgAttribute.SetAttr( bar_width, val ) :
               ( bar_width = (GlgObject) val ) != null;

      // The flag comes from a GlgDouble cut toward zero, so 0.9 gives false and -1.2 gives true.
      case 458:
        extended_data = ( (int) ((GlgDouble) val).dvalue != 0 );
        return true;

      case 400:
        return ( include_zero != null && include_zero.type == 3 ) ?
               GlgAttribute.SetAttr( include_zero, val ) :
               ( include_zero = (GlgObject) val ) != null;

      case 332:
        return ( range_lock != null && range_lock.type == 3 ) ?
               GlgAttribute.SetAttr( range_lock, val ) :
               ( range_lock = (GlgObject) val ) != null;

      case 410:
        return ( filter_type != null && filter_type.type == 3 ) ?
               GlgAttribute.SetAttr( filter_type, val ) :
               ( filter_type = (GlgObject) val ) != null;

      case 411:
        return ( filter_precision != null && filter_precision.type == 3 ) ?
               GlgAttribute.SetAttr( filter_precision, val ) :
               ( filter_precision = (GlgObject) val ) != null;

      case 412:
        return ( filter_markers != null && filter_markers.type == 3 ) ?
               GlgAttribute.SetAttr( filter_markers, val ) :
               ( filter_markers = (GlgObject) val ) != null;

      case 418:
        return ( auto_scale_delta != null && auto_scale_delta.type == 3 ) ?
               GlgAttribute.SetAttr( auto_scale_delta, val ) :
               ( auto_scale_delta = (GlgObject) val ) != null;

      case 399:
        return ( plot_type_obj != null && plot_type_obj.type == 3 ) ?
               GlgAttribute.SetAttr( plot_type_obj, val ) :
               ( plot_type_obj = (GlgObject) val ) != null;

      case 413:
        return ( enabled_obj != null && enabled_obj.type == 3 ) ?
               GlgAttribute.SetAttr( enabled_obj, val ) :
               ( enabled_obj = (GlgObject) val ) != null;

      case 414:
        return ( linked_axis != null && linked_axis.type == 3 ) ?
               GlgAttribute.SetAttr( linked_axis, val ) :
               ( linked_axis = (GlgObject) val ) != null;

      case 415:
        linked = ( (int) ((GlgDouble) val).dvalue != 0 );
        return true;

      case 416:
        linked_all = ( (int) ((GlgDouble) val).dvalue != 0 );
        return true;

      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        return false;
    }
  }

  /**
   * Routes message types to handlers: 5 to dgHISetup, 6 to dgDISetup, 7 to dgReset, 19 to
   * dgChange, 22 and 23 to dgIsSelected, 36 to dgReadWrite and the traversal types to dgTraverse.
   * Any other type returns 0 without effect.
   */
  @Override
  public int SendMessage( GlgMessage msg )
  {
    switch( msg.messageType )
    {
      case 5:
        return dgHISetup( msg );

      case 6:
        return dgDISetup( msg );

      case 7:
        return dgReset( msg );

      case 19:
        return dgChange( msg );

      case 22:
      case 23:
        return dgIsSelected( msg );

      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 41:
        return dgTraverse( msg );

      case 36:
        return dgReadWrite( msg );

      default:
        return 0;
    }
  }
}
