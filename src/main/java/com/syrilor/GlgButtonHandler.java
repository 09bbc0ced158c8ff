/*
 * Drives a button widget from a table-based state machine kept in the viewport's handler data
 * (hdata). Setup (call type 1) gathers the viewport's state resources into a message object stored
 * in hdata and picks a button type from 1 to 4. Every later call type returns early while hdata is
 * null. Left-button press and release, enter and exit events, Set/Reset actions and
 * Set/Reset/Activate messages reach TreatEvent, which applies the first matching row of that
 * type's transition table and may send a ValueChanged, Activate or Update message. The static
 * ButtonFocusObject, shared by all buttons, marks the one holding a press so FixStuckButton can
 * release it.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class GlgButtonHandler implements GlgHandler {

    /**
     * Viewport that took the last button-1 press and has seen no release or exit since. It is
     * static, so at most one button among all viewports holds it; release, exit and FixStuckButton
     * clear it.
     */
    static GlgObject ButtonFocusObject = null;


// Button transition tables. Columns:
//  OnState  InState  PressedState    Event_label    New_ON  New_IN  New_PS  Send_message
// "19" - any state in the state columns, no change in the New_* columns.
// Event labels: 501 - press; 502 - release; 504 - enter; 505 - leave;
// 2999/3000 - Set/Reset action; 3001/3002 - Set/Reset message; 3003 - Activate message.

static GlgTableEntry[] PPT = {
/*STATE 1    ENTER     */
  new GlgTableEntry(19, 0,  0,  504,    19,  1,  19, false),
/*STATE 2    LEAVE     */
  new GlgTableEntry(19, 1,  0,  505,    19,  0,  19, false),
/*STATE 3    PRESS     */
  new GlgTableEntry(19, 1,  0,  501,    19, 19,  1, true),
/*STATE 4    PRESS     */
  new GlgTableEntry(19, 0,  0,  501,    19,  1,  1, true),
/*STATE 5    RELEASE   */
  new GlgTableEntry(19, 1,  1,  505,    19,  0,  0, false),
/*STATE 6    RELEASE   */
  new GlgTableEntry(19, 1,  1,  502,    19, 19,  0, false),
/*STATE 7    MSG       */
  new GlgTableEntry(19, 19, 19, 3003,   19, 19, 19, true),

/*last entry, termination      */
  new GlgTableEntry(-1,  -1,  -1,  -1,    -1, -1, -1, false)
};

/**
 * Type 4 table, chosen when OnState is absent and ActOnPress is missing or zero. It differs from
 * PPT (type 3) only in sending the message on release inside a pressed button (row 6) instead of
 * on press. Leaving while pressed (row 5, e.g. In=1, Pressed=1, event 505 gives In=0, Pressed=0)
 * means a later release matches no row and sends nothing.
 */
static GlgTableEntry[] PRT = {
/*STATE 1    ENTER     */
  new GlgTableEntry(19, 0,  0,  504,    19,  1,  19, false),
/*STATE 2    LEAVE     */
  new GlgTableEntry(19, 1,  0,  505,    19,  0,  19, false),
/*STATE 3    PRESS     */
  new GlgTableEntry(19, 1,  0,  501,    19, 19,  1, false),
/*STATE 4    PRESS     */
  new GlgTableEntry(19, 0,  0,  501,    19,  1,  1, false),
/*STATE 5    RELEASE   */
  new GlgTableEntry(19, 1,  1,  505,    19,  0,  0, false),
/*STATE 6    RELEASE   */
  new GlgTableEntry(19, 1,  1,  502,    19, 19,  0, true),
/*STATE 7    MSG       */
  new GlgTableEntry(19, 19, 19, 3003,   19, 19, 19, true),

/*last entry, termination      */
  new GlgTableEntry(-1,  -1,  -1,  -1,    -1, -1, -1, false)
};

/**
 * Rows for OnState 0 and 1. A press flips OnState and sends the message. The Set/Reset rows change
 * OnState in any InState and PressedState; only the message rows send a message.
 */
static GlgTableEntry[] TPT = {
/*STATE 1    ENTER      */
  new GlgTableEntry(0, 0, 0, 504,   19, 1, 19, false),
/*STATE 2    LEAVE      */
  new GlgTableEntry(0, 1, 0, 505,   19, 0, 19, false),
/*STATE 3    PRESS      */
  new GlgTableEntry(0, 1, 0, 501,   1, 19, 1, true),
/*STATE 4    PRESS      */
  new GlgTableEntry(0, 0, 0, 501,   1, 1, 1, true),
/*STATE 5    RELEASE    */
  new GlgTableEntry(0, 1, 1, 505,   19, 0, 0, false),
/*STATE 6    RELEASE    */
  new GlgTableEntry(0, 1, 1, 502,   19, 19, 0, false),

/*STATE 7    ENTER      */
  new GlgTableEntry(1, 0, 0, 504,   19, 1, 19, false),
/*STATE 8    LEAVE      */
  new GlgTableEntry(1, 1, 0, 505,   19, 0, 19, false),
/*STATE 9    PRESS      */
  new GlgTableEntry(1, 1, 0, 501,   0, 19, 1, true),
/*STATE 10   PRESS      */
  new GlgTableEntry(1, 0, 0, 501,   0, 1, 1, true),
/*STATE 11   RELEASE    */
  new GlgTableEntry(1, 1, 1, 505,   19, 0, 0, false),
/*STATE 12   RELEASE    */
  new GlgTableEntry(1, 1, 1, 502,   19, 19, 0, false),

/*STATE 13   Set        */
  new GlgTableEntry(0, 19, 19, 2999,  1, 19, 19, false),
/*STATE 14   Reset      */
  new GlgTableEntry(1, 19, 19, 3000,  0, 19, 19, false),
/*STATE 15   Set msg    */
  new GlgTableEntry(0, 19, 19, 3001, 1, 19, 19, true),
/*STATE 16   Reset msg  */
  new GlgTableEntry(1, 19, 19, 3002, 0, 19, 19, true),

/*last entry, termination      */
  new GlgTableEntry(-1,  -1,  -1,  -1,    -1, -1, -1, false)
};

/**
 * Type 2 table, chosen when OnState exists and ActOnPress is 0. Unlike TPT, a press only sets
 * PressedState and OnState flips on release: On=0, In=1, Pressed=1 with event 502 matches row 6,
 * giving On=1, Pressed=0 and a message.
 */
static GlgTableEntry[] TRT = {
/*STATE 1    ENTER      */
  new GlgTableEntry(0, 0, 0, 504,   19, 1, 19, false),
/*STATE 2    LEAVE      */
  new GlgTableEntry(0, 1, 0, 505,   19, 0, 19, false),
/*STATE 3    PRESS      */
  new GlgTableEntry(0, 1, 0, 501,   19, 19, 1, false),
/*STATE 4    PRESS      */
  new GlgTableEntry(0, 0, 0, 501,   19, 1, 1, false),
/*STATE 5    RELEASE    */
  new GlgTableEntry(0, 1, 1, 505,   19, 0, 0, false),
/*STATE 6    RELEASE    */
  new GlgTableEntry(0, 1, 1, 502,   1, 19, 0, true),

/*STATE 7    ENTER      */
  new GlgTableEntry(1, 0, 0, 504,   19, 1, 19, false),
/*STATE 8    LEAVE      */
  new GlgTableEntry(1, 1, 0, 505,   19, 0, 19, false),
/*STATE 9    PRESS      */
  new GlgTableEntry(1, 1, 0, 501,   19, 19, 1, false),
/*STATE 10   PRESS      */
  new GlgTableEntry(1, 0, 0, 501,   19, 1, 1, false),
/*STATE 11   RELEASE    */
  new GlgTableEntry(1, 1, 1, 505,   19, 0, 0, false),
/*STATE 12   RELEASE    */
  new GlgTableEntry(1, 1, 1, 502,   0, 19, 0, true),

/*STATE 13   Set        */
  new GlgTableEntry(0, 19, 19, 2999,  1, 19, 19, false),
/*STATE 14   Reset      */
  new GlgTableEntry(1, 19, 19, 3000,  0, 19, 19, false),
/*STATE 15   Set msg    */
  new GlgTableEntry(0, 19, 19, 3001, 1, 19, 19, true),
/*STATE 16   Reset msg  */
  new GlgTableEntry(1, 19, 19, 3002, 0, 19, 19, true),

/*last entry, termination      */
  new GlgTableEntry(-1,  -1,  -1,  -1,    -1, -1, -1, false)
};


// Releases the button that still holds the focus; returns true if there was one.
boolean FixStuckButton(boolean fake_up)
{
  GlgObject button_vp;

  button_vp=ButtonFocusObject;

  if (button_vp != null)
  {
    ButtonFocusObject=null;
    // A leave (505) is fed through the table only when the viewport's releaseEvent flag is set. In
    // every table row 5 turns In=1, Pressed=1 into 0 and 0. Teardown passes fake_up true, so only
    // the stored values change, with no redraw or message.
    if (button_vp.releaseEvent)
      TreatEvent(button_vp, 505, fake_up);
    return true;
  }
  return false;
}

// The handler keeps no per-instance state, so the same instance is shared.
@Override
public GlgHandler Clone()
{
  return this;
}

// The entry point to the handler: dispatches the handler callbacks by call type.

@Override
public void EntryPoint(GlgCallEvent call)
{
GlgObject vport;
GlgObject msg, resource_in;
GlgObject on_state_rsrc, in_state_rsrc, pressed_state_rsrc;
GlgObject label_rsrc, active_rsrc, act_on_press_rsrc, tooltip_rsrc;
GlgObject repeat_rsrc, timeout_rsrc;
GlgDouble button_type;
AWTEvent event_msg;
String str;
int t;
GlgObject resource_out;

 vport=call.object;

 switch (call.type)
 {
 // Setup: resources are read from the viewport, and missing ones are replaced by new standalone
 // data values with the same names, so TreatEvent can later find InState and PressedState in the
 // message.
 case 1:
   if (vport.type != 13)
   {
     GlgGlobal.ErrorHandler("Invalid viewport of the handler.", true);
     return;
   }

   on_state_rsrc =GlgResUtil.obGetTypedResource(vport, "OnState", 2, 2, false, true);
   in_state_rsrc =GlgResUtil.obGetTypedResource(vport, "InState", 2, 2, false, true);
   pressed_state_rsrc=GlgResUtil.obGetTypedResource(vport, "PressedState", 2, 2, false, true);
   label_rsrc=GlgResUtil.obGetTypedResource(vport, "LabelString", 2, 1, false, true);
   act_on_press_rsrc  =GlgResUtil.obGetTypedResource(vport, "ActOnPress", 2, 2, false, true);
   active_rsrc=GlgResUtil.obGetTypedResource(vport, "ActiveState", 2, 2, false, true);
   tooltip_rsrc=GlgResUtil.obGetTypedResource(vport, "TooltipString", 2, 1, false, true);
   timeout_rsrc=GlgResUtil.obGetTypedResource(vport, "RepeatTimeout", 2, 2, false, true);

   // RepeatInterval is looked up only when RepeatTimeout exists.
   if (timeout_rsrc != null)
     repeat_rsrc=GlgResUtil.obGetTypedResource(vport, "RepeatInterval", 2, 2, false, true);
   else
     repeat_rsrc=null;

   if (label_rsrc == null)
   {
     label_rsrc=new GlgSDataValue((String) null);
     label_rsrc.name="LabelString";
   }
   // InState and PressedState are forced to 0 whether found or created, so each button starts
   // outside and unpressed.
   if (in_state_rsrc == null)
   {
     in_state_rsrc=new GlgDDataValue(null);
     in_state_rsrc.name="InState";
   }
   ((GlgDDataValue)in_state_rsrc).value=0.0;
   if (pressed_state_rsrc == null)
   {
     pressed_state_rsrc=new GlgDDataValue(null);
     pressed_state_rsrc.name="PressedState";
   }
   ((GlgDDataValue)pressed_state_rsrc).value=0.0;

   // With OnState, an ActOnPress of 0 gives type 2 (TRT), and anything else, including no
   // ActOnPress, gives type 1 (TPT). Without OnState, a nonzero ActOnPress gives type 3 (PPT),
   // otherwise type 4 (PRT). For example, OnState present and ActOnPress 0.0 gives t=2.
   if (on_state_rsrc!= null)
   {
     if (act_on_press_rsrc!= null && (int)((GlgDDataValue)act_on_press_rsrc).value==0)
       t=2;
     else
       t=1;
   }
   else
   {
     if (act_on_press_rsrc!= null && (int)((GlgDDataValue)act_on_press_rsrc).value!=0)
       t=3;
     else
       t=4;
   }

   // A created ActOnPress gets 1 with OnState and 0 without, matching the default types 1 and 4
   // chosen above.
   if (act_on_press_rsrc== null)
   {
     act_on_press_rsrc  =new GlgDDataValue(null);
     act_on_press_rsrc.name="ActOnPress";

     if (on_state_rsrc!= null)
       ((GlgDDataValue)act_on_press_rsrc).value=1.0;
     else
       ((GlgDDataValue)act_on_press_rsrc).value=0.0;
   }

   if (tooltip_rsrc== null)
   {
     tooltip_rsrc=new GlgSDataValue((String) null);
     tooltip_rsrc.name="TooltipString";
   }

   // ButtonType holds t in the message. TreatEvent and call types 6 and 8 read it back to choose
   // the table and the Set/Reset handling.
   resource_in=new GlgDDataValue(null);
   resource_in.name="ButtonType";
   ((GlgDDataValue)resource_in).value=t;

   // OnState is never created here, so for types 3 and 4 the message has none and TreatEvent uses
   // 19 for it.
   msg=GlgIHUtil.CreateMessage(vport);
   ((GlgViewport)vport).hdata=msg;

   GlgResUtil.obSetTypedResourceGen(msg, "Format", 1, "Button", false, false);
   GlgResUtil.obSetTypedResourceGen(msg, "Origin", 1, vport.name, false, false);
   GlgResUtil.obSetTypedResourceGen(msg, "Action", 1, "Activate", false, false);

   if (tooltip_rsrc != null)
     ((GlgContainer)msg).Add(tooltip_rsrc, 0, 0, null, null);
   if (resource_in != null)
     ((GlgContainer)msg).Add(resource_in, 0, 0, null, null);
   if (label_rsrc != null)
     ((GlgContainer)msg).Add(label_rsrc, 0, 0, null, null);
   if (on_state_rsrc != null)
     ((GlgContainer)msg).Add(on_state_rsrc, 0, 0, null, null);
   if (in_state_rsrc != null)
     ((GlgContainer)msg).Add(in_state_rsrc, 0, 0, null, null);
   if (pressed_state_rsrc != null)
     ((GlgContainer)msg).Add(pressed_state_rsrc, 0, 0, null, null);
   if (act_on_press_rsrc != null)
     ((GlgContainer)msg).Add(act_on_press_rsrc, 0, 0, null, null);
   if (active_rsrc != null)
     ((GlgContainer)msg).Add(active_rsrc, 0, 0, null, null);
   if (timeout_rsrc != null)
     ((GlgContainer)msg).Add(timeout_rsrc, 0, 0, null, null);
   if (repeat_rsrc != null)
     ((GlgContainer)msg).Add(repeat_rsrc, 0, 0, null, null);

   GlgXTooltip.SetTooltip(vport, msg);
   break;

 // Teardown releases the focus with fake_up so no message goes out and stops the repeat timer if
 // it belongs to this button. It then removes the tooltip and clears hdata, so later calls return
 // early.
 case 4:
   msg=(GlgObject) ((GlgViewport)vport).hdata;
   if (msg == null)
     return;

   if (vport == ButtonFocusObject)
     FixStuckButton(true);

   if (vport == GlgXTooltip.ButtonRepeatObject)
     GlgXTooltip.StopButtonRepeatTimer();

   GlgXTooltip.UnsetTooltip(vport, msg);
   ((GlgViewport)vport).hdata=null;

   break;

 case 5:
   if (vport == null)
     return;

   msg=(GlgObject) ((GlgViewport)vport).hdata;
   if (msg == null)
     return;

   event_msg=call.event;

   HandleTooltip(vport, msg, event_msg);

   t=event_msg.getID();

   switch (t)
   {
   case MouseEvent.MOUSE_PRESSED:
     // Presses count only on enabled buttons. Button 1 takes the focus before TreatEvent, while
     // buttons 2 and 3 go to ProcessAbortButton.
     if (vport.enabled && !GlgIHUtil.IsDisabled(msg))
     {
       switch (GlgXScreen.GetButton(event_msg))
       {
       case 1:
         ButtonFocusObject=vport;
         TreatEvent(vport, t, false);
         break;

       case 2:
         GlgIHUtil.ProcessAbortButton(event_msg, vport, msg);
         break;
       case 3:
         GlgIHUtil.ProcessAbortButton(event_msg, vport, msg);
         break;
       default:
         break;
       }
     }
     break;

   case MouseEvent.MOUSE_RELEASED:
     // Release is not gated on enabled, so a press begun before disabling still reaches
     // TreatEvent. The repeat timer is stopped before the table is consulted.
     if (GlgXScreen.GetButton(event_msg) == 1)
     {
       ButtonFocusObject=null;
       GlgXTooltip.StopButtonRepeatTimer();
       TreatEvent(vport, t, false);
     }
     break;

   case MouseEvent.MOUSE_ENTERED:
     if (vport.enabled && !GlgIHUtil.IsDisabled(msg))
       TreatEvent(vport, t, false);
     break;

   case MouseEvent.MOUSE_EXITED:
     // Exit always clears the focus and reaches TreatEvent, even when disabled, so the leave rows
     // reset InState and, if pressed, PressedState.
     ButtonFocusObject=null;
     TreatEvent(vport, t, false);
     break;

   case KeyEvent.KEY_PRESSED:
     // Key presses are not handled here but passed with the same call to the parent viewport.
     GlgIHUtil.ProcessParentEvent(GlgHUtil.obGetParent(vport), call);
     break;

   default:
     break;
   }
   break;

 // Actions from a child: standard widget actions come first. For types 1 and 2, Set and Reset use
 // labels 2999/3000, which change OnState without a message; Set while already on matches no row
 // and does nothing. Every other action is forwarded to the parent.
 case 6:
   msg=(GlgObject) ((GlgViewport)vport).hdata;
   if (msg == null)
     return;

   resource_out=call.message;
   str=(String) GlgResUtil.obGetTypedResourceGen(resource_out, "Action", 1, true, false, false);

   // Process actions common to all types of widgets.
   if (GlgIHUtil.ProcessStandardActions(str, vport, msg))
     return;

   button_type = (GlgDouble) GlgResUtil.obGetTypedResourceGen(msg, "ButtonType", 2, true, false, false);
   if (button_type == null)
     return;

   // t is read before the ButtonType double goes to FreeCacheObject and is zeroed; only t is used
   // afterwards.
   t = (int)button_type.dvalue;

   if (button_type != null)
   {
     GlgUtil.FreeCacheObject(GlgGlobal.double_array, button_type);
     button_type.dvalue=0.0;
     button_type=null;
   }

   boolean push_button = t == 1 || t== 2;

   if (push_button)
   {
     if ("Set".equals(str))
     {
       TreatEvent(vport, 2999, false);
       return;
     }
     else if ("Reset".equals(str))
     {
       TreatEvent(vport, 3000, false);
       return;
     }
   }

   GlgIHUtil.SendParentMessage(vport, resource_out);
   break;

 // Named messages: types 1 and 2 accept Set and Reset (3001/3002, which change OnState and send a
 // message), and the other types accept Activate (3003, any state, message only). call.used is set
 // whenever the name is accepted, even if no row then matches.
 case 8:
   msg=(GlgObject) ((GlgViewport)vport).hdata;
   if (msg == null)
   {
     GlgGlobal.ErrorHandler("Can't handle message: setup hierarchy first.", false);
     return;
   }

   button_type = (GlgDouble) GlgResUtil.obGetTypedResourceGen(msg, "ButtonType", 2, true, false, false);
   if (button_type == null)
     return;

   t = (int)button_type.dvalue;

   if (button_type != null)
   {
     GlgUtil.FreeCacheObject(GlgGlobal.double_array, button_type);
     button_type.dvalue=0.0;
     button_type=null;
   }

   push_button = t == 1 || t== 2;

   if (push_button)
   {
     if ("Set".equals(call.message_name))
     {
       TreatEvent(vport, 3001, false);
       call.used=true;
     }
     else if ("Reset".equals(call.message_name))
     {
       TreatEvent(vport, 3002, false);
       call.used=true;
     }
   }
   else
   {
     if ("Activate".equals(call.message_name))
     {
       TreatEvent(vport, 3003, false);
       call.used=true;
     }
   }
   break;

 default:
   break;
 }
}


/**
 * event_label is either an AWT event ID passed straight from EntryPoint or a label from 2999 to
 * 3003. With just_state true only the stored values change: no local change call, redraw or
 * message follows, though the repeat rule below still runs.
 */
static void TreatEvent(GlgObject vport, int event_label, boolean just_state)
{
GlgObject msg;
GlgTableEntry tpt[];
GlgObject on_state_rsrc, pressed_state_rsrc, in_state_rsrc;
int i, t;
int on_state, in_state, pressed_state, new_on_state=19, new_in_state, new_pressed_state;
GlgDouble button_type;
boolean send_message;
boolean changed, repeat;
boolean push_button;
String type;

 msg=(GlgObject) ((GlgViewport)vport).hdata;
 if (msg == null)
   return;

 button_type = (GlgDouble) GlgResUtil.obGetTypedResourceGen(msg, "ButtonType", 2, true, false, false);
 if (button_type == null)
   return;

 t = (int)button_type.dvalue;

 if (button_type != null)
 {
   GlgUtil.FreeCacheObject(GlgGlobal.double_array, button_type);
   button_type.dvalue=0.0;
   button_type=null;
 }

 push_button = t == 1 || t== 2;

 tpt=GetButtonTable(t);

 // On_State is absent in message buttons.
 pressed_state_rsrc=(GlgObject)GlgResUtil.obGetTypedResourceGen(msg, "PressedState", 4, true, false, false);
 in_state_rsrc=(GlgObject)GlgResUtil.obGetTypedResourceGen(msg, "InState", 4, true, false, false);

 if (pressed_state_rsrc == null || in_state_rsrc == null)
 {
     GlgGlobal.ErrorHandler("Reset the handler before running if resource names changed!", false);
     return;
 }

 in_state=(int)(((GlgDDataValue)in_state_rsrc).value);

 pressed_state=(int)(((GlgDDataValue)pressed_state_rsrc).value);

 // OnState is absent for types 3 and 4, whose rows all hold 19 in that column, so the 19
 // placeholder still matches.
 on_state_rsrc=(GlgObject)GlgResUtil.obGetTypedResourceGen(msg, "OnState", 4, false, false, false);
 on_state=(on_state_rsrc != null) ? (int)(((GlgDDataValue)on_state_rsrc).value) : 19;

 type=null;
 new_pressed_state=0;
 new_in_state=0;
 new_on_state=0;
 i=0;
 changed=false;
 repeat=false;

 // Find the appropriate row in the transition table.
 while(tpt[i].on_state != -1)
 {
   // The first matching row wins: its label must equal event_label, and each state column must be
   // 19 or equal the current value. For example, TPT with On=1, In=0, Pressed=0 and 501 passes
   // rows 1 to 9 and matches row 10, giving On=0, In=1, Pressed=1 and a message.
   if ((tpt[i].ev_label == event_label) &&
        (tpt[i].on_state == 19 || tpt[i].on_state == on_state) &&
        (tpt[i].in_state == 19 || tpt[i].in_state == in_state) &&
        (tpt[i].pressed_state == 19 || tpt[i].pressed_state == pressed_state))
      break;
   i++;
 }

 // No matching row: nothing to do.
 if (tpt[i].on_state == -1)
   return;

 // Perform the action
 if (tpt[i].in_state_new != 19)
 {
   // An InState change sets the update type to MouseMove, which is used only for the Update
   // message below.
   new_in_state=tpt[i].in_state_new;
   ((GlgDDataValue)in_state_rsrc).value=new_in_state;
   if (!just_state)
     in_state_rsrc.obChangeLocalVP(vport);

   type="MouseMove";
   changed=true;
 }
 if (tpt[i].pressed_state_new != 19)
 {
   new_pressed_state=tpt[i].pressed_state_new;
   ((GlgDDataValue)pressed_state_rsrc).value=new_pressed_state;
   if (!just_state)
   {
     pressed_state_rsrc.obChangeLocalVP(vport);
     // Only when the screen's widget_type is 2 does a PressedState change also mark the whole
     // viewport and post a change message.
     if (((GlgScreen)((GlgViewport)vport).screen).widget_type == 2)
     {
       ((GlgViewport)vport).vpMarkWholeVP(false);
       GlgMessage.msChange(vport);
     }
   }

   changed=true;
 }

 // OnState is written only for types 1 and 2, the types built with it; the Set/Reset rows exist
 // only in their tables.
 if (tpt[i].on_state_new != 19 && push_button)
 {
   new_on_state=tpt[i].on_state_new;
   ((GlgDDataValue)on_state_rsrc).value=new_on_state;
   if (!just_state)
     on_state_rsrc.obChangeLocalVP(vport);

   changed=true;
 }

 send_message=false;
 if (tpt[i].send_message)
 {
   send_message=true;
   // Repeat starts only for type 3 (PPT) when a matched press sends a message.
   if (t == 3 && tpt[i].ev_label == 501)
     repeat=true;
 }

 if (!just_state)
 {
    // A message row sends ValueChanged for types 1 and 2 and Activate for 3 and 4. Otherwise
    // Update is sent only if a value changed; for example, a leave row sends Update with type
    // MouseMove.
    if (send_message)
      GlgIHUtil.UpdateSendMessage(vport, msg, push_button ? "ValueChanged" : "Activate", null, changed);
    else if (changed)
      GlgIHUtil.UpdateSendMessage(vport, msg, "Update", type, changed);
  }

  if (repeat)
    GlgXTooltip.StartButtonRepeatTimer(vport, true);
}

static GlgTableEntry[] GetButtonTable(int type)
{
  switch(type)
  {
  case 1:
    return TPT;
  case 2:
    return TRT;
  case 3:
    return PPT;
  case 4:
    return PRT;
  default:
    GlgGlobal.ErrorHandler("Invalid button type.", true);
    return null;
  }
}

// Extract TooltipString resource. Return the resource value,
// or null if no tooltip available.
static String GetTooltip(GlgObject msg) {
GlgObject tooltip;
    tooltip=(GlgObject)GlgResUtil.obGetTypedResourceGen(msg, "TooltipString", 4, true, false, false);

    // An empty string counts as no tooltip, like a missing resource or a null value.
    if (tooltip==null || ((GlgSDataValue)tooltip).value == null || ((GlgSDataValue)tooltip).value.length() == 0)
      tooltip=null;

    return (tooltip!= null) ? ((GlgSDataValue)tooltip).value : null;
}

static void HandleTooltip(GlgObject vport, GlgObject msg, AWTEvent event_msg)
{
    // Nothing is done when Swing is in use or GlgXTooltip has no tooltip thread.
    if (GlgGlobal.use_swing)
      return;
    if (GlgXTooltip.TooltipThread == null)
      return;

    int t=event_msg.getID();

    switch (t)
    {
      case MouseEvent.MOUSE_MOVED:
      case MouseEvent.MOUSE_DRAGGED:
        // Motion over the viewport whose TooltipType 1 tooltip is already current does nothing.
        // Otherwise, if this button has tooltip text, any shown tooltip is aborted and the timer
        // restarts for this viewport.
        if (GlgXTooltip.TooltipType == 1 && vport == GlgXTooltip.TooltipVP)
            break;

        if (GetTooltip(msg) == null)
          break;

        GlgXTooltip.AbortTooltip(null, true, true, false);
        GlgXTooltip.RestartTooltipTimer(vport, 1, (MouseEvent)event_msg);
        break;
      // Release and enter abort a shown tooltip, but only for buttons that have tooltip text.
      case MouseEvent.MOUSE_RELEASED:
      case MouseEvent.MOUSE_ENTERED:
        if (GetTooltip(msg) != null)
          GlgXTooltip.AbortTooltip(null, true, true, false);
        break;
    }
}
}
