/*
 * Carries six integer and four boolean settings on top of the setup message. init zeroes and
 * clears them all, then returns whatever the base class's init returns.
 */
package com.syrilor;

class GlgDISetupMessage extends GlgSetupMessage
{
    int line_width, draw_mode, di_mode, phase, traverse_mode, point_size;
    boolean force_attr, draw_custom, drawListPresent, force_normal_update;

    GlgDISetupMessage( int code )
    {
        super( code );
    }

    GlgMessage init() // virtual
    {
        line_width = draw_mode = di_mode = phase = traverse_mode = point_size = 0;
        force_attr = false;
        draw_custom = false;
        drawListPresent = false;
        force_normal_update = false;
        return super.init();
    }
}
