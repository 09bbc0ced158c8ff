/*
 * Extends the AWT Button so that each event it processes, after normal AWT handling, and each
 * paint request go to GlgXScreen.MainEH together with the screen given at construction.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.PaintEvent;

class GlgAWTButton extends Button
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
    // Paint is passed on as a synthetic PaintEvent carrying the clip rectangle, along with the
    // Graphics.
    GlgXScreen.MainEH( this, scr, new PaintEvent( this, PaintEvent.PAINT, g.getClipBounds() ), g );
}

GlgAWTButton( GlgObject screen, String label )
{
    super( label );

    // All events except the hierarchy ones.
    enableEvents( -98305L );
    scr = (GlgScreen)screen;
}

} /* End of GlgAWTButton */
