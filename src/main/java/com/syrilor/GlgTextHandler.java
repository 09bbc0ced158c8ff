/*
 * Implements a single-line text entry field on a viewport, driven by EntryPoint events. Init
 * builds a message container in the viewport's hdata that holds the string data, TextObject, Focus
 * and ActiveState objects. Later resize, input and message events look objects up in that
 * container, and they return early when it is absent. Mouse presses and key presses become TT_
 * action codes that TreatTextEvent applies to the string and cursor. UpdateSendMessage then
 * reports Update, Focus, LosingFocus, Activate or Abort3. Keyboard focus is shared by every text
 * field through the static FocusObject, which SetFocus moves using XSetFocus for AWT focus and
 * ShowFocus for the Focus graphic; two screen widget types are handed to GlgNTextHandler for
 * getting and setting the string.
 */
package com.syrilor;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class GlgTextHandler implements GlgHandler
{

    /**
     * Static, so a single viewport across all text fields holds the focus at a time. It is written
     * only by SetFocus and by the delete event, and EntryPoint compares vp_obj against it to gate
     * typing and to decide whether a button-1 press takes focus or moves the cursor.
     */
    static GlgObject FocusObject;     /* current focus string object */

    /**
     * The handler has no instance fields, so cloning returns the same object. Per-field state
     * lives in the viewport's hdata and in the static FocusObject.
     */
    public GlgHandler Clone()
    {
        return this;
    }


    public void EntryPoint( GlgCallEvent ev )
    {
        GlgObject vp_obj, text_obj, new_obj, msg, data_obj;
        String message, origin;
        KeyEvent kev;
        GlgPoint dpos_p, cursor_pos_p;
        int action = 0;
        char key_char;
        boolean status, event_processed = false;

        vp_obj = ev.object;     /* obtain the viewport */

        switch( ev.type )
        {
            case 1:    /* init */
                // Init stops here for an object whose type code is not 13, so hdata is never set
                // and every later resize, input and message event for it returns at its hdata
                // check.
                if( vp_obj.type != 13 )
                {
                    GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", true );
                    return;
                }

                /* Get the text object */
                text_obj = GlgResUtil.obGetTypedResource( vp_obj, "TextObject",
                                                          15, 3, true, true );
                // Without the required TextObject, init ends before hdata is created, with the
                // same effect on later events as a rejected viewport.
                if( text_obj == null ) return;

                // The string lives in the data object of the text object's text_data_obj point;
                // TreatTextEvent, GetTextString and SetTextString reach the same string through
                // this chain. It is renamed TextString before being added to the message container
                // below.
                data_obj = ( (GlgDataPoint) (((GlgText) text_obj).text_data_obj) ).data_obj;
                data_obj.name = "TextString";

                /* Other optional objects */
                new_obj = GlgResUtil.obGetTypedResource( vp_obj, "ActiveState",
                                                         2, 2, false, true );
                GlgObject focus_obj = GlgResUtil.obGetTypedResource( vp_obj, "Focus",
                                                         2, 2, false, true );
                // The optional Focus value starts at 1 only when this viewport already owns
                // FocusObject, so running init again on the focused field keeps its focus graphic;
                // obChangeLocalVP marks the change on this viewport.
                if( focus_obj != null )
                {
                    if( vp_obj == FocusObject )
                        ((GlgDDataValue) focus_obj).value = 1.;
                    else
                        ((GlgDDataValue) focus_obj).value = 0.;
                    focus_obj.obChangeLocalVP( vp_obj );
                }

                /* Create the handler's private data structure */

                ((GlgViewport) vp_obj).hdata = msg = GlgIHUtil.CreateMessage( vp_obj );

                // The container created just above becomes hdata and gets Format set to Text and
                // Origin set to the viewport name. Then the string data, TextObject, Focus and
                // ActiveState objects are added, so later cases can fetch TextObject and Focus
                // from it by name.
                GlgResUtil.obSetTypedResourceGen( msg, "Format", 1,
                                                  "Text", false, false );

                GlgResUtil.obSetTypedResourceGen( msg, "Origin", 1,
                                                  vp_obj.name, false, false );

                if( data_obj != null )
                    ((GlgContainer) msg).Add( data_obj, 0, 0, null, null );

                if( text_obj != null )    /* TextObject */
                    ((GlgContainer) msg).Add( text_obj, 0, 0, null, null );

                if( focus_obj != null )    /* Focus */
                    ((GlgContainer) msg).Add( focus_obj, 0, 0, null, null );

                if( new_obj != null )    /* ActiveState */
                    ((GlgContainer) msg).Add( new_obj, 0, 0, null, null );
                break;


            case 2:    /* resize */
                msg = (GlgObject) ((GlgViewport) vp_obj).hdata;

                if( msg == null ) return;

                /* TextObject */
                text_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen( msg, "TextObject",
                                                                         4, true, false, false );
                if( text_obj == null )
                {
                    GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
                    return;
                }

                /* Update scrolls; in case VP widget has been resized */
                ((GlgText) text_obj).txInitScroll( false );
                // Called after txInitScroll so the cursor check sees the scroll state recomputed
                // for the new widget size.
                GlgXText.txMakeCursorVisible( text_obj );
                break;


            // Clearing hdata makes every later resize, input and message event on this viewport
            // return early. Dropping FocusObject keeps GetFocus from returning a deleted field; no
            // AWT focus or graphics change is made here.
            case 4:    /* delete */
                ((GlgViewport) vp_obj).hdata = null;

                if( vp_obj == FocusObject )
                    FocusObject = null;
                break;


            case 5:    /* input event */
                if( vp_obj == null ) return;

                msg = (GlgObject) ((GlgViewport) vp_obj).hdata;

                if( msg == null ) return;

                // These IDs are the AWT event constants: 102 and 103 are component shown and
                // hidden, and 1004 and 1005 are focus gained and lost.
                switch( ev.event.getID() )
                {
                    case 102:
                    case 1004:
                        // A disabled field skips show and focus-gain events entirely. Otherwise
                        // only the FocusObject owner turns its Focus graphic on and asks for AWT
                        // focus again, and any other field turns it off. Focus gained sends Focus,
                        // while component shown sends Update.
                        if( GlgIHUtil.IsDisabled( msg ) )
                            break;

                        /* If this has focus, change focus graphics */
                        if( vp_obj == GetFocus() )
                        {
                            ShowFocus( vp_obj, true );
                            XSetFocus( vp_obj, true );
                        }
                        else
                        {
                            ShowFocus( vp_obj, false );
                        }

                        GlgIHUtil.UpdateSendMessage
                                ( vp_obj, msg, ev.event.getID() == 1004 ? "Focus" : "Update", null, true );
                        break;

                    // On hide or focus loss, the FocusObject owner re-asserts its Focus graphic
                    // and asks for AWT keyboard focus back, even when disabled, and other fields
                    // are left as they are. The LosingFocus or Update message is sent only when
                    // the field is not disabled.
                    case 103:
                    case 1005:
                        if( vp_obj == GetFocus() )
                        {
                            ShowFocus( vp_obj, true );
                            XSetFocus( vp_obj, true );
                        }

                        if( !GlgIHUtil.IsDisabled( msg ) )
                            GlgIHUtil.UpdateSendMessage
                                    ( vp_obj, msg, ev.event.getID() == 1005 ? "LosingFocus" : "Update", null, true );
                        break;

                    case 501:    /* mouse button */
                        // Mouse presses act only when enabled is set and the field is enabled.
                        if( vp_obj.enabled && !GlgIHUtil.IsDisabled( msg ) )
                        {
                            // Both button cases need the viewport's enabled flag and a field that
                            // is not disabled in the message; any button other than 1 and 3 does
                            // nothing.
                            int button = GlgXScreen.GetButton( ev.event );

                            switch( button )
                            {
                                // The first press on an unfocused field only takes focus. The
                                // cursor moves to the pick point only on a press in the field that
                                // already owns FocusObject.
                                case 1:
                                    /* get TextObject */
                                    text_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen( msg,
                                                                                             "TextObject", 4, true, false, false );
                                    if( text_obj == null )
                                    {
                                        GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
                                        return;
                                    }
                                    if( vp_obj != FocusObject )
                                    {
                                        SetFocus( vp_obj );
                                    }
                                    else
                                    {

                                        // Points come from j_point_array when it holds any,
                                        // otherwise they are created. Each must go back through
                                        // FreeCacheObject and be reset with init() on every exit
                                        // path, including the early return below.
                                        dpos_p = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

                                        // The mouse coordinates become the pick point with z 0,
                                        // and txXfPickToCursorPos fills cursor_pos_p from it.
                                        dpos_p.x = ( (MouseEvent) ev.event ).getX();
                                        dpos_p.y = ( (MouseEvent) ev.event ).getY();
                                        dpos_p.z = 0.;

                                        cursor_pos_p = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
                                        status = GlgXText.txXfPickToCursorPos(
                                                text_obj, dpos_p, cursor_pos_p );

                                        /* free the pick point */
                                        GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, dpos_p );
                                        dpos_p.init();
                                        dpos_p = null;

                                        // When the pick returns false, nothing changes and no
                                        // message is sent, but cursor_pos_p still has to go back
                                        // to the cache before the return.
                                        if( !status ) {
                                            GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, cursor_pos_p );
                                            cursor_pos_p.init();
                                            cursor_pos_p = null;
                                            return;
                                        }

                                        data_obj = ( (GlgDataPoint) (((GlgText) text_obj).cursor_pos_obj) ).data_obj;
                                        // Only the x of the cursor point is used, and Update is
                                        // sent only when the picked position differs, so a click
                                        // at the current cursor sends nothing.
                                        if( ( (GlgGDataValue) data_obj ).value.x != cursor_pos_p.x )
                                        {
                                            /* move the cursor to the picked position */
                                            ( (GlgGDataValue) data_obj ).value.x = cursor_pos_p.x;
                                            data_obj.obChangeLocalVP( vp_obj );
                                            GlgIHUtil.UpdateSendMessage
                                                    ( vp_obj, msg, "Update", null, true );
                                        }

                                        GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, cursor_pos_p );
                                        cursor_pos_p.init();
                                        cursor_pos_p = null;
                                    }
                                    break;

                                // Button 3 sends Abort3 first and then drops the shared focus if
                                // this field holds it. SetFocus(null) removes AWT focus and the
                                // Focus graphic from it.
                                case 3:
                                    GlgIHUtil.UpdateSendMessage
                                            ( vp_obj, msg, "Abort3", null, false );
                                    /* drop the focus */
                                    if( vp_obj == FocusObject )
                                        SetFocus( null );
                            }
                        }
                        break;

                    case 401:    /* key press */
                        // Typing needs the handler focus, the di_setup, hi_setup and enabled flags, and an
                        // enabled field.
                        if( vp_obj == FocusObject && vp_obj.di_setup &&
                            vp_obj.hi_setup && vp_obj.enabled && !GlgIHUtil.IsDisabled( msg ) )
                        {
                            // message stays null except for Enter, which takes the Activate path
                            // below instead of Update.
                            message = null;
                            kev = (KeyEvent) ev.event;
                            key_char = kev.getKeyChar();

                            /* get TextObject */
                            text_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen( msg,
                                                                                     "TextObject", 4, true, false, false );
                            if( text_obj == null )
                            {
                                GlgGlobal.ErrorHandler( "Reset the handler before running if resource names changed!", false );
                                return;
                            }
                            // Keys map to TT_ codes by key code, not by character. With Ctrl, A
                            // and E go to line start and end, B and F move the cursor, D deletes
                            // the next character, K kills to the end and U kills the line; without
                            // Ctrl those letters insert their character. Delete and Backspace both
                            // map to deleting the previous character.
                            switch( kev.getKeyCode() )
                            {
                                case KeyEvent.VK_LEFT:
                                    action = TT_CURSOR_LEFT;
                                    break;
                                case KeyEvent.VK_RIGHT:
                                    action = TT_CURSOR_RIGHT;
                                    break;
                                case KeyEvent.VK_DELETE:
                                case KeyEvent.VK_BACK_SPACE:    /* delete previous char */
                                    action = TT_DELETE_PREV_CHAR;
                                    break;
                                case KeyEvent.VK_HOME:
                                    action = TT_START_OF_LINE;
                                    break;
                                case KeyEvent.VK_END:
                                    action = TT_END_OF_LINE;
                                    break;
                                case KeyEvent.VK_A:
                                    if( kev.isControlDown() )
                                        action = TT_START_OF_LINE;
                                    else
                                        action = TT_INSERT_STRING;
                                    break;
                                case KeyEvent.VK_B:
                                    if( kev.isControlDown() )
                                        action = TT_CURSOR_LEFT;
                                    else
                                        action = TT_INSERT_STRING;
                                    break;
                                case KeyEvent.VK_F:
                                    if( kev.isControlDown() )
                                        action = TT_CURSOR_RIGHT;
                                    else
                                        action = TT_INSERT_STRING;
                                    break;
                                case KeyEvent.VK_E:
                                    if( kev.isControlDown() )
                                        action = TT_END_OF_LINE;
                                    else
                                        action = TT_INSERT_STRING;
                                    break;
                                case KeyEvent.VK_D:
                                    if( kev.isControlDown() )
                                        action = TT_DELETE_NEXT_CHAR;
                                    else
                                        action = TT_INSERT_STRING;
                                    break;
                                case KeyEvent.VK_K:
                                    if( kev.isControlDown() )
                                        action = TT_KILL_TO_END_OF_LINE;
                                    else
                                        action = TT_INSERT_STRING;
                                    break;
                                case KeyEvent.VK_U:    /* kill whole line */
                                    if( kev.isControlDown() )
                                        action = TT_KILL_LINE;
                                    else
                                        action = TT_INSERT_STRING;
                                    break;
                                // Enter drops the shared focus and sets no action, so the text
                                // stays as it is and Activate goes out with event_processed still
                                // false.
                                case KeyEvent.VK_ENTER:
                                    if( vp_obj == FocusObject )
                                        SetFocus( null );

                                    message = "Activate";
                                    break;
                                default:
                                    // A key without a character inserts nothing, and so does
                                    // whitespace that is not a Unicode space separator, such as
                                    // tab or newline. A plain space passes, since it is both
                                    // whitespace and a space char.
                                    if( ( key_char == KeyEvent.CHAR_UNDEFINED )   /* no character for this key */
                                        || ( Character.isWhitespace( key_char ) && !Character.isSpaceChar( key_char ) )
                                    )
                                        break;
                                    action = TT_INSERT_STRING;
                                    break;
                            }

                            // No TT_ code is 0, so Enter and ignored keys skip TreatTextEvent.
                            // key_char is passed for every action, but only INSERT_STRING uses it,
                            // and num_chars is 0 because only the nested ADVANCE_POINTER call uses
                            // a count.
                            if( action != 0 )
                            {
                                event_processed = TreatTextEvent
                                        ( vp_obj, text_obj, action, key_char, 0 );
                            }

                            // Activate is sent whether or not anything was edited. Otherwise
                            // Update goes out only when TreatTextEvent reports a change, so for
                            // example Left at position 0 sends nothing.
                            if( message != null )
                            {
                                GlgIHUtil.UpdateSendMessage
                                        ( vp_obj, msg, message, null, event_processed );
                            }
                            else
                            {
                                if( event_processed )
                                    GlgIHUtil.UpdateSendMessage
                                            ( vp_obj, msg, "Update", null, true );
                            }
                        }
                        break;
                }
                break;


            case 6:    /* message */
                // Action and Origin are read from the incoming message. Standard actions are tried
                // first, then standard origins, and only a message that neither one handles is
                // forwarded to the parent.
                msg = (GlgObject) ((GlgViewport) vp_obj).hdata;

                if( msg == null ) return;

                /* get the message action and origin */
                message = (String) GlgResUtil.obGetTypedResourceGen(
                        ev.message, "Action", 1, true, false, false );

                origin =
                        (String) GlgResUtil.obGetTypedResourceGen( ev.message, "Origin", 1, true, false, false );

                if( !GlgIHUtil.ProcessStandardActions( message, vp_obj, msg ) &&
                    !GlgIHUtil.ProcessStandardOrigins( message, origin, vp_obj, msg ) )
                    GlgIHUtil.SendParentMessage( vp_obj, ev.message );
                break;
        }


    }


    /***********************************************************************/
    static boolean ShowFocus( GlgObject vp_obj, boolean show )
        /***********************************************************************/
    {
        boolean changed;
        GlgObject msg, focus_obj;

        // Sets the Focus value held in hdata to 1 or 0 and reports whether it changed. With no
        // hdata or no Focus resource it returns false and does nothing, and SetFocus uses the
        // return value to call vpUpdateDraw only on a real change.
        msg = (GlgObject) ((GlgViewport) vp_obj).hdata;

        if( msg == null ) return false;

        /* Get the Focus object. */
        focus_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(
                msg, "Focus", 4, false, false, false );

        if( focus_obj == null ) return false;

        changed = false;

        if( show )
        {
            if( ( (GlgDDataValue) focus_obj ).value != 1. )
            {
                ( (GlgDDataValue) focus_obj ).value = 1.;
                changed = true;
            }
        }
        else
        {
            if( ( (GlgDDataValue) focus_obj ).value != 0. )
            {
                ( (GlgDDataValue) focus_obj ).value = 0.;
                changed = true;
            }
        }

        if( changed )
            focus_obj.obChangeLocalVP( vp_obj );

        return changed;
    }


    /***********************************************************************/
    static void XSetFocus( GlgObject vp_obj, boolean on )
        /***********************************************************************/
    {
        // Moves AWT keyboard focus to or from the screen's widget, and does nothing unless hi_setup is
        // set. Turning focus off uses transferFocus, which passes focus on to the next component.
        GlgObject screen;
        GlgScreen screen_priv;

        if( !vp_obj.hi_setup ) return;

        // The viewport's screen widget is cast to an AWT Component; requestFocus asks for focus
        // but does not guarantee it.
        screen = ( (GlgViewport) vp_obj ).screen;
        screen_priv = (GlgScreen) ( screen );

        if( on )
            ( (Component) screen_priv.widget ).requestFocus();
        else
            ( (Component) screen_priv.widget ).transferFocus();
    }


    /***********************************************************************/
    static boolean TreatTextEvent
            ( GlgObject vp_obj,    /* viewport */
              GlgObject text_obj,  /* text object */
              int action,          /* what we want to do */
              char input_char,     /* input character */
              int num_chars        /* number of characters inserted into text obj */
            )
        /***********************************************************************/
    {
        // Applies one TT_ action to the string and cursor and returns true when either changed.
        // KILL_LINE, DELETE_PREV_CHAR and INSERT_STRING call back into this method with simpler
        // actions, and each nested call re-reads the string and cursor, so the order of those
        // calls decides the result.
        int len, cursor_pos;
        GlgObject data_obj;
        String string_value;
        boolean changed = false;

        data_obj = ( (GlgDataPoint) (((GlgText) text_obj).text_data_obj) ).data_obj;
        string_value = ( (GlgSDataValue) data_obj ).value;

        len = string_value.length();

        cursor_pos = (int)
                ( ( (GlgGDataValue) ( (GlgDataPoint) (((GlgText) text_obj).cursor_pos_obj) ).data_obj ).value.x );
        // The cursor is the x of the cursor point, truncated to int and clamped to 0..len for the
        // checks below; for example, x 7 on "abc" gives 3. The stored x itself is not clamped, and
        // LEFT, RIGHT and ADVANCE_POINTER step it from its stored value.
        cursor_pos = cursor_pos <= 0 ? 0 : cursor_pos > len ? len : cursor_pos;

        switch( action )
        {
            case TT_CURSOR_LEFT:
            case TT_CURSOR_RIGHT:
            case TT_END_OF_LINE:
            case TT_START_OF_LINE:
            case TT_ADVANCE_POINTER:
                // Cursor actions edit the cursor point's data object, so data_obj switches from
                // the string to that object here, and only that object is marked changed.
                data_obj = ( (GlgDataPoint) (((GlgText) text_obj).cursor_pos_obj) ).data_obj;
                switch( action )
                {
                    case TT_CURSOR_LEFT:
                        if( cursor_pos > 0 )
                        {
                            ( (GlgGDataValue) data_obj ).value.x--;
                            changed = true;
                        }
                        break;

                    case TT_CURSOR_RIGHT:
                        if( cursor_pos < len )
                        {
                            ( (GlgGDataValue) data_obj ).value.x++;
                            changed = true;
                        }
                        break;

                    // Advances by num_chars when the result stays within the string. For example,
                    // cursor 1 in a 4-character string with num_chars 1 moves x to 2.
                    case TT_ADVANCE_POINTER:
                        if( cursor_pos <= len - num_chars )
                        {
                            ( (GlgGDataValue) data_obj ).value.x += num_chars;
                            changed = true;
                        }
                        else if( cursor_pos < len )
                        {
                            cursor_pos = len;
                            changed = true;
                        }
                        break;

                    case TT_END_OF_LINE:
                        if( cursor_pos != len )
                        {
                            ( (GlgGDataValue) data_obj ).value.x = len;
                            changed = true;
                        }
                        break;

                    case TT_START_OF_LINE:
                        if( cursor_pos != 0 )
                        {
                            ( (GlgGDataValue) data_obj ).value.x = 0.;
                            changed = true;
                        }
                        break;
                }

                if( changed )
                    data_obj.obChangeLocalVP( vp_obj );
                break;

            // The character goes in at the clamped cursor: "abc" with cursor 1 and 'x' gives
            // "axbc". The nested ADVANCE_POINTER call then reads the new length 4 and moves the
            // cursor to 2, while data_obj here still refers to the string because the nested call
            // uses its own local.
            case TT_INSERT_STRING:
            {
                char buf[] = { input_char };
                String result_str;

                if( cursor_pos <= 0 )    /* insert at beginning */
                    result_str =
                            new String( buf ) + string_value;
                else if( cursor_pos >= len )    /* insert at end */
                    result_str = string_value + (new String( buf ));
                else
                    result_str =
                            string_value.substring( 0, cursor_pos ) + new String( buf ) + string_value.substring( cursor_pos );

                /* update string */
                ( (GlgSDataValue) data_obj ).value = result_str;

                /* the cursor moves forward */
                TreatTextEvent( vp_obj, text_obj, TT_ADVANCE_POINTER, (char) 0, 1 );
                data_obj.obChangeLocalVP( vp_obj );
                changed = true;
            }
            break;

            // Truncates the string at the cursor, so "abcd" at 1 leaves "a". With the cursor at
            // the end there is nothing to kill, and it returns false.
            case TT_KILL_TO_END_OF_LINE:
                /* delete to the end of the line */
                if( cursor_pos < len )
                {
                    ( (GlgSDataValue) data_obj ).value = string_value.substring( 0, cursor_pos );
                    data_obj.obChangeLocalVP( vp_obj );
                    changed = true;
                }
                break;

            // The non-short-circuit | runs both calls; with ||, a successful move to the line
            // start would skip the kill. For example, "abc" with cursor 2 ends as "" with cursor
            // 0.
            case TT_KILL_LINE:
                /* kill whole line */
                changed =
                        TreatTextEvent( vp_obj, text_obj, TT_START_OF_LINE, (char) 0, 0 ) | /* first to the line start */
                                TreatTextEvent( vp_obj, text_obj, TT_KILL_TO_END_OF_LINE, (char) 0, 0 );   /* then to the end */
                break;

            // Deletes the character after the cursor, which stays where it is. "abc" at 1 gives
            // "ac", at 2 gives "ab" through the last branch, and at 3 or on an empty string
            // nothing changes.
            case TT_DELETE_NEXT_CHAR:
                if( cursor_pos <= 0 && len > 0 )    /* delete at beginning */
                {
                    ( (GlgSDataValue) data_obj ).value = string_value.substring( 1 );
                    changed = true;
                }
                else if( cursor_pos < len - 1 )    /* delete in the middle */
                {
                    ( (GlgSDataValue) data_obj ).value =
                            string_value.substring( 0, cursor_pos ) + string_value.substring( cursor_pos + 1 );
                    changed = true;
                }
                else if( cursor_pos < len )    /* delete at end of non-empty string */
                {
                    ( (GlgSDataValue) data_obj ).value = string_value.substring( 0, cursor_pos );
                    changed = true;
                }

                if( changed )
                    data_obj.obChangeLocalVP( vp_obj );
                break;

            // Moves left first so that DELETE_NEXT_CHAR reads the decremented cursor: "abc" at 2
            // moves to 1 and removes 'b', giving "ac". The | keeps a successful move from skipping
            // the delete.
            case TT_DELETE_PREV_CHAR:
                /* nothing to delete at the beginning of the line */
                if( cursor_pos > 0 )
                {
                    changed =
                            TreatTextEvent( vp_obj, text_obj, TT_CURSOR_LEFT, (char) 0, 0 ) |   /* first place cursor there */
                                    TreatTextEvent( vp_obj, text_obj, TT_DELETE_NEXT_CHAR, (char) 0, 0 );   /* then delete the char at the cursor */
                }
                break;
        }
        return changed; /* report if anything changed */
    }


    static GlgObject GetFocus()
    {
        return FocusObject;
    }

    /***********************************************************************/
    static void SetFocus( GlgObject vp_obj )
        /***********************************************************************/
    {
        // Moves the shared focus. The old field loses keyboard focus and its focus graphics before
        // the new one gains them. Passing null only drops the focus. A viewport is redrawn only
        // when its Focus value changed and di_setup is set.
        GlgObject vp_new_focus, vp_old_focus;

        vp_new_focus = vp_obj;

        /* anything changed? */
        if( vp_new_focus == FocusObject )
            return;

        // Keyboard focus and graphics are handled only for a viewport with hi_setup set. FocusObject
        // is still replaced below either way.
        vp_old_focus = FocusObject;

        /* unselect the old string */
        if( vp_old_focus != null && vp_old_focus.hi_setup )
        {
            XSetFocus( vp_old_focus, false );
            // Clearing FocusObject first means GetFocus returns null while the old field's graphic
            // is turned off and redrawn.
            FocusObject = null;

            if( ShowFocus( vp_old_focus, false ) &&
                vp_old_focus.di_setup )
            {
                ( (GlgViewport) vp_old_focus ).vpUpdateDraw();
            }
        }

        /* select the new one */
        FocusObject = vp_new_focus;
        vp_obj = FocusObject;

        if( vp_obj != null && vp_obj.hi_setup )
        {
            XSetFocus( vp_obj, true );
            FocusObject = vp_obj;

            if( ShowFocus( vp_obj, true ) &&
                vp_obj.di_setup )
            {
                ( (GlgViewport) vp_obj ).vpUpdateDraw();
            }
        }
    }


    /***********************************************************************/
    static String GetTextString( GlgObject vp_obj )
        /***********************************************************************/
    {
        // Returns the field's current string, or null for a null viewport or when TextObject is
        // not found. TextObject is looked up on the viewport itself here, not in hdata.
        GlgObject text_obj, data_obj;

        if( vp_obj == null ) return null;

        /* For the native text entry widgets, use a separate implementation. */
        if( ( (GlgScreen) ( ( (GlgViewport) vp_obj ).screen ) ).widget_type == 19 ||
            ( (GlgScreen) ( ( (GlgViewport) vp_obj ).screen ) ).widget_type == 26 )
            return GlgNTextHandler.NGetTextString( vp_obj );
        else
        {
            /* Get the TextObject */
            text_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen( vp_obj, "TextObject",
                                                                     4, true, false, false );
            if( text_obj == null ) return null;

            data_obj = ( (GlgDataPoint) (((GlgText) text_obj).text_data_obj) ).data_obj;

            return ( (GlgSDataValue) data_obj ).value;
        }
    }


    /***********************************************************************/
    static void SetTextString( GlgObject vp_obj, String str_value, GlgObject change_src_obj )
        /***********************************************************************/
    {
        // A null string is treated as empty. The value is replaced and marked changed through
        // obChangeLocalVP with change_src_obj only when it differs from the current text, so
        // setting the same text twice marks nothing. The cursor is not touched here;
        // TreatTextEvent clamps it against the new length on the next edit.
        GlgObject data_obj, text_obj;

        if( str_value == null ) str_value = "";

        /* For the native text entry widgets, use a separate implementation. */
        if( ( (GlgScreen) ( ( (GlgViewport) vp_obj ).screen ) ).widget_type == 19 ||
            ( (GlgScreen) ( ( (GlgViewport) vp_obj ).screen ) ).widget_type == 26 )
            GlgNTextHandler.NSetTextString( vp_obj, str_value, change_src_obj, true );
        else
        {
            /* Get the TextObject */
            text_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen( vp_obj, "TextObject",
                                                                     4, true, false, false );
            if( text_obj == null ) return;

            data_obj = ( (GlgDataPoint) (((GlgText) text_obj).text_data_obj) ).data_obj;

            if( ( (GlgSDataValue) data_obj ).value == null ? str_value != null :
                !( (GlgSDataValue) data_obj ).value.equals( str_value ) )
            {
                /* set new text string */
                ( (GlgSDataValue) data_obj ).value = str_value;

                data_obj.obChangeLocalVP( change_src_obj );
            }

            // The scroll and cursor refresh runs whenever hi_setup and di_setup are set, even if the
            // string was unchanged.
            if( text_obj.hi_setup && text_obj.di_setup )
            {
                ((GlgText) text_obj).txInitScroll( true );
                GlgXText.txMakeCursorVisible( text_obj );
            }
        }
    }


    /***********************************************************************/
    /* Defines                                                                 */
    /***********************************************************************/
    static final int TT_CURSOR_LEFT = 6;
    /**
     * The action codes are distinct and nonzero, and EntryPoint treats an action of 0 as no edit.
     */
    static final int TT_CURSOR_RIGHT = 4;
    static final int TT_START_OF_LINE = 9;
    static final int TT_END_OF_LINE = 10;
    static final int TT_ADVANCE_POINTER = 5;
    static final int TT_KILL_LINE = 7;
    static final int TT_KILL_TO_END_OF_LINE = 8;
    static final int TT_INSERT_STRING = 1;
    static final int TT_DELETE_PREV_CHAR = 3;
    static final int TT_DELETE_NEXT_CHAR = 2;

}
