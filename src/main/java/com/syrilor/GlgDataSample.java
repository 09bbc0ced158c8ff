package com.syrilor;

public class GlgDataSample

{
////////////////////////////////////////////////////
//
// The GlgDataSample Class
//
////////////////////////////////////////////////////

/** Numeric value of a data sample. */
public  double value;

/** Time stamp. */
public  double time;

/** Marker visibility. */
public  float marker_vis;

/** Flag indicating if the data in this sample is valid. */
public  boolean valid;

boolean filter_mark;

public  boolean extended_data = false;

/**
 * Only valid is reset; value, time and the other fields keep their contents from earlier use.
 */
GlgDataSample init()
{
    valid = false;
    return this;
}

/**
 *  Gets a data sample object from the internal cache.
 *  @return - the acquired data sample object.
 */
public static GlgDataSample GetFromCache()
{
    GlgDataSample sample =  (GlgDataSample) GlgUtil.GetCacheObject( 18 );
    return( sample );
}

/**
 * Returns the given data sample object to the internal cache, making it available for reuse.
 * @param in_sample - the data sample object to release.
 */
public static void ReleaseToCache( GlgDataSample in_sample )
{
    // Null is ignored. Clearing the local leaves the caller's reference intact, so the caller must
    // drop it after release.
    GlgDataSample sample = in_sample;
    if( sample == null )
        return;
    GlgUtil.FreeCacheObject( sample, 18 );
    sample = (GlgDataSample) null;
}
}
