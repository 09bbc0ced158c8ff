package com.syrilor;

import javax.swing.JMenuBar;

/**
 * An extended Java Swing menu bar.
 **/
class GlgSwingMenuBar extends JMenuBar
{
    static final long serialVersionUID = 0L;

    transient GlgScreen scr;

    /**
     * Only stores the screen; this menu bar forwards no events to MainEH.
     */
    GlgSwingMenuBar( GlgObject app_scr )
    {
	scr = (GlgScreen) app_scr;
    }
}
