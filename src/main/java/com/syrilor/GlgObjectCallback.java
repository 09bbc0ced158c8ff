package com.syrilor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Timer callback that hides the stored display frame and clears
 * the stored display callback.
 */

class GlgObjectCallback implements ActionListener {
    Frame frame;
    Object timer;

    @Override
    public void actionPerformed(ActionEvent e) {

        /* Hide the frame. */
        if (frame != null) {
            frame.setVisible(false);
            // Dropping the reference means a repeated timer fire does not touch the frame again.
            frame = null;
        }

        // The stored callback is cleared even when no frame was set.
        GlgObject.StoredDisplayCB = null;
        timer = null;
    }

}
