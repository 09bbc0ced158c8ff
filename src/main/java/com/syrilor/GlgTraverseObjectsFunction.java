package com.syrilor;

class GlgTraverseObjectsFunction implements GlgTraverseFunction
{
    /*  Applies the object action passed as the function data.
    */

    public boolean Action( GlgObject obj, Object action )
    {
	// Throws ClassCastException if the function data is not a GlgObjectActionInterface.
	return ((GlgObjectActionInterface)action).Action( obj );
    }

}
