package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class GlgUtmMgrsTest
{
   @Test
   void latLonGoesToUtmAndMgrsAndBack()
   {
      double[][] points = { { 40.7128, -74.0060 }, { -33.8688, 151.2093 } };
      for( double[] p : points )
      {
         GlgUtmPoint utm = new GlgUtmPoint();
         GlgUtmMgrs.LatLonToUtm( new GlgLatLonPoint( p[ 0 ], p[ 1 ] ), utm );

         String mgrs = GlgUtmMgrs.UtmToMgrs( utm, GlgUtmMgrs.GLM_1_METER );
         GlgUtmPoint back = new GlgUtmPoint();
         assertEquals( GlgUtmMgrs.GLM_1_METER, GlgUtmMgrs.MgrsToUtm( mgrs, back ) );
         assertEquals( utm.easting, back.easting );
         assertEquals( utm.northing, back.northing );

         GlgLatLonPoint ll = new GlgLatLonPoint();
         assertTrue( GlgUtmMgrs.UtmToLatLon( back, ll ) );
         // A metre is about 1e-5 degree.
         assertEquals( p[ 0 ], ll.lat, 2e-5 );
         assertEquals( p[ 1 ], ll.lon, 2e-5 );
      }
   }

   @Test
   void malformedMgrsIsRejected()
   {
      // Odd number of digits: easting and northing halves do not match.
      assertEquals( -1, GlgUtmMgrs.MgrsToUtm( "18TWL12345", new GlgUtmPoint() ) );
      // I and O are not grid letters; more than ten digits is finer than a metre.
      for( String mgrs : new String[] { "18TIL1234", "18TWO1234", "18TWL123456123456" } )
         assertEquals( -1, assertTimeoutPreemptively( Duration.ofSeconds( 5 ),
            () -> GlgUtmMgrs.MgrsToUtm( mgrs, new GlgUtmPoint() ) ), mgrs );
   }
}
