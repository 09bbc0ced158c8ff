/*
 * A map object that takes two screen corner points and a set of map attributes and turns them into
 * a map image request. It also converts points between screen coordinates and latitude/longitude.
 * Hierarchy setup creates a custom image child. Drawable setup then computes the visible pixel box
 * and its map center and extent in giSetupCoords, and passes a request URL to that image in
 * giGetMapImage; the URL comes from GetMapCallback or is built from the attributes. x_offset,
 * y_offset, width, height, center, extent, clipped and clipped_out are written by giSetupCoords
 * and read by giGetMapImage, giConvert, giPanZoom and giGetElevation, so those calls depend on a
 * prior setup. Elevation queries go to the callback, or to the map server, whose line-based XML
 * reply is parsed by ReadSTag.
 */
package com.syrilor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Each map attribute is a separate data-point object whose transformed value is read through
 * xf_value. The non-attribute fields hold results computed during setup.
 */
public class GlgGIS extends GlgDrawable implements GlgInterface
{
    /**
     * Optional application callback that may supply map URLs and map data
     * for GIS objects instead of the built-in map server requests.
     */
    static GlgCustomGISCallback GetMapCallback;

    /**
     * Attribute objects, in the order giReadWrite streams them; image_obj is the exception: it is
     * not streamed or cloned, is created in giHISetup and is cleared in giReset.
     */
    GlgObject disabled_obj, projection_obj, center_obj, extent_obj, angle_obj,
    stretch_obj, fill_color_obj, data_file_obj, map_server_url_obj, layers_obj,
    verbosity_obj, point1_obj, point2_obj, discard_data_obj, image_obj;
    /**
     * Pixel box of the visible part of the map, set by giSetupCoords; width and height are set to
     * zero when nothing is visible.
     */
    int x_offset, y_offset, width, height;
    /**
     * Map center and extent of the visible box only, which differ from the center and extent
     * attributes when the box was clipped to the screen.
     */
    GlgPoint extent, center;
    /**
     * clipped is true when any side of the box was cut to the screen; clipped_out is true when no
     * part of it is on screen, and conversions and requests then refuse to run.
     */
    boolean clipped, clipped_out;
    
    /**
     * Builds a GIS object with defaults: projection 1, an extent of 360 by 180, stretch 1, layers
     * "default", and zero for the numeric attributes not set here.
     */
    public GlgGIS( String map_server_url, String data_file )
    {
	type = 35;
	class_level = 3;
	obCreate();
	disabled_obj = new GlgDDataPoint( 0, null );
	// Any projection value other than 2 takes the linear branches in the coordinate code and the
	// EPSG:4326 branch of the request URL.
	projection_obj = new GlgDDataPoint( 0, null );
	( (GlgDDataValue)
          ((GlgDataPoint) projection_obj ).data_obj ).value = 1.0;
	center_obj = new GlgGDataPoint( 0, null );
	// The 360 by 180 extent set below makes the default map span the full longitude and latitude
	// ranges.
	extent_obj = new GlgGDataPoint( 0, null );
	angle_obj = new GlgDDataPoint( 0, null );
	( (GlgGDataValue)
          ((GlgDataPoint) extent_obj ).data_obj ).value.x = 360.;
	( (GlgGDataValue)
          ((GlgDataPoint) extent_obj ).data_obj ).value.y = 180.;
	// A nonzero stretch skips giAdjustMapExtent, so by default the map fills the box without
	// keeping its aspect ratio.
	stretch_obj = new GlgDDataPoint( 0, null );
	( (GlgDDataValue)
          ((GlgDataPoint) stretch_obj ).data_obj ).value = 1.0;
	fill_color_obj = new GlgGDataPoint( 2, null );
	data_file_obj = new GlgSDataPoint( 0, null );
	// A null argument leaves the string value the new data point starts with.
	if( data_file != null )
	    ( (GlgSDataValue)
              ((GlgDataPoint) data_file_obj ).data_obj ).value = data_file;
	map_server_url_obj = new GlgSDataPoint( 0, null );
	if( map_server_url != null )
	    ( (GlgSDataValue)
              ((GlgDataPoint) map_server_url_obj ).data_obj ).value = map_server_url;
	layers_obj = new GlgSDataPoint( 0, null );
	( (GlgSDataValue)
          ((GlgDataPoint) layers_obj ).data_obj ).value = "default";
	verbosity_obj = new GlgDDataPoint( 0, null );
	discard_data_obj = new GlgDDataPoint( 0, null );
	point1_obj = new GlgGDataPoint( 1, null );
	point2_obj = new GlgGDataPoint( 1, null );
	// center and extent are working buffers filled by giSetupCoords, not attributes.
	center = new GlgPoint();
	extent = new GlgPoint();
    }

    /**
     * Copy constructor: each attribute object is cloned through obClone and a null attribute stays
     * null. The computed box, image_obj and the clip flags are not copied, so the clone needs its
     * own setup before it can draw or convert.
     */
    GlgGIS( GlgObject gis, GlgMessage msgStruc )
    {
	type = 35;
	class_level = 3;
	disabled_obj = ( (GlgGIS) gis ).disabled_obj == null ? null :
	    ( (GlgGIS) gis ).disabled_obj.obClone( msgStruc );
	projection_obj = ( (GlgGIS) gis ).projection_obj == null ? null :
	    ( (GlgGIS) gis ).projection_obj.obClone( msgStruc );
	center_obj = ( (GlgGIS) gis ).center_obj == null ? null :
	    ( (GlgGIS) gis ).center_obj.obClone( msgStruc );
	extent_obj = ( (GlgGIS) gis ).extent_obj == null ? null :
	    ( (GlgGIS) gis ).extent_obj.obClone( msgStruc );
	angle_obj = ( (GlgGIS) gis ).angle_obj == null ? null :
	    ( (GlgGIS) gis ).angle_obj.obClone( msgStruc );
	stretch_obj = ( (GlgGIS) gis ).stretch_obj == null ? null :
	    ( (GlgGIS) gis ).stretch_obj.obClone( msgStruc );
	fill_color_obj = ( (GlgGIS) gis ).fill_color_obj == null ? null :
	    ( (GlgGIS) gis ).fill_color_obj.obClone( msgStruc );
	data_file_obj = ( (GlgGIS) gis ).data_file_obj == null ? null :
	    ( (GlgGIS) gis ).data_file_obj.obClone( msgStruc );
	map_server_url_obj = ( (GlgGIS) gis ).map_server_url_obj == null ? null :
	    ( (GlgGIS) gis ).map_server_url_obj.obClone( msgStruc );
	layers_obj = ( (GlgGIS) gis ).layers_obj == null ? null :
	    ( (GlgGIS) gis ).layers_obj.obClone( msgStruc );
	verbosity_obj = ( (GlgGIS) gis ).verbosity_obj == null ? null :
	    ( (GlgGIS) gis ).verbosity_obj.obClone( msgStruc );
	discard_data_obj = ( (GlgGIS) gis ).discard_data_obj == null ? null :
	    ( (GlgGIS) gis ).discard_data_obj.obClone( msgStruc );
	point1_obj = ( (GlgGIS) gis ).point1_obj == null ? null :
	    ( (GlgGIS) gis ).point1_obj.obClone( msgStruc );
	point2_obj = ( (GlgGIS) gis ).point2_obj == null ? null :
	    ( (GlgGIS) gis ).point2_obj.obClone( msgStruc );
	center = new GlgPoint();
	extent = new GlgPoint();
    }

    /**
     * Cloning goes through the copy constructor, so the same msgStruc is passed to every attribute
     * clone.
     */
    public GlgObject Clone( GlgMessage msgStruc )
    {
	return new GlgGIS( this, msgStruc );
    }

    // Load a GIS object from a GLG file.
    GlgGIS( GlgMessage loadMsg )
    {
	// Attributes are filled in from the load stream by giReadWrite before the working center and
	// extent points are created.
	type = 35;
	class_level = 3;
	giReadWrite( loadMsg );
	center = new GlgPoint();
	extent = new GlgPoint();
    }

    /**
     * Reads and writes share one method: stream_type 35 writes each attribute and any other stream
     * type reads it. The sequence of fields is therefore the file layout, and reordering or
     * inserting a field breaks reading files written before the change. The angle is neither read
     * nor written for message index 36 with a version below 50, and it gets a fresh zero data
     * point instead.
     */
    int giReadWrite( GlgMessage readWriteMsg )
    {
	GlgStream stream = ( (GlgSLMessage) readWriteMsg ).stream;
	if( stream.stream_type == 35 )
	    stream.WriteObject( disabled_obj );
	else
	    disabled_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( projection_obj );
	else
	    projection_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( center_obj );
	else
	    center_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( extent_obj );
	else
	    extent_obj = stream.ReadObject();
	// Older files have no angle attribute.
	if( readWriteMsg.index == 36 &&
            ( (GlgSLMessage) readWriteMsg ).version < 50 )
	    angle_obj = new GlgDDataPoint( 0, null );
	else if( stream.stream_type == 35 )
	    stream.WriteObject( angle_obj );
	else
	    angle_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( stretch_obj );
	else
	    stretch_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( fill_color_obj );
	else
	    fill_color_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( data_file_obj );
	else
	    data_file_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( map_server_url_obj );
	else
	    map_server_url_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( layers_obj );
	else
	    layers_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( verbosity_obj );
	else
	    verbosity_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( discard_data_obj );
	else
	    discard_data_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( point1_obj );
	else
	    point1_obj = stream.ReadObject();
	if( stream.stream_type == 35 )
	    stream.WriteObject( point2_obj );
	else
	    point2_obj = stream.ReadObject();
	return 0;
    }

    /**
     * Attributes are set up first. Then the image child is created with anchoring value 17,
     * flagged for GIS use and switched to custom image data. giDISetup and giDraw both use
     * image_obj, so this setup has to come before them.
     */
    int giHISetup( GlgMessage setupMsg )
    {
	giTraverseUsedNoCP( setupMsg );
	giTraverseUsedCP( setupMsg );
	image_obj = new GlgImage( 1, null, null );
	( (GlgDDataValue)
          ((GlgDataPoint) ((GlgImage) image_obj).anchoring_obj ).data_obj ).value = 17.0;
	((GlgImage) image_obj).gis_use = true;
        ((GlgImage) image_obj).imSetCustomImage( true, true );
	image_obj.obSendMessage( setupMsg );
	return 0;
    }

    /**
     * The reset is forwarded to the image before the reference is dropped, so the image is reset
     * once and then left for the next hierarchy setup to recreate.
     */
    int giReset( GlgMessage resetMsg )
    {
	giTraverseUsedNoCP( resetMsg );
	giTraverseUsedCP( resetMsg );
	image_obj.obSendMessage( resetMsg );
	image_obj = null;
	return 0;
    }

    /**
     * Non-control-point attributes see the message with the caller's phase. The two corner points
     * are processed with phase forced to 1, and the caller's phase is restored afterwards so later
     * receivers of the same message are not affected.
     */
    int giDISetup( GlgMessage diSetupMsg )
    {
	giTraverseUsedNoCP( diSetupMsg );
	int phase = ( (GlgDISetupMessage) diSetupMsg ).phase;
	( (GlgDISetupMessage) diSetupMsg ).phase = 1;
	giTraverseUsedCP( diSetupMsg );
	( (GlgDISetupMessage) diSetupMsg ).phase = phase;
	// Coordinates must be computed before the image request, because the request uses x_offset,
	// width, center and extent. A changed screen xform of the viewport moves the map's pixel box.
	if( !di_created || ( (GlgDISetupMessage) diSetupMsg ).force_attr )
	{
	    giSetupCoords();
	    giGetMapImage( diSetupMsg );
	    // Later setups skip the recompute until giChange clears di_created or a setup message
	    // arrives with force_attr set.
	    di_created = true;
	}
	return 0;
    }

    /**
     * Covers every attribute except the two corner points; giTraverseUsedCP covers only those two,
     * and giTraverseSaved sends to both groups.
     */
    int giTraverseUsedNoCP( GlgMessage msgStruc )
    {
	disabled_obj.obSendMessage( msgStruc );
	projection_obj.obSendMessage( msgStruc );
	center_obj.obSendMessage( msgStruc );
	extent_obj.obSendMessage( msgStruc );
	angle_obj.obSendMessage( msgStruc );
	stretch_obj.obSendMessage( msgStruc );
	fill_color_obj.obSendMessage( msgStruc );
	data_file_obj.obSendMessage( msgStruc );
	map_server_url_obj.obSendMessage( msgStruc );
	layers_obj.obSendMessage( msgStruc );
	verbosity_obj.obSendMessage( msgStruc );
	discard_data_obj.obSendMessage( msgStruc );
	return 0;
    }

    int giTraverseUsedCP( GlgMessage msgStruc )
    {
	point1_obj.obSendMessage( msgStruc );
	point2_obj.obSendMessage( msgStruc );
	return 0;
    }

    int giTraverseSaved( GlgMessage msgStruc )
    {
	giTraverseUsedNoCP( msgStruc );
	giTraverseUsedCP( msgStruc );
	return 0;
    }

    /**
     * Returns 1 only for a change to the image child; every other change returns 0.
     */
    int giChange( GlgMessage changeMsg )
    {
	GlgObject object = ( (GlgBaseChangeMessage) changeMsg ).changed_obj;
	if( object == image_obj )
	    return 1;
	// A verbosity change returns before di_created is cleared, so it does not trigger a new map
	// request.
	if( object == verbosity_obj )
	    return 0;
	// Clearing di_created makes the next giDISetup recompute the box and request a new image.
	if( GlgAttribute.obIsParentAttr( object, this ) )
	    di_created = false;
	// Corner changes mark the drawable dirty, while source changes (URL, data file, disabled,
	// discard) invalidate the hierarchy setup through hi_valid.
	if( object == point1_obj || object == point2_obj )
	    dirty = true;
	else if( object == map_server_url_obj || object == data_file_obj ||
		 object == disabled_obj || object == discard_data_obj )
	    hi_valid = false;
	return 0;
    }

    /**
     * Reports the object for both selection message codes without testing any point against the
     * map area.
     */
    int giIsSelected( GlgMessage msgStruc )
    {
	return 1;
    }

    /**
     * Drawing is delegated entirely to the image child created in giHISetup.
     */
    int giDraw( GlgMessage drawMsg )
    {
	return image_obj.obSendMessage( drawMsg );
    }

    /**
     * Clips the box spanned by the two screen corners to the screen and derives the map center and
     * extent for just the visible part. For example, on an 800 by 600 screen with corners (-100,
     * 50) and (300, 250), the left edge is clipped to 0.5. That gives x_offset 0, y_offset 50,
     * width 301 and height 201, with clipped set.
     */
    void giSetupCoords()
    {
	final double feps = 0.5;
	GlgPoint point1, point2;
	double plus_feps, minx, maxx, miny, maxy;
	double clip_minx, clip_maxx, clip_miny, clip_maxy;
	int screenw, screenh, pan_offset;
	GlgViewport vp = (GlgViewport) viewport;
	boolean changed = false;

	// The transformed corner values are screen pixels, since they are compared with the screen
	// size below.
	point1 = ((GlgGDataPoint) point1_obj).xf_value;
	point2 = ((GlgGDataPoint) point2_obj).xf_value;

	// Corners may be given in either order; this yields min and max for each axis.
	if( point1.x <= point2.x )
	{
	    minx = point1.x;
	    maxx = point2.x;
	}
	else
	{
	    maxx = point1.x;
	    minx = point2.x;
	}

	if( point1.y <= point2.y )
	{
	    miny = point1.y;
	    maxy = point2.y;
	}
	else
	{
	    maxy = point1.y;
	    miny = point2.y;
	}

	// While panning is active the scrollbar width is taken off both screen dimensions, so the map
	// does not extend under the scrollbars.
	pan_offset = vp.pan_active ? (int) ( ( (GlgDDataValue)
					       GlgGlobal.ScrollbarWidth ).value ) : 0;

	screenw = ((GlgScreen) vp.screen).width - pan_offset;
	screenh = ((GlgScreen) vp.screen).height - pan_offset;

	// The box is rejected when the screen has no size or the box lies entirely off any side;
	// giGetMapImage and the conversions then see clipped_out.
	if( screenw <= 0 || screenh <= 0 ||
	    minx > screenw - 1 || maxx < 0 ||
	    miny > screenh - 1 || maxy < 0 )
	{
	    clipped_out = true;
	    width = height = 0;
	    return;
	}

	// Clip the map area to the visible part of the screen.
	if( minx < feps )
	{
	    clip_minx = feps;
	    changed = true;
	}
	else
	    clip_minx = minx;

	if( miny < feps )
	{
	    clip_miny = feps;
	    changed = true;
	}
	else
	    clip_miny = miny;

	// Half a pixel past the last pixel is the right and bottom limit; for a screen 800 wide, maxx
	// is capped at 799.5.
	plus_feps = feps + (double) ( screenw - 1 );

	if( maxx > plus_feps )
	{
	    clip_maxx = plus_feps;
	    changed = true;
	}
	else
	    clip_maxx = maxx;

	plus_feps = feps + (double) ( screenh - 1 );

	if( maxy > plus_feps )
	{
	    clip_maxy = plus_feps;
	    changed = true;
	}
	else
	    clip_maxy = maxy;

	// Only clipping sets this flag; a box fully on screen keeps the attribute center and extent
	// unchanged below.
	clipped = changed;

	// Truncation and the half-pixel padding give the inclusive pixel count, for example (int)(300
	// - 0.5 + 0.5) + 1 = 301.
	x_offset = (int) clip_minx;
	y_offset = (int) clip_miny;
	width = (int) ( clip_maxx - clip_minx + feps ) + 1;
	height = (int) ( clip_maxy - clip_miny + feps ) + 1;

	// A degenerate box after clipping is treated like a box that is entirely off screen.
	if( width <= 0 || height <= 0 )
	{
	    clipped_out = true;
	    width = height = 0;
	    return;
	}

	GlgPoint center_point = ( (GlgGDataPoint) center_obj ).xf_value;
	GlgPoint extent_point = ( (GlgGDataPoint) extent_obj ).xf_value;

	if( changed ) // Map only the visible area.
	{
	    // Projection 2 recomputes the center as the lat/lon under the visible box's midpoint.
	    // Other projections take a linear slice of the full map's coordinate range.
	    switch( (int) ( (GlgDDataPoint) projection_obj ).xf_value )
	    {
	    case 2:
		// Temporary points come from the shared point cache when it has any and are returned to it
		// once used; the same pattern recurs below.
		GlgPoint tmp_point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
		    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
		tmp_point.x = ( clip_minx + clip_maxx ) / 2.0;
		tmp_point.y = ( clip_miny + clip_maxy ) / 2.0;
		tmp_point.z = 0.;
		// first_y is maxy and last_y is miny, so larger screen y maps to the lower end of the
		// vertical range.
		giGetLatLon( 2, 0, center_point, extent_point,
                    ( (GlgDDataPoint) angle_obj ).xf_value,
                    minx, maxx, maxy, miny, tmp_point, center );
		if( tmp_point != null )
		{
		    GlgUtil.FreeCacheObject(
                        GlgGlobal.j_point_array, tmp_point);
		    tmp_point.init();
		}
		tmp_point = null;
		// The extent is scaled by the visible share of pixels, for example 360 * 301 / 401 ≈ 270.2
		// for a 401-pixel box cut to 301.
		extent.x = extent_point.x * ( width / ( maxx - minx + 1.0 ) );
		extent.y = extent_point.y * ( height / ( maxy - miny + 1.0 ) );
		extent.z = 0.;
		break;
	    default:
		extent.CopyFrom( extent_point );
		// Adjusting the full extent to the full box's aspect ratio first makes the clip fractions
		// below refer to the same map the unclipped box would show.
		if( (int) ((GlgDDataPoint) stretch_obj).xf_value == 0 )
		    giAdjustMapExtent( maxx - minx + 1.0, maxy - miny + 1.0, extent );

		double left = center_point.x - extent.x / 2.0;
		double right = center_point.x + extent.x / 2.0;
		double bottom = center_point.y - extent.y / 2.0;
		double top = center_point.y + extent.y / 2.0;
		// Each clipped edge moves by its fraction of the full box. With minx -100, maxx 300 and
		// clip_minx 0.5, the fraction is 0.25125; on a -180..180 map that gives new_left ≈ -89.55,
		// while new_right stays 180.
		double new_left = left + ( right - left ) *
		    ( ( maxx - minx == 0. ) ? 0. : ( clip_minx - minx ) / ( maxx - minx ) );
		double new_right = left + ( right - left ) *
		    ( ( maxx - minx == 0. ) ? 0. : ( clip_maxx - minx ) / ( maxx - minx ) );
		// Vertical fractions run from top to bottom, because screen y grows downward while the
		// map's y grows upward.
		double new_bottom = top + ( bottom - top ) *
		    ( ( maxy - miny == 0. ) ? 0. : ( clip_maxy - miny ) / ( maxy - miny ) );
		double new_top = top + ( bottom - top ) *
		    ( ( maxy - miny == 0. ) ? 0. : ( clip_miny - miny ) / ( maxy - miny ) );
		center.x = ( new_left + new_right ) / 2.0;
		center.y = ( new_bottom + new_top ) / 2.0;
		center.z = 0.;
		extent.x = new_right - new_left;
		extent.y = new_top - new_bottom;
		extent.z = 0.;
		break;
	    }
	}
	else
	{
	    // With no clipping the visible area is the whole map, so the attribute values are used as
	    // they are.
	    center.CopyFrom( center_point );
	    extent.CopyFrom( extent_point );
	}

	// The aspect adjustment is applied again to the clipped pixel box, so a non-stretched map
	// keeps square pixels in map units.
	if( (int) ((GlgDDataPoint) stretch_obj).xf_value == 0 )
	    giAdjustMapExtent( (double) width, (double) height, extent );

	clipped_out = false; /* Ok */
    }

    /**
     * Hands the image child either no URL (disabled or off screen), an application URL, or a
     * map-server request built from the attributes, then lets the image process the message.
     * giSetupCoords must have run first, because the request uses its box, center and extent.
     */
    void giGetMapImage( GlgMessage msgStruc )
    {
	String mapUrl;
	GlgPoint color = ((GlgGDataPoint) fill_color_obj).xf_value;

	// Any nonzero disabled value counts as disabled, after truncation to int.
	boolean disabled =
            (int) ( (GlgDDataPoint) disabled_obj ).xf_value != 0;

	// The box is still passed so the image knows its area; the last argument tells it whether the
	// map is disabled.
	if( disabled || clipped_out )
	{
	    ((GlgImage) image_obj).imSetCustomImageData( null, 0, x_offset,
                y_offset, width, height, this, disabled );
	    image_obj.obSendMessage( msgStruc );
	    return;
	}

	mapUrl = null;
	// Let the application supply the map URL; an empty URL disables the map.
	if( GetMapCallback != null )
	    mapUrl = GetMapCallback.GetMapURL( this,
                width, height,
                ( (GlgSDataPoint)
                  map_server_url_obj ).xf_value,
                ( (GlgSDataPoint)
                  data_file_obj ).xf_value,
                ( (GlgSDataPoint)
                  layers_obj ).xf_value, center.x, center.y,
                extent.x, extent.y,
                ( (GlgDDataPoint)
                  angle_obj ).xf_value,
                (int) ( (GlgDDataPoint)
                        projection_obj ).xf_value,
                ( (int) ( (GlgDDataPoint)
                          stretch_obj ).xf_value ) != 0,
                (int) ( (GlgDDataPoint)
                        verbosity_obj ).xf_value,
                color, null );
	if( mapUrl != null && mapUrl.length() == 0 )
	{
	    ((GlgImage) image_obj).imSetCustomImageData( null, 0, x_offset,
                y_offset, width, height, this, true );
	    image_obj.obSendMessage( msgStruc );
	    return;
	}

	// A null URL, meaning no callback or a callback that declined, falls back to a GetMap query
	// built from the attributes, with each parameter ending in '&'.
	if( mapUrl == null )
	{
	    int colori, red, green, blue;
	    String mapStr1 = ((GlgSDataPoint) map_server_url_obj ).xf_value;
	    String mapStr2 = "?";
	    String mapStr3 = "VERSION=1.3.0&REQUEST=GetMap&";
	    String mapStr4;
	    switch( (int) ( (GlgDDataPoint) projection_obj ).xf_value )
	    {
	    // Projection 2 puts the current center in the SRS parameter, so its bounding box below is
	    // centered on zero.
	    case 2:
		mapStr4 = "SRS=AUTO:42003,9001," +
		    center.x + "," + center.y + "&";
		break;
	    default:
		mapStr4 = "SRS=EPSG:4326&";
	    }
	    // The request size is the clipped pixel box, not the full corner-to-corner box.
	    String mapStr5 = "WIDTH=" + width + "&HEIGHT=" + height + "&";
	    String mapStr6;
	    switch( (int) ( (GlgDDataPoint) projection_obj ).xf_value )
	    {
	    // For the default case the box is center ± extent/2, for example center (10, 20) and
	    // extent (40, 30) give BBOX=-10.0,5.0,30.0,35.0.
	    case 2:
		mapStr6 = "BBOX=" + ( -extent.x / 2. ) + "," +
                    ( -extent.y / 2. ) + "," +
                    ( extent.x / 2. ) + "," +
                    ( extent.y / 2. ) + "&";
		break;
	    default:
		mapStr6 = "BBOX=" + ( center.x - extent.x / 2. ) + "," +
                    ( center.y - extent.y / 2. ) + "," +
                    ( center.x + extent.x / 2. ) + "," +
                    ( center.y + extent.y / 2. ) + "&";
	    }
	    // The angle attribute is sent unchanged, while giConvert negates it for screen
	    // conversions.
	    String mapStr7 = "ANGLE=" +
                ( (GlgDDataPoint) angle_obj ).xf_value + "&";
	    String mapStr8 = "BGCOLOR=";
	    // Each colour component in 0..1 is scaled to 0..255, clamped, and written as two hex
	    // digits. For example, (1.0, 0.5, 0.25) gives 255, 127, 63, which becomes "ff7f3f".
	    colori = (int) ( 255 * color.x );
	    red = colori > 0 ? colori : 0;
	    red = red < 255 ? red : 255;
	    colori = (int) ( 255 * color.y );
	    green = colori > 0 ? colori : 0;
	    green = green < 255 ? green : 255;
	    colori = (int) ( 255 * color.z );
	    blue = colori > 0 ? colori : 0;
	    blue = blue < 255 ? blue : 255;
	    mapStr8 += ( red < 16 ? "0" : "" ) + Integer.toHexString( red );
	    mapStr8 += ( green < 16 ? "0" : "" ) + Integer.toHexString( green );
	    mapStr8 += ( blue < 16 ? "0" : "" ) + Integer.toHexString( blue );
	    mapStr8 += "&";
	    // Style and image format are fixed; only the layers and stretch vary with attributes.
	    String mapStr9 = "STYLES=default&FORMAT=image/jpeg&";
	    String mapStr10 = "LAYERS=";
	    mapStr10 += ( ( (GlgSDataPoint) layers_obj ).xf_value == null ) ? "" :
		( (GlgSDataPoint) layers_obj ).xf_value;
	    mapStr10 += "&";
	    String mapStr11 = "STRETCH=";
	    // The stretch value is truncated to int first, so 0.7 sends STRETCH=0.
	    mapStr11 += ( (int) ( (GlgDDataPoint) stretch_obj ).xf_value != 0. ) ? "1" : "0";
	    mapStr11 += "&";
	    // The server URL attribute is used as is, with '?' appended directly after it.
	    mapUrl = mapStr1;
	    mapUrl += mapStr2;
	    mapUrl += mapStr3;
	    mapUrl += mapStr4;
	    mapUrl += mapStr5;
	    mapUrl += mapStr6;
	    mapUrl += mapStr7;
	    mapUrl += mapStr8;
	    mapUrl += mapStr9;
	    mapUrl += mapStr10;
	    mapUrl += mapStr11;
	}

	((GlgImage) image_obj).imSetCustomImageData( mapUrl, 0, x_offset,
            y_offset, width, height, this, disabled );
	// The custom data is reset only after the image has processed the message that used it.
	image_obj.obSendMessage( msgStruc );
	((GlgImage) image_obj).imResetCustomImageData();
    }

    /**
     * Returns the elevation at the given position for the given map layers,
     * using the GetMapData callback if one is set, or querying the map server
     * otherwise. Returns null if no elevation data is available or on error.
     */
    Double giGetElevation( String layers, double longitude, double latitude )
    {
	Double elevation = null;

	// Elevation depends on hierarchy setup, and on a visible box from the last drawable setup,
	// because a disabled or clipped-out object is refused.
	if( !hi_setup )
	{
	    GlgGlobal.ErrorHandler( "GIS object has not been setup yet.",
                false );
	    return null;
	}

	boolean disabled =
            (int) ( (GlgDDataPoint) disabled_obj ).xf_value != 0;

	if( disabled || clipped_out )
	{
	    GlgGlobal.ErrorHandler( "GIS object is disabled or clipped out.",
                false );
	    return null;
	}

	if( GetMapCallback != null )
	    return (Double) GetMapCallback.GetMapData( this,
                ( (GlgSDataPoint) map_server_url_obj ).xf_value,
                ( (GlgSDataPoint) data_file_obj ).xf_value,
                layers, latitude, longitude, "elevation",
                (int) ( (GlgDDataPoint) verbosity_obj ).xf_value, null );

	// Without a callback the server is queried with a GetLocationInfo elevation request. The
	// callback branch above passes latitude before longitude, which is the reverse of this
	// method's parameters.
	String mapStr =
	    ((GlgSDataPoint) map_server_url_obj ).xf_value +
            "?" + "VERSION=1.3.0&REQUEST=GetLocationInfo&INFO_TYPE=elevation&" +
	    "LAT_LON=" + latitude + "," + longitude + "&QUERY_LAYERS=" + layers;

	URL url;

	try
	{
	    url = new URL( mapStr );
	}
	catch( MalformedURLException mue )
	{
	    GlgGlobal.ErrorHandler( "Malformed URL: " + mapStr, false );
	    return null;
	}

	InputStream is;
	try
	{
	    URLConnection connection = url.openConnection();
	    // Caching is turned off so repeated queries always reach the server.
	    connection.setUseCaches( false );
	    is = connection.getInputStream();
	}
	catch( IOException oe )
	{
	    GlgGlobal.ErrorHandler( "Can't open map server URL: " + mapStr, false );
	    return null;
	}

	// The reply is decoded with the platform default charset.
	BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );

	GlgXMLTag tag = new GlgXMLTag();
	String buf;
	String exception = null;

	// Each reply line must hold one whole tag. Any line ReadSTag rejects ends the loop, and the
	// elevation found so far is returned.
	while( true )
	{
	    try
	    {
		buf = reader.readLine();
	    }
	    catch( IOException oe )
	    {
		GlgGlobal.ErrorHandler( "Error reading MapServerURL.", false );
		break;
	    }
	    if( buf == null )
	    {
		// Reaching the end with an elevation but no QueryException only logs an error; the
		// elevation is still returned.
		if( elevation == null )
		    GlgGlobal.ErrorHandler(
                        "No elevation data found in map server response.",
                        false );
		else if( exception == null )
		    GlgGlobal.ErrorHandler(
                        "Missing exception data in map server response.",
                        false );
		break;
	    }
	    // Open and close tags without a value are skipped, so only DATA_TAG lines, whose value is
	    // non-null, are examined.
	    if( !ReadSTag( buf, tag ) )
		break;
	    if( tag.type != GlgXMLTag.DATA_TAG )
		continue;
	    if( tag.name.equals( "QueryException" ) )
	    {
		// "None" lets parsing continue; "NoDataException" and any other exception end it with a
		// null result.
		exception = tag.value;
		if( exception.equals( "None" ) )
		    continue;
		if( exception.equals( "NoDataException" ) )
		{
		    elevation = null;
		    break;
		}
		GlgGlobal.ErrorHandler( "Unknown elevation data exception.", false );
		elevation = null;
		break;
	    }
	    if( tag.name.equals( "Elevation" ) )
	    {
		try
		{
		    // A later Elevation tag overwrites an earlier one, so the last valid value in the
		    // reply wins.
		    elevation = new Double( tag.value );
		}
		catch( NumberFormatException ne )
		{
		    GlgGlobal.ErrorHandler( "Syntax error in elevation data <"
                        + tag.value + ">", false );
		    elevation = null;
		    break;
		}
	    }
	}
	// Failures while closing are ignored because the result is already known.
	try
	{
	    reader.close();
	}
	catch( IOException ioe )
	{
	}

	return elevation;
    }

    // Parses a single-line XML tag: type 1 is a start tag, 2 an end tag,
    // 3 a start tag with a value and a matching end tag.
    static boolean ReadSTag( String buf, GlgXMLTag tag )
    {
	int type, namelen;
	String name, value;

	// Example: "<Elevation>123.4</Elevation>" gives DATA_TAG, name "Elevation" and value "123.4";
	// "<Reply>" gives OPEN_TAG with a null value; "</Reply>" gives CLOSE_TAG. Text before the
	// first '<' is ignored.
	int charix = buf.indexOf( '<' );
	if( charix < 0 )
	{
	    GlgGlobal.ErrorHandler( "Syntax error OBR1 on line <"
                + buf + ">", false );
	    return false;
	}
	int startix = charix + 1;

	type = GlgXMLTag.OPEN_TAG;
	// The bounds check keeps a line ending in a bare '<' from indexing past the end.
	if( startix < buf.length() && buf.charAt( startix ) == '/' )
	{
	    type = GlgXMLTag.CLOSE_TAG;
	    startix = charix + 2;
	}

	charix = buf.indexOf( '>', startix );
	if( charix < 0 )
	{
	    GlgGlobal.ErrorHandler( "Syntax error CBR1 on line <"
                + buf + ">", false );
	    return false;
	}

	name = buf.substring( startix, charix );
	namelen = name.length();

	startix = charix + 1;

	// With no further '<' on the line, the tag is a bare open or close tag and no value is stored.
	charix = buf.indexOf( '<', startix );
	if( charix < 0 )
	{
	    tag.type = type;
	    tag.name = name;
	    tag.value = null;
	    return true;
	}

	// A close tag followed by more markup on the same line is rejected.
	if( type == GlgXMLTag.CLOSE_TAG )
	{
	    GlgGlobal.ErrorHandler( "Syntax error SLH1 on line <"
                + buf + ">", false );
	    return false;
	}

	value = buf.substring( startix, charix );

	startix = charix + 1;

	// The first character should be '/'.  Skip it.
	if( startix >= buf.length() || buf.charAt( startix ) != '/' )
	{
	    GlgGlobal.ErrorHandler( "Syntax error SLH2 on line <"
                + buf + ">", false );
	    return false;
	}
	startix++;

	// The closing name must repeat the opening name exactly, and the next check requires '>' right
	// after it, so "</Elevations>" does not match "Elevation".
	if( !buf.regionMatches( startix, name, 0, namelen ) )
	{
	    GlgGlobal.ErrorHandler( "Syntax error TNAME2 on line <"
                + buf + ">", false );
	    return false;
	}

	if( startix + namelen >= buf.length() ||
	    buf.charAt( startix + namelen ) != '>' )
	{
	    GlgGlobal.ErrorHandler( "Syntax error CBR2 on line <"
                + buf + ">", false );
	    return false;
	}

	tag.type = GlgXMLTag.DATA_TAG;
	tag.name = name;
	tag.value = value;

	return true;
    }

    /**
     * Widens one dimension of the extent so its aspect ratio matches the pixel box and never
     * shrinks either one. For example, an extent of 360 by 180 (ratio 2) in a 400 by 100 box
     * (ratio 4) becomes 720 by 180. It returns true only if it changed the extent.
     */
    static boolean giAdjustMapExtent( double width, double height, GlgPoint extent )
    {
	double map_ratio, dr;

	map_ratio = extent.x / extent.y;
	dr = width / height;

	if( dr > map_ratio )
	{
	    extent.x = extent.y * dr;
	    return true;
	}
	else if( map_ratio > dr )
	{
	    extent.y = extent.x / dr;
	    return true;
	}
	return false;
    }

    // Converts a point between screen coordinates and lat/lon: to lat/lon
    // if to_lat_lon is true, to screen coordinates otherwise.
    static void XgiConvert( int projection, int type,
        boolean to_lat_lon,
        GlgPoint center, GlgPoint extent, double angle,
        double first_x, double last_x, double first_y, double last_y,
        GlgPoint in_point, GlgPoint out_point )
    {
	// Only the direction is chosen here; both targets take the same center, extent, angle and
	// pixel range.
	if( to_lat_lon )
	    giGetLatLon( projection, type, center, extent, angle,
                first_x, last_x, first_y, last_y, in_point, out_point );
	else
	    giGetCoords( projection, type, center, extent, angle,
                first_x, last_x, first_y, last_y, in_point, out_point );
    }

    /**
     * Maps a lon/lat point to pixels within first..last on each axis. For projection 2, z reports
     * whether the point faces the viewer; for other projections z is 0.
     */
    static void giGetCoords( int projection, int type, GlgPoint center,
        GlgPoint extent, double angle,
        double first_x, double last_x, double first_y, double last_y,
        GlgPoint in_point, GlgPoint out_point )
    {
	double lat, lat0, dLon, cLat, sLat, cLat0;
	double sLat0, cdLon, sdLon;
	double R1, R2, x, y, rot_angle;

	switch( projection )
	{
	// Projection 2 computes metres from the center with the equatorial radius on x and the polar
	// radius on y. The metre offsets are then mapped linearly from -extent/2..extent/2 onto the
	// pixel range.
	case 2:
	    R1 = 6378136.0;
	    R2 = 6356752.0;
	    lat = in_point.y / 180.0 * Math.PI; // Point latitude
	    lat0 = center.y / 180.0 * Math.PI; // Origin latitude
	    dLon = ( in_point.x - center.x ) / 180.0 * Math.PI;
	    cLat = Math.cos( lat );
	    sLat = Math.sin( lat );
	    cLat0 = Math.cos( lat0 );
	    sLat0 = Math.sin( lat0 );
	    cdLon = Math.cos( dLon );
	    sdLon = Math.sin( dLon );
	    x = cLat * sdLon * R1;
	    y = R2 * ( cLat0 * sLat - sLat0 * cLat * cdLon );
	    out_point.x = first_x + ( last_x - first_x ) *
		( ( extent.x / 2 - ( -extent.x / 2 ) == 0. ) ? 0. :
		( x - ( -extent.x / 2 ) ) / ( extent.x / 2 - ( -extent.x / 2 ) ) );
	    out_point.y = first_y + ( last_y - first_y ) *
		( ( extent.y / 2 - ( -extent.y / 2 ) == 0. ) ? 0. :
		( y - ( -extent.y / 2 ) ) / ( extent.y / 2 - ( -extent.y / 2 ) ) );
	    // z is the cosine of the angular distance from the center, so it is negative for points on
	    // the far side of the globe.
	    out_point.z = cdLon * cLat0 * cLat + sLat0 * sLat;
	    break;
	default:
	    // Linear mapping of center ± extent/2 onto the pixel range, for example center 0, extent
	    // 360 and pixels 0..399 put longitude 90 at 399 * 270/360 = 299.25.
	    out_point.x = first_x + ( last_x - first_x ) *
		( ( ( center.x + extent.x / 2 ) - ( center.x - extent.x / 2 ) == 0. ) ?
		0. : ( in_point.x - ( center.x - extent.x / 2 ) ) /
		( ( center.x + extent.x / 2 ) - ( center.x - extent.x / 2 ) ) );
	    out_point.y = first_y + ( last_y - first_y ) *
		( ( ( center.y + extent.y / 2 ) - ( center.y - extent.y / 2 ) == 0. ) ?
		0. : ( in_point.y - ( center.y - extent.y / 2 ) ) /
		( ( center.y + extent.y / 2 ) - ( center.y - extent.y / 2 ) ) );
	    out_point.z = 0.0;
	    if( angle != 0.0 )
	    {
		// The rotation sign for a given type is the opposite of the one used in giGetLatLon, so
		// the two functions undo each other.
		rot_angle = type != 0 ? -angle : angle;
		giRotatePoint( ( first_x + last_x ) / 2.0,
                    ( first_y + last_y ) / 2.0, rot_angle, out_point );
	    }
	    break;
	}
    }

    /**
     * Inverse of giGetCoords: maps a pixel to lon/lat. For projection 2, z becomes -1 when the
     * pixel lies outside the projected disk.
     */
    static void giGetLatLon( int projection, int type, GlgPoint center,
        GlgPoint extent, double angle,
        double first_x, double last_x, double first_y, double last_y,
        GlgPoint in_point, GlgPoint out_point )
    {
	switch( projection )
	{
	case 2:
	    GlgPoint tmp_point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
		(GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
	    double x, y, z, r, c, lon, lon1, lat0, c1, s1, c0, s0, s10;

	    giGetNormalizedXY( extent, first_x, last_x, first_y, last_y, in_point, tmp_point );
	    x = tmp_point.x;
	    y = tmp_point.y;
	    z = tmp_point.z;
	    r = Math.sqrt( x * x + y * y );

	    // A small tolerance allows pixels at the very edge of the disk to count as inside.
	    if( r > 1.0 + 1.e-06 )
		out_point.z = -1.0; /* Point outside of projected area. */
	    else
		out_point.z = z;

	    // The box center maps straight to the projection center, which also avoids dividing by
	    // zero in the atan below.
	    if( r == 0.0 )
	    {
		out_point.x = center.x;
		out_point.y = center.y;
		out_point.z = 0.0; /* Ok */
		return;
	    }

	    // avoid math library domain error
	    if( r <= -1.0 )
		r = -1.0;
	    else if( r > 1.0 )
		r = 1.0;
	    // Because r is clamped to 1, asin and the latitude asin below stay within their domains.
	    c = Math.cos( Math.asin( r ) );
	    lat0 = center.y / 180.0 * Math.PI;
	    s0 = Math.sin( lat0 );
	    c0 = Math.cos( lat0 );
	    c1 = c0 * c - y * s0;
	    s1 = r * c1;
	    lon1 = x == 0.0 ? 0.0 : Math.atan( x * r / s1 );

	    // atan alone covers only half the circle; a negative s1 moves the result into the other
	    // half.
	    if( s1 < 0.0 )
		lon1 = lon1 + Math.PI;
	    lon = center.x + lon1 / Math.PI * 180.0;

	    // Longitudes are wrapped back into -180..180 after the center offset is added.
	    if( lon < -180.0 )
		out_point.x = lon + 360.0;
	    else if( lon > 180.0 )
		out_point.x = lon - 360.0;
	    else
		out_point.x = lon;

	    s10 = c * s0 + y * c0;

	    // avoid math library domain error
	    if( s10 <= -1.0 )
		s10 = -1.0;
	    else if( s10 > 1.0 )
		s10 = 1.0;
	    out_point.y = Math.asin( s10 ) / Math.PI*180.0;

	    if( tmp_point != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, tmp_point );
		tmp_point.init();
	    }
	    tmp_point = null;
	    break;
	default:
	    GlgPoint rotated_point = null;
	    double dr;

	    // A rotated map is first rotated back about the pixel center. The input point is copied
	    // into a cache point so the caller's point stays unchanged.
	    if( angle != 0.0 )
	    {
		rotated_point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
		    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
		rotated_point.CopyFrom( in_point );
		double rot_angle = type != 0 ? angle : -angle;
		giRotatePoint( ( first_x + last_x ) / 2.0, ( first_y + last_y ) / 2.0, rot_angle, rotated_point );
		in_point = rotated_point;
	    }

	    // A zero-width pixel range maps every point to the lower map edge, not dividing by zero.
	    dr = last_x - first_x != 0.0 ? ( in_point.x - first_x ) / ( last_x - first_x ) : 0.0;
	    out_point.x = center.x - extent.x / 2.0 + ( center.x + extent.x / 2.0 -
                ( center.x - extent.x / 2.0 ) ) * dr;
	    dr = last_y - first_y != 0.0 ? ( in_point.y - first_y ) / ( last_y - first_y ) : 0.0;
	    out_point.y = center.y - extent.y / 2.0 + ( center.y + extent.y / 2.0 -
                ( center.y - extent.y / 2.0 ) ) * dr;
	    out_point.z = 0.0; /* Ok */
	    if( angle != 0.0 && rotated_point != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, rotated_point );
		rotated_point.init();
	    }
	    rotated_point = null;
	    break;
	}
    }

    /**
     * Turns a pixel into unit-disk coordinates for projection 2: pixels are mapped to metres about
     * the pixel center and divided by the Earth radii. For example, first_x 0, last_x 400 and x
     * 300 give dr 0.5; with an extent of 2,000,000 that is 500,000 m, or about 0.078 after
     * division.
     */
    static void giGetNormalizedXY( GlgPoint extent, double first_x, double last_x,
        double first_y, double last_y,
        GlgPoint in_point, GlgPoint out_point )
    {
	double x, y, R1, R2, r, dr;

	dr = last_x - ( first_x + last_x ) / 2.0 != 0.0 ? ( in_point.x -
            ( first_x + last_x ) / 2.0 ) / ( last_x - ( first_x + last_x ) / 2.0 ) : 0.0;
	x = 0.0 + ( extent.x / 2.0 - 0.0 ) * dr - 0.0;
	dr = last_y - ( first_y + last_y ) / 2.0 != 0.0 ? ( in_point.y -
            ( first_y + last_y ) / 2.0 ) / ( last_y - ( first_y + last_y ) / 2.0 ) : 0.;
	y = 0.0 + ( extent.y / 2.0 - 0.0 ) * dr - 0.0;
	R1 = 6378136.0;
	R2 = 6356752.0;
	x = x / R1;
	y = y / R2;
	r = Math.sqrt( x * x + y * y );

	// Points outside the disk are pulled just inside it, so the inverse math stays defined, and
	// are flagged with z -1 beyond the tolerance.
	if( r > 1.0 )
	{
	    x = x / ( r + 1.e-06 );
	    y = y / ( r + 1.e-06 );
	    if( r > 1.0 + 1.e-06 )
		out_point.z = -1.0; /* Point outside of projected area. */
	    else
		out_point.z = 0.0;
	}
	else
	    out_point.z = 0.0; /* Ok */

	out_point.x = x;
	out_point.y = y;
    }

    /**
     * Rotates the point counter-clockwise in math axes by angle degrees about the given center.
     * For example, 90 degrees about the origin takes (1, 0) to about (0, 1).
     */
    static void giRotatePoint( double center_x, double center_y, double angle, GlgPoint in_out_point )
    {
	double angle_rad = angle / 180.0 * Math.PI;
	double ca = Math.cos( angle_rad );
	double sa = Math.sin( angle_rad );
	double xm = in_out_point.x - center_x;
	double ym = in_out_point.y - center_y;
	in_out_point.x = xm * ca - ym * sa + center_x;
	in_out_point.y = ym * ca + xm * sa + center_y;
    }

    /**
     * Converts one point for callers. Type 0 works in screen pixels of the visible box; type 4
     * works in the coordinates of the corner attributes. It returns false and reports an error
     * before setup, when disabled or clipped out, or for any other type.
     */
    boolean giConvert( int type, boolean to_lat_lon,
        GlgPoint in_point, GlgPoint out_point )
    {
	GlgPoint point1, point2;
	double ex1, ey1, ex2, ey2;

	if( !hi_setup )
	{
	    GlgGlobal.ErrorHandler( "GIS object has not been setup yet.",
                false );
	    return false;
	}

	boolean disabled =
            (int) ( (GlgDDataPoint) disabled_obj ).xf_value != 0;

	if( disabled || clipped_out )
	{
	    GlgGlobal.ErrorHandler( "GIS object is disabled or clipped out.",
                false );
	    return false;
	}

	switch( type )
	{
	// The vertical pixel range is passed bottom to top and the angle is negated, matching the
	// screen's downward y.
	case 0:
	    XgiConvert( (int) ( (GlgDDataPoint) projection_obj ).xf_value,
                type, to_lat_lon, center, extent,
                -( (GlgDDataPoint) angle_obj ).xf_value,
                x_offset, x_offset + width - 1, y_offset + height - 1,
                y_offset, in_point, out_point );
	    break;
	case 4:
	    // When clipped, the visible center and extent only match the clipped pixel box. The point
	    // therefore goes through screen pixels and the type-0 path, and the world transform is
	    // applied on the other side.
	    if( clipped )
	    {
		GlgPoint tmp_point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
		    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
		boolean result;
		if( to_lat_lon )
		{
		    WorldToScreen( true, in_point, tmp_point );
		    result = giConvert( 0, to_lat_lon, tmp_point, out_point );
		}
		else
		{
		    result = giConvert( 0, to_lat_lon, in_point, tmp_point );
		    if( result )
		    {
			// The z computed by the projection is kept in place of whatever ScreenToWorld writes
			// there.
			double zOrig = tmp_point.z;
			ScreenToWorld( true, tmp_point, out_point );
			out_point.z = zOrig;
		    }
		}
		if( tmp_point != null )
		{
		    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, tmp_point );
		    tmp_point.init();
		}
		tmp_point = null;
		return result;
	    }
	    else
	    {
		// Without clipping the stored center and extent cover the whole corner box, so the
		// untransformed corner values set the range directly.
		point1 = ((GlgGDataValue) ((GlgDataPoint) point1_obj).data_obj).xf_value;
		point2 = ((GlgGDataValue) ((GlgDataPoint) point2_obj).data_obj).xf_value;
		if( point1.x <= point2.x )
		{
		    ex1 = point1.x;
		    ex2 = point2.x;
		}
		else
		{
		    ex2 = point1.x;
		    ex1 = point2.x;
		}
		if( point1.y <= point2.y )
		{
		    ey1 = point1.y;
		    ey2 = point2.y;
		}
		else
		{
		    ey2 = point1.y;
		    ey1 = point2.y;
		}
		XgiConvert( (int) ( (GlgDDataPoint) projection_obj ).xf_value,
                    type, to_lat_lon, center, extent,
                    ( (GlgDDataPoint) angle_obj ).xf_value, ex1, ex2,
                    ey1, ey2, in_point, out_point );
	    }
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid coord type.", true );
	    return false;
	}

	return true; // OK
    }

    /**
     * Pans by dx, dy pixels and scales the extent by sx, sy. The center and extent attribute
     * values are edited in place, and msChange is sent for each one that changes. It relies on the
     * pixel box, center and extent from the last giSetupCoords.
     */
    void giPanZoom( double dx, double dy, double sx, double sy )
    {
	GlgPoint intermediate_point, lat_lon_point, map_extent, map_center;
	double left, right, bottom, top, new_left, new_right, new_bottom, new_top;
	GlgPoint extent_point, center_point;
	int proj_type, width2, height2, offset_x, offset_y, last_x, last_y;
	double angle;

	// Both temporary points come from the shared cache and are returned at the end of the method.
	intermediate_point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
	    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
	lat_lon_point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
	    (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
	map_extent = null;
	map_center = null;

	proj_type = (int) ( (GlgDDataPoint) projection_obj ).xf_value;
	angle = ( (GlgDDataPoint) angle_obj ).xf_value;
	width2 = width;
	height2 = height;
	offset_x = x_offset;
	offset_y = y_offset;
	last_x = offset_x + width2 - 1;
	last_y = offset_y + height2 - 1;
	// The stored attribute values are edited directly, not the transformed xf_value copies.
	extent_point = ((GlgGDataValue)
            ((GlgDataPoint) extent_obj) .data_obj ).value;
	center_point = ((GlgGDataValue)
            ((GlgDataPoint) center_obj) .data_obj ).value;

	// For projection 1 the lat/lon lookups use the visible-area center and extent, so they agree
	// with the clipped pixel box.
	if( proj_type == 1 )
	{
	    map_extent = extent;
	    map_center = center;
	}

	// The pan anchor is the midpoint of the visible box.
	intermediate_point.x = offset_x + ( width2 - 1 ) / 2.0;
	intermediate_point.y = offset_y + ( height2 - 1 ) / 2.0;
	intermediate_point.z = 0.0;

	switch( proj_type )
	{
	case 2:
	    // Projection 2 makes the lat/lon under the shifted midpoint the new center, computed
	    // against the current center and extent attributes.
	    if( !( dx == 0. && dy == 0. ) )
	    {
		intermediate_point.x += dx;
		intermediate_point.y += dy;
		giGetLatLon( proj_type, 0, center_point, extent_point, angle, offset_x,
                    last_x, offset_y, last_y, intermediate_point, lat_lon_point );
		center_point.x = lat_lon_point.x;
		center_point.y = lat_lon_point.y;
		GlgMessage.msChange( ( (GlgDataPoint) center_obj ).data_obj );
	    }
	    // For projection 2 the zoom scales the extent about the unchanged center, even when
	    // clipped.
	    if( !( sx == 1.0 && sy == 1.0 ) )
	    {
		extent_point.x = extent_point.x * sx;
		extent_point.y = extent_point.y * sy;
		GlgMessage.msChange( ( (GlgDataPoint) extent_obj ).data_obj );
	    }
	    break;
	default:
	    GlgPoint anchor_lat_lon =
                ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
		(GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

	    boolean anchor_set = false;
	    // The pan adds the lat/lon difference between the shifted and original midpoints. For
	    // example, on a 400-pixel box spanning 360 degrees, dx 40 moves the center by about 36.1
	    // degrees.
	    if( dx != 0. || dy != 0. )
	    {
		giGetLatLon( proj_type, 0, map_center, map_extent, angle,
                    offset_x, last_x, offset_y, last_y, intermediate_point,
                    anchor_lat_lon );
		intermediate_point.x += dx;
		intermediate_point.y += dy;
		giGetLatLon( proj_type, 0, map_center, map_extent, angle,
                    offset_x, last_x, offset_y, last_y, intermediate_point,
                    lat_lon_point );
		center_point.x = center_point.x + ( lat_lon_point.x - anchor_lat_lon.x );
		center_point.y = center_point.y + ( lat_lon_point.y - anchor_lat_lon.y );
		GlgMessage.msChange( ( (GlgDataPoint) center_obj ).data_obj );
		if( !( sx == 1.0 && sy == 1.0 ) )
		{
		    anchor_lat_lon.CopyFrom( lat_lon_point );
		    anchor_set = true;
		}
	    }
	    // If a pan came first, the zoom anchor is the lat/lon reached after that pan.
	    if( !( sx == 1.0 && sy == 1.0 ) )
	    {
		if( clipped )
		{
		    // Zoom relative to the lat/lon at the center of the visible area.
		    if( !anchor_set )
			giGetLatLon( proj_type, 0, map_center, map_extent, angle,
                            offset_x, last_x, offset_y, last_y, intermediate_point,
                            anchor_lat_lon );
		    // When clipped, the zoom keeps the lat/lon at the visible centre fixed. For
		    // example, left 0, right 100, anchor_lat_lon.x 40 and sx 0.5 give 20..70 and a
		    // centre of 45. The extent below then becomes 50.
		    left = center_point.x - extent_point.x / 2.0;
		    right = center_point.x + extent_point.x / 2.0;
		    bottom = center_point.y - extent_point.y / 2.0;
		    top = center_point.y + extent_point.y / 2.0;
		    new_left = anchor_lat_lon.x - ( anchor_lat_lon.x - left ) * sx;
		    new_right = anchor_lat_lon.x + ( right - anchor_lat_lon.x ) * sx;
		    new_bottom = anchor_lat_lon.y - ( anchor_lat_lon.y - bottom ) * sy;
		    new_top = anchor_lat_lon.y + ( top - anchor_lat_lon.y ) * sy;
		    center_point.x = ( new_left + new_right ) / 2.0;
		    center_point.y = ( new_bottom + new_top ) / 2.0;
		    GlgMessage.msChange( ( (GlgDataPoint) center_obj ).data_obj );
		}
		// Without clipping the center is kept and only the extent is scaled; with clipping the
		// center was moved above.
		extent_point.x = extent_point.x * sx;
		extent_point.y = extent_point.y * sy;
		GlgMessage.msChange( ( (GlgDataPoint) extent_obj ).data_obj );
	    }
	    if( anchor_lat_lon != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, anchor_lat_lon );
		anchor_lat_lon.init();
	    }
	    anchor_lat_lon = null;
	}

	if( intermediate_point != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, intermediate_point );
	    intermediate_point.init();
	}
	intermediate_point = null;
	if( lat_lon_point != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, lat_lon_point );
	    lat_lon_point.init();
	}
	lat_lon_point = null;
    }

    /**
     * Returns the attribute object for the given attribute id.
     */
    public Object GetSpecAttribute( int attr_id )
    {
	// Attribute ids are not contiguous; for example, angle uses 219. An unknown id reports an
	// error and returns null.
	switch( attr_id )
	{
	case 206: return disabled_obj;
	case 207: return projection_obj;
	case 208: return center_obj;
	case 209: return extent_obj;
	case 219: return angle_obj;
	case 210: return stretch_obj;
	case 33: return fill_color_obj;
	case 212: return map_server_url_obj;
	case 211: return data_file_obj;
	case 213: return layers_obj;
	case 214: return verbosity_obj;
	case 215: return discard_data_obj;
	case 27: return point1_obj;
	case 28: return point2_obj;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}
	return null;
    }

    /**
     * Sets the attribute with the given id: sets the value of an existing data
     * point, or replaces the attribute object otherwise.
     */
    public boolean SetSpecAttribute( int attr_id, Object value )
    {

	// Unknown ids report an error and return false.
	switch( attr_id )
	{
	case 206:
	    // If the current attribute exists and has type 3, the value is written into it through
	    // SetAttr. Otherwise the value, cast to GlgObject, replaces the attribute, and a null
	    // value is stored but returns false.
	    if( disabled_obj == null || disabled_obj.type != 3 )
	    {
		disabled_obj = (GlgObject) value;
		return disabled_obj != null;
	    }
	    return GlgAttribute.SetAttr( disabled_obj, value );
	case 207:
	    if( projection_obj == null || projection_obj.type !=
                3 )
	    {
		projection_obj = (GlgObject) value;
		return projection_obj != null;
	    }
	    return GlgAttribute.SetAttr( projection_obj, value );
	case 208:
	    if( center_obj == null || center_obj.type !=
                3 )
	    {
		center_obj = (GlgObject) value;
		return center_obj != null;
	    }
	    return GlgAttribute.SetAttr( center_obj, value );
	case 209:
	    if( extent_obj == null || extent_obj.type !=
                3 )
	    {
		extent_obj = (GlgObject) value;
		return extent_obj != null;
	    }
	    return GlgAttribute.SetAttr( extent_obj, value );
	case 219:
	    if( angle_obj == null || angle_obj.type !=
                3 )
	    {
		angle_obj = (GlgObject) value;
		return angle_obj != null;
	    }
	    return GlgAttribute.SetAttr( angle_obj, value );
	case 210:
	    if( stretch_obj == null || stretch_obj.type !=
                3 )
	    {
		stretch_obj = (GlgObject) value;
		return stretch_obj != null;
	    }
	    return GlgAttribute.SetAttr( stretch_obj, value );
	case 33:
	    if( fill_color_obj == null || fill_color_obj.type !=
                3 )
	    {
		fill_color_obj = (GlgObject) value;
		return fill_color_obj != null;
	    }
	    return GlgAttribute.SetAttr( fill_color_obj, value );
	case 212:
	    if( map_server_url_obj == null ||
                map_server_url_obj.type != 3 )
	    {
		map_server_url_obj = (GlgObject) value;
		return map_server_url_obj != null;
	    }
	    return GlgAttribute.SetAttr( map_server_url_obj, value );
	case 211:
	    if( data_file_obj == null ||
                data_file_obj.type != 3 )
	    {
		data_file_obj = (GlgObject) value;
		return data_file_obj != null;
	    }
	    return GlgAttribute.SetAttr( data_file_obj, value );
	case 213:
	    if( layers_obj == null || layers_obj.type !=
                3 )
	    {
		layers_obj = (GlgObject) value;
		return layers_obj != null;
	    }
	    return GlgAttribute.SetAttr( layers_obj, value );
	case 214:
	    if( verbosity_obj == null || verbosity_obj.type !=
                3 )
	    {
		verbosity_obj = (GlgObject) value;
		return verbosity_obj != null;
	    }
	    return GlgAttribute.SetAttr( verbosity_obj, value );
	case 215:
	    if( discard_data_obj == null || discard_data_obj.type !=
                3 )
	    {
		discard_data_obj = (GlgObject) value;
		return discard_data_obj != null;
	    }
	    return GlgAttribute.SetAttr( discard_data_obj, value );
	case 27:
	    if( point1_obj == null || point1_obj.type != 3 )
	    {
		point1_obj = (GlgObject) value;
		return point1_obj != null;
	    }
	    return GlgAttribute.SetAttr( point1_obj, value );
	case 28:
	    if( point2_obj == null || point2_obj.type != 3 )
	    {
		point2_obj = (GlgObject) value;
		return point2_obj != null;
	    }
	    return GlgAttribute.SetAttr( point2_obj, value );
	default: GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}
	return false;
    }

    /**
     * Dispatches a message to the handler for its code.
     */
    public int SendMessage( GlgMessage msgStruc )
    {
	// Message codes not listed return 0 without touching any attribute.
	switch( msgStruc.index )
	{
	case 5: return giHISetup( msgStruc );
	case 6: return giDISetup( msgStruc );
	case 7: return giReset( msgStruc );
	case 16: return obAddToDrawList( msgStruc );
	case 17: return obDeleteFromDrawList( msgStruc );
	case 19: return giChange( msgStruc );
	case 22:
	case 23: return giIsSelected( msgStruc );
	// These codes reach only the two corner points, while the saved-traversal codes below reach
	// every attribute.
	case 24:
	case 25:
	case 26:
	    return giTraverseUsedCP( msgStruc );
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 40:
	    return giTraverseSaved( msgStruc );
	case 35: return giReadWrite( msgStruc );
	case 37:
	case 38: return giDraw( msgStruc );
	default:
	    break;
	}
	return 0;
    }
}
