package com.syrilor;

import java.awt.Graphics;
import java.io.PrintWriter;

/**
 * Passed to CustomDrawCallback, carrying the viewport's rendering state.
 */
public
class GlgCustomDrawData
{
    public GlgObject viewport;         // Viewport used for custom rendering
    /**
     * Held as Object, so callers cast it to the actual component type.
     */
    public Object widget;
    public Graphics graphics;
    public int width, height;          // width/height of the viewport
    public PrintWriter ps_file;        // PS file handle for PS rendering

}
