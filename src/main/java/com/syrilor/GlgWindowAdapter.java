/*
 * Passes a window-closing event on as a delete of the held object's viewport, and ignores the
 * event when no object is held.
 */
package com.syrilor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles user-requested termination of the window.
 */

class GlgWindowAdapter extends WindowAdapter
{
    GlgObject scr;

    GlgWindowAdapter( GlgObject scr )
    {
	this.scr = scr;
    }

    public void windowClosing( WindowEvent e )
    {
	if( scr != null )
	    GlgXScreen.ProcessDeleteWindow(((GlgViewported) scr).viewport);
    }
}
