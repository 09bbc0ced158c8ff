package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A drawing built in code, saved and loaded, shown in the light-weight bean under Xvfb. */
class GlgDisplayTest
{
   static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff, YELLOW = 0xffff00;

   @TempDir
   File dir;

   JFrame frame;
   GlgJLWBean bean;
   // The component whose pixels are read.
   Component shown;

   /* A red square over the middle half, a green line near the bottom, blue text near the top. */
   static GlgObject Drawing()
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      viewport.SetGResource( "FillColor", 1., 1., 1. );
      GlgTestDrawings.AddSquare( viewport, -500., -500., 500., 500. );
      GlgObject line = new GlgPolygon( 2, null );
      line.SetSResource( "Name", "line" );
      viewport.AddObject( line, 0, 0 );
      GlgObject text = new GlgText( "Hi", 1 );
      text.SetSResource( "Name", "text" );
      viewport.AddObject( text, 0, 0 );

      for( int i = 0; i < 2; ++i )
      {
         ((GlgObject) line.GetElement( i )).SetSResource( "Name", "P" + i );
         viewport.SetGResource( "line/P" + i, i == 0 ? -900. : 900., -800., 0. );
      }
      viewport.SetDResource( "line/LineWidth", 5. );
      viewport.SetGResource( "line/EdgeColor", 0., 1., 0. );
      viewport.SetGResource( "text/Point1", 0., 800., 0. );
      viewport.SetGResource( "text/TextColor", 0., 0., 1. );
      return viewport;
   }

   /* Saves and loads the drawing and shows it in a bean of a 300x300 frame. */
   GlgObject Show( GlgObject drawing ) throws Exception
   {
      File file = new File( dir, "display.g" );
      assertTrue( drawing.SaveObject( file.getPath() ) );
      GlgObject viewport = GlgObject.LoadObject( file.getPath(), 0 );
      assertNotNull( viewport );
      SwingUtilities.invokeAndWait( () -> frame = GlgTestDrawings.Frame( bean = new GlgJLWBean(), viewport ) );
      shown = bean;
      return viewport;
   }

   @AfterEach
   void Close() throws Exception
   {
      SwingUtilities.invokeAndWait( () -> { if( frame != null ) frame.dispose(); } );
   }

   /* Captures the shown component from the screen until the image passes the check, for up to 5 s. */
   BufferedImage Shot( Predicate<BufferedImage> check ) throws Exception
   {
      Robot robot = new Robot();
      BufferedImage image = null;
      for( int i = 0; i < 50; ++i )
      {
         Point[] at = new Point[ 1 ];
         SwingUtilities.invokeAndWait( () -> at[ 0 ] = shown.getLocationOnScreen() );
         image = robot.createScreenCapture( new Rectangle( at[ 0 ], shown.getSize() ) );
         if( check.test( image ) )
            break;
         Thread.sleep( 100 );
      }
      return image;
   }

   static int Rgb( BufferedImage image, int x, int y )
   {
      return image.getRGB( x, y ) & 0xffffff;
   }

   /* Pixels of the colour in the rows from y0 to y1. */
   static int Count( BufferedImage image, int rgb, int y0, int y1 )
   {
      int n = 0;
      for( int y = y0; y < y1; ++y )
         for( int x = 0; x < image.getWidth(); ++x )
            if( Rgb( image, x, y ) == rgb )
               ++n;
      return n;
   }

   @Test
   void drawingShowsAndFollowsUpdateAndResize() throws Exception
   {
      GlgObject viewport = Show( Drawing() );

      BufferedImage image = Shot( i -> Rgb( i, 150, 150 ) == RED );
      assertEquals( 300, image.getWidth() );
      assertEquals( RED, Rgb( image, 150, 150 ) );
      assertEquals( WHITE, Rgb( image, 30, 150 ) );
      // The square spans half of the 300 pixels, the line and the text stand in their bands.
      assertEquals( 150, Count( image, RED, 150, 151 ), 2 );
      assertTrue( Count( image, GREEN, 225, 300 ) > 500 );
      assertTrue( Count( image, BLUE, 0, 75 ) > 10 );

      SwingUtilities.invokeAndWait( () ->
      {
         viewport.SetGResource( "poly/FillColor", 0., 0., 1. );
         viewport.Update();
      } );
      image = Shot( i -> Rgb( i, 150, 150 ) == BLUE );
      assertEquals( BLUE, Rgb( image, 150, 150 ) );
      assertEquals( 0, Count( image, RED, 0, 300 ) );

      // The smaller side sets the scale: the square is 200 pixels wide in a 500x400 window.
      SwingUtilities.invokeAndWait( () -> frame.setSize( 500, 400 ) );
      image = Shot( i -> i.getWidth() == 500 && Count( i, BLUE, 200, 201 ) >= 198 );
      assertEquals( 500, image.getWidth() );
      assertEquals( 400, image.getHeight() );
      assertEquals( 200, Count( image, BLUE, 200, 201 ), 2 );
      assertEquals( BLUE, Rgb( image, 250, 200 ) );
   }

   /* A custom draw listener added to the shown drawing draws over it after each redraw. */
   @Test
   void customDrawListenerDrawsOverTheDrawing() throws Exception
   {
      GlgObject viewport = Show( Drawing() );
      Shot( i -> Rgb( i, 150, 150 ) == RED );
      SwingUtilities.invokeAndWait( () ->
      {
         assertNull( viewport.AddListener( 7, (GlgCustomDrawListener) ( vp, data ) ->
         {
            data.graphics.setColor( Color.GREEN );
            data.graphics.fillRect( data.width / 2 - 20, data.height / 2 - 20, 40, 40 );
         } ) );
         viewport.SetGResource( "poly/FillColor", 0., 0., 1. );
         viewport.Update();
      } );
      BufferedImage image = Shot( i -> Rgb( i, 150, 150 ) == GREEN );
      assertEquals( GREEN, Rgb( image, 150, 150 ) );
      assertEquals( BLUE, Rgb( image, 100, 100 ) );

      SwingUtilities.invokeAndWait( () -> frame.setSize( 500, 400 ) );
      image = Shot( i -> i.getWidth() == 500 && Rgb( i, 250, 200 ) == GREEN );
      assertEquals( GREEN, Rgb( image, 250, 200 ) );
      assertEquals( BLUE, Rgb( image, 250, 250 ) );
   }

   /* Adds a yellow child viewport named child, placed by its corners in the parent's world
      coordinates. */
   static GlgObject YellowChild( GlgObject parent, double x1, double y1, double x2, double y2 )
   {
      GlgObject child = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      child.SetSResource( "Name", "child" );
      parent.AddObject( child, 0, 0 );
      parent.SetGResource( "child/Point1", x1, y1, 0. );
      parent.SetGResource( "child/Point2", x2, y2, 0. );
      parent.SetGResource( "child/FillColor", 1., 1., 0. );
      return child;
   }

   /* A child viewport, placed by its corners in the parent's world coordinates, takes its new
      pixels after the bean's frame is resized. */
   @Test
   void childViewportFollowsResize() throws Exception
   {
      GlgObject drawing = Drawing();
      YellowChild( drawing, 0., 0., 1000., 1000. );
      Show( drawing );
      // The top right quarter of the drawing: 150..300 x 0..150 in 300x300.
      assertEquals( YELLOW, Rgb( Shot( i -> Rgb( i, 160, 140 ) == YELLOW ), 160, 140 ) );

      // 250..450 x 0..200 in 500x400; its old place shows the red square again.
      SwingUtilities.invokeAndWait( () -> frame.setSize( 500, 400 ) );
      BufferedImage image = Shot( i -> i.getWidth() == 500 && Rgb( i, 440, 190 ) == YELLOW );
      assertEquals( YELLOW, Rgb( image, 440, 190 ) );
      assertEquals( RED, Rgb( image, 160, 140 ) );
   }

   /* The viewport's own AWT window, without a bean: a changed child viewport is drawn when its
      parent viewport updates its children. */
   @Test
   void changedPartsAreRedrawnOnUpdate() throws Exception
   {
      GlgObject viewport = Drawing();
      viewport.SetDResource( "$config/GlgSwingUsage", 0. );
      viewport.SetDResource( "Screen/WidthHint", 300. );
      viewport.SetDResource( "Screen/HeightHint", 300. );
      // A yellow child viewport with black text in the top right corner, at 225..285 x 15..75.
      GlgObject child = YellowChild( viewport, 500., 500., 900., 900. );
      GlgObject text = new GlgText( "CC", 1 );
      text.SetSResource( "Name", "text" );
      child.AddObject( text, 0, 0 );
      try
      {
         SwingUtilities.invokeAndWait( () -> viewport.InitialDraw() );
         shown = (Component) viewport.GetResource( "Screen/Widget" );
         Shot( i -> Rgb( i, 150, 150 ) == RED && Rgb( i, 230, 45 ) == YELLOW );

         // Only the text of the child viewport changes.
         SwingUtilities.invokeAndWait( () ->
         {
            viewport.SetGResource( "child/text/TextColor", 1., 0., 0. );
            viewport.Update();
         } );
         BufferedImage image = Shot( i -> Count( i, RED, 15, 75 ) > 10 );
         assertTrue( Count( image, RED, 15, 75 ) > 10 );

         SwingUtilities.invokeAndWait( () ->
         {
            viewport.SetDResource( "poly/Visibility", 0. );
            viewport.Update();
         } );
         image = Shot( i -> Rgb( i, 150, 150 ) == WHITE );
         assertEquals( 0, Count( image, RED, 75, 300 ) );

         SwingUtilities.invokeAndWait( () ->
         {
            viewport.SetDResource( "poly/Visibility", 1. );
            viewport.Update();
         } );
         image = Shot( i -> Rgb( i, 150, 150 ) == RED );
         assertEquals( RED, Rgb( image, 150, 150 ) );
      }
      finally
      {
         SwingUtilities.invokeAndWait( () -> viewport.ResetHierarchy() );
         viewport.SetDResource( "$config/GlgSwingUsage", 1. );
      }
   }

   /* A drawing with an image whose file is missing shows, and the failed load is reported. */
   @Test
   void missingImageFileIsReported() throws Exception
   {
      String missing = new File( dir, "missing.png" ).getPath();
      // AWT keeps the failed image, which later reports error and abort together.
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Image failed = toolkit.getImage( missing );
      toolkit.prepareImage( failed, -1, -1, null );
      GlgTestDrawings.Await(
         () -> ( toolkit.checkImage( failed, -1, -1, null ) & ImageObserver.ERROR ) != 0 );
      GlgObject drawing = Drawing();
      drawing.AddObject( new GlgImage( 0, missing, null ), 0, 0 );
      List<String> errors = Collections.synchronizedList( new ArrayList<>() );
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         // The setup loads the image; done here, not on the event thread, a load that never ends
         // fails only this test.
         assertTimeoutPreemptively( Duration.ofSeconds( 10 ), () -> drawing.SetupHierarchy() );
         Show( drawing );
         assertEquals( RED, Rgb( Shot( i -> Rgb( i, 150, 150 ) == RED ), 150, 150 ) );
         assertTrue( errors.contains( "Can't load image file <" + missing + ">." ), errors.toString() );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
   }
}
