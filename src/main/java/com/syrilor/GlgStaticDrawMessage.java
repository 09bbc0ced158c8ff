/*
 * Carries the state of one drawing pass: the object to draw, the AWT Graphics, the pixmap area and
 * flags, a stream object and an origin offset.
 */
package com.syrilor;

import java.awt.Graphics;

class GlgStaticDrawMessage extends GlgBaseDrawMessage
{
  GlgObject  drawObject;
  Graphics graphics;
  boolean pixmapDirty;
  boolean redrawAll;
  boolean custom_size;
  int pixmap_x, pixmap_y;
  int pixmap_width, pixmap_height;
  GlgObject ps_stream;
  boolean static_pass, border_pass;
  double origin_x, origin_y, origin_z;

  /**
   * index is kept from construction, because init() does not touch it.
   */
  GlgStaticDrawMessage( int msgType )
  {
    super( msgType );
  }

  /**
   * Sets each field here to null, false or zero and then lets the base class reset its own, so a
   * reused message carries no values from its last use.
   */
  GlgMessage init()
  {
    drawObject = null;

    graphics = null;

    pixmapDirty = false;
    redrawAll = false;
    custom_size = false;
    pixmap_x = pixmap_y = pixmap_width = pixmap_height = 0;
    ps_stream = null;
    static_pass = border_pass = false;
    origin_x = origin_y = origin_z = 0.;

    return super.init();
  }
}
