/*
 * When an action fires, hides the held frame if one is set, then clears both frame and thread.
 */
package com.syrilor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgObjectThread implements ActionListener
{
    Frame frame;
    Object thread;

    public void actionPerformed( ActionEvent e )
    {
	if( frame != null )
	{
	    frame.setVisible(false);
	    frame = null;
	}
	thread = null;
    }
}
