/*
 * Extends the AWT List so that each processed event, after normal handling, and each paint request
 * go to GlgXScreen.MainEH with the screen given at construction. The minimum size is held at 5 by
 * 5.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.List;
import java.awt.event.PaintEvent;

class GlgAWTList extends List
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

GlgAWTList( GlgObject screen )
{
    super();

    // All events except the hierarchy ones.
    enableEvents( -98305L );
    scr = (GlgScreen)screen;
}

} /* End of GlgAWTList */
