/*
 * Adds a draw_object field to the message; init clears it before the base init.
 */
package com.syrilor;

class GlgDrawListMessage extends GlgMessage
{
    GlgObject draw_object;

    GlgDrawListMessage( int code )
    {
        super( code );
    }

    GlgMessage init() // virtual
    {
        draw_object = null;
        return super.init();
    }
}
