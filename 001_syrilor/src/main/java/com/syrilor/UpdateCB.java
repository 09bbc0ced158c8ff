/*
 * Handles an action event by passing two fixed strings, the first built by concatenation, and true
 * to GlgObject.Display; the event itself is not read.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateCB implements ActionListener {
    public void actionPerformed( ActionEvent ev )
    {
           GlgObject.Display( "HMH!Uppmlju!w/!" +
                              "5/3" +
                              "!)xxx/hfomphjd/dpn*",
                              "Gsff!Dpnnvojuz!Fejujpo!gps!Opo.Dpnnfsdjbm!Vtf/",
                              true );
    }
}
