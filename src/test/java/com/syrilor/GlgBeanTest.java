/*
 * Drives the bean classes the way a host program does: each test saves a small drawing into a
 * fresh temporary folder, shows a bean in a JFrame on the Swing thread, and checks the result
 * through screen pixels, the order of listener calls, resources read back and the messages sent to
 * the error handler. `Show` installs the error handler that fills `errors` and stores the frame
 * and bean that `Close`, `Pixel` and the applet context use. `Stub` reads `parameters` and records
 * into `shown` at call time, so a test fills the parameters before the bean starts. `Await` and
 * `Pixel` poll instead of failing at once, because drawing and readiness arrive later on the Swing
 * thread.
 */
package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The beans as a host program uses them: drawings, listeners, readiness, applet parameters,
    data feeds, links and errors, under Xvfb. */
@SuppressWarnings( "removal" )
class GlgBeanTest
{
   /**
    * Plain RGB values without alpha, matching what `Pixel` returns after it masks off the top
    * byte.
    */
   static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

   /**
    * The folder is fresh for each test; `Drawing` saves into it and `Stub` uses it as both
    * document base and code base.
    */
   @TempDir
   File dir;

   /**
    * Set by `Show` and disposed by `Close`; it stays null if a test fails before showing, which
    * `Close` checks for.
    */
   JFrame frame;
   /**
    * The component currently shown; the applet context hands it out as the applet, and `Pixel`
    * reads its screen location.
    */
   Component bean;
   /**
    * Filled by the error handler that `Show` installs; tests compare whole lists, so each extra
    * message fails them.
    */
   List<String> errors = new ArrayList<>();
   // What the host's applet context was asked to do.
   List<String> shown = new ArrayList<>();
   /**
    * Looked up by the stub's `getParameter` on every call; a name that is not in the map yields
    * null.
    */
   Map<String,String> parameters = new HashMap<>();

   /* A white $Widget viewport with a red square, linked to doc.html, over its middle half. */
   File Drawing() throws Exception
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      viewport.SetSResource( "Name", "$Widget" );
      viewport.SetGResource( "FillColor", 1., 1., 1. );
      viewport.SetDResource( "ProcessMouse", 5. );
      // In the 300x300 frame the square covers the middle half, so (150, 150) lands on it and (10,
      // 10) lands outside it; the link test relies on both points.
      GlgObject polygon = GlgTestDrawings.AddSquare( viewport, -500., -500., 500., 500. );
      // The square is reachable as "poly", so this link reads back as "poly/$href".
      GlgUtil.AddCustomProperty( polygon, null, "$href", 1, (Object) "doc.html" );
      File file = new File( dir, "drawing.g" );
      // `SaveObject` reports failure by returning false, and the assert stops the test before a
      // missing file is loaded.
      assertTrue( viewport.SaveObject( file.getPath() ) );
      return file;
   }

   /* The stub and applet context a browser gives, with the page in the test's folder. */
   AppletStub Stub() throws Exception
   {
      // A relative link such as "doc.html" resolves against this folder; the link test checks the
      // document URL built the same way.
      URL page = dir.toURI().toURL();
      // Each status or document request is recorded as a string in `shown`, in the order the bean
      // makes it.
      AppletContext context = new AppletContext()
      {
         public void showStatus( String status ) { shown.add( "status " + status ); }
         public void showDocument( URL url ) { shown.add( "document " + url ); }
         // The target is appended after a space, so an empty target leaves a trailing space, as
         // the link test expects.
         public void showDocument( URL url, String target ) { shown.add( "document " + url + " " + target ); }
         public Applet getApplet( String name ) { return (Applet) bean; }
         public Enumeration<Applet> getApplets() { return java.util.Collections.enumeration( List.of( (Applet) bean ) ); }
         public AudioClip getAudioClip( URL url ) { return Applet.newAudioClip( url ); }
         public Image getImage( URL url ) { return bean.getToolkit().getImage( url ); }
         public void setStream( String key, InputStream stream ) { throw new UnsupportedOperationException(); }
         public InputStream getStream( String key ) { return null; }
         public Iterator<String> getStreamKeys() { return List.<String>of().iterator(); }
      };
      return new AppletStub()
      {
         public boolean isActive() { return true; }
         public URL getDocumentBase() { return page; }
         public URL getCodeBase() { return page; }
         public String getParameter( String name ) { return parameters.get( name ); }
         public AppletContext getAppletContext() { return context; }
         // A resize request sizes the bean directly, because no browser page is present.
         public void appletResize( int width, int height ) { bean.setSize( width, height ); }
      };
   }

   /* Shows the bean in a 300x300 frame; an applet bean is started as a browser starts it. */
   void Show( Component new_bean ) throws Exception
   {
      // Installed before the bean is added to the frame, so errors raised while it is first shown
      // are collected too.
      GlgObject.SetErrorHandler( errors::add );
      // `invokeAndWait` returns only after the frame is visible and any applet has been started.
      SwingUtilities.invokeAndWait( () ->
      {
         bean = new_bean;
         frame = new JFrame();
         frame.add( bean );
         frame.setSize( 300, 300 );
         frame.setVisible( true );
         // `GlgBean` and `GlgJBean` are started here as applets; `GlgJLWBean` is only added to the
         // frame.
         if( bean instanceof Applet )
            ((Applet) bean).start();
      } );
   }

   @AfterEach
   void Close() throws Exception
   {
      // Removing the handler keeps later tests from reporting into this instance's list.
      SwingUtilities.invokeAndWait( () -> { if( frame != null ) frame.dispose(); } );
      GlgObject.SetErrorHandler( null );
   }

   /**
    * Polls up to 50 times at 100 ms intervals (about 5 s) and returns quietly on timeout; the
    * caller's assert then reports the failure.
    */
   static void Await( BooleanSupplier condition ) throws Exception
   {
      for( int i = 0; i < 50 && !condition.getAsBoolean(); ++i )
         Thread.sleep( 100 );
   }

   /* The colour on the screen at the bean's (x, y), once it is the expected one or after 5 s. */
   int Pixel( int x, int y, int expected ) throws Exception
   {
      // Reading screen pixels needs a real display, here Xvfb.
      Robot robot = new Robot();
      // A one-element array lets the polling lambda store the last colour it read.
      int[] rgb = new int[ 1 ];
      Await( () ->
      {
         Point at = bean.getLocationOnScreen();
         // The alpha byte is masked off so the value compares with RED, GREEN and BLUE.
         rgb[ 0 ] = robot.getPixelColor( at.x + x, at.y + y ).getRGB() & 0xffffff;
         return rgb[ 0 ] == expected;
      } );
      // On timeout the last colour read is returned, so the failing assert shows what was actually
      // on screen.
      return rgb[ 0 ];
   }

   /* Sends a mouse event to the drawing's widget at (x, y), as AWT delivers it. */
   static void Mouse( GlgObject viewport, int id, int x, int y ) throws Exception
   {
      SwingUtilities.invokeAndWait( () ->
      {
         // Events go to the drawing's own widget from "Screen/Widget", not to the bean, because
         // the widget is what handles mouse input.
         Component widget = (Component) viewport.GetResource( "Screen/Widget" );
         // A press carries button 1 both in the modifiers and as the button; other ids carry no
         // button; the click count is 1.
         widget.dispatchEvent( new MouseEvent( widget, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
            id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON ) );
      } );
   }

   @Test
   void shippedDrawingShowsFromAFileAndIsReplacedAndTornDown() throws Exception
   {
      GlgJLWBean lw_bean = new GlgJLWBean();
      Show( lw_bean );
      // A relative path to the drawing in the example folder; its square is red at the centre and
      // it has a "Label" object.
      SwingUtilities.invokeAndWait( () -> lw_bean.SetDrawingFile( "example/drawing.g" ) );
      assertEquals( RED, Pixel( 150, 150, RED ) );
      assertNotNull( lw_bean.GetViewport().GetResourceObject( "Label" ) );

      String url = Drawing().toURI().toString();
      SwingUtilities.invokeAndWait( () ->
      {
         // With the file emptied, the drawing comes from the URL; the checks below see the saved
         // drawing, which has no "Label".
         lw_bean.SetDrawingFile( "" );
         lw_bean.SetDrawingURL( url );
      } );
      assertEquals( "doc.html", lw_bean.GetSResource( "poly/$href" ) );
      assertFalse( lw_bean.GetViewport().HasResourceObject( "Label" ) );

      // Kept so that after removal the old viewport can be checked as no longer set up.
      GlgObject viewport = lw_bean.GetViewport();
      SwingUtilities.invokeAndWait( () -> frame.remove( lw_bean ) );
      // Teardown after removal is awaited rather than assumed to be immediate.
      Await( () -> lw_bean.GetViewport() == null );
      assertNull( lw_bean.GetViewport() );
      assertFalse( viewport.hi_setup );
      assertTrue( errors.isEmpty(), errors::toString );
   }

   @Test
   void inputAndReadyCallbacksReachTheHostsListeners() throws Exception
   {
      List<String> calls = new ArrayList<>();
      GlgJLWBean lw_bean = new GlgJLWBean()
      {
         public void ReadyCallback() { calls.add( "bean ready " + IsReady() ); }
      };
      // Listener types are chosen by number: 1 input, 2 select, 3 trace, 4 ready, 5 H, 6 V, 8
      // trace2.
      lw_bean.AddListener( 1, (GlgInputListener) ( viewport, message ) ->
      {
         if( message.GetSResource( "Format" ).equals( "Window" ) )
            calls.add( "Window " + message.GetSResource( "Action" ) );
      } );
      lw_bean.AddListener( 4, (GlgReadyListener) viewport -> calls.add( "ready " + viewport.GetSResource( "Name" ) ) );
      Show( lw_bean );
      String file = Drawing().getPath();
      SwingUtilities.invokeAndWait( () -> lw_bean.SetDrawingFile( file ) );
      Await( () -> calls.size() >= 3 );
      // The order is first-exposure input, then the bean's own `ReadyCallback` (already ready),
      // then the ready listener.
      assertEquals( List.of( "Window FirstExposure", "bean ready true", "ready $Widget" ), calls );
      assertEquals( 1, lw_bean.GetPaintCount() );
   }

   @Test
   void hResourceIsSetBeforeAndVResourceAfterSetup() throws Exception
   {
      List<String> calls = new ArrayList<>();
      GlgJLWBean lw_bean = new GlgJLWBean();
      // Both use the data-script form "resource g r g b"; H sets blue and V sets green.
      lw_bean.SetHResource0( "poly/FillColor g 0 0 1" );
      lw_bean.SetVResource0( "poly/FillColor g 0 1 0" );
      lw_bean.AddListener( 5, (GlgHListener) viewport ->
         calls.add( "H " + viewport.hi_setup + " " + viewport.GetGResource( "poly/FillColor" ).z ) );
      lw_bean.AddListener( 6, (GlgVListener) viewport ->
         calls.add( "V " + viewport.hi_setup + " " + viewport.GetGResource( "poly/FillColor" ).y ) );
      Show( lw_bean );
      String file = Drawing().getPath();
      SwingUtilities.invokeAndWait( () -> lw_bean.SetDrawingFile( file ) );
      assertEquals( GREEN, Pixel( 150, 150, GREEN ) );
      // The H listener runs before setup with blue already set (z 1); the V listener runs after
      // setup with green already set (y 1), and green is what stays on screen.
      assertEquals( List.of( "H false 1.0", "V true 1.0" ), calls );
   }

   @Test
   void appletBeanTakesItsParametersFromTheStub() throws Exception
   {
      parameters.put( "DrawingFile", Drawing().getPath() );
      parameters.put( "VResource0", "poly/FillColor g 0 0 1" );
      // "TRUE" in capitals is read as true, while "yes" for `JavaLog` is read as false.
      parameters.put( "TraceHRef", "TRUE" );
      parameters.put( "JavaLog", "yes" );
      parameters.put( "ReadyCount", "2" );
      parameters.put( "ReadyWaitTime", "1" );
      // Not a number, so it is reported as "Invalid UpdatePeriod", which is the only error
      // expected.
      parameters.put( "UpdatePeriod", "often" );
      GlgBean awt_bean = new GlgBean();
      awt_bean.setStub( Stub() );
      Show( awt_bean );
      // Blue comes from the `VResource0` parameter applied over the red square.
      assertEquals( BLUE, Pixel( 150, 150, BLUE ) );
      assertEquals( parameters.get( "DrawingFile" ), awt_bean.GetDrawingFile() );
      assertTrue( awt_bean.GetTraceHRef() );
      assertFalse( awt_bean.GetJavaLog() );
      assertEquals( 2, awt_bean.glg_comp.ReadyCount );
      // Two exposures are awaited: after the one first exposure the bean waits out ReadyWaitTime.
      assertFalse( awt_bean.IsReady() );
      Await( awt_bean::IsReady );
      assertTrue( awt_bean.IsReady() );
      assertEquals( List.of( "Invalid UpdatePeriod" ), errors );
   }

   @Test
   void dataFileChangesTheDrawingAndIsReadAgain() throws Exception
   {
      File data = new File( dir, "data.txt" );
      // A "#" line is a comment, `set_value` changes the colour, and `update` redraws.
      Files.writeString( data.toPath(), "# colour\nset_value poly/FillColor g 0 0 1\nupdate\n" );
      GlgJLWBean lw_bean = new GlgJLWBean();
      lw_bean.SetDataURL( data.toURI().toString() );
      // Every 0.2 s the data URL is read again, which picks up the rewrite below without reloading
      // the drawing.
      lw_bean.SetUpdatePeriod( 0.2 );
      Show( lw_bean );
      String file = Drawing().getPath();
      SwingUtilities.invokeAndWait( () -> lw_bean.SetDrawingFile( file ) );
      assertEquals( BLUE, Pixel( 150, 150, BLUE ) );
      assertTrue( lw_bean.IsReady() );

      Files.writeString( data.toPath(), "set_value poly/FillColor g 0 1 0\nupdate\n" );
      assertEquals( GREEN, Pixel( 150, 150, GREEN ) );
      assertTrue( errors.isEmpty(), errors::toString );
   }

   @Test
   void hoverAndClickOnALinkReachTheAppletContext() throws Exception
   {
      parameters.put( "DrawingFile", Drawing().getPath() );
      // Mixed case "True" is also read as true.
      parameters.put( "TraceHRef", "True" );
      GlgJBean j_bean = new GlgJBean();
      j_bean.setStub( Stub() );
      Show( j_bean );
      Await( j_bean::IsReady );
      // Kept to check the cursor, which the bean sets on the widget and not on itself.
      Component widget = (Component) j_bean.GetViewport().GetResource( "Screen/Widget" );

      Mouse( j_bean.GetViewport(), MouseEvent.MOUSE_MOVED, 150, 150 );
      assertTrue( shown.contains( "status href:doc.html" ), shown::toString );
      assertEquals( Cursor.HAND_CURSOR, widget.getCursor().getType() );
      Mouse( j_bean.GetViewport(), MouseEvent.MOUSE_PRESSED, 150, 150 );
      // A click sends the link resolved against the document base, with an empty target.
      assertEquals( "document " + new URL( dir.toURI().toURL(), "doc.html" ) + " ",
                    shown.get( shown.size() - 1 ) );

      // Leaving the link clears the status and the cursor.
      Mouse( j_bean.GetViewport(), MouseEvent.MOUSE_MOVED, 10, 10 );
      assertEquals( "status ", shown.get( shown.size() - 1 ) );
      assertEquals( Cursor.DEFAULT_CURSOR, widget.getCursor().getType() );
      assertTrue( errors.isEmpty(), errors::toString );
   }

   @Test
   void errorsReachTheHostsHandlerUnlessIgnored() throws Exception
   {
      GlgJLWBean lw_bean = new GlgJLWBean();
      Show( lw_bean );
      String file = Drawing().getPath();
      SwingUtilities.invokeAndWait( () -> lw_bean.SetDrawingFile( file ) );
      Await( lw_bean::IsReady );

      // "x" is not a known value type; the message is asserted at once, so it is reported during
      // the call.
      lw_bean.SetHResource0( "poly/FillColor x 1" );
      assertEquals( List.of( "Syntax error in the data script." ), errors );

      lw_bean.SetIgnoreErrors( true );
      // With errors ignored, the same bad script adds nothing to the list.
      lw_bean.SetHResource1( "poly/FillColor x 1" );
      assertEquals( 1, errors.size() );
      lw_bean.SetIgnoreErrors( false );
      assertTrue( GlgGlobal.error_handler instanceof GlgDefaultErrorHandler );
   }

   @Test
   void missingDrawingFileIsReported() throws Exception
   {
      GlgJLWBean lw_bean = new GlgJLWBean();
      Show( lw_bean );
      String file = new File( dir, "missing.g" ).getPath();
      SwingUtilities.invokeAndWait( () -> lw_bean.SetDrawingFile( file ) );
      // A missing file leaves no viewport, and the single message names the path.
      assertNull( lw_bean.GetViewport() );
      assertEquals( 1, errors.size() );
      assertTrue( errors.get( 0 ).contains( file ), errors::toString );
   }

   /* Select, trace and trace2 listeners each get their own events; dropping the input listener
      leaves the others on. */
   @Test
   void eachListenerTypeGetsItsOwnEvents() throws Exception
   {
      List<String> calls = new ArrayList<>();
      GlgJLWBean lw_bean = new GlgJLWBean();
      lw_bean.AddListener( 2, (GlgSelectListener) ( viewport, names, button ) ->
         calls.add( "select " + names[ 0 ] + " " + button ) );
      lw_bean.AddListener( 3, (GlgTraceListener) ( viewport, data ) ->
         { if( data.event.getID() == MouseEvent.MOUSE_PRESSED ) calls.add( "trace " + data.trace2 ); } );
      lw_bean.AddListener( 8, (GlgTraceListener) ( viewport, data ) ->
         { if( data.event.getID() == MouseEvent.MOUSE_PRESSED ) calls.add( "trace2 " + data.trace2 ); } );
      // A null listener for type 1 drops the input listener and returns the bean itself.
      assertSame( lw_bean, lw_bean.AddListener( 1, null ) );
      Show( lw_bean );
      // Done after `Show` so that the handler collecting errors is in place; type 7 is rejected
      // with null and one message.
      assertNull( lw_bean.AddListener( 7, lw_bean ) );
      assertEquals( List.of( "Invalid GlgBean callback type." ), errors );
      String file = Drawing().getPath();
      SwingUtilities.invokeAndWait( () -> lw_bean.SetDrawingFile( file ) );
      Await( () -> lw_bean.GetViewport() != null );

      Mouse( lw_bean.GetViewport(), MouseEvent.MOUSE_PRESSED, 150, 150 );
      // One press gives the trace listener (trace2 false), then the select listener with the
      // object name and button 1, then the trace2 listener (trace2 true).
      assertEquals( List.of( "trace false", "select poly 1", "trace2 true" ), calls );
   }
}
