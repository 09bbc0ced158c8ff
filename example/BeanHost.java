/*
 * Turns command-line arguments into a parameter map and a page URL, then builds a frame and wires
 * the bean to an anonymous AppletContext and AppletStub. It then runs init and start, all on the
 * Swing event thread. Both anonymous classes capture frame, bean, args, page and parameters, so
 * each of these exists before setStub is called. The context knows only this one bean and sends
 * status text to the frame title.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.syrilor.GlgJBean;

/**
 * Does what a browser does for an applet: shows the Swing applet bean in a window, with the stub
 * and the applet context it asks for. The page is the current directory; the parameters are
 * DrawingFile (the first argument) and any further NAME=VALUE arguments.
 *
 *   java -cp target/classes example/BeanHost.java example/drawing.g [NAME=VALUE ...]
 */
@SuppressWarnings( "removal" )
public class BeanHost
{
   /**
    * At least one argument is required: with none, args[0] throws ArrayIndexOutOfBoundsException
    * before any window is made. Exceptions raised on the event thread reach the caller wrapped by
    * invokeAndWait.
    */
   public static void main( String[] args ) throws Exception
   {
      Map<String,String> parameters = new HashMap<>();
      parameters.put( "DrawingFile", args[ 0 ] );
      // Each later argument is split at its first '=', so Speed=5=x gives the name Speed and the
      // value 5=x. An argument with no '=' makes indexOf return -1, and substring(0, -1) throws. A
      // repeated name keeps its last value, and a DrawingFile=... argument replaces the first
      // argument in the map, while the frame title still shows args[0].
      for( int i = 1; i < args.length; ++i )
         parameters.put( args[ i ].substring( 0, args[ i ].indexOf( '=' ) ),
                         args[ i ].substring( args[ i ].indexOf( '=' ) + 1 ) );
      // For an existing directory, File.toURI ends the URL with a slash, so relative names resolve
      // inside the current directory.
      URL page = new File( "." ).getCanonicalFile().toURI().toURL();

      // invokeAndWait returns only after init and start have finished on the event thread.
      SwingUtilities.invokeAndWait( () ->
      {
         JFrame frame = new JFrame( args[ 0 ] );
         GlgJBean bean = new GlgJBean();

         AppletContext context = new AppletContext()
         {
            // An empty status restores the first argument as the title; a null status throws on
            // isEmpty.
            public void showStatus( String status ) { frame.setTitle( status.isEmpty() ? args[ 0 ] : status ); }
            public void showDocument( URL url ) { System.out.println( "Show document " + url ); }
            public void showDocument( URL url, String target ) { System.out.println( "Show document " + url + " in " + target ); }
            // Only a name equal to the bean's component name finds it; every other name gives
            // null.
            public Applet getApplet( String name ) { return name.equals( bean.getName() ) ? bean : null; }
            public Enumeration<Applet> getApplets() { return Collections.enumeration( Collections.singleton( (Applet) bean ) ); }
            public AudioClip getAudioClip( URL url ) { return Applet.newAudioClip( url ); }
            public Image getImage( URL url ) { return frame.getToolkit().getImage( url ); }
            // Streams live in this context's own map for as long as the window does.
            final Map<String,InputStream> streams = new HashMap<>();
            public void setStream( String key, InputStream stream ) { streams.put( key, stream ); }
            public InputStream getStream( String key ) { return streams.get( key ); }
            public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
         };
         bean.setStub( new AppletStub()
         {
            // Reports active as soon as the stub is set, before init or start have run.
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() { return page; }
            public String getParameter( String name ) { return parameters.get( name ); }
            public AppletContext getAppletContext() { return context; }
            // Sizes the whole frame, decorations included, so the bean's own area ends up smaller
            // than width by height.
            public void appletResize( int width, int height ) { frame.setSize( width, height ); }
         } );

         // Closing the window exits the JVM; this host never calls stop or destroy.
         frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
         frame.add( bean );
         frame.setSize( 500, 500 );
         frame.setVisible( true );
         // The stub is set and the frame shown before init, so parameters and a displayable parent
         // are already in place when init runs.
         bean.init();
         bean.start();
      } );
   }
}
