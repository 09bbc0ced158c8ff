/*
 * Transfers a GlgScreen's drawing state onto Java2D graphics: quality hints from the anti-aliasing
 * flag, a stroke from the current line type and thickness, and alpha compositing for transparency.
 * Each method returns early, doing nothing or returning null, when the graphics object is not a
 * Graphics2D. IsGraphics2D lets callers test for that case first.
 */
package com.syrilor;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class GlgJava2D {

    static void SetRenderingHints( Graphics _graphics, GlgObject _draw_obj ) {
	if( !( _graphics instanceof Graphics2D ) )
	    return;

	Graphics2D g2d = (Graphics2D) _graphics;

	GlgScreen screen = (GlgScreen) _draw_obj;
	// Anti-aliasing on also turns on dithering and quality rendering; off turns all three toward
	// speed.
	if( screen.anti_aliasing ) {
	    g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
				  RenderingHints.VALUE_ANTIALIAS_ON );
	    g2d.setRenderingHint( RenderingHints.KEY_DITHERING,
				  RenderingHints.VALUE_DITHER_ENABLE );
	    g2d.setRenderingHint( RenderingHints.KEY_RENDERING,
				  RenderingHints.VALUE_RENDER_QUALITY );
	}
	else {
	    g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
				  RenderingHints.VALUE_ANTIALIAS_OFF );
	    g2d.setRenderingHint( RenderingHints.KEY_DITHERING,
				  RenderingHints.VALUE_DITHER_DISABLE );
	    g2d.setRenderingHint( RenderingHints.KEY_RENDERING,
				  RenderingHints.VALUE_RENDER_SPEED );
	}
    }

    static void ChangeLineAttributes( GlgObject _draw_obj ) {
	GlgScreen screen_obj = (GlgScreen) _draw_obj;

	Graphics _graphics = screen_obj.drawable;
	if( !( _graphics instanceof Graphics2D ) )
	    return;

	Graphics2D g2d = (Graphics2D) _graphics;

	// Line type packs the dash index in its low 5 bits and a value that becomes the dash phase
	// above them, taken modulo 768 so the phase stays within 0..23. Negative types become solid.
	// Example: type 70 gives phase 70/32 = 2 and dash index 70%32 = 6.
	int dash_pattern = ( screen_obj.curr_line_type < 0 ) ? 0 :
	    screen_obj.curr_line_type % 768;

	int line_style = dash_pattern / 32;

	dash_pattern = dash_pattern % 32;

	BasicStroke stroke;

	// Thickness below 2 is drawn as 1 pixel with bevel joins. Solid lines get round caps only for
	// odd widths of 3 or more, so 3 is round and 4 is butt. Dashed lines always use butt caps and
	// a miter limit of 10.
	if( dash_pattern == 0 )
	    stroke = new BasicStroke( screen_obj.curr_thickness < 2 ? 1.0f :
				      screen_obj.curr_thickness,
				      screen_obj.curr_thickness >= 3 && 
				      ( screen_obj.curr_thickness % 2 != 0 ) ? 
				      BasicStroke.CAP_ROUND : 
				      BasicStroke.CAP_BUTT,
				      screen_obj.curr_thickness < 2 ?
				      BasicStroke.JOIN_BEVEL :
				      BasicStroke.JOIN_ROUND );
	else
	    stroke = new BasicStroke( screen_obj.curr_thickness < 2 ? 1.0f :
				      screen_obj.curr_thickness,
				      BasicStroke.CAP_BUTT,
				      screen_obj.curr_thickness < 2 ?
				      BasicStroke.JOIN_BEVEL :
				      BasicStroke.JOIN_ROUND,
				      (float) 10.0,
				      GlgGlobal.dash_array[dash_pattern],
				      line_style );

	g2d.setStroke( stroke );    
    }

    /**
     * Returns the previous composite so the caller can restore it by passing it back as
     * _new_alpha_comp1. Otherwise a new composite keeps the old rule with _in_transparency as its
     * alpha.
     */
    static Object SetTransparency( GlgObject _draw_obj, 
				   double _in_transparency,
				   Object _new_alpha_comp1 ) {

	GlgScreen screen_obj = (GlgScreen) _draw_obj;

	Graphics _graphics = screen_obj.drawable;
	if( !( _graphics instanceof Graphics2D ) )
	    return null;

	Graphics2D g2d = (Graphics2D) _graphics;

	AlphaComposite old_alpha_comp = (AlphaComposite) g2d.getComposite();
	if( old_alpha_comp != null ) {
	    if( _new_alpha_comp1 != null )
		g2d.setComposite( (AlphaComposite) _new_alpha_comp1 );
	    else
		g2d.setComposite( AlphaComposite.getInstance( 
							      old_alpha_comp.getRule(), 
							      (float) _in_transparency ) );
	}

	return old_alpha_comp;
    }

    /**
     * True when the screen's current drawable supports Java2D strokes, hints and compositing.
     */
    static boolean IsGraphics2D( GlgObject _object ) {
	GlgScreen screen_obj = (GlgScreen) _object;

	return ( screen_obj.drawable instanceof Graphics2D );
    }

}
