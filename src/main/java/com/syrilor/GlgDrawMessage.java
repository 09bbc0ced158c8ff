package com.syrilor;

class GlgDrawMessage extends GlgBaseDrawMessage
{
    boolean update_pending, draw_pending, force_draw, is_clip;
    GlgCube clip_box;
    GlgObject clip_xform;

    GlgDrawMessage( int code )
    {
        super( code );
    }

    /**
     * Clears the four flags, the clip box and the clip xform, then lets the base message reset
     * its fields.
     */
    GlgMessage init() // virtual
    {
	update_pending = false;
	draw_pending = false;
	force_draw = false;
	is_clip = false;
	clip_box = null;
	clip_xform = null;
	return super.init();
    }
}
