package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * Swing Frame.
 **/
class GlgSwingFrame extends JFrame
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    /**
     * The default JFrame constructor leaves the frame hidden and untitled. The parameter shadows
     * the field, hence this.scr.
     */
    GlgSwingFrame( GlgObject scr )
    {
	// Enable all events except hierarchy events.
	enableEvents( ~( AWTEvent.HIERARCHY_EVENT_MASK | AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK ) );

	this.scr = (GlgScreen) scr;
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
