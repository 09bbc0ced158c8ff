/*
 * Saves drawings to a temporary directory in each save and compression format and loads them back,
 * checking that names, colours, strings, a transform and a constraint survive the round trip.
 * SaveAndLoad sets the global $config formats only for the save and restores them in finally, so a
 * failed save does not change the format for later tests. Other tests check that truncated or
 * foreign files load as null and report errors through the error handler.
 */
package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving drawings in each format and loading them back. */
class GlgSaveLoadTest
{
   /**
    * JUnit gives each test its own empty directory, so fixed file names such as "para" do not
    * clash between tests.
    */
   @TempDir
   File dir;

   static GlgObject Drawing()
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      viewport.SetSResource( "Name", "Top" );
      GlgObject polygon = new GlgPolygon( 2, null );
      polygon.SetSResource( "Name", "p" );
      viewport.AddObject( polygon, 0, 0 );
      // Green is 0.5 here, so a reload that keeps the colour shows 0.5 in y.
      viewport.SetGResource( "p/FillColor", 1., 0.5, 0. );
      viewport.SetResourceObject( "p/LineWidth/Xform", new GlgXform( 0, 23, null, null ) );
      viewport.SetDResource( "p/LineWidth/Xform/XformAttr1", 2. );
      // Through the transform on LineWidth, the 8 set here reads back as an XfValue of 8 / 2 = 4
      // once the hierarchy is set up.
      viewport.SetDResource( "p/LineWidth", 8. );
      GlgObject text = new GlgText( "Label", 1 );
      text.SetSResource( "Name", "t" );
      viewport.AddObject( text, 0, 0 );
      // The text's colour is constrained to the polygon's fill colour.
      viewport.GetResourceObject( "t/TextColor" ).ConstrainObject(
         viewport.GetResourceObject( "p/FillColor" ) );
      return viewport;
   }

   GlgObject SaveAndLoad( GlgObject viewport, String save_format, String compress_format )
      throws Exception
   {
      viewport.SetSResource( "$config/GlgSaveFormat", save_format );
      viewport.SetSResource( "$config/GlgCompressFormat", compress_format );
      // The file is named after both format strings, so each combination gets its own file, for
      // example "asciiuncompressed".
      File file = new File( dir, save_format + compress_format );
      try
      {
         assertTrue( viewport.SaveObject( file.getPath() ) );
      }
      finally
      {
         viewport.SetSResource( "$config/GlgSaveFormat", "ascii" );
         viewport.SetSResource( "$config/GlgCompressFormat", "compressed" );
      }
      // The first two bytes must be this marker pair for "compressed" and must differ from it
      // otherwise, so the assertion checks that the compress setting took effect.
      byte[] head = new byte[ 2 ];
      try( FileInputStream in = new FileInputStream( file ) ) { in.read( head ); }
      assertEquals( compress_format.equals( "compressed" ),
                    head[ 0 ] == (byte) 0x1f && head[ 1 ] == (byte) 0x8b );
      // The load happens after the formats are restored, so loading has to work out the format
      // from the file itself.
      return GlgObject.LoadObject( file.getPath(), 0 );
   }

   @Test
   void drawingComesBackInEveryFormat() throws Exception
   {
      for( String[] format : new String[][]{ { "ascii", "uncompressed" },
                                             { "binary", "uncompressed" },
                                             { "binary", "compressed" } } )
      {
         GlgObject loaded = SaveAndLoad( Drawing(), format[ 0 ], format[ 1 ] );
         assertNotNull( loaded, format[ 0 ] );
         assertEquals( "Top", loaded.GetSResource( "Name" ) );
         assertEquals( 0.5, loaded.GetGResource( "p/FillColor" ).y );
         assertEquals( "Label", loaded.GetSResource( "t/String" ) );
         // Changing the fill colour after the load shows up in the text colour, which shows the
         // constraint was saved and rebuilt.
         loaded.SetGResource( "p/FillColor", 0.25, 0., 0. );
         assertEquals( 0.25, loaded.GetGResource( "t/TextColor" ).x );
         // The set-up viewport has a window: it is changed on the event thread that paints it.
         SwingUtilities.invokeAndWait( () ->
         {
            loaded.SetupHierarchy();
            assertEquals( 4., loaded.GetDResource( "p/LineWidth/XfValue" ) );
            loaded.ResetHierarchy();
         } );
      }
   }

   @Test
   void accentedTextAndInfiniteValueComeBackAndACutFileIsRefused() throws Exception
   {
      for( String format : new String[]{ "ascii", "binary" } )
      {
         GlgObject viewport = Drawing();
         // The string holds characters outside ASCII, and the width is infinite, so both formats
         // must handle them.
         viewport.SetSResource( "t/String", "Caf\u00e9 \u20ac" );
         viewport.SetDResource( "p/LineWidth", Double.POSITIVE_INFINITY );
         GlgObject loaded = SaveAndLoad( viewport, format, "uncompressed" );
         assertNotNull( loaded, format );
         assertEquals( "Caf\u00e9 \u20ac", loaded.GetSResource( "t/String" ) );
         assertEquals( Double.POSITIVE_INFINITY, loaded.GetDResource( "p/LineWidth" ) );
      }

      // The text file saved above, without its last two bytes.
      File file = new File( dir, "asciiuncompressed" );
      // This is the ascii file from the first pass of the loop; the binary pass wrote
      // "binaryuncompressed".
      byte[] bytes = Files.readAllBytes( file.toPath() );
      // Dropping the last two bytes leaves an incomplete file, which LoadObject must refuse with
      // null and at least one error message.
      Files.write( file.toPath(), Arrays.copyOf( bytes, bytes.length - 2 ) );
      List<String> errors = new ArrayList<>();
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         assertNull( GlgObject.LoadObject( file.getPath(), 0 ) );
         assertFalse( errors.isEmpty() );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
   }

   @Test
   void newerVersionClassKeepsItsAttributes() throws Exception
   {
      GlgObject viewport = Drawing();
      GlgObject parallelogram = new GlgParallelogram();
      parallelogram.SetSResource( "Name", "para" );
      viewport.AddObject( parallelogram, 0, 0 );
      viewport.SetDResource( "para/LineWidth", 3. );
      viewport.SetGResource( "para/FillColor", 0., 0., 1. );
      File file = new File( dir, "para" );
      // The file is saved with whatever $config formats are current.
      assertTrue( viewport.SaveObject( file.getPath() ) );

      GlgObject loaded = GlgObject.LoadObject( file.getPath(), 0 );
      assertEquals( 3., loaded.GetDResource( "para/LineWidth" ) );
      assertEquals( 1., loaded.GetGResource( "para/FillColor" ).z );
      // After loading, the parallelogram still has its Polygon child as well as the width and blue
      // fill colour set before the save.
      assertNotNull( loaded.GetResourceObject( "para/Polygon" ) );
   }

   @Test
   void fileThatIsNotADrawingIsRefused() throws Exception
   {
      GlgObject.Init();
      File file = new File( dir, "notes.txt" );
      // Plain text, not a drawing, must give null and at least one error rather than an exception.
      Files.writeString( file.toPath(), "just some text\n" );
      List<String> errors = new ArrayList<>();
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         assertNull( GlgObject.LoadObject( file.getPath(), 0 ) );
         assertFalse( errors.isEmpty() );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
   }
}
