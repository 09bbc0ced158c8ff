/*
 * Delays a GIS image request. StartTimer saves the request, suppresses image drawing and starts a
 * timer. When the timer fires, the saved request goes to the GIS object, unless StopTimer
 * cancelled it first.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgGISCompressor
implements ActionListener {

    GlgObject gis_obj;
    String request;
    Object timer;
    boolean enabled;

    GlgGISCompressor( GlgObject gis_obj )
    {
	this.gis_obj = gis_obj;
        double interval = 1000. * ( (GlgDDataValue)
				  GlgGlobal.gis_compression_interval ).value;
	// Rounds the milliseconds half away from zero, so 1.0005 s is 1000.5 ms and becomes 1001.
	interval = interval < 0. ? (int) ( interval - .5 ) :
				   (int) ( interval + .5 );
	timer = GlgSwing.CreateTimer( (int) interval, false, this );
    }

    void StartTimer( String request )
    {
	this.request = request;
	GlgSwing.StartTimer( timer, 0, false );
	enabled = true;
	( (GlgImage) ( (GlgGIS) gis_obj ).image_obj ).suppress_draw = true;
    }

    void StopTimer()
    {
	if( enabled )
	{
	    GlgSwing.StopTimer( timer );
	    request = null;
	}
	enabled = false;
    }

    public void actionPerformed( ActionEvent e )
    {
	( (GlgGIS) gis_obj ).giSetImageURL( request, null );
	enabled = false;
    }
}
