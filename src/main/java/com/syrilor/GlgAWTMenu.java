/*
 * Keeps an AWT Menu together with its screen, reachable through scr.
 */
package com.syrilor;

import java.awt.Menu;

class GlgAWTMenu extends Menu
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    GlgAWTMenu( GlgObject screen, String label )
    {
	super( label );

	scr = (GlgScreen)screen;
    }
}
