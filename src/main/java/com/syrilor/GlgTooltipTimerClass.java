/*
 * Forwards each action event it receives to the static GlgXTooltip.TooltipCallback and keeps no
 * state.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgTooltipTimerClass implements ActionListener
{
  public void actionPerformed( ActionEvent e )
  {
   GlgXTooltip.TooltipCallback(); 
  }

}
