/*
 * A message that carries drawing parameters: scale, mode, flags, an enabled switch, depth and a
 * shadow switch. init resets each of them to zero or false and then returns the base class's init
 * result.
 */
package com.syrilor;

class GlgBaseDrawMessage extends GlgMessage
{
    double draw_scale;
    int draw_mode;
    int draw_flags;
    boolean draw_enabled;
    int draw_depth;
    boolean shadow;

    GlgBaseDrawMessage(int msg_type)
    {
	super(msg_type);
    }

    GlgMessage init()
    {
	draw_scale = 0.0;
	draw_mode = 0;
	draw_flags = 0;
	draw_enabled = false;
	draw_depth = 0;
	shadow = false;
	return super.init();
    }
}
