package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.swing.JFrame;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tooltips and mouse feedback, zoom and pan, and timer animation in a drawing shown in a bean
    under Xvfb, driven by real mouse and key events. */
class GlgInteractionTest
{
   static final int RED = 0xff0000;

   @TempDir
   File dir;

   JFrame frame;
   GlgJLWBean bean;
   Robot robot;
   GlgObject viewport;
   // Format/Action/EventLabel of each message that reaches the input listener.
   List<String> events = new CopyOnWriteArrayList<>();

   /* A red square of 500 units (75 of 300 pixels) from x0 across the middle of a white viewport. */
   static GlgObject Drawing( double x0 )
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      viewport.SetGResource( "FillColor", 1., 1., 1. );
      GlgTestDrawings.AddSquare( viewport, x0, -250., x0 + 500., 250. );
      return viewport;
   }

   /* Saves and loads the drawing, shows it in a bean of a 300x300 frame and listens to its input. */
   void Show( GlgObject drawing ) throws Exception
   {
      File file = new File( dir, "interaction.g" );
      assertTrue( drawing.SaveObject( file.getPath() ) );
      viewport = GlgObject.LoadObject( file.getPath(), 0 );
      assertNotNull( viewport );
      SwingUtilities.invokeAndWait( () -> frame = GlgTestDrawings.Frame( bean = new GlgJLWBean(), viewport ) );
      robot = new Robot();
      robot.setAutoDelay( 20 );
      Await( () -> bean.IsReady() );
      SwingUtilities.invokeAndWait( () -> bean.AddListener( 1, (GlgInputListener) ( vp, message ) ->
         events.add( message.GetSResource( "Format" ) + "/" + message.GetSResource( "Action" ) +
                     ( message.HasResourceObject( "EventLabel" ) ? "/" + message.GetSResource( "EventLabel" ) : "" ) ) ) );
   }

   @AfterEach
   void Close() throws Exception
   {
      SwingUtilities.invokeAndWait( () -> { if( frame != null ) frame.dispose(); } );
      GlgObject.SetErrorHandler( null );
   }

   /* Waits up to 5 s for the condition, checked on the event thread. */
   static void Await( Supplier<Boolean> condition ) throws Exception
   {
      boolean[] met = new boolean[ 1 ];
      for( int i = 0; i < 50 && !met[ 0 ]; ++i )
      {
         SwingUtilities.invokeAndWait( () -> met[ 0 ] = condition.get() );
         if( !met[ 0 ] )
            Thread.sleep( 100 );
      }
      assertTrue( met[ 0 ] );
   }

   /* The screen point of x,y in the bean. */
   Point At( int x, int y ) throws Exception
   {
      Point[] at = new Point[ 1 ];
      SwingUtilities.invokeAndWait( () -> at[ 0 ] = bean.getLocationOnScreen() );
      return new Point( at[ 0 ].x + x, at[ 0 ].y + y );
   }

   void Move( int x, int y ) throws Exception
   {
      Point p = At( x, y );
      robot.mouseMove( p.x, p.y );
   }

   void Click( int x, int y ) throws Exception
   {
      Move( x, y );
      robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
      robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
   }

   void Key( int code ) throws Exception
   {
      robot.keyPress( code );
      robot.keyRelease( code );
   }

   /* Captures the bean until the image passes the check, for up to 5 s. */
   BufferedImage Shot( Predicate<BufferedImage> check ) throws Exception
   {
      BufferedImage image = null;
      for( int i = 0; i < 50; ++i )
      {
         robot.waitForIdle();
         image = robot.createScreenCapture( new Rectangle( At( 0, 0 ), bean.getSize() ) );
         if( check.test( image ) )
            break;
         Thread.sleep( 100 );
      }
      return image;
   }

   /* Red pixels in the middle row: the width of the square. */
   static int Red( BufferedImage image )
   {
      int n = 0;
      for( int x = 0; x < image.getWidth(); ++x )
         if( ( image.getRGB( x, 150 ) & 0xffffff ) == RED )
            ++n;
      return n;
   }

   /* Waits for the middle row to show the square this wide, within 2 pixels. */
   BufferedImage Width( int width ) throws Exception
   {
      BufferedImage image = Shot( i -> Math.abs( Red( i ) - width ) <= 2 );
      assertEquals( width, Red( image ), 2 );
      return image;
   }

   /* The first component of the class showing in the window tree, or null. */
   static <T extends Component> T Find( Container container, Class<T> type )
   {
      for( Component child : container.getComponents() )
      {
         if( type.isInstance( child ) && child.isShowing() )
            return type.cast( child );
         T found = child instanceof Container ? Find( (Container) child, type ) : null;
         if( found != null )
            return found;
      }
      return null;
   }

   @Test
   void hoverShowsTooltipsAndMouseFeedbackReachesTheListener() throws Exception
   {
      GlgObject drawing = Drawing( -250. );
      // Mouse over, tooltips and clicks.
      drawing.SetDResource( "ProcessMouse", 7. );
      GlgObject square = drawing.GetResourceObject( "poly" );
      GlgUtil.AddCustomProperty( square, null, "TooltipString", 1, "Square tip" );
      GlgUtil.AddCustomProperty( square, null, "MouseOverEvent", 1, "OverSquare" );
      GlgUtil.AddCustomProperty( square, null, "MouseOverState", 2, 0. );
      GlgUtil.AddCustomProperty( square, null, "MouseClickEvent", 1, "ClickSquare" );
      GlgUtil.AddCustomProperty( square, null, "MouseClickState", 2, 0. );
      // A drawn button in the top left corner, over 0..60 x 0..60 pixels.
      GlgObject button = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      button.SetSResource( "Name", "button" );
      button.SetResourceObject( "Handler", new GlgFunction( "GlgButton", null, null ) );
      GlgUtil.AddCustomProperty( button, null, "TooltipString", 1, "Button tip" );
      drawing.AddObject( button, 0, 0 );
      drawing.SetGResource( "button/Point1", -1000., 1000., 0. );
      drawing.SetGResource( "button/Point2", -600., 600., 0. );
      Show( drawing );
      // A click on empty space is reported and throws nothing.
      List<Throwable> thrown = new CopyOnWriteArrayList<>();
      Thread.setDefaultUncaughtExceptionHandler( ( thread, e ) -> thrown.add( e ) );
      Click( 250, 250 );
      Await( () -> events.contains( "ObjectSelection/MouseClick/" ) );
      robot.waitForIdle();
      Thread.setDefaultUncaughtExceptionHandler( null );
      assertEquals( List.of(), thrown );

      Move( 250, 250 );
      Move( 150, 150 );
      Move( 151, 150 );
      Await( () -> events.contains( "CustomEvent/ObjectTooltip/Square tip" ) );
      Await( () -> Find( bean, GlgAWTTooltipLabel.class ) != null );
      SwingUtilities.invokeAndWait( () ->
      {
         GlgAWTTooltipLabel label = Find( bean, GlgAWTTooltipLabel.class );
         assertEquals( "Square tip", label.getText() );
         // Next to the pointer, over the square's corner (112..187).
         Rectangle at = SwingUtilities.convertRectangle( label.getParent(), label.getBounds(), bean );
         assertEquals( 167, at.x, 2 );
         assertEquals( 166, at.y, 2 );
      } );
      assertTrue( events.contains( "ObjectSelection/MouseMove/" ) );
      assertTrue( events.contains( "CustomEvent/MouseOver/OverSquare" ) );
      assertEquals( 1., viewport.GetDResource( "poly/MouseOverState" ) );

      robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
      Await( () -> events.contains( "CustomEvent/MouseClick/ClickSquare" ) );
      assertEquals( 1., viewport.GetDResource( "poly/MouseClickState" ) );
      // The press takes the tooltip down.
      assertNull( Find( bean, GlgAWTTooltipLabel.class ) );
      robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
      Await( () -> viewport.GetDResource( "poly/MouseClickState" ) == 0. );
      assertTrue( events.contains( "CustomEvent/MouseRelease/" ) );

      // Leaving the square ends the mouse over; the button shows its own tooltip.
      Move( 30, 30 );
      Move( 31, 30 );
      Await( () -> viewport.GetDResource( "poly/MouseOverState" ) == 0. );
      assertTrue( events.contains( "CustomEvent/MouseOver/" ) );
      Await( () ->
      {
         for( Window window : Window.getWindows() )
         {
            JToolTip tip = Find( window, JToolTip.class );
            if( tip != null )
               return "Button tip".equals( tip.getTipText() );
         }
         return false;
      } );
   }

   @Test
   void keysSetZoomAndARectangleZoomResetAndPanTheDrawing() throws Exception
   {
      GlgObject drawing = Drawing( -250. );
      drawing.SetDResource( "ZoomEnabled", 1. );
      Show( drawing );
      Width( 75 );

      // The click gives the bean the keyboard.
      Click( 20, 20 );
      Key( KeyEvent.VK_I );
      Width( 150 );
      assertTrue( events.contains( "Zoom/Zoom" ) );

      SwingUtilities.invokeAndWait( () -> { assertTrue( bean.SetZoom( null, 'i', 1.5 ) ); bean.Update(); } );
      Width( 225 );

      SwingUtilities.invokeAndWait( () -> { assertTrue( bean.SetZoom( null, 'n', 0. ) ); bean.Update(); } );
      Width( 75 );

      // l pans left by half the window: the square moves 150 pixels right, half out of view.
      Key( KeyEvent.VK_L );
      assertEquals( RED, Width( 38 ).getRGB( 280, 150 ) & 0xffffff );
      assertTrue( events.contains( "Zoom/Pan" ) );

      // Back to the start, then a shift-drag over the middle 150 pixels zooms them to the window.
      Key( KeyEvent.VK_N );
      Width( 75 );
      robot.keyPress( KeyEvent.VK_SHIFT );
      Move( 75, 75 );
      robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
      Move( 150, 150 );
      Move( 225, 225 );
      robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
      robot.keyRelease( KeyEvent.VK_SHIFT );
      Width( 150 );
   }

   @Test
   void panScrollbarsScrollAZoomedDrawing() throws Exception
   {
      // The square is in the right half; zoomed in it runs past the right edge.
      GlgObject drawing = Drawing( 0. );
      drawing.SetDResource( "Pan", 1. );
      Show( drawing );
      SwingUtilities.invokeAndWait( () -> { assertTrue( bean.SetZoom( null, 'i', 4. ) ); bean.Update(); } );
      // The window less the 15 pixel scrollbars is 285 wide: red from its middle to the scrollbar.
      assertEquals( 0xffffff, Width( 142 ).getRGB( 50, 150 ) & 0xffffff );

      // A click on the horizontal scrollbar right of its thumb pages to the end of the drawing.
      Click( 250, 292 );
      assertEquals( RED, Width( 285 ).getRGB( 50, 150 ) & 0xffffff );
   }

   @Test
   void panScrollbarsScrollAZoomedCircle() throws Exception
   {
      // A red circle of radius 800 (120 pixels) in the middle, zoomed in to 360 pixels.
      GlgObject.Init();
      GlgObject drawing = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      drawing.SetGResource( "FillColor", 1., 1., 1. );
      drawing.SetDResource( "Pan", 1. );
      GlgObject circle = new GlgArc();
      circle.SetSResource( "Name", "circle" );
      drawing.AddObject( circle, 0, 0 );
      drawing.SetDResource( "circle/Radius", 800. );
      drawing.SetDResource( "circle/FillType", 2. );
      drawing.SetGResource( "circle/FillColor", 1., 0., 0. );
      Show( drawing );
      SwingUtilities.invokeAndWait( () -> { assertTrue( bean.SetZoom( null, 'i', 3. ) ); bean.Update(); } );
      // The top right corner of the window lies inside the circle.
      Shot( image -> ( image.getRGB( 280, 5 ) & 0xffffff ) == RED );

      // A page right of the thumb scrolls to the circle's right end: the corner lies outside.
      Click( 250, 292 );
      assertEquals( 0xffffff, Shot( image -> ( image.getRGB( 280, 5 ) & 0xffffff ) != RED ).getRGB( 280, 5 ) & 0xffffff );
   }

   @Test
   void zoomPastTheLimitIsRefused() throws Exception
   {
      List<String> errors = new CopyOnWriteArrayList<>();
      Show( Drawing( -250. ) );
      GlgObject.SetErrorHandler( errors::add );
      SwingUtilities.invokeAndWait( () ->
      {
         viewport.SetDResource( "$config/GlgLimitZoom", 1. );
         try
         {
            assertFalse( bean.SetZoom( null, 'i', 1e10 ) );
            assertEquals( 1, errors.size() );
            assertTrue( errors.get( 0 ).contains( "Zoom is too big" ) );
            // The zoom before stays: a small one is still taken.
            assertTrue( bean.SetZoom( null, 'i', 2. ) );
            bean.Update();
         }
         finally
         {
            viewport.SetDResource( "$config/GlgLimitZoom", 0. );
         }
      } );
      Width( 150 );
   }

   @Test
   void timerTransformationAnimatesTheDrawing() throws Exception
   {
      // The square's visibility runs 0, 1, 0, ... every 0.2 s.
      GlgObject drawing = Drawing( -250. );
      GlgObject timer = new GlgXform( 2, 33, null, null );
      timer.SetDResource( "XformAttr3", 0.2 );
      drawing.GetResourceObject( "poly/Visibility" ).SetXform( timer );
      Show( drawing );

      boolean shown = false, hidden = false;
      for( int i = 0; i < 10 && !( shown && hidden ); ++i )
      {
         int red = Red( Shot( image -> true ) );
         shown |= red > 70;
         hidden |= red == 0;
         Thread.sleep( 100 );
      }
      assertTrue( shown && hidden );
      assertTrue( events.contains( "Timer/Update" ) );
   }
}
