/*
 * Plays a bean builder: reads the bean classes through `java.beans.Introspector`, creates their
 * property editors, and changes beans only through those editors and accessors, then checks the
 * drawing follows. `Drawing` saves a square with two exported resources, which the
 * `CustomProperties` editor lists as rows of its own sheet bean. `Show` records every frame it
 * opens, so `Close` can dispose all of them and reset the error handler. A static block loads the
 * drawing list once before any test installs a handler, and the drawing-resource test clears that
 * cache to read it again.
 */
package com.syrilor;

import static com.syrilor.GlgTestDrawings.Await;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The beans at design time, the test playing the bean builder: it reads them through
    Introspector and edits their properties through the property editors, under Xvfb. */
class GlgDesignTimeTest
{
   @TempDir
   File dir;

   /**
    * Each frame opened by `Show`; `Close` disposes all of them on the Swing thread.
    */
   List<JFrame> frames = new ArrayList<>();
   /**
    * Filled only in tests that install `errors::add` as the handler.
    */
   List<String> errors = new ArrayList<>();

   /* A red square whose colour and link are exported as Color and Link. */
   File Drawing()
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      viewport.SetSResource( "Name", "$Widget" );
      GlgObject polygon = GlgTestDrawings.AddSquare( viewport, -500., -500., 500., 500. );
      GlgUtil.AddCustomProperty( polygon, null, "$href", 1, (Object) "doc.html" );
      // The custom editor shows the exports as rows in this order: Color in Row0, Link in Row1.
      String[][] exports = { { "Color", "poly/FillColor" }, { "Link", "poly/$href" } };
      for( int i = 0; i < 2; ++i )
      {
         // Each export is a named reference to a resource path, attached to the viewport as an
         // unnamed custom property.
         GlgObject export = new GlgResourceReference( exports[ i ][ 0 ], exports[ i ][ 1 ], null );
         export.SetSResource( "Name", "$export" + i );
         GlgUtil.AddCustomProperty( viewport, export, null, 0, (Object) null );
      }
      File file = new File( dir, "exports.g" );
      assertTrue( viewport.SaveObject( file.getPath() ) );
      return file;
   }

   /* Shows a bean in a 300x300 frame, or an editor in a frame of the editor's size. */
   JFrame Show( Component component ) throws Exception
   {
      JFrame frame = new JFrame();
      frames.add( frame );
      SwingUtilities.invokeAndWait( () ->
      {
         frame.add( component );
         // Beans get a fixed 300x300 frame; an editor is packed to its preferred size, and the
         // coordinates passed to `Type` depend on that size.
         if( component instanceof GlgBeanInterface )
            frame.setSize( 300, 300 );
         else
            frame.pack();
         frame.setVisible( true );
      } );
      return frame;
   }

   @AfterEach
   void Close() throws Exception
   {
      SwingUtilities.invokeAndWait( () -> frames.forEach( JFrame::dispose ) );
      GlgObject.SetErrorHandler( null );
   }

   /**
    * Returns null when the class has no property with that name.
    */
   static PropertyDescriptor Property( Class<?> bean_class, String name ) throws Exception
   {
      for( PropertyDescriptor property : Introspector.getBeanInfo( bean_class ).getPropertyDescriptors() )
         if( property.getName().equals( name ) )
            return property;
      return null;
   }

   /* Types into the text entry at x, y of the sheet: a click, Ctrl+U to clear, the text, Enter. */
   static void Type( Container sheet, int x, int y, String text ) throws Exception
   {
      SwingUtilities.invokeAndWait( () ->
      {
         // The deepest component at (x, y) is the entry itself; the events below use (5, 5) in the
         // entry's own coordinates.
         Component entry = SwingUtilities.getDeepestComponentAt( sheet, x, y );
         entry.dispatchEvent( new MouseEvent( entry, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1 ) );
         entry.dispatchEvent( new MouseEvent( entry, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false,
            MouseEvent.BUTTON1 ) );
         // Ctrl+U clears the entry's old text before the new text is typed.
         entry.dispatchEvent( new KeyEvent( entry, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
            KeyEvent.VK_U, 'u' ) );
         for( char key : ( text + "\n" ).toCharArray() )
            entry.dispatchEvent( new KeyEvent( entry, KeyEvent.KEY_PRESSED, 0, 0, key == '\n' ?
               KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar( key ), key ) );
      } );
   }

   @Test
   void customEditorEditsAnExportedResourceThatSurvivesAReload() throws Exception
   {
      GlgObject.SetErrorHandler( errors::add );
      GlgCustomJLWBean bean = new GlgCustomJLWBean();
      JFrame frame = Show( bean );
      String file = Drawing().getPath();
      SwingUtilities.invokeAndWait( () -> bean.SetDrawingFile( file ) );
      Await( bean::IsReady );

      // The builder opens the custom editor of CustomProperties.
      PropertyDescriptor property = Property( GlgCustomJLWBean.class, "CustomProperties" );
      PropertyEditor editor = property.createPropertyEditor( bean );
      // The bean's current value is given to the editor before its sheet is requested, so the
      // sheet shows this bean's exports.
      Object value = property.getReadMethod().invoke( bean );
      assertTrue( editor.supportsCustomEditor() );
      Container[] sheet = new Container[ 1 ];
      SwingUtilities.invokeAndWait( () ->
      {
         editor.setValue( value );
         sheet[ 0 ] = (Container) editor.getCustomEditor();
      } );
      Show( sheet[ 0 ] );
      GlgBean sheet_bean = (GlgBean) sheet[ 0 ].getComponent( 0 );
      // Row0 shows the red colour as the text "1 0 0" once the sheet has read the bean.
      Await( () -> sheet_bean.IsReady() && "1 0 0".equals( sheet_bean.GetSResource( "Series/Row0/TextEntry/TextString" ) ) );
      assertEquals( 2., sheet_bean.GetDResource( "Series/Rows" ) );
      assertEquals( "Color", sheet_bean.GetSResource( "Series/Row0/Label/String" ) );
      assertEquals( "Link", sheet_bean.GetSResource( "Series/Row1/Label/String" ) );
      assertEquals( "doc.html", sheet_bean.GetSResource( "Series/Row1/TextEntry/TextString" ) );

      // Rows are 30 pixels high, the entries on their right half.
      Type( sheet[ 0 ], 300, 15, "0 0 1" );
      Await( () -> bean.GetGResource( "poly/FillColor" ).z == 1. );
      // The same link typed again is no change to keep.
      Type( sheet[ 0 ], 300, 45, "doc.html" );
      List<Boolean> changed = new ArrayList<>();
      // One record per export in Row order: the colour edit is marked changed, the unchanged link
      // is not.
      for( Object record : bean.glg_comp.property_list )
         changed.add( ((GlgPropertyRecord) record).changed );
      assertEquals( List.of( true, false ), changed );

      // The drawing is loaded again from its file and the edit applied to it.
      GlgObject viewport = bean.GetViewport();
      // Removing and re-adding the bean tears down the drawing and loads it again from its file.
      SwingUtilities.invokeAndWait( () -> frame.remove( bean ) );
      SwingUtilities.invokeAndWait( () -> frame.add( bean ) );
      // The edits are applied after the new viewport is stored; the bean is ready once it is shown.
      Await( () -> bean.GetViewport() != null && bean.GetViewport() != viewport && bean.IsReady() );
      GlgPoint color = bean.GetGResource( "poly/FillColor" );
      // Compared as text so that all three components are checked in one assert.
      assertEquals( "0.0 0.0 1.0", color.x + " " + color.y + " " + color.z );
      assertTrue( errors.isEmpty(), errors::toString );
   }

   @Test
   void eachBeanListsItsBeanInfoPropertiesWithWorkingAccessors() throws Exception
   {
      // Properties every bean class has; the custom classes add `CustomProperties`, and the others
      // add `HResource0`–`4` and `VResource0`–`4`.
      Set<String> common = Set.of( "DrawingResource", "DrawingURL", "DataURL", "SetupDataURL", "UpdatePeriod",
                                   "TraceHRef", "JavaLog", "ResourceLog", "APILog", "IgnoreErrors" );
      for( Class<?> bean_class : Arrays.asList( GlgBean.class, GlgJBean.class, GlgJLWBean.class,
               GlgCustomBean.class, GlgCustomJBean.class, GlgCustomJLWBean.class ) )
      {
         // Custom classes are recognised by their name prefix.
         boolean custom = bean_class.getSimpleName().startsWith( "GlgCustom" );
         Set<String> expected = new TreeSet<>( common );
         if( custom )
            expected.add( "CustomProperties" );
         else
            for( int i = 0; i < 5; ++i )
               expected.addAll( List.of( "HResource" + i, "VResource" + i ) );

         BeanInfo info = Introspector.getBeanInfo( bean_class );
         PropertyDescriptor[] properties = info.getPropertyDescriptors();
         Set<String> names = new TreeSet<>();
         Object bean = bean_class.getConstructor().newInstance();
         for( PropertyDescriptor property : properties )
         {
            names.add( property.getName() );
            // CustomProperties is set through its editor only.
            if( property.getName().equals( "CustomProperties" ) )
               continue;
            Class<?> type = property.getPropertyType();
            // The test value is chosen by type: true for boolean, 2.5 for double, and the string
            // "value.g" otherwise; each must read back equal after it is written.
            Object value = type == boolean.class ? (Object) true : type == double.class ? (Object) 2.5 : "value.g";
            property.getWriteMethod().invoke( bean, value );
            assertEquals( value, property.getReadMethod().invoke( bean ), bean_class + " " + property.getName() );
         }
         assertEquals( expected, names, bean_class.toString() );
         // The default property of every bean is `DrawingURL`.
         assertEquals( "DrawingURL", properties[ info.getDefaultPropertyIndex() ].getName() );
         // `java.beans` icon kinds run from colour 16x16 to mono 32x32; odd kinds are the 16-pixel
         // icons and even kinds the 32-pixel ones.
         for( int kind = BeanInfo.ICON_COLOR_16x16; kind <= BeanInfo.ICON_MONO_32x32; ++kind )
            assertEquals( kind % 2 == 1 ? 16 : 32, new ImageIcon( info.getIcon( kind ) ).getIconWidth(), bean_class + " icon " + kind );
      }
      GlgObject.SetErrorHandler( null );
   }

   static
   {
      // The editor's class reads drawing_list.txt, and reports its bad record, when a bean is first
      // introspected; that is done here, before any test sets its error handler.
      GlgDrawingResourceEditor.GetDrawingList();
   }

   @Test
   void drawingResourceEditorOffersTheListedDrawingsAndTheBeanLoadsOne() throws Exception
   {
      GlgObject.SetErrorHandler( errors::add );
      // The test resources' drawing_list.txt, read again under this test's handler.
      GlgDrawingResourceEditor.drawing_list = null;
      GlgDrawingResourceEditor.GetDrawingList();
      assertEquals( List.of( "Syntax error in drawing_list.txt" ), errors );
      errors.clear();

      GlgJBean bean = new GlgJBean();
      Show( bean );
      PropertyDescriptor property = Property( GlgJBean.class, "DrawingResource" );
      PropertyEditor editor = property.createPropertyEditor( bean );
      // "NONE" comes first, then the names read from the list file.
      assertEquals( List.of( "NONE", "Sheet", "square.g" ), Arrays.asList( editor.getTags() ) );

      // The tag "Sheet" maps to the file name that the bean loads; the loaded drawing is checked
      // for its "Series/Row" object.
      editor.setAsText( "Sheet" );
      assertEquals( "property_sheet_drawing.txt", editor.getValue() );
      // The write loads a drawing, so it runs on the Swing thread; `assertDoesNotThrow` surfaces a
      // failure from inside the reflective call.
      SwingUtilities.invokeAndWait( () -> assertDoesNotThrow( () ->
         property.getWriteMethod().invoke( bean, editor.getValue() ) ) );
      assertTrue( bean.GetViewport().HasResourceObject( "Series/Row" ) );
      // Reading the bean's value back gives the tag "Sheet" again.
      editor.setValue( property.getReadMethod().invoke( bean ) );
      assertEquals( "Sheet", editor.getAsText() );

      // "NONE" maps to an empty value, and writing that unloads the drawing, leaving no viewport.
      editor.setAsText( "NONE" );
      assertEquals( "", editor.getValue() );
      SwingUtilities.invokeAndWait( () -> assertDoesNotThrow( () ->
         property.getWriteMethod().invoke( bean, editor.getValue() ) ) );
      assertNull( bean.GetViewport() );
      assertEquals( "NONE", editor.getAsText() );
      assertTrue( errors.isEmpty(), errors::toString );
   }

   @Test
   void serializedBeanKeepsItsSettingsAndShowsTheDrawing() throws Exception
   {
      GlgJLWBean bean = new GlgJLWBean();
      bean.SetDrawingFile( Drawing().getPath() );
      bean.SetHResource0( "poly/FillColor g 0 0 1" );
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      // The bean is serialized before it is ever shown, with its drawing file and H resource set.
      new java.io.ObjectOutputStream( bytes ).writeObject( bean );
      GlgJLWBean copy = (GlgJLWBean) new java.io.ObjectInputStream(
         new java.io.ByteArrayInputStream( bytes.toByteArray() ) ).readObject();

      Show( copy );
      // The H resource kept with the bean is applied when the copy loads its drawing.
      Await( () -> copy.GetViewport() != null &&
             copy.GetViewport().GetGResource( "poly/FillColor" ).z == 1. );
   }
}
