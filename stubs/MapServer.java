/*
 * Stand-in map server for the tests and the example; it is NOT part of the library.
 * It answers the GetMap requests that GlgGIS builds (GlgGIS.giGetMapImage) with a drawn
 * lat/lon grid instead of a real map: the background is BGCOLOR, grid lines are labelled
 * with their degrees, and the equator and the prime meridian are red and 3 pixels wide.
 * Any path is served. A request it cannot parse gets HTTP 400 with a short text.
 *
 * Run: java stubs/MapServer.java <port>   (port 0 picks a free port; the URL is printed). It runs
 * until it is stopped or the process that started it ends.
 */
import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.text.DecimalFormat;
import java.util.*;
import java.util.function.BiFunction;
import javax.imageio.*;

public class MapServer
{
    static final double R1 = 6378136.0, R2 = 6356752.0; // GlgGIS's orthographic radii (metres)

    public static void main( String[] args ) throws IOException
    {
        if( args.length != 1 ) { System.err.println( "usage: java stubs/MapServer.java <port>" ); System.exit( 2 ); }
        System.setProperty( "java.awt.headless", "true" );
        HttpServer server = HttpServer.create(
            new InetSocketAddress( InetAddress.getLoopbackAddress(), Integer.parseInt( args[ 0 ] ) ), 0 );
        server.createContext( "/", MapServer::handle );
        server.start();
        // The server ends with the process that started it, also when that one is killed.
        ProcessHandle.current().parent().ifPresent( p -> p.onExit().thenRun( () -> System.exit( 0 ) ) );
        System.out.println( "MapServer listening on http://localhost:" + server.getAddress().getPort() + "/" );
    }

    static void handle( HttpExchange ex ) throws IOException
    {
        int code = 200;
        String type;
        byte[] body;
        try
        {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getQuery();
            for( String pair : ( query == null ? "" : query ).split( "&" ) )
                if( !pair.isEmpty() )   // GlgGIS ends the query with '&'
                {
                    check( pair.indexOf( '=' ) > 0, "no name=value in " + pair );
                    q.put( pair.substring( 0, pair.indexOf( '=' ) ), pair.substring( pair.indexOf( '=' ) + 1 ) );
                }
            body = getMap( q );
            type = q.get( "FORMAT" );
        }
        catch( Exception e )
        {
            code = e instanceof IllegalArgumentException ? 400 : 500;
            if( code == 500 ) e.printStackTrace();
            type = "text/plain";
            body = ( ( code == 400 ? "Bad map request: " + e.getMessage() : "Map server error: " + e ) + "\n" ).getBytes();
        }
        System.out.println( ex.getRequestURI() + " -> " + code );
        ex.getResponseHeaders().set( "Content-Type", type );
        ex.sendResponseHeaders( code, body.length );
        ex.getResponseBody().write( body );
        ex.close();
    }

    // A request that fails a check is answered with 400 and the check's text.
    static void check( boolean ok, String problem ) { if( !ok ) throw new IllegalArgumentException( problem ); }

    static String need( Map<String, String> q, String name )
    {
        check( q.get( name ) != null && !q.get( name ).isEmpty(), name + " missing" );
        return q.get( name );
    }

    static double num( String s, String name )
    {
        check( s.matches( "[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?" ) && Double.isFinite( Double.parseDouble( s ) ), name + " has no number " + s );
        return Double.parseDouble( s );
    }

    static byte[] getMap( Map<String, String> q ) throws IOException
    {
        check( "1.3.0".equals( q.get( "VERSION" ) ), "VERSION must be 1.3.0" );
        check( "GetMap".equals( q.get( "REQUEST" ) ), "only REQUEST=GetMap is served" );
        check( "default".equals( q.get( "STYLES" ) ), "STYLES must be default" );
        String layers = q.get( "LAYERS" ), format = need( q, "FORMAT" );   // GlgGIS may send LAYERS=
        check( layers != null, "LAYERS missing" );
        check( need( q, "STRETCH" ).matches( "[01]" ), "STRETCH must be 0 or 1" );
        double w = num( need( q, "WIDTH" ), "WIDTH" ), h = num( need( q, "HEIGHT" ), "HEIGHT" );
        check( w == (int) w && h == (int) h && w >= 1 && h >= 1 && w <= 4096 && h <= 4096,
               "WIDTH and HEIGHT must be whole numbers in 1..4096" );
        String[] b = need( q, "BBOX" ).split( ",", -1 );
        check( b.length == 4, "BBOX needs minx,miny,maxx,maxy" );
        double minx = num( b[ 0 ], "BBOX" ), miny = num( b[ 1 ], "BBOX" ), maxx = num( b[ 2 ], "BBOX" ), maxy = num( b[ 3 ], "BBOX" );
        check( minx < maxx && miny < maxy, "BBOX is empty" );
        double angle = num( need( q, "ANGLE" ), "ANGLE" );
        // BGCOLOR is r, g, b as two hex digits each.
        String c = need( q, "BGCOLOR" );
        check( c.matches( "[0-9a-fA-F]{6}" ), "BGCOLOR " + c + " is not rrggbb" );
        Color bg = new Color( Integer.parseInt( c, 16 ) );
        // SRS is EPSG:4326 (BBOX in lon/lat degrees) or AUTO:42003,9001,lon,lat (orthographic
        // about lon/lat, BBOX in metres around that centre).
        String srs = need( q, "SRS" );
        String[] a = srs.split( ",", -1 );
        boolean ortho = a.length == 4 && a[ 0 ].equals( "AUTO:42003" ) && a[ 1 ].equals( "9001" );
        check( ortho || srs.equals( "EPSG:4326" ), "unknown SRS " + srs );
        double lon0 = ortho ? num( a[ 2 ], "SRS" ) : 0, lat0 = ortho ? Math.toRadians( num( a[ 3 ], "SRS" ) ) : 0;
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType( format );
        check( writers.hasNext(), "unknown FORMAT " + format );

        BufferedImage img = new BufferedImage( (int) w, (int) h, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = img.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g.setColor( bg );
        g.fillRect( 0, 0, (int) w, (int) h );
        Color ink = bg.getRed() + bg.getGreen() + bg.getBlue() > 384 ? Color.DARK_GRAY : Color.WHITE;
        g.setColor( ink );
        g.drawString( "LAYERS=" + layers, 4, (int) h - 4 );
        // BBOX maps onto pixel centres 0..w-1 and h-1..0, as in GlgGIS.giGetCoords. The client has
        // already fitted the box to the image for STRETCH=0, so both STRETCH values draw the same.
        // ANGLE turns the rectangular map counter-clockwise on screen about the image centre, as
        // giConvert expects; GlgGIS does not rotate the orthographic map, so neither does this.
        double sx = ( w - 1 ) / ( maxx - minx ), sy = ( h - 1 ) / ( maxy - miny );
        if( !ortho && angle != 0 )
            g.rotate( Math.toRadians( -angle ), ( w - 1 ) / 2, ( h - 1 ) / 2 );
        BiFunction<Double, Double, double[]> pixel = ( lon, lat ) -> {   // null: behind the globe
            double x = lon, y = lat, la = Math.toRadians( lat ), dl = Math.toRadians( lon - lon0 );
            if( ortho )   // GlgGIS.giGetCoords's orthographic formulas
            {
                if( Math.cos( dl ) * Math.cos( lat0 ) * Math.cos( la ) + Math.sin( lat0 ) * Math.sin( la ) < 0 )
                    return null;
                x = Math.cos( la ) * Math.sin( dl ) * R1;
                y = R2 * ( Math.cos( lat0 ) * Math.sin( la ) - Math.sin( lat0 ) * Math.cos( la ) * Math.cos( dl ) );
            }
            return new double[] { ( x - minx ) * sx, ( maxy - y ) * sy };
        };
        // The grid covers the part of the plane that may show (more when rotated), about six lines
        // across the box; the orthographic grid covers the globe at 1 degree or more.
        double ex = angle == 0 ? 0 : ( w + h ) / 2 * ( maxx - minx ) / Math.max( 1, w - 1 );
        double ey = angle == 0 ? 0 : ( w + h ) / 2 * ( maxy - miny ) / Math.max( 1, h - 1 );
        double[][] range = ortho ? new double[][] { { -180, 180 }, { -90, 90 } } : new double[][] {
            { minx - ex, maxx + ex }, { Math.max( -90, miny - ey ), Math.min( 90, maxy + ey ) } };
        double gap = ortho ? Math.min( 180, ( maxx - minx ) / 111319.5 ) / 6 : Math.max( Math.max( maxx - minx, maxy - miny ) / 6,
                     ( maxx - minx + maxy - miny + 2 * ( ex + ey ) ) / 60 );   // at most about 60 lines
        double p = Math.pow( 10, Math.floor( Math.log10( gap ) ) ), m = gap / p;
        double step = Math.max( ortho ? 1 : 0, ( m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10 ) * p );
        double clon = ortho ? lon0 : ( minx + maxx ) / 2, clat = ortho ? Math.toDegrees( lat0 ) : ( miny + maxy ) / 2;
        for( int pass = 0; pass < 2; pass++ )   // 0: meridians, 1: parallels
            for( long k = (long) Math.ceil( range[ pass ][ 0 ] / step ); k * step <= range[ pass ][ 1 ]; k++ )
            {
                double v = k * step, lo = range[ 1 - pass ][ 0 ], hi = range[ 1 - pass ][ 1 ];
                g.setColor( k == 0 ? Color.RED : ink );
                g.setStroke( new BasicStroke( k == 0 ? 3 : 1 ) );
                double[] prev = null;
                for( int i = 0; i <= 256; i++ )
                {
                    double t = lo + ( hi - lo ) * i / 256;
                    double[] pt = pass == 0 ? pixel.apply( v, t ) : pixel.apply( t, v );
                    if( prev != null && pt != null )
                        g.drawLine( (int) Math.round( prev[ 0 ] ), (int) Math.round( prev[ 1 ] ),
                                    (int) Math.round( pt[ 0 ] ), (int) Math.round( pt[ 1 ] ) );
                    prev = pt;
                }
                double[] at = pass == 0 ? pixel.apply( v, clat ) : pixel.apply( clon, v );   // the label
                if( at != null )
                    g.drawString( new DecimalFormat( "0.#####" ).format( Math.abs( v ) ) + ( v == 0 ? "" :
                        pass == 0 ? ( v > 0 ? "E" : "W" ) : ( v > 0 ? "N" : "S" ) ), (int) at[ 0 ] + 3, (int) at[ 1 ] - 3 );
            }
        if( ortho )   // the horizon: the unit disc of GlgGIS.giGetNormalizedXY
            g.draw( new Ellipse2D.Double( ( -R1 - minx ) * sx, ( maxy - R2 ) * sy, 2 * R1 * sx, 2 * R2 * sy ) );
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( img, writers.next().getOriginatingProvider().getFormatNames()[ 0 ], out );
        return out.toByteArray();
    }
}
