/*
 * Callback interface that receives a viewport and a message object.
 */
package com.syrilor;

public interface GlgCacheInterface {
    public void InputCallback( GlgObject viewport, GlgObject message_obj );
}
