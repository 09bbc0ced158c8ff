/*
 * Callback interface that receives one object through HCallback.
 */
package com.syrilor;

public interface GlgHListener
{
    public void HCallback(GlgObject object);
}
