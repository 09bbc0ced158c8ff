/*
 * Relays a selection to the listener on the viewport's select_callback_vp, passing the
 * GlgDynArray's backing array, or null when no data came, plus the global selection button.
 */
package com.syrilor;

class GlgMainSelectCallback implements GlgCallback
{
    public void Callback( GlgObject obj, Object data, int id )
    {
		GlgObject vp;
		GlgSelectListener callback;

		if ( ( ( vp = ( (GlgViewport) obj ).select_callback_vp ) == null ) ||
			 ( ( callback = ( (GlgViewport) vp ).select_callback ) == null ) )
		{
			GlgGlobal.ErrorHandler( "Invalid select callback.", 
		  							true );
			return;
		}
    
		GlgObject selection_array = (GlgObject)data;
	
		callback.SelectCallback( 
					vp, 
					selection_array != null ? ((GlgDynArray)selection_array).array : null,
					GlgGlobal.SelectionButton );
    }
}
