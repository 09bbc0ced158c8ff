/*
 * Dispatches a hierarchy event from a viewport to the listener stored on that viewport's callback
 * viewport, packing the event type, the reference object and its instance into a GlgHierarchyData.
 */
package com.syrilor;

class GlgMainHierarchyCallback implements GlgCallback {
    static
    GlgHierarchyData HierarchyData = null;


    public void Callback( GlgObject viewport, Object call_data, int call_type)
    {
	GlgHierarchyListener callback = null;
	GlgObject callback_vp = ( ( GlgViewport) viewport ).h_callback_vp;

	if( callback_vp != null )
	    callback = (( GlgViewport) callback_vp ).h_callback;

	if( callback_vp == null || callback == null )
	{
	    GlgGlobal.ErrorHandler( "Invalid hierarchy CB callback.",
			     true );
	    return;
	}

	GlgObject object = ( GlgObject ) call_data;
	GlgObject subobject = ( ( GlgReference) object ).instance_obj;
	GlgHierarchyData cb_data;

	// The shared data object is reused under the class lock; while another call, nested or on
	// another thread, still holds it, a fresh object is used instead.
	synchronized( GlgMainHierarchyCallback.class ) {
	    if( HierarchyData == null )
		HierarchyData = new GlgHierarchyData();

	    if( HierarchyData.busy )
		cb_data = new GlgHierarchyData();
	    else
	    {
		cb_data = HierarchyData;
		cb_data.busy = true;  
	    }
	}

	cb_data.condition = call_type;
	cb_data.object = object;
	cb_data.subobject = subobject;

	callback.HierarchyCallback( callback_vp, cb_data );

	cb_data.busy = false;
    }
}
