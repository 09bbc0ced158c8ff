/*
 * Each ActionEvent delivered to this listener calls GlgXTooltip.ButtonRepeatCallback; the listener
 * keeps no state.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgButtonRepeatThreadClass implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
        GlgXTooltip.ButtonRepeatCallback();
    }
}
