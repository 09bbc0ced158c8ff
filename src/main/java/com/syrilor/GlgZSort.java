package com.syrilor;

/**
 * Static depth-order tests in view coordinates, where a smaller z is in front. The *Symm methods
 * return 1 if obj1 is in front, -1 if it is behind, and 0 if the order is unknown. Swapping the
 * arguments negates the result.
 */
class GlgZSort {

/* Returns 1 if the first polygon is in front of the second, -1 if behind,
   and 0 if the order can't be determined or the polygons' bounding boxes
   don't overlap in X-Y.
   The resolution of z is 0.001 in view coordinates. */

static int PolygonInFrontOfPolygonSymm(
	GlgObject obj1,
	GlgObject obj2
) {
	GlgObject poly1 = obj1, poly2 = obj2;
	GlgSegment segment1, segment2;
	double dz1;

	// Reduce each object to the polygon it is drawn with. An edge may draw an arc, so the arc is
	// unwrapped one more level. Any other type is reported and used as is.
	switch( obj1.type ) {
	case 18:	/* arc */
	    poly1 = ((GlgArc)obj1).polygon_obj;
	    break;

	case 30:	/* edge */
	    poly1 = ((GlgEdge)obj1).drawn_obj;
	    if( poly1.type == 18 )
		poly1 = ((GlgArc)poly1).polygon_obj;
	    break;

	case 19:	/* parallelogram */
	    poly1 = ((GlgParallelogram)obj1).polygon_obj;
	    break;

	case 8:		/* polygon */
	    break;

	case 24:	/* polyline */
	    poly1 = ((GlgPolyline)obj1).polygon_obj;
	    break;

	case 31:	/* spline */
	    poly1 = ((GlgSpline)obj1).polygon_obj;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	switch( obj2.type ) {
	case 18:	/* arc */
	    poly2 = ((GlgArc)obj2).polygon_obj;
	    break;

	case 30:	/* edge */
	    poly2 = ((GlgEdge)obj2).drawn_obj;
	    if( poly2.type == 18 )
		poly2 = ((GlgArc)poly2).polygon_obj;
	    break;

	case 19:	/* parallelogram */
	    poly2 = ((GlgParallelogram)obj2).polygon_obj;
	    break;

	case 8:		/* polygon */
	    break;

	case 24:	/* polyline */
	    poly2 = ((GlgPolyline)obj2).polygon_obj;
	    break;

	case 31:	/* spline */
	    poly2 = ((GlgSpline)obj2).polygon_obj;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	GlgCube box1 = ((GlgDrawable)poly1).box;
	GlgCube box2 = ((GlgDrawable)poly2).box;

/* Check if the boxes intersect. */
	if( box1.p1.x > box2.p2.x || box1.p2.x < box2.p1.x ||
	    box1.p1.y > box2.p2.y || box1.p2.y < box2.p1.y )
	{
	    return 0;
	}

	GlgDynArray pt_array1 = (GlgDynArray)((GlgPolygon)poly1).pt_array;
	int size1 = pt_array1.size;
	GlgDynArray pt_array2 = (GlgDynArray)((GlgPolygon)poly2).pt_array;
	int size2 = pt_array2.size;

/* Polygons seen edge-on can't be ordered. */

	if( size1 > 2 &&
	    (((GlgPolygon)poly1).normal_vector.z >= 0 ?
	     ((GlgPolygon)poly1).normal_vector.z :
	     -((GlgPolygon)poly1).normal_vector.z) <= 1e-06 ||
	    size2 > 2 &&
	    (((GlgPolygon)poly2).normal_vector.z >= 0 ?
	     ((GlgPolygon)poly2).normal_vector.z :
	     -((GlgPolygon)poly2).normal_vector.z) <= 1e-06 )
	{
	    return 0;
	}

	// Only the bit with value 2 of each fill_type value is tested below. It decides whether that
	// polygon's interior takes part in the inside and vertex tests.
	int front1 = (int)((GlgDDataPoint)((GlgPolygon)poly1).fill_type).xf_value;
	int front2 = (int)((GlgDDataPoint)((GlgPolygon)poly2).fill_type).xf_value;

/* Check if the borders of the polygons intersect. */

	boolean segments_crossed = false;

	// All array walks here pre-increment current_index, so every walk starts by resetting it to
	// -1.
	pt_array1.current_index = -1;

	// Both segments come from the shared segment cache. They are returned and reset on every exit:
	// in cases 2 and 3, and after the loops.
	segment1 = ((GlgDynArray)GlgGlobal.segment_array).size == 0 ?
				 new GlgSegment() :
				 (GlgSegment)GlgUtil.GetCacheObjectFast
						( GlgGlobal.segment_array );
	segment2 = ((GlgDynArray)GlgGlobal.segment_array).size == 0 ?
				 new GlgSegment() :
				 (GlgSegment)GlgUtil.GetCacheObjectFast
						( GlgGlobal.segment_array );

	// This walks each border as a closed ring. When count reaches size, the index wraps to -1, so
	// the last segment ends at vertex 0. For size 3 the segments are 0-1, 1-2 and 2-0.
	segment1.p2 = (GlgObject)pt_array1.array[++pt_array1.current_index];

	for( int count1 = 1; count1 <= size1; count1++ ) {
	    segment1.p1 = segment1.p2;

	    if( count1 == size1 )
		pt_array1.current_index = -1;

	    segment1.p2 = (GlgObject)pt_array1.array[++pt_array1.current_index];

	    pt_array2.current_index = -1;

	    segment2.p2 = (GlgObject)pt_array2.array[++pt_array2.current_index];

	    for( int count2 = 1; count2 <= size2; count2++ ) {
		segment2.p1 = segment2.p2;

		if( count2 == size2 )
		    pt_array2.current_index = -1;

		segment2.p2 = (GlgObject)
			      pt_array2.array[++pt_array2.current_index];

		// The first crossing with a clear z order decides the result. A crossing at equal z only
		// marks the borders as crossed, and the scan goes on.
		switch( SegmentInFrontOfSegment( segment1, segment2 ) ) {
		case 1:
		    segments_crossed = true;
		    break;

		case 0:
		    break;

		case 2:
		    if( segment1 != null ) {
			GlgUtil.FreeCacheObject( GlgGlobal.segment_array, segment1 );
			segment1.init();
		    }
		    if( segment2 != null ) {
			GlgUtil.FreeCacheObject( GlgGlobal.segment_array, segment2 );
			segment2.init();
		    }

		    return 1;

		case 3:
		    if( segment1 != null ) {
			GlgUtil.FreeCacheObject( GlgGlobal.segment_array, segment1 );
			segment1.init();
		    }
		    if( segment2 != null ) {
			GlgUtil.FreeCacheObject( GlgGlobal.segment_array, segment2 );
			segment2.init();
		    }
		    return -1;

		default:
		    GlgGlobal.ErrorHandler( "Invalid default case.", true );
		    break;
		}
	    }
	}

	if( segment1 != null ) {
	    GlgUtil.FreeCacheObject( GlgGlobal.segment_array, segment1 );
	    segment1.init();
	}
	if( segment2 != null ) {
	    GlgUtil.FreeCacheObject( GlgGlobal.segment_array, segment2 );
	    segment2.init();
	}

	// The borders never cross, so one polygon may lie wholly inside the other in X-Y.
	if( !segments_crossed ) {
	/* Check if the polygons are inside each other. */

	    int res2 = 0;

	    // This checks poly1's vertices against poly2. A result of 2 or 3 settles the order;
	    // otherwise the roles are reversed.
	    if( (front2 & 2) != 0 && size2 > 2 )
		res2 = InsidePolygonInFrontOfPolygon( poly1, poly2 );

	    switch( res2 ) {
	    case 0:
	    case 1:
		if( (front1 & 2) != 0 && size1 > 2 )
		{
		    switch( InsidePolygonInFrontOfPolygon( poly2, poly1 ) ) {
		    case 0:
			return 0;

		    case 1:
			// Neither polygon gives an answer. If the two boxes' z depths differ by at most 0.001,
			// the order stays unknown; otherwise the box with the smaller mid z is in front.
			dz1 = box1.p2.z - box1.p1.z -
			      (box2.p2.z - box2.p1.z );

			if( (dz1 >= 0 ? dz1 : -dz1) <= 0.001 )
			    return 0;
			else
			    return (box1.p1.z + box1.p2.z)/2 <=
				   (box2.p1.z + box2.p2.z)/2 ? 1 : -1;

		    case 2:
			return -1;

		    case 3:
			return 1;

		    default:
			GlgGlobal.ErrorHandler( "Invalid default case.", true );
			return 0;
		    }
		}
		return 0;

	    case 2:
		return 1;

	    case 3:
		return -1;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
		break;
	    }
	    return 0;
	} else {
	    // The borders cross, so each vertex of one polygon is tested against the other's interior.
	    // The first decisive vertex wins.
	    if( (front2 & 2) != 0 && size2 > 2 )
	    {
		GlgPoint coord;
		int res;

		pt_array1.current_index = -1;

		for( int count = 0; count < size1; count++ ) {
		    coord = ((GlgGDataPoint) pt_array1.array[
						++pt_array1.current_index ]
			    ).xf_value;
		    if( (res = PointInFrontOfPolygonSymm( coord, poly2 )) != 0 )
			return res;
		}
	    }

	    if( (front1 & 2) != 0 && size1 > 2 )
	    {
		GlgPoint coord;
		int res;

		pt_array2.current_index = -1;

		for( int count = 0; count < size2; count++ ) {
		    coord = ((GlgGDataPoint) pt_array2.array[
						++pt_array2.current_index ]
				).xf_value;
		    // Negated because here the vertex belongs to obj2, while the result must be from
		    // obj1's view.
		    if( (res = -PointInFrontOfPolygonSymm( coord, poly1 )) != 0 )
			return res;
		}
	    }
	}

/* Compare the z extents of the boxes, then their middle z. */

	dz1 = box1.p2.z - box1.p1.z - (box2.p2.z - box2.p1.z);

	// Fallback for the case where no vertex decides the order. It uses the same box-depth rule as
	// the inside case above.
	return (dz1 >= 0 ? dz1 : -dz1) <= 0.001 ? 0 :
		(box1.p1.z + box1.p2.z)/2 <= (box2.p1.z +box2.p2.z)/2 ? 1 : -1;
}

/* Checks the vertices of the first polygon against the second one.
   Returns 0 if a vertex lies outside the second polygon's bounding box,
   2 or 3 as soon as a vertex lies in front of or behind the second polygon,
   and 1 otherwise.
*/

static int InsidePolygonInFrontOfPolygon(
	GlgObject obj1,
	GlgObject obj2
) {
	GlgDynArray pt_array = (GlgDynArray)((GlgPolygon)obj1).pt_array;
	pt_array.current_index = -1;
	int size1 = pt_array.size;

	// A single vertex outside obj2's box aborts with 0, even when earlier vertices were
	// undetermined. A vertex in front or behind returns at once.
	for( int count = 0; count < size1; count++ ) {
	    GlgPoint coord = ((GlgGDataPoint)pt_array.array[
					     ++pt_array.current_index ]
			     ).xf_value;
	    int res = PointInFrontOfPolygon( coord, obj2, true );
	    switch( res ) {
	    case 0:		/* outside of the bounding box */
		return 0;

	    case 2:		/* in front */
	    case 3:		/* behind */
		return res;

	    case 1:		/* undetermined */
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
		return 1;
	    }
	}

	return 1;
}

/* Returns 1 if the point is in front of the polygon, -1 if behind,
   and 0 otherwise.
*/

static int PointInFrontOfPolygonSymm(
	GlgPoint point,
	GlgObject obj2
) {
	int res = PointInFrontOfPolygon( point, obj2, false );

	switch( res ) {
	case 0:		/* outside of the bounding box */
	case 1:		/* undetermined */
	    return 0;

	case 2:		/* in front */
	    return 1;

	case 3:		/* behind */
	    return -1;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	return 0;
}

/* Returns 0 if the point is outside the polygon's bounding box in X-Y,
	   1 if the point projects outside the polygon's interior or lies
	     in the polygon's plane,
	   2 if the point is in front of the polygon,
	   3 if the point is behind the polygon.
*/

static int PointInFrontOfPolygon(
	GlgPoint point,
	GlgObject obj,
	boolean inside
) {
	GlgObject poly = obj;
	GlgCube box;

	switch( obj.type ) {
	case 18:	/* arc */
	    poly = ((GlgArc)obj).polygon_obj;
	    break;

	case 30:	/* edge */
	    poly = ((GlgEdge)obj).drawn_obj;
	    if( poly.type == 18 )
		poly = ((GlgArc)poly).polygon_obj;
	    break;

	case 19:	/* parallelogram */
	    poly = ((GlgParallelogram)obj).polygon_obj;
	    break;

	case 8:		/* polygon */
	    break;

	case 24:	/* polyline */
	    poly = ((GlgPolyline)obj).polygon_obj;
	    break;

	case 31:	/* spline */
	    poly = ((GlgSpline)obj).polygon_obj;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}


/* Check if the point is within the polygons's bbox. */

	box = ((GlgDrawable)poly).box;

	if( point.x < box.p1.x || point.x > box.p2.x ||
	    point.y < box.p1.y || point.y > box.p2.y )
	{
	    return 0;	    /* outside */
	}

/* Check if the point is within poly's interior. */

	if( !((GlgPolygon)poly).PointInsidePolygonNoBorder(point) )
	{
	    return 1;
	}

	// A z beyond the polygon's box settles the order without the plane test.
	if( point.z < box.p1.z ) {
	    return 2;	/* forward */
	}

	if( point.z > box.p2.z ) {
	    return 3;	/* backward */
	}

/* Point's z is between the polygon's min and max z. Check if the point is
   in front of or behind the polygon's plane. */

	switch( ((GlgPolygon)poly).PointInFrontOfPolygonPlaneSymm( point ) ) {

	case 0:		/* in the plane */
	    return 1;

	case 1:		/* point is forward */
	    return 2;	/* forward */

	case -1:	/* backward */
	    return 3;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	return 0;
}

/* Returns 0 if the segments don't cross in X-Y view coords,
	   1 if they cross at the same z,
	   2 if the first segment is in front of the second at the crossing,
	   3 if it is behind.
*/

static int SegmentInFrontOfSegment( GlgSegment segment1,
				    GlgSegment segment2 )
{
	double z1, z2, sum, length, rel;

	// These cache the transformed points. The box and slope math below reads them.
	segment1.point1 = ((GlgGDataPoint)segment1.p1).xf_value;
	segment1.point2 = ((GlgGDataPoint)segment1.p2).xf_value;
	segment2.point1 = ((GlgGDataPoint)segment2.p1).xf_value;
	segment2.point2 = ((GlgGDataPoint)segment2.p2).xf_value;

/* Compute the segments' bounding boxes. */

	if( segment1.point1.x < segment1.point2.x ) {
	    segment1.box.p1.x = segment1.point1.x;
	    segment1.box.p2.x = segment1.point2.x;
	} else {
	    segment1.box.p1.x = segment1.point2.x;
	    segment1.box.p2.x = segment1.point1.x;
	}

	if( segment1.point1.y < segment1.point2.y ) {
	    segment1.box.p1.y = segment1.point1.y;
	    segment1.box.p2.y = segment1.point2.y;
	} else {
	    segment1.box.p1.y = segment1.point2.y;
	    segment1.box.p2.y = segment1.point1.y;
	}

	if( segment2.point1.x < segment2.point2.x ) {
	    segment2.box.p1.x = segment2.point1.x;
	    segment2.box.p2.x = segment2.point2.x;
	} else {
	    segment2.box.p1.x = segment2.point2.x;
	    segment2.box.p2.x = segment2.point1.x;
	}

	if( segment2.point1.y < segment2.point2.y ) {
	    segment2.box.p1.y = segment2.point1.y;
	    segment2.box.p2.y = segment2.point2.y;
	} else {
	    segment2.box.p1.y = segment2.point2.y;
	    segment2.box.p2.y = segment2.point1.y;
	}

	// The cheap box test rejects most pairs before any slope math.
	if( !( segment1.box.p1.x <= segment2.box.p2.x &&
	       segment1.box.p2.x >= segment2.box.p1.x &&
	       segment1.box.p1.y <= segment2.box.p2.y &&
	       segment1.box.p2.y >= segment2.box.p1.y ) )
	    return 0;

	// On success this sets each segment's factor, the fraction along it where they cross. That
	// fraction is used to interpolate z below.
	if( !SegmentIntersectSegmentProject( segment1, segment2 ) )
	    return 0;

/* Z of each segment at the crossing point. */

	z1 = segment1.point1.z +
	     (segment1.point2.z - segment1.point1.z)*segment1.factor;
	z2 = segment2.point1.z +
	     (segment2.point2.z - segment2.point1.z)*segment2.factor;

/* Compare the z values relative to their magnitude. */

	sum = z1 + z2;
	// The difference is scaled by the mean magnitude: rel = 2(z1-z2)/|z1+z2|. For z1=10 and
	// z2=10.004, rel is about 0.0004, which counts as the same z. Near zero sum, the plain
	// difference is used instead.
	length = sum >= 0 ? sum : -sum;
	if( length > 1e-06 ) {
	    rel = (z1 - z2)/length*2;
	    length = rel >= 0 ? rel : -rel;
	} else {
	    rel = z1 - z2;
	    length = rel >= 0 ? rel : -rel;
	}

	if( length <= 0.001 )
	    return 1;

	// The segment with the smaller z at the crossing is in front.
	return z1 < z2 ? 2 : 3;
}

/* Does a 2-D segment intersection in X-Y view coords (returns false if both
   segments are vertical or their slopes are almost equal).
   Computes the fractional length coordinates of the intersection point along
   segment1 and segment2 (factor), and returns true iff the intersection is
   inside both segments.
*/

static boolean SegmentIntersectSegmentProject( GlgSegment segment1,
					       GlgSegment segment2 )
{
	double slopeA, slopeB, interceptA, interceptB, xi, length, diff;
	boolean infinitum_a, infinitum_b;

	// An exactly vertical segment, or one with |slope| of at least 1e6, is treated as vertical.
	// For such a segment the intercept holds its x instead.
	if( segment1.point1.x == segment1.point2.x ) {
	    slopeA = 1E06;
	    infinitum_a = true;
	    interceptA = segment1.point1.x;
	} else {
	    slopeA = (segment1.point2.y - segment1.point1.y)/
		     (segment1.point2.x - segment1.point1.x);
	    length = slopeA >= 0 ? slopeA : -slopeA;

	    if( length < 1E06 ) {
		interceptA = segment1.point1.y - slopeA*segment1.point1.x;
		infinitum_a = false;
	    } else {
		infinitum_a = true;
		interceptA = segment1.point1.x;
	    }
	}

	if( segment2.point1.x == segment2.point2.x ) {
	    slopeB = 1E06;
	    infinitum_b = true;
	    interceptB = segment2.point1.x;
	} else {
	    slopeB = (segment2.point2.y - segment2.point1.y)/
		     (segment2.point2.x - segment2.point1.x);
	    length = slopeB >= 0 ? slopeB : -slopeB;

	    if( length < 1E06 ) {
		interceptB = segment2.point1.y - slopeB*segment2.point1.x;
		infinitum_b = false;
	    } else {
		infinitum_b = true;
		interceptB = segment2.point1.x;
	    }
	}

	if( infinitum_a && infinitum_b )
	    return false;	/* both vertical */

/* Compare the slopes relative to their magnitude. */

	diff = slopeA + slopeB;
	// Slopes are compared relative to their size. For slopes 1 and 1.0004, diff ≈ 0.0004, which is
	// below 0.001, so they count as parallel and never cross.
	length = diff >= 0 ? diff : -diff;
	if( length > 1e-06 ) {
	    diff = (slopeA - slopeB)/length*2;
	    length = diff >= 0 ? diff : -diff;
	} else {
	    diff = slopeA - slopeB;
	    length = diff >= 0 ? diff : -diff;
	}

	if( length < 0.001 )
	    return false;	/* parallel or nearly parallel */

	if( infinitum_a ) {
	    xi = segment1.point1.x; /* segment1 is vertical */

	    diff = segment1.point2.y - segment1.point1.y;
	    // A vertical segment's factor is measured along y. A zero-length span gives factor 0,
	    // which then fails the range check.
	    segment1.factor = diff != 0.0 ? (slopeB*xi + interceptB -
					     segment1.point1.y)/
					    (segment1.point2.y -
					     segment1.point1.y) : 0.0;
	    diff = segment2.point2.x - segment2.point1.x;
	    segment2.factor = diff != 0.0 ? (xi - segment2.point1.x)/
					    (segment2.point2.x -
					     segment2.point1.x) : 0.0;
	} else if( infinitum_b ) {
	    xi = segment2.point1.x; /* segment2 is vertical */

	    diff = segment2.point2.y - segment2.point1.y;
	    segment2.factor = diff != 0.0 ? (slopeA*xi + interceptA -
					     segment2.point1.y)/
					    (segment2.point2.y -
					     segment2.point1.y) : 0.0;
	    diff = segment1.point2.x - segment1.point1.x;
	    segment1.factor = diff != 0.0 ? (xi - segment1.point1.x)/
					    (segment1.point2.x -
					     segment1.point1.x) : 0.0;
	} else {
	    // X where the two lines y = slope*x + intercept meet.
	    xi = (interceptB - interceptA)/(slopeA - slopeB); /* X at seg intersect */

	    diff = segment1.point2.x - segment1.point1.x;
	    segment1.factor = diff != 0.0 ? (xi - segment1.point1.x)/
					    (segment1.point2.x -
					     segment1.point1.x) : 0.0;
	    diff = segment2.point2.x - segment2.point1.x;
	    segment2.factor = diff != 0.0 ? (xi - segment2.point1.x)/
					    (segment2.point2.x -
					     segment2.point1.x) : 0.0;
	}

	// Factors must lie in [0.001, 0.999]. Segments that meet only at or next to an endpoint, such
	// as polygons sharing a vertex, do not count as crossing.
	return segment1.factor >= 0.001 && segment1.factor <= 0.999 &&
	       segment2.factor >= 0.001 && segment2.factor <= 0.999;
}

/* Returns 1 if obj1 is in front of obj2, -1 if behind, and 0 if the order
   can't be determined. */

static int ObjectInFrontOfObjectSymm( GlgObject obj1, GlgObject obj2 )
{
	GlgPoint	point;
	int		front;

	// Containers are always compared from the container's side. Pairs in the wrong order are
	// swapped and the result negated, so it stays from obj1's view.
	switch( obj1.type )
	{
	case 1:		/* containers */
	case 9:
	case 10:
	case 20:
	case 21:
	case 25:

	    switch( obj2.type )
	    {
	    case 1:
	    case 9:
	    case 10:
	    case 20:
	    case 21:
	    case 25:

		return ObjectInFrontOfContainerSymm( obj1, obj2 );

	    default:

		return -ObjectInFrontOfContainerSymm( obj2, obj1 );
	    }

	case 8:		/* polygon-based objects */
	case 18:
	case 19:
	case 24:
	case 30:
	case 31:

	    switch( obj2.type )
	    {
	    case 1:
	    case 9:
	    case 10:
	    case 20:
	    case 21:
	    case 25:

		return ObjectInFrontOfContainerSymm( obj1, obj2 );

	    case 8:
	    case 18:
	    case 19:
	    case 24:
	    case 30:
	    case 31:

		return PolygonInFrontOfPolygonSymm( obj1, obj2 );

	    case 14:	/* marker */

		// The marker's data point is tested against the polygon. The result is negated because the
		// point belongs to obj2.
		front = PointInFrontOfPolygonSymm(
			((GlgGDataPoint)((GlgMarker)obj2).pdata_obj).xf_value, obj1 );
		return -front;

	    default:	/* Other objects: use the center of the bounding box. */

		// The temporary box-center point is handed to the shared point cache and reset after use.
		point = new GlgPoint();

		point.x = ( ((GlgDrawable)obj2).box.p1.x +
			    ((GlgDrawable)obj2).box.p2.x )/2;
		point.y = ( ((GlgDrawable)obj2).box.p1.y +
			    ((GlgDrawable)obj2).box.p2.y )/2;
		point.z = ( ((GlgDrawable)obj2).box.p1.z +
			    ((GlgDrawable)obj2).box.p2.z )/2;

		front = PointInFrontOfPolygonSymm( point, obj1 );

		if( point != null ) {
		    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, point );
		    point.init();
		}
		return -front;
	    }

	default:
	    switch( obj2.type )
	    {
	    case 1:
	    case 9:
	    case 10:
	    case 20:
	    case 21:
	    case 25:

		return ObjectInFrontOfContainerSymm( obj1, obj2 );

	    case 8:
	    case 18:
	    case 19:
	    case 24:
	    case 30:
	    case 31:

		// The operands are swapped so the polygon-first branch handles this pair.
		return -ObjectInFrontOfObjectSymm( obj2, obj1 );

	    default:

		return DefObjectInFrontOfObjectSymm( obj1, obj2 );
	    }
	}
}


/**
 * Compares obj1 with each child of the container. The first child with a known order decides the
 * result. A reference recurses into its holder_obj.
 */
static int ObjectInFrontOfContainerSymm( GlgObject obj1, GlgObject obj2 )
{
	GlgObject container_obj = obj2;

	switch( obj2.type ) {
	case 10:	/* list */
	case 9:
	    break;

	case 1:		/* reference */
	    return ObjectInFrontOfObjectSymm( obj1, ((GlgReference)obj2).holder_obj );

	case 25:	/* polysurface */
	    container_obj = ((GlgPolySurface)obj2).drawn_obj;
	    break;

	case 21:	/* series */
	    container_obj = ((GlgSeries)obj2).drawn_obj;
	    break;

	case 20:	/* square series */
	    container_obj = ((GlgSquareSeries)obj2).drawn_obj;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	// The drawn container's box gives an early X-Y rejection before any child is visited.
	GlgCube box1 = ((GlgDrawable)obj1).box;
	GlgCube box2 = ((GlgDrawable)container_obj).box;

/* Check if the boxes intersect. */
	if( box1.p1.x > box2.p2.x || box1.p2.x < box2.p1.x ||
	    box1.p1.y > box2.p2.y || box1.p2.y < box2.p1.y )
	{
	    return 0;
	}

	// A list (type 10) is walked from its start via lsGetElemSetNext. Other containers are walked
	// by index.
	int size = container_obj.type == 10 ?
		((GlgList)container_obj).size : ((GlgDynArray)container_obj).size;
	int front;

	if( container_obj.type == 10 )
	    ((GlgList)container_obj).current_index = ((GlgList)container_obj).start;
	else
	    ((GlgDynArray)container_obj).current_index = -1;

	for( int count = 0; count < size; count++ ) {
	    GlgObject index_obj;

	    if( container_obj.type == 10 )
		index_obj = (GlgObject)((GlgList)container_obj).lsGetElemSetNext();
	    else
		index_obj = (GlgObject)
			    ((GlgDynArray)container_obj).array[
					++((GlgDynArray)container_obj ).current_index];

	    if( (front = ObjectInFrontOfObjectSymm( obj1, index_obj )) != 0 )
		return front;
	}

	return 0;
}

/**
 * Box-only ordering for objects with no polygon. Once the X-Y boxes overlap, it never returns 0,
 * and ties go to obj1 in front.
 */
static int DefObjectInFrontOfObjectSymm( GlgObject obj1, GlgObject obj2 )
{
	GlgCube box1 = ((GlgDrawable)obj1).box;
	GlgCube box2 = ((GlgDrawable)obj2).box;

/* Check if the boxes intersect. */

	if( box1.p1.x > box2.p2.x || box1.p2.x < box2.p1.x ||
	    box1.p1.y > box2.p2.y || box1.p2.y < box2.p1.y )
	    return 0;

/* Check Z intersection/adjacency. */
	if( box1.p1.z > box2.p2.z || box1.p2.z < box2.p1.z )
	    return box1.p1.z <= box2.p1.z ? 1 : -1;
	else
	    return ((box1.p1.z+box1.p2.z)/2 <= (box2.p1.z + box2.p2.z)/2) ? 1 :
							 -1;
}


}
