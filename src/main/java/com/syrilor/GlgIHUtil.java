/*
 * Routes messages and AWT input events through interaction handlers and viewport hierarchies, and
 * offers helpers that read and write handler resources. Each dispatch borrows a call event from
 * the shared pool GlgGlobal.call_event_array, or allocates one when the pool is empty. It fills
 * the event and hands it to a handler's fnCall or to RootHandler, then frees it back to the pool
 * and calls init() on it. Messages built by CreateMessage get their Action and SubAction in
 * UpdateSendMessage and then climb toward the root through SendParentMessage and
 * ProcessParentEvent. IncrementValue and GranulateValue compute stepped, clamped or wrapped values
 * for sliders, dials and scroll bars.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

/**
 * Stateless holder of static helpers; the only shared state they touch lives in GlgGlobal, chiefly
 * the call event and double pools.
 */
class GlgIHUtil
{
    // Sends a named message to an interaction handler and returns the
    // handler's result, or null if the message was not used.

    static Object SendActionMessage
   (GlgObject  object,
    String     resource_name,
    String     message_name,
    Object     data1,
    Object     data2,
    Object     data3,
    Object     data4)
    {
        GlgCallEvent event;
        GlgObject    recipient = object;
        Object       result;

        // With a resource name the recipient is looked up under object; without one, object itself
        // is the recipient.
        if(resource_name != null)
            recipient = (GlgObject)
                       GlgResUtil.obGetTypedResourceGen(object, resource_name,
                                            4, true, false, false);
        // Both rejection paths report through ErrorHandler and return before any pooled event is
        // taken, so nothing has to be released.
        if(recipient == null)
        {
            GlgGlobal.ErrorHandler("Null message recipient.", false);
            return null;
        }
        else if(recipient.type != 5)
        {
            GlgGlobal.ErrorHandler("Invalid message recipient: not an " +
                                   "interaction handler.", false);
            return null;
        }

        // A missing message name returns null quietly, and only after the recipient has passed
        // validation.
        if(message_name == null)
            return null;

        // The event comes from the pool when it holds any, otherwise it is allocated. Every exit
        // below frees it back to the pool.
        event = ((GlgDynArray) GlgGlobal.call_event_array).size == 0 ?
                            new GlgCallEvent() :
                           (GlgCallEvent) GlgUtil.GetCacheObjectFast
                                             (GlgGlobal.call_event_array);
        event.type           = 8;
        event.message        = null;
        // The handler sees the recipient's parent as event.object, not the recipient itself.
        event.object         = GlgHUtil.obGetParent(recipient);
        event.message_name   = message_name;
        event.data1          = data1;
        event.data2          = data2;
        event.data3          = data3;
        event.data4          = data4;

        // rval and used are reset so a handler that ignores the message leaves used false and no
        // stale result leaks through.
        event.rval           = null;
        event.used           = false;

        ((GlgFunction) recipient).fnCall(event);

        // An unused message is reported and yields null. A handler that sets used but leaves rval
        // null also yields null, so callers cannot tell these cases apart by the result.
        if(! event.used)
        {
            GlgGlobal.ErrorHandler("Message is not supported by the recipient"
                                   + " or unset handler.", false);
            if(event != null)
            {
                GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event);
                event.init();
            }
            event = null;
            return null;
        }

        // rval is read out before the event is freed and init() is called on it.
        result = event.rval;
        if(event != null)
        {
            GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event);
            event.init();
        }
        event = null;
        return result;
    }

    /**
     * Delivers a message straight to the object's own handler, without climbing to parents.
     */
    static void  SendObjMessage
   (GlgObject  object,
    GlgObject  message)
    {
        GlgCallEvent  event = ((GlgDynArray) GlgGlobal.call_event_array).size == 0 ?
                                 new GlgCallEvent():
                                (GlgCallEvent)
                                  GlgUtil.GetCacheObjectFast
                                  (GlgGlobal.call_event_array);

        // In run mode 1, objects inside the main drawing area viewport are not handed to any
        // handler here.
        if(GlgGlobal.run_mode              == 1 &&
           GlgHUtil.obIsChildOf(object, GlgGlobal.main_drawing_area_vp))
        {
            event.type     = 6;
            event.message  = message;
            event.object   = object;
        }
        else
            if(object.type == 13 && (
                ((GlgViewport) object).handler != null &&
                ! ((GlgViewport) object).handler_disabled))
            {
            // Only a type 13 object, which is cast to GlgViewport, with a handler that is set and
            // not disabled receives the message.
            event.type     = 6;
            event.message  = message;
            event.object   = object;
            ((GlgFunction) ((GlgViewport) object).handler).fnCall(event);
        }

        if(event != null)
        {
            GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event);
            event.init();
        }
        event = null;
    }

    /**
     * Sends a message upward from the object's parent; if no handler on the way takes it, the root
     * handler gets it.
     */
    static void  SendParentMessage
   (GlgObject  object,
    GlgObject  message)
    {
        GlgCallEvent  event = ((GlgDynArray) GlgGlobal.call_event_array).size == 0 ?
                                 new GlgCallEvent():
                                (GlgCallEvent)
                                  GlgUtil.GetCacheObjectFast
                                  (GlgGlobal.call_event_array);
        // The search starts at the parent, so the object's own handler is skipped.
        GlgObject  parent = GlgHUtil.obGetParent(object);

        // In run mode 1, inside the main drawing area, only the parent's viewport is recorded as
        // the target, and only when the parent's class_level is at least 2 and it has a viewport.
        if(GlgGlobal.run_mode             == 1 &&
           GlgHUtil.obIsChildOf(parent, GlgGlobal.main_drawing_area_vp))
        {
            if(parent.class_level >= 2 &&
               ((GlgViewported) parent).viewport != null)
            {
                event.type     = 6;
                event.message  = message;
                event.object   = ((GlgViewported) parent).viewport;
            }
        }
        else
        {
            // The climb is skipped when the object is its own input callback viewport. If
            // ProcessParentEvent returns false, the root handler receives the message with the
            // original object as event.object.
            event.type     = 6;
            event.message  = message;

            if(((GlgViewport) object).input_callback_vp != object &&
                 ProcessParentEvent(parent, event))
            {
            }
            else
            {
                event.object   = object;
                RootHandler(event);
            }
        }

        if(event != null)
        {
            GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event);
            event.init();
        }
        event = null;
    }

    // Return success/failure flag. When failure is returned, continue
    // recursion to the top of the hierarchy. When success is returned,
    // exit the recursion.

    static boolean  ProcessParentEvent
   (GlgObject      object,
    GlgCallEvent   event)
    {
        // Example: an object's viewport A has no handler and is not its own input callback
        // viewport, so the search moves to A's parent B; B has a handler, which is called with
        // event.object = B, and true is returned.
        GlgObject parent;

        if(object == null)
            return false;

        if(object.type == 13)
        {
            if(((GlgViewport) object).handler != null)
            {
                // A disabled handler still ends the climb with true, so the message is dropped
                // rather than passed to RootHandler.
                if(((GlgViewport) object).handler_disabled)
                    return true;

                event.object = object;
                ((GlgFunction) ((GlgViewport) object).handler).fnCall(event);
                return true;
            }
            else
            {
                // If the handler is not present and this viewport is an input
                // callback viewport, exit the recursion. Otherwise continue
                // with the parent.

                if(((GlgViewport) object).input_callback_vp == object)
                    return false;

                // A viewport without a handler passes the search on to its hierarchy parent.
                parent = GlgHUtil.obGetParent(object);
                return ProcessParentEvent(parent, event);
            }
        }
        else
        {
            // A non-viewport object is cast to GlgViewported and the search jumps to its viewport.
            // A null viewport returns false, so SendParentMessage falls back to RootHandler.
            parent = ((GlgViewported) object).viewport;
            if(parent == null)
                return false;
            return ProcessParentEvent(parent, event);
        }
    }

    /**
     * Wraps an AWT event in a call event. It offers the event first to zooming, then to the
     * viewport's own handler, then to its parents, and finally turns buttons 2 and 3 into abort
     * messages.
     */
    static void  SendObjXMessage
   (GlgObject  object,
    AWTEvent   event)
    {
        GlgCallEvent  cevent = ((GlgDynArray) GlgGlobal.call_event_array).size == 0 ?
                                 new GlgCallEvent():
                                (GlgCallEvent)
                                  GlgUtil.GetCacheObjectFast
                                  (GlgGlobal.call_event_array);

        // Both object and event_viewport are the viewport that received the input.
        cevent.type     = 5;
        cevent.event    = event;
        cevent.object   = object;
        cevent.event_viewport = object;

        // Events for objects inside the main drawing area in run mode 1 are not dispatched here;
        // the pooled event is only released.
        if(GlgGlobal.run_mode != 1 ||
           ! GlgHUtil.obIsChildOf(object, GlgGlobal.main_drawing_area_vp))
        {
            // Process key presses through the zoom handler first; exit if the
            // event was used by it.

            if(((GlgViewport) object).zoom_enabled  &&
                event.getID() == KeyEvent.KEY_PRESSED)
            {
            // The cast to KeyEvent is reached only for KEY_PRESSED events.
            char key_char = ((KeyEvent) event).getKeyChar();

            // Lock 88 brackets the zoom attempt, and both branches below call Unlock before going
            // on.
            GlgObject.Lock(88, false);

            // When vpSetZoom consumes the key, the viewport is redrawn and the method returns at
            // once, so the handler never sees that key.
            if(GlgXScreen.vpSetZoom(object, key_char, 0., event))
            {
                ((GlgViewport) object).vpUpdateDraw();
                GlgObject.Unlock();
                if(cevent != null)
                {
                    GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, cevent);
                    cevent.init();
                }
                cevent = null;
                return;
            }

            GlgObject.Unlock();
            }

            // An own handler that is disabled swallows the event: the parents are not tried.
            if(((GlgViewport) object).handler != null)
            {
                if(! ((GlgViewport) object).handler_disabled)
                {
                    // The handler call is bracketed by Lock 87 and Unlock.
                    GlgObject.Lock(87, false);
                    ((GlgFunction) ((GlgViewport) object).handler).fnCall(
                                                            cevent);
                    GlgObject.Unlock();
                }
            }
            else
            {
                // With no own handler, the event climbs from the parent, using the same rules as
                // SendParentMessage.
                GlgObject parent = GlgHUtil.obGetParent(object);
                if(ProcessParentEvent(parent, cevent))
                {
                }
                else
                {
                    // Handle the abort button if not handled by the parents,
                    // e.g. if this object is not contained inside a popup.

                    if(event.getID() == java.awt.event.MouseEvent.
                                              MOUSE_PRESSED)
                    {
                        // used flags whether the button matched, choosing the Abort2 or Abort3
                        // action.
                        int used = 0;
                        String action = null;

                        switch(GlgXScreen.GetButton(event))
                        {
                          case 2:
                            action = "Abort2";
                            used = 1;
                            break;
                          case 3:
                            action = "Abort3";
                            used = 1;
                            break;
                        }

                        if(used != 0)
                        {
                        // The abort message is a fresh default message with only Action set.
                        // SendParentMessage sends it up using a second pooled event, while cevent
                        // is still held.
                        GlgObject message = CreateMessage(object);
                        GlgResUtil.obSetTypedResourceGen(message, "Action", 1,
                                             action, false, false);
                        SendParentMessage(object, message);
                        }
                    }
                }
            }
        }

        // Release after every path that did not return early, including the run-mode skip and the
        // disabled handler.
        if(cevent != null)
        {
            GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, cevent);
            cevent.init();
        }
        cevent = null;
    }

    // Passes the event's message to the application's input callback, if
    // one is installed and the viewport has an input callback viewport.

    static void  RootHandler
   (GlgCallEvent  event)
    {
        // The event's object must be a viewport, because it is cast to GlgViewport below.
        GlgObject  object = event.object;

        // Input activity is flagged even when no callback is installed.
        GlgGlobal.input_activity = true;

        // The callback receives the viewport, the message and 0.
        if(GlgGlobal.input_cb != null &&
           ((GlgViewport) object).input_callback_vp != null)
            GlgGlobal.input_cb.Callback(object, event.message, 0);
    }

    // Create a default messsage and fill it with the special resources which
    // are "Format", "Action", "SubAction", "Origin", "FullOrigin", "Token",
    // "TokenValue", "ObjectRef".

    static GlgObject  CreateMessage
   (GlgObject  object)
    {
        // The message is a GlgDynArray with has_resources set, so its children can be reached by
        // name through GlgResUtil.
        String          name = null;
        GlgObject       tok_value;
        GlgObject       ref;
        GlgObject       obj;
        GlgObject       result = new GlgDynArray(6, 0, 0);

        result.has_resources = true;

        // Five string values with null contents are added in a fixed order. The default case
        // cannot be reached because i runs from 0 to 4.
        for(int i = 0; i < 5; i++)
        {
            obj = new GlgSDataValue((String) null);

            switch(i)
            {
              case 0:  name = "Format";       break;
              case 1:  name = "Action";       break;
              case 2:  name = "SubAction";    break;
              case 3:  name = "Origin";       break;
              case 4:  name = "FullOrigin";   break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                break;
            }

            obj.name = name;
            ((GlgContainer) result).Add(obj, 0, 0, null, null);
        }

        // Token is a double value created empty; TokenValue comes next.
        obj = new GlgDDataValue(null);

        obj.name = "Token";
        ((GlgContainer) result).Add(obj, 0, 0, null, null);

        // The object's own TokenValue resource is put into the message when found; otherwise a new
        // empty double named TokenValue is created.
        if(object != null)
            tok_value = GlgResUtil.obGetTypedResource(object, "TokenValue", 2,
                                             2, false, true);
        else
            tok_value = null;

        if(tok_value == null)
        {
            tok_value = new GlgDDataValue(null);
            tok_value.name = "TokenValue";
        }

        ((GlgContainer) result).Add(tok_value, 0, 0, null, null);

        // When object is null, the reference is built against the message itself and then cleared,
        // so ObjectRef is present but refers to no object.
        ref = new GlgResourceReference("Object", null, object != null ?
                                                        object : result);

        if(object == null)
            (( GlgResourceReference) ref).object = null;

        ref.name = "ObjectRef";
        ((GlgContainer) result).Add(ref, 0, 0, null, null);
        return result;
    }


    // Send zoom message after zooming the parent viewport

    static void  SendZoomMessage
   (GlgObject  object,
    String     action,
    String     sub_action,
    GlgObject  data)
    {
        // Builds a default message tagged with Format "Zoom" and the object's name as Origin, then
        // sends it through UpdateSendMessage without redrawing.
        String  origin;
        GlgObject  message;

        message = CreateMessage(object);

        // Any extra data object becomes one more child of the message.
        if(data != null)
        {
            ((GlgContainer) message).Add(data, 0, 0, null, null);
        }

        // A null object or a nameless one gives an empty Origin rather than null.
        if(object == null || object.name == null)
            origin = "";
        else
            origin = object.name;

        // Custom info
        GlgResUtil.obSetTypedResourceGen(message, "Origin", 1, origin, false, false);
        GlgResUtil.obSetTypedResourceGen(message, "Format", 1, "Zoom", false, false);

        UpdateSendMessage(object, message, action, sub_action, false);
    }


    // Standard setter functions

    static void  SetMenuButtonToken
   (GlgObject  object,
    int        id,
    int        token)
    {
        // An unknown button id is ignored quietly.
        GlgObject   button;

        button = GlgMenuHandler.GetMenuButton(object, id);

        if(button != null)
            SetButtonToken(button, token);
    }

    // Make the indicated button visible or invisible.
    // Return false if no button was found, otherwise the result of
    // setting the visibility.

    static boolean  SetMenuButtonVis
   (GlgObject  object,
    int        id,
    int        visibility)
    {
        GlgObject   button;

        button = GlgMenuHandler.GetMenuButton(object, id);

        if(button == null)
            return false;

        return GlgUtil.obSetVisibility(button, visibility, null);
    }

    // Return the polygon of the object, or null with an error message
    // if the object has none.

    static GlgObject  obPolygon
       (GlgObject  object,
       String     object_name)
    {
        // object_name is used only to build the error text.
        GlgObject result;

        if(object != null)
        {
            result = GlgUtil.obPolygon(object);

            if(result == null)
                GlgGlobal.ErrorHandler("Invalid type of the " + object_name +
                                       " resource.", false);
        }
        else
            result = null;

        return result;
    }

    // 'action' is the action that has invoked the procedure: "Activate",
    // "ValueChanged", "Toggle", etc.

    static void  UpdateSendMessage
   (GlgObject  object,
    GlgObject  message,
    String     action,
    String     sub_action,
    boolean    update_viewport)
    {

        // update_viewport requires object to be a viewport, because it is cast before
        // vpUpdateDraw.
        if(update_viewport)
            ((GlgViewport) object).vpUpdateDraw();

        GlgResUtil.obSetTypedResourceGen(message, "Action", 1, action, false, false);

        // A null sub_action is stored as "", so SubAction is never left null.
        if(sub_action == null)
            sub_action = "";

        GlgResUtil.obSetTypedResourceGen(message, "SubAction", 1, sub_action, false, false);

        // Update pan value string
        String s = object.name;
        // For objects named GlgPanX or GlgPanY, a ValueChanged action also pans the enclosing
        // viewport, passing the name as s to vpSetPan.
        if(("GlgPanX".equals(s)) ||
           ("GlgPanY".equals(s)))
        {
            if("ValueChanged".equals(action))
            {
            // The Value resource comes back as a GlgDouble from GlgGlobal.double_array; t holds
            // its number before the holder is freed and reset.
            GlgDouble m = (GlgDouble)
              GlgResUtil.obGetTypedResourceGen(message, "Value", 2,
                                  true, false, false);
            double t = m.dvalue;
            if(m != null)
            {
                GlgUtil.FreeCacheObject(GlgGlobal.double_array, m);
                m.dvalue = 0.;
            }
            m = null;
            GlgObject vp = GlgViewport.obGetViewport(object);
            if(vp != null)
                GlgXScreen.vpSetPan(vp, s, t);
            }
        }

        // Update and DeleteWindow go straight to the root handler

        if((!"Update".equals(action)) &&
           (!"DeleteWindow".equals(action)))
        {
            // Every other action climbs the hierarchy through SendParentMessage.
            SendParentMessage(object, message);
        }
        else
        {
            // These two actions skip all handlers: RootHandler gets them with the object itself as
            // event.object.
            GlgCallEvent event = ((GlgDynArray) GlgGlobal.call_event_array).size == 0 ?
                                     new GlgCallEvent():
                                    (GlgCallEvent)
                                       GlgUtil.GetCacheObjectFast
                                         (GlgGlobal.call_event_array);
            event.type     = 6;
            event.message  = message;
            event.object   = object;
            RootHandler( event);
            if(event != null)
            {
                GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event);
                event.init();
            }
            event = null;
        }
    }

    // Send an Abort2 or Abort3 action on a middle or right mouse button
    // press. Return true if used.

    static boolean ProcessAbortButton
   (AWTEvent           event,
    GlgObject          object,
    GlgObject          message)
    {
        // used records whether the pressed button was 2 or 3.
        int   used = 0;
        String action = null;

        // Any event other than MOUSE_PRESSED returns false.
        switch(event.getID())
        {
            case java.awt.event.MouseEvent.MOUSE_PRESSED:

                switch(GlgXScreen.GetButton(event))
                {
                    case 2:
                        action = "Abort2";
                        used = 1;
                        break;
                    case 3:
                        action = "Abort3";
                        used = 1;
                        break;
                }

                if(used != 0)
                {
                    // The caller's message is sent with Abort2 or Abort3 and an empty SubAction.
                    // Other buttons fall out of the switch and return false.
                    UpdateSendMessage(object, message, action, null, false);
                    return true;
                }

                // fall through ...

        }

        return false;
    }

    // Handle standard actions and origins. Return true if message was
    // updated.

    static boolean  ProcessStandardActions
   (String     action,
    GlgObject  object,
    GlgObject  message)
    {
        // Only the two abort actions are handled here; anything else returns false so the caller
        // can handle it.
        if(("Abort2".equals(action)) ||
           ("Abort3".equals(action)))
        {
            UpdateSendMessage(object, message, action, null, false);
            return true;
        }

        return false;
    }

    static boolean  ProcessStandardOrigins
   (String     action,
    String     sub_action,
    GlgObject  object,
    GlgObject  message)
    {
        // Only Activate is considered. Done is sent as Activate/Done and Cancel as Cancel/Cancel;
        // any other sub-action returns false without sending.
        if(! ("Activate".equals(action)))
        {
            return false;
        }

        if(sub_action == null)
        {
            return false;
        }

        if("Done".equals(sub_action))
        {
            UpdateSendMessage(object, message, "Activate", sub_action, false);
        }
        else if(("Cancel".equals(sub_action)))
        {
            UpdateSendMessage(object, message, "Cancel", sub_action, false);
        }
        else
        {
            return false;
        }

        return true;
    }

    // Increment the current value by an increment depending on 'direction'.
    // If PageIncrement or Increment is defined, use it; otherwise use
    // defaults depending on whether the object is a slider or
    // a dial/scroll. Dial/scroll values are granulated.
    // Return true if value was incremented.

    static boolean  IncrementValue
   (GlgObject   object,
    GlgObject   value,
    double      direction,
    boolean     page_inc,

            boolean     is_slider)
    {
        // Resources are read as raw value or as xf_value, the latter when both hi_setup and
        // di_setup are set on that resource; the same choice is made for the increment, Wrap,
        // MinValue and MaxValue.
        double d;
        double increment;
        double min_val = 0., max_val = 0.;
        double new_value;
        int wrap;

        // page_inc selects PageIncrement, otherwise Increment.
        GlgObject  obj  = (GlgObject)
           GlgResUtil.obGetTypedResourceGen(object, page_inc != false ? "PageIncrement":
                                                                     "Increment",
                            4, false, false, false);
        // Defaults without an increment resource: a slider steps by 10 (page) or 1; a dial or
        // scroll bar, which lives in [0..1], steps by 0.25 or 0.1.
        if(obj == null)
            if(is_slider)
                increment = page_inc ? 10. : 1.;
            else
                increment = page_inc ? .25 : .1;
        else
        {
            if(obj.hi_setup && obj.di_setup)
                increment = ((GlgDDataValue) obj).xf_value;
            else
                increment = ((GlgDDataValue) obj).value;
        }

        // Example: a dial at 0.5 with no Increment and direction -1 gives 0.5 + 0.1 * -1 = 0.4.
        new_value = ((GlgDDataValue) value).xf_value + increment * direction;

        // Handle wrapping

        obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(object, "Wrap",
                                        4, false, false, false);
        // Wrap counts only after truncation to int, so a Wrap of 0.7 becomes 0 and does not wrap.
        if(obj == null)
            wrap = 0;
        else
        {
            if(obj.hi_setup && obj.di_setup)
                d = (int) ((GlgDDataValue) obj).xf_value;
            else
                d = (int) ((GlgDDataValue) obj).value;

            wrap = (int) d != 0 ? 1 : 0;
        }

        // Wrapping jumps to the far bound instead of carrying the excess. With MinValue 0,
        // MaxValue 100 and value 99, a step of 10 gives 109, which wraps to 0, or is clamped to
        // 100 without Wrap. If MinValue exceeds MaxValue, the value is left as it was.
        if(is_slider)
        {
            // Apply MinValue/MaxValue constraints.

            GlgObject min_obj = (GlgObject)
                     GlgResUtil.obGetTypedResourceGen(object, "MinValue",
                                         4, false, false, false);
            if(min_obj != null)
            {
                if(min_obj.hi_setup && min_obj.di_setup)
                    min_val = ((GlgDDataValue) min_obj).xf_value;
                else
                    min_val = ((GlgDDataValue) min_obj).value;
            }

            GlgObject max_obj = (GlgObject)
                     GlgResUtil.obGetTypedResourceGen(object, "MaxValue",
                                         4, false, false, false);
            if(max_obj != null)
            {
                if(max_obj.hi_setup && max_obj.di_setup)
                    max_val = ((GlgDDataValue) max_obj).xf_value;
                else
                    max_val = ((GlgDDataValue) max_obj).value;
            }

            // With one bound missing, Wrap is reported and ignored, and the value is clamped only
            // to the bound that exists.
            if(min_obj == null || max_obj == null)
            {
                if(wrap != 0)
                    GlgGlobal.UserErrorNoThrow(
                          "Wrap with missing MinValue or MaxValue.");
                if(min_obj != null && new_value <= min_val)
                    new_value = min_val;
                else if(max_obj != null && new_value > max_val)
                    new_value = max_val;
            }
            else if(min_val > max_val)
            {
                // Invalid range: leave the value unchanged
                new_value = ((GlgDDataValue) value).xf_value;
            }
            else if(wrap != 0)
            {
                // Wrap around
                if(new_value < min_val)
                    new_value = max_val;
                else if(new_value > max_val)
                    new_value = min_val;
            }
            else
            {
                // No wrapping
                if(new_value <= min_val)
                    new_value = min_val;
                else if(new_value > max_val)
                    new_value = max_val;
            }
        }

        else // dial or scroll bar
        {
            // Dial and scroll values wrap across [0..1]: for example 0.95 + 0.1 = 1.05 becomes 0,
            // and -0.05 becomes 1.
            if(wrap != 0)
            {
                if(new_value < 0)
                    new_value = 1;
                else if(new_value > 1.)
                    new_value = 0;
            }
            else
            {
                // Without Wrap the value is clamped into [0..1].
                if(new_value <= 0)
                    new_value = 0;
                else if(new_value > 1.)
                    new_value = 1.;
            }

            // Use Granularity n to granulate the [0..1] range into n steps.
            // If the Granularity is not set, the value is used as is.

            obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(object, "Granularity",
                                        4, false, false, false);
            // GranulateValue returns null when Granularity is missing or zero; the value is then
            // kept unrounded.
            GlgDouble gran_val = GranulateValue( obj, new_value);
            if(gran_val != null)
            {
                new_value = gran_val.dvalue;
                // The pooled GlgDouble is returned to GlgGlobal.double_array once its number has
                // been copied.
                if(gran_val != null)
                {
                    GlgUtil.FreeCacheObject(GlgGlobal.double_array, gran_val);
                    gran_val.dvalue = 0.;
                }
                gran_val = null;
            }
        }

        // The comparison is against xf_value. An unchanged result, such as a slider already at its
        // maximum, returns false with no store and no msChange.
        if(((GlgDDataValue) value).xf_value != new_value)
        {
            GlgUtil.SetInversedValue(value, new_value);
            GlgMessage.msChange(value);
            return  true;
        }
        else
            return false;
    }


    // Return a value rounded to the number of levels in the "levels"
    // resource. Return null if levels = 0.

    static GlgDouble GranulateValue
   (GlgObject   levels_obj,
    double      d)
    {
        // Rounds d to the nearest multiple of 1/levels, with halves rounded away from zero, and
        // returns the result in a new GlgDouble.
        double  t;
        int ti;

        // The raw value of the levels object is used, never its xf_value.
        if(levels_obj == null || ((GlgDDataValue) levels_obj).value == 0.)
            return null;
        else
        {
            // t is the width of one step, for example 0.25 when levels is 4.
            t = 1. / ((GlgDDataValue) levels_obj).value;
            if(d < 0.)
            {
                // For negatives, subtracting 0.5 before the int cast rounds away from zero. With
                // levels 4 and d = -0.3, d/t = -1.2 and -1.7 truncates to -1, giving -0.25.
                ti = (int) (d / t - .5);
                return  GlgUtil.NewDoubleValue(ti /
                                       ((GlgDDataValue) levels_obj).value);
            }
            else
            {
                // With levels 4 and d = 0.3, d/t = 1.2 and 1.7 truncates to 1, giving 0.25. A d of
                // 0.375 gives 2, so 0.5.
                ti = (int) (d / t + .5);
                return  GlgUtil.NewDoubleValue(ti /
                                        ((GlgDDataValue) levels_obj).value);
            }
        }
    }


    // If the data value is found, change it if it differs, notify the
    // viewport and return true.

    static boolean  SetHandlerDValue
   (GlgObject   object,
    String      resource_name,
    double      value,
    GlgObject   viewport,
    boolean     force_d)
    {
        GlgObject   dvalue;


            // force_d is passed as the fifth lookup flag; SetButtonToken and SetActiveState pass
            // true there.
            dvalue = GlgResUtil.obGetTypedResource(object, resource_name,
                                              2, 2, force_d, false);

        if(dvalue == null) return false;
        // The raw value is compared, and only a differing value is written and reported through
        // obChangeLocalVP. True is returned even when nothing changed.
        if(((GlgDDataValue) dvalue).value != value)
        {
                ((GlgDDataValue) dvalue).value = value;
                dvalue.obChangeLocalVP( viewport);
        }
        return true;
    }

    // If the String is found, change it if it differs, notify the
    // viewport and return true.

    static boolean  SetHandlerSValue
   (GlgObject   object,
    String      resource_name,
    String      value,
    GlgObject   viewport)
    {
        GlgObject   svalue;

        svalue = GlgResUtil.obGetTypedResource(object, resource_name,
                                          2, 1, false, false);

        if(svalue == null)
            return false;

        // A null string is stored as "".
        if(value == null)
            value = "";

        // The comparison is null-safe, so an old null counts as different from the new "" and is
        // replaced.
        if((((GlgSDataValue) svalue).value == null ? value !=
                                     null :
                                     !((GlgSDataValue) svalue).value.equals(value)))
        {
            ((GlgSDataValue) svalue).value = value;
        svalue.obChangeLocalVP( viewport);
        }

        return true;
    }

    // Set button label (force update of Motif buttons)

    static boolean SetButtonLabel
   (GlgObject  object,
    String  label,
    GlgObject viewport)
    {
        // A viewport whose screen widget_type is 1 or 3 and that has no LabelString resource gets
        // its label through GlgAWT.SetMotifLabel. The result still comes from SetHandlerSValue,
        // which is false when LabelString is missing.
        if(object.type == 13 &&
            (((GlgScreen) ((GlgViewport) object).screen).widget_type == 1 ||
             ((GlgScreen) ((GlgViewport) object).screen).widget_type == 3) &&
            ((GlgObject) GlgResUtil.obGetTypedResourceGen(object, "LabelString", 4, false, false,
                              false)) == null)
                GlgAWT.SetMotifLabel(object, label);

        return SetHandlerSValue(object, "LabelString", label, viewport);
    }

    // Set button token

    static void SetButtonToken
   (GlgObject  object,
    int        token
    )
    {
        // The token is stored as a double. When hi_setup is set and hdata exists, it goes on hdata
        // instead of the button. The object is cast to a viewport either way.
        if(object.hi_setup && ((GlgViewport) object).hdata != null)
            SetHandlerDValue((GlgObject) ((GlgViewport) object).hdata, "TokenValue", token, object, true);
        else
            SetHandlerDValue(object, "TokenValue", token, object, true);
    }

    /**
     * Returns the resource object itself, so writing to it changes the handler. GetHandlerDValue
     * returns only a new GlgDouble holding its raw value.
     */
    static GlgObject GetHandlerDValueObj
   (GlgObject  object,
    String     resource_name
    )
    {
        return GlgResUtil.obGetTypedResource(object, resource_name, 2,
                                        2, false, false);
    }

    static GlgDouble GetHandlerDValue
   (GlgObject object,
    String resource_name
    )
    {
        GlgObject  dvalue = GlgResUtil.obGetTypedResource(object, resource_name,
                                           2, 2, false, false);
        if(dvalue == null)
            return null;
        else
            return GlgUtil.NewDoubleValue(((GlgDDataValue) dvalue).value);
    }

    // Set subtext of the indicated resource

    static void SetSubTextString
   (GlgObject   object,
    String      subtext,
    String      name,
    GlgObject   viewport,
    boolean     no_error)
    {
        // A missing resource leaves the text unchanged; no_error is passed through to the lookup.
        GlgObject o = GlgResUtil.obGetTypedResource(object, name,
                                    13, 0, no_error, true);

        if(o != null)
            GlgTextHandler.SetTextString(o, subtext, viewport);
    }

    // Set FullOrigin in the message, if it's not already set.

    static void SetFullOrigin
   (GlgObject  message,
    GlgObject  object,
    GlgObject  handler)
    {
        String  full_origin;

        full_origin = (String) GlgResUtil.obGetTypedResourceGen(message, "FullOrigin",
                                            1, true, false, false);
        // An empty FullOrigin counts as unset, so only a null or "" value is replaced by the
        // object's path relative to the handler.
        if(full_origin == null || full_origin.length() == 0)
        {
            // A null path is stored as "".
            full_origin = GlgHUtil.obCreateHIPathName(object, handler);
            GlgResUtil.obSetTypedResourceGen(message, "FullOrigin", 1,
                                 full_origin != null ? full_origin : "", false, false);
        }
    }

    static boolean IsDisabled
   (GlgObject  object)
    {
        GlgObject   ftd;

        // Only an ActiveState of exactly 0 means disabled. A missing resource, or a value such as
        // 0.5, counts as active.
        ftd = GlgResUtil.obGetTypedResource(object, "ActiveState", 2,
                                     2, false, false);
        if(ftd != null && ((GlgDDataValue) ftd).value == 0.)
            return true;
        else
            return false;
    }

    // Set ActiveState of this handler to the given state
    // (1 - active, 0 - disabled).

    static void SetActiveState
   (GlgObject  viewport,
    int        active_state)
    {
        // Passing true as the fifth lookup flag differs from IsDisabled. When no resource comes
        // back, nothing is set.
        GlgObject  dv = GlgResUtil.obGetTypedResource(viewport, "ActiveState", 2,
                                    2, true, false);

        if(dv != null)
        {
            ((GlgDDataValue) dv).value = active_state;
            // msChange reports the new state after the raw value is written.
            GlgMessage.msChange(dv);
        }
    }

    static int IsStateless
   (GlgObject  object)
    {
        GlgObject   ftd;

        // The raw value is truncated, so 1.9 gives 1 and a missing resource gives 0.
        ftd = GlgResUtil.obGetTypedResource(object, "Stateless", 2,
                                     2, false, false);
        if(ftd == null)
            return 0;
        else

            return (int) ((GlgDDataValue) ftd).value;
    }

    // Create and return a default double data object if it wasn't found.

    static GlgObject CreateDefaultDObject
   (GlgObject  obj,
    String     name,
    double     value)
    {
        // A found object is returned as it is: name and value are applied only to a new object.
        if(obj == null)
        {
            obj = new GlgDDataValue(value);
            obj.name = name;
        }

        return obj;
    }

    // Create a default String data object if it wasn't found.

    static GlgObject CreateDefaultSObject
   (GlgObject  obj,
    String     name,
    String     str)
    {
        // As with the double version, a found object keeps its own name and string.
        if(obj == null)
        {
            obj = new GlgSDataValue(str);
            obj.name = name;
        }

        return obj;
    }
}
