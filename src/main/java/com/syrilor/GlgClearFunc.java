/*
 * Traversal action that clears each visited object's dirty flag and always returns true.
 */
package com.syrilor;

class GlgClearFunc implements GlgTraverseFunction {
    public boolean Action(GlgObject object, Object cd) {
        object.dirty = false;
        return true;
    }
}
