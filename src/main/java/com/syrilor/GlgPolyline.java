/*
 * Lays out copies of a point shape along a path transformation, then either joins them with one
 * polygon or with a two-point polygon for each neighbouring pair, and can also place a marker at
 * each point. The numeric settings live in data point objects (count, position type, drawing
 * flags, segment state, inversion), and SendMessage routes each message index to a handler.
 * plHISetup calls plHICreate to build the point array, the drawn containers and the draw xform
 * from those settings. plDISetup then calls plDICreate once per di_created cycle: it evaluates the
 * path at a fraction for each point and copies the resulting matrix into that point's own matrix
 * xform. plChange decides which of the two stages must be redone, and plReset drops all generated
 * objects. plReadWrite, the copy constructor and the stream constructor carry only the settings
 * and templates, not the generated objects.
 */
package com.syrilor;

public class GlgPolyline extends GlgDrawable implements GlgInterface
{

    /**
     * When true, plHICreate builds no origin xform, so neither the combined draw xform nor,
     * without a path, the polygon or drawn_obj gets one.
     */
    boolean dont_use_origin;
    /**
     * When true, xform_obj stays null and no per-point matrix xforms are made, so plDICreate
     * returns before moving any point.
     */
    boolean dont_use_path;
    GlgObject polygon_obj;	// G_POLYGON
    GlgObject path_xform;	// G_XFORM
    GlgObject point_obj;	// G_MARKER
    GlgObject path_factor_obj;	// G_DATA
    GlgObject draw_markers_obj;	// G_DATA
    GlgObject draw_lines_obj;	// G_DATA
    /**
     * Passed to obCloneTop for every generated point, segment polygon and marker; the first
     * constructor sets 1, and old streams also get 1.
     */
    byte clone_type;
					// Internal objects:
    GlgObject pt_array;		// G_CONTAINER
    /**
     * Holds the "Polygons" container, added first and only when lines are drawn as segments, and
     * the "Markers" container; null when neither is drawn.
     */
    GlgObject drawn_obj;	// G_CONTAINER
    GlgObject origin_obj;	// G_GRAPHIC_DATA_POINT
    /**
     * Xform that plDICreate evaluates for each point: the origin combined with the path, the path
     * alone, or null when the path is not used.
     */
    GlgObject xform_obj;	// G_XFORM
    /**
     * Index of the segment that plSetSegmentsVis last set to visibility 0, or -1 for none; every
     * constructor and plReset set it back to -1.
     */
    int last_invisible;

    GlgObject segments_obj;	// G_DATA
    GlgObject state_obj;	// G_DATA
    GlgObject pos_type_obj;	// G_DATA
    GlgObject inversed_obj;	// G_DATA
    boolean integer_range;

    /**
     * A null point gets a default marker whose data is named "Point", a null polygon gets a new
     * GlgPolygon, and a null path gets a default GlgXform. Path factor, draw markers, draw lines
     * and position type start at 1.
     */
    public GlgPolyline( GlgObject point, GlgObject polygon,
			GlgObject default_xform )
    {
	type = 24;
	class_level = 3;
	obCreate();

	clone_type = 1;

	point_obj = point;
	path_xform = default_xform;
	polygon_obj = polygon;

	path_factor_obj = new GlgDDataPoint( 0, null );
	GlgDataPoint path_factor_dp = (GlgDataPoint)path_factor_obj;
	GlgDDataValue path_factor_dv = (GlgDDataValue)path_factor_dp.data_obj;
	path_factor_dv.value = 1.0;
	draw_markers_obj = new GlgDDataPoint( 0, null );
	GlgDataPoint draw_markers_dp = (GlgDataPoint)draw_markers_obj;
	GlgDDataValue draw_markers_dv = (GlgDDataValue)draw_markers_dp.data_obj;
	draw_markers_dv.value = 1.0;
	draw_lines_obj = new GlgDDataPoint( 0, null );
	GlgDataPoint draw_lines_dp = (GlgDataPoint)draw_lines_obj;
	GlgDDataValue draw_lines_dv = (GlgDDataValue)draw_lines_dp.data_obj;
	draw_lines_dv.value = 1.0;

	segments_obj = new GlgDDataPoint( 0, null );
	state_obj = new GlgDDataPoint( 0, null );
	pos_type_obj = new GlgDDataPoint( 0, null );
	GlgDataPoint pos_type_dp = (GlgDataPoint)pos_type_obj;
	GlgDDataValue pos_type_dv = (GlgDDataValue)pos_type_dp.data_obj;
	pos_type_dv.value = 1.0;

	if( point_obj == null )
	{
					// Create default point shape:
	    point_obj = new GlgMarker();
	    GlgMarker marker = (GlgMarker)point_obj;
	    GlgDataPoint marker_dp = (GlgDataPoint)marker.pdata_obj;
	    marker_dp.data_obj.name = "Point";
	}

	if( polygon_obj == null )
	{
					// Create default polygon:
	    polygon_obj = new GlgPolygon( -1, null );
	}
	else
	{
					// Clean given polygon object:
	    GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	    GlgDynArray pt_list_cont = (GlgDynArray)polygon_scl.pt_array;
	    // A given polygon is emptied because plHICreate adds the line points to it itself.
	    if( pt_list_cont.size != 0 )
		pt_list_cont.Flush( 0 );
	}

	if( path_xform == null )
	{
					// Create default path:
	    path_xform = new GlgXform( 1, 6, null, null );
	}
	else
	{
	    // A type 6 xform is used directly, types 9 and 10 are wrapped in a new GlgXform(1, 6,
	    // ...), and any other type goes to ErrorHandler.
	    switch( path_xform.type )
	    {
	    case 6:
		break;
	    case 9:
	    case 10:
		path_xform = new GlgXform( 1, 6, path_xform, null );
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid path xform.", true );
	    }
	}

	GlgXform path_xform_m = (GlgXform)path_xform;
	// The origin data point is built from the path xform's first point; plHICreate uses it as the
	// factor of the origin xform.
	origin_obj = new GlgGDataPoint( 1, path_xform_m.xfGetFirstPoint() );
	inversed_obj = new GlgDDataPoint( 8, null );

	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	// plHICreate regenerates the polygon's point list and plReset flushes it, so the list is
	// flagged not_saveable.
	pt_array_cont.not_saveable = true;

	last_invisible = -1;
    }

    public GlgObject Clone( GlgMessage msg )
    {
	return new GlgPolyline( this, msg );
    }

    /**
     * Copies the flags and clones each setting and template with obClone; pt_array, drawn_obj and
     * xform_obj stay null, so plHICreate rebuilds them for the copy.
     */
    GlgPolyline( GlgObject obj, GlgMessage msg )
    {
	type = 24;
	class_level = 3;

	dont_use_path = ((GlgPolyline)obj).dont_use_path;
	dont_use_origin = ((GlgPolyline)obj).dont_use_origin;
	integer_range = ((GlgPolyline)obj).integer_range;
	clone_type = ((GlgPolyline)obj).clone_type;

	draw_markers_obj = ((GlgPolyline)obj).draw_markers_obj == null ? null :
	  ((GlgPolyline)obj).draw_markers_obj.obClone( msg );
	draw_lines_obj = ((GlgPolyline)obj).draw_lines_obj == null ? null :
	  ((GlgPolyline)obj).draw_lines_obj.obClone( msg );
	segments_obj = ((GlgPolyline)obj).segments_obj == null ? null :
	  ((GlgPolyline)obj).segments_obj.obClone( msg );
	state_obj = ((GlgPolyline)obj).state_obj == null ? null :
	  ((GlgPolyline)obj).state_obj.obClone( msg );
	pos_type_obj = ((GlgPolyline)obj).pos_type_obj == null ? null :
	  ((GlgPolyline)obj).pos_type_obj.obClone( msg );
	path_factor_obj = ((GlgPolyline)obj).path_factor_obj == null ? null :
	  ((GlgPolyline)obj).path_factor_obj.obClone( msg );
	point_obj = ((GlgPolyline)obj).point_obj == null ? null :
	  ((GlgPolyline)obj).point_obj.obClone( msg );
	path_xform = ((GlgPolyline)obj).path_xform == null ? null :
	  ((GlgPolyline)obj).path_xform.obClone( msg );
	polygon_obj = ((GlgPolyline)obj).polygon_obj == null ? null :
	  ((GlgPolyline)obj).polygon_obj.obClone( msg );
	origin_obj = ((GlgPolyline)obj).origin_obj == null ? null :
	  ((GlgPolyline)obj).origin_obj.obClone( msg );
	inversed_obj = ((GlgPolyline)obj).inversed_obj == null ? null :
	  ((GlgPolyline)obj).inversed_obj.obClone( msg );

	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	pt_array_cont.not_saveable = true;

	last_invisible = -1;
    }

    GlgPolyline( GlgMessage msg )
    {
	type = 24;
	class_level = 3;
	// Fills every streamed field through plReadWrite, then sets the same polygon flag and
	// last_invisible as the other constructors.
	plReadWrite( msg );

	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	pt_array_cont.not_saveable = true;

	last_invisible = -1;
    }

    /**
     * This serves both writing (stream_type 35) and reading. The field order must stay the same in both
     * directions.
     */
    int plReadWrite( GlgMessage msg )
    {
	// Generated objects (pt_array, drawn_obj, xform_obj) are not part of the stream; plHICreate
	// rebuilds them after reading.
	GlgStream stream = ((GlgSLMessage)msg).stream;
	if( stream.stream_type == 35 )
	    stream.WriteByte( dont_use_origin ? (byte)1 : 0 );
	else
	    dont_use_origin = stream.ReadByte() != 0;

	if( stream.stream_type == 35 )
	    stream.WriteByte( dont_use_path ? (byte)1 : 0 );
	else
	    dont_use_path = stream.ReadByte() != 0;

	if( stream.stream_type == 35 )
	    stream.WriteByte( integer_range ? (byte)1 : 0 );
	else
	    integer_range = stream.ReadByte() != 0;

	if( stream.stream_type == 35 )
	    stream.WriteObject( draw_markers_obj );
	else
	    draw_markers_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( draw_lines_obj );
	else
	    draw_lines_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( segments_obj );
	else
	    segments_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( state_obj );
	else
	    state_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( pos_type_obj );
	else
	    pos_type_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( path_factor_obj );
	else
	    path_factor_obj = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( path_xform );
	else
	    path_xform = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( origin_obj );
	else
	    origin_obj = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( inversed_obj );
	else
	    inversed_obj = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( point_obj );
	else
	    point_obj = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( polygon_obj );
	else
	    polygon_obj = stream.ReadObject();

	// When reading a message whose version is below 23, no byte is consumed and clone_type defaults
	// to 1.
	if( msg.index==36 && ((GlgSLMessage)msg).version<23 )
	     clone_type = 1;
	else
	{
	    // clone_type is the last byte of the record, read only after every object field.
	    if( stream.stream_type == 35 )
		stream.WriteByte( clone_type );
	    else
		clone_type = stream.ReadByte();
	}

	return 0;
    }

    int plHISetup( GlgMessage msg )
    {
	// The settings get the message through plTraversePart before plHICreate reads their values;
	// the new drawn_obj and xform_obj then receive the same message.
	plTraversePart( msg );
	plHICreate( msg );

	polygon_obj.obSendMessage( msg );

	if( drawn_obj != null )
	    drawn_obj.obSendMessage( msg );

	// When xform_obj is set, it is path_xform itself or a combined xform built on it, so only one
	// of the two gets the message.
	if( xform_obj != null )
	    xform_obj.obSendMessage( msg );
	else
	    path_xform.obSendMessage( msg );

	point_obj.obSendMessage( msg );
	return 0;
    }

    int plReset( GlgMessage msg )
    {
	// Forwards the reset to every part first, then drops the generated objects and empties the
	// polygon's point list, so the next plHICreate starts from the bare templates.
	plTraversePart( msg );

	polygon_obj.obSendMessage( msg );

	if( drawn_obj != null )
	{
	    drawn_obj.obSendMessage( msg );
	}

	if( xform_obj != null )
	    xform_obj.obSendMessage( msg );
	else
	    path_xform.obSendMessage( msg );

	point_obj.obSendMessage( msg );
	xform_obj = null;
	drawn_obj = null;
	pt_array = null;

	// plHICreate may have put the origin xform on the polygon when no path is used; this removes
	// that assignment.
	polygon_obj.xform = null;

	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	pt_array_cont.Flush( 0 );
	last_invisible = -1;
	return 0;
    }

    int plTravereseAll( GlgMessage msg )
    {
	// Covers the streamed parts plus the generated point array and drawn container.
	plTraverseSaved( msg );
	if( pt_array != null )
	    pt_array.obSendMessage( msg );
	if( drawn_obj != null )
	    drawn_obj.obSendMessage( msg );
	return 0;
    }

    int plDISetup( GlgMessage msg )
    {
	// Positions are recomputed only while di_created is false, which plChange sets for changes
	// outside the settings and generated objects; segment visibility is updated on every call.
	plTraversePart( msg );

	// plDICreate runs once per di_created cycle, not on every setup.
	if( !di_created )
	{
	    plDICreate( msg );
	    di_created = true;
	}

	// plChange ignores changes to state_obj, so this call is what applies a new state value.
	plSetSegmentsVis();

	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;

	// The list is empty when lines are drawn as segments, are not drawn, or nothing was created;
	// the polygon is then not set up.
	if( pt_array_cont.size != 0 )	// Skip empty polygons.
	{
	    polygon_obj.obSendMessage( msg );
	}

	if( drawn_obj != null )
	    drawn_obj.obSendMessage( msg );

	// The path is set up only when it is not already valid, through xform_obj when that wraps it.
	if( !path_xform.setup_valid )
	{
	    if( xform_obj != null )
		xform_obj.obSendMessage( msg );
	    else
		path_xform.obSendMessage( msg );
	}
	return 0;
    }

    /**
     * Sets visibility 0 on one segment polygon chosen by the state value and gives visibility 1
     * back to the one chosen before.
     */
    void plSetSegmentsVis()
    {
					// Get values:
	int draw_lines = (int)((GlgDDataValue)((GlgDataPoint)draw_lines_obj).data_obj).xf_value != 0 ?
	    1 : 0;
	int draw_segments = (int)((GlgDDataValue)((GlgDataPoint)segments_obj).data_obj).xf_value != 0 ?
	    1 : 0;

	// Segment polygons exist only when drawn_obj is present and lines are drawn as segments.
	if( drawn_obj == null || draw_lines==0 || draw_segments==0 )
	    return;
	GlgObject drawn_cont = drawn_obj;
	GlgObject list_ob;
	// The first element of drawn_obj is the "Polygons" container, because plHICreate adds it
	// before "Markers"; a GlgList and a GlgDynArray are each read through their own cursor.
	if( drawn_cont.type == 10 )
	{
	    ((GlgList)drawn_cont).current_index = ((GlgList)drawn_cont).start;
	    list_ob = (GlgObject)((GlgList)drawn_cont).lsGetElemSetNext();
	}
	else
	{
	    ((GlgDynArray)drawn_cont).current_index = -1;
	    list_ob = (GlgObject)((GlgDynArray)drawn_cont).array[++((GlgDynArray)drawn_cont).current_index];
	}
	GlgDynArray segments_array = (GlgDynArray)list_ob;

	double state_value = ((GlgDDataValue)((GlgDataPoint)state_obj).data_obj).value;
	// With inversion on, the state is mirrored to 1 - state.
	if( (int)((GlgDDataPoint)inversed_obj).xf_value != 0 )
	    state_value = 1. - state_value;

	int length = segments_array.size;
		// Setting segments visibility:
	int old_item = last_invisible;
	// Maps state 0..1 onto -1..length, and the 1e-6 keeps a product that should be whole from
	// truncating one lower. For example, with length 4 and state 0.5, 5*0.5 + 1e-6 truncates to 2,
	// minus 1 gives segment 1. State 0 gives -1 and state 1 gives 4, both out of range, so no
	// segment is hidden.
	int new_item = (int)((length+1)*state_value + 1e-6) - 1;

	if( new_item == old_item )
	    return;
	// Indexes outside 0..length-1 stand for no segment and are skipped.
	if( old_item >= 0 && old_item <= length-1 )
	    GlgUtil.obSetVisibility( 
			(GlgObject)segments_array.array[old_item], 
			1, this );
	if( new_item >= 0 && new_item <= length-1 )
	    GlgUtil.obSetVisibility( 
			(GlgObject)segments_array.array[new_item], 
			0, this );
	last_invisible = new_item;
    }

    int plTraverseCP( GlgMessage msg )
    {
	// Reaches only the origin and the path, not the generated or drawn objects.
	origin_obj.obSendMessage( msg );
	path_xform.obSendMessage( msg );
	return 0;
    }

    int plTraverseAllPoints( GlgMessage msg )
    {
	// Like plTraverseCP, then also the polygon when it holds points, and the drawn container.
	origin_obj.obSendMessage( msg );
	path_xform.obSendMessage( msg );
	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	if( pt_array_cont.size != 0 )
	    polygon_obj.obSendMessage( msg );
	if( drawn_obj != null )
	    drawn_obj.obSendMessage( msg );
	return 0;
    }

    int plTraversePart( GlgMessage msg )
    {
	// Reaches the setting data points, the origin and the inversion flag; templates and generated
	// objects are not included.
	path_factor_obj.obSendMessage( msg );
	draw_markers_obj.obSendMessage( msg );
	draw_lines_obj.obSendMessage( msg );
	segments_obj.obSendMessage( msg );
	state_obj.obSendMessage( msg );
	pos_type_obj.obSendMessage( msg );
	origin_obj.obSendMessage( msg );
	inversed_obj.obSendMessage( msg );
	return 0;
    }

    int plTraverseSaved( GlgMessage msg )
    {
	// Settings plus the path, the point template and the polygon template, the same fields
	// plReadWrite streams.
	plTraversePart( msg );
	path_xform.obSendMessage( msg );
	point_obj.obSendMessage( msg );
	polygon_obj.obSendMessage( msg );
	return 0;
    }

    int plTraverseAllDrawnRevUntil( GlgMessage msg )
    {
	// Stops at the first non-zero result: the polygon is tried only when drawn_obj is absent or
	// returned 0.
	int rval = 0;
	if( drawn_obj != null )
	    rval = drawn_obj.obSendMessage( msg );
	if( rval==0 )
	{
	    GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	    GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	    if( pt_array_cont.size != 0 )
		rval = polygon_obj.obSendMessage( msg );
	}
	return rval;
    }

    int plTraverseAllDrawnRevRval( GlgMessage msg )
    {
	// Unlike the variant above, both parts are visited when present, and their results are ORed.
	int rval = 0;
	if( drawn_obj != null )
	    rval = drawn_obj.obSendMessage( msg );
	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	if( pt_array_cont.size != 0 )
	    rval |= polygon_obj.obSendMessage( msg );
	return rval;
    }

    int plChange( GlgMessage msg )
    {
	// Sorts a change into a rebuild (hi_valid false), a repositioning (di_created false) or
	// nothing.
	GlgBaseChangeMessage change_msg = (GlgBaseChangeMessage)msg;
	GlgObject changed_obj = change_msg.changed_obj;

	// Changes to the polygon, the drawn container or the state need neither stage;
	// plSetSegmentsVis applies the state in each plDISetup.
	if( changed_obj == polygon_obj ||
	    changed_obj == drawn_obj ||
	    changed_obj == state_obj )
	    return 0;

	// Changing the count or what is drawn alters the set of generated objects, so they are
	// rebuilt.
	if( changed_obj == path_factor_obj ||
	    changed_obj == draw_markers_obj ||
	    changed_obj == draw_lines_obj ||
	    changed_obj == segments_obj )
	{
	    hi_valid = false;
	}
	else
	if( changed_obj == pos_type_obj )
	{
	    hi_valid = false;
	    ((GlgDataPoint)path_factor_obj).data_obj.obChangeUntil( this );
	}
	else
	{
	    // Any other change clears di_created, so the next plDISetup repositions the points.
	    dirty = true;
	    di_created = false;
	}
	return 0;
    }

    void plHICreate( GlgMessage msg )
    {
	// Builds pt_array, drawn_obj and xform_obj from the setting values and templates; needs_update
	// makes the next plDICreate apply the initial offset.
	needs_update = true;

	// A temporary message with index 6, the index SendMessage routes to plDISetup, is sent to each
	// setting value before its xf_value is read, then returned to the message cache.
	GlgMessage m = GlgUtil.NewMessage( 6 );
	GlgDataPoint d = (GlgDataPoint)path_factor_obj;
	d.data_obj.obSendMessage( m );
	d = (GlgDataPoint)pos_type_obj;
	d.data_obj.obSendMessage( m );
	d = (GlgDataPoint)draw_markers_obj;
	d.data_obj.obSendMessage( m );
	d = (GlgDataPoint)draw_lines_obj;
	d.data_obj.obSendMessage( m );
	d = (GlgDataPoint)segments_obj;
	d.data_obj.obSendMessage( m );
	if( m != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ m.index ], m );
	    m.init();
	}

	d = (GlgDataPoint)path_factor_obj;
	GlgDDataValue dv = (GlgDDataValue)d.data_obj;
	int path_factor = (int)dv.xf_value;
	d = (GlgDataPoint)pos_type_obj;
	dv = (GlgDDataValue)d.data_obj;
	int pos_type = (int)dv.xf_value;
	d = (GlgDataPoint)draw_markers_obj;
	dv = (GlgDDataValue)d.data_obj;
	boolean draw_markers = (int)dv.xf_value != 0;
	d = (GlgDataPoint)draw_lines_obj;
	dv = (GlgDDataValue)d.data_obj;
	boolean draw_lines = (int)dv.xf_value != 0;
	d = (GlgDataPoint)segments_obj;
	dv = (GlgDDataValue)d.data_obj;
	boolean draw_segments = (int)dv.xf_value != 0;

	GlgXform origin_xform;
	GlgObject path_xform;
	int i;

				// Position type 2 uses one extra point:
	int array_size = pos_type==2 && path_factor!=0 ? path_factor+1 : path_factor;
	GlgObject new_pt_array;

	if( array_size <= 0 )
	    array_size = 0;
	// Leaves no generated objects when there are no points, when lines are drawn with only one
	// point, or when neither lines nor markers are drawn.
	if( array_size < 1 || array_size < 2 && draw_lines ||
	    !draw_lines && !draw_markers )
				// Nothing to create:
	{
	    drawn_obj = null;
	    pt_array = null;
	    return;
	}

	GlgObject polygon = polygon_obj;
	GlgObject point_shape = point_obj;

	path_xform = this.path_xform;
	boolean use_path = !dont_use_path;
	boolean use_origin = !dont_use_origin;

	new_pt_array = new GlgDynArray( 1, array_size + 2, 0 );
	new_pt_array.name = "Points";
	new_pt_array.has_resources = true;
	pt_array = new_pt_array;

	GlgObject drawn_obj;
					// Create drawn_obj array:
	if( !draw_markers && !(draw_lines && draw_segments) )
	{
	    drawn_obj = null;
	    this.drawn_obj = null;
	}
	else
	{
	    GlgObject new_drawn_obj = new GlgDynArray( 1, 2, 0 );
	    new_drawn_obj.draw_mode = draw_mode;
	    drawn_obj = new_drawn_obj;
	    this.drawn_obj = new_drawn_obj;
	}

	GlgObject origin_xform_factor = origin_obj;

	if( use_origin )
	    origin_xform = new GlgXform( 1, 2, null, origin_xform_factor );
	else
	    origin_xform = null;

	// With a path, xform_obj combines origin then path when an origin xform exists, and is the
	// path itself otherwise.
	if( use_path )
	{
					// Combined draw xform:
	    if( origin_xform != null )
	    {
		GlgXform draw_xform = new GlgXform( 1, 18, origin_xform, 
				    path_xform );
		xform_obj = (GlgObject)draw_xform;
	    }
	    else
		xform_obj = path_xform;
	}
	else
	{
	    xform_obj = null;
	    // Without a path, plDICreate moves no point, and the origin xform goes directly on the
	    // single line polygon or on drawn_obj.
	    if( draw_lines && !draw_segments )
		polygon.xform = origin_xform;
	    if( drawn_obj != null )
		drawn_obj.xform = origin_xform;
	}

					// Create points:
	GlgMarker marker = (GlgMarker)point_shape;
	GlgDataPoint marker_dp = (GlgDataPoint)marker.pdata_obj;
	GlgObject point_shape_data_obj = marker_dp.data_obj;
	// The template's constraint and name are cleared during cloning and restored after the loop, so
	// clones get indexed names such as "Point0", "Point1" instead of copies of the template name.
	byte save_clone_type = point_shape_data_obj.constraint;
	point_shape_data_obj.constraint = 0;
	String save_point_shape_name = point_shape_data_obj.name;
	point_shape_data_obj.name = null;

	for( i=0; i<array_size; i++ )
	{
	    // Each point is a clone of the template marker's data object, not of the marker.
	    GlgObject new_point = point_shape_data_obj == null ? null :
		point_shape_data_obj.obCloneTop( clone_type, null );

	    if( use_path )
	    {
				// Matrix xform, set in plDICreate:
		GlgXform point_xform = new GlgXform( 1, 5, null, null );
		// The point's own xform, if any, becomes obj1 of a type 18 pair with the matrix xform as
		// obj2, which is where plDICreate looks for it.
		GlgObject draw_xform = new_point.xform;
		if( draw_xform != null )
		    draw_xform = (GlgObject)new GlgXform( 1, 18, draw_xform, 
							  point_xform );
		else
		    draw_xform = (GlgObject)point_xform;
		new_point.xform = draw_xform;
	    }

	    if( save_point_shape_name != null )
			new_point.name = new StringBuffer(
				save_point_shape_name).append(i).toString();

	    ((GlgContainer)new_pt_array).Add( new_point, 0, 0, null, null );
	}
	// Restored after the loop so the template keeps its name and constraint.
	point_shape_data_obj.name = save_point_shape_name;
	point_shape_data_obj.constraint = save_clone_type;

	if( draw_lines )
	{
	    // Segment mode: one two-point polygon per neighbouring pair of points.
	    if( draw_segments )
	    {
					// Create polygons:
		GlgDynArray new_polygons = new GlgDynArray( 1, array_size, 0 );
		new_polygons.draw_mode = 3;
		new_polygons.name = "Polygons";
		new_polygons.has_resources = true;
		GlgObject new_polygons_obj = (GlgObject)new_polygons;
		((GlgContainer)drawn_obj).Add( new_polygons_obj, 0, 0, null, null );

		String save_polygon_name = polygon.name;
		polygon.name = null;

		GlgObject[] polygon_data = new GlgObject[2];
		// Each polygon's two vertices are GlgGDataPoints built on point data objects from
		// pt_array, so neighbouring polygons share a point. For example, 5 points give 4 polygons
		// with suffixes 0 to 3, and polygon k joins points k and k+1.
		polygon_data[1] = (GlgObject)((GlgDynArray)new_pt_array).array[0];

		for( i=1; i<array_size; i++ )
		{
		    polygon_data[0] = polygon_data[1];
		    polygon_data[1] = (GlgObject)((GlgDynArray)new_pt_array).array[i];

		    GlgObject new_polygon = polygon == null ? null :
			polygon.obCloneTop( clone_type, null );
		    if( save_polygon_name != null )
				new_polygon.name = new StringBuffer(
					save_polygon_name).append(i-1).toString();
		    GlgObject polygon_new_data_obj = ((GlgPolygon)new_polygon).pt_array;

		    ((GlgContainer)new_polygons_obj).Add( new_polygon, 0, 0, null, null );

		    for( int j=0; j<2; j++ )
		    {
			GlgGDataPoint new_point = new GlgGDataPoint( 1, 
						polygon_data[j] );
			((GlgContainer)polygon_new_data_obj).Add( new_point, 0, 0, 
								  null, null );
		    }
		}
		polygon.name = save_polygon_name;
	    }
	    else
	    {

		// Single line: the one polygon template gets a vertex for each point.
		for( i=0; i<array_size; i++ )
		{
		    GlgObject new_point_data = (GlgObject)((GlgDynArray)new_pt_array).array[i];
		    GlgGDataPoint new_point = new GlgGDataPoint( 1, 
						new_point_data );

		    GlgObject polygon_data_obj = ((GlgPolygon)polygon).pt_array;
		    ((GlgContainer)polygon_data_obj).Add( new_point, 0, 0, null, null );
		}

		// plDICreate places the first of these tail points at the last position and the second at
		// the starting position.
		if( ((GlgPolygon)polygon).tail_number==2 )
		{
			// Add two extra points, each with its own xform:
		    GlgObject new_point_data;
		    GlgGDataPoint temp_obj;

		    for( i=0; i<2; i++ )
		    {
			temp_obj = new GlgGDataPoint( 1, null );
			new_point_data = temp_obj.data_obj;
			new_point_data.xform = new GlgXform( 1, 5, null, null );
			GlgObject polygon_data_obj = ((GlgPolygon)polygon).pt_array;
			((GlgContainer)polygon_data_obj).Add( temp_obj, 0, 0, null, null );
			((GlgContainer)new_pt_array).Add( new_point_data, 0, 0, null, null );
		    }
		}
	    }
	}

	// One marker per point; "Markers" is added after "Polygons", which keeps that container first
	// in drawn_obj.
	if( draw_markers )
	{
	    GlgDynArray new_markers = new GlgDynArray( 1, array_size, 0 );
	    new_markers.name = "Markers";
	    new_markers.has_resources = true;
	    new_markers.draw_mode = 3;
	    GlgObject new_markers_obj = (GlgObject)new_markers;
	    ((GlgContainer)drawn_obj).Add( new_markers_obj, 0, 0, null, null );

	    String save_point_name = point_obj.name;
	    point_obj.name = null;

	    for( i=0; i<array_size; i++ )
	    {
		GlgObject new_point_data = (GlgObject)((GlgDynArray)new_pt_array).array[i];

		// The marker template is pointed at each point's data in turn, so each cloned marker is
		// tied to that point. The constraint of the data is set to 2 only while cloning.
		marker_dp.data_obj = new_point_data;

		save_clone_type = new_point_data.constraint;
		new_point_data.constraint = 2;
		GlgObject new_marker = point_obj == null ? null :
		    point_obj.obCloneTop( clone_type, null );

		if( save_point_name != null )
			new_marker.name = new StringBuffer(
				save_point_name).append(i).toString();
		new_point_data.constraint = save_clone_type;
		((GlgContainer)new_markers_obj).Add( new_marker, 0, 0, null, null );
	    }
	    point_obj.name = save_point_name;
	    // Gives the template back its own data object once all markers are cloned.
	    marker_dp.data_obj = point_shape_data_obj;
	}
    }

// Calculates positions of vertices and moves the vertices to their positions
// by setting their draw transformations.
//
    void plDICreate( GlgMessage msg )
    {
	// For each point, writes a fraction into the path's factor, sets up xform_obj with a temporary
	// message and copies its matrix into the point's matrix xform.
	GlgObject pt_array;

	double pinitial_dv = 0.0;
	double pos = 0.0;
	int i;

					// Get pt_array:
	if( (pt_array = this.pt_array) == null )
	    return;

	GlgObject path_xform_factor;
	if( (path_xform_factor = xform_obj) == null )
	{

	    if( !needs_update )
		return;
	}

	GlgDDataValue pdd;
	int path_factor;

	int pt_count;
	GlgObject pxform_new;
	GlgDataPoint factor_point;

	GlgDataPoint pdp = (GlgDataPoint)path_factor_obj;
	pdd = (GlgDDataValue)pdp.data_obj;
	path_factor = (int)pdd.xf_value;
	pdp = (GlgDataPoint)pos_type_obj;
	pdd = (GlgDDataValue)pdp.data_obj;
	int pos_type = (int)pdd.xf_value;

					// Position type 2 uses one extra
					// point:
	pt_count = pos_type==2 && path_factor!=0 ? path_factor+1 : path_factor;
	if( pt_count <= 0 )
	    pt_count = 0;

	// Starting fraction per position type, with path factor 4: type 1 gives 0.125, types 2, 4 and
	// 6 give 0, and types 3 and 5 give 0.25.
	switch( pos_type )
	{
	case 1:
	    pinitial_dv = 0.5 / (double)path_factor;
	    break;
	case 2:
	case 4:
	case 6:
	    pinitial_dv = 0.0;
	    break;
	case 3:
	case 5:
	    pinitial_dv = 1.0 / (double)path_factor;
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	if( needs_update )
	{
					// First setup after plHICreate:
	    needs_update = false;
	    // Applied to the point array once after each plHICreate, even when no path is used.
	    GlgSeries.SetMultipliedResource( this, this.pt_array, pinitial_dv );
	}

	if( xform_obj == null )
	    return;
					// Path factor value used to position
					// each point:
	factor_point = (GlgDataPoint)((GlgXform)path_xform).xfGetFactor();
	pdd = (GlgDDataValue)factor_point.data_obj;
	boolean use_inv_comp = (int)((GlgDDataPoint)inversed_obj).xf_value != 0;

	GlgMessage temp_message = GlgUtil.NewMessage( 6 );
	GlgSetupMessage setup_message = (GlgSetupMessage)temp_message;
	setup_message.object = this;

	// An empty polygon list (segments or markers only) falls back to the point count, and a filled
	// single-line polygon can add the two tail points.
	int polygon_pt_count = ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).size;
	if( polygon_pt_count == 0 )
	    polygon_pt_count = pt_count;

	for( i=0; i<polygon_pt_count; i++ )
	{
	    GlgObject point;

	    point = (GlgObject)((GlgDynArray)pt_array).array[i];
	    pxform_new = point.xform;

	    if( i < pt_count )	// Within range
	    {
		// The matrix xform is obj2 when plHICreate paired it with the template's own xform.
		if( pxform_new.type == 18 )
		    pxform_new = ((GlgXform)pxform_new).obj2;
		// Example with path factor 4: type 1 gives 0.125, 0.375, 0.625 and 0.875; type 2 has 5
		// points at 0, 0.25, 0.5, 0.75 and 1; type 3 gives 0.25, 0.5, 0.75 and 1.
		switch( pos_type )
		{
		case 1:
		    pos = (double)i/path_factor + pinitial_dv;
		    break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		    // A single point sits at the starting fraction.
		    if( pt_count == 1 )
		    {
			pos = pinitial_dv;
			break;
		    }
		    pos = (double)i/path_factor + pinitial_dv;
		    break;
		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", true );
		    break;
		}
	    }
	    else
	    {
		// Tail points: the first repeats the last position and the next takes the starting one.
		if( i == pt_count )
		    pos = (double)(pt_count-1) / path_factor + pinitial_dv;
		else
		    pos = pinitial_dv;
	    }

	    // Inversion mirrors the fraction, so 0.25 becomes 0.75.
	    if( use_inv_comp )
		pos = 1. - pos;
	    // The factor must hold the new value and be marked changed before xform_obj is set up, or
	    // the copied matrix would belong to the previous position.
	    pdd.value = pos;

	    if( pdd.setup_valid )
		pdd.obChangeUntil( this );

	    xform_obj.obSendMessage( temp_message );
	    ((GlgMatrix)((GlgXform)pxform_new).obj1).CopyMatrix( 
			((GlgXform)path_xform_factor).matrix );
	    // The point's xform is marked changed only after its matrix has been replaced.
	    if( pxform_new.setup_valid )
		pxform_new.obChangeUntil( this );
	}

	if( temp_message != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ temp_message.index ],
				     temp_message );
	    temp_message.init();
	}
    }

    int plDraw( GlgMessage msg )
    {
	// The polygon is drawn only when it holds points, that is in single-line mode, and then the
	// drawn container with segments and markers.
	GlgPolygon polygon_scl = (GlgPolygon)polygon_obj;
	GlgDynArray pt_array_cont = (GlgDynArray)polygon_scl.pt_array;
	if( pt_array_cont.size != 0 &&
	    polygon_obj != null )
	    polygon_obj.obSendMessage( msg );
	if( drawn_obj != null )
	    drawn_obj.obSendMessage( msg );
	return 0;
    }

    public Object GetSpecAttribute( int attr )
    {

	// Codes in the first group are answered by the polygon template; the rest return the member
	// object itself or, for flags and clone_type, a new double value.
	switch( attr )
	{
	case 30:
	case 32:
	case 33:
	case 34:
	case 35:
	case 36:
	case 65:
	case 126:
	case 234:
	case 236:
	    GlgInterface polygon_iface = (GlgInterface)polygon_obj;
	    return polygon_iface.GetSpecAttribute( attr );

	case 50:
	    return (Object)path_xform;

	case 74:
	    return (Object)GlgUtil.NewDoubleValue( dont_use_path ? 1 : 0 );

	case 51:
	    return (Object)path_factor_obj;

	case 69:
	    return (Object)pos_type_obj;

	case 58:
	    return (Object)polygon_obj;

	case 76:
	    return (Object)point_obj;

	case 75:
	    return (Object)draw_markers_obj;

	case 122:
	    return (Object)draw_lines_obj;

	case 127:
	    return (Object)inversed_obj;

	case 123:
	    return (Object)segments_obj;

	case 124:
	    return (Object)state_obj;

	case 140:
	    return (Object)drawn_obj;

	case 106:
	    return (Object)GlgUtil.NewDoubleValue( clone_type );

	case 105:
	    return (Object)GlgUtil.NewDoubleValue( integer_range ? 1 : 0 );

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return null;
	}
    }

    public boolean SetSpecAttribute( int attr, Object value )
    {
	// Takes the same codes as GetSpecAttribute. For setting data points, an existing object of
	// type 3 takes the value through GlgAttribute.SetAttr; otherwise the field is replaced by the
	// given object, and the result tells whether it is non-null.
	switch( attr )
	{
	case 30:
	case 32:
	case 33:
	case 34:
	case 35:
	case 36:
	case 65:
	case 126:
	case 234:
	case 236:
	    GlgInterface polygon_iface = (GlgInterface)polygon_obj;
	    return polygon_iface.SetSpecAttribute( attr, value );

	case 50:
	    path_xform = (GlgObject)value;
	    return true;

	case 74:
            GlgDouble double_value = (GlgDouble)value;
            dont_use_path = (int)double_value.dvalue != 0;
	    return true;

	case 51:
	    if( path_factor_obj != null &&
		path_factor_obj.type == 3 )
	    {
		return GlgAttribute.SetAttr( path_factor_obj, value );
	    }
	    else
	    {
		path_factor_obj = (GlgObject)value;
		return path_factor_obj != null;
	    }
	case 69:
	    if( pos_type_obj != null &&
		pos_type_obj.type == 3 )
	    {
		return GlgAttribute.SetAttr( pos_type_obj, value );
	    }
	    else
	    {
		pos_type_obj = (GlgObject)value;
		return pos_type_obj != null;
	    }
	case 58:
	    polygon_obj = (GlgObject)value;
	    return true;
	case 76:
	    point_obj = (GlgObject)value;
	    return true;
	case 75:
	    if( draw_markers_obj != null &&
		draw_markers_obj.type == 3 )
	    {
		return GlgAttribute.SetAttr( draw_markers_obj, value );
	    }
	    else
	    {
		draw_markers_obj = (GlgObject)value;
		return draw_markers_obj != null;
	    }

	case 122:
	    if( draw_lines_obj != null &&
		draw_lines_obj.type == 3 )
	    {
		return GlgAttribute.SetAttr( draw_lines_obj, value );
	    }
	    else
	    {
		draw_lines_obj = (GlgObject)value;
		return draw_lines_obj != null;
	    }

	case 127:
	    if( inversed_obj != null &&
		inversed_obj.type == 3 )
	    {
		return GlgAttribute.SetAttr( inversed_obj, value );
	    }
	    else
	    {
		inversed_obj = (GlgObject)value;
		return inversed_obj != null;
	    }

	case 123:
	    if( segments_obj != null &&
		segments_obj.type == 3 )
	    {
		return GlgAttribute.SetAttr( segments_obj, value );
	    }
	    else
	    {
		segments_obj = (GlgObject)value;
		return segments_obj != null;
	    }

	case 124:
	    if( state_obj != null &&
		state_obj.type == 3 )
	    {
		return GlgAttribute.SetAttr( state_obj, value );
	    }
	    else
	    {
		state_obj = (GlgObject)value;
		return state_obj != null;
	    }

	case 140:
	    drawn_obj = (GlgObject)value;
	    return true;

	case 106:
            double_value = (GlgDouble)value;
	    // The GlgDouble is truncated to int and then cast to byte, so 1.0 gives 1.
	    clone_type = (byte)(int)double_value.dvalue;
	    return true;

	case 105:
            double_value = (GlgDouble)value;
	    integer_range = (int)double_value.dvalue != 0;
	    return true;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return false;
	}
    }

    public int SendMessage( GlgMessage msg )
    {
	// Dispatches a message to the matching handler by index; indexes not listed return 0 and do
	// nothing.
	switch( msg.index )
	{
	case 5:
	    return plHISetup( msg );

	case 22:
	    return plTraverseAllDrawnRevUntil( msg );

	case 23:
	    return plTraverseAllDrawnRevRval( msg );

	case 24:
	case 25:
	    return plTraverseCP( msg );

	case 26:
	    return plTraverseAllPoints( msg );

	case 33:
	case 34:
	case 40:
	    return plTravereseAll( msg );

	case 29:
	case 30:
	case 31:
	case 32:
	    return plTraverseSaved( msg );

	case 6:
	    return plDISetup( msg );

	case 7:
	    return plReset( msg );

	case 19:
	    return plChange( msg );

	case 37:
	case 38:
	    return plDraw(msg);

	case 35:
	    return plReadWrite( msg );

	case 16:
            return obAddToDrawList( msg );

	case 17:
	    return obDeleteFromDrawList( msg );
	}
	return 0;
    }
}
