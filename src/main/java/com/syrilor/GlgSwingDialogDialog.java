package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

/**
 * Swing Dialog.
 **/
class GlgSwingDialogDialog extends JDialog
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    /**
     * The dialog is modeless and owned by frame. The parameter shadows the field, so the
     * assignment needs this.scr.
     */
    GlgSwingDialogDialog( GlgObject scr, Dialog frame )
    {
	super( frame );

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
