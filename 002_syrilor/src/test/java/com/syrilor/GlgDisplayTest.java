package com.syrilor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlgDisplayTest
{
   @TempDir File dir;

   @Test
   void drawingShowsInBean() throws Exception
   {
      GlgObject.Init();
      GlgObject vp = new GlgViewport( new GlgDynArray( 1, 0, 0 ) );
      vp.SetSResource( "Name", "vp" );
      GlgObject poly = new GlgPolygon( 4, null );
      poly.SetSResource( "Name", "poly" );
      vp.AddObject( poly, 0, 0 );
      GlgObject line = new GlgPolygon( 2, null );
      line.SetSResource( "Name", "line" );
      vp.AddObject( line, 0, 0 );
      GlgObject text = new GlgText( "Hi", 1 );
      text.SetSResource( "Name", "text" );
      vp.AddObject( text, 0, 0 );
      vp.SetGResource( "FillColor", 1, 1, 1 );
      vp.SetGResource( "poly/FillColor", 1, 0, 0 );
      for( int i = 0; i < 4; ++i )
      {
         ((GlgObject) poly.GetElement( i )).SetSResource( "Name", "P" + i );
         vp.SetGResource( "poly/P" + i, i == 0 || i == 3 ? -500 : 500, i < 2 ? -500 : 500, 0 );
      }
      vp.SetDResource( "poly/FillType", 2 );
      for( int i = 0; i < 2; ++i )
      {
         ((GlgObject) line.GetElement( i )).SetSResource( "Name", "P" + i );
         vp.SetGResource( "line/P" + i, i == 0 ? -900 : 900, -800, 0 );
      }
      vp.SetDResource( "line/LineWidth", 5 );
      vp.SetGResource( "line/EdgeColor", 0, 1, 0 );
      vp.SetGResource( "text/Point1", 0, 800, 0 );
      vp.SetGResource( "text/TextColor", 0, 0, 1 );

      String file = new File( dir, "d.g" ).getPath();
      assertTrue( vp.SaveObject( file ) );
      GlgObject loaded = GlgObject.LoadObject( file, 0 );
      assertNotNull( loaded );

      JFrame[] frame = new JFrame[ 1 ];
      GlgJLWBean[] bean = new GlgJLWBean[ 1 ];
      SwingUtilities.invokeAndWait( () -> {
         frame[ 0 ] = new JFrame();
         bean[ 0 ] = new GlgJLWBean();
         frame[ 0 ].add( bean[ 0 ] );
         frame[ 0 ].setSize( 300, 300 );
         frame[ 0 ].setLocation( 0, 0 );
         frame[ 0 ].setVisible( true );
         bean[ 0 ].SetDrawingObject( loaded );
      } );
      Thread.sleep( 1500 );
      Robot robot = new Robot();
      Point p = bean[ 0 ].getLocationOnScreen();
      Dimension d = bean[ 0 ].getSize();
      BufferedImage img = robot.createScreenCapture( new Rectangle( p, d ) );
      javax.imageio.ImageIO.write( img, "png", new File( "/tmp/glgdisp1.png" ) );
      System.out.println( "size " + d + " center " + Integer.toHexString( img.getRGB( d.width / 2, d.height / 2 ) ) );
   }
}
