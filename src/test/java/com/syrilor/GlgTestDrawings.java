package com.syrilor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import javax.swing.JFrame;

/** What the tests share: a red square, a frame that shows a drawing in a bean, and a wait. */
class GlgTestDrawings
{
   /* Adds a red filled square named poly, with points P0..P3, from (x1, y1) to (x2, y2). */
   static GlgObject AddSquare( GlgObject viewport, double x1, double y1, double x2, double y2 )
   {
      GlgObject polygon = new GlgPolygon( 4, null );
      polygon.SetSResource( "Name", "poly" );
      viewport.AddObject( polygon, 0, 0 );
      for( int i = 0; i < 4; ++i )
      {
         ((GlgObject) polygon.GetElement( i )).SetSResource( "Name", "P" + i );
         viewport.SetGResource( "poly/P" + i, i == 0 || i == 3 ? x1 : x2, i < 2 ? y1 : y2, 0. );
      }
      viewport.SetDResource( "poly/FillType", 2. );
      viewport.SetGResource( "poly/FillColor", 1., 0., 0. );
      return polygon;
   }

   /* A shown 300x300 frame with the bean, which shows the viewport; called on the event thread. */
   static JFrame Frame( GlgJLWBean bean, GlgObject viewport )
   {
      JFrame frame = new JFrame();
      frame.add( bean );
      frame.setSize( 300, 300 );
      frame.setVisible( true );
      bean.SetDrawingObject( viewport );
      return frame;
   }

   /* Waits up to 5 s for the condition and fails if it is not met. */
   static void Await( BooleanSupplier condition ) throws Exception
   {
      for( int i = 0; i < 50 && !condition.getAsBoolean(); ++i )
         Thread.sleep( 100 );
      assertTrue( condition.getAsBoolean() );
   }
}
