/*
 * Drives pointer feedback for viewports: tooltips drawn as an AWT label added to the top window,
 * mouse-over and click highlights made by writing 1 or 0 into state resources, and custom mouse
 * events sent through a shared message object. All state sits in static fields, so one tooltip,
 * one move highlight, one click highlight and one repeat target are tracked at a time, and each
 * Popup method erases the previous one first. A timer started by RestartTooltipTimer fires
 * TooltipCallback, which shows a button tooltip or calls ProcessMouseOver to pick objects under
 * the saved pointer position and walk each one and its parents through obProcessTooltip. A second
 * timer resends "Activate" to a held button viewport.
 */
package com.syrilor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.UIManager;

class GlgXTooltip
// =======================================================================
{
	/**
	 * Timer object created once by StartTooltipThread and shared by every tooltip timer start and
	 * stop.
	 */
	static Object TooltipThread = null;
	static int TooltipThreadRefCount = 0;
	/**
	 * 1 while the tooltip timer is armed, 0 otherwise; StopTooltipTimer only stops the timer when
	 * it is nonzero.
	 */
	static long TooltipTimerID = 0;
	/**
	 * Top viewport whose window holds the label, kept so EraseTooltip can remove the label from
	 * that same window.
	 */
	static GlgObject TooltipTopVP = null;
	static boolean TooltipIsUp = false;
	static GlgAWTTooltipLabel TooltipLabel = null;
	/**
	 * True after a MouseMove was sent with a non-null selection, so one more message goes out when
	 * the pointer then moves over nothing.
	 */
	static boolean was_sent = false;
	/**
	 * Last pointer position in window coordinates, used when ProcessMouseOver runs from the timer
	 * with no mouse event.
	 */
	static int GlgTooltipLastWinX = 0, GlgTooltipLastWinY = 0;
	/**
	 * Same position in screen coordinates, used to place the tooltip label.
	 */
	static int GlgTooltipLastRootX = 0, GlgTooltipLastRootY = 0;
	/**
	 * TimerType is 1 for a button tooltip and 2 for a mouse-over tooltip; TooltipType is 0 while
	 * no tooltip is shown, else the type given to PopupTooltip.
	 */
	static int TimerType = 0, TooltipType = 0;
	static GlgObject TooltipVP = null, TimerVP = null;
	/**
	 * State resource currently set to 1 by PopupMoveHighlight, and the viewport to redraw when it
	 * is reset.
	 */
	static GlgObject MoveHighlightObj = null;
	static GlgObject MoveHighlightVP = null;
	/**
	 * Object and viewport of the last MouseOver event, so the event is not resent while the
	 * pointer stays on the same object.
	 */
	static GlgObject MoveEventObj = null;
	static GlgObject MoveEventVP = null;
	static GlgObject ClickHighlightObj = null;
	static GlgObject ClickHighlightVP = null;
	static GlgObject ClickEventVP = null;
	/**
	 * Both repeat fields are set to the same viewport; the callback proceeds only while they still
	 * match.
	 */
	static Object ButtonRepeatThread = null;
	static GlgObject ButtonRepeatObject = null;
	static GlgObject ButtonRepeatVP = null;
	static long ButtonRepeatTimerID = 0;

	/**
	 * Picks objects within the pick resolution around the event position, or around the saved
	 * window position when mouse_event is null. A MouseMove "ObjectSelection" message goes out
	 * when something is picked, and once more on the first move that picks nothing, so the
	 * receiver sees the pointer leave. Returns the mode bits handled by obProcessSelection, or 0
	 * when nothing was picked.
	 */
	static int ProcessMouseOver( GlgObject top_vp, GlgObject vp, int modes, MouseEvent mouse_event )
	{

		GlgObject selection = GlgHUtil.XCreateSelection(
				mouse_event != null ? mouse_event.getX() : GlgTooltipLastWinX,
				mouse_event != null ? mouse_event.getY() : GlgTooltipLastWinY,
				(int) ( (GlgDDataValue) GlgGlobal.pick_resolution ).value, top_vp, vp );

		if ( selection != null || was_sent )
		{
			GlgObject MessageObject;
			MessageObject = GetEventMessage( false );
			GlgResUtil.obSetTypedResourceGen( MessageObject, "ButtonIndex", 2, 0., false,
					false );
			GlgResUtil.obSetTypedResourceGen( MessageObject, "EventLabel", 1, "", false, false );
			GlgResUtil.obSetTypedResourceGen( MessageObject, "Format", 1, "ObjectSelection",
					false, false );
			GlgResUtil.obSetTypedResourceGen( MessageObject, "FullOrigin", 1, "", false, false );

			if ( vp.name != null )
			{
				GlgResUtil.obSetTypedResourceGen( MessageObject, "Origin", 1, vp.name, false,
						false );

				if ( ( (GlgViewport) vp ).input_callback_vp != null )
					GlgIHUtil.SetFullOrigin( MessageObject, vp,
							( (GlgViewport) vp ).input_callback_vp );
			}
			else
				GlgResUtil.obSetTypedResourceGen( MessageObject, "Origin", 1, "", false, false );

			// The shared message's ObjectRef points at the selection only for the send; object and
			// from_name are restored afterwards so the cached message does not keep the selection.
			GlgObject ObjectRef = (GlgObject) GlgResUtil.obGetTypedResourceGen(MessageObject,
					"ObjectRef", 4, true, false, false );

			( (GlgResourceReference) ObjectRef ).object = selection;
			String saved_from_name = ( (GlgResourceReference) ObjectRef ).from_name;

			( (GlgResourceReference) ObjectRef ).from_name = "SelectionArray";

			GlgIHUtil.UpdateSendMessage( vp, MessageObject, "MouseMove", null, false );
			( (GlgResourceReference) ObjectRef ).object = null;
			( (GlgResourceReference) ObjectRef ).from_name = saved_from_name;
			was_sent = (selection != null);
		}

		if ( selection == null )
			return 0;

		return obProcessSelection( selection, modes, top_vp, 0, null );
	}

	/**
	 * Walks the picked objects in order, stopping at the first enabled, visible one for which
	 * obProcessTooltip handles at least one mode, and returns that object's flags or 0.
	 * last_obj.ptr is cleared first so it stays null unless a promiscuous message is built.
	 */
	static int obProcessSelection( GlgObject selection, int modes, GlgObject top_vp, int button,
			GlgObjectRef last_obj )
	{
		int mode_flags = 0;
		int size;

		if ( last_obj != null )
			last_obj.ptr = null;

		// Type 10 is a list, anything else a dynamic array.
		size = selection.type == 10 ? ( (GlgList) selection ).size : ( (GlgDynArray) selection ).size;

		// Resets the cursor; the array starts at -1 because the loop pre-increments before
		// reading, so index 0 is read first.
		if ( selection.type == 10 )
			( (GlgList) selection ).current_index = ( (GlgList) selection ).start;
		else
			( (GlgDynArray) selection ).current_index = -1;

		for ( int n = 0; n < size; n++ )
		{
			Object object;
			GlgObject obj;

			if ( selection.type == 10 )
				object = ( (GlgList) selection ).lsGetElemSetNext();
			else
				object = ( (GlgDynArray) selection ).array[++( (GlgDynArray) selection ).current_index];

			obj = (GlgObject) object;

			if ( obj.enabled && obIsVisible( obj ) )
			{
				mode_flags = obProcessTooltip( obj, obj, modes, top_vp, button,
						last_obj );
				if ( mode_flags != 0 )
					break;
			}
		}

		return mode_flags;
	}

	/**
	 * Mode bits: 0x02 tooltip, 0x04 MouseOverState, 0x08 MouseOverEvent, 0x20 MouseClickState and
	 * MouseClickToggle, 0x10 MouseClickEvent, 0x40 send the tooltip event without showing a label.
	 * Returns the bits handled; bits not handled are passed to the parent recursively, stopping
	 * below top_vp. For example, modes 0x06 on an object with only a tooltip returns 0x02 and
	 * retries its parent with 0x04.
	 */
	static int obProcessTooltip( GlgObject obj, GlgObject event_obj, int modes,
			GlgObject top_vp, int button, GlgObjectRef last_obj )
	{
		String tooltip = null;
		int mode_flags = 0;

		if ( obj == null || modes == 0 )
			return 0;

		if ( ( modes & 0x02 ) != 0 )
		{
			// Flag 8 on the top viewport makes the object's name serve as the tooltip instead of
			// its TooltipString.
			if ( ( ( (GlgViewport) top_vp ).tooltip & 8 ) != 0 )
				tooltip = obj.name;
			else if ( obj.hasTooltip )
				tooltip = (String) GlgResUtil.obGetTypedResourceGen( obj, "TooltipString",
						1, false, false, false );

			if ( tooltip != null )
			{
				// A viewport of type 13 whose handler is a button handler gets no tooltip here
				// unless 0x40 is set; button tooltips are shown by type 1 of TooltipCallback
				// instead.
				if ( ( modes & 0x40 ) != 0
						|| ( obj.type != 13 ||
						( (GlgViewport) obj ).handler == null ||
						!( (GlgFunction) ( (GlgViewport) obj ).handler ).IsButtonHandler() ) )
				{
					mode_flags |= 0x02;
					if ( ( modes & 0x40 ) != 0 || PopupTooltip( tooltip, top_vp, 2 ) )
						SendMouseEvent( top_vp, obj, event_obj, "ObjectTooltip", tooltip, 0,
								last_obj );
				}
			}
		}

		// The highlight and event resources are only looked up on objects whose hasTooltip flag is
		// set.
		if ( obj.hasTooltip )
		{
			if ( ( modes & 0x04 ) != 0 )
			{
				GlgObject move_hl = GlgResUtil.obGetTypedResource( obj,
						"MouseOverState", 2, 2, false, false );
				if ( move_hl != null )
				{
					mode_flags |= 0x04;
					PopupMoveHighlight( move_hl, ( (GlgViewported) obj ).viewport );
				}
			}

			if ( ( modes & 0x08 ) != 0 )
			{
				String move_event = (String) GlgResUtil.obGetTypedResourceGen(obj,
						"MouseOverEvent", 1, false, false, false );
				if ( move_event != null )
				{
					mode_flags |= 0x08;
					PopupMoveEvent( top_vp, obj, event_obj, move_event, last_obj );
				}
			}

			if ( ( modes & 0x20 ) != 0 )
			{
				GlgObject click_hl = GlgResUtil.obGetTypedResource( obj,
						"MouseClickState", 2, 2, false, false );
				if ( click_hl != null )
				{
					mode_flags |= 0x20;
					PopupClickHighlight( click_hl, ( (GlgViewported) obj ).viewport );
				}

				GlgObject click_tog = GlgResUtil.obGetTypedResource( obj,
						"MouseClickToggle", 2, 2, false, false );
				if ( click_tog != null )
				{
					mode_flags |= 0x20;
					ToggleClick( click_tog, ( (GlgViewported) obj ).viewport );
				}
			}

			if ( ( modes & 0x10 ) != 0 )
			{
				String click_event = (String) GlgResUtil.obGetTypedResourceGen(obj,
						"MouseClickEvent", 1, false, false, false );

				if ( click_event != null )
				{
					mode_flags |= 0x10;
					PopupClickEvent( top_vp, obj, event_obj, click_event, button,
							last_obj );
				}
			}
		}

		// Recurses only while bits remain unhandled and the object is enabled and not the top
		// viewport; a parent equal to top_vp ends the walk.
		if ( mode_flags != modes && obj != top_vp && obj.enabled )
		{
			GlgObject parent = GlgHUtil.obGetParent( obj );

			if ( parent != top_vp )
				mode_flags |= obProcessTooltip( parent, event_obj, modes & ~mode_flags, top_vp,
						button, last_obj );
		}

		return mode_flags;
	}

	/**
	 * Clearing TimerVP and TimerType makes a callback that still arrives return at once.
	 */
	static void StopTooltipTimer()
	{
		if ( TooltipTimerID != 0 )
		{
			GlgSwing.StopTimer( TooltipThread );
			TooltipTimerID = 0;
			TimerVP = null;
			TimerType = 0;
		}
	}

	/**
	 * Saves the event position in window and screen coordinates; the screen origin is taken as
	 * (0,0) when the widget is not showing. Type 2 uses mouse_timeout, others button_timeout, both
	 * in seconds; e.g. 0.3 gives (0.3+0.000001)*1000 = 300.001, cast to 300 ms.
	 */
	static void RestartTooltipTimer( GlgObject vp, int type, MouseEvent mouse_event )
	{
		StopTooltipTimer();

		if ( mouse_event != null && mouse_event instanceof MouseEvent )
		{
			Point win_pos = ( (Component) ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget ).isShowing()
					? ( (Component) ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget ).getLocationOnScreen() : new Point( 0, 0 );
			GlgTooltipLastWinX = mouse_event.getX();
			GlgTooltipLastWinY = mouse_event.getY();

			GlgTooltipLastRootX = win_pos.x + GlgTooltipLastWinX;
			GlgTooltipLastRootY = win_pos.y + GlgTooltipLastWinY;
		}

		int msec = type == 2 ? (int) ( 1000 * ( ( (GlgDDataValue) GlgGlobal.mouse_timeout ).value + .000001 ) ) : (int) ( 1000 * ( ( (GlgDDataValue) GlgGlobal.button_timeout ).value + .000001 ) );
		GlgSwing.StartTimer( TooltipThread, msec, true );
		TooltipTimerID = 1;
		TimerVP = vp;
		TimerType = type;
	}

	/**
	 * A null vp clears everything; otherwise only state tied to that viewport. Timer and tooltip
	 * are always checked, while the flags choose which highlights and events are also erased.
	 */
	static void AbortTooltip( GlgObject vp, boolean erase_move, boolean erase_move_event,
			boolean erase_click )
	{
		if ( vp == null || vp == TimerVP )
			StopTooltipTimer();

		if ( vp == null || vp == TooltipVP )
			EraseTooltip();

		if ( erase_move && ( vp == null || vp == MoveHighlightVP ) )
			EraseMoveHighlight();

		if ( erase_move_event && ( vp == null || vp == MoveEventVP ) )
			EraseMoveEvent();

		if ( erase_click )
		{
			if ( vp == null || vp == ClickHighlightVP )
				EraseClickHighlight();

			if ( vp == null || vp == ClickEventVP )
				EraseClickEvent();
		}
	}

	/**
	 * Timer state is copied and cleared before the work, so a timer restarted during the work is
	 * not wiped afterwards.
	 */
	static void TooltipCallback()
	{
		int type = TimerType;
		GlgObject vp = TimerVP;

		TooltipTimerID = 0;
		TimerType = 0;
		TimerVP = null;

		if ( type == 0 || vp == null )
			return;

		switch ( type )
		{
		case 1:
		{
			String tip;

			// A button tooltip already shown for this viewport is left as is.
			if ( TooltipType == 1 )
				if ( TooltipVP == vp )
					break;

			GlgObject event_obj = (GlgObject) ( (GlgViewport) vp ).hdata;

			if ( event_obj == null || ( tip = GlgButtonHandler.GetTooltip( event_obj ) ) == null )
				break;

			if ( PopupTooltip( tip, vp, 1 ) )
				SendMouseEvent( vp, vp, vp, "ButtonTooltip", tip, 0, null );

		}
		break;

		case 2:
		{
			// Finds the nearest viewport up the chain with tooltip mode enabled and runs a
			// tooltip-only mouse-over at the saved position.
			GlgObject top_vp = GetTooltipViewport( vp, 0x02 );
			if ( top_vp != null )
				ProcessMouseOver( top_vp, vp, 0x02, null );
		}
		break;

		default:
			GlgGlobal.ErrorHandler( "Invalid default case.", true );
		}
	}

	/**
	 * Writes 0 into the held state resource and redraws its viewport before forgetting it.
	 */
	static void EraseMoveHighlight()
	{
		if ( MoveHighlightObj == null )
			return;

		GlgResUtil.obSetTypedResourceGen( MoveHighlightObj, null, 2,
				0., false, false );
		( (GlgViewport) MoveHighlightVP ).vpUpdateDraw();
		MoveHighlightObj = null;
		MoveHighlightVP = null;
	}

	/**
	 * Returning early for the same attribute avoids a redraw on every mouse move over one object.
	 */
	static void PopupMoveHighlight( GlgObject attr, GlgObject vp )
	{
		if ( attr == MoveHighlightObj )
			return;

		EraseMoveHighlight();

		GlgResUtil.obSetTypedResourceGen( attr, null, 2, 1., false, false );
		( (GlgViewport) vp ).vpUpdateDraw();

		MoveHighlightObj = attr;
		MoveHighlightVP = vp;
	}

	static void EraseClickHighlight()
	{
		if ( ClickHighlightObj == null )
			return;

		GlgResUtil.obSetTypedResourceGen( ClickHighlightObj, null, 2,
				0., false, false );
		( (GlgViewport) ClickHighlightVP ).vpUpdateDraw();

		ClickHighlightObj = null;
		ClickHighlightVP = null;
	}

	/**
	 * Reads the current value as a cached GlgDouble, returns it to the cache, then writes the
	 * flipped value: 1 becomes 0, anything else becomes 1.
	 */
	static void ToggleClick( GlgObject attr, GlgObject vp )
	{
		GlgDouble obj = (GlgDouble) GlgResUtil.obGetTypedResourceGen( attr, null, 2,
				true, false, false );
		if ( obj == null )
			return;

		double value = obj.dvalue;

		if ( obj != null )
		{
			GlgUtil.FreeCacheObject( GlgGlobal.double_array, obj );
			obj.dvalue = 0.0;
		}

		value = value == 1 ? 0 : 1;

		GlgResUtil.obSetTypedResourceGen( attr, null, 2, value, false, false );
		( (GlgViewport) vp ).vpUpdateDraw();
	}

	/**
	 * Unlike the move highlight, the previous click highlight is always erased and reset, even
	 * when it is the same attribute.
	 */
	static void PopupClickHighlight( GlgObject attr, GlgObject vp )
	{
		EraseClickHighlight();

		GlgResUtil.obSetTypedResourceGen( attr, null, 2, 1., false, false );
		( (GlgViewport) vp ).vpUpdateDraw();

		ClickHighlightObj = attr;
		ClickHighlightVP = vp;
	}

	/**
	 * State is recorded only for sent messages; a promiscuous one is handed back through last_obj
	 * and does not mark the object as current.
	 */
	static void PopupMoveEvent( GlgObject vp, GlgObject event_obj, GlgObject obj, String event_name,
			GlgObjectRef last_obj )
	{
		if ( event_obj == MoveEventObj )
			return;

		SendMouseEvent( vp, event_obj, obj, "MouseOver", event_name, 0, last_obj );

		if ( last_obj == null )
		{
			MoveEventObj = event_obj;
			MoveEventVP = vp;
		}
	}

	/**
	 * Sends MouseOver with no label and no object so the receiver learns the pointer left the last
	 * object.
	 */
	static void EraseMoveEvent()
	{
		if ( MoveEventVP == null )
			return;

		SendMouseEvent( MoveEventVP, null, null, "MouseOver", null, 0, null );
		MoveEventObj = null;
		MoveEventVP = null;
	}

	static void PopupClickEvent( GlgObject vp, GlgObject event_obj, GlgObject obj, String event_name,
			int button, GlgObjectRef last_obj )
	{
		SendMouseEvent( vp, event_obj, obj, "MouseClick", event_name, button, last_obj );

		if ( last_obj == null )
			ClickEventVP = vp;
	}

	/**
	 * Sends a MouseRelease with no object to the viewport that last got a click event.
	 */
	static void EraseClickEvent()
	{
		if ( ClickEventVP == null )
			return;

		SendMouseEvent( ClickEventVP, null, null, "MouseRelease", null, 0, null );
		ClickEventVP = null;
	}

	/**
	 * With last_obj null the shared message is filled, sent through UpdateSendMessage, and its
	 * references cleared again. With last_obj set, a fresh message gets the action in "Action" and
	 * is returned in last_obj.ptr unsent, its references left in place.
	 */
	static void SendMouseEvent( GlgObject vp, GlgObject event_obj, GlgObject obj, String event_action,
			String event_name, int button, GlgObjectRef last_obj )
	{
		boolean promiscuous = last_obj != null;

		GlgObject message = GetEventMessage( promiscuous );

		GlgResUtil.obSetTypedResourceGen( message, "Format", 1, "CustomEvent", false, false );
		GlgResUtil.obSetTypedResourceGen( message, "ButtonIndex", 2, button, false, false );
		GlgResUtil.obSetTypedResourceGen( message, "EventLabel", 1, event_name != null ? event_name : "", false,
				false );
		GlgResUtil.obSetTypedResourceGen( message, "FullOrigin", 1, "", false, false );

		// FullOrigin is filled only for a sent message: from the viewport when there is no event
		// object, from the object when it has a name; an unnamed object leaves it empty.
		if ( ( (GlgViewport) vp ).input_callback_vp != null && !promiscuous )
		{
			if ( event_obj == null )
				GlgIHUtil.SetFullOrigin( message, vp, ( (GlgViewport) vp ).input_callback_vp );
			else if ( event_obj.name != null )
				GlgIHUtil.SetFullOrigin( message, event_obj, ( (GlgViewport) vp ).input_callback_vp );
		}

		String origin_name = (event_obj != null && event_obj.name != null) ? event_obj.name
				: "";
		GlgResUtil.obSetTypedResourceGen( message, "Origin", 1, origin_name, false, false );

		GlgObject ObjectRef = (GlgObject) GlgResUtil.obGetTypedResourceGen(message,
				"ObjectRef", 4, true, false, false );
		( (GlgResourceReference) ObjectRef ).object = event_obj;

		GlgObject OrigObjectRef = (GlgObject) GlgResUtil.obGetTypedResourceGen( message,
				"OrigObjectRef", 4, true, false, false );
		( (GlgResourceReference) OrigObjectRef ).object = obj;

		if ( promiscuous )
		{
			GlgResUtil.obSetTypedResourceGen( message, "Action", 1, event_action, false, false );
			last_obj.ptr = message;
		}
		else
		{
			GlgIHUtil.UpdateSendMessage( vp, message, event_action, null, false );
			( (GlgResourceReference) ObjectRef ).object = null;
			( (GlgResourceReference) OrigObjectRef ).object = null;
		}
	}

	/**
	 * Returns the message cached in GlgGlobal.MessageObject, building it on first use;
	 * force_create builds an uncached one that later events cannot overwrite. Each message gets
	 * OrigObjectRef, EventLabel and ButtonIndex on top of what CreateMessage provides.
	 */
	static GlgObject GetEventMessage( boolean force_create )
	{
		GlgObject message;

		if ( GlgGlobal.MessageObject != null && !force_create )
			return GlgGlobal.MessageObject;

		message = GlgIHUtil.CreateMessage( null );

		GlgObject obj = new GlgResourceReference( "OrigObject", null, message );

		( (GlgResourceReference) obj ).object = null;
		obj.name = "OrigObjectRef";
		( (GlgContainer) message ).Add( obj, 0, 0, null, null );

		obj = new GlgSDataValue( (String) null );
		obj.name = "EventLabel";
		( (GlgContainer) message ).Add( obj, 0, 0, null, null );

		obj = new GlgDDataValue( 0. );
		obj.name = "ButtonIndex";
		( (GlgContainer) message ).Add( obj, 0, 0, null, null );

		if ( !force_create )
			GlgGlobal.MessageObject = message;

		return message;
	}

	/**
	 * Sends the selection as a MouseClick "ObjectSelection" message even when it is null, then
	 * handles click modes: button 1 gets click state and click event, other buttons only the click
	 * event.
	 */
	static void obProcessSelectionEvent( GlgObject vp, GlgObject selection, int button )
	{
		int modes;

		GlgObject message = GetEventMessage( false );
		GlgResUtil.obSetTypedResourceGen( message, "ButtonIndex", 2, button, false, false );
		GlgResUtil.obSetTypedResourceGen( message, "Origin", 1, "", false, false );

		GlgResUtil.obSetTypedResourceGen( message, "EventLabel", 1, "", false, false );
		GlgResUtil.obSetTypedResourceGen( message, "Format", 1, "ObjectSelection", false, false );

		GlgObject ObjectRef = (GlgObject) GlgResUtil.obGetTypedResourceGen(message,
				"ObjectRef", 4, true, false, false );

		( (GlgResourceReference) ObjectRef ).object = selection;
		String saved_from_name = ( (GlgResourceReference) ObjectRef ).from_name;
		( (GlgResourceReference) ObjectRef ).from_name = "SelectionArray";

		GlgIHUtil.UpdateSendMessage( vp, message, "MouseClick", null, false );
		( (GlgResourceReference) ObjectRef ).object = null;
		( (GlgResourceReference) ObjectRef ).from_name = saved_from_name;

		modes = button == 1 ? 0x20 | 0x10 : 0x10;
		if ( selection != null )
			obProcessSelection( selection, modes, vp, button, null );
	}

	/**
	 * Announces removal with an empty ObjectTooltip event before taking the label out of the top
	 * window.
	 */
	static void EraseTooltip()
	{
		if ( TooltipType != 0 )
		{
			SendMouseEvent( TooltipTopVP, null, null, "ObjectTooltip", "", 0, null );

			( (Container) ( (GlgScreen) ( (GlgViewport) TooltipTopVP ).screen ).widget ).remove( TooltipLabel );

			TooltipType = 0;
			TooltipVP = null;
			TooltipTopVP = null;
			TooltipLabel = null;
		}
	}

	/**
	 * Runs under Lock(7). A new label is made each time, colored from the Swing look and feel or
	 * black on pale yellow, and placed 16 pixels right of and below the saved pointer position,
	 * converted to top window coordinates. Its preferred size is read after adding it, then the
	 * label is moved to fit. Returns true whenever vp is non-null.
	 */
	static boolean PopupTooltip( String tooltip, GlgObject vp, int type )
	{
		if ( vp == null )
			return false;

		GlgObject.Lock( 7, false );

		EraseTooltip();

		TooltipLabel = new GlgAWTTooltipLabel( "empty" );
		TooltipLabel.setAlignment( Label.CENTER );

		Color tooltip_foreground;
		Color tooltip_background;
		if ( GlgGlobal.use_swing )
		{
			tooltip_background = UIManager.getColor( "ToolTip.background" );
			tooltip_foreground = UIManager.getColor( "ToolTip.foreground" );
			TooltipLabel.setFont( UIManager.getFont( "ToolTip.font" ) );
		}
		else
		{
			tooltip_foreground = new Color( 0, 0, 0 );
			tooltip_background = new Color( 1, 1, 0.707103f );
		}
		TooltipLabel.setForeground( tooltip_foreground );
		TooltipLabel.setBackground( tooltip_background );
		TooltipLabel.setText( tooltip );

		TooltipTopVP = ( (GlgViewported) GlgXScreen.GetTopScreen( ( (GlgViewport) vp ).screen ) ).viewport;

		Point win_pos = ( (Component) ( (GlgScreen) ( (GlgViewport) TooltipTopVP ).screen ).widget ).isShowing()
				? ( (Component) ( (GlgScreen) ( (GlgViewport) TooltipTopVP ).screen ).widget ).getLocationOnScreen() : new Point( 0, 0 );
		int x = GlgTooltipLastRootX - win_pos.x + 16; // Offset from the pointer
		int y = GlgTooltipLastRootY - win_pos.y + 16;

		TooltipLabel.setBounds( x, y, 20, 20 );

		Container win = (Container) ( (GlgScreen) ( (GlgViewport) TooltipTopVP ).screen ).widget;
		win.add( TooltipLabel, 0 );
		TooltipLabel.setVisible( true );

		Dimension lab_size = TooltipLabel.getPreferredSize();

		Toolkit toolkit = GlgGlobal.toolkit;
		Dimension screen_size = toolkit.getScreenSize();
		Dimension win_size = win.getSize();
		Point p = win_pos;
		// The visible area is the window's screen bounds clipped to the screen: left and top at
		// least 0, right and bottom at most the screen size.
		int window_minx = p.x > 0 ? p.x : 0;
		int window_miny = p.y > 0 ? p.y : 0;
		int window_maxx = screen_size.width < p.x + win_size.width
				? screen_size.width : p.x + win_size.width;
		int window_maxy = screen_size.height < p.y + win_size.height
				? screen_size.height : p.y + win_size.height;

		int window_width = window_maxx - window_minx;
		int window_height = window_maxy - window_miny;

		int right_edge = GlgTooltipLastRootX + 16 + lab_size.width;
		int bottom_edge = GlgTooltipLastRootY + 16 + lab_size.height;

		if ( window_width > 0 && window_height > 0 )
		{
			// Flips the label to the left of the pointer. E.g. pointer at root x 1000, label 200
			// wide, window_maxx 1100: right_edge 1216 exceeds 1100, so x moves 216 left and the
			// label spans 800 to 1000. It is pinned to the left edge if that would cross
			// window_minx, or when it is wider than the area.
			if ( right_edge > window_maxx )
			{
				if ( lab_size.width >= window_width )
					x = window_minx - win_pos.x;
				else
					x = ( x - ( 16 + lab_size.width ) + win_pos.x >= window_minx ) ? x - ( 16 + lab_size.width )
									: window_minx - win_pos.x;
			}

			// Above the pointer the gap grows by 5 pixels, and touching the bottom edge already
			// triggers the flip.
			if ( bottom_edge >= window_maxy )
			{
				if ( lab_size.height >= window_height )
					y = window_miny - win_pos.y;
				else
					y = ( y - ( 16 + lab_size.height + 5 ) + win_pos.y >= window_miny ) ? y
							- ( 16 + lab_size.height + 5 ) : window_miny - win_pos.y;
			}
		}

		TooltipLabel.setBounds( x, y, lab_size.width, lab_size.height );
		TooltipType = type;
		TooltipVP = vp;

		GlgObject.Unlock();

		return true;
	}

	/**
	 * In run mode 1, viewports inside the main drawing area get no tooltip. Otherwise climbs
	 * parent screens to the first viewport whose tooltip flags include mode; reaching a top shell
	 * viewport without a match gives null, but the flags are checked first, so a top shell
	 * viewport can itself match.
	 */
	static GlgObject GetTooltipViewport( GlgObject vp, int mode )
	{
		GlgObject found_vp = null;

		if ( GlgGlobal.run_mode == 1 && GlgHUtil.obIsChildOf( vp, GlgGlobal.main_drawing_area_vp ) )
			return null;

		for ( found_vp = vp; found_vp != null; found_vp = vpGetParentVP( found_vp ) )
		{
			if ( ( ( (GlgViewport) found_vp ).tooltip & mode ) != 0 )
				break;
			if ( ( (GlgScreen) ( (GlgViewport) found_vp ).screen ).top_shell_type != 0 )
				return null;
		}

		return found_vp;
	}

	static GlgObject vpGetParentVP( GlgObject vp )
	{
		GlgObject parent_screen = ( (GlgScreen) ( (GlgViewport) vp ).screen ).parent_screen;

		return parent_screen == null ? null : ( (GlgViewported) parent_screen ).viewport;
	}

	/**
	 * Climbs parent screens until a screen with nonzero top_shell_type or with no parent.
	 */
	static GlgObject vpGetTopVP( GlgObject vp )
	{
		GlgObject tvp;

		for ( tvp = vp; ( (GlgScreen) ( (GlgViewport) tvp ).screen ).top_shell_type == 0; )
		{
			GlgObject parent_screen = ( (GlgScreen) ( (GlgViewport) tvp ).screen ).parent_screen;

			if ( parent_screen == null )
				return tvp;
			else
				tvp = ( (GlgViewported) parent_screen ).viewport;
		}

		return tvp;
	}

	/**
	 * Any invisible or disabled object on the way up makes the result false; the walk ends with
	 * true at a type 13 viewport in a top shell or at the root.
	 */
	static boolean obIsVisible( GlgObject obj )
	{
		GlgObject pObj = obj;

		while ( pObj != null )
		{
			if ( !pObj.visible )
				return false;

			if ( !pObj.enabled )
				return false;

			if ( pObj.type == 13
					&& ( (GlgScreen) ( (GlgViewport) pObj ).screen ).top_shell_type != 0 )
				return true;

			pObj = GlgHUtil.obGetParent( pObj );
		}

		return true;
	}

	/**
	 * With Swing the text goes to the widget's own tooltip; otherwise the shared tooltip timer is
	 * created or counted.
	 */
	static void SetTooltip( GlgObject vp, GlgObject event_obj )
	{
		String tooltip;
		if ( ( tooltip = GlgButtonHandler.GetTooltip( event_obj ) ) == null )
			return;

		if ( GlgGlobal.use_swing )
		{
			GlgSwing.SetToolTipText( ( (GlgScreen) ( (GlgViewport) vp ).screen ).widget,
					tooltip );
		}
		else
			StartTooltipThread();
	}

	static void UnsetTooltip( GlgObject vp, GlgObject event_obj )
	{
		if ( GlgGlobal.use_swing )
			return;

		if ( GlgButtonHandler.GetTooltip( event_obj ) != null )
			StopTooltipThread( vp );
	}

	/**
	 * The timer is created once; every call only raises the count.
	 */
	static void StartTooltipThread()
	{
		TooltipThreadRefCount++;

		if ( TooltipThread == null )
			TooltipThread = GlgSwing.CreateTimer( 500, false, new GlgTooltipThreadClass() );
	}

	static void StopTooltipThread( GlgObject vp )
	{
		TooltipThreadRefCount--;

		if ( TooltipThread != null )
			AbortTooltip( vp, false, false, false );
	}

	/**
	 * The first delay uses RepeatTimeout, and a missing or non-positive value means no repeat at
	 * all. Later delays use RepeatInterval, falling back to 100 ms.
	 */
	static void StartButtonRepeatTimer( GlgObject vp, boolean first_time )
	{
		StopButtonRepeatTimer();

		GlgObject event_obj = (GlgObject) ( (GlgViewport) vp ).hdata;

		if ( event_obj == null )
			return;

		int msec;
		GlgObject rtimeout = (GlgObject) GlgResUtil.obGetTypedResourceGen(event_obj,
				first_time ? "RepeatTimeout" : "RepeatInterval", 4, false, false,
				false );

		if ( rtimeout == null || ( (GlgDDataValue) rtimeout ).value <= 0 )
		{
			if ( first_time )
				return;
			msec = 100;
		}
		else
			msec = (int) ( 1000 * ( ( (GlgDDataValue) rtimeout ).value + .000001 ) );

		if ( ButtonRepeatThread == null )
			StartButtonRepeatThread();

		GlgSwing.StartTimer( ButtonRepeatThread, msec, true );
		ButtonRepeatTimerID = 1;
		ButtonRepeatObject = vp;
		ButtonRepeatVP = vp;
	}

	static void StopButtonRepeatTimer()
	{
		if ( ButtonRepeatObject != null )
		{
			ButtonRepeatObject = null;
		}

		if ( ButtonRepeatTimerID != 0 )
		{
			GlgSwing.StopTimer( ButtonRepeatThread );
			ButtonRepeatTimerID = 0;
			ButtonRepeatVP = null;
		}
	}

	static void StartButtonRepeatThread()
	{
		ButtonRepeatThread = GlgSwing.CreateTimer( 500, false, new GlgButtonRepeatThreadClass() );
	}

	/**
	 * Sends "Activate" with the button's event object, then rearms with RepeatInterval, so repeats
	 * continue until StopButtonRepeatTimer clears the state.
	 */
	static void ButtonRepeatCallback()
	{
		if ( ButtonRepeatObject == null || ButtonRepeatTimerID == 0 )
			return;

		ButtonRepeatTimerID = 0;

		if ( ButtonRepeatVP != ButtonRepeatObject )
		{
			ButtonRepeatObject = null;
			return;
		}

		GlgObject vp = ButtonRepeatVP;

		GlgObject event_obj = (GlgObject) ( (GlgViewport) vp ).hdata;

		if ( event_obj == null )
			return;

		GlgIHUtil.UpdateSendMessage( vp, event_obj, "Activate", null, false );

		StartButtonRepeatTimer( vp, false );
	}
}
