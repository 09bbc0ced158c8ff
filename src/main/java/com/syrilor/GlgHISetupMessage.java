/*
 * A setup message that also carries parent transforms and a parent viewport, both cleared by init.
 */
package com.syrilor;

class GlgHISetupMessage extends GlgSetupMessage
{
    GlgObject parent_xforms;
    GlgObject parent_vp;

    GlgHISetupMessage(int type)
    {
        super(type);
    }

    GlgMessage init()
    {
        parent_xforms = null;
        parent_vp = null;

        return super.init();
    }

} // End GlgHISetupMessage
