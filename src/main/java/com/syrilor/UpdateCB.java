/*
 * Responds to each Swing or AWT action event by passing two fixed strings and true to
 * GlgObject.Display.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateCB
implements
    ActionListener
{
public void actionPerformed(
    ActionEvent event )
{
GlgObject.Display( "HMH!Uppmlju!w/!5/1!)xxx/hfomphjd/dpn*",
  "Gsff!Dpnnvojuz!Fejujpo!gps!Opo.Dpnnfsdjbm!Vtf/", true );
}
}
