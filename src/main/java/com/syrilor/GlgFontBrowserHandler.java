/*
 * Handler with an empty entry point; Clone shares this instance.
 */
package com.syrilor;

class GlgFontBrowserHandler implements GlgHandler {
  public GlgHandler Clone() {
    return this;
  }

  public void EntryPoint(GlgCallEvent event) {
  }
}
