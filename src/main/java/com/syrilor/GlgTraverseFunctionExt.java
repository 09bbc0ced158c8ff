/*
 * Extends the traversal callback with ActionExt, which also receives the message and returns a
 * boolean.
 */
package com.syrilor;

//--------------------------------------------------------------------------
interface GlgTraverseFunctionExt extends GlgTraverseFunction
{
    public boolean ActionExt( GlgObject object, Object argument,
                              GlgMessage msg );
}
