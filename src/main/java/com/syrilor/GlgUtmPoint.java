package com.syrilor;

/**
 * The class GlgUtmPoint defines northing, easting, zone_number, and
 zone_letter coordinates of UTM and MGRS format.  Used in GlgUtmMgrs
 classes as a parameter type.
 */

public class GlgUtmPoint {
/** Northing value of the point. */
    public long northing;
/** Easting value of the point. */
    public long easting;
/** Zone Number of the point. */
    public long zone_number;
/** Zone letter of the point. */
    public char zone_letter;

/** Default constructor. */
      public GlgUtmPoint()
      {
      }

/** Construct a GlgUtmPoint object from values of the coordinates. 
 * @param northing the northing coordinate of the point.
 * @param easting the easting coordinate of the point.
 * @param zone_number the zone number coordinate of the point.
 * @param zone_letter the zone letter coordinate of the point.
 */
      public GlgUtmPoint( long northing, long easting, long zone_number, 
			  char zone_letter )
      {
	this.northing = northing;
	this.easting = easting;
	this.zone_number = zone_number;
	this.zone_letter = zone_letter;
      }

/** Parses input string and stores the resulting coordinates in this
 * point object.  The string should contain 3 fields separated by
 * whitespace, and have this format:
 * 
 * "(zone_number)(zone_letter) (easting) (northing)"
 * @param s the string to be parsed.
 */
    public void FromString(String s)
      {
	int i;

	// Splits on single whitespace characters, so repeated spaces yield empty fields, and parseInt
	// then throws.
	String[] a = s.split("\\s");

	int len = a[0].length();
	StringBuffer buffer = new StringBuffer();

	// The first field's leading digits form the zone number; the letter follows directly with no
	// space.
	for( i = 0; i < len && Character.isDigit(a[0].charAt(i)); ++i )
	  buffer.append(a[0].charAt(i));

	a[0] = a[0].substring(i);

	zone_number = Integer.parseInt(buffer.toString());
	// Fails if the first field has no letter after the digits.
	zone_letter = a[0].charAt(0);

	// Parsed as int, so values beyond int range throw even though the fields are long.
	easting = Integer.parseInt(a[1]);
	northing = Integer.parseInt(a[2]);
      }

/** Copies all 4 coordinates from another point.
 * @param pt another point from which to copy coordinates.
 */
     public void CopyFrom(GlgUtmPoint pt)
      {
	// Copies field by field, so pt may be this same object.
	this.northing = pt.northing;
	this.easting = pt.easting;
	this.zone_number = pt.zone_number;
	this.zone_letter = pt.zone_letter;
      }

}
