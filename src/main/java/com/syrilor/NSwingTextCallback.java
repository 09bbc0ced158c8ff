/*
 * Passes Swing document edits on to an AWT TextListener, so one handler written for AWT text
 * events also reacts to typing in a Swing text component.
 */
package com.syrilor;

import java.awt.event.TextListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//for responding to text value change

class NSwingTextCallback implements DocumentListener {
   TextListener handler;

   NSwingTextCallback(TextListener handler)
   {
      this.handler = handler;
   }

   /**
    * Inserts and removals both pass null instead of a TextEvent, so the handler must not read its
    * argument; changedUpdate fires only for attribute changes and is ignored.
    */
   public void insertUpdate(DocumentEvent e) { handler.textValueChanged(null); }

   public void removeUpdate(DocumentEvent e) { handler.textValueChanged(null); }

   public void changedUpdate(DocumentEvent e) {}

}
