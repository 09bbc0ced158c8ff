/*
 * Holds a double value and its transformed copy xf_value. One constructor takes the number; the
 * other copies value and tag from another GlgDDataValue and leaves 0 and no tag for null.
 */
package com.syrilor;

public
class GlgDDataValue extends GlgDataValue
{
    double value, xf_value;

    void init() {
	value = 0;
    }

    public GlgDDataValue( double d_value )
    {
	((GlgObject) this).type = 2;
	class_level = 0;
	obCreate();

	type = 2;
	value = d_value;
    }

    public GlgDDataValue( GlgObject ddata_value )
    {
	((GlgObject) this).type = 2;
	class_level = 0;

	obCreate();
	type = 2;

	if( ddata_value != null ) {
	    GlgDDataValue v = (GlgDDataValue) ddata_value; 
	    value = v.value;
	    tag = v.tag;
	}
    }
}
