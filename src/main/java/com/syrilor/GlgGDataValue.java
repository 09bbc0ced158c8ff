package com.syrilor;

/*----------------------------------------------------------------------*/
/*								*/
/*  GlgGDataValue implements GLG Data Value class.			*/
/*								*/
/*----------------------------------------------------------------------*/

public class GlgGDataValue extends GlgDataValue
{
    /**
     * Copies value and tag from se_in, which must be a GlgGDataValue or the casts throw; with
     * null, the point starts at the origin.
     */
    public GlgGDataValue( GlgObject se_in )
    {
	// Object type of the base class; the data type is set below.
	( (GlgObject) this ).type = 2;
	class_level = 0;
	obCreate();

	type = 3;
	value = new GlgPoint();
	xf_value = new GlgPoint();

	if( se_in != null )
	{
	    // Coordinates are copied into a fresh point, so the two values never share one; xf_value
	    // is not copied.
	    value.x = ( (GlgGDataValue) se_in ).value.x;
	    value.y = ( (GlgGDataValue) se_in ).value.y;
	    value.z = ( (GlgGDataValue) se_in ).value.z;
	    tag = ( (GlgDataValue) se_in ).tag;
	}
    }

    public GlgGDataValue( double x_in, double y_in, double z_in )
    {
	// Object type of the base class; the data type is set below.
	( (GlgObject) this ).type = 2;
	class_level = 0;
	obCreate();

	type = 3;
	value = new GlgPoint();
	xf_value = new GlgPoint();

	value.x = x_in;
	value.y = y_in;
	value.z = z_in;
    }

    GlgPoint value;
    GlgPoint xf_value;
}
