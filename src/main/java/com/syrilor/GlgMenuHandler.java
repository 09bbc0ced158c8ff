/*
 * Drives a scrolling push-button menu inside a viewport. The attach call gathers the consecutively
 * named Button0, Button1, ... children into a button array, reads the selection and label
 * resources, and builds a message object that holds them all. SetStartIndex turns the scroll
 * slider position into the index of the first label shown, using GetScrollAmount for the number of
 * steps. SetButtons then writes labels from LabelList into the buttons from that index on,
 * restyling highlighted entries. Every helper reads the GlgMenuData kept in the viewport's hdata,
 * so the attach case must run before any of them.
 */
package com.syrilor;

/**
* Handler for scrolling push-button menu and dynamically changing labels in the buttons
*/
class GlgMenuHandler implements GlgHandler
{
    /**
     * Returns the same instance, so every clone shares this handler; per-viewport state is kept in
     * the viewport's hdata rather than in handler fields.
     */
    public GlgHandler Clone()
    {
	return this;
    }

    /**
     * Attach and call the handler to create necessary controls, 
     * pass control parameters from the GLG resources of the object to the controls.
     * Update the appearance of the buttons based on the handler parameters.
     */
    public void EntryPoint( GlgCallEvent call_data )
    {
	double
	    d_value;    
	GlgObject
	    object, obj;
	GlgObject
	    curr_item = null;
	GlgObject
	    init_state_list, label_list, highlight_list;
	GlgObject
	    highlight_label, regular_label, init_selected_obj, 
	    on_state_obj;
	GlgDouble
	    token_value;
	String
	    init_string;
	int
	    initial_selected_index, call_reason, i;
	GlgMenuData mhdata;

	// call_data.type selects the phase; the switch handles codes 1 to 6 and ignores any other
	// code.
	object = call_data.object;
	call_reason = call_data.type;

	switch( call_reason )
	{

	/* 
	 * Attach: create the handler data and store the controlling
	 * parameters from the object's resources.
	 */ 
	case 1:
	    ( (GlgViewport) object ).hdata = new GlgMenuData();
	    mhdata = (GlgMenuData) ( (GlgViewport) object ).hdata;

	    // Defaults are set before the type check, so a rejected object still has handler data with
	    // valid false, and the event and message cases then skip it.
	    mhdata.valid = false;
	    mhdata.is_radiobox = false;
	    mhdata.message_obj = null;
	    mhdata.child_message_obj = null;
	    mhdata.previous_index = -1;

	    if( object.type != 13 )
	    {
		GlgGlobal.ErrorHandler(
			"Invalid viewport of the handler.", true );
		return;
	    }	
	    
	    // Each lookup yields null when the resource is absent; null selection resources are
	    // replaced further below by standalone data values, so later code can write to them
	    // without checks.
	    init_state_list = GlgResUtil.obGetTypedResource( object, "InitStateList", 9, 2, false, true );
	    mhdata.selected_index = GlgResUtil.obGetTypedResource( object, "SelectedIndex", 2, 2, false, true );
	    mhdata.selected_string = GlgResUtil.obGetTypedResource( object, "SelectedString", 2, 1, false, true );
	    mhdata.selected_value = GlgResUtil.obGetTypedResource( object, "SelectedValue", 2, 2, false, true );

	    label_list = GlgResUtil.obGetTypedResource( object, "LabelList", 37, 1, false, true );
	    highlight_list = GlgResUtil.obGetTypedResource( object, "HighlightList", 37, 3, false, true );
	    highlight_label = GlgResUtil.obGetTypedResource( object, "HighlightLabel", 15, 0, false, true );
	    regular_label = GlgResUtil.obGetTypedResource( object, "RegularLabel", 15, 0, false, true );

	    mhdata.scroll_object = GlgResUtil.obGetTypedResource( object, "ScrollObject", 13, 0, false, true );
	    
	    init_selected_obj = GlgResUtil.obGetTypedResource( object, "InitSelectedIndex", 2, 2, false, true );
	    // A missing InitSelectedIndex gives -1, meaning no initial selection; a fractional value
	    // is truncated, e.g. 2.7 becomes 2.
	    initial_selected_index = ( init_selected_obj != null ) ? (int) ( (GlgDDataValue) init_selected_obj ).value : -1;

	    mhdata.button_array = new GlgDynArray( 6, 0, 0 );
	    mhdata.button_array.name = "ButtonArray";

	    on_state_obj = null;
	    d_value = -1.0;	
	    init_string = "";

	    // The first missing name ends the scan, so with Button0 and Button2 only Button0 is
	    // collected; after the loop i equals the number of buttons found.
	    for( i = 0; ; i++ )
	    {
		obj = GlgResUtil.obGetTypedResource( object, "Button" + i, 13, 0, false, true );
		if( obj == null )
		    break;
	    
		( (GlgContainer) mhdata.button_array ).Add( obj, 0, 0, null, null );
		// Only Button0 is probed for OnState, and its result decides for every later button
		// whether the toggle logic below runs.
		if( i == 0 )
		    on_state_obj = GlgResUtil.obGetTypedResource( obj, "OnState", 2, 2, false, true );

		if( on_state_obj != null )
		{
		    // Radio-box mode needs toggle buttons plus at least one of the three selection
		    // resources on the viewport; otherwise toggles keep independent states taken from
		    // InitStateList.
		    if( mhdata.selected_index != null || mhdata.selected_string != null || mhdata.selected_value != null )
			mhdata.is_radiobox = true;
		}
	    
		if( on_state_obj != null )
		{
		    if( mhdata.is_radiobox ) 
		    {
			// Only the button at initial_selected_index is switched on and all others off; its
			// LabelString and TokenValue seed the selection string and value.
			if( i == initial_selected_index )
			{
			    GlgResUtil.obSetTypedResourceGen( obj, "OnState", 2, 1.0, true, false );
			    if( mhdata.selected_string != null )
				init_string = (String) GlgResUtil.obGetTypedResourceGen( obj, "LabelString", 1, true, false, false );
			    if( mhdata.selected_value != null )
			    {
				// TokenValue comes back as a cached GlgDouble; its number is read before the
				// object is handed back with FreeCacheObject and zeroed. The same pattern is used
				// for TokenValue and OnState in the message case.
				token_value = (GlgDouble) GlgResUtil.obGetTypedResourceGen( obj, "TokenValue", 2, true, false, false );
				if( token_value != null )
				{
				    d_value = token_value.dvalue;
				    GlgUtil.FreeCacheObject( GlgGlobal.double_array, token_value );
				    token_value.dvalue = 0.0;
				}
			    }
			}
			else 
			    GlgResUtil.obSetTypedResourceGen( obj, "OnState", 2, 0.0, true, false );
		    }
		    else
		    {
			// Outside radio-box mode each toggle takes its OnState from the InitStateList element
			// at the same position; buttons past the end of the list are left as they are.
			if( init_state_list != null  &&  i < ( init_state_list.type == 10 ? ( (GlgList) init_state_list ).size : ( (GlgDynArray) init_state_list ).size ) )
			{
			    curr_item = (GlgObject) ( (GlgContainer) init_state_list ).FindBy( i, 0, null );
			    // The element must be a data point whose type code is 2; its double becomes
			    // OnState, and anything else is reported and skipped.
			    if( curr_item != null  &&  ( (GlgDataPoint) curr_item ).type == 2 )
				GlgResUtil.obSetTypedResourceGen( obj, "OnState", 2, ( (GlgDDataValue) ( (GlgDataPoint) curr_item ).data_obj ).value, true, false );
			    else
				GlgGlobal.ErrorHandler( "Invalid data type of InitStateList element:" + i, false );
			}
		    }
		}
	    }

	    // i is now the button count, so with 4 buttons an InitSelectedIndex of 4 (or -2) is reset
	    // to -1.
	    if( initial_selected_index >= i  ||  initial_selected_index < -1 )
		initial_selected_index = -1;

	    mhdata.previous_index = initial_selected_index;

	    // Without a SelectedIndex resource a standalone named value is created, so the message
	    // still carries a SelectedIndex child.
	    if( mhdata.selected_index == null )
	    {
		mhdata.selected_index = new GlgDDataValue( null );
		mhdata.selected_index.name = "SelectedIndex";
	    }
	    ( (GlgDDataValue) mhdata.selected_index ).value = (double) initial_selected_index;

	    if( mhdata.selected_string == null )
	    {
		mhdata.selected_string = new GlgSDataValue( (String) null );
		mhdata.selected_string.name = "SelectedString";
	    }
	    ( (GlgSDataValue) mhdata.selected_string ).value = init_string;

	    if( mhdata.selected_value == null )
	    {
		mhdata.selected_value = new GlgDDataValue( null );
		mhdata.selected_value.name = "SelectedValue";
	    }
	    ( (GlgDDataValue) mhdata.selected_value ).value = d_value;

	    // The outgoing message collects the selection values, button array and four label
	    // resources as children; SetButtons and GetScrollAmount later find them by name through
	    // message_obj.
	    mhdata.message_obj = GlgIHUtil.CreateMessage( object );

	    GlgResUtil.obSetTypedResourceGen( mhdata.message_obj, "Format", 1, "Menu", false, false );
	    GlgResUtil.obSetTypedResourceGen( mhdata.message_obj, "Origin", 1, object.name, false, false );
	    GlgResUtil.obSetTypedResourceGen( mhdata.message_obj, "Action", 1, "Activate", false, false );
    
	    if( mhdata.selected_string != null )
		( (GlgContainer) mhdata.message_obj ).Add( mhdata.selected_string, 0, 0, null, null );
	    if( mhdata.selected_value != null )
		( (GlgContainer) mhdata.message_obj ).Add( mhdata.selected_value, 0, 0, null, null );
	    if( mhdata.selected_index != null )
		( (GlgContainer) mhdata.message_obj ).Add( mhdata.selected_index, 0, 0, null, null );
	    if( mhdata.button_array != null )
		( (GlgContainer) mhdata.message_obj ).Add( mhdata.button_array, 0, 0, null, null );
		
	    ( ( GlgContainer ) mhdata.message_obj ).Add( regular_label, 0, 0, null, null );
	    ( ( GlgContainer ) mhdata.message_obj ).Add( highlight_label, 0, 0, null, null );
	    ( ( GlgContainer ) mhdata.message_obj ).Add( label_list, 0, 0, null, null );
	    ( ( GlgContainer ) mhdata.message_obj ).Add( highlight_list, 0, 0, null, null );
	    
	    // A second message, with this viewport as Origin, is reused to send Set and Reset actions
	    // to single buttons in radio-box mode.
	    mhdata.child_message_obj = GlgIHUtil.CreateMessage( object );
	    GlgResUtil.obSetTypedResourceGen( mhdata.child_message_obj, "Origin", 1, object.name, false, false );

	    // valid is raised before SetStartIndex and SetButtons, which read message_obj; the event
	    // and message cases test this flag.
	    mhdata.valid = true;
	    
	    // Without a scroll object the menu always shows labels from the first one.
	    if( mhdata.scroll_object != null )
		SetStartIndex( object, null, object );
	    else
		mhdata.start_index = 0;

	    SetButtons( object, object, false );

	    break;

	/*
	 * Update the button labels.
	 */
	case 2:
	    // Relabels with the current start index; in_update false makes SetButtons process every
	    // button.
	    SetButtons( object, object, false );
	    break;

	/*
	 * Clear the handler's pending flag.
	 */
	case 3:
	    ( (GlgViewport) object ).handler.setup_valid = false;
	    break;

	/* 
	 * Detach: release the handler data.
	 */ 
	case 4:
	    ( (GlgViewport) object ).hdata = null;
	    break;

	/*
	 * Called for events.
	 */
	case 5:
 	    if( object == null )
		break;

	    mhdata = (GlgMenuData) ( (GlgViewport) object ).hdata;

	    if( mhdata != null  &&  mhdata.valid == true )
		/* Check for the Abort Keybinding press, and terminate the 
		 * handler if found. */
		GlgIHUtil.ProcessAbortButton( call_data.event, object, mhdata.message_obj );

	    break;

	/*
	 * Called when the object receives a message.
	 */
	case 6:
	    mhdata = (GlgMenuData) ( (GlgViewport) object ).hdata;
	    if( mhdata == null  ||  mhdata.valid == false )
		return;

	    GlgObject message_obj = call_data.message;

	    // Standard actions are tried first and consume the message when handled.
	    String action = (String) GlgResUtil.obGetTypedResourceGen( message_obj, "Action", 1, true, false, false );

	    if( GlgIHUtil.ProcessStandardActions( action, object, mhdata.message_obj ) )
		/* Message is processed. */
		return;
 
	    String origin = (String) GlgResUtil.obGetTypedResourceGen( message_obj, "Origin", 1, true, false, false );

	    // A message without an Origin is passed to the parent unchanged.
	    if( origin == null )
	    {
		GlgIHUtil.SendParentMessage( object, message_obj );
		return;
	    }

	    // Non-scroll origins fall through to the button checks. From ScrollObject only
	    // ValueChanged counts: buttons are relabelled only if the start index moved, and Update is
	    // sent either way.
	    if( !"ScrollObject".equals( origin ) )
		;
	    else if( !"ValueChanged".equals( action ) )
		return;
	    else
	    {
		if( SetStartIndex( object, null, object ) )
		    SetButtons( object, object, false );
		GlgIHUtil.UpdateSendMessage( object, mhdata.message_obj, "Update", null, true );	
		return;
	    }

	    if( origin.startsWith( "Button" ) )
	    {
		// Button messages are handled only for Activate or ValueChanged.
		if( !"Activate".equals( action ) )
		    if( !"ValueChanged".equals( action ) )
			return;

		// The digits after the six-character "Button" prefix give the slot, e.g. "Button3" gives
		// 3; this is the button position, with no start_index added.
		int index = GlgUtil.ScanInt( origin, 6 );
		
		( (GlgDDataValue) mhdata.selected_index ).value = (double) index;
		
		String button_label = (String) GlgResUtil.obGetTypedResourceGen( message_obj, "LabelString", 1, true, false, false );
		( (GlgSDataValue) mhdata.selected_string ).value = button_label;

		double button_value = -1.0;
		GlgDouble token_value_obj = (GlgDouble) GlgResUtil.obGetTypedResourceGen( message_obj, "TokenValue", 2, true, false, false );
		if( token_value_obj != null )
		{
		    button_value = token_value_obj.dvalue;
		    GlgUtil.FreeCacheObject( GlgGlobal.double_array, token_value_obj );
		    token_value_obj.dvalue = 0.0;
		}
		( (GlgDDataValue) mhdata.selected_value ).value = button_value;
		
		// Marks the three selection values as changed in this viewport after their new values are
		// stored.
		mhdata.selected_index.obChangeLocalVP( object );
		mhdata.selected_value.obChangeLocalVP( object );
		mhdata.selected_string.obChangeLocalVP( object );

		// A toggle switched on resets the previously selected button and records the new one. A
		// toggle switched off gets Set sent back, so clicking the selected radio button leaves it
		// selected.
		if( mhdata.is_radiobox )
		{
		    GlgDouble on_state = (GlgDouble) GlgResUtil.obGetTypedResourceGen( message_obj, "OnState", 2, true, false, false );
		    if( on_state == null )
		    {
			GlgGlobal.ErrorHandler( "Button of a radiobox is not a toggle button.", false );
			return;
		    }

		    double on_state_value = on_state.dvalue;
		    GlgUtil.FreeCacheObject( GlgGlobal.double_array, on_state );
		    on_state.dvalue = 0.0;

		    if( on_state_value != 0.0 )
		    {
			GlgObject prev_object = null;

			if( mhdata.previous_index != -1 )
			{
			    // previous_index indexes button_array directly; -1 means nothing has been selected
			    // yet.
			    prev_object = (GlgObject) ( (GlgDynArray) mhdata.button_array ).array[mhdata.previous_index];
			    GlgResUtil.obSetTypedResourceGen( mhdata.child_message_obj, "Format", 1, "Set", false, false );
			    GlgResUtil.obSetTypedResourceGen( mhdata.child_message_obj, "Action", 1, "Reset", false, false );
			    GlgIHUtil.SendObjMessage( prev_object, mhdata.child_message_obj );
			}
			mhdata.previous_index = index;
			// Activate goes out only for a new selection; the refused deselection below sends
			// Update instead.
			GlgIHUtil.UpdateSendMessage( object, mhdata.message_obj, "Activate", null, false );
			return;
		    }
		    else
		    {
			GlgObject button = (GlgObject) ( (GlgDynArray) mhdata.button_array ).array[index];
			GlgResUtil.obSetTypedResourceGen( mhdata.child_message_obj, "Format", 1, "Set", false, false );
			GlgResUtil.obSetTypedResourceGen( mhdata.child_message_obj, "Action", 1, "Set", false, false );
			GlgIHUtil.SendObjMessage( button, mhdata.child_message_obj );
		    }
		    GlgIHUtil.UpdateSendMessage( object, mhdata.message_obj, "Update", null, true );
		    return;
		}

		// Outside radio-box mode every Activate or ValueChanged from a button sends Activate.
		GlgIHUtil.UpdateSendMessage( object, mhdata.message_obj, "Activate", null, false );
		return;

	    }

	    // Origins that are neither ScrollObject nor a Button name go to standard origin
	    // processing, then to the parent if unhandled.
	    if( !GlgIHUtil.ProcessStandardOrigins( action, origin, object, mhdata.message_obj ) )
		/* Origin is not processed. */
		GlgIHUtil.SendParentMessage( object, message_obj );

	    return;

	default:
	    break;
	}

    }

    /**
     * Returns true when start_index changed. The slider value is inverted, divided by 1/amount and
     * rounded to nearest. Example: amount 6, slider 0.3 gives 0.7 * 6 = 4.2, so start 4. The
     * slider is then snapped to that start. scr_object, when given, replaces the slider value as
     * input.
     */
    static boolean SetStartIndex( GlgObject object, GlgObject scr_object, GlgObject vp )
    {
	GlgObject
	    scroll_obj;
	double
	    eps;
	boolean
	    update_buttons;
	GlgMenuData mhdata = (GlgMenuData)( ( GlgViewport ) object ).hdata;
	int
	    amount;
	double
	    slider_value,
	    value,
	    start_index;

	if( mhdata.scroll_object != null )
	    scroll_obj = GlgSliderHandler.GetSliderValueObj( mhdata.scroll_object );	    	    
	else
	    scroll_obj = null;
	
	if( scr_object == null )
	{
	    scr_object = scroll_obj;	    
	    if( scr_object == null )
	    {
		GlgGlobal.ErrorHandler( 
			"Can't find scroll value in the scroll object.", false );
		return false;
	    }
	}

	// The slider counts from the top, so a value of 1 maps to start 0.
	value = 1 - ( (GlgDDataValue) scr_object ).value;
	amount = GetScrollAmount( object );
	// Adding or subtracting 0.5 before int truncation rounds half away from zero; with amount 0
	// the start is always 0.
	start_index = amount != 0 ? 
	    ( ( double ) ( value < 0 ? 
			   ( (int) ( value / ( 1.0 / amount ) - .5 ) ) : 
			   ( (int) ( value / ( 1.0 / amount ) + .5 ) ) ) ) : 0;

	eps = 1e-06;

	/*
	 * Try to take stability into account. Update start index only if it 
	 * changes more than within the epsilon value.
	 */
	update_buttons = false;
	// eps keeps a result such as 3.9999999 from truncating to 3.
	if( mhdata.start_index != (int)( start_index + eps ) )
	{
	    mhdata.start_index = (int)( start_index + eps );
	    update_buttons = true;
	}

	/*
	 * Adjust the slider value to represent the number of the first button.
	 */
	if( scroll_obj != null )
	{
	    slider_value = 1 - ( (GlgDDataValue) scroll_obj ).value;
	    
	    boolean change_slider;
	    
	    // If rounding the current slider would give another index, the slider is set to 1 -
	    // start/amount, e.g. start 4 of 6 gives 0.333. With amount 0, any inverted value other
	    // than 0 moves the slider back to 1.
	    if( amount != 0 )
	    {
		change_slider = ( ( double ) ( slider_value < 0 ? 
					       ( (int) ( slider_value / ( 1.0 / amount ) - .5 ) ) : 
					       ( (int) ( slider_value / ( 1.0 / amount ) + .5 ) ) ) != mhdata.start_index );
		slider_value = ( double ) mhdata.start_index / amount;
	    }
	    else
	    {
		change_slider = slider_value != 0;
		slider_value = 0.0;
	    }
	    
	    if( change_slider )
	    {
		( (GlgDDataValue) scroll_obj ).value = ( 1 - slider_value );
		scroll_obj.obChangeLocalVP( vp );
	    }
	}

	return update_buttons;
    }

    /**
     * Reads LabelList through message_obj, so it needs the attach step; a missing list counts as
     * zero labels.
     */
    static int GetScrollAmount( GlgObject object )
    {
	GlgObject 
	    obj;
	int
	    amount;
	int
	    button_count, label_count;
	GlgMenuData mhdata = ( GlgMenuData ) ( ( GlgViewport ) object ).hdata;

	button_count = mhdata.button_array.type == 10 ? ( (GlgList) mhdata.button_array ).size : ( (GlgDynArray) mhdata.button_array ).size;	     

	obj = (GlgObject) GlgResUtil.obGetTypedResourceGen( mhdata.message_obj, "LabelList", 4, false, false, false );
								    	
	if( obj != null )
	    label_count = obj.type == 10 ? ( (GlgList) obj ).size : ( (GlgDynArray) obj ).size;
	else
	    label_count = 0;
	
	// This is the number of scroll steps past the first start position. With 10 labels and 4 buttons
	// it is 6 (starts 0 to 6). With 3 labels and 4 buttons it is clamped to 0, and the slider then
	// maps every position to start 0.
	amount = label_count - button_count;
	if( amount < 0 )
	    amount = 0;
	
	return amount;
    }

    /**
     * Button i gets the label at start_index + i, or "" past the end of the list. Without
     * in_update, it returns the result of the last SetButtonLabel call made. With in_update true,
     * it returns true at the first button whose SetButtonLabel reports true; SetMenuLabels relies
     * on that.
     */
    static boolean SetButtons( GlgObject object, GlgObject vp, 
			       boolean in_update )
    {
	boolean
	    update = false;
	int
	    button_count, label_count;
	GlgObject
	    obj, obj2, highlight_list, label_list,
	    highlight_label, regular_label, label_obj;
	String
	    str_value;
	GlgMenuData mhdata = ( GlgMenuData ) ( ( GlgViewport ) object ).hdata;

	regular_label = (GlgObject) GlgResUtil.obGetTypedResourceGen( mhdata.message_obj, "RegularLabel", 4, false, false, false );
	highlight_label = (GlgObject) GlgResUtil.obGetTypedResourceGen( mhdata.message_obj, "HighlightLabel", 4, false, false, false );
	label_list = (GlgObject) GlgResUtil.obGetTypedResourceGen( mhdata.message_obj, "LabelList", 4, false, false, false );
	highlight_list = (GlgObject) GlgResUtil.obGetTypedResourceGen( mhdata.message_obj, "HighlightList", 4, false, false, false );
	
	// Highlighting needs all three resources; if any is missing, all three are dropped and only
	// the label text is set.
	if( highlight_list == null || highlight_label == null || 
	    regular_label == null )
	    highlight_list = highlight_label = regular_label = null;
    
	if( label_list != null )
	{
	    button_count = mhdata.button_array.type == 10 ? ( (GlgList) mhdata.button_array ).size : ( (GlgDynArray) mhdata.button_array ).size;	     

	    label_count = label_list.type == 10 ? ( (GlgList) label_list ).size : ( (GlgDynArray) label_list ).size;
	    Object curr_item = null;
	    // Resets the cursor: a list restarts at its start element, and an array at -1, so the
	    // pre-increment reads element 0.
	    if( label_list.type == 10 )
		( (GlgList) label_list ).current_index = ( (GlgList) label_list ).start;
	    else
		( (GlgDynArray) label_list ).current_index = -1;

	    // Skips the first start_index labels. Example: 10 labels, 4 buttons, start 8 gives labels
	    // 8 and 9, then two blank buttons.
	    if( mhdata.start_index >= 0  &&  mhdata.start_index < label_count )
		/*
		 * Go to the first label that needs to be displayed first.
		 */
		for( int i = 0; i < mhdata.start_index; i++ )
		    curr_item = label_list.type == 10 ? ( (GlgList) label_list ).lsGetElemSetNext() : ( (GlgDynArray) label_list ).array[++( (GlgDynArray) label_list ).current_index];		    

	    for( int i = 0; i < button_count; i++ )
	    {
		if( i + mhdata.start_index >= 0  &&  i + mhdata.start_index < label_count )
		    obj2 = (GlgObject)( label_list.type == 10 ? ( (GlgList) label_list ).lsGetElemSetNext() : ( (GlgDynArray) label_list ).array[++( (GlgDynArray) label_list ).current_index] );
		else
		    obj2 = null;

		obj = (GlgObject) ( (GlgDynArray) mhdata.button_array ).array[i];
		
		if( obj2 != null )
		{
		    label_obj = GlgResUtil.obGetTypedResource( obj2, "LabelString", 2, 1, false, false );
		    // An element without a LabelString resource is used directly when its own type code is
		    // 2 or 3 and its data type is 1.
		    if( label_obj == null  &&  ( obj2.type == 2 ||  obj2.type == 3 )  &&  ( obj2 instanceof GlgDataPoint ? ( (GlgDataPoint) obj2 ).type : ( (GlgDataValue) obj2 ).type ) == 1 )
			label_obj = obj2;
		    
		    if( label_obj != null )
			str_value = label_obj.type == 2 ? 
			    ( (GlgSDataValue) label_obj ).value :	
			    ( (GlgSDataValue) ( (GlgDataPoint) label_obj ).data_obj ).value;	
		    else
			str_value = null;

		    if( highlight_list != null )
		    {	
			// If a button has no Label, highlighting is switched off for the remaining buttons.
			label_obj = GlgResUtil.obGetTypedResource( obj, "Label", 15, 0, true, false );
			/*
			 * Update the font color and type of the menu button's
			 * label.
			 */
			if( label_obj != null )
			{
			    // The test uses the label index i + start_index, so a highlight stays with its
			    // label while scrolling.
			    if( ( (GlgContainer) highlight_list ).Find( new Double( i + mhdata.start_index ), 0, 0, null, 0 ) != null )
				SetTextAttrFromText( label_obj, highlight_label, vp );
			    else
				SetTextAttrFromText( label_obj, regular_label,  vp );
			}
			else
			    highlight_list = highlight_label = regular_label = null;
		    }
		}
		else
		    str_value = "";

		// A label element that yields no string leaves that button's text unchanged.
		if( str_value != null )
		    update = GlgIHUtil.SetButtonLabel( obj, str_value, vp );

		if( in_update  &&  update )
		    return true;
	    }
	}

	return update;
    }

    /**
     * Gives text_obj the font type and color of text_to_copy. Each target is changed and marked in
     * vp only when it differs; colors are compared by x, y and z.
     */
    static void SetTextAttrFromText( GlgObject text_obj, 
			       GlgObject text_to_copy, GlgObject    vp )
    {
	GlgObject
	    text_data, text_data1;

	text_data1 = ( (GlgText) text_to_copy ).font_type_obj;
	text_data = ( (GlgDataPoint) text_data1 ).data_obj;

	text_data1 = ( (GlgText) text_obj ).font_type_obj;
	text_data1 = ( (GlgDataPoint) text_data1 ).data_obj;
	if( ( (GlgDDataValue) text_data1 ).value != ( (GlgDDataValue) text_data ).value  )
	{
	    ( (GlgDDataValue) text_data1 ).value = ( (GlgDDataValue) text_data ).value;
	    text_data1.obChangeLocalVP( vp );
	}

	text_data1 = ( (GlgText) text_to_copy ).color_obj;
	text_data = ( (GlgDataPoint) text_data1 ).data_obj;

	text_data1 = ( (GlgText) text_obj ).color_obj;
	text_data1 = ( (GlgDataPoint) text_data1 ).data_obj;

	if( ( (GlgGDataValue) text_data1 ).value.x != ( (GlgGDataValue) text_data ).value.x  ||  ( (GlgGDataValue) text_data1 ).value.y != ( (GlgGDataValue) text_data ).value.y  ||  ( (GlgGDataValue) text_data1 ).value.z != ( (GlgGDataValue) text_data ).value.z )
	{
	    ( (GlgGDataValue) text_data1 ).value = ( (GlgGDataValue) text_data ).value;
	    text_data1.obChangeLocalVP( vp );
	}
    }

    /**
     * Re-reads the four label resources from the viewport and re-adds them to message_obj. It then
     * relabels the buttons and sets the slider's Increment and Granularity from the new label
     * count.
     */
    static void SetMenuLabels( GlgObject object, GlgObject draw )
    {
	double 
	    increment;
	GlgObject
	    label_list, highlight_list, highlight_label, regular_label;
	GlgMenuData mhdata = (GlgMenuData) ( (GlgViewport) object ).hdata;

	label_list = GlgResUtil.obGetTypedResource( object, "LabelList", 37, 1, false, false );
	highlight_list = GlgResUtil.obGetTypedResource( object, "HighlightList", 37, 3, false, false );
	highlight_label = GlgResUtil.obGetTypedResource( object, "HighlightLabel", 15, 0, false, false );
	regular_label = GlgResUtil.obGetTypedResource( object, "RegularLabel", 15, 0, false, false );

	for( int i = 0; i < 4; i++ )
	    ( (GlgContainer) mhdata.message_obj ).Delete( null, 1, 0, null, null );
	    
	( (GlgContainer) mhdata.message_obj ).Add( regular_label, 0, 0, null, null );
	( (GlgContainer) mhdata.message_obj ).Add( highlight_label, 0, 0, null, null );
	( (GlgContainer) mhdata.message_obj ).Add( label_list, 0, 0, null, null );
	( (GlgContainer) mhdata.message_obj ).Add( highlight_list, 0, 0, null, null );
	
	// If the in_update pass reports a change, the start index is reset to the first label and all
	// buttons are relabelled.
	if( SetButtons( object, draw, true ) )
	{
	    /* 
	     * Start index needs to be adjusted.
	     */
	    SetMenuStartIndex( object, 0.0, draw );
	    SetButtons( object, draw, false );
	}

	if( mhdata.scroll_object != null )
	{
	    double	
		amount = GetScrollAmount( object );
	    int 
		button_count = mhdata.button_array.type == 10 ? ( (GlgList) mhdata.button_array ).size : ( (GlgDynArray) mhdata.button_array ).size;	     
	    // Increment is buttons over steps, clamped to [0, 1]. Examples: 4 buttons and 10 labels
	    // give amount 6 and 0.667; 3 buttons and 4 labels give 3, clamped to 1; amount 0 gives 0.
	    if( amount != 0 )
		increment = button_count / amount;
	    else
		increment = 0;

	    if( increment <= 0 )
		increment = 0;
	    else if( increment > 1 )
		increment = 1;

	    GlgIHUtil.SetHandlerDValue( mhdata.scroll_object, "Increment", increment, draw, false );
	    GlgIHUtil.SetHandlerDValue( mhdata.scroll_object, "Granularity", amount, draw, false );
	}
    }

    /**
     * value is the start position as a fraction of the scroll range, 0.0 for the first label. It
     * is inverted here because SetStartIndex inverts it back; e.g. 0.5 with amount 6 gives start
     * 3.
     */
    static boolean SetMenuStartIndex( GlgObject object, double value, GlgObject vp )
    {
	GlgObject
	    slider_value;

	slider_value = new GlgDDataValue( null );
	( (GlgDDataValue) slider_value ).value = ( 1 - value );

	return SetStartIndex( object, slider_value, vp );
    }

    /**
     * index is the button slot in the ButtonN naming, not a label index.
     */
    static GlgObject GetMenuButton( GlgObject object, int index )
    {
	return GlgResUtil.obGetTypedResource( object, "Button" + index, 13, 0, true, false );
    }

}
