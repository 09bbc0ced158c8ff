package com.syrilor;

/**
* Drawing readiness callbacks must implement the GlgReadyListener interface.
*/
public interface GlgReadyListener
{
  /**
   * Called when the drawing is ready.
   */
  void ReadyCallback( GlgObject viewport );
}
