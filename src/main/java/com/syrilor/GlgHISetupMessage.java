package com.syrilor;

/**
 * Setup message that carries two optional object references in addition to the base setup data.
 */
class GlgHISetupMessage extends GlgSetupMessage
{
    GlgObject hi_object1;
    GlgObject hi_object2;

    GlgHISetupMessage(int type)
    {
        super(type);
    }

    /**
     * Clears both object references before base initialization and returns the result of that
     * initialization.
     */
    GlgMessage init()
    {
        hi_object1 = null;
        hi_object2 = null;

        return super.init();
    }

} // End GlgHISetupMessage
