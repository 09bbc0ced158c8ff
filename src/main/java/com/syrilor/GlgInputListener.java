package com.syrilor;

/**
* All input event callbacks must implement the GlgInputListener interface.
*/
public interface GlgInputListener
{
  /**
   * Called on an input event.
   */
  void InputCallback( GlgObject top_obj, GlgObject poly );
}
