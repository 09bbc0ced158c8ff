/*
 * Links a scrollbar or slider widget (AWT Scrollbar, Swing JScrollBar or JSlider) inside a
 * viewport to a message data object of Glg resources. In case 1, EntryPoint checks the viewport,
 * builds that data object with Value, the optional hint resources and private
 * ValueLast/ValueChange values, and registers this instance with the widget. Later event types
 * push resource values back into the widget, pass on key presses, actions and Increase/Decrease
 * messages. Moves of the widget arrive in adjustmentValueChanged, directly or through
 * stateChanged; it turns the integer position into a 0..1 fraction and sends GrabPointer,
 * ValueChanged and UngrabPointer messages. The suspend flag keeps the handler's own widget updates
 * from being read back as user input.
 */
package com.syrilor;

import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each instance serves one viewport; Clone returns a new instance with none of this state, so
 * viewports never share the viewport, grab or suspend fields.
 */
class GlgNSliderHandler implements GlgHandler, AdjustmentListener, ChangeListener
{
/**
 * True from the GrabPointer sent on the first TRACK adjustment until the UngrabPointer sent on the
 * next non-track one, so a drag sends GrabPointer only once.
 */
boolean grab_active;
/**
 * Set while the handler moves the widget itself, so the adjustment events this causes return at
 * once instead of being echoed back as value changes.
 */
boolean suspend;
/**
 * Set in case 1 and cleared in case 4; the listener stays registered after case 4, so every later
 * path checks for null.
 */
GlgObject viewport;

    public GlgHandler Clone()
    {
	return new GlgNSliderHandler();
    }

    public void EntryPoint( GlgCallEvent event )
    {
	switch( event.type )
	{
	case 1:

	    GlgObject vp = event.object;
	    viewport = vp;

	    // Check that we have a valid Viewport/Scrollbar combination.
	    {
		// Any viewport type other than 13 is reported and setup stops, leaving hdata unset so
		// later cases do nothing.
		if( vp.type != 13 )
		{
		    GlgGlobal.ErrorHandler( "Invalid viewport of the handler.",
					    true );
		    break;
		}
		GlgScreen screen = (GlgScreen) ( (GlgViewport) vp ).screen;
		// Only widget types 12 to 15 are accepted; other types return from EntryPoint before any
		// resource or listener is set up.
		switch( screen.widget_type )
		{
		case 12:
		case 13:
		case 14:
		case 15:
		    break;
		default:
		    GlgGlobal.ErrorHandler( "Invalid widget type for GlgNslider handler.",
					    false );
		    return;
		}
	    }

	    grab_active = false;
	    suspend = false;

	    {
		GlgObject value_res, increment_res, page_increment_res,
		    slider_size_res, stateless_res, value_last_res,
		    value_change_res, hdata;

		// Create DDV's wrapped into msg to register for PointerGrab.
		value_res = GlgResUtil.obGetTypedResource( vp, "Value", 2, 2, false, true );
		// A missing Value is replaced by a new value object named "Value", so the listener's Value
		// lookup always finds one; the other optional resources are simply left out when absent.
		if( value_res == null )
		{
		    value_res = new GlgDDataValue( null );
		    value_res.name = "Value";
		}
		// Use Increment and PageIncrement as value hints.
		increment_res = GlgResUtil.obGetTypedResource( vp, "Increment", 2, 2, false, true );
		page_increment_res = GlgResUtil.obGetTypedResource( vp, "PageIncrement", 2, 2, false, true );
		slider_size_res = GlgResUtil.obGetTypedResource( vp, "SliderSize", 2, 2, false, true );

		// "Stateless" resource controls state of the object.
		stateless_res = GlgResUtil.obGetTypedResource( vp, "Stateless", 2, 2, false, true );

		// Create them dynamically to prevent conflict between
		// handler objects.
		value_last_res = new GlgDDataValue( null );
		// New ValueLast and ValueChange objects are made on every setup, so each handler keeps its
		// own previous value and delta.
		value_last_res.name = "ValueLast";
		value_change_res = new GlgDDataValue( null );
		value_change_res.name = "ValueChange";

		// Create the MessageData object and register all the resources.
		hdata = GlgIHUtil.CreateMessage( vp );
		( (GlgViewport) vp ).hdata = hdata;

		// Format and Origin tag the messages this data object carries with the handler kind and
		// the viewport's name.
		GlgResUtil.obSetTypedResourceGen( hdata, "Format",
		    1, "Slider",
		    false, false );
		GlgResUtil.obSetTypedResourceGen( hdata, "Origin",
		    1, vp.name,
		    false, false );

		if( value_res != null )
		    ( (GlgContainer) hdata ).Add( value_res,
						  0, 0, null, null );
		if( increment_res != null )
		    ( (GlgContainer) hdata ).Add( increment_res,
						  0, 0, null, null );
		if( page_increment_res != null )
		    ( (GlgContainer) hdata ).Add( page_increment_res,
						  0, 0, null, null );
		if( slider_size_res != null )
		    ( (GlgContainer) hdata ).Add( slider_size_res,
						  0, 0, null, null );
		if( stateless_res != null )
		    ( (GlgContainer) hdata ).Add( stateless_res,
						  0, 0, null, null );
		if( value_last_res != null )
		    ( (GlgContainer) hdata ).Add( value_last_res,
						  0, 0, null, null );
		if( value_change_res != null )
		    ( (GlgContainer) hdata ).Add( value_change_res,
						  0, 0, null, null );

		Object widget = ((GlgScreen) ( (GlgViewport) vp ).screen).widget;

		// With 0..10000 as the range, fractional hints become usable integer steps; e.g. Increment
		// 0.01 over a span of 9000 gives a unit increment of 90 in UpdateSlider.
		if( increment_res != null || page_increment_res != null )
		    SetRange( widget, 0, 10000 );

		GlgAWT.AddAdjustmentListener( widget, this );
	    }
	    break;

	// Pushes resource values into the widget; suspend is held around UpdateSlider so the SetValue
	// calls it makes are not read back as user moves.
	case 2:
	    {
		GlgObject hdata;

		hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
		if( hdata == null )
		    break;

		// Center a stateless slider on the first setup.
		if( viewport.first_DI_setup &&
		    GlgIHUtil.IsStateless( hdata ) != 0 )
		    CenterScale( viewport, false );

		suspend = true;
		UpdateSlider( viewport );
		suspend = false;
	    }

	    break;

	// Marks the handler's setup as no longer valid; nothing else is dropped here.
	case 3:
	    ( (GlgViewport) viewport ).handler.setup_valid = false;
	    break;

	case 4:
	    // Drop the handler data.
	    ( (GlgViewport) viewport ).hdata = null;
	    // hdata and viewport are dropped while the widget listener stays registered, which is why
	    // the listener checks both for null.
	    viewport = null;
	    break;

	case 5:
	    if( viewport == null )
		break;

	    {
		GlgObject hdata;

		hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
		if( hdata == null )
		    break;

		// Only KEY_PRESSED events go to the shared slider key bindings; key releases and typed
		// keys are ignored.
		switch( event.event.getID() )
		{
		case KeyEvent.KEY_PRESSED:

		    GlgSliderHandler.ProcessBindings( viewport, hdata, event.event );

		    break;
		}
	    }
	    break;

	case 6:
	    if( viewport == null )
		break;

	    {
		GlgObject hdata;

		hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
		if( hdata == null )
		    break;

		GlgObject msg_data;
		String action;

		// Actions that ProcessStandardActions does not handle are forwarded unchanged to the
		// parent viewport.
		msg_data = event.message;
		action =
		    (String) GlgResUtil.obGetTypedResourceGen(
			msg_data, "Action", 1, true, false, false );

		// Pass unhandled actions to the parent.
		if( !GlgIHUtil.ProcessStandardActions( action, viewport, hdata ) )
		    GlgIHUtil.SendParentMessage( viewport, msg_data );
	    }
	    break;

	case 8:
	    if( viewport == null )
		break;

	    {
		GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
		if( hdata == null )
		    GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.", false );
		else
		{
		    double delta;

		    // Increase maps to +1 and Decrease to -1; any other message name returns from
		    // EntryPoint without setting event.used.
		    if( event.message_name.equals( "Increase" ) )
			delta = 1.0;
		    else if( event.message_name.equals( "Decrease" ) )
			delta = -1.0;
		    else
			return; // unexpected message name

		    GlgObject value_res;

		    value_res =
			(GlgObject) GlgResUtil.obGetTypedResourceGen(
			    hdata, "Value", 4, true, false, false );

		    event.used =
			GlgSliderHandler.ProcessIncreaseAction( viewport, hdata,
			    value_res, delta, false, false,
			    event.message_name );
		}
	    }
	    break;

	}

    }

    // Adjustment listener.
    public void adjustmentValueChanged( AdjustmentEvent event )
    {
	// Returns when the change was made by the handler itself, when the viewport has been reset, or
	// when hdata is gone.
	if( suspend )
	    return;

	// The viewport is cleared on reset while the listener stays registered.
	if( viewport == null )
	    return;

	// If currently selected in the editor, then ignore widget events.
	if( GlgGlobal.run_mode == 1 &&
	    GlgHUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp ) )
	    return;

	GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
	if( hdata == null )
	    return;

	// Held for the rest of the method so that CenterScale's SetValue below does not re-enter this
	// listener.
	suspend = true;

	{ // Get major resources used to exchange data with the application.

	    GlgObject value_res, value_last_res, value_change_res;

	    value_res =
		(GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "Value",
		    4, true, false, false );
	    value_last_res =
		(GlgObject) GlgResUtil.obGetTypedResourceGen(
		    hdata, "ValueLast", 4, true, false, false );
	    value_change_res =
		(GlgObject) GlgResUtil.obGetTypedResourceGen(
		    hdata, "ValueChange", 4, true, false, false );
	    // suspend must be cleared before this early return, or every later widget event would be
	    // ignored.
	    if( ( value_res == null ) || ( value_last_res == null ) ||
		( value_change_res == null ) )
	    {
		GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
		suspend = false;
		return;
	    }

	    {
		int min, max, pose, visible_amount;
		double value;
		Object widget;
		int event_type;

		widget = ( (GlgScreen) ( (GlgViewport) viewport ).screen ).widget;

		min = GetMinimum( widget );
		max = GetMaximum( widget );
		pose = GetValue( widget );

		// A null event comes from the slider change listener.
		if( event == null )
		    event_type = ( (JSlider) widget ).getValueIsAdjusting() ?
			AdjustmentEvent.TRACK : AdjustmentEvent.UNIT_INCREMENT;
		else
		    event_type = event.getAdjustmentType();

		// Under Swing, types other than 14 and 15 treat the visible amount as 0. The fraction is
		// then (pose - min) / (max - visible - min), or 0 for an empty span; e.g. min 0, max
		// 10000, visible 1000, pose 1800 gives 1800/9000 = 0.2.
		if( GlgGlobal.use_swing &&
		    ( (GlgScreen) ( (GlgViewport) viewport ).screen ).widget_type != 15 &&
		    ( (GlgScreen) ( (GlgViewport) viewport ).screen ).widget_type != 14 )
		    visible_amount = 0;	// Slider does not use it
		else
		    visible_amount = GetVisibleAmount( widget );

		// GL scrollbars don't match native widgets. They are
		// offset by (visible_amount) from the range boundary.
		// To compute native widget value, subtract visible_amount
		// from maximum:
		//  GL_value = min + ( ( max - visible_amount - min ) * widget_value ) )
		value = ( max - visible_amount - min != 0 ) ?
		    ( (double) ( pose - min ) ) /
		    ( max - visible_amount - min ) :
		    0;

		// Types 13 and 15 flip the fraction, so 0.2 becomes 0.8. ValueChange is then set to this
		// minus the old ValueLast, and ValueLast is set to it.
		if( ( (GlgScreen) ( (GlgViewport) viewport ).screen ).widget_type == 13 ||
		    ( (GlgScreen) ( (GlgViewport) viewport ).screen ).widget_type == 15 )
		    value = 1 - value;

		( (GlgDDataValue) value_change_res ).value =
		    value - ( (GlgDDataValue) value_last_res ).value;
		( (GlgDDataValue) value_last_res ).value = value;

		// The first TRACK event of a drag sends GrabPointer before ValueChanged, so receivers see
		// the grab first.
		if( event_type == AdjustmentEvent.TRACK &&
		    !grab_active )
		{
		    GlgIHUtil.UpdateSendMessage( viewport, hdata, "GrabPointer",
			null, false );
		    grab_active = true;
		}

		// ValueChanged is sent only when the fraction differs from Value's xf_value, with "Motion"
		// while tracking and "Click" otherwise.
		if( ( (GlgDDataValue) value_res ).xf_value != value )
		{
		    GlgUtil.SetInversedValue( value_res, value );

		    GlgIHUtil.UpdateSendMessage
			( viewport, hdata, "ValueChanged",
			    event_type == AdjustmentEvent.TRACK ? "Motion" : "Click",
			    false );
		}

		// Any non-track event ends an active grab, after its ValueChanged has been sent.
		if( event_type != AdjustmentEvent.TRACK &&
		    grab_active )
		{
		    GlgIHUtil.UpdateSendMessage( viewport, hdata, "UngrabPointer",
			null, false );
		    grab_active = false;
		}

		// If this is a stateless slider (the Value resource does not 
		// correspond to the position of the scroll box between min
		// and max values), it must be centered on every value change.
		if( event_type != AdjustmentEvent.TRACK &&
		    GlgIHUtil.IsStateless( hdata ) != 0 )
		    CenterScale( viewport, true );
	    }
	}
	suspend = false;
    }

    /**
     * Maps resources onto the widget, the reverse of the listener: stateful sliders take Value's
     * xf_value (flipped for types 13 and 15) and place it between min and max - visible; stateless
     * sliders keep their position and only get size and increments.
     */
    static void UpdateSlider( GlgObject vp )
    {
	double value = 0;
	int min, max, visible_amount = 0;
	boolean stateless;
	Object widget;
	GlgObject hdata = (GlgObject) ( (GlgViewport) vp ).hdata;

	if( hdata == null )
	    return;

	stateless = GlgIHUtil.IsStateless( hdata ) != 0;

	if( !stateless )
	{
	    GlgObject value_res;
	    value_res =
		(GlgObject) GlgResUtil.obGetTypedResourceGen(
		    hdata, "Value", 4, true, false, false );
	    if( value_res == null )
	    {
		GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
		return;
	    }

	    value = ( (GlgDDataValue) value_res ).xf_value;

	    if( ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget_type == 13 ||
		( (GlgScreen) ( (GlgViewport) vp ).screen ).widget_type == 15 )
		value = 1 - value;
	}

	widget = ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget;
	min = GetMinimum( widget );
	max = GetMaximum( widget );

	if( GlgGlobal.use_swing &&
	    ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget_type != 15 &&
	    ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget_type != 14 )
	    visible_amount = 0;	// Slider does not use it
	else
	{
	    GlgObject res;

	    res =
		GlgResUtil.obGetTypedResource( hdata, "SliderSize",
		    2, 2, 
		    false, false );
	    if( res != null )
	    {
		int vis;
		// The thumb size is SliderSize times the range, at least 1; e.g. 0.1 over 0..10000 gives
		// 1000.
		vis = (int) ( ( max - min ) * ( (GlgDDataValue) res ).value );
		visible_amount = vis > 1 ? vis : 1;
		// Keep the value within range.
		int value_tmp = GetValue( widget );
		// The current position is clamped to [min, max - visible] before SetValues, so the value
		// plus the new thumb size fits the range.
		if( value_tmp <= min )
		    value_tmp = min;
		else if( value_tmp > max - visible_amount )
		    value_tmp = max - visible_amount;
		SetValues( widget, value_tmp, visible_amount, min, max );
	    }

	    // The visible amount is read back from the widget so the increment and value arithmetic
	    // below uses what the widget actually holds.
	    visible_amount = GetVisibleAmount( widget );

	    {
		int inc;

		res =
		    GlgResUtil.obGetTypedResource( hdata,
			"Increment", 2, 2, false, false );
		if( res != null )
		{
		    // Increments scale over the span min..max - visible and are at least 1; e.g. (10000 -
		    // 1000) * 0.05 = 450.
		    inc = (int) ( ( max - min - visible_amount ) *
			( (GlgDDataValue) res ).value );
		    SetUnitIncrement( widget, inc > 0 ? inc : 1 );
		}

		// Page increment.
		res =
		    GlgResUtil.obGetTypedResource( hdata, "PageIncrement",
			2, 2, false, false );
		if( res != null )
		{
		    inc = (int) ( ( max - min - visible_amount ) *
			( (GlgDDataValue) res ).value );
		    SetBlockIncrement( widget, inc > 0 ? inc : 1 );
		}
	    }
	}

	if( !stateless )
	{
	    // E.g. fraction 0.25 with min 0, max 10000, visible 1000 gives 2250; results outside [min,
	    // max - visible] are clamped, then truncated to int.
	    value = min + ( ( max - visible_amount - min ) * value );

	    if( value <= min )
		value = min;
	    else if( value > max - visible_amount )
		value = max - visible_amount;

	    SetValue( widget, (int) value );
	}
    }

    /**
     * Moves the widget to the midpoint (min + max - visible) / 2, e.g. (0 + 10000 - 1000) / 2 =
     * 4500, which the listener reads as fraction 0.5, then lets the shared slider handler center
     * the rest. The listener passes true for no_vp_update and case 2 passes false.
     */
    static void CenterScale( GlgObject vp, boolean no_vp_update )
    {
	// Center Scale if stateless Slider.
	int min, max, visible_amount = 0;
	Object widget;

	if( ( (GlgViewport) vp ).hdata == null )
	    return;

	widget = ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget;

	min = GetMinimum( widget );
	max = GetMaximum( widget );

	if( GlgGlobal.use_swing &&
	    ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget_type != 15 &&
	    ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget_type != 14 )
	    visible_amount = 0;	// Slider does not use it
	else
	    visible_amount = GetVisibleAmount( widget );

	SetValue( widget, ( min + max - visible_amount ) / 2 );

	GlgSliderHandler.CenterSlider( vp, no_vp_update );
    }

    // Wrapper methods to avoid multiple UI checks for using swing.

    static int GetMinimum( Object scroll_bar )
    {
	// The getters and setters below cast to JScrollBar when the widget is one and to JSlider
	// otherwise under Swing, and to the AWT Scrollbar when Swing is off.
	if( GlgGlobal.use_swing )
	{
	    if( scroll_bar instanceof JScrollBar )
		return( (JScrollBar) scroll_bar ).getMinimum();
	    else
		return( (JSlider) scroll_bar ).getMinimum();
	}
	else
	    return( (Scrollbar) scroll_bar ).getMinimum();
    }

    static int GetMaximum( Object scroll_bar )
    {
	if( GlgGlobal.use_swing )
	{
	    if( scroll_bar instanceof JScrollBar )
		return( (JScrollBar) scroll_bar ).getMaximum();
	    else
		return( (JSlider) scroll_bar ).getMaximum();
	}
	else
	    return( (Scrollbar) scroll_bar ).getMaximum();
    }

    static int GetValue( Object scroll_bar )
    {
	if( GlgGlobal.use_swing )
	{
	    if( scroll_bar instanceof JScrollBar )
		return( (JScrollBar) scroll_bar ).getValue();
	    else
		return( (JSlider) scroll_bar ).getValue();
	}
	else
	    return( (Scrollbar) scroll_bar ).getValue();
    }

    /**
     * Under Swing this always casts to JScrollBar; its callers reach it under Swing only for
     * widget types 14 and 15.
     */
    static int GetVisibleAmount( Object scroll_bar )
    {
	if( GlgGlobal.use_swing )
	    return( (JScrollBar) scroll_bar ).getVisibleAmount();
	else
	    return( (Scrollbar) scroll_bar ).getVisibleAmount();
    }

    static void SetRange( Object scroll_bar, int min, int max )
    {
	if( GlgGlobal.use_swing )
	{
	    if( scroll_bar instanceof JScrollBar )
	    {
		( (JScrollBar) scroll_bar ).setMinimum( min );
		( (JScrollBar) scroll_bar ).setMaximum( max );
	    }
	    else
	    {
		( (JSlider) scroll_bar ).setMinimum( min );
		( (JSlider) scroll_bar ).setMaximum( max );
	    }
	}
	else
	{
	    ( (Scrollbar) scroll_bar ).setMinimum( min );
	    ( (Scrollbar) scroll_bar ).setMaximum( max );
	}
    }

    static void SetValue( Object scroll_bar, int value )
    {
	if( GlgGlobal.use_swing )
	{
	    if( scroll_bar instanceof JScrollBar )
		( (JScrollBar) scroll_bar ).setValue( value );
	    else
		( (JSlider) scroll_bar ).setValue( value );
	}
	else
	    ( (Scrollbar) scroll_bar ).setValue( value );
    }

    /**
     * Like GetVisibleAmount, this casts to JScrollBar whenever Swing is on; UpdateSlider calls it
     * under Swing only for types 14 and 15.
     */
    static void SetValues( Object scroll_bar, int value, int visible_amount,
			   int min, int max )
    {
	if( GlgGlobal.use_swing )
	    ( (JScrollBar) scroll_bar ).setValues( value,
		visible_amount, min, max );
	else
	    ( (Scrollbar) scroll_bar ).setValues( value,
		visible_amount, min, max );
    }

    /**
     * Unlike the getters, this uses GlgSwing.IsJScrollBar to decide, and casts to the AWT
     * Scrollbar in every other case.
     */
    static void SetBlockIncrement( Object scroll_bar, int value )
    {
	if( GlgGlobal.use_swing && GlgSwing.IsJScrollBar( scroll_bar ) )
	    ( (JScrollBar) scroll_bar ).setBlockIncrement( value );
	else
	    ( (Scrollbar) scroll_bar ).setBlockIncrement( value );
    }

    static void SetUnitIncrement( Object scroll_bar, int value )
    {
	if( GlgGlobal.use_swing && GlgSwing.IsJScrollBar( scroll_bar ) )
	    ( (JScrollBar) scroll_bar ).setUnitIncrement( value );
	else
	    ( (Scrollbar) scroll_bar ).setUnitIncrement( value );
    }

    // Slider change listener.
    public void stateChanged( ChangeEvent event )
    {
	// Passes null so the listener takes the JSlider's getValueIsAdjusting as TRACK and any other
	// change as UNIT_INCREMENT, giving slider drags the same grab and Motion messages as scrollbar
	// tracking.
	adjustmentValueChanged( null );
    }
}
