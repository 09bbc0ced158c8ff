/*
 * Single-method callback taking a viewport, untyped callback data and an int type.
 */
package com.syrilor;

public interface GlgCallback {
    public void Callback(GlgObject vp, Object cbdata, int type);
}
