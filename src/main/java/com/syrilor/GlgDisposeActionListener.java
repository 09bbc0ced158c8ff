package com.syrilor;

import java.awt.Window;

// Disposes the given window when run.

  class GlgDisposeActionListener implements Runnable {
    Window window;

    GlgDisposeActionListener(Window window) {
      this.window = window;
    }

    public void run() {
      window.dispose();
      // The reference is dropped after disposal. Running again throws NullPointerException.
      window = null;
    }
  }
