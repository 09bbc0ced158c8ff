/*
 * Drives a button-style viewport widget through call events and forwards the widget's own AWT or
 * Swing events. EntryPoint event 1 checks the viewport and widget type, finds or creates the
 * OnState, LabelString and TooltipString resources, and gathers them into a new hdata container
 * stored on the viewport. It then registers this handler as an item listener for widget type 3 (a
 * check box, per SetState) or as an action listener for any other type. Later events refresh the
 * widget, drop hdata, route input and handle messages. The listener callbacks write OnState and
 * send ValueChanged or Activate messages through GlgIHUtil.
 */
package com.syrilor;

import java.awt.Checkbox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

class GlgNButtonHandler implements GlgHandler, ItemListener,
	           ActionListener
{
/**
 * True only while the handler changes the widget itself, so that the listeners return early
 * instead of treating that change as user input.
 */
boolean suspend;
/**
 * Set by event 1 and cleared by event 4; while it is null, event 5 and both listeners do nothing.
 */
GlgObject viewport;

public GlgHandler Clone()
{
    // The new handler starts unbound: viewport and suspend are not carried over.
    return new GlgNButtonHandler();
}

public void EntryPoint( GlgCallEvent call_event )
{
GlgObject hdata;
GlgObject value_obj, label_obj, tooltip_obj;
GlgObject message;
Object w;
int widget_type;
String action;
boolean has_label;

switch( call_event.type )
{
case 1:
    viewport = call_event.object;

    if( viewport.type != 13 )
    {
	GlgGlobal.ErrorHandler( "Invalid viewport of the handler.",
				true );
	break;
    }

    widget_type = ((GlgScreen)((GlgViewport)viewport).screen).widget_type;

    /* Widget types supported by this handler. */
    switch( widget_type )
    {
    case 1:
    case 2:
    case 3:
    case 8:
    case 9:
    case 10:
    case 11: break;
    // Leaving here means no hdata is created, so the later events that test hdata stop early.
    default:
	GlgGlobal.ErrorHandler("Invalid widget type for GlgNButton handler.",
		      false);
	return;
    }

    suspend = false;

    /* Search for resources in the viewport object.  Create new resources,
    ** if necessary.
    */
    value_obj = GlgResUtil.obGetTypedResource( viewport, "OnState",
                                               2, 2, false, true );
    label_obj = GlgResUtil.obGetTypedResource( viewport, "LabelString",
                                               2, 1, false, true );
    tooltip_obj = GlgResUtil.obGetTypedResource( viewport, "TooltipString",
                                               2, 1, false, false );
    // Only widget type 3 gets a default OnState; for other types value_obj can stay null and then
    // is not added to hdata.
    if( value_obj == null && widget_type == 3 )
    {
        /* Create a new on-state resource as a default on/off state container. */
        value_obj = new GlgDDataValue( null );
        value_obj.name = "OnState";
    }

    // This is recorded before any default label is made, so only a label found in the viewport is
    // pushed to the widget at setup.
    has_label = label_obj != null;

    if( label_obj == null )
    {
        /* Create a new label resource with the name of the viewport object
         * as default label.
         */
        label_obj = new GlgSDataValue( viewport.name );
        label_obj.name = "LabelString";

        /* Mark the label as a generated default. */
        label_obj.labelFlag = 1;
    }

    if( tooltip_obj == null )
    {
        tooltip_obj = new GlgSDataValue( (String)null );
        tooltip_obj.name = "TooltipString";
    }

    hdata = GlgIHUtil.CreateMessage( viewport );
    ((GlgViewport)viewport).hdata = hdata;

    GlgResUtil.obSetTypedResourceGen( hdata, "Format",
                                      1, "Button", false, false);
    GlgResUtil.obSetTypedResourceGen( hdata, "Origin",
                                      1, viewport.name, false, false );

    if( tooltip_obj != null )
        ((GlgContainer)hdata).Add( tooltip_obj, 0, 0, null, null );
    if( label_obj != null )
        ((GlgContainer)hdata).Add( label_obj, 0, 0, null, null );
    // value_obj is still null here for non-toggle widgets that have no OnState resource.
    if( value_obj != null )
        ((GlgContainer)hdata).Add( value_obj, 0, 0, null, null );

    w = ((GlgScreen)((GlgViewport)viewport).screen).widget;

    // A type 3 widget reports its changes as item events; every other type reports them as action
    // events.
    if( ((GlgScreen)((GlgViewport)viewport).screen).widget_type ==
        3 )
        GlgAWT.AddItemListener( w, this );
    else
        GlgAWT.AddActionListener( w, this );

    // Widget type 2 never has its label set.
    if( has_label && ((GlgScreen)((GlgViewport)viewport).screen).widget_type !=
        2 )
        GlgAWT.SetMotifLabel( viewport, ((GlgSDataValue)label_obj).value );

    GlgXTooltip.SetTooltip( viewport, hdata );

    break;

case 2:
    // suspend stays true around the refresh, so a state change fired by setSelected or setState is
    // ignored by itemStateChanged.
    suspend = true;
    UpdateToggle( viewport );
    suspend = false;
    break;

case 3:
    ((GlgViewport)viewport).handler.setup_valid = false;
    break;

// Removes the tooltip and detaches hdata; clearing viewport turns later input events and listener
// calls into no-ops.
case 4:
    hdata = (GlgObject)((GlgViewport)viewport).hdata;
    if( hdata == null ) break;

    GlgXTooltip.UnsetTooltip( viewport, hdata );
    ((GlgViewport)viewport).hdata = null;

    viewport = null;
    break;

case 5:
    if( viewport == null ) break;

    hdata = (GlgObject) ((GlgViewport)viewport).hdata;
    if( hdata == null ) break;

    GlgButtonHandler.HandleTooltip( viewport, hdata, call_event.event );

    // Only event ID 401 goes on to the parent viewport's handling; every other event stops after
    // the tooltip handling.
    switch( call_event.event.getID() )
    {
    case 401:
        GlgIHUtil.ProcessParentEvent( GlgHUtil.obGetParent( viewport ),
                                      call_event );
        break;

    default: break;
    }

    break;

case 6:
    hdata = (GlgObject) ((GlgViewport)viewport).hdata;
    if( hdata == null ) break;

    message = call_event.message;

    action = (String) GlgResUtil.obGetTypedResourceGen( message, "Action",
                            1, true, false, false );

    // Actions that ProcessStandardActions reports as handled end processing here.
    if( GlgIHUtil.ProcessStandardActions( action, viewport, hdata ) )
        break;

    widget_type = ((GlgScreen)((GlgViewport)viewport).screen).widget_type;

    if( widget_type == 3 )
    {
        // On a toggle, Set and Reset change the state without sending ValueChanged; any other
        // action goes to the parent.
        if( "Set".equals( action ) )
            SetOnState( hdata, viewport, true, false );
        else if( "Reset".equals( action ) )
            SetOnState( hdata, viewport, false, false );
        else
            GlgIHUtil.SendParentMessage( viewport, message );
    }
    else
        GlgIHUtil.SendParentMessage( viewport, message );

    break;

case 8:
    hdata = (GlgObject) ((GlgViewport)viewport).hdata;
    if( hdata == null )
    {
        GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.",
                      false );
        break;
    }

    widget_type = ((GlgScreen)((GlgViewport)viewport).screen).widget_type;

    // Toggles accept only Set and Reset, and other widgets accept only Activate; an unmatched name
    // leaves used false.
    if( widget_type == 3 )
    {
        if( call_event.message_name.equals( "Set" ) )
        {
            SetOnState( hdata, viewport, true, true );
            call_event.used = true;
        }
        else if( call_event.message_name.equals( "Reset" ) )
        {
            SetOnState( hdata, viewport, false, true );
            call_event.used = true;
        }
    }
    else
    {
        if( call_event.message_name.equals( "Activate" ) )
        {
            GlgIHUtil.UpdateSendMessage( viewport, hdata, "Activate", null,
                                         false );
            call_event.used = true;
        }
    }

    break;

default: break;
}
}

/**
 * Requires an OnState in hdata and widget type 3, and otherwise reports an error. The widget is
 * switched while suspend is set, so the item listener ignores the change. OnState is then written
 * as 1.0 or 0.0 and copied into the viewport's local version. When notify is true, ValueChanged is
 * sent with the object's notifyFlag.
 */
void SetOnState( GlgObject hdata, GlgObject viewport, boolean state,
	boolean notify )
{
GlgObject value_obj;
Object w;

value_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata,
				"OnState", 4, true, false, false );
if( value_obj != null &&
    ((GlgScreen)((GlgViewport)viewport).screen).widget_type ==
                                    3 )
{
    suspend = true;

    w = ((GlgScreen)((GlgViewport)viewport).screen).widget;
    SetState( w, state );

    suspend = false;

    /* Update the state variable.  Also update the local version of the object,
    ** immediately.
    */
    ((GlgDDataValue)value_obj).value = state ? 1. : 0.;
    value_obj.obChangeLocalVP( viewport );

    if( notify )
	GlgIHUtil.UpdateSendMessage( viewport, hdata, "ValueChanged", null,
	                             value_obj.notifyFlag );
}
else
    GlgGlobal.ErrorHandler("Reset the handler before running if resource names changed!",
		  false);
}

/**
 * Copies the stored resources back into the widget. A value above 0.5 counts as on, so 0.7 selects
 * the box and 0.5 clears it.
 */
static void UpdateToggle( GlgObject viewport )
{
GlgObject hdata;
GlgObject value_obj, label_obj;
int widget_type;

hdata = (GlgObject) ((GlgViewport)viewport).hdata;
if( hdata == null ) return;

/* Update the label, unless it is a generated default. */
label_obj = GlgResUtil.obGetTypedResource( hdata, "LabelString",
                                           2, 1, true, true );
if( label_obj != null && label_obj.labelFlag == 0 &&
    ((GlgScreen)((GlgViewport)viewport).screen).widget_type != 2 )
    GlgAWT.SetMotifLabel( viewport, ((GlgSDataValue)label_obj).value );

widget_type = ((GlgScreen)((GlgViewport)viewport).screen).widget_type;

if( widget_type != 3 )
    return;

value_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata,
				"OnState", 4, true, false, false );
if( value_obj != null )
{
    boolean state;
    state = ((GlgDDataValue)value_obj).value > 0.5;
    SetState( ((GlgScreen)((GlgViewport)viewport).screen).widget, state );
}
else
    GlgGlobal.ErrorHandler("Reset the handler before running if resource names changed!",
		  false);
}

static void SetState( Object w, boolean state )
{
// w must be a JCheckBox when use_swing is set and a Checkbox otherwise, or the cast throws
// ClassCastException.
if( GlgGlobal.use_swing )
    ((JCheckBox)w).setSelected( state );
else
    ((Checkbox)w).setState( state );
}

/**
 * Turns a user toggle into OnState 1.0 for SELECTED and 0.0 otherwise, updates the local copy at
 * once, and sends ValueChanged.
 */
public void itemStateChanged( ItemEvent event )
{
GlgObject hdata;
GlgObject value_obj;

// Ignored while suspended, after reset cleared viewport, or when run_mode is 1 and the viewport
// lies inside main_drawing_area_vp.
if( suspend || viewport == null ||
    GlgGlobal.run_mode == 1 &&
    GlgHUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp ) )
    return;

hdata = (GlgObject) ((GlgViewport)viewport).hdata;
if( hdata == null ) return;

value_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen( hdata,
				"OnState", 4, true, false, false );
if( value_obj != null &&
    ((GlgScreen)((GlgViewport)viewport).screen).widget_type ==
                                    3 )
{
    if( event.getStateChange() == ItemEvent.SELECTED )
	((GlgDDataValue)value_obj).value = 1.;
    else
	((GlgDDataValue)value_obj).value = 0.;

    /* Update the local version of the object, immediately */
    value_obj.obChangeLocalVP( viewport );

    GlgIHUtil.UpdateSendMessage( viewport, hdata, "ValueChanged", null,
                                 value_obj.notifyFlag );
}
else
    GlgGlobal.ErrorHandler("Reset the handler before running if resource names changed!",
		  false);
}

/**
 * Uses the same guards as itemStateChanged, then sends Activate for any widget type except 3; a
 * type 3 widget that reaches this point is reported as an error.
 */
public void actionPerformed( ActionEvent event )
{
GlgObject hdata;

if( suspend || viewport == null ||
    GlgGlobal.run_mode == 1 &&
    GlgHUtil.obIsChildOf( viewport, GlgGlobal.main_drawing_area_vp ) )
    return;

hdata = (GlgObject) ((GlgViewport)viewport).hdata;
if( hdata == null ) return;

if( ((GlgScreen)((GlgViewport)viewport).screen).widget_type ==
                                    3 )
{
    GlgGlobal.ErrorHandler("Reset the handler before running if resource names changed!",
		  false);
    return;
}

GlgIHUtil.UpdateSendMessage( viewport, hdata, "Activate", null, false );
}

}
