/*
 * Carries one handler call's type, target, AWT event, message and extra data. init clears only
 * type, object, event_viewport, event and message, then returns this.
 */
package com.syrilor;

import java.awt.AWTEvent;

public class GlgCallEvent {
	public byte type;
	public GlgObject object;
	public GlgObject event_viewport;
	public AWTEvent event;
	public GlgObject message;
	public GlgMessage msg;
	public String message_name;
	public Object data1;
	public Object data2;
	public Object data3;
	public Object data4;
	public Object rval;
	public boolean used;

	GlgCallEvent init() {
		type = 0;
		object = null;
		event_viewport = null;
		event = null;
		message = null;
		return this;
	}
}
