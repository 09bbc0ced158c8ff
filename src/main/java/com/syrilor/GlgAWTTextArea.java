/*
 * An AWT text area that passes every event it processes, and every paint, to GlgXScreen.MainEH
 * along with the GlgScreen it was given. A paint becomes a PaintEvent that carries the clip
 * bounds, and the Graphics is handed over with it.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.event.PaintEvent;

class GlgAWTTextArea extends TextArea
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    public Dimension getMinimumSize()
    {
	return new Dimension(5, 5);
    }

    @Override protected void processEvent(AWTEvent e)
    {
	// The standard AWT dispatch to listeners runs before the shared handler gets the event.
	super.processEvent(e);
	GlgXScreen.MainEH(this, scr, e, null);
    }

    @Override public void paint(Graphics g)
    {
	PaintEvent e = new PaintEvent(this, PaintEvent.PAINT, g.getClipBounds());
	GlgXScreen.MainEH(this, scr, e, g);
    }

    GlgAWTTextArea(GlgObject scr_obj)
    {
	// Enabling this event mask lets processEvent receive these event types even when no listeners
	// are registered.
	enableEvents(0xfffffffffffe7fffL);
	// scr_obj must be a GlgScreen, or this cast throws ClassCastException.
	scr = (GlgScreen)scr_obj;
    }
}
