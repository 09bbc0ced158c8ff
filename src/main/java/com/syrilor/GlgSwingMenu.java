/*
 * Swing menu holding the GlgScreen it belongs to, cast from the GlgObject passed at construction.
 */
package com.syrilor;

import javax.swing.JMenu;

/**
 * An extended Java Swing menu.
 **/
class GlgSwingMenu extends JMenu
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    GlgSwingMenu( GlgObject app_scr, String text )
    {
	super( text );
	scr = (GlgScreen) app_scr;
    }
}
