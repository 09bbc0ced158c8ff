package com.syrilor;

class GlgDrawMessage extends GlgBaseDrawMessage
{
    boolean draw_flag, draw_flag2, draw_flag3;

    GlgDrawMessage( int code )
    {
        super( code );
    }

    /**
     * Clears all three flags, then lets the base message reset its fields.
     */
    GlgMessage init() // virtual
    {
	draw_flag = false;
	draw_flag2 = false;
	draw_flag3 = false;
	return super.init();
    }
}
