package com.syrilor;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

// GLG handler for an AWT/Swing Choice/JComboBox option widget.

// Widget resource support:
//		InitItemList - string array
//			Initializes the item list if present.
//		SelectedIndex - numeric scalar
//			Holds the index of the selected item.
//		SelectedItem - string scalar
//			Holds the string of the selected item.
//
// Message Support.
//
// "SetInitItemList" - rebuilds the items from the InitItemList array.
// "SetItemList" - sets a new list of items to use, passed as "data1".
// "UpdateItemList" - updates the Option Menu/Combo Box when any of its
//		elements change
// "GetItemList": returns the current item string array
// "AddItem" - adds one new list item. The new item is passed as "data1".
//		The position of the new item in the array is passed as "data2",
//		position 0 is used if "data2" is not specified.
// "DeleteItem" - deletes the item at the position passed as "data1".
// "GetItemCount" - returns the number of items as an Integer.
//
// Generated Messages.
//
// "Select" - sent when an item is selected in the Option Menu/Combo Box.

class GlgNOptionHandler implements GlgHandler, ItemListener
{
    GlgObject viewport; // Viewport this handler is attached to
    boolean	suspend; // Suppresses selection processing while items are rebuilt.

    public void EntryPoint( GlgCallEvent event )
    {
	GlgObject ih_args, init_item_list, selected_index, selected_item;
	GlgObject item_list;
	GlgObject message;

	// The field is overwritten on every event. OptionSelection relies on it, so it refers to the
	// viewport of the last event received.
	viewport = event.object;

	switch( event.type )
	{

// Check the viewport and widget type, create the local hierarchy and
// attach the item listener to the widget.

	case 1:

	    if( viewport.type != 13 )
	    {
		GlgGlobal.ErrorHandler(
		    "Invalid viewport of the handler.", true );
		break;
	    }

	    if( ((GlgScreen) ((GlgViewport) viewport).screen).
		widget_type != 21 )
	    {
		GlgGlobal.ErrorHandler(
		    "Invalid widget type for GlgNOption handler.", false );
		return;
	    }

	    suspend = false;

// If InitItemList resource exists, use it to initialize the option menu/
// combo box items.

	    init_item_list = GlgResUtil.obGetTypedResource( viewport,
		"InitItemList", 9, 1, false, true );

// Create a local hierarchy under viewport->hdata.

	    ih_args = GlgIHUtil.CreateMessage( viewport ); //Create message.

	    ((GlgViewport) viewport).hdata = ih_args;

	    GlgResUtil.obSetTypedResourceGen( ih_args, "Format", 1,
		"List", false, false );
	    GlgResUtil.obSetTypedResourceGen( ih_args, "Origin", 1,
		viewport.name, false, false);

	    // Kept under hdata so "SetInitItemList" can find it by name later.
	    if( init_item_list != null )
		((GlgContainer) ih_args).Add( init_item_list, 0, 0, null, null );

// ih_args contains the SelectedIndex index of the currently selected item
// and the SelectedItem currently selected item string value.

	    selected_index = GlgResUtil.obGetTypedResource( viewport,
		"SelectedIndex", 2, 2, false, true );

	    if( selected_index == null )
	    {
		selected_index = new GlgDDataValue( null );
		selected_index.name = "SelectedIndex";
	    }
	    ((GlgContainer) ih_args).Add( selected_index, 0, 0, null, null );
	    ((GlgDDataValue) selected_index).value = 0;
	    GlgMessage.msChange( selected_index );

	    selected_item = GlgResUtil.obGetTypedResource( viewport,
		"SelectedItem", 2, 1, false, true );

	    if( selected_item == null )
	    {
		selected_item = new GlgSDataValue((String) null);
		selected_item.name = "SelectedItem";
	    }
	    else
	    {
		((GlgSDataValue) selected_item).value = "";
		GlgMessage.msChange( selected_item );
	    }
	    ((GlgContainer) ih_args).Add( selected_item, 0, 0, null, null );

// item_list stores the dynamic array of item strings.

	    item_list = new GlgDynArray( 2, 0, 0 );
	    item_list.name = "ItemList";
	    ((GlgContainer) ih_args).Add( item_list, 0, 0, null, null );

// AWT/Swing Choice/JComboBox gadgets report item selection through
// the ItemListener.

	    if( GlgGlobal.use_swing )
		((JComboBox) ((GlgScreen) ((GlgViewport)viewport).screen).widget
		    ).addItemListener( this );
	    else
		((Choice) ((GlgScreen) ((GlgViewport)viewport).screen).widget).
		    addItemListener( this );

// Initialize the option menu/combo box to the specified items.

	    UpdateOption( viewport, init_item_list );
	    break;

// Reselect the item stored in SelectedIndex.

	case 2:
	    // Setup may have stopped early and left hdata unset, so reselecting is skipped.
	    if( (GlgObject) ((GlgViewport) viewport).hdata == null )
		break;

	    // Pushes the stored index back to the widget, since notify is true.
	    SelectOptionItem( viewport, 's', 0, true );
	    break;

// Reset the handler's setup flag.

	case 3:

	    ((GlgViewport) viewport).handler.setup_valid = false;
	    break;

// Delete the local hierarchy.

	case 4:

	    ((GlgViewport) viewport).hdata = null;
	    break;

// Process standard actions of the message, or pass the message to the
// parent.

	case 6:
	    ih_args = (GlgObject) ((GlgViewport) viewport).hdata;
	    // A message is neither handled nor passed on before setup.
	    if( ih_args == null )
		break;

	    message = event.message;

	    if( !GlgIHUtil.ProcessStandardActions( (String)
		GlgResUtil.obGetTypedResourceGen( message, "Action",
		1, true, false, false ), viewport, ih_args) )
		GlgIHUtil.SendParentMessage( viewport, message );
	    break;

// Handle the incoming messages.

	case 8:
	    ih_args = (GlgObject) ((GlgViewport) viewport).hdata;
	    if( ih_args == null )
	    {
		GlgGlobal.ErrorHandler(
		    "Can't handle message: setup hierarchy first.", false );
		break;
	    }

// Message: rebuild the Option Menu/Combo Box from the InitItemList array.

	    if( event.message_name.equals( "SetInitItemList" ) )
	    {
		init_item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		    ih_args, "InitItemList", 4, true, false,
		    false );

		// InitItemList sits under hdata only if the resource existed at setup. Otherwise this
		// passes null, which clears the widget and sets SelectedIndex to -1.
		event.used = UpdateOption( viewport, init_item_list );
	    }

// Message: set a new list of items inside the handler.
// In this case event.data1 contains a GlgDynArray array.

	    else if( event.message_name.equals( "SetItemList" ) )
	    {
		// A null data1 clears the widget and the selection.
		GlgObject arg = (GlgObject) event.data1;

		event.used = UpdateOption( viewport, arg );
	    }

// Message: return the current ItemList array.

	    else if( event.message_name.equals( "GetItemList" ) )
	    {
		item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		    ih_args, "ItemList", 4, true, false, false );
		if( item_list != null )
		{
		    event.rval = item_list;
		    event.used = true;
		}
	    }

// Message: reset the Option Menu/Combo Box to update the list of
// items when one or more of the items change dynamically.

	    else if( event.message_name.equals( "UpdateItemList" ) )
	    {
		item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		    ih_args, "ItemList", 4, true, false, false );
		event.used = UpdateOption( viewport, item_list );
	    }

// Message: add a new item in the list.
// data1 contains the new item.
// data2 contains the position of the new item in the list,
// or 0 is used if data2 is not specified.

	    else if( event.message_name.equals( "AddItem" ) )
	    {
		item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		    ih_args, "ItemList", 4, true, false, false );
		// Without ItemList the message is left unused.
		if( item_list == null )
		    return;

		((GlgContainer) item_list).Add( event.data1,
		    ( event.data2 == null ? 0 : ((Integer) event.data2).
			intValue() ), 0, null, null );
		event.used = true;
	    }

// Message: delete one item in the list.
// data1 contains the element position of this entry.

	    else if( event.message_name.equals( "DeleteItem" ) )
	    {
		item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		    ih_args, "ItemList", 4, true, false, false );
		if( item_list == null )
		    return;

		((GlgContainer) item_list).Delete( null,
		    ( event.data1 == null ? 0 : ((Integer) event.data1).
			intValue() ), 0, null, null );
		event.used = true;
	    }

// Message: return the number of entries in the list.

	    else if( event.message_name.equals( "GetItemCount" ) )
	    {
		item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		    ih_args, "ItemList", 4, true, false, false );
		if( item_list == null )
		    return;

		// Reports the array length, which can differ from the widget until "UpdateItemList" is
		// sent.
		event.rval = new Integer( ((GlgDynArray) item_list).size );
		event.used = true;
	    }

	    break;
	}

    }

/*
Function Name: UpdateOption
Purpose: Update the Option Menu/Combo Box for the new item list.

Input: viewport = "vp" viewport of the option widget.
	item_list = GlgDynArray with the new option menu items.
*/
    boolean UpdateOption( GlgObject viewport, GlgObject item_list )
    {
	GlgObject		ih_args, init_item_list;
	GlgObject	selected_index, selected_item;

// The viewport doesn't have an ih_args hierarchy yet.

	ih_args = (GlgObject) ((GlgViewport) viewport).hdata;
	if( ih_args == null )
	{
	    GlgGlobal.ErrorHandler( "Unset option handler.", false );
	    return false;
	}

// ih_args contains the "ItemList", "SelectedIndex" and
// "SelectedItem" objects.
// The "ItemList" array receives a copy of the item strings; it is not
// filled if it is the same array as the new item_list.

	init_item_list = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( ih_args, "ItemList",
	    4, true, false, false );
	if( init_item_list != null )
	{
	    // When UpdateItemList passes the handler's own ItemList, it must not also be the copy
	    // target: CreateOptionMenu flushes the copy target before reading, which would empty the
	    // source and leave no items.
	    if( init_item_list == item_list )
		init_item_list = null;

	    selected_index = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		ih_args, "SelectedIndex", 4, true, false, false );
	    selected_item = (GlgObject) GlgResUtil.obGetTypedResourceGen(
		ih_args, "SelectedItem", 4, true, false, false );
	    if( selected_index != null && selected_item != null )
	    {
		CreateOptionMenu( viewport, item_list, init_item_list );

// Reselect the item at the stored SelectedIndex, or clear the selection
// if there are no items.

		if( item_list != null && ((GlgDynArray) item_list).
			size != 0 )
		    SelectOptionItem( viewport, 's', 0, true );
		else
		{
		    ((GlgDDataValue) selected_index).value = -1; //No items.
		    GlgMessage.msChange( selected_index );
		    ((GlgSDataValue) selected_item).value = "";
		    GlgMessage.msChange( selected_item );
		}
		return true;
	    }
	}

	GlgGlobal.ErrorHandler( "Reset the handler before running " +
	    "if resource names changed!", false );
	return false;
    }


// Process the option selection from Option Menu/Combo Box.
// Called by itemStateChanged().

    void OptionSelection( ItemEvent event )
    {
	GlgObject ih_args;

	// Set by CreateOptionMenu while it refills the widget, so selection events raised during the
	// rebuild neither overwrite SelectedIndex nor send "Select".
	if( suspend )
	    return;

// Ignore the selection in run mode 1 for widgets inside the main
// drawing area.

	if( GlgGlobal.run_mode == 1 &&
	    GlgHUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp ) )
	    return;

	ih_args = (GlgObject) ((GlgViewport) viewport).hdata;
	if( ih_args == null )
	{
	    GlgGlobal.ErrorHandler( "Unset option handler.", false );
	    return;
	}

	int index = GlgAWT.GetOptionSelectedIndex(
	    ((GlgScreen)((GlgViewport)viewport).screen).widget );

// Set the new selected item from the widget's selected index.

	SelectOptionItem( viewport, 'd', index, false );

// Notify the listeners.

	GlgIHUtil.UpdateSendMessage( viewport, ih_args, "Select", null, true );
    }

/*
Set the selected item.

Input:
	viewport = "vp" viewport of the option widget.
	mode = 's' to use the stored SelectedIndex value to select the item,
		any other value to use data_index to select the item.
	data_index = position of the item to select (used when mode != 's')

	notify = true, if the widget's displayed selection has to be
		updated as well.
*/
    void SelectOptionItem( GlgObject viewport, char mode, int data_index,
	boolean notify )
    {
	GlgObject		ih_args, selected_index, selected_item;
	GlgObject		item_list;
	String		item;
	int		i;

	ih_args = (GlgObject) ((GlgViewport) viewport).hdata;
	if( ih_args == null )
	{
	    GlgGlobal.ErrorHandler( "Unset option handler.", false );
	    return;
	}

// ih_args contains the "SelectedIndex" and "SelectedItem" objects.

	selected_index = (GlgObject) GlgResUtil.obGetTypedResourceGen(
	    ih_args, "SelectedIndex", 4, true, false, false );
	selected_item = (GlgObject) GlgResUtil.obGetTypedResourceGen(
	    ih_args, "SelectedItem", 4, true, false, false );
	if( selected_item == null || selected_index == null )
	{
	    GlgGlobal.ErrorHandler( "Reset the handler before running " +
		"if resource names changed!", false );
	    return;
	}

	switch( mode )
	{
	case 's': //Use the stored index.
	    // The stored value is a double and is truncated: 2.7 selects item 2.
	    i = (int) ((GlgDDataValue) selected_index).value;
	    break;

	case 'd': //Use the passed index.
	default:
	    i = data_index;
	    break;
	}

// Get the item string at the selected position.

	item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(
	    ih_args, "ItemList", 4, true, false, false );
	if( item_list == null )
	{
	    GlgGlobal.ErrorHandler( "Reset the handler before running " +
		"if resource names changed!", false );
	    return;
	}

	// An index outside the list with a non-empty list is reported and replaced by item 0. For
	// example, stored index 5 with 3 items selects item 0. With an empty list it returns quietly
	// and leaves both values unchanged.
	if( i >= 0 && i < ((GlgDynArray) item_list).size )
	{
	    item = (String) ((GlgDynArray) item_list).array[ i ];
	}
	else
	{
	    if( ((GlgDynArray) item_list).size != 0 )
	    {
		GlgGlobal.ErrorHandler( "Option index out of range.", false );

// The list has items, but the index is not in the range. Select the
// first item.

		SelectOptionItem( viewport, 'd', 0, true );
	    }
	    return;
	}

// Update the "SelectedItem" object if its value changed.

	if( ((GlgSDataValue) selected_item).value == null ?
		item != null : !((GlgSDataValue) selected_item).value.
		equals( item ) )
	{
	    ((GlgSDataValue) selected_item).value = item;
	    GlgMessage.msChange( selected_item );
	}

// Similarly, update "SelectedIndex".

	if( ((GlgDDataValue) selected_index).value != i )
	{
	    ((GlgDDataValue) selected_index).value = i;
	    GlgMessage.msChange( selected_index );
	}

	// notify true makes the widget's displayed choice follow i.
	if( notify )
	    GlgAWT.SetMotifOptionHistory(
		((GlgScreen)((GlgViewport)viewport).screen).widget, i );
    }

/*
This function fills the option widget with items from a list of
strings or string data objects.

Input: viewport = "vp" viewport containing the option menu.
	item_list = a GLG dynamic array or list with the items, one
		for each option menu item.
	combo_items = dynamic string array that receives a copy of the
		item strings; may be null.
*/
    void CreateOptionMenu( GlgObject viewport, GlgObject item_list,
	GlgObject combo_items )
    {
	Object	item;
	int		i, n_items;
	String		text_string;
	Object widget;

	if( ((GlgScreen) ((GlgViewport) viewport).screen).widget_type !=
		21 )
	{
	    GlgGlobal.ErrorHandler( "Invalid option menu/combo box widget.",
		true );
	    return;
	}

	// The copy target is emptied first, so it mirrors only the items added below.
	if( combo_items != null )
	    ((GlgDynArray) combo_items).Flush(0);

	widget = ((GlgScreen) ((GlgViewport) viewport).screen).widget;

	GlgAWT.RemoveAllOptionItems( widget );

	n_items = ( item_list != null ? ((GlgDynArray) item_list).size : 0 );

	// With no items the widget stays cleared, and suspend and the selection are left untouched.
	if( n_items == 0 )
	    return;

// Suppress selection processing while the items are added.

	suspend = true;

// Initialize list traversal value.

	if( item_list.type == 10 )
	    ((GlgList) item_list).current_index = ((GlgList) item_list).start;
	else
	    ((GlgDynArray) item_list).current_index = -1;

// Scan the list of items and fill the option menu/combo box.

	for( i = 0; i < n_items; i++ )
	{
	    if( item_list.type == 10 )
		item = ((GlgList) item_list).lsGetElemSetNext();
	    else
		item = ((GlgDynArray) item_list).array[++((GlgDynArray)
		    item_list).current_index];

	    // Type 1 lists hold data objects whose string is taken from data_obj. Type 2 arrays hold
	    // plain strings. Any other type stops the fill.
	    switch( ((GlgDynArray) item_list).type )
	    {
	    case 1:
		if( !( ((GlgObject) item).type == 2 ||
			((GlgObject) item).type == 3 ) ||
			( (item instanceof GlgDataPoint) ?
			((GlgDataPoint) item).type : ((GlgDataValue) item).type ) !=
			1 )
		{
		    GlgGlobal.ErrorHandler(
			"Invalid option menu list element type.", false );
		    suspend = false;
		    return;
		}
		text_string = ((GlgObject) item).type == 2 ?
		    ((GlgSDataValue) item).value :
		    ((GlgSDataValue) ((GlgDataPoint) item).data_obj).value;
		break;

	    case 2:
		text_string = (String) item;
		break;

	    default:
		GlgGlobal.ErrorHandler(
		    "Invalid option menu list element type.", false );
		suspend = false;
		return;
	    }
	    if( combo_items != null )
		((GlgContainer) combo_items).Add( text_string, 0, 0, null,
		    null );

// Add the current item text string to the widget.

	    GlgAWT.AddOptionItem( widget, text_string );
	}
	((Component) widget).setSize( ((Component) widget).getPreferredSize() );

	suspend = false;
	// Leaves the widget showing item 0. UpdateOption calls SelectOptionItem right after this, so
	// the stored SelectedIndex wins.
	GlgAWT.SetMotifOptionHistory( widget, 0 );
    }


//////////
//
// Item Listener - AWT/Swing.
// Called when the user changes the Choice/JComboBox selection.
// Runs OptionSelection to process this action.
//
//////////

    public void itemStateChanged( ItemEvent event )
    {
	// Only SELECTED is acted on. A change of choice also reports DESELECTED for the old item, and
	// handling both would send "Select" twice.
	switch( event.getStateChange() )
	{
	case ItemEvent.SELECTED:
	    OptionSelection( event );
	    break;
	case ItemEvent.DESELECTED:
	default:
	    ;
	}
    }

    public GlgHandler Clone()
    {
	// The clone shares no state, and its viewport is set by its first event.
	return new GlgNOptionHandler();
    }
}
