/*
 * Tests reading and writing drawing attributes by slash-separated paths such as "p/LineWidth", by
 * tag names, and through the global $config settings. Each test builds a fresh viewport with
 * Drawing(), changes it through the path API, and reads the values back. Tests that swap in an
 * error handler count the messages it collects and clear the handler in finally, since the handler
 * is shared static state.
 */
package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Setting and reading resources, tags and $config settings. */
class GlgResourceTest
{
   static GlgObject Drawing()
   {
      // Init runs first because every test builds its drawing through here, and each call creates
      // a new viewport so tests share no objects.
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      GlgObject polygon = new GlgPolygon( 2, null );
      polygon.SetSResource( "Name", "p" );
      viewport.AddObject( polygon, 0, 0 );
      GlgObject text = new GlgText( "Hello", 1 );
      text.SetSResource( "Name", "t" );
      viewport.AddObject( text, 0, 0 );
      return viewport;
   }

   @Test
   void resourcesByPath()
   {
      GlgObject viewport = Drawing();
      // Each setter returns true only when the path resolves, which the misspelt-name test relies
      // on.
      assertTrue( viewport.SetDResource( "p/LineWidth", 3. ) );
      assertTrue( viewport.SetSResource( "t/String", "World" ) );
      assertTrue( viewport.SetGResource( "p/FillColor", 0., 1., 0. ) );
      assertEquals( 3., viewport.GetDResource( "p/LineWidth" ) );
      assertEquals( "World", viewport.GetSResource( "t/String" ) );
      GlgPoint color = viewport.GetGResource( "p/FillColor" );
      // The colour comes back as a point whose x, y and z carry the red, green and blue set above,
      // so green 1 is in y.
      assertEquals( 1., color.y );
      assertEquals( 0., color.x );
   }

   @Test
   void transformedValueFollowsASet() throws Exception
   {
      GlgObject viewport = Drawing();
      // LineWidth is divided by XformAttr1.
      assertTrue( viewport.SetResourceObject( "p/LineWidth/Xform", new GlgXform( 0, 23, null, null ) ) );
      // With the divisor at 2 and the value at 8, XfValue after setup is 8 / 2 = 4; setting 10 and
      // calling Update gives 10 / 2 = 5.
      viewport.SetDResource( "p/LineWidth/Xform/XformAttr1", 2. );
      viewport.SetDResource( "p/LineWidth", 8. );
      // The set-up viewport has a window: it is changed on the event thread that paints it.
      SwingUtilities.invokeAndWait( () ->
      {
         viewport.SetupHierarchy();
         // XfValue is read only after SetupHierarchy, inside the event-thread block, and
         // ResetHierarchy follows the second check.
         assertEquals( 4., viewport.GetDResource( "p/LineWidth/XfValue" ) );
         viewport.SetDResource( "p/LineWidth", 10. );
         viewport.Update();
         assertEquals( 5., viewport.GetDResource( "p/LineWidth/XfValue" ) );
         viewport.ResetHierarchy();
      } );
   }

   @Test
   void valuesByTag()
   {
      GlgObject viewport = Drawing();
      viewport.SetSResource( "p/LineWidth/Tag", "Width" );
      viewport.SetSResource( "t/String/Tag", "Label" );
      assertTrue( viewport.HasTagObject( "Width" ) );
      assertTrue( viewport.SetDTag( "Width", 6., false ) );
      assertTrue( viewport.SetSTag( "Label", "Tagged", false ) );
      assertEquals( 6., viewport.GetDResource( "p/LineWidth" ) );
      // The tag lookup returns the attribute object itself, so its dvalue field already holds the
      // 6 that SetDTag wrote.
      assertEquals( 6., viewport.GetDTagObj( "Width" ).dvalue );
      assertEquals( "Tagged", viewport.GetSResource( "t/String" ) );
      assertFalse( viewport.HasTagObject( "Height" ) );
   }

   @Test
   void configWithoutDrawing()
   {
      GlgObject.Init();
      GlgObject any = new GlgDynArray( 1, 0, 0 );
      // $config paths work on any object, even a bare array that is not in a drawing.
      assertEquals( "ascii", any.GetSResource( "$config/GlgSaveFormat" ) );
      assertTrue( any.SetDResource( "$config/GlgPSLevel", 1. ) );
      assertEquals( 1., ((GlgDDataValue) GlgGlobal.ps_level).value );
      // The level is set to 2 afterwards because the value lives in the shared GlgGlobal state
      // that other tests see.
      any.SetDResource( "$config/GlgPSLevel", 2. );
   }

   @Test
   void misspeltNameIsAnError()
   {
      GlgObject viewport = Drawing();
      List<String> errors = new ArrayList<>();
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         // One misspelt attribute name and one unknown object name each add one message, which
         // gives the count of 2.
         assertNull( viewport.GetDResource( "p/LineWidht" ) );
         assertFalse( viewport.SetDResource( "q/LineWidth", 1. ) );
         assertEquals( 2, errors.size() );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
   }

   @Test
   void attributeAccessOnOtherKindsOfObjects()
   {
      GlgObject viewport = Drawing();
      viewport.SetResourceObject( "p/LineWidth/Xform", new GlgXform( 0, 23, null, null ) );
      List<String> errors = new ArrayList<>();
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         // A transform has no Visibility.
         assertNull( viewport.GetResourceObject( "p/LineWidth/Xform/Visibility" ) );
         assertEquals( 1, errors.size() );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
      // A plain value set as an attribute becomes the attribute's value.
      assertTrue( viewport.SetResourceObject( "p/LineWidth", new GlgDDataValue( 7. ) ) );
      assertEquals( 7., viewport.GetDResource( "p/LineWidth" ) );
   }

   @Test
   void recordFieldWithACountReadsThatManyItems()
   {
      GlgObject viewport = Drawing();
      for( String line : new String[]{ "create_record R", "add_field R t/String 2s <",
                                       "add_field R p/LineWidth d <", "read_records R" } )
         assertTrue( GlgScript.obInterpretMessage( viewport, line, null ) );
      // The 2s field takes two items, "a" and "b", and t/String ends up as "b". The d field then
      // takes 7.
      assertTrue( GlgScript.obInterpretMessage( viewport, "a b 7", null ) );
      assertEquals( "b", viewport.GetSResource( "t/String" ) );
      assertEquals( 7., viewport.GetDResource( "p/LineWidth" ) );
   }
}
