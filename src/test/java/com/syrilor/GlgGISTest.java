package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A GIS object in a drawing built, saved and loaded, shown in the light-weight bean under Xvfb,
    its map requested from the stand-in map server stubs/MapServer.java. */
class GlgGISTest
{
   static Process server;
   static String server_url;
   // The requests the stand-in served, one line each: "<uri> -> <HTTP code>".
   static final List<String> requests = Collections.synchronizedList( new ArrayList<>() );

   @TempDir
   File dir;

   JFrame frame;
   GlgJLWBean bean;

   @BeforeAll
   static void StartServer() throws Exception
   {
      server = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "stubs/MapServer.java", "0" )
         .redirectErrorStream( true ).start();
      BufferedReader out = new BufferedReader( new InputStreamReader( server.getInputStream() ) );
      String line = out.readLine();
      assertTrue( line != null && line.startsWith( "MapServer listening on http://" ), line );
      server_url = line.substring( line.indexOf( "http://" ) ) + "map";
      Thread reader = new Thread( () -> out.lines().forEach( requests::add ) );
      reader.setDaemon( true );
      reader.start();
   }

   @AfterAll
   static void StopServer()
   {
      server.destroy();
   }

   @AfterEach
   void Close() throws Exception
   {
      SwingUtilities.invokeAndWait( () -> { if( frame != null ) frame.dispose(); } );
   }

   /* A white viewport with a map over its middle 80 percent on a dark blue background, saved and
      loaded, its map server URL set, shown in a bean of a 300x300 frame. */
   GlgObject Show( String map_server_url ) throws Exception
   {
      GlgObject.Init();
      GlgObject drawing = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      drawing.SetGResource( "FillColor", 1., 1., 1. );
      GlgObject gis = new GlgGIS( (String) null, null );
      gis.SetSResource( "Name", "map" );
      drawing.AddObject( gis, 0, 0 );
      drawing.SetGResource( "map/Point1", -800., -800., 0. );
      drawing.SetGResource( "map/Point2", 800., 800., 0. );
      // 0, 0, 0.5 is BGCOLOR=00007f: each component keeps two hex digits.
      drawing.SetGResource( "map/FillColor", 0., 0., .5 );
      File file = new File( dir, "gis.g" );
      assertTrue( drawing.SaveObject( file.getPath() ) );
      GlgObject viewport = GlgObject.LoadObject( file.getPath(), 0 );
      assertNotNull( viewport );
      assertTrue( viewport.SetSResource( "map/GISMapServerURL", map_server_url ) );
      SwingUtilities.invokeAndWait( () -> frame = GlgTestDrawings.Frame( bean = new GlgJLWBean(), viewport ) );
      return viewport;
   }

   /* Captures the bean from the screen until the image passes the check, for up to 5 s. */
   BufferedImage Shot( Predicate<BufferedImage> check ) throws Exception
   {
      BufferedImage image = null;
      for( int i = 0; i < 50; ++i )
      {
         Point[] at = new Point[ 1 ];
         SwingUtilities.invokeAndWait( () -> at[ 0 ] = bean.getLocationOnScreen() );
         image = new Robot().createScreenCapture( new Rectangle( at[ 0 ], bean.getSize() ) );
         if( check.test( image ) )
            break;
         Thread.sleep( 100 );
      }
      return image;
   }

   /* The stand-in draws the equator and the prime meridian red: where they stand in the shown map,
      as fractions of its width and height from its top left corner; null while no map shows. */
   static double[] Lines( BufferedImage image )
   {
      int w = image.getWidth(), h = image.getHeight(), x0 = w, x1 = -1, y0 = h, y1 = -1;
      int[] red_x = new int[ w ], red_y = new int[ h ];
      for( int y = 0; y < h; ++y )
         for( int x = 0; x < w; ++x )
         {
            int r = image.getRGB( x, y ) >> 16 & 255, g = image.getRGB( x, y ) >> 8 & 255, b = image.getRGB( x, y ) & 255;
            boolean red = r > 150 && g < 90 && b < 120;
            if( red || r < 60 && g < 60 && b > 90 )   // red or the map's dark blue
            {
               x0 = Math.min( x0, x ); x1 = Math.max( x1, x ); y0 = Math.min( y0, y ); y1 = Math.max( y1, y );
            }
            if( red )
            {
               ++red_x[ x ];
               ++red_y[ y ];
            }
         }
      if( x1 - x0 < 100 || y1 - y0 < 100 )
         return null;
      int mx = 0, my = 0;
      for( int x = 0; x < w; ++x )
         mx = red_x[ x ] > red_x[ mx ] ? x : mx;
      for( int y = 0; y < h; ++y )
         my = red_y[ y ] > red_y[ my ] ? y : my;
      return new double[] { ( mx - x0 ) / (double) ( x1 - x0 ), ( my - y0 ) / (double) ( y1 - y0 ) };
   }

   /* Waits for the stand-in to serve the box, then for the shown map to show it. */
   void AssertShows( double minx, double miny, double maxx, double maxy ) throws Exception
   {
      String box = "&BBOX=" + minx + "," + miny + "," + maxx + "," + maxy + "&";
      for( int i = 0; i < 50 && requests.stream().noneMatch( r -> r.contains( box ) ); ++i )
         Thread.sleep( 100 );
      String request = requests.stream().filter( r -> r.contains( box ) ).findFirst().orElse( null );
      assertNotNull( request, "no request for " + box + " in " + requests );
      assertTrue( request.contains( "BGCOLOR=00007f&" ) && request.endsWith( " -> 200" ), request );

      double[] expected = { -minx / ( maxx - minx ), maxy / ( maxy - miny ) };
      Predicate<BufferedImage> follows = i -> Lines( i ) != null &&
         Math.abs( Lines( i )[ 0 ] - expected[ 0 ] ) < .02 && Math.abs( Lines( i )[ 1 ] - expected[ 1 ] ) < .02;
      BufferedImage image = Shot( follows );
      assertNotNull( Lines( image ), "no map shown" );
      assertArrayEquals( expected, Lines( image ), .02 );
   }

   @Test
   void mapFollowsCenterExtentAndZoom() throws Exception
   {
      GlgObject viewport = Show( server_url );
      AssertShows( -180., -90., 180., 90. );

      SwingUtilities.invokeAndWait( () ->
      {
         viewport.SetGResource( "map/GISCenter", 10., 10., 0. );
         viewport.SetGResource( "map/GISExtent", 80., 80., 0. );
         viewport.Update();
      } );
      AssertShows( -30., -30., 50., 50. );

      // Zooming in by 2 on the viewport bound to the map halves the box about its center.
      SwingUtilities.invokeAndWait( () ->
      {
         assertTrue( viewport.SetResourceObject( "GISObject", viewport.GetResourceObject( "map" ) ) );
         assertTrue( bean.SetZoom( null, 'i', 2. ) );
         bean.Update();
      } );
      AssertShows( -10., -10., 30., 30. );
   }

   /* The application's callback forms the map URL: the stand-in serves and the bean shows its box. */
   @Test
   void customGISCallbackFormsTheMapURL() throws Exception
   {
      GlgObject.SetCustomGISCallback( new GlgCustomGISCallback()
      {
         public String GetMapURL( GlgObject vp, int width, int height, String url, String name, String crs,
            double xmin, double ymin, double xmax, double ymax, double min_scale, int map_type,
            boolean use_blend, int samples, GlgPoint origin, Object data )
         {
            return url + "?VERSION=1.3.0&REQUEST=GetMap&SRS=EPSG:4326&WIDTH=" + width + "&HEIGHT=" + height +
               "&BBOX=-20.0,-10.0,40.0,50.0&ANGLE=0&BGCOLOR=00007f&STYLES=default&FORMAT=image/png&LAYERS=&STRETCH=0&";
         }

         public Object GetMapData( GlgObject vp, String map_url, String url_string, String name,
            double longitude, double latitude, String crs, int map_type, Object data )
         {
            return null;
         }
      } );
      try
      {
         Show( server_url );
         AssertShows( -20., -10., 40., 50. );
      }
      finally
      {
         GlgObject.SetCustomGISCallback( null );
      }
   }

   /* After the bean's frame is resized the map is requested again for its new pixel box: 241x241
      in 300x300, 321x321 in 500x400. */
   @Test
   void mapFollowsResize() throws Exception
   {
      Show( server_url );
      AssertShows( -180., -90., 180., 90. );
      assertTrue( requests.stream().anyMatch( r -> r.contains( "&WIDTH=241&HEIGHT=241&" ) ), requests.toString() );

      SwingUtilities.invokeAndWait( () -> frame.setSize( 500, 400 ) );
      for( int i = 0; i < 50 && requests.stream().noneMatch( r -> r.contains( "&WIDTH=321&HEIGHT=321&" ) ); ++i )
         Thread.sleep( 100 );
      assertTrue( requests.stream().anyMatch( r -> r.contains( "&WIDTH=321&HEIGHT=321&" ) ), requests.toString() );
   }

   @Test
   void mapServerThatDoesNotAnswerEndsInTheErrorPath() throws Exception
   {
      int port;
      try( ServerSocket socket = new ServerSocket( 0 ) )
      {
         port = socket.getLocalPort();
      }
      List<String> errors = Collections.synchronizedList( new ArrayList<>() );
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         String dead = "http://localhost:" + port + "/map";
         Show( dead );
         String failed = "Can't load image file <" + dead + "?VERSION=1.3.0&REQUEST=GetMap&";
         for( int i = 0; i < 50 && errors.stream().noneMatch( e -> e.startsWith( failed ) ); ++i )
            Thread.sleep( 100 );
         assertTrue( errors.stream().anyMatch( e -> e.startsWith( failed ) ), errors.toString() );
         // The bean goes on drawing: the white viewport shows, no map.
         BufferedImage image = Shot( i -> ( i.getRGB( 5, 5 ) & 0xffffff ) == 0xffffff );
         assertEquals( 0xffffff, image.getRGB( 5, 5 ) & 0xffffff );
         assertNull( Lines( image ) );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
   }
}
