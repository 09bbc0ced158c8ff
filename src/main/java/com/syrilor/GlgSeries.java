/*
 * Multiplies one template object into a container of copies and places each copy along a path
 * transform. SendMessage dispatches by message index: hierarchy setup (pmHISetup calling
 * pmHICreate) clones the template into drawn_obj and builds the shared transform chain, and the
 * later setup pass (pmDISetup calling pmDICreate) computes each copy's fraction along the path,
 * evaluates the shared xform_obj for it and copies the resulting matrix into that copy's own
 * transform. pmChange decides which of the two stages must run again, and pmReset drops the
 * generated objects so the next hierarchy setup rebuilds them. The numeric parameters are data
 * points whose xf_value fields are read after setup.
 */
package com.syrilor;

public class GlgSeries extends GlgDrawable implements GlgInterface
{
    /**
     * Template cloned once per copy; its name is cleared during cloning and restored afterwards,
     * and its visibility data decides whether the last copy may be hidden.
     */
    GlgObject mult_obj;
    GlgObject path_factor_obj;
    GlgObject minor_factor_obj;
    GlgObject pos_type_obj;
    /**
     * Upper bound on the copy count; zero means no bound.
     */
    int limit;
    /**
     * Nonzero enables scaling by the path's extent; 2 and 3 select the y and z extent, any other
     * nonzero value the x extent.
     */
    byte map_coord;
    boolean scale_x;
    boolean scale_y;
    boolean scale_z;
    boolean dont_use_path;
    boolean dont_use_origin;
    boolean integer_range;
    /**
     * Passed to obCloneTop for every copy; the public constructor sets it to 1.
     */
    byte clone_type;
    
    GlgObject log_type_obj;
    GlgObject origin_obj;
    GlgObject src_origin_obj;
    GlgObject path_xform;

    GlgObject shift_obj;
    GlgObject scale_factor_obj;
	GlgObject inversed_obj;

    /**
     * Transform on src_origin_obj built by pmHICreate; its obj2 data point receives the per-axis
     * scale factors in pmDICreate.
     */
    GlgObject scale_xform_obj;
    /**
     * Composite transform evaluated once per copy; null when the path is not used, and then
     * pmDICreate stops after the multiplied-resource step.
     */
    GlgObject xform_obj;
    /**
     * Container of generated copies; null before pmHICreate, after pmReset, or when the count is
     * zero.
     */
    GlgObject drawn_obj;

    /**
     * Requires a template; the path factor and position type start at 1 and the other numeric
     * parameters at 0.
     */
    public GlgSeries(
	GlgObject mult_obj,
	GlgObject path_xform
	)
    {
	this.type = 21;
	this.class_level = 3;
	obCreate();

	this.clone_type = 1;

	this.mult_obj = mult_obj;
	this.path_xform = path_xform;

	// A null template is reported to ErrorHandler; the later setup code dereferences mult_obj
	// without a check.
	if ( this.mult_obj == null )
	    GlgGlobal.ErrorHandler(
		"No MultObj specified creating GLG_PMULT_OT.", true );

	this.log_type_obj = new GlgDDataPoint( 0, null );

	this.path_factor_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)this.path_factor_obj).data_obj)
	    .value = 1.0;

	this.minor_factor_obj = new GlgDDataPoint( 0, null );

	this.pos_type_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)this.pos_type_obj).data_obj)
	    .value = 1.0;

	this.shift_obj = new GlgDDataPoint( 0, null );

	this.scale_factor_obj = new GlgDDataPoint( 0, null );

	this.inversed_obj = new GlgDDataPoint( 0, null );

	// The path is normalized: none gets a fresh type-6 transform, type 6 is kept, types 9 and 10
	// become the first argument of a new type-6 transform, and any other type is reported.
	if ( this.path_xform == null )
	    this.path_xform = new GlgXform( 1, 6, null, null );
	else
	{
	    switch ( this.path_xform.type )
	    {
	    case 6:
		break;

	    case 9:
	    case 10:
		this.path_xform = new GlgXform( 1, 6, this.path_xform, null );
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid path xform.", true );
	    }
	}

	// The origin point is initialized from the path's first point.
	this.origin_obj = new GlgGDataPoint(
	    1, ((GlgXform)this.path_xform).xfGetFirstPoint() );

	this.src_origin_obj = new GlgGDataPoint( 1, null );
    }

    public GlgObject Clone( GlgMessage message )
    {
	return new GlgSeries( this, message );
    }

    /**
     * Used by Clone: scalar fields are copied and each non-null parameter object is passed through
     * obClone with the same message. drawn_obj, xform_obj and scale_xform_obj are not copied and
     * stay null until the next hierarchy setup.
     */
    GlgSeries( GlgObject reg_obj, GlgMessage message )
    {
	this.type = 21;
	this.class_level = 3;

	this.limit = ((GlgSeries)reg_obj).limit;

	this.path_factor_obj = ( ((GlgSeries)reg_obj).path_factor_obj == null )
	    ? null : ((GlgSeries)reg_obj).path_factor_obj.obClone( message );
	this.minor_factor_obj = ( ((GlgSeries)reg_obj).minor_factor_obj == null )
	    ? null : ((GlgSeries)reg_obj).minor_factor_obj.obClone( message );
	this.pos_type_obj = ( ((GlgSeries)reg_obj).pos_type_obj == null )
	    ? null : ((GlgSeries)reg_obj).pos_type_obj.obClone( message );

	this.map_coord = ((GlgSeries)reg_obj).map_coord;

	this.scale_x = ((GlgSeries)reg_obj).scale_x;
	this.scale_y = ((GlgSeries)reg_obj).scale_y;
	this.scale_z = ((GlgSeries)reg_obj).scale_z;

	this.dont_use_path = ((GlgSeries)reg_obj).dont_use_path;
	this.dont_use_origin = ((GlgSeries)reg_obj).dont_use_origin;
	this.integer_range = ((GlgSeries)reg_obj).integer_range;

	this.log_type_obj = ( ((GlgSeries)reg_obj).log_type_obj == null )
	    ? null : ((GlgSeries)reg_obj).log_type_obj.obClone( message );

	this.clone_type = ((GlgSeries)reg_obj).clone_type;

	this.mult_obj = ( ((GlgSeries)reg_obj).mult_obj == null )
	    ? null : ((GlgSeries)reg_obj).mult_obj.obClone( message );
	this.path_xform = ( ((GlgSeries)reg_obj).path_xform == null )
	    ? null : ((GlgSeries)reg_obj).path_xform.obClone( message );

	this.origin_obj = ( ((GlgSeries)reg_obj).origin_obj == null )
	    ? null : ((GlgSeries)reg_obj).origin_obj.obClone( message );
	this.src_origin_obj = ( ((GlgSeries)reg_obj).src_origin_obj == null )
	    ? null : ((GlgSeries)reg_obj).src_origin_obj.obClone( message );

	this.shift_obj = ( ((GlgSeries)reg_obj).shift_obj == null )
	    ? null : ((GlgSeries)reg_obj).shift_obj.obClone( message );
	this.scale_factor_obj = ( ((GlgSeries)reg_obj).scale_factor_obj == null )
	    ? null : ((GlgSeries)reg_obj).scale_factor_obj.obClone( message );

	this.inversed_obj = ( ((GlgSeries)reg_obj).inversed_obj == null )
	    ? null : ((GlgSeries)reg_obj).inversed_obj.obClone( message );

    }

    /**
     * Every field of this instance is filled by pmReadWrite from the stream carried by the
     * message.
     */
    GlgSeries( GlgMessage stream_msg )
    {
	this.type = 21;
	this.class_level = 3;

	pmReadWrite( stream_msg );
    }

    /**
     * One routine serves both directions: when the stream type is 35 each field is written,
     * otherwise the same field is read back, so one order defines the layout for both. Moving,
     * adding or removing a step changes that layout for every stored series.
     */
    int pmReadWrite( GlgMessage message )
    {
	GlgStream stream = ((GlgSLMessage)message).stream;

	if ( stream.stream_type == 35 )
	    stream.WriteByte( map_coord );
	else
	    map_coord = stream.ReadByte();

	if ( stream.stream_type == 35 )
	    stream.WriteByte( scale_x ? ( byte )1 : 0 );
	else
	    scale_x = ( stream.ReadByte() != 0 );

	if ( stream.stream_type == 35 )
	    stream.WriteByte( scale_y ? ( byte )1 : 0 );
	else
	    scale_y = ( stream.ReadByte() != 0 );

	if ( stream.stream_type == 35 )
	    stream.WriteByte( scale_z ? ( byte )1 : 0 );
	else
	    scale_z = ( stream.ReadByte() != 0 );

	if ( stream.stream_type == 35 )
	    stream.WriteByte( dont_use_path ? ( byte )1 : 0 );
	else
	    dont_use_path = ( stream.ReadByte() != 0 );

	if ( stream.stream_type == 35 )
	    stream.WriteByte( dont_use_origin ? ( byte )1 : 0 );
	else
	    dont_use_origin = ( stream.ReadByte() != 0 );

	if ( stream.stream_type == 35 )
	    stream.WriteByte( integer_range ? ( byte )1 : 0 );
	else
	    integer_range = ( stream.ReadByte() != 0 );

	if ( stream.stream_type == 35 )
	    stream.WriteObject( log_type_obj );
	else
	    log_type_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteByte( clone_type );
	else
	    clone_type = stream.ReadByte();

	// Runs after the clone type byte has been transferred in either direction, and only for
	// message index 36.
	if ( message.index == 36 )
	{
	    if ( ((GlgSLMessage)message).version < 23 )
	    {
		// Files before version 23 store the clone type one lower.

		clone_type++;
	    }
	}

	if ( stream.stream_type == 35 )
	    stream.WriteObject( pos_type_obj );
	else
	    pos_type_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( path_factor_obj );
	else
	    path_factor_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( minor_factor_obj );
	else
	    minor_factor_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteInt( limit );
	else
	    limit = stream.ReadInt();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( mult_obj );
	else
	    mult_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( path_xform );
	else
	    path_xform = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( origin_obj );
	else
	    origin_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( src_origin_obj );
	else
	    src_origin_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( shift_obj );
	else
	    shift_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( scale_factor_obj );
	else
	    scale_factor_obj = stream.ReadObject();

	if ( stream.stream_type == 35 )
	    stream.WriteObject( inversed_obj );
	else
	    inversed_obj = stream.ReadObject();

	return 0;
    }

    /**
     * Parameters are set up first so pmHICreate reads current values; the message then goes to the
     * freshly built copies, the chain and the template.
     */
    int pmHISetup( GlgMessage message )
    {
	pmTraversePart( message );

	pmHICreate( message );

	if ( drawn_obj != null )
	    drawn_obj.obSendMessage( message );

	// When xform_obj exists it contains path_xform, so the path is reached through it; otherwise
	// the path is sent the message directly.
	if ( xform_obj != null )
	    xform_obj.obSendMessage( message );
	else
	    path_xform.obSendMessage( message );

	mult_obj.obSendMessage( message );

	return 0;
    }

    /**
     * Forwards the reset to the same objects as pmHISetup, then releases the generated copies and
     * transforms, which the next pmHISetup recreates.
     */
    int pmReset( GlgMessage message )
    {
	pmTraversePart( message );

	if ( drawn_obj != null )
	    drawn_obj.obSendMessage( message );

	if ( xform_obj != null )
	    xform_obj.obSendMessage( message );
	else
	    path_xform.obSendMessage( message );

	mult_obj.obSendMessage( message );

	scale_xform_obj = null;
	drawn_obj = null;
	xform_obj = null;

	return 0;
    }

    int pmTraverseAll( GlgMessage message )
    {
	pmTraverseSaved( message );

	if ( drawn_obj != null )
	    drawn_obj.obSendMessage( message );

	return 0;
    }

    int pmDISetup( GlgMessage message )
    {
	pmTraversePart( message );

	// Positioning runs once per setup cycle. pmChange clears di_created when a structural part
	// changes.
	if ( !di_created )
	{
	    pmDICreate( message );
	    di_created = true;
	}

	if ( drawn_obj != null )
	    drawn_obj.obSendMessage( message );

	// Skipped when the path's setup is already valid.
	if ( !path_xform.setup_valid )
	    path_xform.obSendMessage( message );

	return 0;
    }

    /**
     * Control-point traversal reaches only the origin and the path, never the copies.
     */
    int pmTraverseCP( GlgMessage message )
    {
	origin_obj.obSendMessage( message );
	path_xform.obSendMessage( message );
	return 0;
    }

    /**
     * Visits the eight parameter data points; each must be non-null here. scale_factor_obj is not
     * among them and is visited only by pmTraverseSaved.
     */
    int pmTraversePart( GlgMessage message )
    {
	path_factor_obj.obSendMessage( message );
	minor_factor_obj.obSendMessage( message );
	pos_type_obj.obSendMessage( message );
	log_type_obj.obSendMessage( message );
	shift_obj.obSendMessage( message );
	origin_obj.obSendMessage( message );
	inversed_obj.obSendMessage( message );
	src_origin_obj.obSendMessage( message );
	return 0;
    }

    /**
     * Returns the result from the copies container, or 0 when no copies exist.
     */
    int pmTraverseDrawn( GlgMessage message )
    {
	if ( drawn_obj != null )
	    return drawn_obj.obSendMessage( message );
	else
	    return 0;
    }

    int pmTraverseAllPoints( GlgMessage message )
    {
	origin_obj.obSendMessage( message );
	path_xform.obSendMessage( message );

	if ( drawn_obj != null )
	    drawn_obj.obSendMessage( message );

	return 0;
    }

    /**
     * Adds the path, the template and the scale factor to the parameter traversal; generated
     * copies are not visited.
     */
    int pmTraverseSaved( GlgMessage message )
    {
	pmTraversePart( message );

	path_xform.obSendMessage( message );
	mult_obj.obSendMessage( message );
	scale_factor_obj.obSendMessage( message );

	return 0;
    }

    /**
     * A path factor or position type change invalidates the hierarchy so the copies are rebuilt; a
     * change from any other object except the copies container marks this object dirty and clears
     * di_created so positioning reruns. A change reported from drawn_obj does nothing.
     */
    int pmChange( GlgMessage message )
    {
	GlgObject changed_obj = ((GlgBaseChangeMessage)message).changed_obj;

	if ( changed_obj == path_factor_obj )
	{
	    hi_valid = false;
	}
	else if ( changed_obj == pos_type_obj )
	{
	    hi_valid = false;

	    // Propagate the change of path_factor_obj's data right away.

	    ((GlgDataPoint)path_factor_obj).data_obj.obChangeUntil( this );
	}
	else if ( changed_obj != drawn_obj )
	{
	    dirty = true;
	    di_created = false;
	}

	return 0;
    }

    /**
     * Computes the copy count, clones the template that many times into a new container, and
     * builds the transform chain that pmDICreate evaluates.
     */
    void pmHICreate( GlgMessage message )
    {
	GlgObject mult_obj, path_xform, drawn_obj, obj = null;
	GlgXform xform_obj, tr_xform_obj;
	int count;
	int pos_type, path_factor, limit;
	int use_path, use_origin;
	String name;

	needs_update = true;

	// The incoming message is replaced by a fresh index-6 message that sets up the path factor and
	// position type data so their xf_value is current; the message goes back to the cache
	// afterwards.
	message = GlgUtil.NewMessage( 6 );

	((GlgDataPoint)path_factor_obj).data_obj.obSendMessage( message );
	((GlgDataPoint)pos_type_obj).data_obj.obSendMessage( message );

	if ( message != null )
	{
	    GlgUtil.FreeCacheObject(
		GlgGlobal.message_array[message.index], message );

	    message.init();
	    message = null;
	}

	path_factor = (int)(
	    (GlgDDataValue)((GlgDataPoint)path_factor_obj).data_obj ).xf_value;

	pos_type = (int)(
	    (GlgDDataValue)((GlgDataPoint)pos_type_obj).data_obj ).xf_value;

	// Example: path factor 5 gives 5 copies, position type 2 adds one for 6, and limit 4 caps it
	// at 4; a negative result becomes 0.
	count = path_factor;

	if ( pos_type == 2
	     && count != 0 )
	    count++;

	limit = this.limit;

	if ( limit != 0 )
	    count = count < limit ? count : limit;

	if ( count <= 0 )
	    count = 0;

	path_xform = this.path_xform;
	mult_obj = this.mult_obj;

	// With no copies the method returns here, leaving xform_obj and scale_xform_obj unchanged.
	if ( count == 0 )
	{
	    this.drawn_obj = null;
	    return;
	}

	drawn_obj = new GlgDynArray( 1, count, 0 );

	drawn_obj.draw_mode = this.draw_mode;
	this.drawn_obj = drawn_obj;

	use_path = ( this.dont_use_path ) ? 0 : 1;
	use_origin = ( this.dont_use_origin ) ? 0 : 1;

	// Each copy gets the template's name followed by its index, so a template named "bar" yields
	// "bar0", "bar1" and so on.
	name = mult_obj.name;
	mult_obj.name = null;

	// Chain: a type-3 transform on src_origin_obj, kept as scale_xform_obj, is combined through
	// type 18 with the type-2 origin transform when the origin is used, then with path_xform when
	// the path is used.
	if ( use_origin != 0 )
	    xform_obj = new GlgXform( 1, 2, src_origin_obj, origin_obj );
	else
	    xform_obj = null;

	tr_xform_obj = new GlgXform( 1, 3, src_origin_obj, null );
	scale_xform_obj = tr_xform_obj;

	if ( xform_obj != null )
	    tr_xform_obj = new GlgXform( 1, 18, tr_xform_obj, xform_obj );

	if ( use_path != 0 )
	{
	    if ( tr_xform_obj != null )
		this.xform_obj = new GlgXform(
		    1, 18, tr_xform_obj, path_xform );
	    else
		this.xform_obj = path_xform;
	}
	else
	{
	    // Without the path the container itself carries the chain and copies get no individual
	    // transform.
	    this.xform_obj = null;
	    drawn_obj.xform = tr_xform_obj;
	}

	for ( int i=0; i<count; i++ )
	{
	    obj = ( mult_obj != null ) ?
		mult_obj.obCloneTop( clone_type, null ) : null;

	    // Each copy gets its own type-5 transform; when the clone already had a transform, the new
	    // one becomes obj2 of a type-18 wrapper, which pmDICreate unwraps.
	    if ( use_path != 0 )
	    {
		xform_obj = new GlgXform( 1, 5, null, null );

		if ( obj.xform != null )
		    xform_obj = new GlgXform( 1, 18, obj.xform, xform_obj );

		obj.xform = xform_obj;
	    }

	    if ( name != null )
		obj.name = new StringBuffer(
		    name ).append( i ).toString();

	    ((GlgContainer)drawn_obj).Add( obj, 0, 0, null, null );
	}

	// These position types hide the last copy.
	switch ( pos_type )
	{
	// obj still refers to the last clone added in the loop; its visibility data is set to 0.
	case 3:
	case 4:
	    ((GlgDDataValue)
	     ((GlgDataPoint)((GlgDrawable)obj).visibility).data_obj).value = 0.0;
	    break;
	}

	mult_obj.name = name;
    }

    /**
     * Derives a start fraction from shift and position type, fills the multiplied resource if
     * needed, sets the per-axis scale, then for each copy writes its fraction into the path's
     * factor data, evaluates xform_obj and copies the resulting matrix into that copy's transform.
     */
    void pmDICreate( GlgMessage message )
    {
	GlgObject mult_obj, drawn_obj, obj;
	GlgObject xform_obj, path_xform, scale_xform_obj;
	GlgObject min_obj = null, max_obj = null, min_data, max_data;
	GlgObject scale_data, factor_data, mult_xform, xform;
	double start_pos, shift, pos_offset, step, frac = 0.,
	    scale_factor, map_scale, drawing_range;
	double len, position;
	int log_type, inversed;
	int min_max_found = 0;
	boolean map;
	int pos_type;
	int path_factor;
	int minor_factor;
	int total_size, count, limit;

	xform_obj = this.xform_obj;

	// Returns early only when there is neither a composite transform nor a pending
	// multiplied-resource update.
	if ( xform_obj == null
	     && !needs_update )
	    return;

	mult_obj = this.mult_obj;

	drawn_obj = this.drawn_obj;

	if ( drawn_obj == null )
	    return;

	pos_type = (int)(
	    (GlgDDataValue)((GlgDataPoint)pos_type_obj).data_obj ).xf_value;

	path_factor = (int)(
	    (GlgDDataValue)((GlgDataPoint)path_factor_obj).data_obj ).xf_value;

	minor_factor = (int)(
	    (GlgDDataValue)((GlgDataPoint)minor_factor_obj).data_obj ).xf_value;

	// A non-positive minor factor counts as 1, making total_size equal to path_factor.
	if ( minor_factor <= 0 )
	    minor_factor = 1;

	total_size = path_factor * minor_factor;

	count = path_factor;

	if ( pos_type == 2
	     && count != 0 )
	    count++;

	limit = this.limit;

	if ( limit != 0 )
	    count = count < limit ? count : limit;

	if ( count <= 0 )
	    count = 0;

	// The shift is expressed in intervals: a shift value of 1 with path factor 4 moves every copy
	// by 0.25.
	shift = ( (GlgDDataPoint)shift_obj ). xf_value / path_factor;

	// Example with path factor 4: types 2, 4 and 6 start at 0, types 3 and 5 at 0.25, others at
	// 0.125, the middle of the first interval; with minor factor 2 the default becomes 0.5/8 + 1/8
	// = 0.1875.
	switch ( pos_type )
	{
	case 2:
	case 4:
	case 6:
	    pos_offset = 0.;
	    break;

	case 3:
	case 5:
	    pos_offset = 1. / path_factor;
	    break;

	default:
	    if ( minor_factor > 1 )
		pos_offset = ( 0.5 / total_size ) +
		    ( 1. / total_size ) * ( minor_factor - 1. );
	    else
		pos_offset = 0.5 / path_factor;
	    break;
	}

	start_pos = shift + pos_offset;
	
	// Wrap start_pos into the first interval.

	step = 1. / path_factor;

	// Example with path factor 4: a start of 0.6 becomes 0.35, then 0.1. The tolerance keeps a
	// start of exactly 0.25 in place, and a negative start is left unchanged.
	while ( start_pos > step + 1e-06 )
	    start_pos -= step;

	// needs_update stays true only when SetMultipliedResource reports that it wrote at least one
	// value.
	if ( mult_obj.multipliedResource && needs_update )
	    needs_update =
		SetMultipliedResource( this, drawn_obj, start_pos );
	else
	    needs_update = false;

	if ( xform_obj == null )
	    return;

	log_type = ( (int)((GlgDDataPoint)log_type_obj).xf_value != 0 ) ? 1 : 0;
	inversed = ( (int)((GlgDDataPoint)inversed_obj).xf_value != 0 ) ? 1 : 0;

	scale_xform_obj = this.scale_xform_obj;
	path_xform = this.path_xform;

	map_scale = 1.;

	// Path types 2 and 6 supply explicit endpoints; for types 7, 8 and 9 mapping applies only when
	// map_coord is 1, 2 or 3 respectively, and the extent comes from the path's first data value;
	// other path types disable mapping.
	if ( map_coord != 0 )
	{
	    map = true;

	    switch ( ((GlgXform)path_xform).type )
	    {
	    case 2:
		min_obj = ((GlgXform)path_xform).obj1;
		max_obj = ((GlgXform)path_xform).obj2;
		min_max_found = 1;
		break;

	    case 6:
		obj = ((GlgXform)path_xform).obj1;
		min_obj = (GlgObject)((GlgDynArray)obj).array[0];
		max_obj = (GlgObject)((GlgDynArray)obj).array[
		    ((GlgDynArray)obj).size - 1];
		min_max_found = 1;
		break;

	    case 7:
		map = ( map_coord == 1 );
		break;

	    case 8:
		map = ( map_coord == 2 );
		break;

	    case 9:
		map = ( map_coord == 3 );
		break;

	    default:
		map = false;
		break;
	    }

	    if ( map )
	    {
		if ( min_max_found != 0 )
		{
		    min_data = ((GlgDataPoint)min_obj).data_obj;
		    max_data = ((GlgDataPoint)max_obj).data_obj;

		    // Endpoints whose setup is not valid are set up with a temporary index-6 message
		    // before their xf_value is read.
		    if ( !min_data.setup_valid || !max_data.setup_valid )
		    {
			GlgMessage data_msg = GlgUtil.NewMessage( 6 );

			min_data.obSendMessage( data_msg );
			max_data.obSendMessage( data_msg );

			if ( data_msg != null )
			{
			    GlgUtil.FreeCacheObject(
				GlgGlobal.message_array[data_msg.index],
				data_msg );
			    data_msg.init();
			    data_msg = null;
			}
		    }

		    switch ( map_coord )
		    {
		    case 2:
			drawing_range =
			    ((GlgGDataValue)max_data).xf_value.y -
			    ((GlgGDataValue)min_data).xf_value.y;
			break;

		    case 3:
			drawing_range =
			    ((GlgGDataValue)max_data).xf_value.z -
			    ((GlgGDataValue)min_data).xf_value.z;
			break;

		    default:
			drawing_range =
			    ((GlgGDataValue)max_data).xf_value.x -
			    ((GlgGDataValue)min_data).xf_value.x;
			break;
		    }

		    if ( drawing_range < 0. )
			drawing_range = -drawing_range;
		}
		else
		    drawing_range = ((GlgDDataValue)((GlgDataPoint)
			((GlgXform)path_xform).obj1).data_obj).xf_value;

		// The scale is the extent over twice the screen's coordinate span; for example an extent
		// of 400 with coord_span_x 1000 gives 0.2.
		switch ( map_coord )
		{
		case 2:
		    map_scale = drawing_range / (2 *
			((GlgScreen)((GlgViewport)viewport).screen).coord_span_y);
		    break;

		case 3:
		    map_scale = drawing_range / (2 *
			((GlgScreen)((GlgViewport)viewport).screen).coord_span_x);
		    break;

		default:
		    map_scale = drawing_range / (2 *
			((GlgScreen)((GlgViewport)viewport).screen).coord_span_x);
		    break;
		}
	    }
	}

	// scale_data is the point held by scale_xform_obj, built in pmHICreate.
	scale_data = ((GlgDataPoint)((GlgXform)scale_xform_obj).obj2).data_obj;

	// Selected axes get map_scale / path_factor, for example 0.2 / 4 = 0.05, the others get 1, and
	// scale_factor_obj receives the reciprocal, 20 in that example.
	scale_factor = map_scale / path_factor;

	if ( scale_x )
	    ((GlgGDataValue)scale_data).value.x = scale_factor;
	else
	    ((GlgGDataValue)scale_data).value.x = 1.0;

	if ( scale_y )
	    ((GlgGDataValue)scale_data).value.y = scale_factor;
	else
	    ((GlgGDataValue)scale_data).value.y = 1.0;

	if ( scale_z )
	    ((GlgGDataValue)scale_data).value.z = scale_factor;
	else
	    ((GlgGDataValue)scale_data).value.z = 1.0;

	// A written value is pushed with obChangeUntil only when its setup is valid; every value
	// written below follows the same pattern.
	if ( scale_data.setup_valid )
	    scale_data.obChangeUntil( this );

	// Set the scale factor.

	obj = ((GlgDataPoint)scale_factor_obj).data_obj;
	((GlgDDataValue)obj).value = 1. / scale_factor;

	if ( obj.setup_valid )
	    obj.obChangeUntil( this );

	// Copies of a template with its own xform keep the matrix xform in obj2.

	mult_xform = this.mult_obj.xform;

	// factor_data is the path's position parameter; writing a fraction there and evaluating
	// xform_obj yields the matrix for that point on the path.
	factor_data = ((GlgDataPoint)
	    ((GlgXform)path_xform).xfGetFactor() ).data_obj;

	// One index-6 message targeting this series is reused for every copy and freed after the loop.
	message = GlgUtil.NewMessage( 6 );

	((GlgSetupMessage )message ).object = this;

	for ( int i=0; i<count; i++ )
	{
	    mult_obj = (GlgObject)( (GlgDynArray)drawn_obj ).array[i];

	    xform = mult_obj.xform;

	    if ( mult_xform != null )
		xform = ((GlgXform)xform).obj2;

	    // Example with start 0.125 and path factor 4: copies sit at 0.125, 0.375, 0.625 and 0.875;
	    // with minor factor 2 the step i/8*2 is still 0.25.
	    if ( minor_factor != 0 )
		frac = start_pos +
		    (double)i / total_size * minor_factor;
	    else
		frac = start_pos +
		    (double)i / path_factor;

	    if ( inversed != 0 )
		position = 1. - frac;
	    else
		position = frac;

	    ((GlgDDataValue)factor_data).value = position;

	    // Log spacing maps p to log10(1 + p*N) / log10(N + 1); with N = 9 and p = 0.5 this gives
	    // about 0.740, and a non-positive argument gives 0.
	    if ( log_type != 0 )
	    {
		len = 1. + position * path_factor;

		if ( len > 0. )
		    position = Math.log( len ) / Math.log( 10.0 ) /
			( Math.log( path_factor + 1.0 ) / Math.log( 10.0 ) );
		else
		    position = 0.0;

		((GlgDDataValue)factor_data).value = position;
	    }

	    if ( factor_data.setup_valid )
		factor_data.obChangeUntil( this );

	    // Copying the evaluated matrix lets each copy keep its own position after the shared
	    // factor changes for the next copy.
	    xform_obj.obSendMessage( message );

	    ((GlgMatrix)((GlgXform)xform).obj1).
		CopyMatrix( ((GlgXform)xform_obj).matrix );

	    if ( xform.setup_valid )
		xform.obChangeUntil( this );
	}

	if ( message != null )
	{
	    GlgUtil.FreeCacheObject(
		GlgGlobal.message_array[message.index], message );

	    message.init();
	    message = null;
	}

	switch ( pos_type )
	{
	case 3:
	case 4:
	    break;

	// Acts only when the template's visibility is a constant 1 with no transform or constraint;
	// frac is the last copy's fraction and mult_obj now refers to the last copy. Example: position
	// type 2, path factor 4 and shift 0.5 put the last of five copies at 1.125, which is hidden;
	// with no shift it sits at 1.0 and stays visible.
	default:
	    // Hide the last copy if it lies past the end of the path.

	    obj = ((GlgDataPoint)((GlgDrawable)this.mult_obj).visibility).data_obj;

	    if ( obj.xform == null && obj.constraint == 0
		 && ((GlgDDataValue)obj).value == 1.0 )
	    {
		if ( frac - 1e-06 > 1. )
		    GlgUtil.obSetVisibility( mult_obj, 0, this );
		else
		    GlgUtil.obSetVisibility( mult_obj, 1, this );
	    }
	    break;
	}
    }

    /**
     * Walks the container, a list when its type is 10 and otherwise a dynamic array, and writes
     * each element's $MValue resource; returns true only if at least one numeric value was
     * written.
     */
    static boolean SetMultipliedResource( GlgObject owner, GlgObject drawn_obj, double start_pos )
    {
	GlgObject elem, obj, mvf, color_obj;
	int multiplier, size;
	boolean integer_range;
	boolean found = false;

	color_obj = null;

	switch ( owner.type )
	{
	case 21:
	    multiplier = (int)(
		(GlgDDataValue)((GlgDataPoint)
		    ((GlgSeries)owner).path_factor_obj)
		.data_obj).value;

	    integer_range = ((GlgSeries)owner).integer_range;
	    break;

	case 24:
	    multiplier = (int)(
		(GlgDDataValue)((GlgDataPoint)
		    ((GlgPolyline)owner).path_factor_obj)
		.data_obj).value;

	    integer_range = ((GlgPolyline)owner).integer_range;
	    break;

	// An owner of any other type behaves as integer range with multiplier 1.
	default:
	    multiplier = 1;
	    integer_range = true;
	    break;
	}

	// With integer range each element gets its index; otherwise it gets i / multiplier +
	// start_pos, so a factor of 4 and a start of 0.125 give 0.125, 0.375 and so on.
	if ( integer_range )
	{
	    start_pos = 0.;
	    multiplier = 1;
	}

	// The container's cursor is reset first because both branches of the loop advance it.
	if ( drawn_obj.type == 10 )
	    ((GlgList)drawn_obj).current_index = ((GlgList)drawn_obj).start;
	else
	    ((GlgDynArray)drawn_obj).current_index = -1;

	size = ( drawn_obj.type == 10 ) ?
	    ((GlgList)drawn_obj).size : ((GlgDynArray)drawn_obj).size;

	for ( int i=0; i<size; i++ )
	{
	    if ( drawn_obj.type == 10 )
		elem = (GlgObject)((GlgList)drawn_obj).lsGetElemSetNext();
	    else
		elem = (GlgObject)((GlgDynArray)drawn_obj).array[
		    ++((GlgDynArray)drawn_obj).current_index];

	    // A type-3 element is a data point and is searched through its data object.
	    if ( elem.type == 3 )
		obj = ((GlgDataPoint)elem).data_obj;
	    else
		obj = elem;

	    // Get resource.

	    mvf = (GlgObject)GlgResUtil.obGetTypedResourceGen(
		obj, "$MValue", 4, false, false, false );

	    // The walk stops at the first element without the resource, so later elements keep their
	    // values.
	    if ( mvf == null )
		break;

	    if ( mvf.type != 2 )
	    {
		GlgGlobal.ErrorHandler(
		    "Incorrect type of the multiplyed resource.", false );
		return false;
	    }

	    // Only value type 2 is written; type 3 prints a message and is skipped, and any other type
	    // aborts with false.
	    switch ( ((GlgDataValue)mvf).type )
	    {
	    case 2:
		found = true;

		((GlgDDataValue)mvf).value = (double)i / multiplier + start_pos;
		break;

	    case 3:
		System.out.println(
		    "Color Palettes with Series are not supported in Java - explode the Series." );

		if ( color_obj == null &&
		     ((GlgViewported)drawn_obj).viewport == null )
		    GlgGlobal.ErrorHandler( "Color object is required.", false );
		break;

	    default:
		GlgGlobal.ErrorHandler(
		    "Incorrect type of the multiplyed resource.",
		    false );
		return false;
	    }

	    if ( mvf.setup_valid )
		mvf.obChangeUntil( owner );
	}

	return found;
    }

    /**
     * Object parameters are returned as they are; scalar fields are wrapped in new double values,
     * with booleans as 1 or 0. Unknown ids are reported and yield null.
     */
    public Object GetSpecAttribute( int attr_id )
    {
	switch( attr_id )
	{
	case 50:
	    return path_xform;

	case 51:
	    return path_factor_obj;

	case 79:
	    return minor_factor_obj;

	case 69:
	    return pos_type_obj;

	case 148:
	    return GlgUtil.NewDoubleValue( limit );

	case 70:
	    return GlgUtil.NewDoubleValue( map_coord );

	case 71:
	    return GlgUtil.NewDoubleValue( scale_x ? 1 : 0 );

	case 72:
	    return GlgUtil.NewDoubleValue( scale_y ? 1 : 0 );

	case 73:
	    return GlgUtil.NewDoubleValue( scale_z ? 1 : 0 );

	case 74:
	    return GlgUtil.NewDoubleValue( dont_use_path ? 1 : 0 );

	case 104:
	    return GlgUtil.NewDoubleValue( dont_use_origin ? 1 : 0 );

	case 105:
	    return GlgUtil.NewDoubleValue( integer_range ? 1 : 0 );

	case 106:
	    return GlgUtil.NewDoubleValue( clone_type );

	case 101:
	    return log_type_obj;

	case 54:
	    return mult_obj;

	case 140:
	    return drawn_obj;

	case 80:
	    return shift_obj;

	case 121:
	    return scale_factor_obj;

	case 127:
	    return inversed_obj;

	case 64:
	    return GlgUtil.NewDoubleValue( draw_mode );

	case 159:
	    return origin_obj;

	case 160:
	    return src_origin_obj;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return null;
	}
    }

    /**
     * Ids 159 and 160 can be read but not set here and fall into the error branch. For data-point
     * parameters, a current field of type 3 receives the value through SetAttr; otherwise the
     * field is replaced, and a null value returns false after the field has already been set to
     * null.
     */
    public boolean SetSpecAttribute( int attr_id, Object value )
    {
	switch( attr_id )
	{
	case 50:
	    path_xform = (GlgObject)value;
	    break;

	case 51:
	    if ( path_factor_obj != null &&
	    	 path_factor_obj.type == 3 )
	    {
		if ( !GlgAttribute.SetAttr( path_factor_obj, value ) )
		    return false;
	    }
	    else
	    {
		path_factor_obj = (GlgObject)value;
	    
		if ( path_factor_obj == null )
		    return false;
	    }
	    break;

	case 79:
	    if ( minor_factor_obj != null &&
	    	 minor_factor_obj.type == 3 )
	    {
		if ( !GlgAttribute.SetAttr( minor_factor_obj, value ) )
		    return false;
	    }
	    else
	    {
		minor_factor_obj = (GlgObject)value;
	    
		if ( minor_factor_obj == null )
		    return false;
	    }
	    break;

	case 69:
	    if ( pos_type_obj != null &&
	    	 pos_type_obj.type == 3 )
	    {
		if ( !GlgAttribute.SetAttr( pos_type_obj, value ) )
		    return false;
	    }
	    else
	    {
		pos_type_obj = (GlgObject)value;
	    
		if ( pos_type_obj == null )
		    return false;
	    }
	    break;

	case 148:
	    // Scalar ids expect a GlgDouble whose dvalue is truncated toward zero, so a flag set to
	    // 0.7 reads as false.
	    limit = (int)((GlgDouble)value).dvalue;
	    break;

	case 70:
	    map_coord = (byte)((GlgDouble)value).dvalue;
	    break;

	case 71:
	    scale_x = ( (int)((GlgDouble)value).dvalue != 0 );
	    break;

	case 72:
	    scale_y = ( (int)((GlgDouble)value).dvalue != 0 );
	    break;

	case 73:
	    scale_z = ( (int)((GlgDouble)value).dvalue != 0 );
	    break;

	case 74:
	    dont_use_path = ( (int)((GlgDouble)value).dvalue != 0 );
	    break;

	case 104:
	    dont_use_origin = ( (int)((GlgDouble)value).dvalue != 0 );
	    break;

	case 105:
	    integer_range = ( (int)((GlgDouble)value).dvalue != 0 );
	    break;

	case 106:
	    clone_type = (byte)((GlgDouble)value).dvalue;
	    break;

	case 101:
	    if ( log_type_obj != null &&
	    	 log_type_obj.type == 3 )
	    {
		if ( !GlgAttribute.SetAttr( log_type_obj, value ) )
		    return false;
	    }
	    else
	    {
		log_type_obj = (GlgObject)value;
	    
		if ( log_type_obj == null )
		    return false;
	    }
	    break;

	case 54:
	    mult_obj = (GlgObject)value;
	    break;

	case 140:
	    drawn_obj = (GlgObject)value;
	    break;

	case 80:
	    if ( shift_obj != null &&
	    	 shift_obj.type == 3 )
	    {
		if ( !GlgAttribute.SetAttr( shift_obj, value ) )
		    return false;
	    }
	    else
	    {
		shift_obj = (GlgObject)value;
	    
		if ( shift_obj == null )
		    return false;
	    }
	    break;

	case 121:
	    if ( scale_factor_obj != null &&
	    	 scale_factor_obj.type == 3 )
	    {
		if ( !GlgAttribute.SetAttr( scale_factor_obj, value ) )
		    return false;
	    }
	    else
	    {
		scale_factor_obj = (GlgObject)value;
	    
		if ( scale_factor_obj == null )
		    return false;
	    }
	    break;

	case 127:
	    if ( inversed_obj != null &&
	    	 inversed_obj.type == 3 )
	    {
		if ( !GlgAttribute.SetAttr( inversed_obj, value ) )
		    return false;
	    }
	    else
	    {
		inversed_obj = (GlgObject)value;
	    
		if ( inversed_obj == null )
		    return false;
	    }
	    break;

	case 64:
	    draw_mode = (byte)((GlgDouble)value).dvalue;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return false;
	}

	return true;
    }

    /**
     * Indexes not listed return 0 without any action.
     */
    public int SendMessage( GlgMessage message )
    {
	switch ( message.index )
	{
	case 5:
	    return pmHISetup( message );

	case 6:
	    return pmDISetup( message );

	case 7:
	    return pmReset( message );

	case 16:
	    return obAddToDrawList( message );

	case 17:
	    return obDeleteFromDrawList( message );

	case 19:
	    return pmChange( message );

	// These indexes reach only the generated copies.
	case 22:
	case 23:
	case 37:
	case 38:
	case 39:
	    return pmTraverseDrawn( message );

	case 24:
	case 25:
	    return pmTraverseCP( message );

	case 26:
	    return pmTraverseAllPoints( message );

	case 29:
	case 30:
	case 31:
	case 32:
	    return pmTraverseSaved( message );

	case 33:
	case 34:
	case 40:
	    return pmTraverseAll( message );

	case 35:
	    return pmReadWrite( message );

	default:
	    return 0;
	}
    }

}
