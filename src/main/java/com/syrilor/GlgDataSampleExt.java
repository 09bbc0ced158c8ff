package com.syrilor;

public class GlgDataSampleExt extends GlgDataSample

{
////////////////////////////////////////////////////
//
// The GlgDataSampleExt Class - extended GlgDataSample
//
////////////////////////////////////////////////////

/** A saved sample type. */
public  int saved_type;

/** Lower Y value of a sample. */
public  double y_low;

/** Fill color of a sample. */
public  int fill_color;

public  int edge_color;

/** Determines the drawn size of a sample. */
public  byte drawn_size;

/** Determines the drawn type of a sample. */
public  byte drawn_type;

/** Determines line thickness of a sample. */
public  byte line_width;

{
    // Instance initializer that marks every extended sample, so extended_data tells it apart from
    // a plain sample.
    extended_data = true;
}

/**
 * Resets only valid, like the base; the extra fields keep their earlier values.
 */
GlgDataSample init()
{
    super.init();
    return this;
}

/**
 *  Gets an extended data sample object from the internal cache.
 *  @return - the acquired data sample object.
 */
public static GlgDataSampleExt GetFromCache()
{
    // Uses cache id 19, not the 18 used by plain samples, so extended samples must be released
    // through this class's ReleaseToCache.
    GlgDataSampleExt sample =  (GlgDataSampleExt) GlgUtil.GetCacheObject( 19 );
    return( sample );
}

/**
 * Returns the given extended data sample object to the internal cache, making it available for reuse.
 * @param in_sample - the extended data sample object to release.
 */
public static void ReleaseToCache( GlgDataSampleExt in_sample )
{
    // Null is ignored; the caller's reference is left intact, so the caller must stop using the
    // sample after release.
    GlgDataSampleExt sample = in_sample;
    if( sample == null )
        return;
    GlgUtil.FreeCacheObject( sample, 19 );
    sample = (GlgDataSampleExt) null;
}

}
