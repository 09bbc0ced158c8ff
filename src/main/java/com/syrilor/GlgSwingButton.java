/*
 * Builds a JButton that keeps its GlgScreen and forwards each event it processes and each paint,
 * after Swing's own handling, to GlgXScreen.MainEH with this button and that screen.
 */
package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.PaintEvent;

import javax.swing.JButton;

class GlgSwingButton extends javax.swing.JButton
			implements GlgPaintComponent
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    GlgSwingButton( GlgObject screen, String text )
    {
        super( text );
        /* All event types except hierarchy and hierarchy bounds events. */
        enableEvents( -98305L );

        scr = ( GlgScreen ) screen;
    }

    /**
     * A 5 by 5 minimum lets layouts shrink the button below its text size.
     */
    public Dimension getMinimumSize()
    {
        return new Dimension( 5, 5 );
    }

    protected void processEvent( AWTEvent e )
    {
         super.processEvent( e );
         GlgXScreen.MainEH( this, scr, e, null );
    }

    public void PaintComponent( Graphics g )
    {
        paintComponent( g );
     }

    public void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        // The paint is wrapped as a PaintEvent carrying the clip bounds, and the Graphics is
        // passed along with it.
        GlgXScreen.MainEH( this, scr, new PaintEvent( this, PaintEvent.PAINT,
                           g.getClipBounds() ), g );
    }
}
