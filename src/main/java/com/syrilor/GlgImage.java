/*
 * Holds an image drawable: the image file name as a string data point, an anchoring value, one or
 * two coordinate points, and load state that the AWT image observer callback updates. SendMessage
 * routes message indices to the setup, reset, draw, traversal, change and read/write handlers.
 * imHISetup loads the image through GlgXImage, imDISetup then builds the bounding box from the
 * point, the anchoring flags and the loaded size, and imReset undoes both. Type 2 images span both
 * points and are scaled; other types sit at point1 and use the anchoring value.
 */
package com.syrilor;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
*<p>
*This class implements the Image GLG object, which represents an image.
*The object stores the image file name.
*/
public class GlgImage extends GlgDrawable implements GlgInterface, ImageObserver
{
  /**
   * Image kind: 2 stretches the image between point1 and point2, and any other value, including
   * the 1 stored for a requested 0, places it at point1 by anchoring.
   */
  byte type;

  /* Pointers are automatically initialized to null. */
  GlgObject file_obj;
  GlgObject anchoring_obj;
  GlgObject point1_obj;
  GlgObject point2_obj;
  /**
   * Set by SetImageData to a copy holding the supplied pixmap, and cleared by imReset for
   * reference images only when no data was supplied.
   */
  public GlgObject real_image;

  /**
   * Pixel size, taken from observer callbacks, from custom image data, or 16 by 16 after a failed
   * load without a supplied size.
   */
  public int width, height;
  int usage_count;
  /**
   * Each constructor sets this, while the copy made in SetImageData clears it; imHISetup and
   * imReset create or release pixmaps only when it is set.
   */
  boolean is_reference;
  boolean gis_use;
  boolean supplied_image_data;
  boolean supplied_size;
  boolean supplied_offset;
  int supplied_offset_x, supplied_offset_y;

  boolean open_failed;
  /**
   * Written from the loader thread by imageUpdate; partially_loaded becomes true once both
   * dimensions are known.
   */
  boolean partially_loaded;
  boolean completely_loaded;
  boolean got_width;
  boolean got_height;

  String load_path;
  Image pixmap;

  /**
   * When set, error and abort callbacks neither report nor change the load flags.
   */
  boolean supress_abort;
  /**
   * While set, imSetCustomImageData leaves hi_valid untouched.
   */
  boolean is_locked;
  boolean precise_size;
  boolean disable_box;

  /**
   * Drops attribute references and flushes the pixmap so its image resources are released.
   */
  protected void finalize()throws Throwable
  {
    file_obj = null;
    anchoring_obj = null;
    point1_obj = null;
    point2_obj = null;
    real_image = null;
    load_path = null;
    if( pixmap != null )
    {
      pixmap.flush();
      pixmap = null;
    }
  }

  /**
   * Works only before hierarchy setup; afterwards it reports an error and returns false. The
   * pixmap goes into a non-reference copy that becomes real_image and is passed to
   * GlgXImage.imPrepareImage, and a null pixmap also disables the box.
   */
  public boolean SetImageData( Image pixmap_obj )
  {
    GlgObject file_data;

    if( hi_setup )
    {
      GlgGlobal.ErrorHandler( "Image has been already setup.", false );
      return false;
    }

    file_data = ( this == null ? null : obCloneTop( 2, null ) );

    ((GlgImage) file_data).is_reference = false;

    ((GlgImage) file_data).pixmap = pixmap_obj;
    supplied_image_data = true;
    disable_box = ( pixmap_obj == null );
    real_image = file_data;

    GlgXImage.imPrepareImage( file_data );

    return true;
  }

  /* This is being run in a separate image loading thread. */
  public boolean imageUpdate( Image pixmap_obj, int infoflags,
             int x, int y, int xwidth, int xheight )
  {
    // Error and abort bits are handled whatever else is set; other flags match exact values only,
    // so a call carrying other combined bits falls to the default case.
    // Returning true asks for more updates and false ends them.
    if( ( infoflags & ( ImageObserver.ERROR | ImageObserver.ABORT ) ) != 0 )
      infoflags = ImageObserver.ERROR;
    switch( infoflags )
    {
    case ImageObserver.WIDTH:
      width = xwidth;
      got_width = true;
      // Whichever dimension arrives second turns partial loading on.
      partially_loaded = ( got_width && got_height );
      return true;

    case ImageObserver.HEIGHT:
      height = xheight;
      got_height = true;
      partially_loaded = ( got_width && got_height );
      return true;

    // Dimensions not reported yet are queried from the pixmap, which returns -1 while still
    // unknown.
    case ImageObserver.ALLBITS:
      completely_loaded = true;
      partially_loaded = true;

      if( !got_width && pixmap != null )
      {
	width = pixmap.getWidth( this );
	if( width == -1 )
  	  GlgGlobal.ErrorHandler( "Can't determine image width.", true );
	else
	  got_width = true;
      }

      if( !got_height && pixmap != null )
      {
	height = pixmap.getHeight( this );
	if( height == -1 )
  	  GlgGlobal.ErrorHandler( "Can't determine image height.", true );
	else
	  got_height = true;
      }

      return false;

    case ImageObserver.ABORT:
    case ImageObserver.ERROR:
      if( !supress_abort )
      {
	// The reported name is the string value inside file_obj.
	GlgGlobal.ErrorHandler( "Error or aborted image loading: " +
                                ((GlgSDataValue) ((GlgDataPoint) file_obj).data_obj).xf_value, false );
	open_failed = true;

	/* Mark loading as finished. */
      	partially_loaded = true;
      	completely_loaded = true;
      }
      return false;

    default:
      return true;
    }
  }

  /**
   * The file name is wrapped in a string data value inside a data point. The anchoring value
   * starts at 0.0, and flags of 0 fall to the centering branches in imDISetup.
   */
  public GlgImage( int xtype, String file_name_sp,
        String load_path_sp )
  {
    super.type = 29;
    class_level = 3;
    obCreate();

    if( xtype == 0 )
      type = 1;
    else
      type = (byte) xtype;

    point1_obj = new GlgGDataPoint( 1, null );
    point2_obj = new GlgGDataPoint( 1, null );

    precise_size = true;

    file_obj = new GlgSDataValue( file_name_sp );
    file_obj = new GlgSDataPoint( 0, file_obj );

    load_path = load_path_sp;

    anchoring_obj = new GlgDDataPoint( 0, null );
    ((GlgDDataValue) ((GlgDataPoint) anchoring_obj).data_obj).value = 0.0;

    is_reference = true;
  }

  /* Copy element constructor. */
  GlgImage( GlgObject src, GlgMessage clone_msg )
  {
    super.type = 29;
    class_level = 3;

    file_obj = ((GlgImage) src).file_obj == null ?
               null : ((GlgImage) src).file_obj.obClone( clone_msg );
    anchoring_obj = ((GlgImage) src).anchoring_obj == null ?
                    null : ((GlgImage) src).anchoring_obj.obClone( clone_msg );
    point1_obj = ((GlgImage) src).point1_obj == null ?
                 null : ((GlgImage) src).point1_obj.obClone( clone_msg );
    point2_obj = ((GlgImage) src).point2_obj == null ?
                 null : ((GlgImage) src).point2_obj.obClone( clone_msg );

    type = ((GlgImage) src).type;
    load_path = ((GlgImage) src).load_path;
    precise_size = ((GlgImage) src).precise_size;

    is_reference = true;
  }

  public GlgObject Clone( GlgMessage msg )
  {
    return new GlgImage( this, msg );
  }

  /**
   * Fills every persisted field by reading them from the message's stream.
   */
  GlgImage( GlgMessage msg )
  {
    super.type = 29;
    class_level = 3;

    imReadWrite( msg );

    is_reference = true;
  }

  /**
   * One routine serves both directions: stream type 35 writes each field and any other type reads
   * it, so the order of steps here defines the stored layout. For message index 36, load_path
   * comes from the stream's path, and data older than version 34 has no precise_size byte, so it
   * defaults to true.
   */
  int imReadWrite( GlgMessage msg )
  {
    GlgStream stream = ((GlgSLMessage) msg).stream;

    if( stream.stream_type == 35 )
      stream.WriteByte( type );
    else
      type = stream.ReadByte();

    if( stream.stream_type == 35 )
      stream.WriteObject( file_obj );
    else
      file_obj = stream.ReadObject( );

    if( stream.stream_type == 35 )
      stream.WriteObject( anchoring_obj );
    else
      anchoring_obj = stream.ReadObject( );

    if( stream.stream_type == 35 )
      stream.WriteObject( point1_obj );
    else
      point1_obj = stream.ReadObject( );

    if( stream.stream_type == 35 )
      stream.WriteObject( point2_obj );
    else
      point2_obj = stream.ReadObject( );

    if( msg.index == 36 )
      load_path = stream.path;

    if( msg.index == 36 &&
        ((GlgSLMessage) msg).version < 34 )
    {
      precise_size = true;
    }
    else
    {
      if( stream.stream_type == 35 )
        stream.WriteByte( precise_size == true ? (byte) 1 : (byte) 0 );
      else
        precise_size = ( (int) stream.ReadByte() != 0 );
    }

    return 0;
  }

  /**
   * Either flag set tells setup to keep the supplied offset or size.
   */
  void imSetCustomImage( boolean f_offset, boolean f_size )
  {
    supplied_offset = f_offset;
    supplied_size = f_size;
    disable_box = true;
  }

  /**
   * A true disable_box_bit forces the box on; otherwise a null custom object turns it off. The
   * change is then propagated from the file value up to obj.
   */
  void imSetCustomImageData( Object custom_obj, int custom_type, int x_offset, int y_offset,
                             int x_size, int y_size, GlgObject obj, boolean disable_box_bit )
  {
    ((GlgSDataValue) ((GlgDataPoint) file_obj).data_obj).value = ( String ) custom_obj;

    if( disable_box_bit )
     disable_box = false;
    else
     disable_box = ( custom_obj == null );

    supplied_offset_x = x_offset;
    supplied_offset_y = y_offset;
    width = x_size;
    height = y_size;
    /* Invalidate unless locked. */
    if( !is_locked )
      hi_valid = false;
    ((GlgDataPoint) file_obj).data_obj.obChangeUntil( obj );
  }

  void imResetCustomImageData()
  {
    ((GlgSDataValue) ((GlgDataPoint) file_obj).data_obj).value = null;
  }

  /**
   * Attributes and points are set up before the file name value is prepared and the image loaded.
   * Type 2 images get no pixmap here, since imDISetup scales them.
   */
  int imHISetup( GlgMessage msg )
  {
    imTraverseUsedNoCP( msg );
    imTraverseUsedCP( msg );

    GlgMessage.msDISetup( ((GlgDataPoint) file_obj).data_obj );

    open_failed = !GlgXImage.imSetImage( this );

    if( open_failed )
    {
      if( !supplied_size )
      {
        width = 16;
        height = 16;
      }
    }
    else if( is_reference && type != 2 )
    {
      GlgXImage.imSetPixmap( this );
    }

    return 0;
  }

  /**
   * Traverses like setup, then releases the pixmap and image.
   */
  int imReset( GlgMessage msg )
  {
    imTraverseUsedNoCP( msg );
    imTraverseUsedCP( msg );

    if( is_reference )
      GlgXImage.imUnsetPixmap( this );

    GlgXImage.imUnsetImage( this );

    if( is_reference && !supplied_image_data )
      real_image = null;

    return 0;
  }

  /**
   * Without a supplied offset, points are traversed with traverse_mode temporarily set to 1 and
   * then restored.
   */
  int imDISetup( GlgMessage msg )
  {
    imTraverseUsedNoCP( msg );

    if( supplied_offset )
    {
      imTraverseUsedCP( msg );
    }
    else
    {
      int saved_mode = ((GlgDISetupMessage) msg).traverse_mode;

      ((GlgDISetupMessage) msg).traverse_mode = 1;
      imTraverseUsedCP( msg );
      ((GlgDISetupMessage) msg).traverse_mode = saved_mode;
    }

    if( is_reference )
    {
      if( type == 2 )
      {
	GlgXImage.imScalePixmap( this );
      }
      else if( dirty )
      {
	GlgCube box_ptr;
	int anchoring_flags;
	int halignment, valignment;
	int xwidth, xheight;

	// With a supplied offset of (10, 20), p1 and p2 both start at (10.5, 20.5); otherwise the
	// existing box is extended.
	box_ptr = box;
	if( supplied_offset )
	{
	  box_ptr.p1.x = ( (double) supplied_offset_x + 0.5 );
	  box_ptr.p1.y = ( (double) supplied_offset_y + 0.5 );
	  box_ptr.p2.x = box_ptr.p1.x;
	  box_ptr.p2.y = box_ptr.p1.y;
	}

	anchoring_flags = (int) ((GlgDDataPoint) anchoring_obj).xf_value;

	/* Low 4 bits: horizontal anchoring, next 4 bits: vertical. */
	halignment = ( anchoring_flags & 15 );
	// Example: flags 0x21 give halignment 1, extending right by the width, and valignment 2,
	// extending up from p1 by the height.
	valignment = ( ( anchoring_flags & 240 ) >> 4 );

	xwidth = width;
	xheight = height;

	switch( halignment )
	{
	case 1:
	  box_ptr.p2.x += (double) xwidth;
	  break;
	case 2:
	  box_ptr.p1.x -= (double) xwidth;
	  break;
	default:
	  // Centering rounds odd sizes up on both sides: a width of 7 moves each edge by (7+1)/2 = 4,
	  // so 10.5 becomes 6.5 to 14.5.
	  box_ptr.p1.x -= (double) ((xwidth + 1) / 2);
	  box_ptr.p2.x += (double) ((xwidth + 1) / 2);
	}

	switch( valignment )
	{
	case 1:
	  box_ptr.p2.y += (double) xheight;
	  break;
	case 2:
	  box_ptr.p1.y -= (double) xheight;
	  break;
	default:
	  box_ptr.p1.y -= (double) ((xheight + 1) / 2);
	  box_ptr.p2.y += (double) ((xheight + 1) / 2);
	}
      }
    }

    return 0;
  }

  /* This function traverses only the attributes other than the
     coordinate points. */
  int imTraverseUsedNoCP( GlgMessage msg )
  {
    file_obj.obSendMessage( msg );

    if( type != 2 )
      anchoring_obj.obSendMessage( msg );

    return 0;
  }

  /* This function traverses only regular coordinate point objects. */
  int imTraverseUsedCP( GlgMessage msg )
  {
    point1_obj.obSendMessage( msg );

    if( type == 2 )
      point2_obj.obSendMessage( msg );

    return 0;
  }

  /**
   * All four attributes are traversed regardless of type, so saved data keeps point2 and the
   * anchoring value even when unused.
   */
  int imTraverseSaved( GlgMessage msg )
  {
    file_obj.obSendMessage( msg );
    anchoring_obj.obSendMessage( msg );

    point1_obj.obSendMessage( msg );
    point2_obj.obSendMessage( msg );

    return 0;
  }

  /**
   * Only a change of the file object forces a new hierarchy setup, while any change marks the box
   * for recomputation.
   */
  int imChange( GlgMessage msg )
  {
    if( ((GlgBaseChangeMessage) msg).changed_obj == file_obj )
      hi_valid = false;

    dirty = true;
    return 0;
  }

  int imIsSelected( GlgMessage msg )
  {
    return 1;
  }

  /**
   * The type is returned as a double value, and unknown codes report an error and return null.
   */
  public Object GetSpecAttribute( int attr )
  {
    switch( attr )
    {
      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return null;

      case 151:
	return file_obj;
      case 42:
	return anchoring_obj;
      case 27:
	return point1_obj;
      case 28:
	return point2_obj;
      case 150:
	return GlgUtil.NewDoubleValue( (double) type );
    }
  }

  public boolean SetSpecAttribute( int attr, Object value )
  {
    switch( attr )
    {
      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return false;

      case 151:
	// A missing attribute or one whose type is not 3 is replaced by value, succeeding when it is
	// non-null; otherwise value is applied to the existing attribute through SetAttr.
	return ( file_obj == null ||
		 file_obj.type != 3 ?
		 ( file_obj = ( GlgObject ) value ) != null :
	         GlgAttribute.SetAttr( file_obj, value ) );
      case 42:
	return ( anchoring_obj == null ||
		 anchoring_obj.type != 3 ?
		 ( anchoring_obj = ( GlgObject ) value ) != null :
                 GlgAttribute.SetAttr( anchoring_obj, value ) );
      case 27:
	return ( point1_obj == null ||
		 point1_obj.type != 3 ?
		 ( point1_obj = ( GlgObject ) value ) != null :
		 GlgAttribute.SetAttr( point1_obj, value ) );
      case 28:
	return ( point2_obj == null ||
		 point2_obj.type != 3 ?
		 ( point2_obj = ( GlgObject ) value ) != null :
		 GlgAttribute.SetAttr( point2_obj, value ) );
      case 150:
	// Expects a GlgDouble and truncates its value to a byte.
	type = (byte) ((GlgDouble)value).dvalue;
	return true;
    }
  }


  /**
   * Unlisted message indices are ignored and return 0.
   */
  public int SendMessage( GlgMessage msg )
  {
    switch( msg.index )
    {
      default:
    	return 0;
      case 16:
         return obAddToDrawList( msg );
      case 17:
    	return obDeleteFromDrawList( msg );
      case 5:
    	return imHISetup( msg );
      case 6:
    	return imDISetup( msg );
      case 7:
    	return imReset( msg );
      case 37:
      case 38:
    	return GlgXImage.imDraw( this, msg );

      case 24:
      case 25:
      case 26:
    	return imTraverseUsedCP( msg );

      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 40:
	return imTraverseSaved( msg );

      case 19:
    	return imChange( msg );
      case 22:
      case 23:
    	return imIsSelected( msg );
      case 35:
	return imReadWrite( msg );
    }
  }
}
