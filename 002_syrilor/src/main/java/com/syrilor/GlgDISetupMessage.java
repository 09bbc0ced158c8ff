package com.syrilor;

class GlgDISetupMessage extends GlgSetupMessage
{
    int di_value;
    boolean di_enabled, di_active, di_visible;

    GlgDISetupMessage( int code )
    {
        super( code );
    }

    /**
     * Resets the DI fields first, then lets the base class reset its own.
     */
    GlgMessage init() // virtual
    {
        di_value = 0;
        di_enabled = false;
        di_active = false;
        di_visible = false;
        return super.init();
    }
}
