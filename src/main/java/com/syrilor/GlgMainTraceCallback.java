/*
 * Routes an AWT event to the trace listener of trace_callback_vp when id is 1, and to the trace2
 * listener of trace2_callback_vp for any other id; a missing viewport or listener is reported as
 * an error.
 */
package com.syrilor;

import java.awt.AWTEvent;

class GlgMainTraceCallback implements GlgCallback
{
	static GlgTraceData TraceData = null;

    public void Callback( GlgObject obj, Object message, int id )
    {
		GlgViewport vp;
		GlgTraceListener callback;
		
		if ( id == 1 )
		{
			vp = (GlgViewport)((GlgViewport)obj).trace_callback_vp;
			callback = ( vp == null ? null : vp.trace_callback );
		}
		else
		{
			vp = (GlgViewport)((GlgViewport)obj).trace2_callback_vp;
			callback = ( vp == null ? null : vp.trace2_callback );
		}
		
		if ( ( vp == null ) || ( callback == null ) )
		{  
			GlgGlobal.ErrorHandler( "Invalid trace" +
						( id == 2 ? "2 " :" " ) +
		  				"callback.", true );		
			return;
		}

		// One static GlgTraceData is made on first use and refilled on later calls, so a listener
		// that keeps it sees it overwritten by the next event.
		if ( TraceData == null )
		
			TraceData = new GlgTraceData( obj, ((GlgScreen)((GlgViewport)obj).screen).widget,
			                              (AWTEvent)message );
    
		else
		{
			TraceData.viewport = obj;
			TraceData.widget = ((GlgScreen)((GlgViewport)obj).screen).widget;
			TraceData.event = (AWTEvent)message;
		}

		TraceData.trace2 = ( id == 2 );
		callback.TraceCallback( vp, TraceData );
    }
}
