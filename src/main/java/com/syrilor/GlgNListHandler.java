/*
 * Gives a viewport's list widget its list behaviour. On setup it checks the viewport and widget
 * type, then builds an hdata message hierarchy holding ItemList plus either SelectedIndex and
 * SelectedItem (single selection) or ItemStateList (multiple selection), and fills the widget.
 * Named message events read or change those resources and push changes into the widget through
 * SetListItemsState. Widget callbacks go through the listener methods into ListSelection, which
 * writes the user's choice back into the same resources and sends a Select message. The suspend
 * flag is raised around programmatic selection changes so the callbacks they trigger are ignored.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class GlgNListHandler implements GlgHandler,
					   ItemListener, ActionListener,
					   ListSelectionListener,
					   MouseListener
{
    /**
     * While true, ListSelection returns at once; it is set around every programmatic selection
     * change so widget callbacks from those changes neither rewrite resources nor send Select.
     */
    boolean suspend;
    /**
     * Overwritten with the event object on every EntryPoint call; the listener callbacks read it
     * to reach hdata.
     */
    GlgObject viewport;
    /**
     * Widget handle fetched once at setup; ListSelection and mouseClicked use it to query
     * selection and hit-test clicks.
     */
    Object list;
    
    /**
     * Returns a new handler with default field values; viewport and list are filled in by its own
     * EntryPoint calls.
     */
    public GlgHandler Clone()
    {
	return new GlgNListHandler();
    }

    /**
     * Dispatches on ev.type: 1 builds the hierarchy, 2 reapplies a stored single selection, 3
     * marks setup invalid, 4 drops hdata, 6 handles an incoming message's Action, 8 serves named
     * requests.
     */
    public void EntryPoint( GlgCallEvent ev )
    {
	GlgObject hdata, message, init_item_list;

	viewport = ev.object;

	switch( ev.type ) {
	case 1:
	    // A viewport of any other type is reported and setup stops with hdata unset, so later
	    // requests report that setup is needed.
	    if( viewport.type != 13 ) {
		GlgGlobal.ErrorHandler(
                    "Invalid viewport of the handler.", true );
		break;
	    }

	    // Only widget types 25, 27 and 28 are accepted; any other returns without building hdata.
	    switch( ( (GlgScreen)
		      ( (GlgViewport) viewport ).screen ).widget_type ) {
	    case 25:
	    case 27:
	    case 28:
		// Legal widget type.
		break;
		
	    default:
                GlgGlobal.ErrorHandler(
                    "Invalid widget type for GlgNList handler.", false);
		return;
	    }

 	    // Setup begins with notifications enabled.
 	    suspend = false;
	    
	    // Read from the viewport before hdata exists; null means no initial items, and UpdateList
	    // then treats the new list as empty.
	    init_item_list =
		    GlgResUtil.obGetTypedResource( viewport,
					    "InitItemList",
					    9,
					    1, 
					    /* dont_traverse */ false,
					    /*XDefault*/ true );

	    // Create a hierarchy in HDATA.

	    hdata = GlgIHUtil.CreateMessage( viewport );
	    ( (GlgViewport) viewport ).hdata = hdata;

	    // Format and Origin are stored on the new hierarchy; Origin takes the viewport's name.
	    GlgResUtil.obSetTypedResourceGen( hdata, "Format",
				     1, "List",
				     /* dont_traverse */ false,
				     /* XDefault */ false );
	    GlgResUtil.obSetTypedResourceGen( hdata, "Origin",
				     1, viewport.name,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

	    // The initial list is added as a child of hdata so a later SetInitItemList request can
	    // fetch it by name from hdata.
	    if( init_item_list != null ) {
		// Create a hierarchy to initialily populate the list.

		( (GlgContainer) hdata ).Add( init_item_list,
			      0, 0,
					     null, null );
	    }

	    // Create resources for selected item or item state list.
	    if( !GlgAWT.ListMultipleSelection( viewport ) ) {
		GlgObject new_selected_index, new_selected_item;

		// An existing SelectedIndex on the viewport is reused; otherwise a new one is named so
		// lookups by name on hdata find it.
		new_selected_index = GlgResUtil.obGetTypedResource( viewport,
							     "SelectedIndex",
							     2,
							     2,
					    /* dont_traverse */ false,
					   /* XDefault */ true );
		if( new_selected_index == null ) {
		    new_selected_index = new GlgDDataValue( null );
		    new_selected_index.name = "SelectedIndex";
		}

		( (GlgContainer) hdata ).Add( new_selected_index,
			      0, 0,
					     null, null );

		( (GlgDDataValue) new_selected_index ).value = -1.;

		// The index starts at -1, meaning no selection, and msChange reports the change.
		GlgMessage.msChange( new_selected_index );

		new_selected_item = GlgResUtil.obGetTypedResource( viewport,
							    "SelectedItem",
							    2,
							    1,
					   /* dont_traverse */ false,
					  /* XDefault */ true );
		// A new SelectedItem keeps a null value until the first selection; a reused one is reset
		// to an empty string. SelectSingleListItem compares with null in mind for this reason.
		if( new_selected_item == null ) {
		    new_selected_item = new GlgSDataValue( (String) null );
		    new_selected_item.name = "SelectedItem";
		}
		else {
		    ( (GlgSDataValue) new_selected_item ).value = "";
		    GlgMessage.msChange( new_selected_item );
		}

		( (GlgContainer) hdata ).Add( new_selected_item,
			      0, 0,
					     null, null );
	    } else {
		GlgObject new_selected_item_list;

		// Create a dynamic array to hold item state integer values.
		new_selected_item_list = new GlgDynArray( 3, 0, 0 );
		// In multiple-selection mode each item has an Integer state, 0 for unselected and non-zero
		// for selected; the array starts empty and UpdateList sizes it.
		new_selected_item_list.name = "ItemStateList";

		( (GlgContainer) hdata ).Add( new_selected_item_list,
			      0, 0,
					     null, null);
	    }

	    // Create resources for items list.
	    GlgObject new_item_list;

	    // ItemList is created empty in both modes and added before UpdateList runs, because
	    // UpdateList reports an error and returns false when it cannot find ItemList.
	    new_item_list = new GlgDynArray( 2,
					     0, 0 );
	    new_item_list.name = "ItemList";

	    ( (GlgContainer) hdata ).Add( new_item_list,
			  0, 0,
					 null, null);

	    // Populate the list with initial items.

	    UpdateList( viewport, init_item_list );

	    // Get list widget and register ListSelectionListener. 
	    list = GlgAWT.GetMotifListWidget( viewport );
	    // The listener is registered only after every resource exists, so the first callback finds
	    // a complete hierarchy.
	    GlgAWT.AddListSelectionListener( list, this );

	    break;


	// Command 's' re-reads the stored SelectedIndex and pushes it to the widget;
	// multiple-selection lists and unset hierarchies are skipped.
	case 2:
	    // Reapply the stored selection to a single selection list.
	    if( (GlgObject) ( (GlgViewport) viewport ).hdata == null ||
	        GlgAWT.ListMultipleSelection( viewport ) )
		break;

	    // Suspending stops the widget's reaction to this reselection from sending another Select.
	    suspend=true;
	    SelectSingleListItem( viewport, (int) 's', 0, 0 );
	    suspend=false;
	    break;


	// Marks the handler's setup as no longer valid.
	case 3:
	    ( (GlgViewport) viewport ).handler.setup_valid = false;
	    break;


	case 4:
	    // NULL out the resource.

	    ( (GlgViewport) viewport ).hdata = null;
	    // With hdata cleared, requests, message handling and ListSelection all see null and do
	    // nothing.
	    break;
	    

	// Messages reaching the viewport are matched by their Action string; any that
	// ProcessStandardActions does not handle is passed on to the parent.
	case 6:
	    hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
 	    if( hdata == null )
		break;

            message = ev.message;

	    String action = (String)
		    GlgResUtil.obGetTypedResourceGen( message, "Action",
				     1, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

	    if( !GlgIHUtil.ProcessStandardActions( action, viewport, hdata ) )
	    	GlgIHUtil.SendParentMessage( viewport, message );

	    break;

	// Each request sets ev.used only when it succeeds, and Get requests return their result in
	// ev.rval.
	case 8:
	    // Check if the viewport hierarchy is set up.

	    hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;

	    if( hdata == null ) {
		GlgGlobal.ErrorHandler(
                    "Can't handle message: setup hierarchy first.", false);
		break;
	    }

	    // Re-reads the InitItemList child added to hdata at setup and rebuilds the list from it.
	    if( ev.message_name.equals( "SetInitItemList" ) ) {
		init_item_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "InitItemList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		ev.used = UpdateList( viewport, init_item_list );
	    } else

	    if( ev.message_name.equals( "SetItemList" ) ) {
		// data1 carries the new item list.
		GlgObject item_list = (GlgObject) ev.data1;
		ev.used = UpdateList( viewport, item_list );
	    } else

	    if( ev.message_name.equals( "GetItemList" ) ) {
		GlgObject item_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		if( item_list != null ) {
		    // The caller receives the same ItemList object the handler holds in hdata.
		    ev.rval = item_list;
		    ev.used = true;
		}
	    } else

	    if( ev.message_name.equals( "UpdateItemList" ) ) {
		GlgObject item_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );
		// The current ItemList is passed as the new list; UpdateList sees it is also the previous
		// list and clears the previous reference before refilling the widget.
		ev.used = UpdateList( viewport, item_list );
	    } else

	    if( ev.message_name.equals( "AddItem" ) ) {
		// data1 is the item and data2 an optional Integer position, 0 when absent. This branch
		// changes only the ItemList container and calls nothing on the widget or ItemStateList.
		GlgObject item_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		if( item_list == null )
		    break;

		( (GlgContainer) item_list ).Add( ev.data1,
			      ev.data2 == null ?
				 0 : ( (Integer) ev.data2 ).intValue(), 0,
					null, null );

		ev.used = true;
	    } else

	    if( ev.message_name.equals( "DeleteItem" ) ) {
		// data1 is an optional Integer index, 0 when absent; as with AddItem, only the container
		// is changed.
		GlgObject item_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		if( item_list == null )
		    break;

		( (GlgContainer) item_list ).Delete(
					 null, ev.data1 == null ? 
					 0 : ( (Integer) ev.data1 ).intValue(),
					 0, null, null );
		ev.used = true;
	    } else

	    if( ev.message_name.equals( "ResetAllItemsState" ) ) {
		// Unselect all items of the list.

		suspend=true;
		// Command 'r' unselects every item in either mode.
		ev.used = SelectListItem( viewport, 'r', 0, 0 );
		suspend=false;
	    } else

	    if( ev.message_name.equals( "SetItemStateList" ) ) {
		// ItemStateList exists only in multiple-selection mode, so in single mode the request ends
		// with used left false.
		GlgObject item_state_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemStateList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		if( item_state_list == null )
		    break;

		GlgObject new_item_state_list = (GlgObject) ev.data1;

		// Sizes must match exactly: with 5 items held and a 4-element array given, an error is
		// reported and nothing changes.
		if(new_item_state_list == null || ( (GlgDynArray) 
		 new_item_state_list).size != ((GlgDynArray) item_state_list).size) {
		    GlgGlobal.ErrorHandler(
			"Null or invalid size of the list item state array.",
			false);
		    break;
		}

    		// Copy the given ItemStateList to the one belonging to the handler.
    		int new_size = ((GlgDynArray) item_state_list).size;
    		// Elements are copied into the handler's own array, so the caller's array object is
    		// not stored.
    		for(int i = 0; i < new_size; i++)
		    ((GlgDynArray) item_state_list).array[i] = ((GlgDynArray) 
		     new_item_state_list).array[i];
	
		suspend=true;
		// The widget is driven from the caller's array, whose contents now equal the stored copy.
		SetListItemsState( viewport, new_item_state_list, 0, 0 );
		ev.used = true;
		suspend=false;
	    } else

	    if( ev.message_name.equals( "GetItemStateList" ) ) {
		GlgObject item_state_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemStateList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		if( item_state_list == null )
		    break;

		ev.rval = item_state_list;
		ev.used = true;
	    } else

	    if( ev.message_name.equals( "GetItemState" ) ) {
		GlgObject item_state_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemStateList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		if( item_state_list == null )
		    break;

		// data1 is the Integer index; the stored Integer state is returned.
		ev.rval = ((GlgDynArray) item_state_list).array[
				  ((Integer) ev.data1).intValue()];
		ev.used = true;
	    } else
	
	    if( ev.message_name.equals( "SetItemState" ) ) {
		suspend=true;
		// data1 is the index and data2 the state; in single mode a zero state clears the whole
		// selection, not just that index.
		ev.used = SelectListItem( viewport, 'd',
			      ( (Integer) ev.data1).intValue(),
			      ( (Integer) ev.data2).intValue() );
		suspend=false;
	    } else

	    if( ev.message_name.equals( "GetItemCount" ) ) {
	        GlgObject item_list=(GlgObject)GlgResUtil.obGetTypedResourceGen( hdata,
				    "ItemList",
				     4,true, false,false );
		if( item_list==null)
		    break;

		// Counts the entries in ItemList.
		ev.rval = new Integer( ( (GlgDynArray) item_list).size);
		ev.used=true;
	    } else
	    if( ev.message_name.equals( "GetSelectedItemList" ) )
	    {
		GlgObject selected_item_list;
		GlgObject item_state_list =
		    (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
					   "ItemStateList",
					   4, true,
					   false,false );
		GlgObject item_list =
		    (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
					   "ItemList",
					   4, true,
					   false, false );

		// Both arrays are needed, so in single mode this request returns unused.
		if( item_state_list == null || item_list == null )
		    break;

		selected_item_list = new GlgDynArray( 2, 0, 0 );
	
		// The result array is attached before it is filled; it holds items whose state at the same
		// index is non-zero.
		ev.rval = selected_item_list;
		ev.used=true;

		int new_size = ((GlgDynArray) item_state_list).size;

		// With states [0, 1, 1] over items [a, b, c], the result is [b, c].
		for( int i=0; i<new_size; i++ )
		    if( ( (Integer) ( (GlgDynArray) item_state_list ).array[i] ).intValue() != 0 )
			( (GlgContainer) selected_item_list ).Add(
	 ( ( (GlgDynArray) item_list ).array[i] ), 0, 0, null, null );
	    }
	
	    break;

	}
    }


    /* Process a selection event. */

    void ListSelection( Object object, boolean changed, boolean dclick )
    {
	// Callbacks from programmatic selection changes stop here.
	if( suspend )
	    return;

        GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
        if( hdata == null )
            return;

 	// In run mode 1, lists inside the main drawing area's viewport send nothing.
 	if( GlgGlobal.run_mode == 1 && GlgHUtil.obIsChildOf( viewport,
				      GlgGlobal.main_drawing_area_vp ) )
	    return;

 	// The widget is rescanned item by item, and a new Integer is stored only where its selection
 	// differs from the recorded state.
 	if( GlgAWT.ListMultipleSelection( viewport ) ) {
	    // Update Item State List.
	    int i, size;
	    boolean selected;

	    GlgObject item_state_list = (GlgObject) 
			   GlgResUtil.obGetTypedResourceGen( hdata, "ItemStateList",
					  4, true,
					  /* dont_traverse */ false,
					  /* XDefault */ false );

	    if( item_state_list == null ) {
		GlgGlobal.ErrorHandler(
                    "Reset the handler before running if resource names changed!", false);
		return;
	    }
	    
	    size = ( (GlgDynArray) item_state_list ).size;

	    for( i = 0; i < size; i++ ) {
		selected = GlgAWT.MotifIsListItemSelected( list, i );

		if( selected != 
		    ( ( (Integer) ( (GlgDynArray) item_state_list ).array[i] )
					      .intValue() != 0 ) )
		    ( (GlgDynArray) item_state_list ).array[i] = new Integer( selected ? 1 : 0 );
	    }
	} else {
 	    // Single-selection lists ignore events that report no change, such as an item being
 	    // deselected.
 	    if( !changed )
		return;

	    // Update Selected Index & Selected Item resources.
	    int selected_index;
	    String selected_item;
	    GlgObject selected_index_object, selected_item_object;

	    selected_index_object = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "SelectedIndex",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );
	    selected_item_object = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "SelectedItem",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

	    if( selected_index_object == null || selected_item_object == null )
	    {
		GlgGlobal.ErrorHandler(
                    "Reset the handler before running if resource names changed!", false);
		return;
	    }

	    // -1 means nothing is selected, which also makes SelectedItem an empty string.
	    selected_index = GlgAWT.MotifGetListCurrIndex( list );

	    ( (GlgDDataValue) selected_index_object).value = selected_index;
	    GlgMessage.msChange( selected_index_object );

	    if( selected_index == -1 )
		selected_item = "";	  
	    else
	        selected_item = GlgAWT.MotifGetListCurrString( list );

	    ( (GlgSDataValue) selected_item_object).value = selected_item;
	    GlgMessage.msChange( selected_item_object );
	}

	// Generate Select message. Include DoubleClick, if double-clicked.
	GlgIHUtil.UpdateSendMessage( viewport, hdata, "Select", (dclick ?
                    "DoubleClick" : ( (String) null ) ), true );
    }
    
    
    /* Take an array of StringT items and add them to the list.  If the
       current LIST widget already has some list items, they are all removed
       and replaced with the new items.  The Selected Index resource is
       reset. */

    boolean UpdateList( GlgObject viewport, GlgObject item_list )
    {
	int i, size;
	
	GlgObject hdata, selected_index, selected_item,prev_item_list;

	// Without hdata there is nothing to update, so the error is reported and false returned.
	hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
	if( hdata == null ) {
	    GlgGlobal.ErrorHandler( "Unset list handler.", false );
	    return false;
	}

	prev_item_list = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "ItemList",
				      4, true,
					  /* dont_traverse */ false,
					  /* XDefault */ false );

	if( prev_item_list != null ) {
           // When the handler's own ItemList is passed back in, the previous-list reference is
           // cleared so one object is not given as both new and previous list.
           if(prev_item_list == item_list)
 	       prev_item_list = null;

	   // If ItemList is missing, both branches are skipped and the error at the end is reported.
	   if( GlgAWT.ListMultipleSelection( viewport ) ) {
		// Update Item State List.
		GlgObject item_state_list;

		// Missing ItemStateList means hdata no longer matches the names used here.
		item_state_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemStateList",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		if( item_state_list == null ) {
		    GlgGlobal.ErrorHandler(
                	"Reset the handler before running if resource names changed!", false);
		    return false;
		}

		// Resize the item state array to match the number of items in the
		// new list.

		if( item_list != null )
		    size = ( (GlgDynArray) item_list ).size;
		else
		    size=0;
		
		( (GlgDynArray) item_state_list).Flush( size );

		// Initialize all items to the unselected state.

		for( i = 0; i < size; i++ )
		    ( (GlgDynArray) item_state_list ).array[i] =
			new Integer( 0 );

		// Flush the previous list and add new items.
		GlgAWT.MotifListAddItems( viewport, 0, item_list,
				          prev_item_list, null, null );
	 	// The state array is resized and zeroed before the widget is refilled; for a 3-item list
	 	// it becomes [0, 0, 0].
	 	return true;
	   } else {
		// Update Selected Index and Selected Item.
		selected_index = (GlgObject)
			GlgResUtil.obGetTypedResourceGen( hdata, "SelectedIndex",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );
		selected_item = (GlgObject) 
			GlgResUtil.obGetTypedResourceGen( hdata, "SelectedItem",
				     4, true,
				     /* dont_traverse */ false,
				     /* XDefault */ false );

		// Selection is reset to -1 and an empty string before refilling; if either resource is
		// missing, control falls through to the error below.
		if( selected_index != null && selected_item != null ) {
		    ( (GlgDDataValue) selected_index).value = -1.;
		    GlgMessage.msChange( selected_index );

		    ( (GlgSDataValue) selected_item).value = "";
		    GlgMessage.msChange( selected_item );

		    // Flush the previous list and add new items.
		    GlgAWT.MotifListAddItems( viewport, 0, item_list,
				          prev_item_list, null, null );
		    return true;
	    	} 
	   }
	}
	
	// Reached when ItemList or a selection resource cannot be found.
	GlgGlobal.ErrorHandler(
             "Reset the handler before running if resource names changed!", false);
	return false;
    }


    /* Select or unselect a single List Item given its index.  */

    boolean SelectListItem( GlgObject viewport, char command, int index,
			    int state )
    {
	// Both variants take the same command codes; the single variant treats 'd' and any unknown
	// code through its default case.
	boolean mult_list = GlgAWT.ListMultipleSelection( viewport );

	if( mult_list )
	    return SelectMultiListItem( viewport, command, index, state );
	else
	    return SelectSingleListItem( viewport, command, index, state );
    }


    boolean SelectSingleListItem( GlgObject viewport, int command, int index,
			    int state )
    {
	GlgObject hdata, selected_index, selected_item, item_list;
	String item_name;
	int selected_ndx;

	// Without hdata this call cannot run, so it returns false.
	hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
	if( hdata == null ) {
	    GlgGlobal.ErrorHandler( "Unset list handler.", false );
	    return false;
	}

	// Get the resources which will hold the selected index and the selected
	// item name.

 	selected_index = (GlgObject)
		GlgResUtil.obGetTypedResourceGen( hdata, "SelectedIndex",
                    4, true, /* dont_traverse */ false,
                    /* XDefault */ false );
	selected_item = (GlgObject) 
		GlgResUtil.obGetTypedResourceGen( hdata, "SelectedItem",
                    4, true, /* dont_traverse */ false,
                    /* XDefault */ false );

	// Missing resources return false silently, as happens in multiple-selection mode.
	if( selected_item == null || selected_index == null )
	    return false;

	// 'r' clears, 's' reuses the stored index, and any other command selects index when state is
	// non-zero; for example 'd' with index 2 and state 0 gives -1 and clears the selection.
	switch( command ) {
	case 'r':
	    selected_ndx = -1;
	    break;
	
	case 's':
	    selected_ndx = (int) ( (GlgDDataValue) selected_index).value;
	    break;
	
	default:
	    if( state == 0 )
		selected_ndx = -1;
	    else
		selected_ndx = index;
	    break;
	}

	// Get item name.

	if( selected_ndx == -1 )
	    item_name = "";
	else {
	    item_list = (GlgObject)
		    GlgResUtil.obGetTypedResourceGen( hdata, "ItemList",
                             4, true,
                             /* dont_traverse */ false,
                             /* XDefault */ false );

	    if( item_list == null ) {
                GlgGlobal.ErrorHandler(
		"Reset the handler before running if resource names changed!", false);
		return false;
	    }

	    // When the stored index is out of range during 's', a recursive 'r' call resets both
	    // resources and clears the widget before returning false.
	    if( selected_ndx < 0 || selected_ndx >=
		  ( (GlgDynArray) item_list ).size ) {
                GlgGlobal.ErrorHandler(
                    "List index out of range.", false);
		if( command == (int )'s' )
		    SelectSingleListItem( viewport, (int) 'r', 0, 0 );
	    	return false;
		
	    }

	    item_name = (String)( (GlgDynArray) item_list ).array[ selected_ndx ];
	}

	// SelectedItem may hold null, so comparison is null-aware and msChange fires only on a real
	// change.
	if( ( ( (GlgSDataValue) selected_item ).value == null ? (item_name != null) : 
	 !( (GlgSDataValue) selected_item ).value.equals( item_name ) ) ) {
	    ( (GlgSDataValue) selected_item ).value = item_name;
	    GlgMessage.msChange( selected_item );
	}

	// The double value is compared with the int index, so msChange fires only when the number
	// actually differs.
	if( ( (GlgDDataValue) selected_index ).value != selected_ndx ) {
            ( (GlgDDataValue) selected_index ).value = selected_ndx;
            GlgMessage.msChange( selected_index );
        }

	// -1 clears the widget's whole selection; otherwise only the chosen row is switched on.
	if( selected_ndx == -1 )
	    // Unselect list items.
	    SetListItemsState( viewport, null, -1, 0 );
	else
	    // Select new item.
	    SetListItemsState( viewport, null, selected_ndx, 1 );

        return true;
    }


    boolean SelectMultiListItem( GlgObject viewport, int command, int index,
			    int state )
    {
	GlgObject hdata, item_state_list;
	int i, size;

 	// Without hdata this call cannot run, so it returns false.
 	hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
	if( hdata == null ) {
	    GlgGlobal.ErrorHandler( "Unset list handler.", false );
	    return false;
	}

	item_state_list = (GlgObject)
	    GlgResUtil.obGetTypedResourceGen( hdata, "ItemStateList",
                     4, true,
                     /* dont_traverse */ false,
                     /* XDefault */ false );

	// Missing ItemStateList means hdata no longer matches the names used here.
	if( item_state_list == null ) {
            GlgGlobal.ErrorHandler(
	    "Reset the handler before running if resource names changed!", false);
	    return false;
	}

	// Commands other than 'r' and 'd' change nothing and still return true.
	switch( command ) {
	case 'r':
	    // Unselect all items of the list.
	    size = ( (GlgDynArray) item_state_list).size;

	    // Initialize all items to the unselected state.

	    for( i = 0; i < size; i++ )
		( (GlgDynArray) item_state_list ).array[i] = new Integer( 0 );

	    // After zeroing, the whole array is pushed so the widget is cleared and every row set to
	    // 0.
	    SetListItemsState( viewport, item_state_list, 0, 0 );
	    break;

	case 'd':
	    // Bounds are checked against the state array, so an index past its size is rejected before
	    // any write.
	    if( index < 0
		|| index >= ( (GlgDynArray) item_state_list ).size ) {
		GlgGlobal.ErrorHandler(
                    "List index out of range.", false);
		return false;
	    }

	    ( (GlgDynArray) item_state_list ).array[index] =
					new Integer( state );

	    // Only the one row changes in the widget, matching the single stored element.
	    SetListItemsState( viewport, null, index, state );
	    break;
	}

	return true;
    }


    /* Set selection state of selected List Items.  If state is 0, all 
       items or only one item are unselected, otherwise only the given item
       is selected. */

    void SetListItemsState( GlgObject viewport, GlgObject item_state_list,
				int index, int state )
    {
 	// The widget handle is looked up again rather than read from the list field.
 	Object list = GlgAWT.GetMotifListWidget( viewport );
	boolean mult_list = GlgAWT.ListMultipleSelection( viewport );

 	// With an array, the widget is cleared and each row set from its element; otherwise one row is
 	// set, one row is cleared, or all are cleared when index is -1 and state is 0.
 	if( item_state_list != null ) {
 	    int i, size;

 	    //Unselect all list items.
	    GlgAWT.ListClearSelection( list, mult_list );
	    
 	    //Select specific items.
 	    size = ( (GlgDynArray) item_state_list ).size;
 	    for( i = 0; i < size; i++ )
		GlgAWT.ListSetItemState( list, mult_list, i,
                  ( (Integer)( (GlgDynArray) item_state_list ).array[i] ) ); 
	} else if( state != 0 )
	    // Select one list item.
	    GlgAWT.ListSetItemState( list, mult_list, index, 1 );
	else {
	    // Set list item off.
	    if( index == -1 )
		// Unselect list items.
		GlgAWT.ListClearSelection( list, mult_list );
	    else
		GlgAWT.ListSetItemState( list, mult_list, index, 0 );
	}
    }


    //Implementation of ItemListener, ActionListener and ListSelectionListener

    public void itemStateChanged( ItemEvent ev )
    {
	// changed is true only for SELECTED events, so deselection events are ignored by
	// single-selection lists.
	ListSelection( ev, ( ev.getStateChange() == ItemEvent.SELECTED ), 
	   false);	
    }
    
    public void actionPerformed( ActionEvent ev )
    {
	// An action event is handled as a double click.
	ListSelection( ev, true, true );
    }

    public void valueChanged( ListSelectionEvent ev )
    {
	// Intermediate adjusting events are skipped, so only the final selection is processed.
	if( ev.getValueIsAdjusting() )
	    return;

	ListSelection( ev, true, false );
    }

    //Implementation of MouseListener

    public void	mouseClicked( MouseEvent ev )
    {
	// Counts only double clicks on an actual row; a click on empty space gives index -1.
	if( ev.getClickCount() == 2 &&
	    GlgSwing.LocationToIndex( list, ev ) != -1 )
	    ListSelection( ev, true, true );
    }

    /**
     * Enter, exit, press and release events need no action.
     */
    public void	mouseEntered( MouseEvent ev )
    {
    }
    
    public void	mouseExited( MouseEvent ev )
    {
    }
    
    public void	mousePressed( MouseEvent ev )
    {
    }
    
    public void	mouseReleased( MouseEvent ev )
    {
    }
}
