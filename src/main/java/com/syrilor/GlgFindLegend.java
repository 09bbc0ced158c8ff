/*
 * Traversal callback: an object of type 43 is stored in the GlgObjectRef data and false is
 * returned; any other object returns true.
 */
package com.syrilor;

class GlgFindLegend implements GlgTraverseFunction {
    public boolean Action(GlgObject ptr, Object data, GlgMessage message) {
        if (ptr.object_type == 43) {
            ((GlgObjectRef) data).ptr = ptr;
            return false;
        }

        return true;
    }
};
