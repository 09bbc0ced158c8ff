/*
 * Draws a smooth curve by turning an array of control points into the generated points of an inner
 * polygon, which is what actually gets drawn. SendMessage routes each message by index to a
 * handler for setup, reset, change, draw, traversal or read/write. Hierarchy setup (bzHICreate)
 * fills the polygon with clones of first_point_obj, sized from the control point count, the
 * resolution and the polygon's open type. Display setup (bzDICreate) then sets each of those
 * points by multiplying a cubic parameter vector by a basis matrix and a matrix of four
 * consecutive control points. The scratch control list and the transform chain are static, so
 * every spline shares them; they are created on the first bzDICreate call. Container calls go
 * straight to the control point array.
 */
package com.syrilor;

/**
 * The GlgSpline class implements a GLG spline object.
 */
public class GlgSpline  extends GlgDrawable implements GlgInterface, GlgContainer
{
    /**
     * Spline type part; bzDICreate reads its xf_value to pick the basis matrix in bzSetupBZMatrix.
     */
    GlgObject    type_obj;
    /**
     * Resolution part; each segment yields resolution + 1 generated points, so 10 gives 11 points
     * per segment.
     */
    GlgObject    resolution_obj;
    /**
     * Polygon whose point array receives the generated points; that array is marked not saveable
     * in every constructor.
     */
    GlgObject    polygon_obj;
    /**
     * Control points; the container methods and attribute 25 both act on this array.
     */
    GlgObject    pt_array;
    /**
     * Template point; bzHICreate adds it as the first generated point and clones it for all the
     * others.
     */
    GlgObject    first_point_obj;

    /**
     * Scratch list of control point data objects, including the extra end points; it is shared by
     * every spline and refilled on each bzDICreate call.
     */
    static GlgObject gcont_points = null;
    /**
     * bz_xform holds the basis matrix; bz_concat_xform joins it with a second transform whose
     * matrix bzDICreate loads with control point coordinates.
     */
    static GlgObject bz_concat_xform = null, bz_xform = null;

/*
*---------------------------------------------------------------------
* Set of methods to implement a GLG container
*---------------------------------------------------------------------
*/
    public boolean Add( Object obj, int index, int relation_type, 
	Object rel_obj, Object key )
    {  return ((GlgContainer)pt_array).Add( obj, index, relation_type, 
	    rel_obj, key );
    }

    /**
     * Delete, Find, FindBy and GetSize, like Add, forward their arguments unchanged to pt_array,
     * so pt_array must implement GlgContainer.
     */
    public boolean Delete( Object obj, int index, int relation_type, 
	Object rel_obj, Object key )
    {  return ((GlgContainer)pt_array).Delete( obj, index, relation_type,
 	    rel_obj, key );
    }

    public Object Find( Object obj, int index, int relation_type, 
	Object rel_obj, int key )
    {  return ((GlgContainer)pt_array).Find( obj, index, relation_type,
	    rel_obj, key );
    }

    public Object FindBy( int index, int relation_type, Object key )
    {  return ((GlgContainer)pt_array).FindBy( index, relation_type, key );
    }

    public int GetSize()
    {  return ((GlgContainer)pt_array).GetSize();
    }

/*
*--------------------------------------------------------------------
* Method GlgSpline
*--------------------------------------------------------------------
*/
    public GlgSpline( int num_points, GlgObject points )
    {
	type = 31;
	class_level = 3;

	// The type starts at 2; bzSetupBZMatrix keeps its first basis for type 1, so this spline
	// begins with the default basis.
	type_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)type_obj).data_obj).value = 2.;

	// Resolution 10 gives 11 points per curve segment.
	resolution_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)resolution_obj).data_obj).value = 10.;

	/*
	 * Create first point using a general purpose data point that
	 * can store any type of data.
	 */
	first_point_obj = new GlgGDataPoint( 1, null );

	/* Create the underlying polygon used to draw the curve. */
	polygon_obj = new GlgPolygon( -1, null );
	((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable =
	        true;

	// A supplied points array is used as given, not copied, after any attributes are stripped from
	// it.
	if( points != null )
	{  pt_array = points;

	    /* Strip the attributes off points array if any */
	    if( pt_array.class_level == 3 )
		GlgUtil.cpStripToSimple( pt_array );
	}
	else
	{
	    /* No points supplied - create default array */
	    if( num_points < 3 )
		num_points = 3;

	    // num_points is at least 3 here, because smaller values, including zero or negative ones,
	    // were raised to 3.
	    pt_array = GlgUtil.CreateDefPtArray( 9, 3, 1, num_points );
	}

	// obCreate runs only after every part field has been assigned.
	obCreate();
    }

/*
*--------------------------------------------------------------------
* Method Clone 
*--------------------------------------------------------------------
*/
    public GlgObject Clone( GlgMessage msg )
    {
	// Cloning goes through the copy constructor below, which clones each part with the same
	// message.
	return new GlgSpline( this, msg );
    }

/*
*--------------------------------------------------------------------
* Constructor GlgSpline( GlgObject o, GlgMessage msg )
*--------------------------------------------------------------------
* Copy constructor. Creates a clone of the original spline.
*/
    GlgSpline( GlgObject o, GlgMessage msg )
    {
	type = 31;
	class_level = 3;

	// Each part is cloned on its own, and a null part in the source stays null in the clone.
	type_obj = ((GlgSpline)o).type_obj==null ? 
			null : ((GlgSpline)o).type_obj.obClone( msg );
	resolution_obj = ((GlgSpline)o).resolution_obj==null ? 
			null : ((GlgSpline)o).resolution_obj.obClone( msg );
	first_point_obj = ((GlgSpline)o).first_point_obj==null ?
			null : ((GlgSpline)o).first_point_obj.obClone( msg );
	polygon_obj = ((GlgSpline)o).polygon_obj==null ?
		          null : ((GlgSpline)o).polygon_obj.obClone( msg );
	// The control points are cloned too, so the copy does not share them with the source.
	pt_array = ((GlgSpline)o).pt_array==null ? 
			null : ((GlgSpline)o).pt_array.obClone( msg );

	/* The polygon's points are generated and are not saved. */
	((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable =
	        true;
    }

/*
*--------------------------------------------------------------------
* Constructor GlgSpline( GlgMessage msg )
*--------------------------------------------------------------------
* Constructor that gets called for object file loading.
*/
    GlgSpline( GlgMessage msg )
    {
	type = 31;
	class_level = 3;

	// Loading reads every part in the same order that bzReadWrite writes them; polygon_obj must be
	// non-null once it returns.
	bzReadWrite( msg );

	((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable =
	        true;
    }

/*
*--------------------------------------------------------------------
* Method bzReadWrite
*--------------------------------------------------------------------
* The function that gets called for object file read/write operation.
*/
    int bzReadWrite( GlgMessage msg )
    {
	// One routine serves both directions: stream type 35 writes each part, and any other type
	// reads it. Both sides must therefore keep the field order type, resolution, polygon, points,
	// first point.
	GlgStream stream = ((GlgSLMessage)msg).stream;

	/* For older format: add spline type */

	if( msg.index == 36 &&
	    ((GlgSLMessage)msg).version < 49 )
	{
	    // For message 36 at versions below 49 the stream holds no type part, so no read takes
	    // place and type 1 is created instead.
	    type_obj = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue)((GlgDataPoint)type_obj).data_obj).value = 1.;
	}
	else
	if( stream.stream_type == 35 )
	    stream.WriteObject( type_obj );
	else
	    type_obj = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( resolution_obj );
	else
	    resolution_obj = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( polygon_obj );
	else
	    polygon_obj = stream.ReadObject();

	if( stream.stream_type == 35 )
	    stream.WriteObject( pt_array );
	else
	    pt_array = stream.ReadObject();

	/* Older format didn't have the first point 
	 */
	if( msg.index == 36 &&
	    ((GlgSLMessage)msg).version < 48 )
	{
	    // For message 36 at versions below 48 no first point is stored, so a fresh general data
	    // point takes its place.
	    first_point_obj =
		new GlgGDataPoint( 1, null );
	}
	else
	if( stream.stream_type == 35 )
	    stream.WriteObject( first_point_obj );
	else
	    first_point_obj = stream.ReadObject();

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzHISetup
*--------------------------------------------------------------------
*/
    int bzHISetup( GlgMessage msg )
    {
	// The order matters: parts and control points are set up first, the polygon points are created
	// next, and only then is the polygon traversed, so the new points get set up as well.
	bzTraversePart( msg );

	bzTraverseCPPoints( msg );

	/* Create the spline points */
	bzHICreate( msg );

	/* Traverse the poly */
	polygon_obj.obSendMessage( msg );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzDISetup
*--------------------------------------------------------------------
*/
    int bzDISetup( GlgMessage msg )
    {
	bzTraversePart( msg );

	bzTraverseCPPoints( msg );

	/* If curve changed, recalculate the spline points */
	if( !((GlgDrawable)this).di_created )
	{
	    bzDICreate( msg );
	    ((GlgDrawable)this).di_created = true;
	}

	/* Traverse the poly */
	polygon_obj.obSendMessage( msg );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzReset
*--------------------------------------------------------------------
*/
    int bzReset( GlgMessage msg )
    {
	// After the traversal, the generated points are flushed, because bzHICreate appends them again
	// on the next hierarchy setup.
	bzTraversePart( msg );

	bzTraverseCPPoints( msg );

	/* Traverse the poly */
	polygon_obj.obSendMessage( msg );

	/* Flush the generated points of the poly */
	((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).Flush(
	        0 );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzTraversePart
*--------------------------------------------------------------------
*/
    int bzTraversePart( GlgMessage msg )
    {
	/* Send message to type object */
	type_obj.obSendMessage( msg );

	/* Send message to resolution object */
	resolution_obj.obSendMessage( msg );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzTraverseCP
*--------------------------------------------------------------------
*/
    int bzTraverseCP( GlgMessage msg )
    {
	/* Traverse the control point array */
	pt_array.obSendMessage( msg );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzTraverseCPPoints
*--------------------------------------------------------------------
*/
    int bzTraverseCPPoints( GlgMessage msg )
    {
	/* Traverse the control point array */
	GlgMessage.Traverse( pt_array, msg );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzTraverseAllPoints
*--------------------------------------------------------------------
*/
    int bzTraverseAllPoints( GlgMessage msg )
    {
	/* Traverse the array of points */
	pt_array.obSendMessage( msg );

	/* Traverse the poly */
	polygon_obj.obSendMessage( msg );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzTraverseSaved
*--------------------------------------------------------------------
*/
    int bzTraverseSaved( GlgMessage msg )
    {
	/* Send message to part */
	bzTraversePart( msg );

	/* Traverse the points and the poly */
	bzTraverseAllPoints( msg );

	/* Send the first point in case it is dynamic */
	first_point_obj.obSendMessage( msg );

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzChange
*--------------------------------------------------------------------
*/
    int bzChange( GlgMessage msg )
    {
	// The handling depends on which part changed.
	GlgObject o = ((GlgBaseChangeMessage)msg).changed_obj;

	// Resolution changes the number of generated points, so only the hierarchy is invalidated and
	// bzHICreate runs again.
	if( o == resolution_obj )
	{
	    ((GlgDrawable)this).hi_valid = false;
	}
	else
	if( o == polygon_obj )
	{
	    // Among polygon changes, only a change to its open type data matters, because the open
	    // type also changes the point count. Other polygon attribute changes need nothing here.
	    if( ((GlgBaseChangeMessage)msg).other_obj ==
	        ((GlgDataPoint)((GlgPolygon)polygon_obj).open_type).data_obj )
	    {
		((GlgDrawable)this).dirty = true;
		((GlgDrawable)this).hi_valid = false;
	    }
	}
	else
	{
	    ((GlgDrawable)this).dirty = true;
	    ((GlgDrawable)this).di_created = false;
	}

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzHICreate
*--------------------------------------------------------------------
*/
    int bzHICreate( GlgMessage msg )
    {
	GlgObject plg, pts, point;
	int open_type, resolution, num_out_bz_pts;
	int max_bz_pts, j;

	plg = polygon_obj;

	// Both values are cast to int, so a fractional resolution is truncated.
	open_type = (int)( ((GlgDDataValue)
		((GlgDataPoint)((GlgPolygon)plg).open_type).data_obj).value );
	   
	resolution = (int)( ((GlgDDataValue)
		((GlgDataPoint)resolution_obj).data_obj).value );

	/* Compute number of out points: open splines have one segment
	 * less and two extra end points.
	 */
	num_out_bz_pts = (((GlgDynArray)pt_array).size -
			  ( open_type == 1 ? 1 : 0 )) *
			 ( resolution + 1 ) + ( open_type == 1 ? 2 : 0 );

	// With 4 control points and resolution 10, a closed curve gives 4 × 11 = 44 points, and an
	// open curve (open type 1) gives 3 × 11 + 2 = 35. The count never drops below 2.
	if( num_out_bz_pts > 2 )
	    max_bz_pts = num_out_bz_pts;
	else
	    max_bz_pts = 2;
    
	// Points are added to whatever the polygon array already holds; bzReset is what empties it.
	pts = ((GlgPolygon)plg).pt_array;

	/* Fill with the first point first */
	point = first_point_obj;
	((GlgContainer)pts).Add( point, 0, 0, null, null );

	/* Fill with clones of the previously added point */
	for( j = 1; j < max_bz_pts; j++ )
	{
	    // Each new point clones the one added just before it, so all of them copy
	    // first_point_obj's state; if that point is null, every added point is null.
	    point = point == null ? null : point.obCloneTop( 1, null );
	    ((GlgContainer)pts).Add( point, 0, 0, null, null );
	}

	return ( 0 );
    }

/*
*--------------------------------------------------------------------
* Method bzDICreate
*--------------------------------------------------------------------
* Calculates the points of the poly from the spline's control points.
*/
    int bzDICreate( GlgMessage msg )
    {
	GlgObject cp_obj = null;
	GlgObject points, cp_array, pts, data, cp_matrix;
	GlgPoint g_point;
	int i, j, k, num_cp, open_type, extra_pts, bz_dim;
	double increment, t;
    
	points = this.polygon_obj;
	cp_array = this.pt_array;
	num_cp = ((GlgDynArray)cp_array).size;

	// increment is the number of points per segment, resolution + 1.
	increment = ((GlgDDataValue)
		((GlgDataPoint)resolution_obj).data_obj).value + 1.;

	// An open curve needs 2 extra control points and any other curve needs 3; these are the
	// duplicated or wrapped end points.
	open_type = (int)( ((GlgDDataValue)
		((GlgDataPoint)((GlgPolygon)this.polygon_obj).open_type).data_obj).value );

	/* Number of extra control points added at the ends */
	if( open_type == 1 )
	    extra_pts = 2;
	else
	    extra_pts = 3;

	// The spline type comes from the type part's xf_value.
	bz_dim = (int)((GlgDDataPoint)type_obj).xf_value;

	/* Create the matrices we are going to use if we haven't yet */
	if( gcont_points == null )
	{
	    // The shared objects are built once, sized for the first spline that gets here; later
	    // calls only flush the list to the size they need.
	    gcont_points = new GlgDynArray( 6, num_cp + extra_pts, 0 );

	    bz_xform = new GlgXform( 1, 5, null, null );

	    GlgXform xf_matrix = new GlgXform( 1, 5, null, null );
	    ((GlgMatrix)xf_matrix.obj1).type = 5;

	    // The concatenated transform multiplies the basis transform by the control point matrix
	    // transform; it gets hierarchy setup only once, here.
	    bz_concat_xform = new GlgXform( 1, 18, bz_xform, xf_matrix );

	    GlgMessage.msHISetup( bz_concat_xform );
	}

	/* Construct the spline matrix */
	bzSetupBZMatrix( ((GlgXform)bz_xform).obj1, bz_dim );

	/* Flush the control points */
	((GlgDynArray)gcont_points).Flush( num_cp + extra_pts );

	pts = ((GlgPolygon)points).pt_array;

	// Only point array type 9 is computed; type 10 reports an error and any other type is left
	// untouched.
	switch( pts.type )
	{
	case 9:
	    /* Collect control points, adding the end points needed to
	     * close or terminate the curve.
	     */
	    for( i = 0; i < num_cp + extra_pts; i++ )
	    {
		switch( open_type )
		{
		// A closed curve wraps around. With 4 control points, i = 0..6 collects cp3, cp0, cp1,
		// cp2, cp3, cp0, cp1.
		case 0:
		    if( i == num_cp + 1 )
		    {
			cp_obj = (GlgObject)((GlgDynArray)cp_array).array[ 0 ];
			break;
		    }
		    if( i == num_cp + 2 )
		    {
			cp_obj = (GlgObject)((GlgDynArray)cp_array).array[ 1 ];
			break;
		    }
		    if( i != 0 && i != num_cp )
		    {
			cp_obj = (GlgObject)((GlgDynArray)cp_array).array[ i - 1 ];
			break;
		    }
		    cp_obj = (GlgObject)((GlgDynArray)cp_array).array[
			((GlgDynArray)cp_array).size - 1 ];
		    break;

		// An open curve repeats its ends. With 4 control points, i = 0..5 collects cp0, cp0, cp1,
		// cp2, cp3, cp3.
		case 1:
		    if( i == 0 )
		    {
			cp_obj = (GlgObject)((GlgDynArray)cp_array).array[ 0 ];
			break;
		    }
		    if( i >= num_cp )
		    {
			cp_obj = (GlgObject)((GlgDynArray)cp_array).array[
			    ((GlgDynArray)cp_array).size - 1 ];
			break;
		    }
		    cp_obj = (GlgObject)((GlgDynArray)cp_array).array[ i - 1 ];
		    break;

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", true );
		    break;
		}

		((GlgDynArray)gcont_points).array[ i ] =
		    ((GlgDataPoint)cp_obj).data_obj;
	    }

	    // On an open curve, the first and last generated points are set straight from the first
	    // and last collected points. The index then starts at 0, so the segment loop begins
	    // writing at index 1.
	    if( open_type == 1 )
	    {
		/* Open curve: the end points match the end control points. */
		data = ((GlgDataPoint)((GlgDynArray)pts).array[ 0 ]).data_obj;
		((GlgGDataValue)data).value = ((GlgGDataValue)
			((GlgDynArray)gcont_points).array[ 0 ]).xf_value;
		// A point that is already set up is told of its change up to this spline; one that is not
		// set up gets only the value.
		if( data.setup_valid )
		    data.obChangeUntil( this );

		data = ((GlgDataPoint)((GlgDynArray)pts).array[
			((GlgDynArray)pts).size - 1 ]).data_obj;
		((GlgGDataValue)data).value = ((GlgGDataValue)
			((GlgDynArray)gcont_points).array[
			    ((GlgDynArray)gcont_points).size - 1 ]).xf_value;
		if( data.setup_valid )
		    data.obChangeUntil( this );

		((GlgDynArray)pts).current_index = -1;

		/* Skip the first point: it was set above. */
		++((GlgDynArray)pts).current_index;
	    }
	    else
		((GlgDynArray)pts).current_index = -1;

	    // The work point comes from the shared point cache when the cache holds one; otherwise a
	    // new point is made.
	    g_point = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
		new GlgPoint() :
		(GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	    /* Calculate the points of each segment using 4 control
	     * points at a time.
	     */
	    for( i = 0; i < num_cp + ( extra_pts - 3 ); i++ )
	    {
		// There are num_cp segments when closed and num_cp − 1 when open, and segment i uses
		// collected points i to i + 3. Each gets increment points, which matches the bzHICreate
		// count: 4 points at resolution 10, closed, gives 4 × 11 = 44.
		for( j = 0; j < increment; j++ )
		{
		    data = ((GlgDataPoint)(GlgObject)((GlgDynArray)pts).array[
			++((GlgDynArray)pts).current_index ]).data_obj;

		    // t runs from 0 to 1 inclusive; with increment 11, j = 0..10 gives t = 0, 0.1, ..., 1.
		    // The work point holds (t³, t², t).
		    t = j / ( increment - 1. );
		    g_point.x = t * t * t;
		    g_point.y = t * t;
		    g_point.z = t;

		    // The matrix has x, y and z in rows 0 to 2 and 1 in row 3, with one column for each of
		    // the four control points.
		    cp_matrix =
		      ((GlgXform)((GlgXform)bz_concat_xform).obj2).obj1;

		    for( k = 0; k < 4; k++ )
		    {
			((GlgMatrix)cp_matrix).array[0][k] = ((GlgGDataValue)
			  ((GlgDynArray)gcont_points).array[ k + i ]).xf_value.x;
			((GlgMatrix)cp_matrix).array[1][k] = ((GlgGDataValue)
			  ((GlgDynArray)gcont_points).array[ k + i ]).xf_value.y;
			((GlgMatrix)cp_matrix).array[2][k] = ((GlgGDataValue)
			  ((GlgDynArray)gcont_points).array[ k + i ]).xf_value.z;
			((GlgMatrix)cp_matrix).array[3][k] = 1.;
		    }

		    // The matrix is marked changed before display setup, so the concatenated matrix is
		    // rebuilt from the new coordinates before the transform uses it.
		    GlgMessage.msChange( cp_matrix );
		    GlgMessage.msDISetup( bz_concat_xform );

		    ((GlgMatrix)((GlgXform)bz_concat_xform).matrix)
			.mtTransformGPoint( g_point, ((GlgGDataValue)data).value );

		    if( data.setup_valid )
			data.obChangeUntil( this );
		}
	    }

	    // The work point goes back to the cache and is then reinitialised.
	    if( g_point != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, g_point );
		g_point.init();
	    }
	    break;

	case 10:
	    GlgGlobal.ErrorHandler( 
		"Bezier with list array is not yet implemented.", true );
	    break;

	default:
	    break;
	}

	return 0;
    }

/*
*--------------------------------------------------------------------
* Method bzDraw
*--------------------------------------------------------------------
*/
    int bzDraw( GlgMessage msg )
    {
	/* Draw the poly */
	return polygon_obj.obSendMessage( msg );
    }

/*
*--------------------------------------------------------------------
* Method GetSpecAttribute
*--------------------------------------------------------------------
*/
    public Object GetSpecAttribute( int attr_type )
    {
	// Attribute 25 and attributes 58, 169, 217 and 218 return the spline's own parts, and the
	// listed codes are answered by the polygon. Any other code reports an error and returns null.
	switch( attr_type )
	{
	case 25:
	    return pt_array;

	/* Attributes of the underlying polygon */
	case 30:
	case 32:
	case 33:
	case 34:
	case 35:
	case 36:
	case 65:
	case 126:
	case 171:
	case 172:
	case 173:
	case 174:
	case 175:
	case 176:
	case 177:
	case 178:
	case 179:
	case 180:
	case 181:
	case 182:
	case 234:
	case 236:
	case 238:
	    return ((GlgInterface)polygon_obj).GetSpecAttribute( attr_type );

	case 58:
	    return polygon_obj;

	case 169:
	    return resolution_obj;

	case 217:
	    return first_point_obj;

	case 218:
	    return type_obj;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return null;
	}
    }

/*
*--------------------------------------------------------------------
* Method SetSpecAttribute
*--------------------------------------------------------------------
*/
    public boolean SetSpecAttribute( int attr_type, Object value )
    {
	switch( attr_type )
	{
	// The control points and the polygon (58) are replaced directly, without any type or null
	// check.
	case 25:
	    pt_array = (GlgObject)value;
	    return true;

	/* Attributes of the underlying polygon */
	case 30:
	case 32:
	case 33:
	case 34:
	case 35:
	case 36:
	case 65:
	case 126:
	case 171:
	case 172:
	case 173:
	case 174:
	case 175:
	case 176:
	case 177:
	case 178:
	case 179:
	case 180:
	case 181:
	case 182:
	case 234:
	case 236:
	case 238:
	    return ((GlgInterface)polygon_obj).SetSpecAttribute( attr_type,
								value );

	case 58:
	    polygon_obj = (GlgObject)value;
	    return true;

	case 169:
	    // When the current part has type 3, the value is set into that part through GlgAttribute.
	    // Otherwise the part is replaced by the value, and the call returns false only if that
	    // value is null.
	    if( resolution_obj != null && resolution_obj.type == 3 )
		return GlgAttribute.SetAttr( resolution_obj, value );
	    else
		return ( resolution_obj = (GlgObject)value ) != null;

	case 217:
	    if( first_point_obj != null && first_point_obj.type == 3 )
		return GlgAttribute.SetAttr( first_point_obj, value );
	    else
		return ( first_point_obj = (GlgObject)value ) != null;

	case 218:
	    if( type_obj != null && type_obj.type == 3 )
		return GlgAttribute.SetAttr( type_obj, value );
	    else
		return ( type_obj = (GlgObject)value ) != null;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return false;
	}
    }

/*
*--------------------------------------------------------------------
* Method SendMessage
*--------------------------------------------------------------------
*/
    public int SendMessage( GlgMessage msg )
    {
	// Each message index is routed to its handler; indices with no case are ignored and return 0.
	switch( msg.index )
	{
	case 5:
	    return bzHISetup( msg );

	case 6:
	    return bzDISetup( msg );

	case 7:
	    return bzReset( msg );

	case 16:
	    return obAddToDrawList( msg );

	case 17:
	    return obDeleteFromDrawList( msg );

	case 19:
	    return bzChange( msg );

	case 22:
	case 23:
	case 37:
	case 38:
	    return bzDraw( msg );

	case 24:
	case 25:
	    return bzTraverseCP( msg );

	case 26:
	    return bzTraverseAllPoints( msg );

	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 40:
	    return bzTraverseSaved( msg );

	case 35:
	    return bzReadWrite( msg );

	default:
	    return 0;
	}
    }

/*
*--------------------------------------------------------------------
* Method bzSetupBZMatrix
*--------------------------------------------------------------------
* Fills the basis matrix for the given spline type.
*/
    void bzSetupBZMatrix( GlgObject matrix, int bz_dim )
    {
	// Type 1 selects the first set of coefficients and any other type the second. Every entry is
	// written on each call, so the shared matrix never keeps values from a spline of another type.
	switch( bz_dim )
	{
	case 1:
	    ((GlgMatrix)matrix).array[0][0] = -0.16666666666666666;
	    ((GlgMatrix)matrix).array[0][1] = 0.5;
	    ((GlgMatrix)matrix).array[0][2] = -0.5;
	    ((GlgMatrix)matrix).array[0][3] = 0.16666666666666666;
	    ((GlgMatrix)matrix).array[1][0] = 0.5;
	    ((GlgMatrix)matrix).array[1][1] = -1.;
	    ((GlgMatrix)matrix).array[1][2] = 0.;
	    ((GlgMatrix)matrix).array[1][3] = 0.6666666666666666;
	    ((GlgMatrix)matrix).array[2][0] = -0.5;
	    ((GlgMatrix)matrix).array[2][1] = 0.5;
	    ((GlgMatrix)matrix).array[2][2] = 0.5;
	    ((GlgMatrix)matrix).array[2][3] = 0.16666666666666666;
	    ((GlgMatrix)matrix).array[3][0] = 0.16666666666666666;
	    ((GlgMatrix)matrix).array[3][1] = 0.;
	    ((GlgMatrix)matrix).array[3][2] = 0.;
	    ((GlgMatrix)matrix).array[3][3] = 0.;
	    break;

	default:
	    ((GlgMatrix)matrix).array[0][0] = -0.5;
	    ((GlgMatrix)matrix).array[0][1] = 1.;
	    ((GlgMatrix)matrix).array[0][2] = -0.5;
	    ((GlgMatrix)matrix).array[0][3] = 0.;
	    ((GlgMatrix)matrix).array[1][0] = 1.5;
	    ((GlgMatrix)matrix).array[1][1] = -2.5;
	    ((GlgMatrix)matrix).array[1][2] = 0.;
	    ((GlgMatrix)matrix).array[1][3] = 1.;
	    ((GlgMatrix)matrix).array[2][0] = -1.5;
	    ((GlgMatrix)matrix).array[2][1] = 2.;
	    ((GlgMatrix)matrix).array[2][2] = 0.5;
	    ((GlgMatrix)matrix).array[2][3] = 0.;
	    ((GlgMatrix)matrix).array[3][0] = 0.5;
	    ((GlgMatrix)matrix).array[3][1] = -0.5;
	    ((GlgMatrix)matrix).array[3][2] = 0.;
	    ((GlgMatrix)matrix).array[3][3] = 0.;
	    break;
	}

	((GlgMatrix)matrix).type = 5;
    }
} // class GlgSpline
