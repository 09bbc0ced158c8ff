package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.PaintEvent;

import javax.swing.JTextArea;

/**
 * An extended Java Swing text area.
 **/
class GlgSwingTextArea extends JTextArea implements GlgPaintComponent
{
    /**
     * Fixed ID; scr is transient, so it is null after deserialization.
     */
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    @Override
    public void PaintComponent( Graphics g )
    {
	// Runs the same path as a Swing repaint, so the text is drawn before MainEH gets the paint
	// event.
	paintComponent( g );
    }

    /**
     * Override paintComponent.
     **/
    @Override
	public void paintComponent( Graphics g )
    {
	// Paint current widget state.
	super.paintComponent( g );

	// Do whatever needs to be done in response to the repaint event.
	GlgXScreen.MainEH( this, scr, new PaintEvent( this, PaintEvent.PAINT,
				       g.getClipBounds() ), g );
    }

    GlgSwingTextArea( GlgObject app_scr )
    {
	// Enable all events except hierarchy events.
	enableEvents( ~( AWTEvent.HIERARCHY_EVENT_MASK | AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK ) );

	// app_scr must be a GlgScreen or null; any other type throws ClassCastException.
	scr = (GlgScreen) app_scr;
    }

    /**
     * Define the return value of getMinimumSize().
     **/
    @Override
	public Dimension getMinimumSize()
    {
	return new Dimension( 5, 5 );
    }

    /**
     * Override processEvent in order to generate SyriLor events and pass them on to
     * the object's event handler.
     **/
    @Override
	protected void processEvent( AWTEvent event )
    {
	// Swing and its listeners handle the event before MainEH gets it.
	super.processEvent( event );
	GlgXScreen.MainEH( this, scr, event,  null );
    }
}
