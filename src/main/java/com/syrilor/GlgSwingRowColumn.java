package com.syrilor;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.PaintEvent;

import javax.swing.JPanel;

/**
 * An extended Java Swing panel with a grid layout.
 **/
class GlgSwingRowColumn extends JPanel implements GlgPaintComponent
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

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
	super.processEvent( event );
	// Swing and its listeners handle the event before MainEH gets it.
	GlgXScreen.MainEH( this, scr, event,  null );
    }

    /**
     * Override paintComponent in order to generate paint events.
     **/
    @Override
	public void paintComponent( Graphics g )
    {
	super.paintComponent( g );
	// getClipBounds returns null when no clip is set, so the paint event may carry a null
	// rectangle.
	GlgXScreen.MainEH( this, scr, new PaintEvent( this, PaintEvent.PAINT,
				       g.getClipBounds() ), g );
    }

    /**
     * Override print in order to draw the viewport into the printer graphics.
     **/
    @Override
	public void print( Graphics g )
    {
	// Lock and Unlock bracket the viewport drawing. scr must be set, since scr.viewport is read.
	GlgObject.Lock( 81, false );

	try
	{
	    GlgXScreen.vpDrawToGraphics( scr.viewport, g, false, null, false );
	}
	finally
	{
	    GlgObject.Unlock();
	}

	// This runs the normal Swing paint path, so paintComponent and MainEH also draw into the
	// printer graphics.
	super.print( g );
    }

    @Override
    public void PaintComponent( Graphics g )
    {
	paintComponent( g );
    }


    GlgSwingRowColumn( GlgObject app_scr )
    {
	// A default GridLayout puts all children in a single row, one column each.
	super( new GridLayout() );

	// Enable all events except hierarchy events.
	enableEvents( ~( AWTEvent.HIERARCHY_EVENT_MASK | AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK ) );

	scr = (GlgScreen) app_scr;
    }

}
