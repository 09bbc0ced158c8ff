/*
 * Extends the AWT Panel so that each processed event and each paint request go to
 * GlgXScreen.MainEH with the screen given at construction. Printing draws the screen's viewport
 * into the print Graphics, then calls the inherited print.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.PaintEvent;

class GlgAWTPanel extends Panel
{
static final long serialVersionUID = 0L;

transient GlgScreen scr;

public Dimension getMinimumSize()
{ 
    return new Dimension( 5, 5 ); 
}

protected void processEvent( AWTEvent e )
{
    super.processEvent( e );

    GlgXScreen.MainEH( this, scr, e, null );
}

public void paint( Graphics g )
{
    GlgXScreen.MainEH( this, scr, new PaintEvent( this, PaintEvent.PAINT, g.getClipBounds() ), g );
}

public void print( Graphics g )
{
    // The lock is released in finally, so an exception while drawing cannot leave it held.
    GlgObject.Lock( 80, false );
    try
    {
        GlgXScreen.vpDrawToGraphics( scr.viewport, g, false, null, false );
    }
    finally
    {
        GlgObject.Unlock();
    }

    super.print( g );
}

GlgAWTPanel( GlgObject screen )
{
    super();

    // All events except the hierarchy ones.
    enableEvents( -98305L );
    scr = (GlgScreen)screen;
}

} /* End of GlgAWTPanel */
