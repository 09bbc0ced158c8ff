/*
 * Defers disposing a window to the Swing event thread: a one-shot Timer with a 1 ms delay fires
 * actionPerformed there, which stops the timer, disposes the window and drops both references.
 */
package com.syrilor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** Used to dispose windows on the AWT and Swing thread. */
class GlgDisposeTimer implements ActionListener
{
    Window window;
    Timer timer;

    GlgDisposeTimer( Window window )
    {
	this.window = window;
	timer = new Timer( 1, this );
	timer.setRepeats( false );
	timer.start();
    }

    public void actionPerformed( ActionEvent e )
    {
	timer.stop();
	timer = null;
	window.dispose();
	window = null;
    }
}
