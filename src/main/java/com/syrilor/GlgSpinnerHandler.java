/*
 * Drives a spinner widget: setup gathers the viewport's Value, range, step, key, wrap and Slider
 * resources into one data message and stores it in the viewport's hdata, which the later cases
 * read back. Child messages from a text field or slider keep the spinner's Value and the slider's
 * Value in step through SyncSpinnerValues. Button activations are turned into Increase, Decrease,
 * PageIncrease or PageDecrease actions. Named actions with those four names go to
 * GlgSliderHandler.ProcessIncreaseAction with a direction and a page flag. Until setup has run,
 * and after hdata is cleared, cases that read hdata do nothing, and named actions report an error.
 */
package com.syrilor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class GlgSpinnerHandler implements GlgHandler
{
/*------------------------------------------------------------------------
--------------------------  Abstract Methods  -----------------------------
------------------------------------------------------------------------*/

    public GlgHandler Clone()
    {
        // The class has no fields, since per-viewport data lives in the viewport's hdata, so one
        // instance is shared rather than copied.
        return this;
    }

    public void EntryPoint( GlgCallEvent call_event )
    {
        GlgObject viewport, dmessage;

        viewport= call_event.object;

        switch( call_event.type ) {
        case 1:   // Creates the handler's data message.

            // Setup stops here, before any message exists, when the viewport's type is not 13, and
            // hdata stays as it was.
            if( viewport.type != 13 ) {
                GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", true );
                return;
            }

            GlgObject value = GlgResUtil.obGetTypedResource( viewport, "Value",
                                      2, 2, true, true );
            // A missing Value is reported but setup goes on, so the data message may lack Value
            // and later lookups of it report their own errors.
            if( value == null )
                GlgGlobal.ErrorHandler(
                  "No Value resource in GlgSpinner handler.", false );

            GlgObject min_value = GlgResUtil.obGetTypedResource( viewport, "MinValue",
                                      2, 2, false, true );

            GlgObject max_value = GlgResUtil.obGetTypedResource( viewport, "MaxValue",
                                      2, 2, false, true );

            GlgObject increment = GlgResUtil.obGetTypedResource( viewport, "Increment",
                                      2, 2, false, true );
            // Without an Increment resource, a detached value of 1.0 named Increment is made, so
            // the data message always gets a step. PageIncrement below defaults to 10.0 the same
            // way.
            if( increment == null ) {
                increment = new GlgDDataValue( null );
                increment.name = "Increment";
                ((GlgDDataValue)increment).value = 1.0;
            }

            GlgObject page_increment = GlgResUtil.obGetTypedResource( viewport, "PageIncrement",
                                      2, 2, false, true );
            if( page_increment == null ) {
                page_increment = new GlgDDataValue( null );
                page_increment.name = "PageIncrement";
                ((GlgDDataValue)page_increment).value = 10.0;
            }

            GlgObject increase_keys = GlgResUtil.obGetTypedResource( viewport, "IncreaseKeys",
                                      2, 1, false, true );

            GlgObject decrease_keys = GlgResUtil.obGetTypedResource( viewport, "DecreaseKeys",
                                      2, 1, false, true );

            GlgObject wrap = GlgResUtil.obGetTypedResource( viewport, "Wrap",
                                      2, 2, false, true );

            // Slider is fetched as an object, not a typed value, and may be absent.
            // SyncSpinnerValues then skips syncing unless it is told the slider is required.
            GlgObject slider = (GlgObject)
                GlgResUtil.obGetTypedResourceGen( viewport, "Slider",
                                      4, false, false, false );

            dmessage = GlgIHUtil.CreateMessage( viewport );

            ((GlgViewport)viewport).hdata = dmessage;

            GlgResUtil.obSetTypedResourceGen( dmessage, "Format",
                                      1, "Spinner", false, false );
            GlgResUtil.obSetTypedResourceGen( dmessage, "Origin",
                                      1, viewport.name, false, false );
            GlgResUtil.obSetTypedResourceGen( dmessage, "Action",
                                      1, "Activate", false, false );

            // Each found resource is added to the data message, so later lookups by name on
            // dmessage can find it, such as Value in the named-action case and Slider in
            // SyncSpinnerValues.
            if( value != null ) ((GlgContainer)dmessage).Add( value, 0, 0, null, null );
            if( min_value != null ) ((GlgContainer)dmessage).Add( min_value, 0, 0, null, null );
            if( max_value != null ) ((GlgContainer)dmessage).Add( max_value, 0, 0, null, null );
            if( increment != null ) ((GlgContainer)dmessage).Add( increment, 0, 0, null, null );
            if( page_increment != null )((GlgContainer)dmessage).Add(page_increment, 0, 0, null, null );
            if( increase_keys != null )((GlgContainer)dmessage).Add(increase_keys, 0, 0, null, null );
            if( decrease_keys != null )((GlgContainer)dmessage).Add(decrease_keys, 0, 0, null, null );
            if( wrap != null ) ((GlgContainer)dmessage).Add( wrap, 0, 0, null, null );
            if( slider != null ) ((GlgContainer)dmessage).Add( slider, 0, 0, null, null );

            break;

        case 2:   // Pushes the spinner value to the slider.

            dmessage = (GlgObject) ((GlgViewport)viewport).hdata;

            if( dmessage == null )
                return;

            // Here the slider is optional: with to_slider true and slider_required false, a
            // spinner without a Slider just returns.
            SyncSpinnerValues( dmessage, true, false );

            break;

        case 3:

            ((GlgViewport)viewport).handler.setup_valid = false;

            break;

        case 4:

            ((GlgViewport)viewport).hdata = null;

            break;

        case 5:   // Input events.

            if( viewport == null )
                return;

            dmessage = (GlgObject) ((GlgViewport)viewport).hdata;

            if( dmessage == null )
                return;

            switch( call_event.event.getID() ) {
            case KeyEvent.KEY_PRESSED:

                // Key presses go through the slider handler's bindings with this spinner's data
                // message, with no disabled check here, unlike mouse presses.
                GlgSliderHandler.ProcessBindings( viewport, dmessage, call_event.event );

                break;

            case MouseEvent.MOUSE_PRESSED:

                // A mouse press does nothing while either the viewport or the data message is
                // disabled.
                if( !viewport.enabled ||
                    GlgIHUtil.IsDisabled( dmessage ) )
                    return;

                GlgIHUtil.ProcessAbortButton( call_event.event, viewport, dmessage );

                break;
            }

            break;

        case 6:   // Messages from child handlers.

            dmessage = (GlgObject) ((GlgViewport)viewport).hdata;

            if( dmessage == null )
                return;

            GlgObject message = call_event.message;

            String action = (String) GlgResUtil.obGetTypedResourceGen( message, "Action",
                                            1, true, false, false );

            // Standard actions are handled before the disabled check, so they still run while the
            // spinner is disabled. A handled one is not forwarded to the parent.
            if( GlgIHUtil.ProcessStandardActions( action, viewport, dmessage ) )
                return;

            if( GlgIHUtil.IsDisabled( dmessage ) )
                return;

            // The sub-action of the child's message, such as Motion from a slider drag.
            String origin = (String) GlgResUtil.obGetTypedResourceGen( message, "SubAction",
                                       1, true, false, false );

            // Stays true unless ProcessStandardOrigins consumes an Activate from an unlisted
            // origin, in which case the child message is not forwarded.
            boolean send_parent_message = true;

            String sdata = (String) GlgResUtil.obGetTypedResourceGen( message, "Origin",
                                       1, true, false, false );

            if( sdata != null ) {
                String action_to_send = null;

                if( sdata.equals( "TextInput" ) ) {
                    // Special case: Value changed or parsed from the
                    // text field.
                    if( action.equals( "Activate" ) ||
                        action.equals( "ValueChanged" ) ) {
                        // The sync runs before UpdateSendMessage, so the slider holds the new
                        // Value by the time the update goes out with TextInput as origin. The
                        // child message itself is not forwarded.
                        SyncSpinnerValues( dmessage, true, false );
                        GlgIHUtil.UpdateSendMessage( viewport, dmessage,
                                                     action, sdata, false );
                        return;
                    }
                }
                else if( sdata.equals( "Slider" ) ) {
                    // Special case: Slider value changed.
                    if( action.equals( "ValueChanged" ) ||
                        ( action.equals( "Update" ) &&
                          "Motion".equals( origin ) ) ) {
                        // Slider changes flow the other way, copying the slider's Value into the
                        // spinner's, and here a missing slider is reported. For example, an Update
                        // with sub-action Motion during a drag syncs at once, while an Update with
                        // any other sub-action falls through to the parent.
                        SyncSpinnerValues( dmessage, false, true );
                        GlgIHUtil.UpdateSendMessage( viewport, dmessage,
                                                     action, origin, true );
                        return;
                    }
                }
                else if( action.equals( "Activate" ) ) {
                    // Arrow and page buttons become one of the four named actions, and other
                    // origins get a chance at standard origin handling.
                    if( sdata.equals( "Increase" ) )
                        action_to_send = "Increase";
                    else if( sdata.equals( "Decrease" ) )
                        action_to_send = "Decrease";
                    else if( sdata.equals( "PageIncrease" ) )
                        action_to_send = "PageIncrease";
                    else if( sdata.equals( "PageDecrease" ) )
                        action_to_send = "PageDecrease";
                    else if( GlgIHUtil.ProcessStandardOrigins( action, sdata, viewport, dmessage ) )
                        send_parent_message = false;
                }

                if( action_to_send != null ) {
                    // The named action goes through this viewport's own handler, and the button's
                    // message is not forwarded.
                    GlgIHUtil.SendActionMessage( ((GlgViewport)viewport).handler,
                                     null, action_to_send, null, null, null, null );
                    return;
                }
            }

            if( send_parent_message )
                GlgIHUtil.SendParentMessage( viewport, message );

            break;

        case 8:   // Named action messages.

            dmessage = (GlgObject) ((GlgViewport)viewport).hdata;

            // Named actions need the data message built at setup; without it the call is reported
            // and returns without setting used.
            if( dmessage == null ) {
                GlgGlobal.ErrorHandler(
                        "Can't handle message: setup hierarchy first.", false );
                return;
            }

            GlgObject value_object = (GlgObject) GlgResUtil.obGetTypedResourceGen(
                            dmessage, "Value" , 4, false, false, false );
            if( value_object == null ) {
                GlgGlobal.ErrorHandler(
                "Reset the handler before running if resource names changed!", false );
                return;
            }

            double direction;
            boolean do_page;

            // Only four names are handled. For example, PageDecrease gives direction -1.0 with
            // do_page true, while any other name returns with used untouched.
            if( call_event.message_name.equals( "Increase" ) ) {
                direction = 1.0;
                do_page = false;
            }
            else if( call_event.message_name.equals( "Decrease" ) ) {
                direction = -1.0;
                do_page = false;
            }
            else if( call_event.message_name.equals( "PageIncrease" ) ) {
                direction = 1.0;
                do_page = true;
            }
            else if( call_event.message_name.equals( "PageDecrease" ) ) {
                direction = -1.0;
                do_page = true;
            }
            else
                return;

            // used takes whatever ProcessIncreaseAction returns for this step, and the message
            // name is passed through unchanged.
            call_event.used = GlgSliderHandler.ProcessIncreaseAction(
                   viewport, dmessage, value_object, direction, do_page,
                   true, call_event.message_name );

            break;
        }
    }

/*------------------------------------------------------------------------
------------------------------  Helpers  ---------------------------------
------------------------------------------------------------------------*/

    static void SyncSpinnerValues( GlgObject dmessage, boolean to_slider,
                                  boolean slider_required )
    {
        // Copies one Value between the data message and its Slider: to_slider true copies the
        // spinner's Value into the slider, and false copies the slider's into the spinner.
        // slider_required is also passed to this lookup and decides whether a missing slider is
        // reported or silently skipped.
        GlgObject slider = (GlgObject) GlgResUtil.obGetTypedResourceGen(
                   dmessage, "Slider" , 4, slider_required, false, false );

        if( slider == null ) {
            if( slider_required )
                GlgGlobal.ErrorHandler(
                   "Reset the handler before running if resource names changed!", false );
            return;
        }

        GlgDouble double_value;

        if( !to_slider ) {
            double_value = (GlgDouble)
            GlgResUtil.obGetTypedResourceGen( slider, "Value", 2, true, false, false );

            // A missing Value on either side is reported whatever slider_required says, and
            // nothing is written.
            if( double_value == null ) {
                GlgGlobal.ErrorHandler(
                   "Reset the handler before running if resource names changed!", false );
                return;
            }

            GlgResUtil.obSetTypedResourceGen( dmessage, "Value", 2, double_value, true, false );
        }
        else {
            double_value = (GlgDouble)
            GlgResUtil.obGetTypedResourceGen( dmessage, "Value", 2, true, false, false );

            if( double_value == null ) {
                GlgGlobal.ErrorHandler(
                   "Reset the handler before running if resource names changed!", false );
                return;
            }

            GlgResUtil.obSetTypedResourceGen( slider, "Value", 2, double_value, true, false );
        }

        if( double_value != null )  {
            // The fetched GlgDouble is handed to GlgUtil.FreeCacheObject with
            // GlgGlobal.double_array only after it has been written, then zeroed, so it must not
            // be read afterwards.
            GlgUtil.FreeCacheObject( GlgGlobal.double_array, double_value );
            double_value.dvalue = 0.0;
            double_value = null;
        }
    }

}
