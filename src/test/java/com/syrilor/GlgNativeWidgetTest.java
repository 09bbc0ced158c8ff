package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Adjustable;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Child viewports shown as native Swing (true) and AWT (false) widgets: each drawing is built in
    code, saved, loaded and shown in its own window under Xvfb, and the robot acts on the real
    widgets as a user does. */
class GlgNativeWidgetTest
{
   @TempDir
   File dir;

   GlgObject viewport;
   // Format/Action/Origin of each message that reaches the input listener.
   final List<String> messages = new CopyOnWriteArrayList<>();
   Robot robot;

   /* A child viewport of the widget type and handler, over the box x0,y0,x1,y1 when one is given. */
   static GlgObject Child( GlgObject parent, String name, int widget_type, String handler, double... box )
   {
      GlgObject child = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      child.SetSResource( "Name", name );
      parent.AddObject( child, 0, 0 );
      child.SetDResource( "Screen/WidgetType", widget_type );
      if( box.length > 0 )
      {
         child.SetGResource( "Point1", box[ 0 ], box[ 1 ], 0. );
         child.SetGResource( "Point2", box[ 2 ], box[ 3 ], 0. );
      }
      if( handler != null )
         child.SetResourceObject( "Handler", new GlgFunction( handler, null, null ) );
      return child;
   }

   /* The items of a list or option menu viewport, and its selection resources: a String makes a
      string item, a number a double one. */
   static void Items( GlgObject vp, Object... items )
   {
      GlgUtil.AddCustomProperty( vp, null, "SelectedIndex", 2, 0. );
      GlgUtil.AddCustomProperty( vp, null, "SelectedItem", 1, "" );
      GlgObject list = new GlgDynArray( 1, 0, 0 );
      list.SetSResource( "Name", "InitItemList" );
      for( Object item : items )
         list.AddObject( item instanceof String ? new GlgSDataValue( (String) item ) :
                         new GlgDDataValue( ((Number) item).doubleValue() ), 0, 0 );
      GlgUtil.AddCustomProperty( vp, list, null, 0, null );
   }

   static GlgObject Drawing()
   {
      GlgObject.Init();
      return new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
   }

   /* Saves and loads the drawing and shows it in its own 300x300 window of the toolkit. */
   void Show( GlgObject drawing, boolean swing ) throws Exception
   {
      File file = new File( dir, "native.g" );
      assertTrue( drawing.SaveObject( file.getPath() ) );
      viewport = GlgObject.LoadObject( file.getPath(), 0 );
      viewport.SetDResource( "$config/GlgSwingUsage", swing ? 1. : 0. );
      viewport.SetDResource( "Screen/WidthHint", 300. );
      viewport.SetDResource( "Screen/HeightHint", 300. );
      viewport.AddListener( 1, (GlgInputListener) ( vp, message ) -> messages.add( message.GetSResource( "Format" ) +
         "/" + message.GetSResource( "Action" ) + "/" + message.GetSResource( "Origin" ) ) );
      SwingUtilities.invokeAndWait( () -> viewport.InitialDraw() );
      robot = new Robot();
      robot.setAutoDelay( 40 );
      Until( () -> ((Component) viewport.GetResource( "Screen/Widget" )).isShowing() );
      robot.waitForIdle();
   }

   @AfterEach
   void Close() throws Exception
   {
      GlgObject.SetErrorHandler( null );
      if( viewport == null )
         return;
      SwingUtilities.invokeAndWait( () -> viewport.ResetHierarchy() );
      viewport.SetDResource( "$config/GlgSwingUsage", 1. );
   }

   static <T> T OnEdt( Callable<T> get ) throws Exception
   {
      Object[] value = new Object[ 1 ];
      SwingUtilities.invokeAndWait( () -> { try { value[ 0 ] = get.call(); } catch( Exception e ) { throw new RuntimeException( e ); } } );
      @SuppressWarnings( "unchecked" ) T result = (T) value[ 0 ];
      return result;
   }

   /* Waits up to 5 s for the condition, checked on the event thread. */
   static void Until( Callable<Boolean> condition ) throws Exception
   {
      for( int i = 0; i < 50 && !OnEdt( condition ); ++i )
         Thread.sleep( 100 );
      assertTrue( OnEdt( condition ) );
   }

   void Await( String message ) throws Exception
   {
      Until( () -> messages.contains( message ) );
   }

   /* The real widget of the child viewport, once it is shown. */
   Component Widget( String name ) throws Exception
   {
      Component widget = (Component) viewport.GetResource( name + "/Screen/Widget" );
      Until( () -> widget.isShowing() );
      return widget;
   }

   /* The screen point at the fractions fx, fy of the widget. */
   static Point At( Component c, double fx, double fy ) throws Exception
   {
      Point p = OnEdt( () -> c.getLocationOnScreen() );
      return new Point( p.x + (int) ( c.getWidth() * fx ), p.y + (int) ( c.getHeight() * fy ) );
   }

   void Click( Point p )
   {
      robot.mouseMove( p.x, p.y );
      robot.waitForIdle();
      robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
      robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
   }

   void Drag( Point from, Point to )
   {
      robot.mouseMove( from.x, from.y );
      robot.waitForIdle();
      robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
      robot.waitForIdle();
      for( int i = 1; i <= 10; ++i )
         robot.mouseMove( from.x + ( to.x - from.x ) * i / 10, from.y + ( to.y - from.y ) * i / 10 );
      robot.waitForIdle();
      robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );
   }

   void Type( int... keys )
   {
      for( int key : keys )
      {
         robot.keyPress( key );
         robot.keyRelease( key );
      }
   }

   static String Label( Component c )
   {
      return c instanceof AbstractButton ? ((AbstractButton) c).getText() :
         c instanceof Button ? ((Button) c).getLabel() : ((Checkbox) c).getLabel();
   }

   static String Text( Component c )
   {
      return c instanceof JTextComponent ? ((JTextComponent) c).getText() : ((TextComponent) c).getText();
   }

   /* The thumb position of a slider or scroll bar, 0 at the start of its travel and 1 at the end. */
   static double Position( Component c )
   {
      if( c instanceof JSlider )
         return ( ((JSlider) c).getValue() - ((JSlider) c).getMinimum() ) /
            (double) ( ((JSlider) c).getMaximum() - ((JSlider) c).getMinimum() );
      Adjustable bar = (Adjustable) c;
      return ( bar.getValue() - bar.getMinimum() ) / (double) ( bar.getMaximum() - bar.getVisibleAmount() - bar.getMinimum() );
   }

   /* The item of a list or option menu. */
   static String Item( Component c, int i )
   {
      if( c instanceof JScrollPane )
         return (String) ((JList<?>) ((JScrollPane) c).getViewport().getView()).getModel().getElementAt( i );
      if( c instanceof JComboBox )
         return (String) ((JComboBox<?>) c).getItemAt( i );
      return c instanceof Choice ? ((Choice) c).getItem( i ) : ((java.awt.List) c).getItem( i );
   }

   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void pushAndToggleButtons( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      GlgObject push = Child( drawing, "push", 1, "GlgNButton", -800., 200., -100., 600. );
      GlgUtil.AddCustomProperty( push, null, "LabelString", 1, "Start" );
      GlgObject toggle = Child( drawing, "toggle", 3, "GlgNButton", 100., 200., 800., 600. );
      GlgUtil.AddCustomProperty( toggle, null, "LabelString", 1, "Pump" );
      GlgUtil.AddCustomProperty( toggle, null, "OnState", 2, 0. );
      Show( drawing, swing );

      Component button = Widget( "push" ), check = Widget( "toggle" );
      assertEquals( swing ? GlgSwingButton.class : GlgAWTButton.class, button.getClass() );
      assertEquals( swing ? GlgSwingCheckbox.class : GlgAWTCheckbox.class, check.getClass() );
      assertEquals( "Start", OnEdt( () -> Label( button ) ) );
      assertEquals( "Pump", OnEdt( () -> Label( check ) ) );

      Click( At( button, .5, .5 ) );
      Await( "Button/Activate/push" );
      Click( At( check, .5, .5 ) );
      Await( "Button/ValueChanged/toggle" );
      assertEquals( 1., viewport.GetDResource( "toggle/OnState" ) );
      assertTrue( OnEdt( () -> swing ? ((AbstractButton) check).isSelected() : ((Checkbox) check).getState() ) );
   }

   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void buttonGroupSelectsOneAndLabelShowsItsName( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      GlgObject group = Child( drawing, "group", 17, null, -800., -800., 0., 800. );
      GlgUtil.AddCustomProperty( Child( group, "A", 3, "GlgNButton", -800., 100., 800., 700. ), null, "OnState", 2, 0. );
      GlgUtil.AddCustomProperty( Child( group, "B", 3, "GlgNButton", -800., -700., 800., -100. ), null, "OnState", 2, 0. );
      Child( drawing, "Pressure", 20, null, 100., 400., 800., 600. );
      Show( drawing, swing );

      Component label = Widget( "Pressure" );
      assertEquals( swing ? GlgSwingLabel.class : GlgAWTLabel.class, label.getClass() );
      assertEquals( "Pressure", OnEdt( () -> swing ? ((JLabel) label).getText() : ((Label) label).getText() ) );

      // The group's toggles are shown in the drawing's window: selecting B turns A off, and A
      // reports that as well.
      Component a = Widget( "group/A" ), b = Widget( "group/B" );
      Click( At( a, .5, .5 ) );
      Await( "Button/ValueChanged/A" );
      Click( At( b, .5, .5 ) );
      Await( "Button/ValueChanged/B" );
      assertEquals( List.of( "Button/ValueChanged/A", "Button/ValueChanged/A", "Button/ValueChanged/B" ),
                    messages.stream().filter( m -> m.startsWith( "Button/" ) ).toList() );
      assertEquals( 0., viewport.GetDResource( "group/A/OnState" ) );
      assertEquals( 1., viewport.GetDResource( "group/B/OnState" ) );
      assertFalse( OnEdt( () -> swing ? ((AbstractButton) a).isSelected() : ((Checkbox) a).getState() ) );
   }

   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void sliderAndScrollbarFollowTheThumb( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      GlgUtil.AddCustomProperty( Child( drawing, "slider", 12, "GlgNSlider", -800., 300., 800., 600. ),
                                 null, "Value", 2, .5 );
      GlgUtil.AddCustomProperty( Child( drawing, "bar", 14, "GlgNSlider", -800., -500., 800., -300. ),
                                 null, "Value", 2, .5 );
      Show( drawing, swing );

      // AWT has no slider: both are scroll bars there. The thumbs stand at the drawing's values.
      Component slider = Widget( "slider" ), bar = Widget( "bar" );
      assertEquals( swing ? GlgSwingSlider.class : GlgAWTScrollbar.class, slider.getClass() );
      assertEquals( swing ? GlgSwingScrollbar.class : GlgAWTScrollbar.class, bar.getClass() );
      assertEquals( .5, OnEdt( () -> Position( slider ) ), .02 );
      assertEquals( .5, OnEdt( () -> Position( bar ) ), .02 );

      for( String name : new String[] { "slider", "bar" } )
      {
         Component widget = Widget( name );
         Drag( At( widget, .5, .5 ), At( widget, 1.2, .5 ) );
         Await( "Slider/ValueChanged/" + name );
         // Under load the X toolkit can keep an AWT bar's size from before its first resize (its
         // server's notice of the creation size may be read during the resize), and the press then
         // lands on an arrow. The bar has the focus then, and the End key sends it to its end.
         robot.waitForIdle();
         if( !swing && OnEdt( () -> viewport.GetDResource( name + "/Value" ) != 1. ) )
            Type( KeyEvent.VK_END );
         Until( () -> viewport.GetDResource( name + "/Value" ) == 1. );
         assertEquals( 1., OnEdt( () -> Position( widget ) ), .001 );
      }
   }

   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void textFieldAndAreaTakeTyping( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      GlgUtil.AddCustomProperty( Child( drawing, "field", 19, "GlgNText", -800., 400., 800., 600. ),
                                 null, "TextString", 1, "ab" );
      GlgUtil.AddCustomProperty( Child( drawing, "area", 26, "GlgNText", -800., -600., 800., 0. ),
                                 null, "TextString", 1, "line" );
      Show( drawing, swing );

      Component field = Widget( "field" ), area = Widget( "area" );
      assertEquals( swing ? GlgSwingTextField.class : GlgAWTTextField.class, field.getClass() );
      assertEquals( swing ? GlgSwingTextArea.class : GlgAWTTextArea.class, area.getClass() );
      assertEquals( "ab", OnEdt( () -> Text( field ) ) );
      assertEquals( "line", OnEdt( () -> Text( area ) ) );
      // Showing the strings is no input.
      assertFalse( messages.stream().anyMatch( m -> m.startsWith( "Text/ValueChanged" ) ), messages.toString() );

      Click( At( field, .9, .5 ) );
      Type( KeyEvent.VK_END, KeyEvent.VK_C, KeyEvent.VK_ENTER );
      Await( "Text/Activate/field" );
      assertTrue( messages.contains( "Text/ValueChanged/field" ) );
      assertEquals( "abc", viewport.GetSResource( "field/TextString" ) );

      Click( At( area, .9, .1 ) );
      Type( KeyEvent.VK_END, KeyEvent.VK_S );
      Await( "Text/ValueChanged/area" );
      Until( () -> "lines".equals( viewport.GetSResource( "area/TextString" ) ) );
   }

   /* An integer field takes no letters: Swing refuses them as they are typed, AWT marks the text
      invalid and puts a number back on Enter. */
   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void integerFieldRefusesLetters( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      GlgObject field = Child( drawing, "field", 19, "GlgNText", -800., 400., 800., 600. );
      GlgUtil.AddCustomProperty( field, null, "InputFormat", 1, "integer" );
      GlgUtil.AddCustomProperty( field, null, "Value", 2, 5. );
      GlgUtil.AddCustomProperty( field, null, "InputInvalid", 2, 0. );
      Show( drawing, swing );

      Component widget = Widget( "field" );
      Until( () -> "5".equals( Text( widget ) ) );
      Click( At( widget, .9, .5 ) );
      Type( KeyEvent.VK_END, KeyEvent.VK_4, KeyEvent.VK_X, KeyEvent.VK_2 );
      Until( () -> ( swing ? "542" : "54x2" ).equals( Text( widget ) ) );
      assertEquals( swing ? 0. : 1., OnEdt( () -> viewport.GetDResource( "field/InputInvalid" ) ) );

      Type( KeyEvent.VK_ENTER );
      Await( "Text/Activate/field" );
      assertEquals( swing ? "542" : "0", OnEdt( () -> Text( widget ) ) );
      assertEquals( swing ? 542. : 0., viewport.GetDResource( "field/Value" ) );
      assertEquals( 0., viewport.GetDResource( "field/InputInvalid" ) );
   }

   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void listAndOptionMenuSelect( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      Items( Child( drawing, "list", 25, "GlgNList", -800., -200., -100., 600. ), "Red", "Green", "Blue" );
      Items( Child( drawing, "option", 21, "GlgNOption", 100., 400., 800., 600. ), "Red", "Green", "Blue" );
      Items( Child( drawing, "mixed", 25, "GlgNList", 100., -600., 800., 200. ), "Red", 2., "Blue" );
      List<String> errors = new CopyOnWriteArrayList<>();
      GlgObject.SetErrorHandler( errors::add );
      Show( drawing, swing );

      Component list = Widget( "list" ), option = Widget( "option" ), mixed = Widget( "mixed" );
      assertEquals( swing ? GlgSwingScrollPane.class : GlgAWTList.class, list.getClass() );
      assertEquals( swing ? GlgSwingComboBox.class : GlgAWTChoice.class, option.getClass() );
      assertEquals( "Blue", OnEdt( () -> Item( list, 2 ) ) );
      assertEquals( "Blue", OnEdt( () -> Item( option, 2 ) ) );
      assertEquals( OnEdt( () -> option.getPreferredSize() ), OnEdt( () -> option.getSize() ) );
      // A number among the items is reported, and the list is still shown.
      assertEquals( "Blue", OnEdt( () -> Item( mixed, 2 ) ) );
      assertEquals( List.of( "INTERNAL ERROR: Invalid data type (SDATA expected)" ), errors );

      // The first row is clicked, then the arrow key goes down two rows.
      Point first = At( list, 0., 0. );
      Click( new Point( first.x + 20, first.y + 8 ) );
      Type( KeyEvent.VK_DOWN, KeyEvent.VK_DOWN );
      Until( () -> viewport.GetDResource( "list/SelectedIndex" ) == 2. );
      assertEquals( "Blue", viewport.GetSResource( "list/SelectedItem" ) );
      Await( "List/Select/list" );

      Click( At( option, .5, .5 ) );
      Type( KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER );
      Until( () -> viewport.GetDResource( "option/SelectedIndex" ) == 2. );
      assertEquals( "Blue", viewport.GetSResource( "option/SelectedItem" ) );
      Await( "List/Select/option" );
   }

   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void menuItemActivates( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      GlgObject menu = Child( Child( drawing, "bar", 16, null ), "File", 22, null );
      Child( menu, "Open", 1, "GlgNButton" );
      Show( drawing, swing );

      // The menu bar sits in the frame; the menu and its item show the viewports' names.
      Frame frame = (Frame) viewport.GetResource( "Screen/Shell" );
      Object bar = viewport.GetResource( "bar/Screen/Widget" );
      Object file = viewport.GetResource( "bar/File/Screen/Widget" );
      Object open = viewport.GetResource( "bar/File/Open/Screen/Widget" );
      assertSame( bar, swing ? ((JFrame) frame).getJMenuBar() : frame.getMenuBar() );
      assertEquals( "File", swing ? ((JMenu) file).getText() : ((Menu) file).getLabel() );
      assertEquals( "Open", swing ? ((AbstractButton) open).getText() : ((MenuItem) open).getLabel() );

      if( swing )
      {
         // The menu is opened as a click on it opens it, then its item is clicked.
         SwingUtilities.invokeAndWait( () -> ((JMenu) file).doClick() );
         Click( At( Widget( "bar/File/Open" ), .5, .5 ) );
      }
      else
      {
         // The AWT menu bar is drawn by the frame above its insets; the item drops down below it.
         Point p = OnEdt( () -> frame.getLocationOnScreen() );
         Insets insets = OnEdt( () -> frame.getInsets() );
         Click( new Point( p.x + insets.left + 15, p.y + insets.top - 10 ) );
         robot.delay( 300 );
         Click( new Point( p.x + insets.left + 25, p.y + insets.top + 12 ) );
      }
      Await( "Button/Activate/Open" );
   }

   @ParameterizedTest
   @ValueSource( booleans = { true, false } )
   void framesAndDialogsOpenAndReportClosing( boolean swing ) throws Exception
   {
      GlgObject drawing = Drawing();
      GlgObject dialog = Child( drawing, "dialog", 0, null, -900., -900., 0., 0. );
      dialog.SetDResource( "Screen/ShellType", 1. );
      dialog.SetSResource( "Screen/ScreenName", "Settings" );
      Child( dialog, "inner", 0, null, 0., 0., 500., 500. ).SetDResource( "Screen/ShellType", 1. );
      GlgObject window = Child( drawing, "window", 0, null, 0., 0., 900., 900. );
      window.SetDResource( "Screen/ShellType", 2. );
      window.SetSResource( "Screen/ScreenName", "Trend" );
      Show( drawing, swing );

      // A dialog in a dialog is owned by it in Swing; an AWT dialog takes the frame.
      Window top = (Window) viewport.GetResource( "Screen/Shell" );
      Dialog settings = (Dialog) viewport.GetResource( "dialog/Screen/Shell" );
      Dialog inner = (Dialog) viewport.GetResource( "dialog/inner/Screen/Shell" );
      Frame trend = (Frame) viewport.GetResource( "window/Screen/Shell" );
      Until( () -> settings.isShowing() && inner.isShowing() && trend.isShowing() );
      assertEquals( swing ? GlgSwingFrame.class : GlgAWTFrame.class, top.getClass() );
      assertEquals( swing ? GlgSwingFrameDialog.class : GlgAWTFrameDialog.class, settings.getClass() );
      assertEquals( swing ? GlgSwingDialogDialog.class : GlgAWTFrameDialog.class, inner.getClass() );
      assertEquals( swing ? GlgSwingFrame.class : GlgAWTFrame.class, trend.getClass() );
      assertSame( top, settings.getOwner() );
      assertSame( swing ? settings : top, inner.getOwner() );
      assertEquals( "Settings", settings.getTitle() );
      assertEquals( "Trend", trend.getTitle() );

      // Xvfb has no window manager to draw close buttons: the closing event is what one sends.
      for( Window shell : new Window[] { inner, trend } )
         SwingUtilities.invokeAndWait( () -> shell.dispatchEvent( new WindowEvent( shell, WindowEvent.WINDOW_CLOSING ) ) );
      Await( "Window/DeleteWindow/inner" );
      Await( "Window/DeleteWindow/window" );
   }
}
