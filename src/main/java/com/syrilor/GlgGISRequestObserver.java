/*
 * Observer methods for GIS request updates and for adjusting a request's data.
 */
package com.syrilor;

/**
GIS request observer interface.
*/


public interface GlgGISRequestObserver
{
    public void RequestUpdate( GlgObject gis_obj, int reason );
    public boolean RequestAdjustment();
    public boolean AdjustRequest(  GlgGISRequestData req_data );
}
