package com.syrilor;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.SwingUtilities;

class GlgGISImageObserver
implements ImageObserver {

    GlgObject gis_obj;
    boolean enabled;

    GlgGISImageObserver( GlgObject gis_obj )
    {
	this.gis_obj = gis_obj;
	enabled = true;
    }

    public boolean imageUpdate( Image img, int infoflags, int x, int y,
				int width, int height )
    {
	// Returning false tells the image producer that no more updates are wanted.
	if( !enabled )
	    return false;

	// Error and abort bits count whatever else is set; other flags match exact values only, and
	// combined ones fall to the default case and keep updates coming.
	final int _infoflags = ( infoflags & ( ERROR | ABORT ) ) != 0 ? ERROR : infoflags;
	switch( _infoflags )
	{
	  case ALLBITS:
	    // The work is moved to the event thread; the final copy lets the anonymous class use the
	    // flags.
	    SwingUtilities.invokeLater( new Runnable() {
	        public void run() { imageUpdateSync( _infoflags ); }} );
	    break;

	  case ERROR:
	  case ABORT:
	    SwingUtilities.invokeLater( new Runnable() {
	        public void run() { imageUpdateSync( _infoflags ); }} );
	    break;

	  default:
	    return true;
	}
	return false;
    }

    void imageUpdateSync( int infoflags )
    {
	// Checked again because an earlier queued call may already have finished this request.
	if( !enabled )
	    return;

	switch( infoflags )
	{
	  case ALLBITS:
	    ( (GlgGIS) gis_obj ).giProcessRequestReady();
	    enabled = false;
	    break;

	  case ERROR:
	  case ABORT:
	    ( (GlgGIS) gis_obj ).giSetObserver( null, 4 );
	    enabled = false;
	    break;

	  default:
	    break;
	}
    }
}
