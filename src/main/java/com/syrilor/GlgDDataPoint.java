/*
 * Builds the double-typed data point, the class GlgDataPoint.dpCreate makes for type code 2;
 * xf_value receives its transformed result.
 */
package com.syrilor;

public
class GlgDDataPoint extends GlgDataPoint
{
    double xf_value;

    public GlgDDataPoint( int point_role, GlgObject p_data_obj )
    {
	((GlgObject) this).type = 3;
	class_level = 1;

	obCreate();
	role = (byte) point_role;
	// This unqualified type is GlgDataPoint's byte field, not the GlgObject field the cast above
	// set to 3.
	type = 2;

	// A null data object gets a new zero value, and an object whose GlgObject type is 2 is used as
	// is; anything else is taken as a point, and its data object and linked flag are shared.
	if( p_data_obj == null )
	    data_obj = new GlgDDataValue( null );
	else if( p_data_obj.type == 2 )
	    data_obj = p_data_obj;
	else {
	    GlgDataPoint dp = (GlgDataPoint) p_data_obj;
	    data_obj = dp.data_obj;
	    linked = p_data_obj.linked;
	}
    }
}
