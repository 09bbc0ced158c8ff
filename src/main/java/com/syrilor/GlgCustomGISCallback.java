package com.syrilor;

/**
 * Application hook for building a GIS GetMap request URL and for fetching the map data it returns.
 */
public
interface GlgCustomGISCallback
{
    /** Forms the GetMap query to a GIS Map Server and returns its URL.

    data - carries additional information which may be
       useful for forming the query.  */

    public String GetMapURL( GlgObject viewport,
			     int width, int height,
			     String url,
			     String name,
			     String crs,
			     double xmin, double ymin,
			     double xmax, double ymax,
			     double min_scale,
			     int map_type,
			     boolean use_blend,
			     int samples,
			     GlgPoint origin,
			     Object data );

    /** Submits a query to a GIS Map Server and returns the map data.

    data - carries additional information which may be
       useful for the query.  */

    public Object GetMapData( GlgObject viewport, String map_url,
			   String url_string,
			   String name,
			   double longitude, double latitude,
			   String crs,
			   int map_type,
			   Object data );
}
