/*
 * Forwards each event this password field processes, and each paint while scr.stream_type is 0, to
 * GlgXScreen.MainEH with the stored GlgScreen.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.PaintEvent;

import javax.swing.JPasswordField;

class GlgSwingPasswordField
    extends JPasswordField
    implements GlgPaintComponent
{
    static final long serialVersionUID = 0;
    transient GlgScreen scr;

    public Dimension getMinimumSize()
    {
	return new Dimension( 5, 5 );
    }

    GlgSwingPasswordField( GlgObject s )
    {
	super();
        // All events except hierarchy events.
        enableEvents(
            ~( AWTEvent.HIERARCHY_EVENT_MASK |
               AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK ) );
        // Throws ClassCastException unless s is a GlgScreen.
        scr = (GlgScreen) s;
    }

    protected void processEvent( AWTEvent event )
    {
        // Swing's own handling and listeners run before MainEH sees the event.
        super.processEvent( event );
        GlgXScreen.MainEH( this, scr, event, null );
    }
    
    public void PaintComponent( Graphics g )
    {
        paintComponent( g );
    }
    
    public void paintComponent( Graphics g )
    {
        super.paintComponent( g );
	// The paint is passed on as a PAINT event covering the clip bounds, along with the live
	// Graphics.
	if( scr.stream_type == 0 )
	    GlgXScreen.MainEH( this, scr,
                               new PaintEvent( this, PaintEvent.PAINT,
                                               g.getClipBounds() ), g );
    }
}
