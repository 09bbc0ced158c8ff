/*
 * Holds one sample's value, time and flags, with instances recycled through GlgUtil's object
 * cache, passing 18 to both calls.
 */
package com.syrilor;

public class GlgDataSample {

    public double value;
    public double time;
    public float marker_vis;
    public boolean valid;
    boolean filter_mark;
    public boolean extended_data = false;

    /**
     * Resets only valid and filter_mark for reuse; value, time, marker_vis and extended_data keep
     * earlier contents.
     */
    GlgDataSample
    init()
    {
        filter_mark = valid = false;
        return this;
    }

    public static GlgDataSample
    GetFromCache()
    {
        return (GlgDataSample)GlgUtil.GetCacheObject( 18 );
    }

    public static void
    ReleaseToCache( GlgDataSample obj )
    {
        if ( obj != null ) {
            GlgUtil.FreeCacheObject( obj, 18 );
            obj = null;
        }
    }

}
