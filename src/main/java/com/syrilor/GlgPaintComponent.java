package com.syrilor;

import java.awt.Graphics;

/**
 * An interface with a method for custom painting into the given
 * Graphics context.
 */
public interface GlgPaintComponent
{
    public void PaintComponent( Graphics g );
}
