package com.syrilor;

/**
*
* The GlgPolygon class is a subclass of GlgDrawable
* which defines a polygon object drawn from an array of points.
*/
public
class GlgPolygon extends GlgDrawable implements GlgInterface, GlgContainer
{
 /* Color used to draw the polygon's edges.
 *
 * External data field name: "Edge Color".
 */
    GlgObject	edge_color;

 /* Color used to fill the polygon's interior.
 *
 * External data field name: "Fill Color".
 */
    GlgObject	fill_color;

 /* Line width of the polygon's border.
 *
 * External data field name: "Line Thickness".
 */
    GlgObject	thickness;

 /* Type of line used to draw the polygon's border.
 *
 * External data field name: "Line Type".
 */
    GlgObject	line_type;

 /* If set, the polygon is not shaded by the viewport's light. */
    boolean	no_shading;

 /* Fill type flags: 1 draws the border, 2 fills the interior.
 *
 * External data field name: "Fill Type".
 */
    GlgObject	fill_type;

 /* Defines which of the polygon's boundary segments are drawn:
 * 1 leaves the closing segment open, 2 leaves the other segments open.
 *
 * External data field name: "Open Type".
 */
    GlgObject	open_type;

 /* Array of points defining the shape of the polygon.
 *
 * External data field name: "Points".
 */
    GlgObject	pt_array;

 /* Index of the excluded segment, -1 if none.
 *
 * External data field name: "Exclude Segment".
 */
    int	exclude_segment;

 /* Automatically computed normal to the polygon's plane. */
    GlgPoint normal_vector;

 /* Light coefficient computed during setup, used by the drawing functions. */
    double	cos_a;

 /* Number of trailing points not drawn as regular segments. */
    byte tail_number;

    /**
     * Saved next to anti_aliasing; it is 0 when pyReadWrite skips it.
     */
    byte convex;

 /* Anti-aliasing setting, 15 by default. */
    byte anti_aliasing;

    public GlgPolygon( int array_style, GlgObject pt_array )
    {
	type = 8;
	class_level = 3;
	obCreate();

	if( pt_array != null )
        {
	    this.pt_array = pt_array;
	    // A supplied array of structure kind 3 is stripped to a simple point array, as also done
	    // when reading streams below version 26.
	    if( this.pt_array.class_level == 3 )
		GlgUtil.cpStripToSimple( this.pt_array ); // Ensure Simple Point Array
	}
	else
        {
	    // Styles 0 and 1 become 2, other values below 2 become 0, and values of 2 or more are
	    // kept.
	    if( array_style < 2 )
	    {
		if( array_style == 0
		    || array_style == 1 )
		{
		    array_style = 2;
		}
		else array_style = 0;
	    }

	    this.pt_array = GlgUtil.CreateDefPtArray
		( 9, 3, 1,
		  array_style );
	}

	edge_color = new GlgGDataPoint( 2,
					null );
	fill_color = new GlgGDataPoint( 2,
					null );
	thickness = new GlgDDataPoint( 3,
				       null );
	((GlgDDataValue)((GlgDataPoint)thickness).data_obj).value = 1.;
	line_type = new GlgDDataPoint( 4,
				   null );
	fill_type = new GlgDDataPoint( 8,
				       null );
	((GlgDDataValue)((GlgDataPoint)fill_type).data_obj).value = (double)1;
	open_type = new GlgDDataPoint( 8,
				       null );
	((GlgDDataValue)((GlgDataPoint)open_type).data_obj).value = (double)1;

	exclude_segment = -1;
	anti_aliasing = (byte)15;
    }


    GlgPolygon( GlgObject from_obj, GlgMessage msg )
    {
	type = 8;
	class_level = 3;

	// Each attribute goes through obClone; a null attribute stays null. normal_vector and cos_a
	// are not copied: pyHISetup allocates the normal and pyDISetup recomputes both.
	fill_type = ((GlgPolygon)from_obj).fill_type == null ? null :
	    ((GlgPolygon)from_obj).fill_type.obClone( msg );
	open_type = ((GlgPolygon)from_obj).open_type == null ? null :
	    ((GlgPolygon)from_obj).open_type.obClone( msg );

	edge_color = ((GlgPolygon)from_obj).edge_color == null ? null :
	    ((GlgPolygon)from_obj).edge_color.obClone( msg );
	fill_color = ((GlgPolygon)from_obj).fill_color == null ? null :
	    ((GlgPolygon)from_obj).fill_color.obClone( msg );
	thickness = ((GlgPolygon)from_obj).thickness == null ? null :
	    ((GlgPolygon)from_obj).thickness.obClone( msg );
 	line_type = ((GlgPolygon)from_obj).line_type == null ? null :
	    ((GlgPolygon)from_obj).line_type.obClone( msg );

	pt_array = ((GlgPolygon)from_obj).pt_array == null ? null :
	    ((GlgPolygon)from_obj).pt_array.obClone( msg );

 	no_shading = ((GlgPolygon)from_obj).no_shading;
	tail_number = ((GlgPolygon)from_obj).tail_number;
	exclude_segment = ((GlgPolygon)from_obj).exclude_segment;

	convex = ((GlgPolygon)from_obj).convex;
	anti_aliasing = ((GlgPolygon)from_obj).anti_aliasing;
    }


    public
    GlgObject Clone( GlgMessage msg )
    {
	return new GlgPolygon( this, msg );
    }


    /**
     * Container calls go straight to pt_array, which must implement GlgContainer.
     */
    public
    boolean Add( Object points_obj, int index, int count, Object tag, Object attr_obj )
    {
	return ((GlgContainer)pt_array).Add( points_obj, index, count, tag, attr_obj );
    }


    public
    boolean Delete( Object points_obj, int index, int count, Object tag, Object attr_obj )
    {
	return ((GlgContainer)pt_array).Delete( points_obj, index, count, tag, attr_obj );
    }


    public
    Object Find( Object points_obj, int start_index, int count, Object tag, int direction )
    {
	return ((GlgContainer)pt_array).Find( points_obj, start_index, count, tag, direction );
    }


    public
    Object FindBy( int field, int navigation, Object tag )
    {
	return ((GlgContainer)pt_array).FindBy( field, navigation, tag );
    }


    public
    int GetSize()
    {
	return ((GlgContainer)pt_array).GetSize();
    }




/*-----------------------------------------------------------------------
|	Saving and retrieving the polygon object
*/

    GlgPolygon( GlgMessage msg )
    {
	type = 8;
	class_level = 3;

	pyReadWrite( msg );
    }


    /**
     * Fields are written and read in one shared order, so a field added or moved here must change
     * in both directions at once; write mode 35 and the read path walk the same sequence.
     */
    int pyReadWrite( GlgMessage msg )
    {
 	GlgStream s = ((GlgSLMessage)msg).stream;

				// Save/read data that corresponds to
				// the data fields.

	if( s.stream_type == 35 )
	    s.WriteObject( open_type );
	else open_type = s.ReadObject();

	if( s.stream_type == 35 )
	    s.WriteObject( fill_type );
	else fill_type = s.ReadObject();

 	if( s.stream_type == 35 )
	    s.WriteObject( edge_color );
	else edge_color = s.ReadObject();

 	if( s.stream_type == 35 )
	    s.WriteObject( fill_color );
	else fill_color = s.ReadObject();

 	if( s.stream_type == 35 )
	    s.WriteObject( thickness );
	else thickness = s.ReadObject();

 	if( s.stream_type == 35 )
	    s.WriteObject( line_type );
	else line_type = s.ReadObject();

 	if( s.stream_type == 35 )
	    s.WriteObject( pt_array );
	else pt_array = s.ReadObject();

 	if( s.stream_type == 35 )
	    s.WriteByte( no_shading ? (byte)1 : (byte)0 );
	else no_shading = s.ReadByte() != 0;

 	if( s.stream_type == 35 )
	    s.WriteByte( tail_number );
	else tail_number = s.ReadByte();

	// Under message type 36 with a stream version below 60, exclude_segment is neither read nor
	// written and is set to -1.
	if( msg.index == 36 &&
	    ((GlgSLMessage)msg).version < 60 )
	{
	    exclude_segment = -1;
	}
	else
	{
	    if( s.stream_type == 35 )
		s.WriteInt( exclude_segment );
	    else exclude_segment = s.ReadInt();
	}

	// This must stay after open_type is read; under message type 36 with a stream version below
	// 19, an open type of 2 becomes 0.
	if( msg.index == 36 &&
	    ((GlgSLMessage)msg).version < 19 && ((GlgDDataValue)((GlgDataPoint)open_type).data_obj).value == (double)2 )
	{
	    ((GlgDDataValue)((GlgDataPoint)open_type).data_obj).value = 0;
	}


 	if( msg.index == 36 &&
	    ((GlgSLMessage)msg).version < 26 )
	{
	    GlgUtil.cpStripToSimple( pt_array );
	}


	// Under message type 36 with a stream version below 63, these two bytes are skipped and take
	// their defaults: convex 0, anti_aliasing 15.
	if( msg.index == 36 &&
	    ((GlgSLMessage)msg).version < 63 )
	{
	    convex = (byte)0;
	    anti_aliasing = (byte)15;
	}
	else
	{
 	    if( s.stream_type == 35 )
		s.WriteByte( convex );
	    else convex = s.ReadByte();

 	    if( s.stream_type == 35 )
		s.WriteByte( anti_aliasing );
	    else anti_aliasing = s.ReadByte();
	}

	return 0;
    }




/*-----------------------------------------------------------------------
|	HI Setup Message Handler
*/

    int pyHISetup( GlgMessage msg )
    {
 	pyTraverseNoCP( msg );
	pyTraverseCP( msg );

	// The normal is allocated once and reused by later setups.
	if( normal_vector == null )
	    normal_vector = new GlgPoint();

	return 0;
    }




/*-----------------------------------------------------------------------
|	Reset Message Handler
*/

    int pyReset( GlgMessage msg )
    {
 	pyTraverseNoCP( msg );
	pyTraverseCP( msg );

	return 0;
    }




/*-----------------------------------------------------------------------
|	DI Setup Message Handler
*  Updates normal_vector and sets the cos_a shading coefficient.
*/
    int pyDISetup( GlgMessage msg )
    {
  	// The window line width is changed only while this polygon's points are traversed and is then
  	// restored. Under graphics2D a thickness of 3 gives 4, and a thickness of 1 or less gives 1.
  	int old_width = ((GlgDISetupMessage)msg).line_width;
	GlgObject viewport = this.viewport;
	boolean shading;
	int flags;

				// Set window line width
	fill_type.obSendMessage( msg );
	// fill_type gets the message first because its transformed value supplies the flags used
	// below.
	flags = (int) ((GlgDDataPoint)fill_type).xf_value;

	if( (flags & 1) != 0 )
	{
	    thickness.obSendMessage( msg );
	    line_type.obSendMessage( msg );
	    open_type.obSendMessage( msg );

	    edge_color.obSendMessage( msg );

	    if( GlgGlobal.graphics2D &&
		((int)((GlgDDataPoint)fill_type).xf_value & 1) != 0 )
	    {
		((GlgDISetupMessage)msg).line_width = (int) ((GlgDDataPoint)thickness).xf_value;

		if( ((GlgDISetupMessage)msg).line_width > 1 )
		    ((GlgDISetupMessage)msg).line_width++;
		else ((GlgDISetupMessage)msg).line_width = 1;
	    }
	    else  ((GlgDISetupMessage)msg).line_width = 1;
	}
	else  ((GlgDISetupMessage)msg).line_width = 1;

	pyTraverseCP( msg );
	((GlgDISetupMessage)msg).line_width = old_width;

	// Fewer than three points define no plane; cos_a 1 means unshaded. Shading needs the fill
	// flag, no_shading off and a light with a nonzero type.
	if( ((GlgDynArray)pt_array).size < 3 )
	{
	    cos_a = 1;
	    return 0;		/* Can't calculate normal or shading */
	}

				// Check if polygon supposed to be shaded

        shading = (flags & 2) != 0 && !no_shading && ( ((GlgViewport)viewport).light_obj == null ? 0 :
		    ((GlgLight)((GlgViewport)viewport).light_obj).light_type)
		    != 0;

				// If force_normal_update set or if applying light
				// to the model but world shading is OFF,
				// update the normal coordinates.

	if( ((GlgDISetupMessage)msg).force_normal_update ||
	    (shading && (((GlgViewport)viewport).light_obj == null ||
                         !((GlgLight)((GlgViewport)viewport).light_obj).world_shading)) )
	{
  	  GlgUtil.GetPolygonNormalVector( this, normal_vector );
	}

	if( shading )
	{
	    cos_a = GOpyCalcLightCoeff();
	}
	else
        {
	    cos_a = 1;
	}

				// Set fill color:

	if( (flags & 2) != 0 )
	    fill_color.obSendMessage( msg );

	return 0;
    }




/*-----------------------------------------------------------------------
|	Traverse object's coords and data points.
*/

    int pyTraverseNoCP( GlgMessage msg )
    {
	edge_color.obSendMessage( msg );
	fill_color.obSendMessage( msg );
	thickness.obSendMessage( msg );
	line_type.obSendMessage( msg );
 	fill_type.obSendMessage( msg );
 	open_type.obSendMessage( msg );

	return 0;
    }


    int pyTraverseCP( GlgMessage msg )
    {
        GlgMessage.Traverse( pt_array, msg );
	return 0;
    }


    int  pyTraverseSaved( GlgMessage msg )
    {
	pyTraverseNoCP( msg );
	pt_array.obSendMessage( msg );

	return 0;
    }




/*-----------------------------------------------------------------------
|	Handle object changes
*/

    int pyChange( GlgMessage msg )
    {
	// Changes to the edge color, fill color or line type do not mark the polygon changed. A change
	// to any other object, including thickness, fill type, open type or points, sets changed.
	GlgObject changed_obj = ((GlgBaseChangeMessage)msg).changed_obj;

				// No need to trigger object change during color changes:

        if( changed_obj == edge_color ||
	    changed_obj == fill_color ||
            changed_obj == line_type )
 	    return 0;

	dirty = true;

	return 0;
    }




/*-----------------------------------------------------------------------
|	Check if object is intersecting with the selection rect.
*/

    int pyIsSelected( GlgMessage msg )
    {
	GlgCube sel_rect = ((GlgBaseSelectionMessage)msg).sel_box;
	int flags = (int) ((GlgDDataPoint)fill_type).xf_value;
	int open_flags = (int) ((GlgDDataPoint)open_type).xf_value;
	int line_width, lw2;
	Object tp1 = null, tp2;

	// With fewer than two points there is no segment to test, so any selection hits.
	if( ((GlgDynArray)pt_array).size < 2 )
	    return 1;		/* Act as a point */

	// The hit area is widened by half the border thickness only under graphics2D with the border
	// on; thickness 5 gives 2.
	if( GlgGlobal.graphics2D && (flags & 1) != 0 )
	    lw2 = (int)((GlgDDataPoint)thickness).xf_value/2;
	else lw2 = 0;

				// Test border lines:

	if( (flags & 2) != 0  ||
	    ((flags & 1) != 0 &&
	     open_flags != 2) )
	{
	    // With fill on, open segments are still tested as the fill's boundary, but with zero
	    // width.
	    line_width = open_flags == 2 ? 0 :
		lw2;
	    tp1 = ((GlgDynArray)pt_array).array[ 0 ];
	    // Example: with size 5 and tail_number 0 this loop tests segments 0-1 through 3-4, and the
	    // second loop tests the closing segment 4-0. With tail_number 1 this loop stops at 2-3,
	    // and the second loop covers 3-4 and 4-0.
	    for( int i = 0; i < ((GlgDynArray)pt_array).size - 1 - tail_number; i++ )
	    {
		tp2 = tp1;
		tp1 = ((GlgDynArray)pt_array).array[ i + 1 ];

		if( GlgLineIntersectsRect(
			((GlgGDataPoint)tp2).xf_value, ((GlgGDataPoint)tp1).xf_value,
			line_width, sel_rect ) )
		{
		    return 1;
		}
	    }
	}

	if( (flags & 2) != 0 ||
	    ((flags & 1) != 0 &&
	     open_flags != 1) )
	{
	    line_width = open_flags == 1 ? 0 :
		lw2;
	    // If the first loop did not run, tp1 starts at the point where that loop would have
	    // stopped.
	    if( tp1 == null )
		tp1 = ((GlgDynArray)pt_array).array[ ((GlgDynArray)pt_array).size - 1 - tail_number ];
	    for( int i = ((GlgDynArray)pt_array).size - 1 - tail_number; i < ((GlgDynArray)pt_array).size; i++ )
	    {
		tp2 = tp1;
		if( i + 1 == ((GlgDynArray)pt_array).size )
		    tp1 = ((GlgDynArray)pt_array).array[ 0 ];
		else tp1 = ((GlgDynArray)pt_array).array[ i + 1 ];
		if( GlgLineIntersectsRect(
			((GlgGDataPoint)tp2).xf_value, ((GlgGDataPoint)tp1).xf_value,
                        line_width, sel_rect ) )
		{
		    return 1;
		}
	    }
	}

				// For fill, test if rect inside poly:

	if( (flags & 2) != 0 )
	{				// Check if rect's point 1 inside pol:
	    // No edge meets the rect here, so the rect is wholly inside or wholly outside the polygon,
	    // and one corner settles which.
	    return PointInsidePolygonNoBorder( sel_rect.p1 ) ? 1: 0;
	}

	return 0;
    }


/* Checks if the point is inside the polygon by counting the polygon
* sides crossed by a vertical ray from the point.
*/
    boolean PointInsidePolygonNoBorder( GlgPoint xf_point_array )
    {
	// Even-odd rule: an odd number of crossed sides means inside. The array's current_index serves
	// as the cursor and is left at 0 afterward.
	Object tp1, tp2;
        int crossing_count = 0;
        GlgPoint p1, p2;
        GlgObject pt_array = this.pt_array;

        ((GlgDynArray)pt_array).current_index = -1;
        tp1 = ((GlgDynArray)pt_array).array[ ++((GlgDynArray)pt_array).current_index ];

        for( int i = 0; i < ((GlgDynArray)this.pt_array).size - 1; i++)
        {
            tp2 = tp1;
            tp1 = ((GlgDynArray)pt_array).array[ ++((GlgDynArray)pt_array).current_index ];

	    if( pt_vert_crosses_line( xf_point_array,
		    ((GlgGDataPoint)tp2).xf_value, ((GlgGDataPoint)tp1).xf_value ) )
		crossing_count++;
        }
                                /* Test a side between last and first points */
        tp2 = tp1;
        ((GlgDynArray)pt_array).current_index = -1;
        tp1 = ((GlgDynArray)pt_array).array[ ++((GlgDynArray)pt_array).current_index ];
	p1 = ((GlgGDataPoint)tp2).xf_value;
	p2 = ((GlgGDataPoint)tp1).xf_value;

				/* Skip the side if the first and last */
 				/* points coincide */

	if( (p1.x != p2.x || p1.y != p2.y) &&
	    pt_vert_crosses_line( xf_point_array, p1, p2 ) )
        {
            crossing_count++;
        }

	if( crossing_count % 2 != 0 )
	    return true;

	return false;
    }



    /**
     * Tests whether a ray from tp toward larger y crosses the segment p1-p2. Vertical segments,
     * and those whose slope magnitude reaches 1e6, never count because they run along the ray.
     * Example: segment (0,0)-(4,2) with tp (2,0) gives slope 0.5 and intercept 0. The line's y at
     * x 2 is 1, which is above tp, so it counts.
     */
    boolean pt_vert_crosses_line( GlgPoint tp, GlgPoint p1, GlgPoint p2 )
    {
	// line_rect and intersect_pt come from the global caches, and every exit hands them back with
	// FreeCacheObject and init; a new return path must do the same.
	GlgCube line_rect;
	GlgPoint intersect_pt;
	double slope, intercept;
	boolean slope_defined;

				// Point is outside line's bounding rect:

	line_rect = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ?
	    new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast( GlgGlobal.cube_array );

	if( p1.x < p2.x )
	{
	    line_rect.p1.x = p1.x;
	    line_rect.p2.x = p2.x;
	}
	else
        {
	    line_rect.p1.x = p2.x;
	    line_rect.p2.x = p1.x;
	}

	if( p1.y < p2.y )
	{
	    line_rect.p1.y = p1.y;
	    line_rect.p2.y = p2.y;
	}
	else
        {
	    line_rect.p1.y = p2.y;
	    line_rect.p2.y = p1.y;
	}

	if( tp.x < line_rect.p1.x || tp.x > line_rect.p2.x )
	{
	    if( line_rect != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 		line_rect.init();
		line_rect = null;
	    }

	    return false;
	}

	if( tp.y > line_rect.p2.y )
	{
	    if( line_rect != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 		line_rect.init();
		line_rect = null;
	    }

	    return false;
	}

	if( p1.x == p2.x )
	{
	    slope_defined = false;
	    slope = 1e+006;
	    intercept = p1.x;
	}
	else
        {
	    slope = (p2.y - p1.y) / (p2.x - p1.x );
	    if( slope < 1e+006 && slope > -1e+006 )
	    {
		slope_defined = true;
		intercept = p1.y - slope * p1.x;
	    }
	    else
            {
		slope_defined = false;
		intercept = p1.x;
	    }
	}

	if( !slope_defined )
	{
	    if( line_rect != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 		line_rect.init();
		line_rect = null;
	    }

	    return false;
	}

	if( tp.y < line_rect.p1.y ) // point is below the line's bounding rect
	{
	    if( line_rect != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 		line_rect.init();
		line_rect = null;
	    }

	    return true;
	}

	if( line_rect != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 	    line_rect.init();
	    line_rect = null;
	}

				// Accurate check: compare with the line's
				// y value at the point's x.

	intersect_pt = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
	    new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	intersect_pt.x = tp.x;
 	intersect_pt.y = slope * intersect_pt.x + intercept;

	if( intersect_pt.y <= tp.y )
	{
	    if( intersect_pt != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, intersect_pt );
 		intersect_pt.init();
		intersect_pt = null;
	    }

	    return false;
	}

	if( intersect_pt != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, intersect_pt );
 	    intersect_pt.init();
	    intersect_pt = null;
	}

	return true;
    }


    /**
     * Cheap bounding-box tests run first, then the line is clipped to the rect. Under graphics2D
     * each box is widened by line_width on every side.
     */
    boolean GlgLineIntersectsRect( GlgPoint l1, GlgPoint l2, int line_width, GlgCube rect )
    {
	GlgCube line_rect;
	GlgPoint pt1, pt2;
	double slope, intercept;
	boolean slope_defined;

				// Line outside rect's corners:

	line_rect = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ?
	    new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast( GlgGlobal.cube_array );

	if( l1.x < l2.x )
	{
	    line_rect.p1.x = l1.x;
	    line_rect.p2.x = l2.x;
	}
	else
	{
	    line_rect.p1.x = l2.x;
	    line_rect.p2.x = l1.x;
	}

	if( l1.y < l2.y )
	{
	    line_rect.p1.y = l1.y;
	    line_rect.p2.y = l2.y;
	}
	else
	{
	    line_rect.p1.y = l2.y;
	    line_rect.p2.y = l1.y;
	}

	if( GlgGlobal.graphics2D )
	{
	    line_rect.p1.x -= line_width;
	    line_rect.p2.x += line_width;
	    line_rect.p1.y -= line_width;
	    line_rect.p2.y += line_width;
	}

	if( line_rect.p1.x > rect.p2.x || line_rect.p2.x < rect.p1.x ||
	    line_rect.p1.y > rect.p2.y || line_rect.p2.y < rect.p1.y )
	{
	    if( line_rect != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 		line_rect.init();
		line_rect = null;
	    }

	    return false;
	}

				// Test if line completely inside the rect:

	if( line_rect.p1.x >= rect.p1.x && line_rect.p2.x <= rect.p2.x &&
	    line_rect.p1.y >= rect.p1.y && line_rect.p2.y <= rect.p2.y )
	{
	    if( line_rect != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 		line_rect.init();
		line_rect = null;
	    }

	    return true;
	}

	if( line_rect != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 	    line_rect.init();
	    line_rect = null;
	}

				// Line could intersect the rect's border.
				// Find intercept:

	if( l1.x == l2.x )
	{
	    slope_defined = false;
	    slope = 1e+006;
	    intercept = l1.x;
	}
	else
        {
	    slope = (l2.y - l1.y) / (l2.x - l1.x );
	    if( slope < 1e+006 && slope > -1e+006 )
	    {
		slope_defined = true;
		intercept = l1.y - slope * l1.x;
	    }
	    else
            {
		slope_defined = false;
		intercept = l1.x;
	    }
	}

	// The boxes already overlap at this point, so a vertical line's x lies within the rect and its
	// y range meets it.
	if( !slope_defined )
	{
				// slope vertical, within rect's x-boundaries

	    return true;		/* Line cuts the rectangle */
	}

				// Find segment of the line which is
				// within the selection rectangle.

	pt1 = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
	    new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
	pt2 = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
	    new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	// Shallow lines are clipped at the rect's left and right sides and steep ones at its top and
	// bottom, so the division by slope below only happens when the slope magnitude exceeds 1.
	// Example: slope 0.5, intercept 0 and rect x from 2 to 4 give pt1 (2,1) and pt2 (4,2).
	if( slope <= 1 && slope >= -1 ) // <= 45 degrees slope
	{
				// Get line intercept points with the rect's vertical sides

	    pt1.x = rect.p1.x;
 	    pt1.y = slope * pt1.x + intercept;
 	    pt2.x = rect.p2.x;
 	    pt2.y = slope * pt2.x + intercept;
	}
	else
        {
				// Get line intercept points with the rect's horizontal sides

	    pt1.y = rect.p1.y;
	    pt1.x = (pt1.y - intercept) / slope;
	    pt2.y = rect.p2.y;
	    pt2.x = (pt2.y - intercept) / slope;
	}

				// Allocate rect for line segment:

	line_rect = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ?
	    new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast( GlgGlobal.cube_array );

	if( pt1.x < pt2.x )
	{
	    line_rect.p1.x = pt1.x;
	    line_rect.p2.x = pt2.x;
	}
	else
	{
	    line_rect.p1.x = pt2.x;
	    line_rect.p2.x = pt1.x;
	}
	if( pt1.y < pt2.y )
	{
	    line_rect.p1.y = pt1.y;
	    line_rect.p2.y = pt2.y;
	}
	else
	{
	    line_rect.p1.y = pt2.y;
	    line_rect.p2.y = pt1.y;
	}

	if( GlgGlobal.graphics2D )
	{
	    line_rect.p1.x -= line_width;
	    line_rect.p2.x += line_width;
 	    line_rect.p1.y -= line_width;
	    line_rect.p2.y += line_width;
	}

	// pt1 and pt2 go back to the cache here; only line_rect is needed for the final overlap test.
	if( pt1 != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, pt1 );
 	    pt1.init();
	    pt1 = null;
	}

	if( pt2 != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, pt2 );
 	    pt2.init();
	    pt2 = null;
	}

	if( line_rect.p1.x > rect.p2.x || line_rect.p2.x < rect.p1.x ||
	    line_rect.p1.y > rect.p2.y || line_rect.p2.y < rect.p1.y )
	{
	    if( line_rect != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 		line_rect.init();
		line_rect = null;
	    }

	    return false;
	}

	if( line_rect != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.cube_array, line_rect );
 	    line_rect.init();
	    line_rect = null;
	}

	return true;
    }



    /**
     * With screen shading the stored normal_vector is flipped in place so its z is not negative.
     * With world shading a cached point receives the world normal, flipped so its z is not
     * positive, and is freed before returning. Only light type 1 yields a coefficient, and a
     * negative cosine becomes 0 (-0.3 gives 0); any other type gives 1.
     */
    double GOpyCalcLightCoeff()
    {
	GlgPoint light_vector = null, normal_vector;
	double cos_a;
	GlgObject viewport = this.viewport;

				// Check if the light vector is defined in the
				// world or screen coordinates:

        if( ((GlgViewport)viewport).light_obj == null  || !((GlgLight)((GlgViewport)viewport).light_obj).world_shading )
        {
 	    normal_vector = this.normal_vector;

				// Invert the side if it's facing away
				// from the viewer:

	    if( normal_vector.z < 0. )
	    {
		normal_vector.x *= -1;
		normal_vector.y *= -1;
		normal_vector.z *= -1;
	    }
	}
	else
	{
	    light_vector = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
		new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	    GlgUtil.GetPolygonWorldNormalVector( this, light_vector );

	    normal_vector = light_vector;

				// Invert the side if it's facing away:

	    if( light_vector.z > 0. )
	    {
		light_vector.x *= -1;
		light_vector.y *= -1;
		light_vector.z *= -1;
	    }

	}

	switch( ((GlgViewport)viewport).light_obj == null ? 0 : ((GlgLight)((GlgViewport)viewport).light_obj).light_type )
	{
 	    case 1:

		cos_a = GlgUtil.GetVectorsCos2(
		    normal_vector, ((GlgLight)((GlgViewport)viewport).light_obj).light_vector );

		if( light_vector != null )
		{
		    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, light_vector );
 		    light_vector.init();
		    light_vector = null;
		}

		if( cos_a < 0 ) cos_a = 0;

		return cos_a;

	    default:
		break;
	}

	if( light_vector != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, light_vector );
 	    light_vector.init();
	    light_vector = null;
	}

	return 1.;
    }



/*-----------------------------------------------------------------------
|	Define whether point_coords is in front of or behind the plane
* of the polygon: returns 1 if in front, -1 if behind and 0 if on the
* plane or undefined.
*/
    int PointInFrontOfPolygonPlaneSymm( GlgPoint point_coords )
    {
	GlgDouble z = null;
	double plane_z;
	double abs_a;

	if( ((GlgDynArray)pt_array).size < 3 )
	    return 0;
	z = GlgUtil.ProjectPointZ( this, point_coords );
	if( z == null )
	    return 0;

	plane_z = z.dvalue;

	// The value was copied to plane_z above, so the cached double can go back to its cache.
	if( z != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.double_array, z );
 	    z.dvalue = 0.0;
	    z = null;
	}

	// This compares the relative z gap 2|plane_z - z| / |plane_z + z| with 0.001. For plane_z
	// 100 and z 100.04 it is about 0.0004, so the point is on the plane. For z 99 it is about
	// 0.01, giving 1. If |plane_z + z| is at most 1e-6, the sum itself is compared, so such
	// points also count as on the plane.
	abs_a = plane_z + point_coords.z;
	if( abs_a < 0 ) abs_a *= -1;
	if( abs_a > 1.0e-06 )
	{
	    abs_a = 2 * (plane_z - point_coords.z) / abs_a;
	    if( abs_a < 0 ) abs_a *= -1;
	}

	if( abs_a <= .001 )	/* point lies on the plane */
	    return 0;

	if( point_coords.z <= plane_z )
	    return 1;

	return -1;
    }




    GlgDouble pyProjectPointZ( GlgPoint point_coords )
    {
	if( ((GlgDynArray)pt_array).size < 3 )
	{
	    GlgGlobal.ErrorHandler( "Plane polygon should have three points.", true );
	    return null;
	}
	return GlgUtil.ProjectPointZ( this, point_coords );
    }




    public
    Object GetSpecAttribute( int attr_type ) {
	switch( attr_type ) {
	    case 25 : return pt_array;
	    case 30 : return fill_type;
	    case 34 : return open_type;
	    case 35 : return thickness;
	    case 36 : return line_type;
	    case 32 : 
	    case 234 : return edge_color;
	    case 33 : return fill_color;
	    case 65 : return GlgUtil.NewDoubleValue( no_shading?1:0 );
	    case 236 : return GlgUtil.NewDoubleValue( exclude_segment );
	    case 182 : return extensions;
	    case 171 :
	    case 172 :
	    case 173 :
	    case 174 :
	    case 175 :
	    case 176 :
	    case 177 :
	    case 178 :
	    case 179 :
	    case 180 :
	    case 181 : 
	    case 238 :
		if( extensions == null )
		    return null;
		return ((GlgInterface)extensions).GetSpecAttribute( attr_type );

	    case 232 : return GlgUtil.NewDoubleValue( convex );
	    case 240 : return GlgUtil.NewDoubleValue( anti_aliasing );
	    case 126 : return GlgUtil.NewDoubleValue( tail_number );

	    default : GlgGlobal.ErrorHandler( "Invalid default case.", true );
		      return null;
	}
    }


    public
    boolean SetSpecAttribute( int attr_type, Object attr_obj ) {
	switch( attr_type ) {
	    case 25 :
		pt_array = (GlgObject)attr_obj;
		return true;

	    // If the current attribute is null or its type is not 3, the new object replaces the
	    // reference, and the result tells whether that object is non-null. Otherwise SetAttr
	    // copies the value into the existing object.
	    case 30 :
		return fill_type == null || fill_type.type != 3 ?
		    (fill_type = (GlgObject)attr_obj) != null : GlgAttribute.SetAttr
		    ( fill_type, attr_obj );

	    case 34 :
		return open_type == null || open_type.type != 3 ?
		    (open_type = (GlgObject)attr_obj) != null : GlgAttribute.SetAttr
		    ( open_type, attr_obj );

	    case 35 :
		return thickness == null || thickness.type != 3 ?
		    (thickness = (GlgObject)attr_obj) != null : GlgAttribute.SetAttr
		    ( thickness, attr_obj );

	    case 36 :
		return line_type == null || line_type.type != 3 ?
		    (line_type = (GlgObject)attr_obj) != null : GlgAttribute.SetAttr
		    ( line_type, attr_obj );

	    case 32 : 
	    case 234 : 
		return edge_color == null || edge_color.type != 3 ?
		    (edge_color = (GlgObject)attr_obj) != null : GlgAttribute.SetAttr
		    ( edge_color, attr_obj );

	    case 33 : 
		return fill_color == null || fill_color.type != 3 ?
		    (fill_color = (GlgObject)attr_obj) != null : GlgAttribute.SetAttr
		    ( fill_color, attr_obj );

	    case 65 :
		no_shading = (int) ((GlgDouble)attr_obj).dvalue != 0;
		return true;

	    case 236 :
		exclude_segment = (int)((GlgDouble)attr_obj).dvalue;
		return true;

	    case 182 :
		extensions = (GlgObject)attr_obj;
		return true;

	    case 171 :
	    case 172 :
	    case 173 :
	    case 174 :
	    case 175 :
	    case 176 :
	    case 177 :
	    case 178 :
	    case 179 :
	    case 180 :
	    case 181 : 
	    case 238 :
		// Without extensions the set is ignored yet reports success, and the matching get returns
		// null.
		if( extensions == null )
		    return true;
		return ((GlgInterface)extensions).SetSpecAttribute( attr_type, attr_obj );

	    // These byte casts wrap values outside -128..127; 300 becomes 44.
	    case 232 : convex = (byte)((GlgDouble)attr_obj).dvalue; return true;
	    case 240 : anti_aliasing = (byte)((GlgDouble)attr_obj).dvalue; return true;
	    case 126 : tail_number = (byte)((GlgDouble)attr_obj).dvalue; return true;

	    default : GlgGlobal.ErrorHandler( "Invalid default case.", true );
		      return false;
	}
    }


	/**
	 * Message types without a case do nothing and return 0.
	 */
	public int SendMessage( GlgMessage m )
	{
	    switch( m.index )
	    {
		case 5:
		    return pyHISetup( m );

		case 6:
		    return pyDISetup( m );

		case 7:
		    return pyReset( m );

		case 16:
		    return obAddToDrawList( m );

		case 17:
		    return obDeleteFromDrawList( m );

		case 19:
		    return pyChange( m );

		case 22:
		case 23:
		    return pyIsSelected( m );

		// These types traverse only the points; the saved-traversal types below also reach every
		// attribute.
		case 24:
		case 25:
		case 26:
		    return pyTraverseCP( m );

		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 40:
		    return pyTraverseSaved( m );

		case 35:
		    return pyReadWrite( m );

		case 37:
		    return GlgXDraw.pyDraw( this, m );

		case 38:
		    return GlgXDraw.pyPSDraw( this, m );

		default:
		    return 0;
	    }
	}
} /* GlgPolygon */
