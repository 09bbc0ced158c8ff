package com.syrilor;

import java.awt.Graphics;
import java.awt.Rectangle;

class GlgUpdateViewportsMessage extends GlgMessage {
    int vpX;
    int vpY;
    int vpFlags;
    GlgObject vpObject;
    Graphics /* AWT */vp_graphics;
    Rectangle /* AWT */vp_clip_rect;

    GlgUpdateViewportsMessage(int class_id) {
	super(class_id);
    }

    /**
     * Clears the position, flags, object, and the AWT graphics and clip references, then runs the
     * base reset.
     */
    @Override
    GlgMessage init() {
	vpX = 0;
	vpY = 0;
	vpFlags = 0;
	vpObject = null;
	vp_graphics = null;
	vp_clip_rect = null;

	return super.init();
    }
}
