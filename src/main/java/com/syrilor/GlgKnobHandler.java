/*
 * Runs a knob control inside a viewport. Setup collects the knob's named resources into a handler
 * data container stored in the viewport's hdata, and later events look them up there by name.
 * Mouse presses and drags turn the pointer position into an angle around the knob center, map that
 * angle to a 0..1 fraction of the start-to-end angle range, and write it to Value. Key bindings,
 * grabbing, abort and increase/decrease steps go to GlgSliderHandler and GlgIHUtil. Setup must run
 * first, because the reset, input, message and increase cases return early while hdata is null.
 */
package com.syrilor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class GlgKnobHandler implements GlgHandler {

    /**
     * The class has no fields, so one instance can serve every viewport; per-viewport state lives
     * in each viewport's hdata.
     */
    public GlgHandler Clone() {
	return this;
    }

    public void EntryPoint( GlgCallEvent event ) {

	GlgObject viewport = event.object;
	switch( event.type ) {

	case 1:    // Setup hierarchy
	    {
		// Only viewport objects of type 13 are accepted; otherwise setup stops before hdata is
		// created.
		if( viewport.type != 13 ) {
		    GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", 
					    true );
		    return;
		}

		GlgObject center_pt = 
		    GlgResUtil.obGetTypedResource( viewport, "Center", 
					  0, 0, 
					  false, true );

		GlgObject start_angle_res = 
		    GlgResUtil.obGetTypedResource( viewport, "StartAngle", 
					  2, 2, 
					  false, true );

		GlgObject end_angle_res = 
		    GlgResUtil.obGetTypedResource( viewport, "EndAngle", 
					  2, 2, 
					  false, true );

		GlgObject rotate_angle_res = 
		    GlgResUtil.obGetTypedResource( viewport, "RotateAngle", 
					  2, 2, 
					  false, true );

		GlgObject value_res = 
		    GlgResUtil.obGetTypedResource( viewport, "Value", 
					  2, 2, 
					  true, true );

		GlgObject plane_res = 
		    GlgResUtil.obGetTypedResource( viewport, "Plane", 
					  0, 0, 
					  false, true );

		GlgObject active_area_res = 
		    GlgResUtil.obGetTypedResource( viewport, "ActiveArea", 
					  0, 0, 
					  false, true );

		GlgObject increment_res = 
		    GlgResUtil.obGetTypedResource( viewport, "Increment", 
					  2, 2, 
					  false, true );

		GlgObject increase_keys_res = 
		    GlgResUtil.obGetTypedResource( viewport, "IncreaseKeys", 
					  2, 1, 
					  false, true );

		GlgObject decrease_keys_res = 
		    GlgResUtil.obGetTypedResource( viewport, "DecreaseKeys", 
					  2, 1, 
					  false, true );

		GlgObject wrap_res = 
		    GlgResUtil.obGetTypedResource( viewport, "Wrap", 
					  2, 2, 
					  false, true );

		GlgObject granularity_res = 
		    GlgResUtil.obGetTypedResource( viewport, "Granularity", 
					  2, 2, 
					  false, true );

		// A granularity of 0 is kept, but any other value below 1 is reported and dropped, so it
		// never reaches hdata. Example: 0.5 and -2 are rejected, while 0 and 4 are kept.
		if( ( granularity_res != null ) &&
		    ( ((GlgDDataValue) granularity_res).value != 0.0 ) &&
		    ( ((GlgDDataValue) granularity_res).value < 1.0 ) ) {
		    GlgGlobal.ErrorHandler( "Invalid granularity.", false );
		    granularity_res = null;
		}

		GlgObject disable_motion_res = 
		    GlgResUtil.obGetTypedResource( viewport, "DisableMotion", 
					  2, 2, 
					  false, true );

		GlgObject active_state_res = 
		    GlgResUtil.obGetTypedResource( viewport, "ActiveState", 
					  2, 2, 
					  false, true );

		// State starts at 0; the mouse-motion branch changes the value only while State is
		// nonzero.
		GlgObject state_res = new GlgDDataValue( 0.0 );
		state_res.name = "State";

		GlgObject stateless_res = 
		    GlgResUtil.obGetTypedResource( viewport, "Stateless", 
					  2, 2, 
					  false, true );

		// SetKnobValueFromEvent needs ValueLast and ValueChange to compute value deltas, and
		// reports an error if either is absent, so setup always creates them.
		GlgObject value_last_res = new GlgDDataValue( null );
		value_last_res.name = "ValueLast";

		GlgObject value_change_res = new GlgDDataValue( null );
		value_change_res.name = "ValueChange";

		GlgObject plane = GlgIHUtil.obPolygon( plane_res, "Plane" );
		GlgObject radial_polygon = 
		    GlgIHUtil.obPolygon( active_area_res, "ActiveArea" );

		// The center is used only if its class level is 3 or higher, the same test
		// SetKnobValueFromEvent applies before reading its bounding box.
		if( ( center_pt != null ) && ( center_pt.class_level < 3 ) )
		    center_pt = null;

		// Value is created when the viewport has none, so hdata always holds one and event
		// handling can store a result.
		if( value_res == null ) {
		    value_res = new GlgDDataValue( null );
		    value_res.name = "Value";
		}

		// hdata is attached to the viewport before it is filled; every other case reaches these
		// resources through this reference.
		GlgObject hdata = GlgIHUtil.CreateMessage( viewport );

		((GlgViewport) viewport).hdata = hdata;

		// Set parameters for the handler

		// Set Format from the name of the handler,
		// Origin from the name of the object to which 
		// the handler is bound to.

		GlgResUtil.obSetTypedResourceGen( hdata, "Format", 
						  1, "Knob",
						  false, false );

		GlgResUtil.obSetTypedResourceGen( hdata, "Origin", 
						  1, 
						  viewport.name,
						  false, false );

		// Absent optional resources are skipped and stay out of hdata. SetKnobValueFromEvent then
		// falls back to defaults for several of them: start angle 0, end angle 360, the screen
		// center, and no plane or active-area test.
		if( value_res != null )
		    ((GlgContainer)hdata).Add( value_res, 0, 0, null, null );

		if( start_angle_res != null )
		    ((GlgContainer)hdata).Add( start_angle_res, 0, 0, 
					       null, null );

		if( end_angle_res != null )
		    ((GlgContainer)hdata).Add( end_angle_res, 0, 0, 
					       null, null );

		if( rotate_angle_res != null )
		    ((GlgContainer)hdata).Add( rotate_angle_res, 0, 0, 
					       null, null );

		if( center_pt != null )
		    ((GlgContainer)hdata).Add( center_pt, 0, 0, null, null );

		if( state_res != null )
		    ((GlgContainer)hdata).Add( state_res, 0, 0, null, null );

		if( increment_res != null )
		    ((GlgContainer)hdata).Add( increment_res, 0, 0, null, null );

		if( increase_keys_res != null )
		    ((GlgContainer)hdata).Add( increase_keys_res, 0, 0, 
					       null, null );

		if( decrease_keys_res != null )
		    ((GlgContainer)hdata).Add( decrease_keys_res, 0, 0, 
					       null, null );

		if( wrap_res != null )
		    ((GlgContainer)hdata).Add( wrap_res, 0, 0, null, null );

		if( granularity_res != null )
		    ((GlgContainer)hdata).Add( granularity_res, 0, 0, 
					       null, null );

		if( disable_motion_res != null )
		    ((GlgContainer)hdata).Add( disable_motion_res, 0, 0, 
					       null, null );

		if( active_state_res != null )
		    ((GlgContainer)hdata).Add( active_state_res, 0, 0, 
					       null, null );

		if( plane != null )
		    ((GlgContainer)hdata).Add( plane, 0, 0, null, null );

		if( radial_polygon != null )
		    ((GlgContainer)hdata).Add( radial_polygon, 0, 0, null, null );

		if( stateless_res != null )
		    ((GlgContainer)hdata).Add( stateless_res, 0, 0, null, null );

		if( value_last_res != null )
		    ((GlgContainer)hdata).Add( value_last_res, 0, 0, null, null );

		if( value_change_res != null )
		    ((GlgContainer)hdata).Add( value_change_res, 
					       0, 0, null, null );
	    }
	    break;

	case 2:    // Reset hierarchy
	    {
		GlgObject hdata = (GlgObject) ((GlgViewport) viewport).hdata;
		if( hdata == null )
		    return;

		// Centering is done only on the first setup of a stateless knob and reuses the slider's
		// centering logic.
		if( viewport.first_DI_setup && 
		    GlgIHUtil.IsStateless( hdata ) != 0 )

		    // Center the slider position

		    GlgSliderHandler.CenterSlider( viewport, false );
	    }
	    break;

	case 4:    // Destroy hierarchy
	    {
		((GlgViewport) viewport).hdata = null;
	    }
	    break;

	case 5:    // Input event
	    {
		if( viewport == null )
		    return;

		int button_num;
		GlgObject dvalue;

		GlgObject hdata = (GlgObject) ((GlgViewport) viewport).hdata;
		if( hdata == null )
		    return;

		switch( event.event.getID() ) {

		case KeyEvent.KEY_PRESSED:
		    GlgSliderHandler.ProcessBindings( viewport, hdata, event.event );
		    break;

		// Moves and drags are treated alike; either one changes the value only while State is
		// nonzero and the handler is not disabled.
		case MouseEvent.MOUSE_MOVED:
		case MouseEvent.MOUSE_DRAGGED:
		    if( !viewport.enabled )
			break;

		    dvalue = (GlgObject) GlgResUtil.obGetTypedResourceGen( 
					     hdata, "State", 4, 
					     true, false, false );

		    if( ( dvalue != null ) &&
			( ((GlgDDataValue) dvalue).value != 0.0 ) &&
			!GlgIHUtil.IsDisabled( hdata ) ) {
			// Points come from the shared j_point_array pool when it has any, or are allocated
			// otherwise. Each is returned to the pool and reset after use, and the same pattern
			// repeats below.
			GlgPoint point = ( ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ) ? 
			    new GlgPoint() : 
			    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
			point.x = ((MouseEvent) event.event).getX();
			point.y = ((MouseEvent) event.event).getY();
			point.z = 0.0;

			// Result 2 means Value changed, 1 means it was recomputed but equal, and 0 means the
			// point was rejected. Motion is reported only on a change.
			int result = SetKnobValueFromEvent( viewport, point );
			if( result == 2 )
			    GlgSliderHandler.SendSliderMessage( viewport, "Motion" );
			if( point != null ) {
			    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, point );
			    point.init();
			    point = null;
			}
		    }
		    break;

		case MouseEvent.MOUSE_RELEASED:

		    // Only a left-button release ungrabs; releases of the other buttons are ignored.
		    button_num = GlgXScreen.GetButton( event.event );
		    switch( button_num )  {
		    case 1:
			GlgSliderHandler.SliderUngrab( viewport, hdata );
			break;
		    case 2:
		    case 3:
			break;
		    }
		    break;

		case MouseEvent.MOUSE_PRESSED:
		    if( !viewport.enabled || GlgIHUtil.IsDisabled( hdata ) )
			break;

		    button_num = GlgXScreen.GetButton( event.event );
		    switch( button_num )  {
		    case 1:
			{
			    GlgPoint point = ( ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ) ? 
				new GlgPoint() : 
				(GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

			    point.x = ((MouseEvent) event.event).getX();
			    point.y = ((MouseEvent) event.event).getY();
			    point.z = 0.0;

			    int result = SetKnobValueFromEvent( viewport, point );
			    if( point != null ) {
				GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, point );
				point.init();
				point = null;
			    }

			    // A nonzero result means the click hit the active area. The knob is grabbed unless
			    // DisableMotion is set, and Click is sent only if the value actually moved.
			    // Example: a click that lands on the current value grabs but sends no Click.
			    if( result != 0 ) {
				GlgObject disable_motion_res = (GlgObject) 
				    GlgResUtil.obGetTypedResourceGen( 
					      hdata, "DisableMotion", 
					      4, false, 
					      false, false );

				if( ( disable_motion_res == null ) ||
				    ( ((GlgDDataValue) disable_motion_res).value == 0.0 ) )
				    // Grab the slider.

				    GlgSliderHandler.SliderGrab( viewport, hdata );

				if( result == 2 )
				    GlgSliderHandler.SendSliderMessage( viewport, "Click" );
			    }

			}
			break;

		    // Middle or right press aborts the current operation through the shared abort
		    // handling.
		    case 2:
		    case 3:

			// Abort operation

			GlgIHUtil.ProcessAbortButton( event.event, viewport, hdata );
			break;
		    }
		    break;

		default:
		    break;
		}
	    }
	    break;

	case 6:    // Process message
	    {
		GlgObject hdata = (GlgObject) ((GlgViewport) viewport).hdata;
		if( hdata == null )
		    break;

		GlgObject message = event.message;
		String action_value = (String) GlgResUtil.obGetTypedResourceGen( 
					message, "Action", 1, 
					true, false, false );

		// Standard actions are handled first and end processing; a disabled handler then ignores
		// the rest.
		if( GlgIHUtil.ProcessStandardActions( action_value, viewport, hdata ) )
		    return;

		if( GlgIHUtil.IsDisabled( hdata ) )
		    return;

		String action_value1 = null;
		boolean send_parent = true;

		if( action_value.equals( "Activate" ) ) {
		    String origin_value = (String) GlgResUtil.obGetTypedResourceGen( 
					     message, "Origin", 1, 
					     true, false, false );

		    // An Activate message from the Increase or Decrease origin is resent as that action
		    // through the viewport's handler and is not forwarded. Other origins go to the parent
		    // unless ProcessStandardOrigins consumed them.
		    if( origin_value != null ) {
			if( origin_value.equals( "Increase" ) )
			    action_value1 = "Increase";
			else if( origin_value.equals( "Decrease" ) )
			    action_value1 = "Decrease";

			else
			    // Process standard origins: Success.

			    if( GlgIHUtil.ProcessStandardOrigins( action_value, origin_value, viewport, hdata ) )
				send_parent = false;

			if( action_value1 != null ) {
			    GlgIHUtil.SendActionMessage( ((GlgViewport) viewport).handler, null, 
							 action_value1, null, null, null, null );
			    return;
			}
		    }
		}
		if( send_parent )
		    GlgIHUtil.SendParentMessage( viewport, message );
	    }
	    break;

	case 8:    // Increase / decrease message
	    {
		GlgObject dvalue;

		GlgObject hdata = (GlgObject) ((GlgViewport) viewport).hdata;
		if( hdata == null ) {
		    GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.", false );
		    return;
		}

		double inc_sign;
		// The message name picks the step direction; names other than Increase and Decrease are
		// ignored.
		if( event.message_name.equals( "Increase" ) )
		    inc_sign = 1.0;
		else if( event.message_name.equals( "Decrease" ) )
		    inc_sign = -1.0;
		else
		    return;

		dvalue = (GlgObject) GlgResUtil.obGetTypedResourceGen( 
					 hdata, "Value", 4, 
					 true, false, false );

		// Value and the sign go to the slider's increase logic, and its outcome marks the event as
		// used or not.
		event.used = GlgSliderHandler.ProcessIncreaseAction( viewport, hdata, 
					       dvalue, inc_sign, false, false, 
					       event.message_name );
	    }

	default:
	    break;
	}
    }

    /**
     * Maps a screen point to a knob value, updates Value, ValueLast and ValueChange in hdata, and
     * returns 0, 1 or 2 as described at its callers.
     */
    static int SetKnobValueFromEvent( GlgObject _viewport, GlgPoint _point ) {
 
	GlgObject plane;
	GlgObject active_area;
	double start_angle, end_angle;
 
	GlgObject hdata = (GlgObject) ((GlgViewport) _viewport).hdata;
	GlgObject dvalue = (GlgObject) GlgResUtil.obGetTypedResourceGen( 
				    hdata, "Value", 4, 
				    true, false, false );

	GlgObject dvalue_change = 
	    (GlgObject) GlgResUtil.obGetTypedResourceGen( 
			    hdata, "ValueChange", 4, 
			    true, false, false );

	GlgObject dvalue_last = 
	    (GlgObject) GlgResUtil.obGetTypedResourceGen( 
			    hdata, "ValueLast", 4, 
			    true, false, false );

	// These three are looked up by name, so renaming them after setup makes every event return 0
	// until the handler is reset.
	if( ( dvalue == null ) || ( dvalue_change == null ) || 
	    ( dvalue_last == null ) ) {
	    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
	    return 0;
	}

	GlgObject start_angle_res = (GlgObject) 
	    GlgResUtil.obGetTypedResourceGen( 
		      hdata, "StartAngle", 4, 
		      false, false, false );

	GlgObject end_angle_res = (GlgObject) 
	    GlgResUtil.obGetTypedResourceGen( 
		      hdata, "EndAngle", 4, 
		      false, false, false );

	// RotateAngle matters only without EndAngle; it then gives the end as start plus rotation, so
	// a start of 30 and a rotation of 270 give an end of 300.
	GlgObject rotate_angle_res = null;
	if( end_angle_res == null ) {
	    rotate_angle_res = (GlgObject) 
		GlgResUtil.obGetTypedResourceGen( 
			  hdata, "RotateAngle", 4, 
			  false, false, false );
	}
	GlgObject center_pt = (GlgObject) 
	    GlgResUtil.obGetTypedResourceGen( 
		      hdata, "Center", 4, 
		      false, false, false );
	plane = (GlgObject) 
	    GlgResUtil.obGetTypedResourceGen( 
		      hdata, "Plane", 4, 
		      false, false, false );

	active_area = (GlgObject) 
	    GlgResUtil.obGetTypedResourceGen( 
		      hdata, "ActiveArea", 4, 
		      false, false, false );

	// A point on the active area's border counts as outside, so it is rejected.
	if( ( active_area != null ) && 
	    ( !((GlgPolygon) GlgUtil.obPolygon( active_area )).
	      PointInsidePolygonNoBorder( _point ) ) )
	    return 0;

	GlgPoint search_pt = ( ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ) ? 
	    new GlgPoint() : 
	    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	// The center is the midpoint of the center object's box; without one, it is half the screen
	// size, less the scrollbar width when panning. Example: width 401 with scrollbar 16 gives
	// 385/2 = 192 in integer division.
	if( ( center_pt != null ) && ( center_pt.class_level >= 3 ) ) {
	    search_pt.x = 
		( ((GlgDrawable)center_pt).box.p1.x + 
		  ((GlgDrawable)center_pt).box.p2.x ) / 2;
	    search_pt.y = 
		( ((GlgDrawable)center_pt).box.p1.y + 
		  ((GlgDrawable)center_pt).box.p2.y ) / 2;
	    search_pt.z = 
		( ((GlgDrawable)center_pt).box.p1.z + 
		  ((GlgDrawable)center_pt).box.p2.z ) / 2;
	}
	else {
	    search_pt.x = ( ( ((GlgViewport)_viewport).pan_active ? 
			      ( ((GlgScreen)((GlgViewport)_viewport).
				 screen).width - (int)
				( (GlgDDataValue)GlgGlobal.ScrollbarWidth ).value ) :
			      ((GlgScreen)((GlgViewport)_viewport).screen).width ) ) / 2;
	    search_pt.y = ( ( ((GlgViewport)_viewport).pan_active ? 
			      ( ((GlgScreen)((GlgViewport)_viewport).
				 screen).height - (int)
				( (GlgDDataValue)GlgGlobal.ScrollbarWidth ).value ) :
			      ((GlgScreen)((GlgViewport)_viewport).screen).height ) ) / 2;
	    search_pt.z = 0.0;
	}

	if( start_angle_res != null )
	    start_angle = ((GlgDDataValue) start_angle_res).xf_value;
	else
	    start_angle = 0.0;

	if( end_angle_res != null ) {
	    end_angle = ((GlgDDataValue) end_angle_res).xf_value;
	}
	else if( rotate_angle_res != null ) {
	    end_angle = start_angle + 
		((GlgDDataValue) rotate_angle_res).xf_value;
	}
	else
	    end_angle = 360.0;
 
	// With a plane, the point takes the plane's z at its x,y before the inverse transform; the
	// returned double goes back to its pool.
	if( plane != null ) {
	    GlgUtil.GetPolygonNormalVector( plane, 
					    ((GlgPolygon) plane).normal_vector );
	    GlgDouble z = ((GlgPolygon) plane).pyProjectPointZ( _point );
	    _point.z = ( z != null ) ? z.dvalue : 0.0;
	    if( z != null ) {
		GlgUtil.FreeCacheObject( GlgGlobal.double_array, z );
		z.dvalue = 0.0;
		z = null;
	    }
	}

	// The center and the pointer both go through the inverse drawing matrix, so the angle is
	// measured in drawing coordinates rather than screen pixels. The matrix is then returned to
	// matrix_array.
	GlgObject inverse_matrix = 
	    GlgUtil.CreateDrawingInversedMatrix( _viewport );

	GlgPoint transformed_center = ( ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ) ? 
	    new GlgPoint() : 
	    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	GlgPoint transformed_pt = ( ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ) ? 
	    new GlgPoint() : 
	    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	( (GlgMatrix) inverse_matrix ).mtTransformGPoint( search_pt, transformed_center );
	( (GlgMatrix) inverse_matrix ).mtTransformGPoint( _point, transformed_pt );

	if( inverse_matrix != null ) {
	    GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, inverse_matrix );
	    ((GlgMatrix) inverse_matrix).init();
	    inverse_matrix = null;
	}

	double in_angle = 
	    GlgUtil.GetFlatAngle1( transformed_center, transformed_pt );

	// Ordering the bounds lets reversed ranges use the same fraction code; direction is restored
	// by 1 - value below.
	double min_angle, max_angle;
	if( start_angle <= end_angle ) {
	    min_angle = start_angle;
	    max_angle = end_angle;
	}
	else {
	    min_angle = end_angle;
	    max_angle = start_angle;
	}

	if( search_pt != null ) {
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, search_pt );
	    search_pt.init();
	    search_pt = null;
	}
	if( transformed_center != null ) {
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, transformed_center );
	    transformed_center.init();
	    transformed_center = null;
	}
	if( transformed_pt != null ) {
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, transformed_pt );
	    transformed_pt.init();
	    transformed_pt = null;
	}

	// Stay in the range [ min_angle, max_angle ]. 

	if( !( (in_angle >= min_angle) && (in_angle <= max_angle ) ) ) {

	    if( ( ( in_angle + 360.0 ) >= min_angle ) && 
		( ( in_angle + 360.0 ) <= max_angle ) )
		    in_angle += 360.0;

	    else if( ( ( in_angle - 360.0 ) >= min_angle ) && 
		     ( ( in_angle - 360.0 ) <= max_angle ) )
		    in_angle -= 360.0;
	    else {
		// Half of the skipped part of the circle.
		double angle_diff = ( 360.0 - ( max_angle - min_angle ) ) / 2.0;

		if( angle_diff != 0.0 ) {
		    double min_angle1 = min_angle - angle_diff;
		    double min_angle2 = min_angle < min_angle1 ? 
			min_angle : min_angle1;
		    double max_angle2 = min_angle > min_angle1 ? 
			min_angle : min_angle1;

		    if( ( ( in_angle + 360.0 ) >= min_angle2 ) && 
			( ( in_angle + 360.0 ) <= max_angle2 ) )
			in_angle += 360.0;
		    else if( ( ( in_angle - 360.0 ) >= min_angle2 ) && 
			     ( ( in_angle - 360.0 ) <= max_angle2 ) )
			in_angle -= 360.0;
		    else {
			double min_angle3 = max_angle + angle_diff;
			double min_angle4 = max_angle < min_angle3 ? 
			    max_angle : min_angle3;
			double max_angle4 = max_angle > min_angle3 ? 
			    max_angle : min_angle3;
			if( ( ( in_angle + 360.0 ) >= min_angle4 ) && 
			    ( ( in_angle + 360.0 ) <= max_angle4 ) )
			    in_angle += 360.0;
			else if( ( ( in_angle - 360.0 ) >= min_angle4 ) && 
				 ( ( in_angle - 360.0 ) <= max_angle4 ) )
			    in_angle -= 360.0;
		    }
		}
	    }
	}

	// Value is the fraction of the span; a zero-width span yields 0. Example: range 0..270 and an
	// angle of 135 give 0.5.
	double value = ( max_angle - min_angle ) != 0.0 ? 
	    ( in_angle - min_angle ) / ( max_angle - min_angle ) : 0.0;

	// Normalize just in case.
	if( value <= 0.0 ) value = 0.0;
	else if( value > 1.0 ) value = 1.0;

	// For a start of 270 and an end of 0, an angle of 67.5 first gives 0.25, then 0.75 after
	// reversal.
	if( start_angle > end_angle )

	    // Reverse value if counter-clockwise.
	    value = 1.0 - value;

	// Round it up by granularity if necessary.

	GlgObject granularity_res = (GlgObject) 
	    GlgResUtil.obGetTypedResourceGen( 
		      hdata, "Granularity", 4, 
		      false, false, false );
	// The granulated result is used when provided, and its holder goes back to double_array.
	GlgDouble d = GlgIHUtil.GranulateValue( granularity_res, value );
	if( d != null ) {
	    value = d.dvalue;
	    if( d != null ) {
		GlgUtil.FreeCacheObject( GlgGlobal.double_array, d );
		d.dvalue = 0.0;
		d = null;
	    }
	}

	// Store in ValueChange resource.
	((GlgDDataValue) dvalue_change).value = value - ((GlgDDataValue)dvalue_last).value;
	((GlgDDataValue) dvalue_last).value = value;

	// The computed value is compared with Value's xf_value and written through SetInversedValue,
	// which decides between results 2 and 1.
	if( ((GlgDDataValue)dvalue).xf_value != value ) {
	    GlgUtil.SetInversedValue( dvalue, value );
	    return 2;
	}
	return 1;
    }

}
