package com.syrilor;

class GlgMainCustomDrawCallback implements GlgCallback
{
	/**
	 * The data object of the most recent call; each call fills a new instance. Listeners must not
	 * keep it after the callback returns.
	 */
	static GlgCustomDrawData CustomDrawData = null;

    public void Callback( GlgObject obj, Object message, int id )
    {
		GlgCustomDrawData d = null;
		GlgViewport vp = (GlgViewport)obj;
		GlgScreen screen;
		GlgCustomDrawListener callback = vp.custom_draw_callback;

		if ( callback == null )
		{
			GlgGlobal.ErrorHandler( "Invalid custom draw callback.", 
		  					true );
			return;
		}

		screen = (GlgScreen)vp.screen;

	// Fill CustomDrawData.

		d = new GlgCustomDrawData();
		CustomDrawData = d;

		d.viewport = obj;
		d.widget = screen.widget;
		d.graphics = screen.drawable;

		// With panning active, the scrollbar width is subtracted from both dimensions. Example: a
		// 400-pixel screen with a 16-pixel scrollbar gives 384.
		d.width = vp.pan_active ? screen.width - (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value :
		                          screen.width;
		d.height = vp.pan_active ? screen.height - (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value :
		                           screen.height;

	// Get PS file object, if PostScript is being generated.

		GlgMessage msg = (GlgMessage)message;
		// ps_file is set only in draw mode 2 and is reset to null otherwise, so no stale file
		// carries over.
		if (((GlgBaseDrawMessage)msg).draw_mode == 2)
			d.ps_file = GlgPostScript.PSGetFile( ((GlgStaticDrawMessage)msg).ps_stream);
		else d.ps_file = null;

	// Call the callback.

		callback.CustomDrawCallback( obj, d);
	}
}
