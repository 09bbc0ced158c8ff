/*
 * Adapts the extended traversal callback so each visited object is handed to an object action.
 */
package com.syrilor;

//--------------------------------------------------------------------------
class GlgTraverseObjectsFunctionExt extends GlgTraverseObjectsFunction
                                    implements GlgTraverseFunctionExt
{
    public boolean ActionExt( GlgObject object, Object argument,
                              GlgMessage msg )
    {
        // The argument must implement GlgObjectActionInterfaceExt or the cast throws; only the
        // object is passed on, not the message.
        GlgObjectActionInterfaceExt action =
             (GlgObjectActionInterfaceExt) argument;

        return action.ActionExt( object );
    }
}
