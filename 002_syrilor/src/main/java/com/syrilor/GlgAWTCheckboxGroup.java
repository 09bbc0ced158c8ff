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
     * button does.
     */
    public void setSelectedCheckbox( Checkbox box )
    {
	Checkbox old = getSelectedCheckbox();
	super.setSelectedCheckbox( box );
	if( old != null && old != box && !old.getState() )
	    old.dispatchEvent( new ItemEvent( old, ItemEvent.ITEM_STATE_CHANGED, old.getLabel(),
					      ItemEvent.DESELECTED ) );
    }
}
