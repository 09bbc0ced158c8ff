package com.syrilor;

import java.awt.CheckboxGroup;

/**
 * Checkbox group that holds a reference to its owning screen.
 */
class GlgAWTCheckboxGroup extends CheckboxGroup
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    GlgAWTCheckboxGroup( GlgObject screen )
    {
	super();

	scr = (GlgScreen)screen;
    }
}
