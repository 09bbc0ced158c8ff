/*
 * Drives a one- or two-axis slider inside a viewport. EntryPoint receives setup, first-draw,
 * destroy, input, child-message and command events, and keeps all per-viewport state in a message
 * object stored as the viewport's hdata. Setup gathers the value, vector-point, plane,
 * active-area, key-binding and option resources into that hdata, and adds per-axis Last and Change
 * values plus a State flag that marks a pointer grab. A left press grabs the pointer and sets
 * State to 1, drags during the grab map the cursor to 0..1 through SetSliderValueFromEvent, and
 * the release clears State. Key bindings and direction buttons send named actions to the
 * viewport's handler, and command messages with those names step the values through
 * ProcessIncreaseAction. A stateless slider is put back at 0.5 by CenterSlider.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Has no instance fields, so one object can serve every viewport; everything a slider remembers
 * between events is read back by name from its viewport's hdata.
 */
class GlgSliderHandler implements GlgHandler
{
   /**
    * Returns the same instance rather than a copy, which works because no per-slider state is held
    * in the handler object itself.
    */
   public GlgHandler Clone()
   {
       return this;
   }

   /**
    * Dispatches on ev.type: 1 builds hdata, 2 recentres a stateless slider on its first setup, 4
    * drops hdata, 5 handles mouse and key input, 6 handles messages from child objects and 8 runs
    * named commands; other types do nothing. Cases 2, 5, 6 and 8 return early when hdata has not
    * been built.
    */
   public void EntryPoint( GlgCallEvent ev )
   {
       GlgObject viewport, hdata, hresources;
       GlgObject state_res, increase_keys_res, decrease_keys_res;
       AWTEvent event;
       String action, message;
       String msg_origin;
       boolean used_by_parent;

       viewport = ev.object;

       switch( ev.type )
       {
       case 1:   // Handler data setup
           // Any object whose type is not 13 gets an error and no hdata, so every later event for
           // it finds hdata null and returns early.
           if( viewport.type != 13 )
           {
               GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", true );
               break;
           }

           GlgObject valuex_res =
               GlgResUtil.obGetTypedResource( viewport, "ValueX", 2, 2, false, true );
           // ValueY's lookup receives whether ValueX was missing as its fifth argument, so the two
           // lookups are tied; a slider may end up with one axis or both.
           GlgObject valuey_res =
               GlgResUtil.obGetTypedResource( viewport, "ValueY", 2, 2, valuex_res == null, true );

           /* No resources were explicitly specified. Create our own. */
           if( valuex_res == null && valuey_res == null )
           {
               // With neither value given, private ValueX and ValueY are created so the slider
               // still has two axes to store its position in.
               valuex_res = new GlgDDataValue( null );
               valuex_res.name = "ValueX";

               valuey_res = new GlgDDataValue( null );
               valuey_res.name = "ValueY";
           }

           GlgObject start_res =
               GlgResUtil.obGetTypedResource( viewport, "Start", 0, 0, false, true );
           GlgObject xend_res =
               GlgResUtil.obGetTypedResource( viewport, "XEnd", 0, 0, false, true );
           GlgObject yend_res =
               GlgResUtil.obGetTypedResource( viewport, "YEnd", 0, 0, false, true );
           GlgObject planend_res =
               GlgResUtil.obGetTypedResource( viewport, "Plane", 0, 0, false, true );
           GlgObject active_area_res =
               GlgResUtil.obGetTypedResource( viewport, "ActiveArea", 0, 0, false, true );

           // Plane is later cast to GlgPolygon to project the cursor onto it, and ActiveArea is
           // used to reject points outside it.
           GlgObject plane_poly = GlgIHUtil.obPolygon( planend_res, "Plane" );
           GlgObject active_area_poly = GlgIHUtil.obPolygon( active_area_res, "ActiveArea" );

           GlgObject increment_res =
               GlgResUtil.obGetTypedResource( viewport, "Increment", 2, 2, false, true );
           // The key lists are later read as GlgSDataValue strings in which each character is one
           // bound key, unlike the numeric options around them.
           increase_keys_res =
               GlgResUtil.obGetTypedResource( viewport, "IncreaseKeys", 2, 1, false, true );
           decrease_keys_res =
               GlgResUtil.obGetTypedResource( viewport, "DecreaseKeys", 2, 1, false, true );
           GlgObject wrap_res =
               GlgResUtil.obGetTypedResource( viewport, "Wrap", 2, 2, false, true );
           GlgObject granularity_res =
               GlgResUtil.obGetTypedResource( viewport, "Granularity", 2, 2, false, true );

           // Any nonzero granularity below 1, such as 0.5 or -2, is reported and dropped, so
           // GranulateValue later receives null; 0 and values of 1 or more are kept.
           if( granularity_res != null && ((GlgDDataValue)granularity_res).value != 0. && ((GlgDDataValue)granularity_res).value < 1. )
           {
               GlgGlobal.ErrorHandler( "Invalid granularity.", false );
               granularity_res = null;
           }

           GlgObject disable_motion_res =
               GlgResUtil.obGetTypedResource( viewport, "DisableMotion", 2, 2, false, true );
           GlgObject active_state_res =
               GlgResUtil.obGetTypedResource( viewport, "ActiveState", 2, 2, false, true );
           GlgObject stateless_res =
               GlgResUtil.obGetTypedResource( viewport, "Stateless", 2, 2, false, true );

           // These resources are internal, they do not need to be set.
           GlgObject valuex_last_res, valuex_change_res;
           // Last and Change exist only for axes that exist; SetSliderValueFromEvent and
           // CenterSlider look them up by these names and report a reset error if they cannot be
           // found.
           if( valuex_res != null )
           {
               valuex_last_res = new GlgDDataValue( null );
               valuex_last_res.name = "ValueXLast";

               valuex_change_res = new GlgDDataValue( null );
               valuex_change_res.name = "ValueXChange";
           }
           else
               valuex_last_res = valuex_change_res = null;

           GlgObject valuey_last_res, valuey_change_res;
           if( valuey_res != null )
           {
               valuey_last_res = new GlgDDataValue( null );
               valuey_last_res.name = "ValueYLast";

               valuey_change_res = new GlgDDataValue( null );
               valuey_change_res.name = "ValueYChange";
           }
           else
               valuey_last_res = valuey_change_res = null;

           // Fault tolerance
           if( ( start_res != null || xend_res != null || yend_res != null ) &&
               ( start_res == null || xend_res == null && yend_res == null ||
                 start_res.class_level < 3 || xend_res != null && xend_res.class_level < 3 ||
                 yend_res != null && yend_res.class_level < 3 ) )
           {
               // The vector points are used together or not at all: Start plus at least one end,
               // each with class_level 3 or more. Otherwise all three are cleared and
               // SetSliderValueFromEvent falls back to the window-wide default vectors.
               GlgGlobal.ErrorHandler( "Missing or invalid vector defining points.", false );
               start_res = xend_res = yend_res = null;
           }

           // State starts at 0, meaning not grabbed; SliderGrab sets it to 1, SliderUngrab back to
           // 0, and drag motion is ignored while it is 0.
           state_res = new GlgDDataValue( 0.0 );
           state_res.name = "State";

           // Create handler data
           GlgObject hdata_msg = GlgIHUtil.CreateMessage( viewport );
           ((GlgViewport)viewport).hdata = hdata_msg;

           // hdata is tagged with Format Slider and the viewport name as Origin; every resource
           // added below is found again by name through obGetTypedResourceGen in later events.
           GlgResUtil.obSetTypedResourceGen( hdata_msg, "Format", 1, "Slider", false, false );
           GlgResUtil.obSetTypedResourceGen( hdata_msg, "Origin", 1, viewport.name, false, false );

           /* Add the resources to hdata */
           if( valuex_res != null )
               ((GlgContainer)hdata_msg).Add( valuex_res, 0, 0, null, null );
           if( valuey_res != null )
               ((GlgContainer)hdata_msg).Add( valuey_res, 0, 0, null, null );
           if( start_res != null )
               ((GlgContainer)hdata_msg).Add( start_res, 0, 0, null, null );
           if( xend_res != null )
               ((GlgContainer)hdata_msg).Add( xend_res, 0, 0, null, null );
           if( yend_res != null )
               ((GlgContainer)hdata_msg).Add( yend_res, 0, 0, null, null );
           if( increment_res != null )
               ((GlgContainer)hdata_msg).Add( increment_res, 0, 0, null, null );
           if( increase_keys_res != null )
               ((GlgContainer)hdata_msg).Add( increase_keys_res, 0, 0, null, null );
           if( decrease_keys_res != null )
               ((GlgContainer)hdata_msg).Add( decrease_keys_res, 0, 0, null, null );
           if( wrap_res != null )
               ((GlgContainer)hdata_msg).Add( wrap_res, 0, 0, null, null );
           if( granularity_res != null )
               ((GlgContainer)hdata_msg).Add( granularity_res, 0, 0, null, null );
           if( state_res != null )
               ((GlgContainer)hdata_msg).Add( state_res, 0, 0, null, null );
           if( disable_motion_res != null )
               ((GlgContainer)hdata_msg).Add( disable_motion_res, 0, 0, null, null );
           if( active_state_res != null )
               ((GlgContainer)hdata_msg).Add( active_state_res, 0, 0, null, null );

           if( plane_poly != null )
               ((GlgContainer)hdata_msg).Add( plane_poly, 0, 0, null, null );
           if( active_area_poly != null )
               ((GlgContainer)hdata_msg).Add( active_area_poly, 0, 0, null, null );

           if( stateless_res != null )
               ((GlgContainer)hdata_msg).Add( stateless_res, 0,0, null, null );
           if( valuex_last_res != null )
               ((GlgContainer)hdata_msg).Add( valuex_last_res, 0,0, null, null );
           if( valuey_last_res != null )
               ((GlgContainer)hdata_msg).Add( valuey_last_res, 0,0, null, null );
           if( valuex_change_res != null )
               ((GlgContainer)hdata_msg).Add( valuex_change_res, 0,0, null, null );
           if( valuey_change_res != null )
               ((GlgContainer)hdata_msg).Add( valuey_change_res, 0,0, null, null );
           break;

       case 2:   // First draw setup
           hdata = ( GlgObject )((GlgViewport)viewport).hdata;
           if( hdata == null )
               break;

           // first_DI_setup limits the centring to the first setup, and passing false keeps
           // CenterSlider from sending its Reset message at that point.
           if( viewport.first_DI_setup )
           {
               if( GlgIHUtil.IsStateless( hdata ) != 0 )
                   CenterSlider( viewport, false );
           }

           break;

       // With hdata gone, every later event returns early until setup builds it again.
       case 4:   // Handler data destroy
           ((GlgViewport)viewport).hdata = null;
           break;

       case 5:   // Input event
           if( viewport == null )
               break;

           hdata = ( GlgObject )((GlgViewport)viewport).hdata;
           if( hdata == null )
               break;

           event = ev.event;
           switch( event.getID() )
           {
           // Key presses go to the bindings without the enabled and disabled checks that mouse
           // presses get below.
           case KeyEvent.KEY_PRESSED:
               ProcessBindings( viewport, hdata, event );
               break;

           case MouseEvent.MOUSE_PRESSED:
               // A press on a disabled slider is ignored entirely, so no grab starts and State
               // stays 0.
               if( ! viewport.enabled || GlgIHUtil.IsDisabled( hdata ) )
                   break;

               switch( GlgXScreen.GetButton( event ) )
               {
               case 1:
                   // Points come from the shared j_point_array cache when it holds any, or are
                   // newly allocated; each is handed back with init() after use and the local set
                   // to null so this path cannot touch it again.
                   GlgPoint pos = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
                                     (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
                   pos.x = ((MouseEvent)event).getX();
                   pos.y = ((MouseEvent)event).getY();
                   pos.z = 0.;

                   /* Grab the slider when the mouse is pressed inside, even if outside of the active area */
                   GlgObject disable_motion_obj = ( GlgObject )
                       GlgResUtil.obGetTypedResourceGen( hdata, "DisableMotion", 4, false, false, false );
                   // With DisableMotion nonzero no grab is taken and State stays 0, so only the
                   // press itself sets the value: later drags are ignored and the release does
                   // nothing.
                   if( disable_motion_obj == null || ((GlgDDataValue)disable_motion_obj).value == 0. )
                       SliderGrab( viewport, hdata );

                   // Click goes out only when the press changed a value (result 2); a rejected
                   // point (0) or an unchanged value (1) sends nothing.
                   if( SetSliderValueFromEvent( viewport, pos ) == 2 )
                       SendSliderMessage( viewport, "Click" );
                   if( pos != null )
                   {
                       GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, pos );
                       pos.init();
                       pos = null;
                   }
                   break;

               case 2:
               case 3:
                   // Middle and right presses go to the shared abort handling and never move the
                   // slider.
                   GlgIHUtil.ProcessAbortButton( event, viewport, hdata );
                   break;
               }
               break;

           case MouseEvent.MOUSE_RELEASED:
               switch( GlgXScreen.GetButton( event ) )
               {
               case 1:
                   // Release is not gated on enabled; SliderUngrab does nothing unless State shows
                   // a grab.
                   SliderUngrab( viewport, hdata );
                   break;

               case 2:
               case 3:
                   break;
               }
               break;

           case MouseEvent.MOUSE_MOVED:
           case MouseEvent.MOUSE_DRAGGED:
               if( ! viewport.enabled )
                   break;

               // Are we in grabbed state?
               state_res = ( GlgObject )
                   GlgResUtil.obGetTypedResourceGen( hdata, "State", 4, true, false, false );
               // Motion counts only during a grab: State missing or 0, as after a press with
               // DisableMotion set, ends the event here.
               if( state_res == null || ((GlgDDataValue)state_res).value == 0. || GlgIHUtil.IsDisabled( hdata ) )
                   break;

               GlgPoint pos = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
                                     (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
               pos.x = ((MouseEvent)event).getX();
               pos.y = ((MouseEvent)event).getY();
               pos.z = 0.;

               // Snap to the window.

               if( pos.x <= 0. )
                   pos.x = 0.;
               else if( pos.x > ( ((GlgViewport)viewport).pan_active ? ((GlgScreen)((GlgViewport)viewport).screen).width -
                                                         (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)viewport).screen).width ) )
                   pos.x = ( ((GlgViewport)viewport).pan_active ? ((GlgScreen)((GlgViewport)viewport).screen).width -
                                                         (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)viewport).screen).width );

               // Y is clamped like X: to 0 below, and above to the screen height, less the
               // scrollbar width while panning is active; for example with height 300, scrollbar
               // 20 and panning, y 310 becomes 280 and y -4 becomes 0. A drag past the window edge
               // thus keeps mapping to that edge.
               if( pos.y <= 0. )
                   pos.y = 0.;
               else if( pos.y > ( ((GlgViewport)viewport).pan_active ? ((GlgScreen)((GlgViewport)viewport).screen).height -
                                                         (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)viewport).screen).height ) )
                   pos.y = ( ((GlgViewport)viewport).pan_active ? ((GlgScreen)((GlgViewport)viewport).screen).height -
                                                         (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)viewport).screen).height );

               // During a drag a change sends Motion, which SendSliderMessage always reports as
               // ValueChanged, whatever the stateless mode.
               if( SetSliderValueFromEvent( viewport, pos ) == 2 )
                   SendSliderMessage( viewport, "Motion" );
               if( pos != null )
               {
                   GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, pos );
                   pos.init();
                   pos = null;
               }
               break;
           }
           break;

       case 6:   // Message from a child object
           hdata = ( GlgObject )((GlgViewport)viewport).hdata;
           if( hdata == null )
               break;

           hresources = ev.message;
           // Standard actions are handled first, and any other action is dropped while the slider
           // is disabled.
           action = ( String )GlgResUtil.obGetTypedResourceGen( hresources, "Action", 1, true, false, false );

           if( ! GlgIHUtil.ProcessStandardActions( action, viewport, hdata ) &&
               ! GlgIHUtil.IsDisabled( hdata ) )
           {
               /* Convert the Activate action of direction buttons to a message */
               used_by_parent = true;
               message = null;
               // Only Activate actions are converted; any other action keeps used_by_parent true
               // and is forwarded to the parent unchanged.
               if( action.equals( "Activate" ) )
               {
                   msg_origin = ( String )GlgResUtil.obGetTypedResourceGen( hresources, "Origin", 1, true, false, false );
                   // With a null Origin the action is forwarded; an Origin that is not a direction
                   // is offered to ProcessStandardOrigins and forwarded only when that call
                   // returns false.
                   if( msg_origin != null )
                   {
                       if( msg_origin.equals( "Down" ) )
                           message = "Down";
                       else if( msg_origin.equals( "Up" ) )
                           message = "Up";
                       else if( msg_origin.equals( "Right" ) )
                           message = "Right";
                       else if( msg_origin.equals( "Left" ) )
                           message = "Left";
                       else if( msg_origin.equals( "UpLeft" ) )
                           message = "UpLeft";
                       else if( msg_origin.equals( "UpRight" ) )
                           message = "UpRight";
                       else if( msg_origin.equals( "DownLeft" ) )
                           message = "DownLeft";
                       else if( msg_origin.equals( "DownRight" ) )
                           message = "DownRight";
                       else if( msg_origin.equals( "Increase" ) )
                           message = "Increase";
                       else if( msg_origin.equals( "Decrease" ) )
                           message = "Decrease";
                       else
                           used_by_parent = ! GlgIHUtil.ProcessStandardOrigins( action, msg_origin, viewport, hdata );

                       if( message != null )
                       {
                           // The direction goes to this viewport's own handler as a command, and
                           // the break leaves the outer switch, so the parent never receives it.
                           GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, message, null, null, null, null );
                           break;
                       }
                   }
               }

               /* None of the above: send message to the parent */
               if( used_by_parent )
                   GlgIHUtil.SendParentMessage( viewport, hresources );
           }
           break;

       case 8:   // Command message
           hdata = ( GlgObject )((GlgViewport)viewport).hdata;
           if( hdata == null )
           {
               GlgGlobal.ErrorHandler( "Can't handle message: setup hierarchy first.", false );
               break;
           }

           // Either value may be null on a one-axis slider; ProcessIncreaseAction then returns
           // false and ev.used is false, as with Up on a slider that has only ValueX.
           valuex_res = ( GlgObject )
               GlgResUtil.obGetTypedResourceGen( hdata, "ValueX", 4, false, false, false );
           valuey_res = ( GlgObject )
               GlgResUtil.obGetTypedResourceGen( hdata, "ValueY", 4, false, false, false );
           GlgObject value_res2 = null;
           double sign = 0.;
           // Each name picks an axis and a direction: Down and Left step by -1, Up and Right by
           // +1, and Increase and Decrease use ValueX when present, else ValueY.
           if( ev.message_name.equals( "Down" ) )
           {
               value_res2 = valuey_res;
               sign= -1.;
           }
           else if( ev.message_name.equals( "Up" ) )
           {
               value_res2 = valuey_res;
               sign = 1.;
           }
           else if( ev.message_name.equals( "Right" ) )
           {
               value_res2 = valuex_res;
               sign = 1.;
           }
           else if( ev.message_name.equals( "Left" ) )
           {
               value_res2 = valuex_res;
               sign = -1.;
           }
           else if( ev.message_name.equals( "Increase" ) )
           {
               if( valuex_res != null )
                   value_res2 = valuex_res;
               else
                   value_res2 = valuey_res;
               sign = 1.;
           }
           else if( ev.message_name.equals( "Decrease" ) )
           {
               if( valuex_res != null )
                   value_res2 = valuex_res;
               else
                   value_res2 = valuey_res;
               sign = -1.;
           }
           else if( ev.message_name.equals( "UpLeft" ) )
           {
               // A diagonal is split into two single-axis messages followed by an Update. Its
               // sign stays 0, which marks it used below.
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Up", null, null, null, null );
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Left", null, null, null, null );
               // The Update passes the diagonal's own name, such as UpLeft, as its origin.
               GlgIHUtil.UpdateSendMessage( viewport, hdata, "Update", ev.message_name, false );
           }
           else if( ev.message_name.equals( "UpRight" ) )
           {
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Up", null, null, null, null );
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Right", null, null, null, null );
               GlgIHUtil.UpdateSendMessage( viewport, hdata, "Update", ev.message_name, false );
           }
           else if( ev.message_name.equals( "DownLeft" ) )
           {
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Down", null, null, null, null );
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Left", null, null, null, null );
               GlgIHUtil.UpdateSendMessage( viewport, hdata, "Update", ev.message_name, false );
           }
           else if( ev.message_name.equals( "DownRight" ) )
           {
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Down", null, null, null, null );
               GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, "Right", null, null, null, null );
               GlgIHUtil.UpdateSendMessage( viewport, hdata, "Update", ev.message_name, false );
           }
           else
           {
               // An unknown command name leaves ev.used as it was.
               break;
           }

           // ev.used is false only when the axis chosen for the command does not exist.
           ev.used = sign == 0. || ProcessIncreaseAction( viewport, hdata, value_res2, sign, false, false, ev.message_name );
           break;
       }
    }

    /**
     * Steps value_res2 by sign through IncrementValue and reports ValueChanged, with action_type
     * as origin, when IncrementValue returns true, or an Update otherwise. Returns false only for
     * a null value_res2, so the result does not depend on IncrementValue's answer.
     */
    static boolean ProcessIncreaseAction( GlgObject viewport, GlgObject hdata, GlgObject value_res2,
                                          double sign, boolean inside_range, boolean from_spinner, String action_type )
    {
        if( value_res2 == null )
    	    return false;

        if( GlgIHUtil.IncrementValue( hdata, value_res2, sign, inside_range, from_spinner ) )
        {
    	    // A spinner caller gets its spinner values synced before the change is reported.
    	    if( from_spinner )
        	GlgSpinnerHandler.SyncSpinnerValues( hdata, true, false );

    	    GlgIHUtil.UpdateSendMessage( viewport, hdata, "ValueChanged", action_type, true );

    	    // Only non-spinner steps on a stateless slider are recentred, and that happens after
    	    // ValueChanged has gone out, with CenterSlider adding a Reset message.
    	    if( ! from_spinner && GlgIHUtil.IsStateless( hdata ) != 0 )
        	CenterSlider( viewport, true );
        }
        else
    	    GlgIHUtil.UpdateSendMessage( viewport, hdata, "Update", action_type, false );
        return true;
    }

    /**
     * IncreaseKeys is tried first and stops the search when it claims the event; DecreaseKeys is
     * tried only otherwise, so a character bound in both strings only increases.
     */
    static void ProcessBindings( GlgObject viewport, GlgObject hdata, AWTEvent event )
    {
        GlgObject increase_keys_res = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "IncreaseKeys", 4, false, false, false );
        if( increase_keys_res != null && ProcessKeyEvent( viewport, event, ((GlgSDataValue)increase_keys_res).value, "Increase" ) )
    	    return;

        GlgObject decrease_keys_res = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "DecreaseKeys", 4, false, false, false );
        if( decrease_keys_res != null )
    	    ProcessKeyEvent( viewport, event, ((GlgSDataValue)decrease_keys_res).value, "Decrease" );
    }

    /**
     * Each character of binding_keys is one bound key; the first match sends action_type to the
     * viewport's handler once and returns true. For example, with binding "+=" a typed '=' matches
     * at index 1 and sends Increase, while a typed '-' matches nothing and returns false.
     */
    static boolean ProcessKeyEvent( GlgObject viewport, AWTEvent event, String binding_keys, String action_type )
    {
        char key_char;
        int len, index;

        // A null or empty binding string returns false, and a key event whose character is 0
        // returns true, without sending an action.
        if( binding_keys == null || ( len = binding_keys.length() ) == 0 )
    	    return false;

        key_char = ((KeyEvent)event).getKeyChar();
        if( key_char == 0 )
    	    return true;

        boolean event_used = false;
        for( index = 0; index < len; index++ )
        {
    	    if( key_char == binding_keys.charAt( index ) )
    	    {
                GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler, null, action_type, null, null, null, null );
                event_used = true;
                break;
    	    }
        }
        return event_used;
    }

    /* Returns 0 if the point is rejected, 1 if the values did not change, 2 if they changed. */
    static int SetSliderValueFromEvent( GlgObject viewport, GlgPoint mouse_pos )
    {
        GlgObject valuex_change_res, valuey_change_res, valuex_last_res, valuey_last_res;
        GlgPoint start_point, xend_point, yend_point;
        valuex_change_res = valuey_change_res = valuex_last_res = valuey_last_res = null;

        // Projects the screen point onto Plane, rejects it outside ActiveArea, expresses it in the
        // basis given by Start, XEnd and YEnd, clamps and granulates each coordinate to 0..1, then
        // stores the results in the value and Last/Change resources.
        GlgObject hdata = ( GlgObject )((GlgViewport)viewport).hdata;

        GlgObject valuex_res = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "ValueX", 4, false, false, false );
        GlgObject valuey_obj = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "ValueY", 4, false, false, false );

        // The per-axis helpers must exist before anything is computed; if one is missing the point
        // is rejected with 0 and the values stay as they were.
        if( valuex_res != null )
        {
    	    valuex_change_res = ( GlgObject )
        	GlgResUtil.obGetTypedResourceGen( hdata, "ValueXChange", 4, true, false, false );
    	    valuex_last_res = ( GlgObject )
        	GlgResUtil.obGetTypedResourceGen( hdata, "ValueXLast", 4, true, false, false );
    	    if( valuex_change_res == null || valuex_last_res == null )
    	    {
        	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
                return 0;
    	    }
        }

        if( valuey_obj != null )
        {
    	    valuey_change_res = ( GlgObject )
        	GlgResUtil.obGetTypedResourceGen( hdata, "ValueYChange", 4, true, false, false );
    	    valuey_last_res = ( GlgObject )
        	GlgResUtil.obGetTypedResourceGen( hdata, "ValueYLast", 4, true, false, false );
    	    if( valuey_change_res == null || valuey_last_res == null )
    	    {
        	GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
        	return 0;
    	    }
        }

        GlgObject start_obj = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "Start", 4, false, false, false );
        GlgObject xend_obj = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "XEnd", 4, false, false, false );
        GlgObject yend_obj = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "YEnd", 4, false, false, false );
        GlgObject plane_obj = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "Plane", 4, false, false, false );
        GlgObject active_area_obj = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "ActiveArea", 4, false, false, false );

        if( plane_obj != null )
        {
    	    GlgPolygon poly = (GlgPolygon)plane_obj;
    	    GlgUtil.GetPolygonNormalVector( poly, poly.normal_vector );

    	    /* Project the mouse cursor onto the plane, get the plane's Z */
        
    	    GlgDouble plane_z = poly.pyProjectPointZ( mouse_pos );
    	    // Only Z is changed: X and Y stay the screen position and Z becomes the plane's depth
    	    // there, which lets the solve below fall back to the Y and Z components.
    	    if( plane_z != null )
    	    {
        	mouse_pos.z = plane_z.dvalue;
    	    }
    	    else
    	    {
        	// No projection: assume 0.
        	mouse_pos.z = 0.;
    	    }

    	    if( plane_z != null )
    	    {
        	// The GlgDouble is returned to the double_array cache and zeroed, the same pooling
        	// used for points.
        	GlgUtil.FreeCacheObject( GlgGlobal.double_array, plane_z );
        	plane_z.dvalue = 0.;
        	plane_z = null;
    	    }
        }

        if( active_area_obj != null )
        {
    	    // A point on the polygon border counts as outside, and a rejected point returns 0
    	    // before any cached points are taken, so nothing needs freeing.
    	    GlgPolygon poly = (GlgPolygon)GlgUtil.obPolygon( active_area_obj );

    	    /* Clip to the active area; note that this uses the active
               area polygon in 3D space, assuming that the active area
               is on the same plane as the slider. */

    	    if( ! poly.PointInsidePolygonNoBorder( mouse_pos ) )
        	return 0;
        }

        // Three cached points hold the origin and the two axis ends; all three go back to the
        // cache before returning.
        start_point = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
                          (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
        xend_point = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
                          (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
        yend_point = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
                          (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

        // Each defining object counts by the centre of its bounding box; a box from (10,20,0) to
        // (30,40,0) gives (20,30,0).
        if( start_obj != null )
        {
    	    // Start with XEnd and/or YEnd are used

    	    start_point.x = ( ((GlgDrawable)start_obj).box.p1.x + ((GlgDrawable)start_obj).box.p2.x ) / 2;
    	    start_point.y = ( ((GlgDrawable)start_obj).box.p1.y + ((GlgDrawable)start_obj).box.p2.y ) / 2;
    	    start_point.z = ( ((GlgDrawable)start_obj).box.p1.z + ((GlgDrawable)start_obj).box.p2.z ) / 2;

    	    if( xend_obj != null )
    	    {
        	xend_point.x = ( ((GlgDrawable)xend_obj).box.p1.x + ((GlgDrawable)xend_obj).box.p2.x ) / 2;
        	xend_point.y = ( ((GlgDrawable)xend_obj).box.p1.y + ((GlgDrawable)xend_obj).box.p2.y ) / 2;
        	xend_point.z = ( ((GlgDrawable)xend_obj).box.p1.z + ((GlgDrawable)xend_obj).box.p2.z ) / 2;

        	// Without YEnd, a unit step along +Y from Start stands in as the second vector so the
        	// 2x2 system stays solvable for X.
        	if( yend_obj == null )
        	{
            	    yend_point.x = start_point.x;
            	    yend_point.y = start_point.y + 1.;
            	    yend_point.z = start_point.z;
        	}
    	    }

    	    if( yend_obj != null )
    	    {
        	yend_point.x = ( ((GlgDrawable)yend_obj).box.p1.x + ((GlgDrawable)yend_obj).box.p2.x ) / 2;
        	yend_point.y = ( ((GlgDrawable)yend_obj).box.p1.y + ((GlgDrawable)yend_obj).box.p2.y ) / 2;
        	yend_point.z = ( ((GlgDrawable)yend_obj).box.p1.z + ((GlgDrawable)yend_obj).box.p2.z ) / 2;

        	// Without XEnd, a unit step along +X from Start stands in as the first vector so the
        	// system stays solvable for Y.
        	if( xend_obj == null )
        	{
            	    xend_point.x = start_point.x + 1.;
            	    xend_point.y = start_point.y;
            	    xend_point.z = start_point.z;
        	}
    	    }
        }
        else
        {
    	    // With no Start the slider spans the visible window: origin at the bottom-left pixel,
    	    // X running to the bottom-right and Y up to the top-left, less the scrollbar width
    	    // while panning. A 101 by 101 window gives start (0,100), xend (100,100) and yend
    	    // (0,0).
    	    start_point.x = 0.;
    	    start_point.y = (double)( ( ((GlgViewport)viewport).pan_active ? ((GlgScreen)((GlgViewport)viewport).screen).height -
                    	    (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)viewport).screen).height ) - 1 );
    	    start_point.z = 0;
    	    xend_point.x = (double)( ( ((GlgViewport)viewport).pan_active ? ((GlgScreen)((GlgViewport)viewport).screen).width -
                    	    (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)viewport).screen).width ) - 1 );
    	    xend_point.y = (double)( ( ((GlgViewport)viewport).pan_active ? ((GlgScreen)((GlgViewport)viewport).screen).height -
                    	    (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value : ((GlgScreen)((GlgViewport)viewport).screen).height ) - 1 );
    	    xend_point.z = 0.;
    	    yend_point.x = 0.;
    	    yend_point.y = 0.;
    	    yend_point.z = 0.;
        }

        // From here all three points are relative to start_point; mouse_pos is the caller's point
        // and is changed in place.
        xend_point.x -= start_point.x;
        xend_point.y -= start_point.y;
        xend_point.z -= start_point.z;

        yend_point.x -= start_point.x;
        yend_point.y -= start_point.y;
        yend_point.z -= start_point.z;

        mouse_pos.x -= start_point.x;
        mouse_pos.y -= start_point.y;
        mouse_pos.z -= start_point.z;

        // xend_point and yend_point now define basis vectors relative to start_point;
        // mouse_pos is the point in the new space.
        //
        // Solve these 2 equations:   vX.x*x + vY.x*y = p.x
        //                            vX.y*x + vY.y*y = p.y

        double vx, vy;
        // Solves with the X and Y components by Cramer's rule. In the 101 by 101 default, XEnd
        // becomes (100,0), YEnd (0,-100) and mouse (25,40) becomes (25,-60); the determinant is
        // -100*100 - 0*0 = -10000, so vy = (-60*100 - 25*0) / -10000 = 0.6 and vx = (25 - 0.6*0) /
        // 100 = 0.25.
        if( xend_point.x != 0. && ( yend_point.y * xend_point.x - yend_point.x * xend_point.y != 0. ) )
        {
            vy = ( mouse_pos.y * xend_point.x - mouse_pos.x * xend_point.y ) / ( yend_point.y * xend_point.x - yend_point.x * xend_point.y );
            vx = ( mouse_pos.x - vy * yend_point.x ) / xend_point.x;
        }
        else
        {
            // This pair helps only when xend_point.x is 0, since its determinant is the first one
            // negated; a zero XY determinant falls through to the Y and Z pair, which needs the
            // vectors to differ in depth.
            if( xend_point.y != 0. && ( yend_point.x * xend_point.y - yend_point.y * xend_point.x != 0. ) )
            {
        	vy = ( mouse_pos.x * xend_point.y - mouse_pos.y * xend_point.x ) / ( yend_point.x * xend_point.y - yend_point.y * xend_point.x );
        	vx = ( mouse_pos.y - vy * yend_point.y ) / xend_point.y;
            }
            else
            {
        	// Third pair.

        	if( xend_point.z != 0. && ( yend_point.y * xend_point.z - yend_point.z * xend_point.y != 0. ) )
        	{
            	    vy = ( mouse_pos.y * xend_point.z - mouse_pos.z * xend_point.y ) / ( yend_point.y * xend_point.z - yend_point.z * xend_point.y );
            	    vx = ( mouse_pos.z - vy * yend_point.z ) / xend_point.z;
        	}
        	else
        	{
            	    // Shouldn't happen.
            	    vx = vy = 0.;
            	    GlgGlobal.ErrorHandler( "Can't calculate slider position.", false );
        	}
            }
        }

        // Points before Start clamp to 0 and points past an end clamp to 1, so a drag beyond the
        // slider holds it at its limit.
        if( vx <= 0. )
            vx = 0.;
        else if( vx > 1. )
            vx = 1.;

        if( vy <= 0. )
            vy = 0.;
        else if( vy > 1. )
            vy = 1.;

        GlgObject granularity_res = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "Granularity", 4, false, false, false );

        // When GranulateValue returns null the clamped value is kept; otherwise its result
        // replaces it and the GlgDouble returns to the cache.
        GlgDouble gr_value = GlgIHUtil.GranulateValue( granularity_res, vx );
        if( gr_value != null )
        {
    	    vx = gr_value.dvalue;

    	    GlgUtil.FreeCacheObject( GlgGlobal.double_array, gr_value );
    	    gr_value.dvalue = 0.;
    	    gr_value = null;
        }

        GlgDouble gr_value2 = GlgIHUtil.GranulateValue( granularity_res, vy );
        if( gr_value2 != null )
        {
    	    vy = gr_value2.dvalue;

    	    GlgUtil.FreeCacheObject( GlgGlobal.double_array, gr_value2 );
    	    gr_value2.dvalue = 0.;
    	    gr_value2 = null;
        }

        // Change and Last are refreshed even when the value ends up the same: Last 0.25 and a new
        // 0.30 give Change 0.05, and a repeat at 0.30 gives Change 0.
        if( valuex_res != null )
        {
    	    ((GlgDDataValue)valuex_change_res).value = vx - ((GlgDDataValue)valuex_last_res).value;
    	    ((GlgDDataValue)valuex_last_res).value = vx;
        }

        if( valuey_obj != null )
        {
    	    ((GlgDDataValue)valuey_change_res).value = vy - ((GlgDDataValue)valuey_last_res).value;
    	    ((GlgDDataValue)valuey_last_res).value = vy;
        }

        boolean val1_changed = false;
        // The new coordinate is compared with xf_value and written through SetInversedValue; the
        // result becomes 2 if either axis differed.
        if( valuex_res != null && ((GlgDDataValue)valuex_res).xf_value != vx )
	{
            GlgUtil.SetInversedValue( valuex_res, vx );
            val1_changed = true;
        }

        if( valuey_obj != null && ((GlgDDataValue)valuey_obj).xf_value != vy )
	{
            GlgUtil.SetInversedValue( valuey_obj, vy );
            val1_changed = true;
        }

        if( start_point != null )
        {
    	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, start_point );
    	    start_point.init();
    	    start_point = null;
        }

        if( xend_point != null )
        {
    	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, xend_point );
    	    xend_point.init();
    	    xend_point = null;
        }
      
        if( yend_point != null )
        {
    	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, yend_point );
    	    yend_point.init();
    	    yend_point = null;
        }

        // Result 1 still means Last and Change were refreshed above.
        return val1_changed ? 2 : 1;
    }

    /**
     * When IsStateless returns 2, Click and any other non-Motion origin report only an Update,
     * while Motion still sends ValueChanged; in every other mode ValueChanged is sent. A null
     * origin counts as not Motion.
     */
    static void SendSliderMessage( GlgObject viewport, String origin )
    {
        GlgObject hdata = ( GlgObject )((GlgViewport)viewport).hdata;
      
        if( GlgIHUtil.IsStateless( hdata ) == 2 && ! ( origin == null ? false : origin.equals( "Motion" ) ) )
    	    GlgIHUtil.UpdateSendMessage( viewport, hdata, "Update", origin, false );
        else
    	    GlgIHUtil.UpdateSendMessage( viewport, hdata, "ValueChanged", origin, false );
    }

    /**
     * Returns the ValueX handler value object, or ValueY when there is no X axis, or null when
     * there is neither.
     */
    static GlgObject GetSliderValueObj( GlgObject glgobj )
    {
        GlgObject obj = GlgIHUtil.GetHandlerDValueObj( glgobj, "ValueX" );
        if( obj == null )
    	    obj = GlgIHUtil.GetHandlerDValueObj( glgobj, "ValueY" );

        return obj;
    }

    /**
     * Sends GrabPointer before grabbing the screen pointer, then sets State to 1 so that motion
     * events start moving the slider.
     */
    static void SliderGrab( GlgObject viewport, GlgObject hdata )
    {
        GlgIHUtil.UpdateSendMessage( viewport, hdata, "GrabPointer", null, false );

        GlgXScreen.scGrabPointer( ((GlgViewport)viewport).screen );

        GlgObject state_res = ( GlgObject )
    	    GlgResUtil.obGetTypedResourceGen( hdata, "State", 4, true, false, false );
        if( state_res != null )
    	    ((GlgDDataValue)state_res).value = 1.;
        else
            GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
    }

    /**
     * Clears State before releasing the pointer and sending UngrabPointer; a stateless slider then
     * returns to 0.5 and reports Reset.
     */
    static void SliderUngrab( GlgObject viewport, GlgObject hdata )
    {
        GlgObject state_res = ( GlgObject )
    	    GlgResUtil.obGetTypedResourceGen( hdata, "State", 4, true, false, false );
      
        /* Ignore the event if button was pressed outside of the slider */
        if( state_res != null && ((GlgDDataValue)state_res).value != 0. )
        {
            ((GlgDDataValue)state_res).value = 0.;
            GlgXScreen.scUngrabPointer( ((GlgViewport)viewport).screen );
            GlgIHUtil.UpdateSendMessage( viewport, hdata, "UngrabPointer", null, false );

            if( GlgIHUtil.IsStateless( hdata ) != 0 )
        	CenterSlider( viewport, true );
        }      
    }

    // Slider that GlgCenterSliderTimerClass centers on its next tick.
    static GlgObject CenterSliderTimerVP;

    /**
     * Moves the slider to the middle, 0.5, through SetInversedValue, with Last set to 0.5 and
     * Change to 0 so the next drag measures its change from the centre. A single Value resource
     * takes precedence; without one each existing axis is centred. send_message true adds a Reset
     * message, and first-draw setup passes false.
     */
    static void CenterSlider( GlgObject viewport, boolean send_message )
    {
        GlgObject hdata = ( GlgObject )((GlgViewport)viewport).hdata;
        // Returns without effect when setup has not run.
        if( hdata == null )
            return;

        GlgObject value_res = ( GlgObject )
            GlgResUtil.obGetTypedResourceGen( hdata, "Value", 4, false, false, false );
        if( value_res != null )
        {
            GlgObject value_change_res = ( GlgObject )
                GlgResUtil.obGetTypedResourceGen( hdata, "ValueChange", 4, true, false, false );
            GlgObject value_last_res = ( GlgObject )
                GlgResUtil.obGetTypedResourceGen( hdata, "ValueLast", 4, true, false, false );
            if( value_change_res == null || value_last_res == null )
                GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
            else
            {
                GlgUtil.SetInversedValue( value_res, .5 );
                ((GlgDDataValue)value_last_res).value = .5;
                ((GlgDDataValue)value_change_res).value = 0.;
            }
        }
        else
        {
            // No Value resource: center ValueX and ValueY

            GlgObject valuex_res = ( GlgObject )
                GlgResUtil.obGetTypedResourceGen( hdata, "ValueX", 4, false, false, false );

            if( valuex_res != null )
            {
                GlgObject valuex_change_res = ( GlgObject )
                    GlgResUtil.obGetTypedResourceGen( hdata, "ValueXChange", 4, true, false, false );
                GlgObject valuex_last_res = ( GlgObject )
                    GlgResUtil.obGetTypedResourceGen( hdata, "ValueXLast", 4, true, false, false );
                if( valuex_change_res == null || valuex_last_res == null )
                    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
                else
                {
                    GlgUtil.SetInversedValue( valuex_res, .5 );
                    ((GlgDDataValue)valuex_last_res).value = .5;
                    ((GlgDDataValue)valuex_change_res).value = 0.;
                }
            }

            GlgObject valuey_res = ( GlgObject )
                GlgResUtil.obGetTypedResourceGen( hdata, "ValueY", 4, false, false, false );

            if( valuey_res != null )
            {
                GlgObject valuey_change_res = ( GlgObject )
                    GlgResUtil.obGetTypedResourceGen( hdata, "ValueYChange", 4, true, false, false );
                GlgObject valuey_last_res = ( GlgObject )
                    GlgResUtil.obGetTypedResourceGen( hdata, "ValueYLast", 4, true, false, false );
                if( valuey_change_res == null || valuey_last_res == null )
                    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
                else
                {
                    GlgUtil.SetInversedValue( valuey_res, .5 );
                    ((GlgDDataValue)valuey_last_res).value = .5;
                    ((GlgDDataValue)valuey_change_res).value = 0.;
                }
            }   
        }

        if( send_message )
            GlgIHUtil.UpdateSendMessage( viewport, hdata, "Reset", null, true );
    }
}
