/*
 * Forwards input data to the listener on the viewport's input_callback_vp, after
 * GlgIHUtil.SetFullOrigin relates it to both viewports; a missing viewport or listener is reported
 * as an error.
 */
package com.syrilor;

class GlgMainInputCallback implements GlgCallback
{
    public void Callback( GlgObject obj, Object d, int id )
    { 
		GlgObject vp;
		GlgInputListener callback;

		if ( ( ( vp = ( (GlgViewport) obj ).input_callback_vp ) == null ) ||
			 ( ( callback = ( (GlgViewport) vp ).input_callback ) == null ) )
		{
			GlgGlobal.ErrorHandler( "Invalid input callback.", 
		  					true );
			return;
		}

		GlgObject in_data_obj = (GlgObject)d;

		GlgIHUtil.SetFullOrigin( in_data_obj, obj, vp );
		callback.InputCallback( vp, in_data_obj );
    }
}
