package com.syrilor;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.event.ItemEvent;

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

    /**
     * AWT turns the old checkbox off without an event: it reports it, as a Swing button group's
     * button does. It is reported before it is turned off: turning it off repaints it at once, and
     * its handler's update would set it on again from a state not yet turned off.
     */
    public void setSelectedCheckbox( Checkbox box )
    {
	Checkbox old = getSelectedCheckbox();
	if( old != null && old != box && old.getCheckboxGroup() == this )
	    old.dispatchEvent( new ItemEvent( old, ItemEvent.ITEM_STATE_CHANGED, old.getLabel(),
					      ItemEvent.DESELECTED ) );
	super.setSelectedCheckbox( box );
    }
}
