/*
 * Holds a mutable latitude/longitude pair, set by constructor, by parsing text or by copying
 * another point.
 */
package com.syrilor;

public class GlgLatLonPoint {

   public double lat; 
   public double lon;

   public GlgLatLonPoint() {
   }

   public GlgLatLonPoint( double lat, double lon ) {
      this.lat = lat;
      this.lon = lon;
   }
 
   /**
    * Reads latitude then longitude split at each single whitespace character; tokens after the
    * second are ignored.
    */
   public void FromString( String source ) {
      String delims = "\\s";
      String[] ordinates = source.split( delims );
      lat = Double.parseDouble( ordinates[0] );
      lon = Double.parseDouble( ordinates[1] );
   }

   public void CopyFrom( GlgLatLonPoint in_point ) {
      lat = in_point.lat;
      lon = in_point.lon;
   }

}
