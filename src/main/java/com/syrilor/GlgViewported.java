package com.syrilor;

/**
 * Base class for objects that keep a reference to their viewport.
 */

class GlgViewported extends GlgXformed
{

    /**
     * Read by image drawing to reach its screen, and by the window adapter on close.
     */
    GlgObject viewport;
}
