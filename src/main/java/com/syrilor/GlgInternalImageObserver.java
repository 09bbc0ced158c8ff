/*
 * Forwards AWT image loading notifications to its GlgImage, either directly on the notifying
 * thread or queued to the Swing event thread. Once all bits arrive, or on abort or error when the
 * image suppresses aborts, it disables itself and clears the image's image_observer. After that it
 * answers false, so AWT stops notifying.
 */
package com.syrilor;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.SwingUtilities;

class GlgInternalImageObserver implements ImageObserver
{
GlgImage image;
boolean async;
boolean enabled;

// ----------------------------------------------------------------
GlgInternalImageObserver( GlgImage image )
{
    this.image = image;

    enabled = true; // Until destroyed.

    // An async_mode of -1 defers to the global AsyncImageLoading value; any other nonzero mode
    // forces async handling.
    async = image.async_mode == -1 ? ( ( ( GlgDDataValue )
       GlgGlobal.AsyncImageLoading ).value != 0. ) :
       ( image.async_mode != 0 );
}

// ----------------------------------------------------------------
public boolean imageUpdate( Image obj, int infoflags, int x, int y,
   int width, int height )
{
    if( !enabled )
	return false;

    if( ( ( infoflags & ImageObserver.ABORT ) != 0 ||
          ( infoflags & ImageObserver.ERROR ) != 0 ) &&
          image.suppress_abort )
    {
	enabled = false;
	image.image_observer = null;
	return false;
    }
	
    // Progress-only updates, such as partial pixel data, are acknowledged with true without
    // touching the image.
    if( ( infoflags & ImageObserver.WIDTH ) == 0 &&
        ( infoflags & ImageObserver.HEIGHT ) == 0 &&
        ( infoflags & ImageObserver.ALLBITS ) == 0 &&
        ( infoflags & ImageObserver.ERROR ) == 0 &&
        ( infoflags & ImageObserver.ABORT ) == 0 )
	return true;
	
    int flags = infoflags;

    // In async mode the flags go to the event thread, and the observer is disabled there, in
    // imageUpdateSync, rather than here.
    if( async )
       SwingUtilities.invokeLater( new Runnable() {
	  public void run()
	  {
	      imageUpdateSync( flags, x, y, width, height );
	  }
      } );
    else
    {
	image.imageUpdateSync( flags, x, y, width, height, false );

	if( ( infoflags & ImageObserver.ALLBITS ) != 0 )
	{
	    enabled = false;
	    image.image_observer = null;
	}
    }

    if( ( ( infoflags & ImageObserver.ERROR ) != 0 ) ||
        ( ( infoflags & ImageObserver.ABORT ) != 0 ) )
	return false;

    return true;
}

// ----------------------------------------------------------------
public void imageUpdateSync( int infoflags, int x, int y, int width,
   int height )
{
    // Checked again because queued updates can still run after an earlier one disabled the
    // observer.
    if( !enabled )
	return;

    image.imageUpdateSync( infoflags, x, y, width, height, true );

    if( ( infoflags & ImageObserver.ALLBITS ) != 0 )
    {
	enabled = false;
	image.image_observer = null;
    }
}
}
