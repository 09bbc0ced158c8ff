/*
 * Models a connector whose control points live in pt_array and whose visible shape is drawn_obj,
 * either a GlgPolygon (type 8) or a GlgArc (type 18). The constructor builds or checks the pair so
 * a polygon holds 1 + (n-1)*2 points for n control points, and an arc gets exactly 3. SendMessage
 * routes each message index to a traversal, setup, change or I/O method. edDISetup rebuilds the
 * drawn geometry from the control points through edDICreate only while di_created is false, and
 * edChange clears that flag when relevant data changes. Container calls go straight to pt_array.
 */
package com.syrilor;

public class GlgEdge extends GlgDrawable implements GlgInterface, GlgContainer
{
    /**
     * Its xf_value, cast to int, picks how polygon corners are built in edDICreate: 1 takes y from
     * the current control point, any other value takes x from it; the constructor starts it at
     * 0.0.
     */
    GlgObject direction_obj; // GlgDDataPoint
    GlgObject pt_array; // GlgList, GlgDynArray
    GlgObject drawn_obj; // GlgDrawable

    /**
     * When drawn_obj is null, drawn_type 18 gives a GlgArc and anything else a GlgPolygon; when
     * pt_array is null, a default point array is made to match the drawn object; otherwise the
     * sizes are checked.
     */
    public GlgEdge( int drawn_type, int num_points, GlgObject drawn_obj, GlgObject pt_array )
    {
	this.type = 30;
	class_level = 3;

	this.obCreate();

	this.drawn_obj = drawn_obj;
	this.pt_array  = pt_array;
	int size = 0;

	if( this.drawn_obj == null ) {
	    switch( drawn_type ) {
	    case 18:
		this.drawn_obj = new GlgArc();
		break;
	    default:
		if( this.pt_array != null ) {
		    if( this.pt_array.type == 10 ) {
			size = ((GlgList) this.pt_array).size;
		    } else {
			size = ((GlgDynArray) this.pt_array).size;
		    }
		    // Three control points give 1 + 2*2 = 5 polygon points; a size of 0 or 1 is kept as
		    // is.
		    if( size >= 2 )
			size = 1 + ( size - 1 ) * 2;
		} else {
		    // Fewer than 2 requested points still yields 3 polygon points, i.e. two control
		    // points.
		    if( num_points < 2 ) {
			size = 3;
		    } else {
			size = 1 + ( num_points - 1 ) * 2;
		    }
		}
		this.drawn_obj = new GlgPolygon( size, null );
	    }
	}

	if( this.pt_array == null ) {
	    switch( this.drawn_obj.type ) {
	    case 8:
		{
		    GlgPolygon poly = (GlgPolygon) this.drawn_obj;
		    size = ((GlgDynArray) poly.pt_array).size;
		    // A valid polygon has an odd size of at least 3, so it maps back to whole control
		    // points: a size of 5 gives (5-1)/2 + 1 = 3.
		    if( size < 3 || size % 2 == 0 )
			GlgGlobal.ErrorHandler( "Invalid number of points in the edge polygon.", true );
		    num_points = (size-1)/2 + 1;
		}
		break;
	    case 18:
		num_points = 3;
		break;
	    default:
		num_points = 0;
		GlgGlobal.ErrorHandler( "Invalid edge subtype.", true );
		break;
	    }

	    this.pt_array = GlgUtil.CreateDefPtArray( 9, 3, 1, num_points );
	} else {
	    switch( this.drawn_obj.type ) {
	    case 8:
		{
		    GlgPolygon poly = (GlgPolygon) this.drawn_obj;

		    int pt_array_size;
		    if( this.pt_array.type == 10 ) {
			pt_array_size = ((GlgList) this.pt_array).size;
		    } else {
			pt_array_size = ((GlgDynArray) this.pt_array).size;
		    }

		    if( ((GlgDynArray) poly.pt_array).size != 1 + ( pt_array_size - 1 ) * 2 )
			GlgGlobal.ErrorHandler( "Invalid size of the edge polygon.", true );
		}
		break;
	    case 18:
		{
		    int pt_array_size;
		    if( this.pt_array.type == 10 ) {
			pt_array_size = ((GlgList) this.pt_array).size;
		    } else {
			pt_array_size = ((GlgDynArray) this.pt_array).size;
		    }

		    if( pt_array_size != 3 )
			GlgGlobal.ErrorHandler( "Invalid number of control points in the arc edge.", true );
		}
		break;
	    default:
		GlgGlobal.ErrorHandler( "Invalid edge subtype.", true );
		break;
	    }
	}

	// The direction starts at 0.0, so corners take x from the current control point unless it is
	// set to 1.
	direction_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue) ((GlgDataPoint) direction_obj).data_obj).value = 0.0;

	switch( this.drawn_obj.type ) {
	case 8:
	    {
		GlgPolygon poly = (GlgPolygon) this.drawn_obj;
		((GlgDDataValue)((GlgDataPoint) poly.open_type).data_obj).value = 1.0;
		((GlgDDataValue)((GlgDataPoint) poly.fill_type).data_obj).value = 1.0;
		// The polygon is forced open and filled with 1.0, and its points are marked with
		// constraint 3, as are the five arc parameters below.
		GlgUtil.MarkArrayUnconstrained( poly.pt_array, 3 );
            }
	    break;
	case 18:
	    {
		GlgArc arc = (GlgArc) this.drawn_obj;

		((GlgDDataValue)((GlgDataPoint) ((GlgPolygon) arc.polygon_obj).open_type).data_obj).value = 1.0;
		((GlgDDataValue)((GlgDataPoint) ((GlgPolygon) arc.polygon_obj).fill_type).data_obj).value = 1.0;

		((GlgDataPoint) arc.center_obj).data_obj.constraint = 3;
		((GlgDataPoint) arc.vector_obj).data_obj.constraint = 3;
		((GlgDataPoint) arc.radius_obj).data_obj.constraint = 3;
		((GlgDataPoint) arc.start_obj).data_obj.constraint = 3;
		((GlgDataPoint) arc.end_obj).data_obj.constraint = 3;
	    }
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid edge subtype.", true );
	    break;
	}
    }

    /**
     * Copies through obClone with the caller's message, so each non-null field gets its own
     * object; null fields stay null.
     */
    GlgEdge( GlgObject src, GlgMessage message )
    {
	this.type = 30;
	this.class_level = 3;

	direction_obj = ( ((GlgEdge) src).direction_obj == null ? null : ((GlgEdge) src).direction_obj.obClone( message ) );
	pt_array = ( ((GlgEdge) src).pt_array == null ? null : ((GlgEdge) src).pt_array.obClone( message ) );
	drawn_obj = ( ((GlgEdge) src).drawn_obj == null ? null : ((GlgEdge) src).drawn_obj.obClone( message ) );

    }

    // from GlgObject
    public GlgObject Clone( GlgMessage message )
    {
	return new GlgEdge( this, message );

    }

    // from GlgContainer
    public boolean Add( Object obj, int pos, int mode, Object id, Object id2 )
    {
	// Every container operation is passed to pt_array, which must implement GlgContainer.
	return ((GlgContainer) pt_array ).Add( obj, pos, mode, id, id2 );
    }

    // from GlgContainer
    public boolean Delete( Object obj, int pos, int mode, Object id, Object id2 )
    {
	return ((GlgContainer) pt_array ).Delete( obj, pos, mode, id, id2 );
    }

    // from GlgContainer
    public Object Find( Object obj, int pos, int mode, Object id, int id_type )
    {
	return ((GlgContainer) pt_array ).Find( obj, pos, mode, id, id_type );
    }

    // from GlgContainer
    public Object FindBy( int info_type, int pos, Object findStruct )
    {
	return ((GlgContainer) pt_array ).FindBy( info_type, pos, findStruct );
    }

    // from GlgContainer
    public int GetSize( )
    {
	return ((GlgContainer) pt_array ).GetSize();
    }

    // I/O
    GlgEdge( GlgMessage message )
    {
	type = 30;
	class_level = 3;

	// Builds the object from the stream in the same field order that edReadWrite writes.
	edReadWrite( message );
    }

    /**
     * Stream type 35 writes the fields and any other type reads them; the order direction, points,
     * drawn object must stay the same both ways or reads will misassign fields.
     */
    int edReadWrite( GlgMessage message )
    {
	GlgStream stream = ((GlgSLMessage) message).stream;

	if( stream.stream_type == 35 ) {
	    stream.WriteObject( direction_obj );
	} else {
	    direction_obj = stream.ReadObject();
	}

	if( stream.stream_type == 35 ) {
	    stream.WriteObject( pt_array );
	} else {
	    pt_array = stream.ReadObject();
	}

	if( stream.stream_type == 35 ) {
	    stream.WriteObject( drawn_obj );
	} else {
	    drawn_obj = stream.ReadObject();
	}

	return 0;
    }

    int edTraverseDrawn( GlgMessage message )
    {
	return( drawn_obj.obSendMessage( message ) );
    }

    int edTraverse( GlgMessage message )
    {
	// Unlike edTraverseSaved, the control points are reached through GlgMessage.Traverse instead
	// of sending the message to pt_array itself.
	edTraverseCPPoints( message );
	direction_obj.obSendMessage( message );
	drawn_obj.obSendMessage( message );

	return 0;
    }

    int edTraverseSaved( GlgMessage message )
    {
	pt_array.obSendMessage( message );
	direction_obj.obSendMessage( message );
	drawn_obj.obSendMessage( message );
	return 0;
    }

    int edTraverseCP( GlgMessage message )
    {
	switch( drawn_obj.type ) {
	case 8:
	    edTraverseCPPoints( message );
	    break;
	case 18:
	    edTraverseCPPoints( message );

	    // Only this message type is passed on to the arc itself.
	    if( message.index == 26 )
		drawn_obj.obSendMessage( message );
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}
	return 0;
    }

    int edTraverseCPPoints( GlgMessage message )
    {
	GlgMessage.Traverse( pt_array, message );
	return 0;
    }

    /**
     * For a polygon, first resizes the drawn point array to match the control points, then
     * traverses everything.
     */
    int edHISetup( GlgMessage message )
    {
	if( drawn_obj.type != 18 ) {
	    GlgDynArray points = (GlgDynArray) pt_array;
	    int pt_array_size = points.size;
	    GlgDynArray drawn_pts = (GlgDynArray) ((GlgPolygon) drawn_obj).pt_array;
	    int drawn_pts_size =  drawn_pts.size;

	    if( pt_array_size < 2 )
		GlgGlobal.ErrorHandler( "Invalid number of edge object control points.", true );

	    // For example, 4 control points need 7 polygon points; with 5 present, two clones of the
	    // first point are appended, and with 9 present the array is flushed down to 7.
	    int correct_size = 1 + ( pt_array_size - 1 ) * 2;

	    if( drawn_pts_size > correct_size ) {
		drawn_pts.Flush( correct_size );
	    } else if( drawn_pts_size < correct_size ) {
		GlgObject proto0 = (GlgObject) drawn_pts.array[ 0 ];

		int num = correct_size - drawn_pts_size;
		for( int i = 0; i < num; i++ ) {
		    GlgObject new_point = ( proto0 == null ? null : proto0.obCloneTop( 2, null ) );
		    drawn_pts.Add( new_point, 0, 0, null, null );
		}
	    }
	}

	edTraverse( message );
	return 0;
    }

    int edDISetup( GlgMessage message )
    {
	// The control points and direction receive the message before edDICreate reads their values,
	// and the drawn object receives it only afterwards.
	edTraverseCPPoints( message );
	direction_obj.obSendMessage( message );

	if( !di_created ) {
	    edDICreate( message );
	    di_created = true;
	}

	drawn_obj.obSendMessage( message );
	return 0;
    }

    /**
     * Writes the drawn object's geometry from the control points: polygon points are copied and
     * corner points are inserted between them, while for an arc the circle through the three
     * control points sets its center, radius and angles.
     */
    int edDICreate( GlgMessage message )
    {
	GlgDynArray points = (GlgDynArray) pt_array;
	int pt_array_size = points.size;

	switch( drawn_obj.type ) {

	case 8:
	    {
		GlgPolygon drawn_poly = (GlgPolygon) drawn_obj;
		GlgDynArray drawn_pts = (GlgDynArray) drawn_poly.pt_array;
		int drawn_pts_size = drawn_pts.size;

		if( pt_array_size < 2 || drawn_pts_size != 1 + ( pt_array_size - 1 ) * 2 ) {
		    GlgGlobal.ErrorHandler( "Invalid number of control or edge polygon points.", true );
		    return 0;
		}

		// Both arrays are walked with pre-incremented current_index, so they start at -1.
		points.current_index = -1;
		drawn_pts.current_index = -1;
		GlgGDataValue prev_data = null, first_data = null;
		int i = 0;

		// Each control point after the first one yields a corner point
		// followed by a copy of the control point.
		while( i < drawn_pts_size ) {

		    // One control point is consumed per pass; prev_data keeps the one before it for the
		    // corner.
		    GlgGDataValue data = (GlgGDataValue)((GlgDataPoint)points.array[ ++points.current_index ]).data_obj;

		    prev_data = first_data;
		    first_data = data;

		    data = (GlgGDataValue)((GlgDataPoint)drawn_pts.array[ ++drawn_pts.current_index ]).data_obj;

		    // Only the first pass is even. With 3 control points, the pass at i=0 copies point 0
		    // to slot 0; the pass at i=1 fills corner slot 1 and copy slot 2 from point 1; the
		    // pass at i=3 fills corner slot 3 and copy slot 4 from point 2.
		    if( i % 2 == 0 ) {

			data.value = first_data.value;

			if( data.setup_valid )
			    data.obChangeUntil( this );

		    } else {

			GlgGDataValue second_data = (GlgGDataValue)((GlgDataPoint)drawn_pts.array[ ++drawn_pts.current_index ]).data_obj;

			second_data.value = first_data.value;

			// Corners use the transformed xf_value of both control points, and z always comes from
			// the previous point.
			switch( (int)((GlgDDataPoint)direction_obj).xf_value ) {
			case 1:
			    data.value.x = prev_data.xf_value.x;
			    data.value.y = first_data.xf_value.y;
			    data.value.z = prev_data.xf_value.z;
			    break;
			default:
			    data.value.x = first_data.xf_value.x;
			    data.value.y = prev_data.xf_value.y;
			    data.value.z = prev_data.xf_value.z;
			    break;
			}

			if( data.setup_valid )
			    data.obChangeUntil( this );
			if( second_data.setup_valid )
			    second_data.obChangeUntil( this );

			// Two drawn slots were consumed this pass, so i advances twice.
			i++;
		    }
		    i++;
		}
	    }
	    break;

	case 18:
	    if( pt_array_size != 3 ) {
		GlgGlobal.ErrorHandler( "Invalid number of arc path points.", true );
		return 0;
	    }

            GlgPoint pt0 = ((GlgGDataValue)((GlgDataPoint)points.array[ 0 ]).data_obj).xf_value;
            GlgPoint pt1 = ((GlgGDataValue)((GlgDataPoint)points.array[ 1 ]).data_obj).xf_value;
            GlgPoint pt2 = ((GlgGDataValue)((GlgDataPoint)points.array[ 2 ]).data_obj).xf_value;
	    // A point is taken from the shared cache when one is available, and it is given back right
	    // after its values are read.
	    GlgPoint cpt = ( ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array ) );

	    // A result of 0 means no circle was found; otherwise the point holds the center in x and y
	    // and the radius in z.
	    int ret = GlgUtil.FindCircle( pt0, pt1, pt2, cpt );

	    if( ret == 0 ) {
		if( cpt != null ) {
		    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, cpt );
		    cpt.init();
		    cpt = null;
		}

		GlgGlobal.ErrorHandler( "Can't calculate arc parameters.", true );
		break;
	    }

	    double xc = cpt.x;
	    double yc = cpt.y;
	    double radius = cpt.z;

	    if( cpt != null ) {
		GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, cpt );
		cpt.init();
		cpt = null;
	    }

	    GlgDDataValue rv = (GlgDDataValue)((GlgDataPoint)((GlgArc) drawn_obj).radius_obj).data_obj;
	    rv.value = radius;
	    if( rv.setup_valid )
		rv.obChangeUntil( this );

	    GlgGDataValue cgv = (GlgGDataValue)((GlgDataPoint)((GlgArc) drawn_obj).center_obj).data_obj;
	    cgv.value.x = xc;
	    cgv.value.y = yc;
	    if( cgv.setup_valid )
		cgv.obChangeUntil( this );

	    GlgGDataValue vgv = (GlgGDataValue)((GlgDataPoint)((GlgArc) drawn_obj).vector_obj).data_obj;
	    vgv.value.x = xc;
	    vgv.value.y = yc;
	    if( vgv.setup_valid )
		vgv.obChangeUntil( this );

	    // The three angles are measured from the arc center to the start, middle and end control
	    // points.
	    double start = GlgUtil.GetFlatAngle1( cgv.value, pt0 );
	    double angle = GlgUtil.GetFlatAngle1( cgv.value, pt1 );
	    double end = GlgUtil.GetFlatAngle1( cgv.value, pt2 );

	    // A result of 2 only moves start so it lies within 180 degrees of end; other results go
	    // through the loop that keeps the middle point inside the sweep.
	    if( ret == 2 ) {
		if( start - end > 180.0 )
		    start -= 360.0;
		else if( start - end < -180.0 )
		    start += 360.0;
	    } else {

		// Shift the end angle until the middle point lies inside the arc.
		for( int i = 0; ; i++ ) {

		    // The end angle may be shifted by 360 at most once before this limit is hit. Example:
		    // start 350, middle 10, end 30 fails, end becomes 390, then the middle moves to 370
		    // and lies between 350 and 390.
		    if( i == 2 ) {
			GlgGlobal.ErrorHandler( "Arc edge loop.", true );
			break;
		    }

		    if( end > start ) {
			if( angle >= start && angle <= end )
			    break;

			if( angle < start && angle + 360.0 < end ) {
			    angle += 360.0;
			    break;
			}

			if( angle > end && angle - 360.0 > start ) {
			    angle -= 360.0;
			    break;
			}

			end -= 360.0;
		    } else {
			if( angle >= end && angle <= start )
			    break;

			if( angle < end && angle + 360.0 < start ) {
			    angle += 360.0;
			    break;
			}

			if( angle > start && angle - 360.0 > end ) {
			    angle -= 360.0;
			    break;
			}

			end += 360.0;
		    }
		}
	    }

	    rv = (GlgDDataValue)((GlgDataPoint)((GlgArc) drawn_obj).start_obj).data_obj;
	    rv.value = start;
	    if( rv.setup_valid )
		rv.obChangeUntil( this );

	    // With angle_type 0 the end is stored as a sweep relative to start, so 350 to 390 is
	    // stored as 40.
	    if( ((GlgArc) drawn_obj).angle_type == 0 )
		end -= start;

	    rv = (GlgDDataValue)((GlgDataPoint)((GlgArc) drawn_obj).end_obj).data_obj;
	    rv.value = end;
	    if( rv.setup_valid )
		rv.obChangeUntil( this );
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid edge subtype.", true );
	    break;
	}

	return 0;
    }

    /**
     * Marks the edge dirty and clears di_created so the next edDISetup recomputes the geometry;
     * visibility changes and messages without a changed data object are ignored.
     */
    int edChange( GlgMessage message )
    {
	GlgObject drawn = drawn_obj;
	GlgObject changed_obj = ((GlgBaseChangeMessage) message).changed_obj;

	if( changed_obj == visibility )
	    return 0;

	GlgObject changed_data_obj = ((GlgBaseChangeMessage) message).other_obj;

	if( changed_data_obj == null )
	    return 0;

	// A change coming from the drawn object counts only when it touches one of its polygon points
	// or arc parameters, which edDICreate itself writes.
	if( changed_obj == drawn ) {
	    switch( drawn_obj.type ) {
	    case 8:
		{
		    GlgDynArray drawn_pts = (GlgDynArray) ((GlgPolygon) drawn).pt_array;
		    int dpts_size = drawn_pts.size;
		    drawn_pts.current_index = -1;

		    for( int i = 0; i < dpts_size; i++ ) {
			GlgObject data = ((GlgDataPoint)(GlgObject)drawn_pts.array[ ++drawn_pts.current_index ]).data_obj;

			if( changed_data_obj == data ) {
			    dirty = true;
			    di_created = false;
			    break;
			}
		    }
		}
		break;
	    case 18:
		if( changed_data_obj == ((GlgDataPoint)((GlgArc) drawn).start_obj).data_obj ||
		    changed_data_obj == ((GlgDataPoint)((GlgArc) drawn).end_obj).data_obj ||
		    changed_data_obj == ((GlgDataPoint)((GlgArc) drawn).center_obj).data_obj ||
		    changed_data_obj == ((GlgDataPoint)((GlgArc) drawn).vector_obj).data_obj ||
		    changed_data_obj == ((GlgDataPoint)((GlgArc) drawn).radius_obj).data_obj )
		{
		    dirty = true;
		    di_created = false;
		}
		break;
	    default:
		break;
	    }
	} else {
	    dirty = true;
	    di_created = false;
	}

	return 0;
    }

    // GlgInterface

    // from GlgInterface
    public Object GetSpecAttribute( int attr )
    {
	// Attribute 154 reports the drawn object's type as a double; the listed codes below are
	// answered by drawn_obj.
	switch( attr ) {
	case 85:
	    return pt_array;
	case 154:
	    return GlgUtil.NewDoubleValue( drawn_obj.type );
	case 155:
	    return drawn_obj;
	case 156:
	    return direction_obj;

	case 32:
	case 35:
	case 36:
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
	case 217:
	case 234:
	case 238:

	    return ((GlgInterface)drawn_obj).GetSpecAttribute( attr );

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return null;
	}
    }

    // from GlgInterface
    public boolean SetSpecAttribute( int attr, Object data )
    {
	switch( attr ) {
	case 85:
	    pt_array = (GlgObject) data;
	    return true;
	case 154:
	    // The drawn type can't be changed through this call, so attribute 154 is refused.
	    return false;
	case 155:
	    drawn_obj = (GlgObject) data;
	    return true;
	case 156:
	    // If the current direction has type 3, the value is set on it in place; otherwise the
	    // passed object replaces it, and the result reports whether a direction is now present.
	    if( direction_obj != null && direction_obj.type == 3 )
		return GlgAttribute.SetAttr( direction_obj, data );
	    else
		direction_obj = (GlgObject) data;
	    return( direction_obj != null );

	case 32:
	case 35:
	case 36:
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
	case 217:
	case 234:
	case 238:

	    return( ((GlgInterface)drawn_obj).SetSpecAttribute( attr, data ) );

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return false;
	}
    }

    // from GlgInterface
    public int SendMessage( GlgMessage message )
    {
	// Message indices not listed here are ignored and return 0.
	switch( message.index ) {
	case 16:
	    return obAddToDrawList( message );
	case 17:
	    return obDeleteFromDrawList( message );

	case 5:
	    return edHISetup( message );
	case 6:
	    return edDISetup( message );

	case 22:
	case 23:
	case 37:
	case 38:
	    return edTraverseDrawn( message );

	case 24:
	case 25:
	case 26:
	    return edTraverseCP( message );

	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 40:
	    return edTraverseSaved( message );

	case 7:
	    return edTraverse( message );
	case 19:
	    return edChange( message );

	case 35:
	    return edReadWrite( message );

	default:
	    break;
	}
	return 0;
    }
}
