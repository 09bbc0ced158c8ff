/*
 * Tests the object API by building drawings in code, editing groups, setting them up and checking
 * the results. Each test first calls GlgObject.Init and builds objects off the event thread.
 * SetupHierarchy, path lookups and ResetHierarchy then run inside SwingUtilities.invokeAndWait,
 * because a set-up viewport has a window. Helpers make named polygons and bars that carry an
 * $MValue property. Others read an edge's first drawn point and a series copy's $MValue. The error
 * test collects reported errors in a list and clears the handler in finally.
 */
package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Building and editing a drawing in code through the object API. */
class GlgObjectTest
{
   /**
    * Gives the polygon a name so it can be found by GetNamedObject or by resource paths such as
    * "Group/p1".
    */
   static GlgObject Polygon( String name )
   {
      GlgObject polygon = new GlgPolygon( 2, null );
      polygon.SetSResource( "Name", name );
      return polygon;
   }

   @Test
   void buildEditAndSetUpDrawing() throws Exception
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      GlgObject group = new GlgDynArray( 1, 0, 0 );
      group.SetSResource( "Name", "Group" );
      GlgObject p0 = Polygon( "p0" ), p1 = Polygon( "p1" ), p2 = Polygon( "p2" );
      group.AddObject( p0, 0, 0 );
      group.AddObject( p1, 0, 0 );
      group.AddObject( p2, 0, 0 );
      viewport.AddObject( group, 0, 0 );

      assertEquals( 3, group.GetSize() );
      assertSame( p1, group.GetNamedObject( "p1" ) );
      assertEquals( 2, group.GetIndex( p2 ) );

      // Moving index 2 to 0 shifts the others up, so p0, p1, p2 becomes p2, p0, p1.
      assertTrue( group.ReorderElement( 2, 0 ) );
      assertSame( p2, group.GetElement( 0 ) );
      assertSame( p0, group.GetElement( 1 ) );

      GlgObject copy = p1.CopyObject();
      assertNotSame( p1, copy );
      // The copy is renamed before it is inserted, so "Group/copy" and "Group/p1" name different
      // objects in the lookups below.
      copy.SetSResource( "Name", "copy" );
      // Inserting at 1 gives p2, copy, p0, p1, which is why the size becomes 4.
      assertTrue( group.AddObjectAt( copy, 1 ) );
      assertEquals( 4, group.GetSize() );

      // The set-up viewport has a window: it is changed on the event thread that paints it.
      SwingUtilities.invokeAndWait( () ->
      {
         viewport.SetupHierarchy();
         assertSame( group, copy.GetParent() );
         assertSame( copy, viewport.GetResourceObject( "Group/copy" ) );
         // The copy has its own fill colour.
         viewport.SetGResource( "Group/copy/FillColor", 1., 0., 0. );
         assertEquals( 1., viewport.GetGResource( "Group/copy/FillColor" ).x );
         assertNotEquals( 1., viewport.GetGResource( "Group/p1/FillColor" ).x );

         // Index 1 still holds the copy, so deleting it also makes its path lookup return null.
         assertTrue( group.DeleteObjectAt( 1 ) );
         assertFalse( group.ContainsObject( copy ) );
         assertNull( viewport.GetResourceObject( "Group/copy" ) );
         viewport.ResetHierarchy();
      } );
   }

   @Test
   void unusualObjectsSetUp() throws Exception
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      GlgObject arc = new GlgArc();
      arc.SetDResource( "Resolution", 0. );
      // A 4x3 grid capped at 10 copies, filled column by column.
      GlgObject grid = new GlgSquareSeries( Polygon( "cell" ) );
      grid.SetDResource( "Columns", 4. );
      grid.SetDResource( "Rows", 3. );
      // The 4 by 3 grid has 12 cells, and this limit cuts them to the 10 instances checked after
      // set-up.
      grid.SetDResource( "Limit", 10. );
      grid.SetDResource( "ColumnsFirst", 1. );
      GlgObject polygon = Polygon( "p" );
      polygon.SetXform( new GlgXform( 1, 36, null, null ) );
      // Stored in a file but no file name given.
      GlgReference reference = new GlgReference( 1, null, null );
      // Sets Source to 1 with no file name, so set-up leaves the reference unresolved.
      reference.SetDResource( "Source", 1. );
      viewport.AddObject( arc, 0, 0 );
      viewport.AddObject( grid, 0, 0 );
      viewport.AddObject( polygon, 0, 0 );
      viewport.AddObject( reference, 0, 0 );
      // Copies placed along an edge.
      GlgEdge edge = new GlgEdge( 8, 2, null, null );
      viewport.AddObject( edge, 0, 0 );
      // The bar series' transformation is built with the edge, so its copies follow that edge.
      viewport.AddObject( new GlgSeries( Polygon( "bar" ), new GlgXform( 1, 6, edge, null ) ), 0, 0 );
      SwingUtilities.invokeAndWait( () ->
      {
         viewport.SetupHierarchy();
         assertEquals( 10, grid.GetResourceObject( "InstanceArray" ).GetSize() );
         assertTrue( reference.unresolved );
         // The edge's drawn points stay its own: even a constrained copy does not share them.
         assertNotSame( DrawnPoint( edge ), DrawnPoint( edge.CloneObject( 3 ) ) );
         viewport.ResetHierarchy();
      } );
   }

   static GlgObject DrawnPoint( GlgObject edge )
   {
      // Goes from the edge's drawn polygon to element 0 of its point array and returns that
      // point's data object; any cast fails if the objects are laid out differently.
      return ((GlgDataPoint) ((GlgDynArray) ((GlgPolygon) ((GlgEdge) edge).drawn_obj).pt_array).array[ 0 ]).data_obj;
   }

   static GlgObject Bar()
   {
      GlgObject bar = Polygon( "bar" );
      // The starting value of -1 matches none of the expected values, so a copy that set-up never
      // updates fails the checks.
      GlgUtil.AddCustomProperty( bar, null, "$MValue", 2, -1. );
      return bar;
   }

   static double MValue( GlgObject series, int i )
   {
      return ((GlgObject) series.GetResourceObject( "InstanceArray" ).GetElement( i )).GetDResource( "$MValue" );
   }

   @Test
   void seriesGiveEachCopyItsMValue() throws Exception
   {
      GlgObject.Init();
      GlgObject viewport = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      // The series gets a null path object, and the grid has only its column count set.
      GlgObject series = new GlgSeries( Bar(), (GlgObject) null ), grid = new GlgSquareSeries( Bar() );
      series.SetDResource( "Factor", 4. );
      grid.SetDResource( "Columns", 4. );
      viewport.AddObject( series, 0, 0 );
      viewport.AddObject( grid, 0, 0 );
      SwingUtilities.invokeAndWait( () ->
      {
         viewport.SetupHierarchy();
         // Along the path copy i sits at the middle of step i; in the grid it counts the copies.
         for( int i = 0; i < 4; ++i )
         {
            // With Factor 4, copy i sits at (i + 0.5) / 4; for example, copy 1 gives 0.375.
            assertEquals( ( i + .5 ) / 4, MValue( series, i ) );
            assertEquals( i, MValue( grid, i ) );
         }
         viewport.ResetHierarchy();
      } );
   }

   @Test
   void indexPastTheEndIsAnError()
   {
      GlgObject.Init();
      GlgObject group = new GlgDynArray( 1, 0, 0 );
      group.AddObject( Polygon( "p" ), 0, 0 );
      List<String> errors = new ArrayList<>();
      GlgObject.SetErrorHandler( errors::add );
      try
      {
         // Index 1 is past the end of a one-element group, so the call returns null and reports
         // one error. Deleting at 5 reports the second error and leaves the size at 1.
         assertNull( group.GetElement( 1 ) );
         assertFalse( group.DeleteObjectAt( 5 ) );
         assertEquals( 2, errors.size() );
         assertEquals( 1, group.GetSize() );
      }
      finally
      {
         GlgObject.SetErrorHandler( null );
      }
   }
}
