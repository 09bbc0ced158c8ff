/*
 * Swing timer listener that forwards each action event to GlgXTooltip.TooltipCallback.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgTooltipThreadClass implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
	GlgXTooltip.TooltipCallback();
    }
}
