/*
 * A label that shows tooltip text inside a black one-pixel border. It cancels the tooltip through
 * GlgXTooltip.AbortTooltip on a key press, a mouse press, a mouse exit, or any mouse move or drag
 * after the first.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class GlgAWTTooltipLabel extends Label
{
    static final long serialVersionUID = 0L;

    boolean first_time = true;

    @Override protected void processEvent(AWTEvent ev)
    {
	super.processEvent(ev);

	switch( ev.getID() )
	{
	  case MouseEvent.MOUSE_MOVED:
	  case MouseEvent.MOUSE_DRAGGED:
	    // The first move or drag only clears first_time and breaks; each later one falls through
	    // to the abort call below.
	    if( first_time )
	    {
		first_time = false;
		break;
	    }
	  case KeyEvent.KEY_PRESSED:
	  case MouseEvent.MOUSE_PRESSED:
	  case MouseEvent.MOUSE_EXITED:
	    GlgXTooltip.AbortTooltip(null, true, true, false);
  	}
    }

    public void paint( Graphics g )
    {
	super.paint(g);

	/* Put a border around it. */
	Dimension d = getSize();
	g.setColor(new Color(0.0f, 0.0f, 0.0f));
	// Using width - 1 and height - 1 keeps the outline inside the component, because drawRect
	// covers width + 1 pixels.
	g.drawRect(0, 0, d.width - 1, d.height - 1);
    }

    GlgAWTTooltipLabel(String text)
    {
	super(text);
	// A mask of -1 sets every bit, so processEvent receives every event type.
	enableEvents(-1L);
    }
}
