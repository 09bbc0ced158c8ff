package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Printing a drawing shown in the light-weight bean: to PostScript read back by Ghostscript, and
    into a Graphics. */
class GlgPrintTest
{
   static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff;

   @TempDir
   File dir;

   /* A red square over the middle half, blue text at (0, 800) and a green outlined diamond marker
      41 pixels wide at (-700, -700), saved and loaded. */
   GlgObject Drawing() throws Exception
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      viewport.SetGResource( "FillColor", 1., 1., 1. );
      GlgTestDrawings.AddSquare( viewport, -500., -500., 500., 500. );
      GlgObject text = new GlgText( "Hi", 1 );
      text.SetSResource( "Name", "text" );
      viewport.AddObject( text, 0, 0 );
      viewport.SetGResource( "text/Point1", 0., 800., 0. );
      viewport.SetGResource( "text/TextColor", 0., 0., 1. );
      GlgObject marker = new GlgMarker();
      marker.SetSResource( "Name", "marker" );
      viewport.AddObject( marker, 0, 0 );
      viewport.SetGResource( "marker/Point", -700., -700., 0. );
      viewport.SetDResource( "marker/MarkerType", 64. );
      viewport.SetDResource( "marker/MarkerSize", 41. );
      viewport.SetGResource( "marker/EdgeColor", 0., 1., 0. );

      File file = new File( dir, "print.g" );
      assertTrue( viewport.SaveObject( file.getPath() ) );
      return GlgObject.LoadObject( file.getPath(), 0 );
   }

   /* Renders the PostScript file on a letter page at 72 dpi: one pixel per point. */
   BufferedImage Render( File ps ) throws Exception
   {
      File png = new File( dir, ps.getName() + ".png" );
      Process gs = new ProcessBuilder( "gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=png16m",
         "-sPAPERSIZE=letter", "-dFIXEDMEDIA", "-r72", "-sOutputFile=" + png, ps.getPath() )
         .inheritIO().start();
      assertEquals( 0, gs.waitFor() );
      return ImageIO.read( png );
   }

   static int Rgb( BufferedImage image, double x, double y )
   {
      return image.getRGB( (int) x, (int) y ) & 0xffffff;
   }

   /* Whether a pixel within 3 image units of the point is nearer the colour than white in each
      channel (anti-aliased lines are blended). */
   static boolean Near( BufferedImage image, double x, double y, int rgb )
   {
      for( int dy = -3; dy <= 3; ++dy )
         for( int dx = -3; dx <= 3; ++dx )
         {
            int p = Rgb( image, x + dx, y + dy ), c = 0;
            while( c < 24 && Math.abs( ( p >> c & 0xff ) - ( rgb >> c & 0xff ) ) < 0x80 )
               c += 8;
            if( c == 24 )
               return true;
         }
      return false;
   }

   /* Checks the square's colour and extent, the text's centre and the diamond's four sides, with
      (x0, y0) the image point of the world origin, s the image units per world unit (y up) and
      px the image units per screen pixel. */
   static void CheckDrawing( BufferedImage image, double x0, double y0, double s, double px )
   {
      // Each side's middle stands 10 pixels from the marker's centre along both axes.
      for( int side = 0; side < 4; ++side )
         assertTrue( Near( image, x0 - 700 * s + ( side % 2 == 0 ? -10 : 10 ) * px,
                           y0 + 700 * s + ( side < 2 ? -10 : 10 ) * px, GREEN ), "side " + side );

      assertEquals( RED, Rgb( image, x0, y0 ) );
      assertEquals( RED, Rgb( image, x0 + 450 * s, y0 - 450 * s ) );
      assertEquals( WHITE, Rgb( image, x0 + 550 * s, y0 ) );
      assertEquals( WHITE, Rgb( image, x0 - 550 * s, y0 ) );

      int min_x = Integer.MAX_VALUE, max_x = -1, min_y = Integer.MAX_VALUE, max_y = -1;
      for( int y = 0; y < image.getHeight(); ++y )
         for( int x = 0; x < image.getWidth(); ++x )
            if( Rgb( image, x, y ) == BLUE )
            {
               min_x = Math.min( min_x, x );
               max_x = Math.max( max_x, x );
               min_y = Math.min( min_y, y );
               max_y = Math.max( max_y, y );
            }
      assertTrue( max_x - min_x > 30 * s, "text is drawn" );
      assertEquals( x0, ( min_x + max_x ) / 2., 40 * s );
      assertEquals( y0 - 800 * s, ( min_y + max_y ) / 2., 40 * s );
   }

   @Test
   void shownDrawingPrintsToPostScriptAndGraphics() throws Exception
   {
      GlgObject viewport = Drawing();
      JFrame[] frame = new JFrame[ 1 ];
      GlgJLWBean[] bean = new GlgJLWBean[ 1 ];
      SwingUtilities.invokeAndWait( () -> frame[ 0 ] = GlgTestDrawings.Frame( bean[ 0 ] = new GlgJLWBean(), viewport ) );
      try
      {
         for( int i = 0; i < 50 && !bean[ 0 ].IsReady(); ++i )
            Thread.sleep( 100 );
         int w = bean[ 0 ].getWidth(), h = bean[ 0 ].getHeight();

         // The whole page, 612 x 792 points: the drawing keeps its aspect and is centred.
         File ps = new File( dir, "page.ps" );
         boolean[] ok = new boolean[ 1 ];
         SwingUtilities.invokeAndWait( () ->
            ok[ 0 ] = bean[ 0 ].Print( ps.getPath(), -1000., -1000., 2000., 2000., true, false ) );
         assertTrue( ok[ 0 ] );
         double page_px = Math.min( 612. / w, 792. / h );
         double page_scale = page_px * Math.min( w, h ) / 2000.;
         CheckDrawing( Render( ps ), 306, 396, page_scale, page_px );

         // Language level 1 keeps to level 1 operators and draws the same page.
         viewport.SetDResource( "$config/GlgPSLevel", 1. );
         try
         {
            SwingUtilities.invokeAndWait( () ->
               ok[ 0 ] = bean[ 0 ].Print( ps.getPath(), -1000., -1000., 2000., 2000., true, false ) );
         }
         finally
         {
            viewport.SetDResource( "$config/GlgPSLevel", 2. );
         }
         assertTrue( ok[ 0 ] );
         String text = Files.readString( ps.toPath() );
         assertTrue( text.contains( "%%LanguageLevel: 1" ) );
         // Each object is written once.
         assertEquals( 1, text.split( "\\(Hi\\)", -1 ).length - 1 );
         assertFalse( text.matches( "(?s).*\\b(rectfill|rectclip|rectstroke|colorimage)\\b.*" ) );
         CheckDrawing( Render( ps ), 306, 396, page_scale, page_px );

         // Into a caller's Graphics, at the bean's own size.
         BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
         SwingUtilities.invokeAndWait( () ->
         {
            Graphics g = image.getGraphics();
            bean[ 0 ].printAll( g );
            g.dispose();
         } );
         CheckDrawing( image, w / 2., h / 2., Math.min( w, h ) / 2000., 1. );

         // A custom draw listener is called with the PostScript file while the drawing prints.
         SwingUtilities.invokeAndWait( () ->
         {
            viewport.AddListener( 7, (GlgCustomDrawListener) ( vp, data ) ->
               { if( data.ps_file != null ) data.ps_file.println( "% custom draw" ); } );
            ok[ 0 ] = bean[ 0 ].Print( ps.getPath(), -1000., -1000., 2000., 2000., true, false );
         } );
         assertTrue( ok[ 0 ] );
         assertTrue( Files.readString( ps.toPath() ).contains( "\n% custom draw\n" ) );
      }
      finally
      {
         SwingUtilities.invokeAndWait( () -> frame[ 0 ].dispose() );
      }
   }

   @Test
   void printBeforeSetupFails() throws Exception
   {
      GlgObject viewport = Drawing();
      List<String> errors = new ArrayList<>();
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         File ps = new File( dir, "early.ps" );
         assertFalse( viewport.Print( ps.getPath(), -1000., -1000., 2000., 2000., true, false ) );
         assertEquals( List.of( "Viewport has to be realized before printing." ), errors );
         assertFalse( ps.exists() );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
   }
}
