/*
 * Routes widget operations on viewports to either Swing or AWT components, choosing the toolkit at
 * each call from GlgGlobal.use_swing. Most methods take the native widget as a plain Object and
 * cast it to the class expected for the active toolkit, so a widget of another class throws
 * ClassCastException instead of being reported. Viewport-based helpers reach the widget through
 * the viewport's screen. The list helpers go through GetMotifListWidget, which finds a Swing list
 * inside its JScrollPane. MotifListAddItems clears a list and refills it with labels built from a
 * list or dynamic array of items.
 */
package com.syrilor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Scrollbar;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;
import java.lang.reflect.Array;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

class GlgAWT
{

/**
 * A null viewport is reported and ignored. Sensitivity changes only when the screen widget is a
 * Component, which covers every Swing component; AWT menu objects are not Components and are left
 * as they are.
 */
static void vpSetSensitivity(
    GlgObject	vp,
    boolean	state
    )
{
    if( vp == null )
    {
	GlgGlobal.ErrorHandler( "Null object.", true );
	return;
    }

    if( ((GlgScreen)((GlgViewport)vp).screen).widget instanceof Component )
	GlgXScreen.SetSensitive( (Component)(((GlgScreen)((GlgViewport)vp).screen).widget), state );
}

/**
 * A null viewport returns without an error, and a viewport whose type is not 13 is reported and
 * left unchanged.
 */
static void SetObjectSensitivity(
    GlgObject	vp,
    boolean	sensitive
    )
{
    if( vp == null ) return;

    if( vp.type != 13 )
    {
	GlgGlobal.ErrorHandler( "Invalid button viewport.", true );
	return;
    }

    /* Set the active state and reset the in state of the button. */
    GlgObject res_arr = GlgResUtil.obGetTypedResource( vp, "ActiveState", 2,
    						       2, false, false );
    // Each resource is optional: when its lookup returns null that step is skipped, and the widget
    // sensitivity is still set at the end.
    if( res_arr != null )
	GlgResUtil.obSetTypedResourceGen( res_arr, null, 2,
					  sensitive ? 1 : 0,
					  true, false );

    res_arr = GlgResUtil.obGetTypedResource( vp, "InState", 2,
    					     2, false, false );
    if( res_arr != null )
	GlgResUtil.obSetTypedResourceGen( res_arr, null, 2,
					  0.0, true, false );

    vpSetSensitivity( vp, sensitive );
}

/**
 * Under Swing, a JSlider becomes horizontal only for 12, and any other widget is cast to
 * JScrollBar and becomes horizontal only for 14. An AWT Scrollbar is horizontal for either 12 or
 * 14. Any other value gives vertical.
 */
static void SetOrientation(
    Object	widget,
    int		orientation
    )
{
    if( GlgGlobal.use_swing )
    {
	if( widget instanceof JSlider )
	    ((JSlider)widget).setOrientation
		( orientation == 12 ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL );
	else // JScrollBar
	    ((JScrollBar)widget).setOrientation
		( orientation == 14 ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL );
    }
    else
	((Scrollbar)widget).setOrientation( orientation == 14 ||
				    orientation == 12 ?
				    Scrollbar.HORIZONTAL : Scrollbar.VERTICAL );
}

/**
 * A parent of the wrong window class is reported, and the bar is not attached.
 */
static void SetMenuBar(
    Object	parent,
    Object	menu_bar_widget
    )
{
    if( GlgGlobal.use_swing )
    {
	if( parent instanceof JFrame )
	    ((JFrame)parent).setJMenuBar( (JMenuBar)menu_bar_widget );
	else GlgGlobal.ErrorHandler( "Can't add an JMenuBar: parent is not a JFrame.", false );
    }
    else
    {
	if( parent instanceof Frame )
	    ((Frame)parent).setMenuBar( (MenuBar)menu_bar_widget );
	else GlgGlobal.ErrorHandler( "Can't add a MenuBar: parent is not a Frame.", false );
    }
}

/**
 * Under Swing only a JMenuBar parent is accepted. Under AWT a Menu parent is also accepted, so
 * items and submenus can nest there. Any other parent is reported and nothing is added.
 */
static void AddMenu(
    Object	parent,
    Object	menu_widget
    )
{
    if( GlgGlobal.use_swing )
    {
	if( parent instanceof JMenuBar )
	    ((JMenuBar)parent).add( (JMenu)menu_widget );
	else GlgGlobal.ErrorHandler( "Can't add a JMenu: parent is not a MenuBar.", false );
    }
    else
    {
	if( parent instanceof MenuBar )
	    ((MenuBar)parent).add( (Menu)menu_widget );
	// A menu holds items and submenus.
	else if( parent instanceof Menu )
	    ((Menu)parent).add( (MenuItem)menu_widget );
	else GlgGlobal.ErrorHandler( "Can't add a Menu: parent is not a MenuBar.", false );
    }
}

/**
 * Dispatch is by class. Under Swing a JButton gets the listener and every other widget is treated
 * as a JTextField. Under AWT, Button and MenuItem are tested first and the rest are treated as
 * TextField.
 */
static void AddActionListener(
    Object		 	widget,
    ActionListener 		listener
    )
{
    if( GlgGlobal.use_swing )
    {
	if( widget instanceof JButton )
	    ((JButton)widget).addActionListener( listener );
	else ((JTextField)widget).addActionListener( listener );
    }
    else
    {
	if( widget instanceof Button )
	    ((Button)widget).addActionListener( listener );
	else if( widget instanceof MenuItem )
	    ((MenuItem)widget).addActionListener( listener );
	else ((TextField)widget).addActionListener( listener );
    }
}

static void AddItemListener(
    Object	   	widget,
    ItemListener 	listener
    )
{
    if( GlgGlobal.use_swing )
	((JCheckBox)widget).addItemListener( listener );
    else ((Checkbox)widget).addItemListener( listener );
}

/**
 * The listener is typed Object because a JSlider takes a ChangeListener while scroll bars take an
 * AdjustmentListener. The caller must pass an object implementing the interface that matches the
 * widget, or the cast throws.
 */
static void AddAdjustmentListener(
    Object	 	widget,
    Object		listener
    )
{
    if( GlgGlobal.use_swing )
    {
	if( GlgSwing.IsJScrollBar( widget ) )
	    ((JScrollBar)widget).addAdjustmentListener
		( (AdjustmentListener)listener );
	else // JSlider
	    ((JSlider)widget).addChangeListener( (ChangeListener)listener );
    }
    else ((Scrollbar)widget).addAdjustmentListener( (AdjustmentListener)listener );
}

/**
 * Swing text components have no TextListener, so the listener is wrapped in an NSwingTextCallback,
 * which the Document accepts as a DocumentListener. AWT text components take the listener
 * directly.
 */
static void AddDocumentListener(
    Object textfield, TextListener listener )
{
    if( GlgGlobal.use_swing )
	((JTextComponent)textfield).getDocument().addDocumentListener
	    ( new NSwingTextCallback( listener ) );
    else
	((TextComponent)textfield).addTextListener( listener );
}

/**
 * The listener must implement two interfaces for each toolkit: ListSelectionListener and
 * MouseListener for a JList, or ItemListener and ActionListener for an AWT List.
 */
static void AddListSelectionListener(
    Object		 	widget,
    Object 		listener
    )
{
    if( GlgGlobal.use_swing )
    {
	((JList)widget).addListSelectionListener( (ListSelectionListener)listener );
	((JList)widget).addMouseListener( (MouseListener)listener );
    }
    else
    {
	((List)widget).addItemListener( (ItemListener)listener );
	((List)widget).addActionListener( (ActionListener)listener );
    }
}

static void AddOptionItem(
   Object  widget,
   String  str
   )
{
    if( GlgGlobal.use_swing )
	((JComboBox)widget).addItem( str );
    else
	((Choice)widget).add( str );
}

static void RemoveAllOptionItems(
   Object widget
   )
{
    if( GlgGlobal.use_swing )
	((JComboBox)widget).removeAllItems();
    else
	((Choice)widget).removeAll();
}

static void SetMotifOptionHistory(
   Object widget,
   int    index
   )
{
    if( GlgGlobal.use_swing )
	((JComboBox)widget).setSelectedIndex( index );
    else
	((Choice)widget).select( index );
}

/**
 * Returns -1 when nothing is selected; for a Choice that happens only when it has no items.
 */
static int GetOptionSelectedIndex(
   Object widget
   )
{
    return GlgGlobal.use_swing ?
	((JComboBox)widget).getSelectedIndex() :
	((Choice)widget).getSelectedIndex();
}

/**
 * A null string becomes an empty label. A screen with no widget yet is skipped silently, while a
 * widget with no settable label is reported. Only the AWT branch accepts a MenuItem.
 */
static void SetMotifLabel(
   GlgObject viewport,
   String    string
   )
{
    if( string == null )
	string = "";

    if( ((GlgScreen)((GlgViewport)viewport).screen).widget != null )
    {
	Object widget = ((GlgScreen)((GlgViewport)viewport).screen).widget;

	if( GlgGlobal.use_swing )
	{
	    if( widget instanceof JButton )
		((JButton)widget).setText( string );
	    else if( widget instanceof JCheckBox )
		((JCheckBox)widget).setText( string );
	    else
		GlgGlobal.ErrorHandler( "Invalid widget type setting a label.", true );
	}
	else
	{
	    if( widget instanceof Button )
		((Button)widget).setLabel( string );
	    else if( widget instanceof Checkbox )
		((Checkbox)widget).setLabel( string );
	    else if( widget instanceof MenuItem )
		((MenuItem)widget).setLabel( string );
	    else
		GlgGlobal.ErrorHandler( "Invalid widget type setting a label.", true );
	}
    }
}

/**
 * Only widget types 25, 27 and 28 count as lists. Under Swing the screen widget is the JScrollPane
 * around the list, so the JList is taken from its viewport view; under AWT the screen widget is
 * the List itself. A null viewport or any other type is reported, and null is returned.
 */
static Object GetMotifListWidget(
   GlgObject vp
   )
{
    if( vp == null )
    {
	GlgGlobal.ErrorHandler( "Invalid list object.", true );
	return null;
    }

    int ws_type = ((GlgScreen)((GlgViewport)vp).screen).widget_type;
    switch( ws_type )
    {
    case 25:
    case 27:
    case 28:
	return GlgGlobal.use_swing ?
	       ((JScrollPane)(((GlgScreen)((GlgViewport)vp).screen).widget))
	          .getViewport().getView() :
	       ((GlgScreen)((GlgViewport)vp).screen).widget;
    default:
	GlgGlobal.ErrorHandler( "Invalid list object.", true );
	return null;
    }
}

/**
 * Returns null when the viewport is not a list, so callers must check the result.
 */
static String MotifGetListObjCurrString(
   GlgObject vp
   )
{
    Object widget = GetMotifListWidget( vp );
    if( widget == null )
	return null;
    else
	return MotifGetListCurrString( widget );
}

static String MotifGetListCurrString(
   Object widget
   )
{
    // The cast to String holds because MotifListAddItems loads the JList with String labels.
    if( widget == null )
	return null;
    else return GlgGlobal.use_swing ?
	        (String)((JList)widget).getSelectedValue() :
	        ((List)widget).getSelectedItem();
}

static int MotifGetListObjCurrIndex(
   GlgObject vp
   )
{
    Object widget = GetMotifListWidget( vp );
    if( widget == null )
	return -1;
    else
	return MotifGetListCurrIndex( widget );
}

/**
 * When several items are selected, the AWT List returns -1 while a JList returns the lowest
 * selected index.
 */
static int MotifGetListCurrIndex(
   Object widget
   )
{
    if( widget == null )
	return -1;
    else return GlgGlobal.use_swing ?
	((JList)widget).getSelectedIndex() :
	((List)widget).getSelectedIndex();
}

static boolean MotifIsListItemSelected(
    Object	widget,
    int		index
    )
{
    return GlgGlobal.use_swing ?
	((JList)widget).isSelectedIndex( index ) :
	((List)widget).isIndexSelected( index );
}

/**
 * Types 27 and 28 allow multiple selection; 25 and every other type count as single selection.
 */
static boolean ListMultipleSelection(
   GlgObject vp
   )
{
    int ws_type = ((GlgScreen)((GlgViewport)vp).screen).widget_type;

    switch( ws_type )
    {
    case 27:
    case 28:
	return true;
    default:
	return false;
    }
}

static void ListClearSelection(
    Object 	widget,
    boolean 	multiple
    )
{
    if( GlgGlobal.use_swing )
	((JList)widget).clearSelection();
    else if( multiple )
    {
	// AWT list doesn't have clear selection command.
	int sel[] = ((List)widget).getSelectedIndexes();
	// The loop walks a snapshot of the indexes taken before any deselect, so removing selections
	// does not disturb it.
	for( int j = 0; j < Array.getLength( sel ); j++ )
	    ((List)widget).deselect( sel[j] );
    }
    else
    {
	// A single-select list has at most one selected index, so one deselect clears it; -1 means
	// there is nothing to clear.
	int	curr_sel = ((List)widget).getSelectedIndex();
	if( curr_sel != -1 )
	    ((List)widget).deselect( curr_sel );
    }
}

/**
 * For a multi-select list, state 0 deselects index and any other state adds it, leaving other
 * items untouched. For a single-select list, an existing selection on another item is cleared, and
 * the item at index is not selected here.
 */
static void ListSetItemState(
    Object 	widget,
    boolean 	multiple,
    int		index,
    int		state
    )
{
    if( multiple )
    {
	if( GlgGlobal.use_swing )
	{
	    if( state == 0 )
		((JList)widget).removeSelectionInterval( index, index );
	    else
		((JList)widget).addSelectionInterval( index, index );
	}
	else
	{
	    if( state == 0 )
		((List)widget).deselect( index );
	    else
		((List)widget).select( index );
	}
    }
    else // !multiple
    {
	int curr_sel = MotifGetListCurrIndex( widget );

	if( curr_sel != -1 && curr_sel != index )
	    ListClearSelection( widget, multiple );
    }
}

/**
 * Each element becomes one label. For element type 2 the element is used as a String. For element
 * type 1, the label depends on items_kind: kind 4 uses the data value's tag, kind 2 uses the
 * object's name, and any other kind uses the SDATA value.
 */
static void MotifListAddItems(
    GlgObject 		vp,
    int    	   		items_kind,
    GlgObject 		items,
    GlgObject 		string_array,
    GlgObject 		tags_array,
    String 		add_label_str
    )
{
    Object widget = GetMotifListWidget( vp );
    if( widget == null )
	return;

    // Get the items from user's data array  into our string array
    String	str = null;

    int 	num_items;
    // The widget is emptied before filling: under Swing by installing an empty model, under AWT by
    // removeAll.
    if( GetItemCount( widget ) != 0 )
    {
	if( GlgGlobal.use_swing )
	{
	    ((JList)widget).setModel( new AbstractListModel()
	    { 
		static final long serialVersionUID = 0L;

		public int getSize() { return 0; }
		public Object getElementAt(int i) { return null; }
	    } );
	}
	else
	    ((List)widget).removeAll();
    }

    if( string_array != null )
	((GlgDynArray)string_array).Flush( 0 );

    // A null or empty items leaves the widget empty after the clearing above.
    if( items == null )
	return;

    num_items = items.type == 10 ? ((GlgList)items).size :
			           ((GlgDynArray)items).size;

    if( num_items == 0 )
	return;

    // The labels are collected here so that Swing can install them all in one setListData call at
    // the end.
    GlgVector vector = new GlgVector( 2, num_items );

    // This resets traversal. A GlgList starts at its start element and lsGetElemSetNext advances
    // it. A GlgDynArray index starts at -1, so the pre-increment reads element 0 first.
    if( items.type == 10 )
	((GlgList)items).current_index = ((GlgList)items).start;
    else ((GlgDynArray)items).current_index = -1;

    Object list_obj;
    for( int i = 0; i < num_items; i++ )
    {
	list_obj = items.type == 10 ? ((GlgList)items).lsGetElemSetNext()
	                            : ((GlgDynArray)items).array[ ++((GlgDynArray)items).current_index ];

	switch( items.type == 10 ? ((GlgList)items).type : ((GlgDynArray)items).type )
	{
	case 1:
	    if( items_kind == 4 )
	    {
		// A data point is unwrapped to its data object, which must be of type 2; anything else is
		// reported and the element is skipped.
		if(  ((GlgObject)list_obj).type == 3 )
		    list_obj = ((GlgDataPoint)list_obj).data_obj;

		if( ((GlgObject)list_obj).type != 2 )
		{
		    GlgGlobal.ErrorHandler( "Invalid object type for a tag list.", true );
		    continue;
		}

		str = ((GlgDataValue)list_obj).tag;
	    }
	    else if( items_kind == 2 )
	    {
		str = ((GlgObject)list_obj).name;
	    }
	    else // data items
	    {
		// The element must be of type 2 or 3 and hold data type 1; otherwise the error is reported
		// and no new label is read.
		if( ( ((GlgObject)list_obj).type != 2 &&
		      ((GlgObject)list_obj).type != 3 ) ||
		    ( (list_obj instanceof GlgDataPoint) ?
		      ((GlgDataPoint)list_obj).type :
		      ((GlgDataValue)list_obj).type ) != 1 )
		{
		    GlgGlobal.ErrorHandler( "Invalid data type (SDATA expected)", true );
		    break;
		}

		str = ((GlgObject)list_obj).type == 2 ?
		        ((GlgSDataValue)list_obj).value :
		        ((GlgSDataValue)((GlgDataPoint)list_obj).data_obj).value;
	    }
	    break;
	    
	case 2:
	    str = (String)list_obj;
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid type of the labels array.", true );
	}

	// string_array receives the plain label, without the suffix added below.
	if( string_array != null )
 	    ((GlgContainer)string_array).Add( str, 0, 0, null, null );

	boolean only_one_instance = false;

	// When the element is found in tags_array, add_label_str is appended: for example, label
	// "Pump" with suffix " *" is shown as "Pump *".
	if( tags_array != null )
	{
	    only_one_instance = ((GlgContainer)tags_array).Find( list_obj, 0, 0, null, 0 ) != null;
	}

	String full_label_str = null;

	if( only_one_instance )
	    full_label_str = new StringBuffer().append( str ).append( add_label_str ).toString();

	vector.array[i] = full_label_str != null ? full_label_str : str;
    }

    // AddItem acts only under AWT, so the Swing branch relies on setListData.
    if( GlgGlobal.use_swing )
    {
	((JList)widget).setListData( vector.array );
    }
    else
    {
	for( int i = 0; i < num_items; i++ )
	    AddItem( widget, (String)vector.array[i] );
    }
}

/**
 * A zero count lets MotifListAddItems skip clearing an already empty list.
 */
static int GetItemCount(
    Object widget
    )
{
    return GlgGlobal.use_swing ?
	((JList)widget).getModel().getSize() :
	((List)widget).getItemCount();
}

/**
 * Does nothing under Swing, where lists are filled through setListData instead.
 */
static void AddItem(
    Object widget,
    String item
    )
{
    if( !GlgGlobal.use_swing )
	((List)widget).add( item );
}

} /* End of GlgAWT class */
