/*
 * Holds a named callback: a name, the GlgHandler it links to, and an args object. Message 5 links
 * the handler by looking the name up in the global link table. Messages 6, 7, 19 and 20 wrap the
 * message in a pooled GlgCallEvent and pass it to the handler's EntryPoint. Serialization stores
 * only the name, so a read-in function has no handler until it is linked again.
 */
package com.syrilor;

public class GlgFunction extends GlgObject implements GlgInterface, GlgNameInterface {
	String name;
	GlgHandler func;
	/**
	 * Clone passes this reference along unchanged, so clones share the same args object.
	 */
	Object args;

	public String GetSearchName()
	{
		return this.name;
	}

	public GlgFunction(String name, GlgHandler func, Object args)
	{
		type = 5;
		class_level = 0;

		this.name = name;
		this.func = func;
		this.args = args;
	}

	/**
	 * The handler is cloned, while name and args are passed as references.
	 */
	public GlgObject Clone(GlgMessage msg)
	{
		return new GlgFunction(this.name, (this.func == null ? null : this.func.Clone()),
				this.args);
	}

	GlgFunction(GlgMessage msg)
	{
		type = 5;
		class_level = 0;

		fnReadWrite(msg);
	}

	/**
	 * Only the name is written or read; func is left as it is.
	 */
	int fnReadWrite(GlgMessage msg)
	{
		if (((GlgSLMessage)msg).stream.stream_type == 35)
			((GlgSLMessage)msg).stream.WriteString(this.name);
		else
			this.name = ((GlgSLMessage)msg).stream.ReadString();

		// Older files: rename "MH..." handler names to "Glg...".
		if (msg.index == 36 &&
				((GlgSLMessage)msg).version < 24)
			if (this.name != null && this.name.startsWith("MH"))
				this.name = new StringBuffer("Glg")
						.append(this.name.substring(2)).toString();

		return 0;
	}

	void fnChangeCall(GlgMessage msg)
	{
		SendMessage(msg);
	}

	/**
	 * Message 5 links first and returns 0 without calling if linking fails. Other messages map 6
	 * to event type 2, 7 to 4, and 19 or 20 to 3, with the parent object as the event's object.
	 * The pooled event goes back to call_event_array on every return path.
	 */
	int fnCall(GlgMessage msg)
	{
		GlgCallEvent event = ((GlgDynArray)GlgGlobal.call_event_array).size == 0 ?
				new GlgCallEvent() :
					(GlgCallEvent)GlgUtil.GetCacheObjectFast(GlgGlobal.call_event_array);

				if (msg.index == 5)
				{
					if (fnSetup(((GlgHISetupMessage)msg).object) == 0)
					{
						if (event != null) { GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event); event.init(); event = null; }
						return 0;
					}

					event.type = 1;
					event.object = ((GlgHISetupMessage)msg).object;
				}
				else
				{
					if (this.func == null)
					{
						if (event != null) { GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event); event.init(); event = null; }
						return 0;
					}

					switch (msg.index)
					{
					case 6:
						event.type = 2;
						break;
					case 7:
						event.type = 4;
						break;
					case 19:
					case 20:
						event.type = 3;
						break;
					default: GlgGlobal.ErrorHandler("Invalid default case.", true);
					}

					event.object = GlgHUtil.obGetParent(this);
				}

				event.msg = msg;

				int res = fnCall(event);

				if (event != null) { GlgUtil.FreeCacheObject(GlgGlobal.call_event_array, event); event.init(); event = null; }

				return res;
	}

	/**
	 * "GlgNButton" on a type-13 viewport whose screen widget_type is 2 is looked up as
	 * "GlgButton". On success the table entry's handler is cloned into func and 1 is returned.
	 * Otherwise the name is reported through ErrorHandler and 0 is returned.
	 */
	int fnSetup(GlgObject obj)
	{
		if (this.name != null)
		{
			String name = this.name;

			if ("GlgNButton".equals(name)
					&& obj.type == 13)
				if (((GlgScreen)((GlgViewport)obj).screen).widget_type == 2)
					name = "GlgButton";

			Object value = ((GlgContainer)GlgGlobal.link_table).Find(name,
					0, 0, null, 3);

			if (value != null)
			{
				this.func = ((GlgFunction)value).func.Clone();

				return 1;
			}
		}

		GlgGlobal.ErrorHandler("Can't link function " + this.name, false);

		return 0;
	}

	/**
	 * Returns 1 only when a handler exists and was called.
	 */
	int fnCall(GlgCallEvent event)
	{
		if (this.func == null)
			return 0;

		this.func.EntryPoint(event);

		return 1;
	}

	boolean IsNativeHandler()
	{
		if (this.name != null && this.name.startsWith("GlgN"))
			return true;

		return false;
	}

	boolean IsButtonHandler()
	{
		if (this.func instanceof GlgButtonHandler || this.func instanceof GlgNButtonHandler)
			return true;
		else
			return false;
	}

	public Object GetSpecAttribute(int item_id)
	{
		switch(item_id)
		{
		case 226:
			return this.name;
		case 227:
			return this.func;
		default: GlgGlobal.ErrorHandler("Invalid default case.", true);
		}
		return null;
	}

	public boolean SetSpecAttribute(int item_id, Object value)
	{
		switch(item_id)
		{
		case 226:
			this.name = (String)value;
			return true;
		case 227:
			this.func = (GlgHandler)value;
			return true;
		default:
			GlgGlobal.ErrorHandler("Invalid default case.", true);
		}
		return false;
	}

	public int SendMessage(GlgMessage msg)
	{
		switch(msg.index)
		{
		case 35:
			return this.fnReadWrite(msg);
		case 5:
		case 6:
		case 7:
		case 19:
		case 20:
			return this.fnCall(msg);
		}
		return 0;
	}
}
