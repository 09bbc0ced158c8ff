package com.syrilor;

import static com.syrilor.GlgTestDrawings.Await;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Widgets drawn in a drawing and driven by their input handlers: the drawing is built, saved and
    loaded, shown in a bean under Xvfb and fed AWT mouse and key events on the widgets' windows. */
class GlgHandlerTest
{
   @TempDir
   File dir;

   JFrame frame;
   GlgJLWBean bean;
   GlgObject drawing;
   // The input messages as "Format Action SubAction Origin", and the last message by origin.
   final List<String> messages = new CopyOnWriteArrayList<>();
   final Map<String, GlgObject> last = new ConcurrentHashMap<>();
   final List<String> errors = new CopyOnWriteArrayList<>();

   static GlgObject Top()
   {
      GlgObject.Init();
      GlgObject top = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      top.SetSResource( "Name", "top" );
      return top;
   }

   /* A viewport with the handler over the box x1,y1 - x2,y2 of its parent (-1000..1000) and
      the resources given as name, value: a String makes a string resource, a number a double. */
   static GlgObject Widget( GlgObject parent, String name, String handler,
                            double x1, double y1, double x2, double y2, Object... resources )
   {
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      viewport.SetSResource( "Name", name );
      viewport.SetDResource( "HasResources", 1. );
      viewport.SetResourceObject( "Handler", new GlgFunction( handler, null, null ) );
      for( int i = 0; i < resources.length; i += 2 )
         if( resources[ i + 1 ] instanceof String )
            GlgUtil.AddCustomProperty( viewport, null, (String) resources[ i ], 1, resources[ i + 1 ] );
         else
            GlgUtil.AddCustomProperty( viewport, null, (String) resources[ i ], 2,
                                       ((Number) resources[ i + 1 ]).doubleValue() );
      parent.AddObject( viewport, 0, 0 );
      parent.SetGResource( name + "/Point1", x1, y1, 0. );
      parent.SetGResource( name + "/Point2", x2, y2, 0. );
      return viewport;
   }

   /* A one-line text entry named TextObject over the whole viewport. */
   static void TextEntry( GlgObject viewport, String string )
   {
      GlgObject text = new GlgText( string, 3 );
      text.SetSResource( "Name", "TextObject" );
      viewport.AddObject( text, 0, 0 );
      viewport.SetGResource( "TextObject/Point1", -1000., -1000., 0. );
      viewport.SetGResource( "TextObject/Point2", 1000., 1000., 0. );
   }

   GlgObject Load( GlgObject top )
   {
      File file = new File( dir, "handlers.g" );
      assertTrue( top.SaveObject( file.getPath() ) );
      return GlgObject.LoadObject( file.getPath(), 0 );
   }

   /* Shows the drawing in a bean of a 300x300 frame, with the pointer out of the way. */
   void Show( GlgObject viewport ) throws Exception
   {
      drawing = viewport;
      GlgObject.SetErrorHandler( errors::add );
      new Robot().mouseMove( Toolkit.getDefaultToolkit().getScreenSize().width - 1,
                             Toolkit.getDefaultToolkit().getScreenSize().height - 1 );
      SwingUtilities.invokeAndWait( () ->
      {
         bean = new GlgJLWBean();
         bean.AddListener( 1, (GlgInputListener) ( vp, message ) ->
         {
            messages.add( message.GetSResource( "Format" ) + " " + message.GetSResource( "Action" ) +
                          " " + message.GetSResource( "SubAction" ) + " " + message.GetSResource( "Origin" ) );
            last.put( message.GetSResource( "Origin" ), message );
         } );
         frame = GlgTestDrawings.Frame( bean, viewport );
      } );
   }

   @AfterEach
   void Close() throws Exception
   {
      SwingUtilities.invokeAndWait( () -> { if( frame != null ) frame.dispose(); } );
      GlgObject.SetErrorHandler( null );
      GlgGlobal.main_drawing_area_vp = GlgGlobal.drawing_area_vp = null;
   }

   /* The window of the widget viewport at the path, once it is drawn. */
   Component Window( String path ) throws Exception
   {
      GlgScreen screen = (GlgScreen) ((GlgViewport) drawing.GetResourceObject( path )).screen;
      Await( () -> screen.got_first_exposure );
      return (Component) screen.widget;
   }

   double D( String resource ) throws Exception
   {
      double[] value = new double[ 1 ];
      SwingUtilities.invokeAndWait( () -> value[ 0 ] = drawing.GetDResource( resource ) );
      return value[ 0 ];
   }

   String S( String resource ) throws Exception
   {
      String[] value = new String[ 1 ];
      SwingUtilities.invokeAndWait( () -> value[ 0 ] = drawing.GetSResource( resource ) );
      return value[ 0 ];
   }

   long Count( String message )
   {
      return messages.stream().filter( message::equals ).count();
   }

   void Set( String resource, double value ) throws Exception
   {
      SwingUtilities.invokeAndWait( () ->
      {
         drawing.SetDResource( resource, value );
         drawing.Update();
      } );
   }

   Object Send( String path, String command ) throws Exception
   {
      Object[] answer = new Object[ 1 ];
      SwingUtilities.invokeAndWait( () ->
         answer[ 0 ] = GlgIHUtil.SendActionMessage( drawing, path == null ? "Handler" : path + "/Handler",
                                                       command, null, null, null, null ) );
      return answer[ 0 ];
   }

   /* A button 1 press, drag or release at x, y of the window. */
   static void Mouse( Component window, int id, int x, int y ) throws Exception
   {
      int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
      SwingUtilities.invokeAndWait( () -> window.dispatchEvent( new MouseEvent( window, id,
         System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1 ) ) );
   }

   static void Click( Component window, int x, int y ) throws Exception
   {
      Mouse( window, MouseEvent.MOUSE_PRESSED, x, y );
      Mouse( window, MouseEvent.MOUSE_RELEASED, x, y );
   }

   static void Key( Component window, int code, char key ) throws Exception
   {
      SwingUtilities.invokeAndWait( () -> window.dispatchEvent( new KeyEvent( window,
         KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, key ) ) );
   }

   @Test
   void buttonsToggleRepeatAndTakeCommands() throws Exception
   {
      GlgObject top = Top();
      Widget( top, "toggle", "GlgButton", -900, 100, -100, 900, "OnState", 0 );
      Widget( top, "push", "GlgButton", 100, 100, 900, 900,
              "ActOnPress", 1, "RepeatTimeout", .3, "RepeatInterval", .1 );
      Widget( top, "off", "GlgButton", -900, -900, -100, -100, "OnState", 0, "ActiveState", 1 );
      Show( Load( top ) );

      Click( Window( "toggle" ), 10, 10 );
      assertEquals( 1., D( "toggle/OnState" ) );
      assertTrue( messages.contains( "Button ValueChanged  toggle" ) );
      assertNull( Send( "toggle", "Reset" ) );
      assertEquals( 0., D( "toggle/OnState" ) );
      assertEquals( 2, Count( "Button ValueChanged  toggle" ) );

      // Held down, the push button activates on the press, after 0.3 s and then every 0.1 s.
      Component push = Window( "push" );
      Mouse( push, MouseEvent.MOUSE_PRESSED, 10, 10 );
      Thread.sleep( 700 );
      Mouse( push, MouseEvent.MOUSE_RELEASED, 10, 10 );
      long count = Count( "Button Activate  push" );
      assertTrue( count >= 3 && count <= 7, "" + count );
      Thread.sleep( 300 );
      assertEquals( count, Count( "Button Activate  push" ) );
      Send( "push", "Activate" );
      assertEquals( count + 1, Count( "Button Activate  push" ) );
      assertTrue( errors.isEmpty(), errors.toString() );

      // A disabled button ignores the click; a push button does not take Set.
      Set( "off/ActiveState", 0 );
      Click( Window( "off" ), 10, 10 );
      assertEquals( 0., D( "off/OnState" ) );
      assertNull( Send( "push", "Set" ) );
      assertEquals( List.of( "Message is not supported by the recipient or unset handler." ), errors );
   }

   @Test
   void sliderAndKnobFollowTheMouse() throws Exception
   {
      GlgObject top = Top();
      Widget( top, "slider", "GlgSlider", -900, -900, 900, -300,
              "ValueX", 0, "ValueY", 0, "IncreaseKeys", "+" );
      Widget( top, "still", "GlgSlider", -900, -200, 900, 200, "ValueX", 0, "ActiveState", 1 );
      Widget( top, "knob", "GlgKnob", -900, 300, -100, 900, "Value", 0 );
      Widget( top, "coarse", "GlgKnob", 100, 300, 900, 900, "Value", 0, "Granularity", .5 );
      Show( Load( top ) );

      // The slider's window spans its values from the bottom left: a drag to the middle of the
      // bottom is half way in X, and past the end stops at 1.
      Component slider = Window( "slider" );
      int end = slider.getWidth() - 1, bottom = slider.getHeight() - 1;
      Mouse( slider, MouseEvent.MOUSE_PRESSED, 0, bottom );
      Mouse( slider, MouseEvent.MOUSE_DRAGGED, end / 2, bottom );
      assertEquals( .5, D( "slider/ValueX" ), 1. / end );
      assertTrue( messages.contains( "Slider ValueChanged Motion slider" ) );
      Mouse( slider, MouseEvent.MOUSE_DRAGGED, end + 50, bottom );
      assertEquals( 1., D( "slider/ValueX" ) );
      Mouse( slider, MouseEvent.MOUSE_RELEASED, end, bottom );
      assertEquals( "Slider UngrabPointer  slider", messages.get( messages.size() - 1 ) );
      // Keys and commands step by 0.1; a key not bound does nothing.
      Send( "slider", "Decrease" );
      Key( slider, KeyEvent.VK_MINUS, '-' );
      assertEquals( .9, D( "slider/ValueX" ), 1e-9 );
      Key( slider, KeyEvent.VK_PLUS, '+' );
      assertEquals( 1., D( "slider/ValueX" ), 1e-9 );
      Send( "slider", "UpLeft" );
      assertEquals( .9, D( "slider/ValueX" ), 1e-9 );
      assertEquals( .1, D( "slider/ValueY" ), 1e-9 );

      // A slider made inactive ignores the mouse.
      Set( "still/ActiveState", 0 );
      Component still = Window( "still" );
      Mouse( still, MouseEvent.MOUSE_PRESSED, 10, 10 );
      Mouse( still, MouseEvent.MOUSE_DRAGGED, 100, 10 );
      assertEquals( 0., D( "still/ValueX" ) );
      assertTrue( messages.stream().noneMatch( m -> m.endsWith( " still" ) && !m.startsWith( "Window" ) ) );

      // Angles run counterclockwise from the right: a quarter turn is a quarter of the range.
      for( String name : new String[] { "knob", "coarse" } )
      {
         Component knob = Window( name );
         int x = knob.getWidth() / 2, y = knob.getHeight() / 2;
         Mouse( knob, MouseEvent.MOUSE_PRESSED, x + 40, y );
         Mouse( knob, MouseEvent.MOUSE_DRAGGED, x, y - 40 );
         Mouse( knob, MouseEvent.MOUSE_RELEASED, x, y - 40 );
         assertEquals( .25, D( name + "/Value" ), .02 );
         assertTrue( messages.contains( "Knob ValueChanged Motion " + name ) );
      }
      // The invalid granularity is reported and left out.
      assertEquals( List.of( "Invalid granularity." ), errors );
   }

   @Test
   void spinnerStepsWithinItsRange() throws Exception
   {
      GlgObject top = Top();
      Widget( top, "spin", "GlgSpinner", -900, -900, -100, 900,
              "Value", 5, "MinValue", 0, "MaxValue", 6, "IncreaseKeys", "+", "DecreaseKeys", "-" );
      GlgObject dial = Widget( top, "dial", "GlgSpinner", 100, -900, 900, 900,
                               "Value", 0, "MinValue", 0, "MaxValue", 1 );
      // Its value control is a knob named Slider.
      Widget( dial, "Slider", "GlgKnob", -1000, -1000, 1000, 1000, "Value", 0 );
      Show( Load( top ) );

      Component spin = Window( "spin" );
      Key( spin, KeyEvent.VK_PLUS, '+' );
      assertEquals( 6., D( "spin/Value" ) );
      assertTrue( messages.contains( "Spinner ValueChanged Increase spin" ) );
      Key( spin, KeyEvent.VK_PLUS, '+' );
      assertEquals( 6., D( "spin/Value" ) );
      assertTrue( messages.contains( "Spinner Update Increase spin" ) );
      Key( spin, KeyEvent.VK_MINUS, '-' );
      assertEquals( 5., D( "spin/Value" ) );
      Send( "spin", "PageDecrease" );
      assertEquals( 0., D( "spin/Value" ) );

      // Turning the knob sets the spinner's value and passes the motion on.
      Component knob = Window( "dial/Slider" );
      int x = knob.getWidth() / 2, y = knob.getHeight() / 2;
      Mouse( knob, MouseEvent.MOUSE_PRESSED, x + 40, y );
      Mouse( knob, MouseEvent.MOUSE_DRAGGED, x - 40, y );
      assertEquals( .5, D( "dial/Value" ), .02 );
      assertTrue( messages.contains( "Spinner ValueChanged Motion dial" ) );
      assertTrue( errors.isEmpty(), errors.toString() );

      // With MinValue above MaxValue the value stays.
      Set( "spin/MinValue", 9. );
      Send( "spin", "Increase" );
      assertEquals( 0., D( "spin/Value" ) );
   }

   @Test
   void textEntryTakesKeysAndActivatesOnEnter() throws Exception
   {
      GlgObject top = Top();
      TextEntry( Widget( top, "entry", "GlgText", -900, -300, 900, 300, "Focus", 0 ), "" );
      Show( Load( top ) );

      // Keys before the entry has the focus are not taken.
      Component entry = Window( "entry" );
      Key( entry, KeyEvent.VK_X, 'x' );
      assertEquals( "", S( "entry/TextObject/String" ) );

      Click( entry, 20, 20 );
      assertEquals( 1., D( "entry/Focus" ) );
      for( char key : "Hix".toCharArray() )
         Key( entry, KeyEvent.getExtendedKeyCodeForChar( key ), key );
      Key( entry, KeyEvent.VK_BACK_SPACE, '\b' );
      Key( entry, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED );
      Key( entry, KeyEvent.VK_O, 'O' );
      assertEquals( "OHi", S( "entry/TextObject/String" ) );
      assertTrue( messages.contains( "Text Update  entry" ) );

      Key( entry, KeyEvent.VK_ENTER, '\n' );
      assertEquals( "Text Activate  entry", messages.get( messages.size() - 1 ) );
      assertEquals( "OHi", last.get( "entry" ).GetSResource( "TextString" ) );
      assertEquals( 0., D( "entry/Focus" ) );
      assertTrue( errors.isEmpty(), errors.toString() );
   }

   /* A menu of toggles, a radio box: Button0 to Button2 labelled L0 to L2. */
   static GlgObject Menu( GlgObject top, String name, double x1, double x2, int init )
   {
      GlgObject menu = Widget( top, name, "GlgMenu", x1, -900, x2, 900,
                               "SelectedIndex", -1, "InitSelectedIndex", init );
      for( int i = 0; i < 3; ++i )
         Widget( menu, "Button" + i, "GlgButton", -900, 400 - 600 * i, 900, 900 - 600 * i,
                 "OnState", 0, "LabelString", "L" + i );
      return menu;
   }

   @Test
   void menuReportsThePickedButton() throws Exception
   {
      GlgObject top = Top();
      Menu( top, "menu", -900, -100, 0 );
      Menu( top, "bad", 100, 400, 7 );
      // Labels L0 to L4 on the three buttons, scrolled by a slider at the right.
      GlgObject scroll = Menu( top, "scroll", 500, 900, -1 );
      GlgObject labels = new GlgDynArray( 1, 0, 0 );
      labels.SetSResource( "Name", "LabelList" );
      for( int i = 0; i < 5; ++i )
         labels.AddObject( new GlgSDataValue( "L" + i ), 0, 0 );
      GlgUtil.AddCustomProperty( scroll, labels, null, 0, null );
      Widget( scroll, "ScrollObject", "GlgSlider", 900, -1000, 1000, 1000, "ValueY", 1 );
      Show( Load( top ) );

      assertEquals( 1., D( "menu/Button0/OnState" ) );
      Click( Window( "menu/Button2" ), 10, 10 );
      assertTrue( messages.contains( "Menu Activate  menu" ) );
      assertEquals( 2., last.get( "menu" ).GetDResource( "SelectedIndex" ) );
      assertEquals( "L2", last.get( "menu" ).GetSResource( "SelectedString" ) );
      assertEquals( 2., D( "menu/SelectedIndex" ) );
      // The radio box turns the previous button off, and keeps the picked one on.
      assertEquals( 0., D( "menu/Button0/OnState" ) );
      assertEquals( 1., D( "menu/Button2/OnState" ) );
      Click( Window( "menu/Button2" ), 10, 10 );
      assertEquals( 1., D( "menu/Button2/OnState" ) );
      assertTrue( messages.contains( "Menu Update  menu" ) );

      // An initial index past the buttons selects none.
      assertEquals( -1., D( "bad/SelectedIndex" ) );
      for( int i = 0; i < 3; ++i )
         assertEquals( 0., D( "bad/Button" + i + "/OnState" ) );

      // The slider dragged to its end shows the last label on the last button.
      Component slider = Window( "scroll/ScrollObject" );
      Mouse( slider, MouseEvent.MOUSE_PRESSED, 0, 0 );
      Mouse( slider, MouseEvent.MOUSE_DRAGGED, 0, slider.getHeight() + 50 );
      Mouse( slider, MouseEvent.MOUSE_RELEASED, 0, slider.getHeight() + 50 );
      assertEquals( "L4", S( "scroll/Button2/LabelString" ) );
      assertTrue( errors.isEmpty(), errors.toString() );
   }

   @Test
   void paletteReportsThePickedObject() throws Exception
   {
      GlgObject top = Top();
      GlgObject palette = Widget( top, "palette", "GlgPalette", -900, -900, 900, 900 );
      GlgObject shapes = new GlgDynArray( 1, 0, 0 );
      shapes.SetSResource( "Name", "PaletteObject" );
      palette.AddObject( shapes, 0, 0 );
      // Two small squares left and right of the middle.
      for( int i = 0; i < 2; ++i )
      {
         GlgObject square = new GlgPolygon( 4, null );
         square.SetSResource( "Name", "shape" + i );
         shapes.AddObject( square, 0, 0 );
         for( int k = 0; k < 4; ++k )
         {
            ((GlgObject) square.GetElement( k )).SetSResource( "Name", "P" + k );
            palette.SetGResource( "PaletteObject/shape" + i + "/P" + k,
                                  ( k == 0 || k == 3 ? -300. : -100. ) + 400 * i, k < 2 ? -100. : 100., 0. );
         }
         palette.SetDResource( "PaletteObject/shape" + i + "/FillType", 2. );
      }
      Show( Load( top ) );

      Component window = Window( "palette" );
      Click( window, window.getWidth() * 3 / 5, window.getHeight() / 2 );
      assertTrue( messages.contains( "Palette Activate Click palette" ) );
      assertEquals( "shape1", last.get( "palette" ).GetSResource( "SelectedName" ) );
      assertSame( drawing.GetResourceObject( "palette/PaletteObject/shape1" ),
                  last.get( "palette" ).GetResourceObject( "SelectedObject" ) );

      // A click far from the shapes picks nothing.
      messages.clear();
      Click( window, 2, 2 );
      assertTrue( messages.stream().noneMatch( m -> m.startsWith( "Palette Activate" ) ) );
      assertTrue( errors.isEmpty(), errors.toString() );
   }

   /* A browser with a Menu of four push buttons under a Path text entry; a null type leaves
      out its TypeObject. */
   static void Browser( GlgObject top, String name, String type, double x1, double x2 )
   {
      GlgObject browser = type == null ? Widget( top, name, "GlgBrowser", x1, -900, x2, 900 ) :
         Widget( top, name, "GlgBrowser", x1, -900, x2, 900, "TypeObject", type );
      GlgObject menu = Widget( browser, "Menu", "GlgMenu", -1000, -1000, 1000, 600 );
      for( int i = 0; i < 4; ++i )
         Widget( menu, "Button" + i, "GlgButton", -1000, 200 - 400 * i, 1000, 600 - 400 * i,
                 "LabelString", "" );
      TextEntry( Widget( browser, "Path", "GlgText", -1000, 700, 1000, 1000 ), "" );
   }

   /* Clicks the menu button of the browser that shows the label. */
   void Pick( String browser, String label ) throws Exception
   {
      for( int i = 0; i < 4; ++i )
         if( label.equals( S( browser + "/Menu/Button" + i + "/LabelString" ) ) )
         {
            Click( Window( browser + "/Menu/Button" + i ), 5, 5 );
            return;
         }
      fail( label + " is not listed" );
   }

   @Test
   void browsersListResourcesAndTags() throws Exception
   {
      GlgObject top = Top();
      GlgObject area = new GlgPolygon( 2, null );
      area.SetSResource( "Name", "Area" );
      top.AddObject( area, 0, 0 );
      top.SetSResource( "Area/LineWidth/Tag", "Width" );
      Browser( top, "resources", "Resource", -900, -100 );
      Browser( top, "tags", "Tag", 100, 500 );
      Browser( top, "plain", null, 600, 900 );
      GlgObject viewport = Load( top );
      // The drawing is the one browsed.
      GlgGlobal.main_drawing_area_vp = GlgGlobal.drawing_area_vp = viewport;
      Show( viewport );

      Window( "resources/Menu/Button3" );
      assertEquals( "/", S( "resources/Path/TextObject/String" ) );
      Pick( "resources", "Area" );
      assertEquals( "/Area", S( "resources/Path/TextObject/String" ) );
      assertTrue( messages.contains( "Browser Select  resources" ) );
      // The polygon's resources are listed under the ways back.
      assertEquals( "..", S( "resources/Menu/Button2/LabelString" ) );
      assertEquals( "EdgeColor", S( "resources/Menu/Button3/LabelString" ) );
      Pick( "resources", ".." );
      assertEquals( "/", S( "resources/Path/TextObject/String" ) );

      Pick( "tags", "Width" );
      assertEquals( "Width", S( "tags/Path/TextObject/String" ) );
      assertTrue( messages.contains( "TagBrowser Select  tags" ) );
      assertTrue( errors.isEmpty(), errors.toString() );
      // A browser without a type browses resources.
      assertEquals( "/", S( "plain/Path/TextObject/String" ) );

      // A typed path that leads nowhere is reported and lists only the ways back.
      Component path = Window( "resources/Path" );
      Click( path, 5, 5 );
      Key( path, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED );
      Key( path, KeyEvent.VK_X, 'x' );
      Key( path, KeyEvent.VK_ENTER, '\n' );
      assertEquals( "Browser Update  resources", messages.get( messages.size() - 1 ) );
      assertEquals( List.of( "Can't find named resource x." ), errors );
      assertEquals( "..", S( "resources/Menu/Button2/LabelString" ) );
      assertEquals( "", S( "resources/Menu/Button3/LabelString" ) );
   }

   @Test
   void clockAndTimerRunOverTime() throws Exception
   {
      GlgObject top = Top();
      Widget( top, "clock", "GlgClock", -900, 100, -100, 900, "Hour", -1, "Min", -1, "Sec", -1 );
      // A stop watch, started by its Start button.
      GlgObject watch = Widget( top, "watch", "GlgClock", 100, 100, 900, 900, "Sec", -1, "TimerState", 0 );
      Widget( watch, "Start", "GlgButton", -1000, -1000, 1000, 1000 );
      Widget( top, "timer", "GlgTimer", -900, -900, -100, -100, "Interval", .1, "Period", 4, "Value", -1 );
      Widget( top, "idle", "GlgTimer", 100, -900, 900, -100, "Interval", .1, "Value", -1, "ActiveState", 1 );
      Show( Load( top ) );

      // The wall clock shows the time of day on 12 hours.
      Window( "clock" );
      LocalTime now = LocalTime.now();
      double shown = D( "clock/Hour" ) * 3600 + D( "clock/Min" ) * 60 + D( "clock/Sec" );
      assertEquals( 0., ( now.toSecondOfDay() - shown + 43200 + 60 ) % 43200 - 60, 2. );

      assertEquals( 0., D( "watch/Sec" ) );
      Click( Window( "watch/Start" ), 5, 5 );
      assertTrue( messages.contains( "Clock Start  watch" ) );
      assertEquals( 1., D( "watch/TimerState" ) );
      Await( () -> messages.contains( "Clock Update  watch" ) );
      assertTrue( D( "watch/Sec" ) >= 1. );

      // The saw tooth runs 0, 1/3, 2/3, 1 every 0.1 s.
      Await( () -> Count( "Timer Update  timer" ) >= 3 );
      double value = D( "timer/Value" );
      assertEquals( 0., value * 3 - Math.rint( value * 3 ), 1e-9 );
      // A timer made inactive holds its value.
      Set( "idle/ActiveState", 0 );
      double held = D( "idle/Value" );
      Thread.sleep( 300 );
      assertEquals( held, D( "idle/Value" ) );
      assertTrue( errors.isEmpty(), errors.toString() );
   }

   @Test
   void fontBrowserTakesNoInput() throws Exception
   {
      GlgObject top = Top();
      Widget( top, "fonts", "GlgFontBrowser", -900, -900, 900, 900 );
      Show( Load( top ) );

      Click( Window( "fonts" ), 10, 10 );
      assertTrue( messages.stream().allMatch( m -> m.startsWith( "Window FirstExposure" ) ), messages.toString() );
      assertNull( Send( "fonts", "Activate" ) );
      assertEquals( List.of( "Message is not supported by the recipient or unset handler." ), errors );
   }
}
