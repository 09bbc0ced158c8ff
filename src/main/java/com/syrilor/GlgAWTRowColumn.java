/*
 * Provides a Panel laid out by a default GridLayout, which places its children in one row. Each
 * processed event and each paint request go to GlgXScreen.MainEH with the screen given at
 * construction. Printing draws the screen's viewport under the lock, then calls the inherited
 * print.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.PaintEvent;

class GlgAWTRowColumn extends Panel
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
    // The unlock in finally runs even if drawing throws.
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

GlgAWTRowColumn( GlgObject screen )
{
    super( new GridLayout() );

    // All events except the hierarchy ones.
    enableEvents( -98305L );
    scr = (GlgScreen)screen;
}

} /* End of GlgAWTRowColumn */
