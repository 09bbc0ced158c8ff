package com.syrilor;

/** Implement this interface in your custom classes to render custom objects
 specified in the drawings. */

public
interface GlgCustomDrawListener
{
    /** Called to render a custom draw primitive in the drawing.

   data - carries additional information about the state of viewport which may be
       useful for rendering.  */
    public void CustomDrawCallback( GlgObject viewport, GlgCustomDrawData data );
}
