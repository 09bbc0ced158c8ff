package com.syrilor;

import javax.swing.ButtonGroup;

/* ButtonGroup that keeps a reference to its GLG screen.
 */

class GlgSwingButtonGroup extends ButtonGroup
{
    static final long serialVersionUID = 0L;

    /**
     * scr is transient, so a deserialized group has it null.
     */
    transient GlgScreen scr;

    GlgSwingButtonGroup( GlgObject screen )
    {
	scr = ( GlgScreen ) screen;
    }
}
