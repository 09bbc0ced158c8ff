/*
 * A message that carries a selection box; init nulls the box and then returns the base class's
 * init result.
 */
package com.syrilor;

class GlgBaseSelectionMessage extends GlgMessage
{
    GlgCube sel_box;

    GlgBaseSelectionMessage(int msg_type)
    {
	super(msg_type);
    }

    GlgMessage init()
    {
	sel_box = null;
	return super.init();
    }

}
