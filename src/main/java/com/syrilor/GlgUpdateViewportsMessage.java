/*
 * Message holding a redraw type, mode flag, operation code, viewport list, and an AWT graphics
 * context and clip rectangle; init sets each field to zero or null before the base init.
 */
package com.syrilor;

import java.awt.Graphics;
import java.awt.Rectangle;

class GlgUpdateViewportsMessage extends GlgMessage {
    int redraw_type;
    int mode_flag;
    int op;
    GlgObject vp_list;
    Graphics /* AWT */vp_graphics;
    Rectangle /* AWT */vp_clip_rect;

    GlgUpdateViewportsMessage(int class_id) {
	super(class_id);
    }

    @Override
    GlgMessage init() {
	redraw_type = 0;
	mode_flag = 0;
	op = 0;
	vp_list = null;
	vp_graphics = null;
	vp_clip_rect = null;

	return super.init();
    }
}
