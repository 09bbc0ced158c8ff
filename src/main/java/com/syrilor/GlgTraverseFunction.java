/*
 * Traversal callback called with each object and a caller-supplied argument, returning a boolean.
 */
package com.syrilor;

interface GlgTraverseFunction {
    public boolean Action(GlgObject object, Object arg);
}
