package com.syrilor;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

class GlgXImage
{

    /**
     * Attaches to the existing same image, if it exists, or creates a new one.
     */

    static boolean imSetImage( GlgObject image )
    {
	GlgObject real_image;

	if( ((GlgImage) image).is_reference )
	{
	    if( ((GlgImage) image).supplied_image_data )
		return( ((GlgImage) ((GlgImage) image).real_image).open_failed == false );

	    if( (real_image = imMatch( image )) == null )
		real_image = imAddRealImage( image );

	    return imAttachToRealImage( image, real_image );
	}
	else
	    return imRealSet( image );
    }


    /**
     * Detaches a reference image from its real image, or releases the
     * pixmap of a real image.
     */

    static void imUnsetImage( GlgObject image )
    {
	if( ((GlgImage) image).is_reference )
	{
	    if( ((GlgImage) image).supplied_image_data == false )
		imDetachFromRealImage( image );
	}
	else
	    imRealUnset( image );
    }


    /**
     * Creates an actual image object instance and adds it to the pool.
     */

    static GlgObject imAddRealImage( GlgObject image )
    {
	GlgObject real_image;

	real_image = (image == null ? null :
		      image.obCloneTop(2, null ));

	((GlgImage) real_image).is_reference = false;

	((GlgImage) real_image).load_path = ((GlgImage) image).load_path;
	((GlgSDataValue)
         ((GlgDataPoint) ((GlgImage) real_image).file_obj).data_obj).value =
	    ((GlgSDataValue)
             ((GlgDataPoint) ((GlgImage) image).file_obj).data_obj).xf_value;

	((GlgImage) real_image).gis_use = ((GlgImage) image).gis_use;

	GlgHUtil.obSetup( real_image );

	((GlgContainer) GlgGlobal.image_array).Add( real_image,
				0, 0, null, null );
	return real_image;
    }


    /**
     * Attaches the image to the real image and increments its usage count.
     */

    static boolean imAttachToRealImage( GlgObject image, GlgObject real_image )
    {
	((GlgImage) image).real_image = real_image;
	((GlgImage) real_image).usage_count++;

	return( ((GlgImage) real_image).open_failed == false );
    }


    /**
     * Decrements the usage count and deletes the real image from the pool
     * if it's zero.
     */

    static void imDetachFromRealImage( GlgObject image )
    {
	GlgObject real_image;

	real_image = ((GlgImage) image).real_image;
	((GlgImage) image).real_image = null;

	((GlgImage) real_image).usage_count--;

	if( ((GlgImage) real_image).usage_count == 0 )
        {
            real_image.obSoftResetLong( false );

	    if( GlgUtil.cpDeleteObject(GlgGlobal.image_array,
				   real_image ) == false )
            {
                /* Ignore */
            }
        }
    }


    /**
     * Try to find the loaded image that could be reused.
     */

    static GlgObject imMatch( GlgObject image )
    {
	int n_elem;
	Object el;
	GlgObject other;


	if( GlgGlobal.image_array.type == 10 )
	    n_elem = ((GlgList) GlgGlobal.image_array).size;
	else
	    n_elem = ((GlgDynArray) GlgGlobal.image_array).size;

	if( GlgGlobal.image_array.type == 10 )
	    ((GlgList) GlgGlobal.image_array).current_index = ((GlgList) GlgGlobal.image_array).start;
	else
	    ((GlgDynArray) GlgGlobal.image_array).current_index = -1;

	for( int i=0; i<n_elem; i++ )
	{
	    if( GlgGlobal.image_array.type == 10 )
		el = ((GlgList) GlgGlobal.image_array).lsGetElemSetNext();
	    else
		el = ((GlgDynArray) GlgGlobal.image_array).array[++(((GlgDynArray) GlgGlobal.image_array).current_index)];

	    other = (GlgObject) el;

	    if( (((GlgSDataValue) ((GlgDataPoint)
                  ((GlgImage) image).file_obj).data_obj).xf_value == null ?
		 ((GlgSDataValue) ((GlgDataPoint)
                  ((GlgImage) other).file_obj).data_obj).value == null :
		 ((GlgSDataValue) ((GlgDataPoint)
		  ((GlgImage) image).file_obj).data_obj).xf_value. equals(
		  ((GlgSDataValue) ((GlgDataPoint)
		  ((GlgImage) other).file_obj).data_obj).value) ) &&
		(((GlgImage) image).load_path == null ?
		 ((GlgImage) other).load_path == null :
		 ((GlgImage) image).load_path.equals(
		 ((GlgImage) other).load_path) ) )
	    {
		return other;
	    }
	}

	return null;
    }


    /**
     * If it can load the specified image file, properly sets the
     * image object and returns true. Otherwise doesn't change the
     * image object and returns false.
     */

    static boolean imRealSet( GlgObject image )
    {
	String value;
	URL url = null, url2 = null;
        String file;
	String file_name;


	value = ((GlgSDataValue)
		((GlgDataPoint) ((GlgImage) image).file_obj).data_obj).value;

	if( value == null || value.length() == 0 )
	{
	    ((GlgImage) image).open_failed = true;
	    ((GlgImage) image).pixmap = null;

	    if( ((GlgImage) image).gis_use == false )
		GlgGlobal.ErrorHandler("No image file.", false );

	    return false;
	}


	/*
	 * If the URL protocol specified, create absolute URL based
	 * on the path specified.
	 */

	url = GlgUtil.CreateURL( value );

	if( url != null )
	    ((GlgImage) image).pixmap = GlgGlobal.toolkit.getImage( url );
	else if( value.charAt(0) == '/' || value.charAt(0) == '\\' ||
		 GlgGlobal.file_separator == '\\' && value.length() > 1 && 
		 value.charAt(1) == ':' )
	{
	    // Absolute file path.
	}
	else  /* Otherwise, create relative URL. */
	{
	    url = GlgUtil.CreateURL( ((GlgImage) image).load_path );

	    if( url != null )
	    {
		try
		{
		    url2 = new URL( url, value );

		    /*
		     * If the protocol is file, checks if the file exists.
		     * The reason is that Toolkit.getImage will still return
		     * the image object even when it can't load the
		     * file, and further operations will fail.
		     */

		    if( url2.getProtocol().equals("file") )
		    {
			file = url2.getFile();

			File f = new File(file);

			if( !f.canRead() )
			{
			    url2 = null;
			    url = null; /* To invoke relative path mechanism. */
			}
		    }


		    if( url2 != null )
			((GlgImage) image).pixmap = GlgGlobal.toolkit.getImage(url2);
		}
		catch( MalformedURLException ex )
		{
		    url = null; /* To invoke relative path mechanism. */
		}
	    }
	}

	if( url == null )
	{
	    /*
	     * Try the name relative to the load path first.
	     */

	    if( ((GlgImage) image).load_path != null && value != null &&
		value.charAt(0) != '/' && value.charAt(0) != '\\' )
	    {
		file_name = GlgUtil.ConcatSeparatedNames( ((GlgImage) image).load_path, value,
					    GlgGlobal.file_separator_str );

		File f = new File(file_name);

		if( f.canRead() )
		{
		    ((GlgImage) image).pixmap =
			GlgGlobal.toolkit.getImage(file_name);
		}
	    }

	    if( ((GlgImage) image).pixmap == null )
		((GlgImage) image).pixmap = GlgGlobal.toolkit.getImage(value);
	}

	if( ((GlgImage) image).pixmap == null )
	{
	    ((GlgImage) image).open_failed = true;
	}
	else
	{
	    imPrepareImage( image );


	    /* Wait until the first partial image is available. */

	    while( ((GlgImage) image).partially_loaded == false &&
		   ((GlgImage) image).open_failed == false )
	    {
		try
		{
		    Thread.sleep( 50 );

		    ((GlgImage) image).width = ((GlgImage) image).pixmap.getWidth((GlgImage) image);
		    ((GlgImage) image).height = ((GlgImage) image).pixmap.getHeight((GlgImage) image);

		    ((GlgImage) image).got_width = (((GlgImage) image).width != -1);
		    ((GlgImage) image).got_height = (((GlgImage) image).height != -1);
		    ((GlgImage) image).partially_loaded = (((GlgImage) image).got_width &&
					    ((GlgImage) image).got_height);
		}
		catch( InterruptedException e )
		{
		}
	    }
	}

	if( ((GlgImage) image).open_failed )
	    GlgGlobal.ErrorHandler("Can't load image file <" + value + ">.", false );

	return( ((GlgImage) image).open_failed == false );
    }


    /**
     * Releases the pixmap of the image and resets its loading state.
     */

    static void imRealUnset( GlgObject image )
    {
	if( ((GlgImage) image).pixmap != null )
	{
	    ((GlgImage) image).supress_abort = true;
	    ((GlgImage) image).pixmap.flush();
	    ((GlgImage) image).supress_abort = false;

	    ((GlgImage) image).pixmap = null;
	    ((GlgImage) image).got_width = false;
	    ((GlgImage) image).got_height = false;
	    ((GlgImage) image).partially_loaded = false;
	    ((GlgImage) image).completely_loaded = false;
	}
    }


    /**
     * Copies the pixmap and its attributes from the real image object.
     */

    static void imSetPixmap( GlgObject image )
    {
	GlgObject real_image;

	real_image = ((GlgImage) image).real_image;

	if( ((GlgImage) image).open_failed ||
	    ((GlgImage) real_image).open_failed ||
	    ((GlgImage) real_image).pixmap == null )
	{
	    return;
	}

	if( ((GlgImage) image).type != 2 )
	{
	    ((GlgImage) image).pixmap = ((GlgImage) real_image).pixmap;
	    ((GlgImage) image).width = ((GlgImage) real_image).width;
	    ((GlgImage) image).height = ((GlgImage) real_image).height;

	    ((GlgImage) image).got_width = ((GlgImage) real_image).got_width;
	    ((GlgImage) image).got_height = ((GlgImage) real_image).got_height;
	    ((GlgImage) image).partially_loaded = ((GlgImage) real_image).partially_loaded;
	    ((GlgImage) image).completely_loaded = ((GlgImage) real_image).completely_loaded;

	    ((GlgImage) image).open_failed = ((GlgImage) real_image).open_failed;
	}
    }


    /**
     * Opposite of imSetPixmap; nullifies some pointers.
     */

    static void imUnsetPixmap( GlgObject image )
    {
	((GlgImage) image).pixmap = null;
	((GlgImage) image).got_width = false;
	((GlgImage) image).got_height = false;
	((GlgImage) image).partially_loaded = false;
	((GlgImage) image).completely_loaded = false;
    }


    /**
     * Checks if the image has to be rescaled, and if yes, instantiates
     * the pixmap rescaled to the proper size.
     */

    static void imScalePixmap( GlgObject image )
    {
        GlgObject real_image;
	double width;
	int x_width;
        double height;
	int x_height;
	int abs_x_delta_width;
	int abs_x_delta_height;
	
	width = Math.abs( ((GlgGDataPoint)((GlgImage)image).point1_obj).xf_value.x -
				((GlgGDataPoint)((GlgImage)image).point2_obj).xf_value.x );
	x_width = (int)(width + 0.5) + 1;

	height = Math.abs( ((GlgGDataPoint)((GlgImage)image).point1_obj).xf_value.y -
				((GlgGDataPoint)((GlgImage)image).point2_obj).xf_value.y );
	x_height = (int)(height + 0.5) + 1;

	/*
	 * If the size has not been changed, skip everything.
	 */

	int tolerance = (((GlgImage) image).precise_size ? 0 : 1);


	abs_x_delta_width = ( ((GlgImage) image).width - x_width >= 0 ?
			      ((GlgImage) image).width - x_width :
			    -( ((GlgImage) image).width - x_width ) );

	abs_x_delta_height = ( ((GlgImage) image).height - x_height >= 0 ?
			       ((GlgImage) image).height - x_height :
			     -( ((GlgImage) image).height - x_height ) );


	if( ((GlgImage) image).pixmap != null && ((GlgImage) image).width != -1 &&
	    ((GlgImage) image).height != -1 && abs_x_delta_width <= tolerance &&
	    abs_x_delta_height <= tolerance )
	{
	    return;
	}


	real_image = ((GlgImage) image).real_image;

	if( ((GlgImage) image).open_failed ||
	    ((GlgImage) real_image).open_failed ||
	    ((GlgImage) real_image).pixmap == null )
	{
	    return;
	}


	// The old scaled pixmap is flushed, with supress_abort set only during the flush, before it is
	// replaced.
	if( ((GlgImage) image).pixmap != null )
	{
	    ((GlgImage) image).supress_abort = true;
	    ((GlgImage) image).pixmap.flush();
	    ((GlgImage) image).pixmap = null;
	    ((GlgImage) image).supress_abort = false;
	}

	((GlgImage) image).got_width = false;
	((GlgImage) image).got_height = false;
	((GlgImage) image).partially_loaded = false;
	((GlgImage) image).completely_loaded = false;

        ((GlgImage) image).pixmap = ((GlgImage) real_image).pixmap.
		getScaledInstance( x_width, x_height, Image.SCALE_DEFAULT );

	if( ((GlgImage) image).pixmap == null )
	    ((GlgImage) image).open_failed = true;
	else
	{
	    // ALLBITS marks loading complete. ABORT or ERROR marks the image as failed.
	    int result = GlgGlobal.toolkit.checkImage( ((GlgImage) image).pixmap,
						x_width, x_height, (GlgImage) image );

	    if( (result & ImageObserver.ALLBITS) != 0 )
		((GlgImage) image).completely_loaded = true;

	    if( (result & ImageObserver.ABORT) != 0 ||
		(result & ImageObserver.ERROR) != 0 )
	    {
		GlgGlobal.ErrorHandler("Error or aborted image loading.", false );
		((GlgImage) image).open_failed = true;
	    }

	    imPrepareImage( image );
	}
    }


    /**
     * Gets the image size and starts preparing the image; with synchronous
     * loading, waits until the image is completely loaded.
     */

    static void imPrepareImage( GlgObject image )
    {
	((GlgImage) image).width = ((GlgImage) image).pixmap.getWidth((GlgImage) image);
	((GlgImage) image).height = ((GlgImage) image).pixmap.getHeight((GlgImage) image);

	((GlgImage) image).got_width = (((GlgImage) image).width != -1);
	((GlgImage) image).got_height = (((GlgImage) image).height != -1);
	((GlgImage) image).partially_loaded = (((GlgImage) image).got_width &&
				((GlgImage) image).got_height);

	if( GlgGlobal.sync_image_loading )
	{
	    System.gc();
	    System.runFinalization();
	}

	GlgGlobal.toolkit.prepareImage( ((GlgImage) image).pixmap, -1, -1, (GlgImage) image );

	if( GlgGlobal.sync_image_loading )
	{
	    GlgObject cur_image = image;

	    while( ((GlgImage) cur_image).completely_loaded == false &&
				((GlgImage) cur_image).open_failed == false )
	    {
		try
		{
		    Thread.sleep( 50 );
		}
		catch( InterruptedException e )
		{
		}
	    }
	}
    }


    /**
     * Draws the image, or its box if the image could not be loaded.
     */

    static int imDraw( GlgObject image, GlgMessage msg )
    {
        GlgObject image2;
        GlgObject screen;
	double delta_x, delta_y, coord_x, coord_y;
	int anchoring;
	int i_hor_anchor, i_vert_anchor;
	int width, height;
	int ix, iy;

	screen = ((GlgViewport) ((GlgViewported) image).viewport).screen;

	if( ((GlgImage) image).open_failed || ((GlgImage) image).pixmap == null )
	{
	    switch( ((GlgScreen) screen).stream_type )
	    {
	    case 0:
	    case 1:
		if( ((GlgImage) image).disable_box == false )
		    GlgXDraw.obDrawBox( image, true );
		break;

	    default:
		break; /* Don't paint anything if Print/Export. */
	    }

	    return 1;
	}


	/*
	 * Selects the image object whose loading state is checked.
	 */

	if( ((GlgImage) image).type == 2 )
	    image2 = image;
	else
	    image2 = ((GlgImage) image).real_image;

	/*
	 * Waits until the image is completely loaded.
	 */

	while( ((GlgImage) image2).completely_loaded == false &&
	       ((GlgImage) image2).open_failed == false )
	{
	    try
	    {
		Thread.sleep( 50 );
	    }
	    catch( InterruptedException e )
	    {
	    }
	}

	if( ((GlgImage) image2).open_failed )
	{
	    /*
	     * If the real image failed to load, mark this image as
	     * failed too.
	     */

	    if( image2 == ((GlgImage) image).real_image )
		((GlgImage) image).open_failed = true;

	    return 0;
	}


	// Adding 0.5 makes the later truncation round to the nearest pixel.
	if( ((GlgImage) image).supplied_offset )
	{
	    coord_x = ((GlgImage) image).supplied_offset_x + 0.5;
	    coord_y = ((GlgImage) image).supplied_offset_y + 0.5;
	}
	else
	{
	    coord_x = ((GlgGDataPoint)((GlgImage) image).point1_obj).xf_value.x;
	    coord_y = ((GlgGDataPoint)((GlgImage) image).point1_obj).xf_value.y;
	}


	if( ((GlgImage) image).type == 2 )
	{
	    delta_x =  ((GlgGDataPoint)((GlgImage) image).point2_obj).xf_value.x;
	    delta_y =  ((GlgGDataPoint)((GlgImage) image).point2_obj).xf_value.y;

	    coord_x = ( coord_x < delta_x ? coord_x : delta_x );
	    coord_y = ( coord_y < delta_y ? coord_y : delta_y );
	}
	else
	{
	    // The low nibble is the horizontal anchor and bits 4-7 the vertical anchor. 1 keeps the
	    // coordinate, 2 subtracts the full size, and any other value centers. Example: 0x21 gives
	    // horizontal 1 and vertical 2. Centering uses integer halves, so a width of 101 shifts by
	    // 50.
	    anchoring = (int)((GlgDDataPoint)((GlgImage) image).anchoring_obj).xf_value;

	    i_hor_anchor = ( anchoring & 0x0F );
	    i_vert_anchor = ( anchoring & 0xF0 ) >> 4;


	    width = ((GlgImage) image).width;
	    height = ((GlgImage) image).height;

	    switch( i_hor_anchor )
	    {
	    case 1:
		break;

	    case 2:
		coord_x -= width;
		break;

	    default:
		coord_x -= width/2;
		break;
	    }

	    switch( i_vert_anchor )
	    {
	    case 1:
		break;

	    case 2:
		coord_y -= height;
		break;

	    default:
		coord_y -= height/2;
		break;
	    }
	}

	// Negatives are floored so that -0.5 becomes -1, not 0 as a plain cast would give.
	ix = (int)( coord_x >= 0 ? (int) coord_x : Math.floor(coord_x) );
	iy = (int)( coord_y >= 0 ? (int) coord_y : Math.floor(coord_y) );

	switch( ((GlgScreen) screen).stream_type )
	{
	case 0:
	case 1:

	    if( ((GlgScreen) screen).drawable.drawImage(
		((GlgImage) image).pixmap, ix, iy, (GlgImage) image) == false )
	    {
		GlgGlobal.ErrorHandler("Drawing not-prepared image.", true );
	    }

	    break;

	case 2:

	    // PostScript receives the unrounded coordinates.
	    GlgPostScript.PSDrawPixmap( ((GlgStaticDrawMessage) msg).ps_stream,
				       image, coord_x, coord_y );

	    break;

	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", true );
	    break;
	}

	return 1;
    }
}
