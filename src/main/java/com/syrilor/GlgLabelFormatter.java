package com.syrilor;

/**
 * Implemented by the application to supply label text; called with the label's type, axis,
 * coordinates and value.
 */
public interface GlgLabelFormatter
{
	/**
	 * Returns the string that should be used for a label.
	 * @param application_object - object the label is computed for.
	 * @param label_type - label type.
	 * @param axis - axis identifier.
	 * @param x - X value.
	 * @param y - Y value.
	 * @param z - Z value.
	 * @param value - associated value.
	 * @return String
	 */
	public String GetString( GlgObject application_object, int label_type, int axis, double x, double y, double z, Object value );
}
