/*
 * Point-valued data point that keeps a transformed copy in xf_value, and holds a new, given, or
 * borrowed GlgGDataValue as its data_obj.
 */
package com.syrilor;

public class GlgGDataPoint extends GlgDataPoint
{

	GlgPoint xf_value;

	public GlgGDataPoint(int role, GlgObject data_obj)
	{
		((GlgObject)this).type = 3;
		class_level = 1;

		obCreate();

		this.role = (byte)role;
		this.type = 3;
		xf_value = new GlgPoint();

		if (data_obj == null)
			this.data_obj = new GlgGDataValue(null);
		else
		{
			if (data_obj.type == 2)
				this.data_obj = data_obj;
			else
			{
				this.data_obj = ((GlgDataPoint)data_obj).data_obj;
				linked = data_obj.linked;
			}
		}
	}

}
