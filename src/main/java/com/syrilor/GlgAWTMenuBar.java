/*
 * Keeps an AWT MenuBar together with its screen through scr.
 */
package com.syrilor;

import java.awt.MenuBar;

class GlgAWTMenuBar extends MenuBar
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    GlgAWTMenuBar( GlgObject screen )
    {
	super();

	scr = (GlgScreen)screen;
    }
}
