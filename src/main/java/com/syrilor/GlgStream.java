package com.syrilor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes values in a binary format (save_format 1, through Data streams) or a
 * space-separated text format (save_format 2), optionally through gzip. In text mode exactly one
 * of input_stream / gzip_input_stream (or output_stream / gzip_output_stream) is set, and every
 * read or write picks the non-null one.
 */
class GlgStream
{
    int stream_type, save_format, num_items;
    boolean supress_errors, compressed, error;
    int object_count;
    GlgObject object_vector;

    InputStream input_stream;
    DataInputStream data_input_stream;
    GZIPInputStream gzip_input_stream;

    BufferedOutputStream output_stream;
    DataOutputStream data_output_stream;
    GZIPOutputStream gzip_output_stream;

    byte buffer[];
    int buffer_length;
    String path;

    /* Receives the trailing separator after a string in the text format. */
    static byte stat_buf[] = new byte[1];

    /* Separator written after each value in the text format. */
    static byte space[] = (new String(" ")).getBytes();

    /* A drawing file starts with this word, then its save format and file version, all three in
     * the text format whatever format follows. */
    static final String drawing_magic = "SyrilorDrawing";

    /* The file version stSaveObject writes: the newest GlgUtil.CheckSavedVersion accepts. */
    static final int save_version = 65;

    /* Set on the stream of stSaveObject's numbering pass, where WriteObject numbers the objects. */
    boolean numbering;

/**
 * Returns null after reporting when the source can't be opened. A stream passed in keeps its own
 * save_format, num_items, type and compressed flag; only the underlying streams and the buffer are
 * replaced.
 */
static GlgStream
stOpenStream( GlgStream stream, /* (I) */
	     int stream_type, /* (I) 36 - input stream, 35 - output stream */
	     Object source,     /* (I) file name, URL or stream */
	     int source_type,   /* (I) 0 - file, 1 - URL, 2 - stream */
	     boolean compressed ) /* (I) set this flag if a new compressed
				      stream is to be created */
{
    InputStream input_stream = null;
    BufferedOutputStream output_stream = null;
    String source_url = null;
    boolean try_gzip = true;

    if( stream == null )
    {
	stream = new GlgStream();
	stream.save_format = 2;   /* text format */
	stream.num_items = 1;
	stream.stream_type = stream_type;
	stream.compressed = compressed;
    }

    switch( stream_type )
    {
    case 36:   /* input stream */
	if( source_type != 2 )
	    source_url = (String) source;

	// The first pass tries gzip. If the header isn't gzip, the source is closed and opened again
	// on the second pass as plain data, because the gzip probe has already consumed bytes.
	for( int pass_number = 0; pass_number < 2; ++pass_number )
	{
	    switch( source_type )
	    {
	    case 0:   /* file */
		try
		{
		    input_stream = new FileInputStream( source_url );
		}
		catch( FileNotFoundException e )
		{
		    GlgGlobal.ErrorHandler( "Can't open <" + source_url +
					    "> file for reading.", false );
		    return null;
		}
		catch( SecurityException e )
		{
		    GlgGlobal.ErrorHandler( "Security Exception opening <" + source_url +
					    "> file.", false );
		    return null;
		}

		stream.path = GlgUtil.GetPath( source_url );
		break;

	    case 1:   /* URL or jar resource */
		URL url;

		if( source_url.startsWith( "/" ) )
		{
		    input_stream =
			GlgStream.class.getResourceAsStream( source_url );
		    if( input_stream == null )
		    {
			GlgGlobal.ErrorHandler( "Bad jar resource: <" + source_url +
						">.", false );
			return null;
		    }
		}
		else
		{
		    try
		    {
			url = new URL( source_url );
		    }
		    catch( MalformedURLException e )
		    {
			GlgGlobal.ErrorHandler( "Bad URL: " + source_url, false );
			return null;
		    }

		    try
		    {
			input_stream = url.openStream();
		    }
		    catch( IOException e )
		    {
			GlgGlobal.ErrorHandler( "Can't open URL <" + source_url +
					    "> for reading.", false );
			return null;
		    }

		    if( input_stream == null )
		    {
			GlgGlobal.ErrorHandler( "Bad URL: " + source_url, false );
			return null;
		    }
		}

		stream.path = source_url;
		break;

	    case 2:   /* stream */
		input_stream = ( InputStream ) source;
		if( input_stream == null )
		{
		    GlgGlobal.ErrorHandler( "Null InputStream", false );
		    return null;
		}

		// A caller's stream can't be reopened, so gzip is only tried on it when compressed format
		// is expected.
		if( GlgUtil.GetCompressFormat() == false )
		    try_gzip = false;
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
		break;
	    }

	    if( try_gzip )
	    {
		try
		{
		    // GZIPInputStream reads the header here and throws IOException if it isn't gzip. On
		    // success the loop ends.
		    stream.gzip_input_stream = new GZIPInputStream( input_stream );
		    break;
		}
		catch( IOException e )
		{
		    try
		    {
			input_stream.close();
		    }
		    catch( IOException err )
		    { }

		    /* If data is compressed, each stream should start with GZIP_MAGIC. */
		    if( source_type == 2 )
		    {
			GlgGlobal.ErrorHandler
			    ( "Corrupted gzip stream.", false );
			return null;
		    }

		    /* If the file has no GZIP_MAGIC, it's a regular uncompressed
		     * file: reopen it on the second pass. */
		    try_gzip = false;
		    continue;
		}
	    }
	    else
	    {
		// Only plain input gets a BufferedInputStream; gzip input leaves input_stream null.
		stream.input_stream = new BufferedInputStream( input_stream );
		break;
	    }
	}
	break;

    case 35:   /* output stream */
	switch( source_type )
	{
	case 0:   /* file */

	    FileOutputStream fw;
	    String file_name = ( String ) source;

	    try
	    {
		fw = new FileOutputStream( file_name );
	    }
	    catch( IOException err )
	    {
		GlgGlobal.ErrorHandler
		    ( "Can't open file <" + file_name + "> for writing.", false );
		return null;
	    }
	    output_stream = new BufferedOutputStream( fw );
	    break;

	case 2:   /* stream */
	    output_stream = new BufferedOutputStream( ( OutputStream ) source );
	    if( output_stream == null )
	    {
		GlgGlobal.ErrorHandler( "Null OutputStream.", false );
		return null;
	    }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	if( compressed )
	{
	    try
	    {
		// GZIPOutputStream writes its header at once, so an open failure shows up here.
		stream.gzip_output_stream = new GZIPOutputStream( output_stream );
	    }
	    catch( IOException err )
	    {
		if( source_type != 2 )
		    GlgGlobal.ErrorHandler( "Can't write file <" + ( String ) source + ">.",
					    false );
		else
		    GlgGlobal.ErrorHandler( "Can't write stream.", false );

		try
		{
		    output_stream.close();
		}
		catch( IOException e )
		{ }

		return null;
	    }
	}
	else
	    stream.output_stream = output_stream;

	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	break;
    }

    /* Set up a default buffer and length. */
    stream.buffer = new byte[256];
    stream.buffer_length = 256;
    return stream;
}

/**
 * Binary reads and writes go through data_input_stream / data_output_stream, which only this
 * method sets; call it after stOpenStream when save_format is 1.
 */
void
stOpenDataStream()
{
    switch( stream_type )
    {
    case 35:   /* output stream */
	if( output_stream != null )
	    data_output_stream = new DataOutputStream( output_stream );
	else
	    data_output_stream = new DataOutputStream( gzip_output_stream );
	break;

    case 36:   /* input stream */
	if( input_stream != null )
	    data_input_stream = new DataInputStream( input_stream );
	else
	    data_input_stream = new DataInputStream( gzip_input_stream );
	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	break;
    }
}

/**
 * In binary mode only the Data wrappers are closed, and closing them closes the streams they wrap.
 * The first IOException returns false and skips the streams after it.
 */
boolean
stCloseStream()
{
    try
    {
	if( save_format == 1 )   /* binary format */
	{
	    if( data_input_stream != null )
		data_input_stream.close();

	    if( data_output_stream != null )
		data_output_stream.close();
	}
	else
	{
	    if( input_stream != null )
		input_stream.close();

	    if( gzip_input_stream != null )
		gzip_input_stream.close();

	    if( output_stream != null )
		output_stream.close();

	    if( gzip_output_stream != null )
		gzip_output_stream.close();
	}
	return true;
    }
    catch( IOException e )
    { }

    return false;
}

void
stGiveStreamError( String message )
{
    // The error flag is set even when the message is suppressed, so callers can still check it.
    if( !supress_errors )
	GlgGlobal.ErrorHandler( message, false );

    error = true;
}

/**
 * Loads a drawing saved by stSaveObject from a file (source_type 0), or from a URL or a class-path
 * resource (1). Returns the drawing, or null after reporting when the source can't be opened, is
 * not a drawing, has a version the code refuses or is damaged.
 */
static GlgObject
stLoadObject( String name, int source_type )
{
    GlgStream stream = stOpenStream( null, 36, name, source_type, false );
    if( stream == null )
	return null;

    GlgObject drawing = null;
    try
    {
	drawing = stream.stReadDrawing( name );
    }
    catch( RuntimeException e )
    {
	// Damaged data reaches the load constructors as missing or mistyped objects.
	stream.stGiveStreamError( "Damaged drawing <" + name + ">: " + e + "." );
    }
    finally
    {
	stream.stCloseStream();
    }

    return stream.error ? null : drawing;
}

/**
 * Layout: the header (drawing_magic, save format, file version), the object count N, then N
 * records. A record is the object's type code, its body as its class's ReadWrite defines it, and
 * the base fields (stReadWriteBase). Records refer to objects by their 1-based position and only
 * to earlier ones; the last record is the drawing.
 */
GlgObject
stReadDrawing( String name )
{
    int format = 0, version = 0;

    if( stReadMagic() )
    {
	format = ReadInt();
	version = ReadInt();
    }
    else
	error = true;

    if( error )
    {
	GlgGlobal.ErrorHandler( "<" + name + "> is not a drawing file.", false );
	return null;
    }

    // Reports a refused version or format itself.
    if( !GlgUtil.CheckSavedVersion( format, version ) )
	return null;

    if( format == 1 )   /* binary format */
    {
	save_format = 1;
	stOpenDataStream();
    }

    int count = ReadInt();
    if( count <= 0 || error )
    {
	stGiveStreamError( "No objects in drawing <" + name + ">." );
	return null;
    }

    // Slot 0 stays null: ReadObject reads 0 as null.
    GlgVector vector = new GlgVector( 1, count + 1 );
    object_vector = vector;

    GlgSLMessage msg = (GlgSLMessage) GlgUtil.NewMessage( 36 );
    msg.stream = this;
    msg.version = version;

    for( int i = 1; i <= count && !error; ++i )
	vector.array[i] = stReadRecord( msg );

    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
    msg.init();

    if( error )
    {
	GlgGlobal.ErrorHandler( "Can't load drawing <" + name + ">.", false );
	return null;
    }
    return (GlgObject) vector.array[ count ];
}

/* Reads the magic word byte by byte, so that any other file stops at its first difference. */
boolean
stReadMagic()
{
    try
    {
	for( int i = 0; i < drawing_magic.length(); ++i )
	{
	    int b = input_stream != null ? input_stream.read() : gzip_input_stream.read();
	    if( b != drawing_magic.charAt( i ) )
		return false;
	}
	return true;
    }
    catch( IOException e )
    {
	error = true;
    }
    return false;
}

/**
 * Creates the object of the next record through its class's load constructor, which reads the
 * body, then gives it the obCreate defaults the load constructors skip and reads its base fields.
 * Returns null with error set when the type code is unknown.
 */
GlgObject
stReadRecord( GlgSLMessage msg )
{
    int type = ReadByte();
    GlgObject object;

    switch( type )
    {
    case 1: object = new GlgReference( msg ); break;
    case 2: object = GlgDataValue.dvLoad( msg ); break;
    case 3: object = GlgDataPoint.dpLoad( msg ); break;
    case 4: object = GlgMatrix.LoadMatrix( msg ); break;
    case 5: object = new GlgFunction( msg ); break;
    case 6: object = new GlgXform( msg ); break;
    case 7: object = new GlgVector( msg ); break;
    case 8: object = new GlgPolygon( msg ); break;
    case 9: object = new GlgDynArray( msg ); break;
    case 10: object = new GlgList( msg ); break;
    case 11: object = new GlgScreen( msg ); break;
    case 12: object = new GlgConnection( msg ); break;
    case 13: object = new GlgViewport( msg ); break;
    case 14: object = new GlgMarker( msg ); break;
    case 15: object = new GlgText( msg ); break;
    case 16: object = new GlgFontTable( msg ); break;
    case 17: object = new GlgResourceReference( msg ); break;
    case 18: object = new GlgArc( msg ); break;
    case 19: object = new GlgParallelogram( msg ); break;
    case 20: object = new GlgSquareSeries( msg ); break;
    case 21: object = new GlgSeries( msg ); break;
    case 22: object = new GlgColorTable( msg ); break;
    case 23: object = new GlgHistory( msg ); break;
    case 24: object = new GlgPolyline( msg ); break;
    case 25: object = new GlgPolySurface( msg ); break;
    case 26: object = new GlgFrame( msg ); break;
    case 27: object = new GlgFont( msg ); break;
    case 29: object = new GlgImage( msg ); break;
    case 30: object = new GlgEdge( msg ); break;
    case 31: object = new GlgSpline( msg ); break;
    case 32: object = new GlgRenderingAttr( msg ); break;
    case 33: object = new GlgBoxAttr( msg ); break;
    case 34: object = new GlgLight( msg ); break;
    case 35: object = new GlgGIS( msg ); break;

    default:
	stGiveStreamError( "Invalid object type " + type + "." );
	return null;
    }

    // dvLoad and dpLoad report an invalid subtype and return null.
    if( object == null )
    {
	error = true;
	return null;
    }

    object.obCreate();
    stReadWriteBase( object );
    return object;
}

/**
 * Saves obj and everything it refers to into file, in the format $config/GlgSaveFormat names,
 * gzipped when $config/GlgCompressFormat asks. Returns false after reporting.
 */
static boolean
stSaveObject( GlgObject obj, String file )
{
    if( obj == null )
    {
	GlgGlobal.ErrorHandler( "Null object can't be saved.", false );
	return false;
    }

    // The numbering pass writes every record to nowhere, with WriteObject listing each object
    // after the objects its record refers to: children first, shared objects once.
    GlgStream counter = stOpenStream( null, 35, OutputStream.nullOutputStream(), 2, false );
    counter.numbering = true;
    counter.object_vector = new GlgDynArray( 6, 0, 0 );
    GlgDynArray objects = (GlgDynArray) counter.object_vector;

    GlgStream stream = null;
    boolean saved = false;
    try
    {
	counter.WriteObject( obj );
	if( counter.error )
	    return false;

	// The object at position i + 1 gets save_index = count - i, so that WriteObject, with
	// object_count = count + 1, writes its position, the index ReadObject expects.
	int count = objects.size;
	for( int i = 0; i < count; ++i )
	    ( (GlgObject) objects.array[i] ).save_index = count - i;

	stream = stOpenStream( null, 35, file, 0, GlgUtil.GetCompressFormat() );
	if( stream == null )
	    return false;

	stream.object_count = count + 1;
	stream.stWriteDrawing( objects, GlgUtil.GetSaveFormat() );

	saved = stream.stCloseStream() && !stream.error;
	stream = null;
	if( !saved )
	    GlgGlobal.ErrorHandler( "Can't write file <" + file + ">.", false );
    }
    finally
    {
	if( stream != null )
	    stream.stCloseStream();

	for( int i = 0; i < objects.size; ++i )
	    ( (GlgObject) objects.array[i] ).save_index = 0;
    }
    return saved;
}

/* Writes the layout stReadDrawing reads; objects holds the records in file order. */
void
stWriteDrawing( GlgDynArray objects, int format )
{
    WriteSimpleString( drawing_magic, false );
    WriteInt( format );
    WriteInt( save_version );

    if( format == 1 )   /* binary format */
    {
	save_format = 1;
	stOpenDataStream();
    }

    WriteInt( objects.size );
    for( int i = 0; i < objects.size && !error; ++i )
	stWriteRecord( (GlgObject) objects.array[i] );
}

void
stWriteRecord( GlgObject object )
{
    if( !( object instanceof GlgInterface ) )
    {
	stGiveStreamError( "Can't save an object of type " + object.type + "." );
	return;
    }

    WriteByte( object.type );

    GlgSLMessage msg = (GlgSLMessage) GlgUtil.NewMessage( 35 );
    msg.stream = this;
    msg.version = save_version;
    ( (GlgInterface) object ).SendMessage( msg );
    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
    msg.init();

    stReadWriteBase( object );
}

/**
 * Numbers object after the objects its record refers to and appends it to object_vector; save_index
 * holds its position meanwhile, and -1 while its record is being walked.
 */
void
stNumberObject( GlgObject object )
{
    if( object.save_index > 0 )
	return;   /* numbered already */

    if( object.save_index < 0 )
    {
	stGiveStreamError( "An object refers back to itself: it can't be saved." );
	return;
    }

    object.save_index = -1;
    try
    {
	stWriteRecord( object );
    }
    finally
    {
	object.save_index = 0;
    }

    ( (GlgContainer) object_vector ).Add( object, 0, 0, null, null );
    object.save_index = ( (GlgDynArray) object_vector ).size;
}

/**
 * The base fields no class's ReadWrite stores, in one order for both directions: name, xform, a
 * flag byte (has_resources 1, is_not_resource 2, xform_mt 4, linked 8), is_not_selectable,
 * is_global, draw_mode, constraint, attrState, and a byte telling whether the GlgDrawable
 * generic attributes follow: visibility, history, custom_data, aliases, no_custom_data_setup.
 */
void
stReadWriteBase( GlgObject object )
{
    if( stream_type == 35 )
	WriteString( object.name );
    else
    {
	// WriteString stores null as "", and an empty name is no name.
	object.name = ReadString();
	if( object.name != null && object.name.length() == 0 )
	    object.name = null;
    }

    object.xform = stReadWriteObject( object.xform );

    byte flags = stReadWriteByte( (byte)
	( ( object.has_resources ? 1 : 0 ) | ( object.is_not_resource ? 2 : 0 ) |
	  ( object.xform_mt ? 4 : 0 ) | ( object.linked ? 8 : 0 ) ) );
    object.has_resources = ( flags & 1 ) != 0;
    object.is_not_resource = ( flags & 2 ) != 0;
    object.xform_mt = ( flags & 4 ) != 0;
    object.linked = ( flags & 8 ) != 0;

    object.is_not_selectable = stReadWriteByte( object.is_not_selectable );
    object.is_global = stReadWriteByte( object.is_global );
    object.draw_mode = stReadWriteByte( object.draw_mode );
    object.constraint = stReadWriteByte( object.constraint );
    object.attrState = stReadWriteByte( object.attrState );

    // GlgAttribute gives the generic attributes to drawables of class_level 3 and up.
    boolean drawable = object.class_level >= 3 && object instanceof GlgDrawable;
    if( stReadWriteByte( (byte) ( drawable ? 1 : 0 ) ) == 0 )
	return;

    if( !( object instanceof GlgDrawable ) )
    {
	stGiveStreamError( "Drawable attributes on an object of type " + object.type + "." );
	return;
    }

    GlgDrawable d = (GlgDrawable) object;
    d.visibility = stReadWriteObject( d.visibility );
    d.history = stReadWriteObject( d.history );
    d.custom_data = stReadWriteObject( d.custom_data );
    d.aliases = stReadWriteObject( d.aliases );
    d.extensions = stReadWriteObject( d.extensions );
    d.no_custom_data_setup = stReadWriteByte( (byte) ( d.no_custom_data_setup ? 1 : 0 ) ) != 0;
}

/* Writes value to an output stream and returns it, or returns the value read. */
byte
stReadWriteByte( byte value )
{
    if( stream_type == 35 )
    {
	WriteByte( value );
	return value;
    }
    return ReadByte();
}

GlgObject
stReadWriteObject( GlgObject object )
{
    if( stream_type == 35 )
    {
	WriteObject( object );
	return object;
    }
    return ReadObject();
}

/* Reads a double value from a stream. "NaN" is read as 0 with a warning.
 */
double
ReadDouble()
{
    // An I/O failure or end of data reads as 0 with error set.
    if( save_format == 1 )
    {
	try
	{
	    return data_input_stream.readDouble();
	}
	catch( IOException e )
	{ }

	error = true;
	return 0.;
    }

    int length = ReadSimpleString();
    if( length == 0 )
	return 0.;

    // Example: "-12.5e2" gives sign -1, lD 12, rD 5, lD_pow 10, so -12.5, then exp 2 scales it to
    // -1250.
    if( length == 1 && buffer[0] == '0' )
	return 0.;

    // WriteDouble writes infinite values as "Infinity" or "-Infinity".
    String word = new String( buffer, 0, length );
    if( word.equals( "Infinity" ) || word.equals( "-Infinity" ) )
	return Double.parseDouble( word );

    int str_idx, sign, exp_start = -1;

    switch( buffer[0] )
    {
    case 'N':
	// Any other token starting with 'N' reaches the digit loop, which rejects 'N' and sets error.
	if( length == 3 && buffer[1] == 'a' && buffer[2] == 'N' )
	{
	    System.out.println( "Warning: NaN value." );
	    return 0.;
	}
	sign = 1;
	str_idx = 0;
	break;

    case '-':
	sign = -1;
	str_idx = 1;
	break;

    case '+':
	sign = 1;
	str_idx = 1;
	break;

    default:
	sign = 1;
	str_idx = 0;
	break;
    }

    double lD, rD, lD_pow = 1;
    int fract_part = 1;

    lD = rD = 0;
    for( int i = str_idx; i < length; ++i )
    {
	switch( buffer[i] )
	{
	case '.':
	    fract_part = 0;
	    break;

	case '0' : case '1' : case '2' : case '3' : case '4' :
	case '5' : case '6' : case '7' : case '8' : case '9' :
	    int d = buffer[i] - '0';
	    if( fract_part != 0 )
		lD = lD * 10 + d;
	    else
	    {
		rD = rD * 10 + d;
		lD_pow *= 10;
	    }
	    break;

	case 'e' :
	case 'E' :
	    exp_start = i;
	    i = length; // exit from the loop
	    break;

	default:
	    error = true;
	    return 0.;
	}
    }

    double d =  sign * ( lD  + rD / lD_pow );

    int exp = 0; int exp_signum;
    if( exp_start != -1 )
    {
	str_idx = exp_start + 1;
	switch( buffer[str_idx] )
	{
	case '-':
	    exp_signum = -1; ++str_idx;
	    break;
	case '+':
	    exp_signum = 1; ++str_idx;
	    break;
	default:
	    exp_signum = 1;
	    break;
	}

	for( int i = str_idx; i < length; ++i )
	{
	    int d1 = Character.digit( ( char ) buffer[i], 10 );

	     if( d1 == -1 )
	     {
		 error = true;
		 return 0.;
	     }

	     exp = exp * 10 + d1;
	}

	exp *= exp_signum;
    }

    // The scale is built by repeated *10 or /10, so the exponent is applied one step at a time.
    if( exp != 0 )
    {
	double exp10 = 1;

	if( exp > 0 )
	    for( int i = 0; i < exp; ++i )
		exp10 *= 10;
	else
	    for( int i = 0; i < -exp; ++i )
		exp10 /= 10;

	d *= exp10;
    }

    return d;
}

byte
ReadByte()
{
    if( save_format == 1 )
    {
	try
	{
	    return data_input_stream.readByte();
	}
	catch( IOException e )
	{ }

	error = true;
	return 0;
    }

    /* The text format stores bytes as hex integers. */
    return ( byte ) ReadInt();
}

int
ReadInt()
{
    if( save_format == 1 )
    {
	try
	{
	    return data_input_stream.readInt();
	}
	catch( IOException e )
	{ }

	error = true;
	return 0;
    }

    int length = ReadSimpleString();
    // An empty token (end of data) reads as 0 with error set.
    if( length == 0 )
    {
	error = true;
	return 0;
    }
    else
    {
	int str_idx, sign;
	switch( buffer[0] )
	{
	case '-':
	    sign = -1;
	    str_idx = 1;
	    break;

	case '+':
	    sign = 1;
	    str_idx = 1;
	    break;

	default:
	    sign = 1;
	    str_idx = 0;
	    break;
	}

	int rval = 0;

	for( int i = str_idx; i < length; ++i )
	{
	     int d = Character.digit( ( char ) buffer[i], 16 );
	     if( d == -1 )
	     {
		 error = true;
		 return 0;
	     }
	     // Hex digits are shifted in with wraparound, so the unsigned text WriteInt produces is
	     // restored. Example: -2 is written as "fffffffe" and reads back as -2.
	     rval = ( rval << 4 ) + d;
	}

	return rval * sign;
    }
}

/* Reads a length-prefixed string: a length of 0 means null, -1 means "".
 */
String
ReadString()
{
    // WriteString never writes 0, so in this file's data null and "" both read back as "".
    int length = ReadInt();
    if( length == 0 )
	return null;
    else if( length == -1 )  /* "" */
	return new String("");
    else if( length < -1 )
    {
	error = true;
	return null;
    }

    try
    {
	int actually_read = 0;

	// String bytes are read raw rather than as a token, so they may contain spaces or newlines.
	for( int i = 0; i < length; ++i )
	{
	    /* Grow the buffer as data arrives. */
	    if( i == buffer_length )
	    {
		// Example: with buffer_length 256, length 300 grows to 300 at once; length 1000 grows to
		// 512, then 1000.
		int new_length =
		    buffer_length > length / 2 ? length : 2 * buffer_length;

		byte buf[] = new byte[new_length];
		for( int j = 0; j < buffer_length; ++j )
		    buf[j] = buffer[j];
		buffer = buf;
		buffer_length = new_length;
	    }

	    if( save_format == 1 )
		actually_read = data_input_stream.read( buffer, i, 1 );
	    else if( input_stream != null )
		actually_read = input_stream.read( buffer, i, 1 );
	    else
		actually_read = gzip_input_stream.read( buffer, i, 1 );

	    if( actually_read == -1 )
	    {
		error = true;
		return null;
	    }
	}

	/* Read the trailing space. */
	if( save_format != 1 )
	{
	    // Consumes the single space WriteSimpleString appends after the bytes.
	    if( input_stream != null )
		input_stream.read( stat_buf, 0, 1 );
	    else
		gzip_input_stream.read( stat_buf, 0, 1 );
	}

	return new String( buffer, 0, length );
    }
    catch( IOException e )
    {
    }

    error = true;
    return null;
}

/*
 * Reads the next token delimited by spaces, newlines or 0s into buffer[]
 * and returns its length.
 */

int
ReadSimpleString()
{
    int read, i;

    read = i = 0;
    // Seeding 0 makes the skip loop read at least one byte.
    buffer[0] = 0;

    try
    {
	/* Skip leading spaces, newlines and 0s. */
	while( read != -1 &&
		( buffer[0] == ' ' ||
		  buffer[0] == '\012' || buffer[0] == '\015' ||
		  buffer[0] == 0 ) )
	{
	    if( input_stream != null )
		read = input_stream.read( buffer, 0, 1 );
	    else
		read = gzip_input_stream.read( buffer, 0, 1 );
	}

	// The separator that ends the token stays in buffer[i] but isn't counted in the length.
	while( read != -1 && buffer[i] != ' ' &&
		buffer[i] != '\012' && buffer[i] != '\015' &&
		buffer[i] != 0 )
	{
	    i++;

	    if( i == buffer_length )
	    {
		byte buf[] = new byte[2 * buffer_length];

		for( int j = 0; j < buffer_length; ++j )
		    buf[j] = buffer[j];

		buffer = buf;
		buffer_length *= 2;
	    }

	    if( input_stream != null )
		read = input_stream.read( buffer, i, 1 );
	    else
		read = gzip_input_stream.read( buffer, i, 1 );
	}
    }
    catch( IOException e )
    {
	error = true;
	return 0;
    }

    return i;
}

GlgObject
ReadObject()
{
    // 0 stands for null; other numbers index object_vector, and numbers outside it set error.
    int objectNo = ReadInt();

    if( objectNo != 0 )
    {
	GlgVector vector = ( GlgVector ) object_vector;
	if( objectNo < 0 || objectNo >= vector.array.length )
	{
	    error = true;
	    return null;
	}
	return( GlgObject ) vector.array[objectNo];
    }
    else
	return null;
}

/* Type codes: 1 - object, 2 - string, 3 - int, 4 - double. */
Object
ReadTyped( int type )
{
    switch( type )
    {
    case 1: return ReadObject();
    case 2: return ReadString();
    case 3: return new Integer( ReadInt() );
    case 4: return new Double( ReadDouble() );
    }

    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    return null;
}

Object[]
ReadArray( Object array[], /* (I) array to be read */
	   int length, /* (I) number of array elements */
	   int element_type ) /* (I) element type */
{
    // A non-null array must have at least length elements.
    if( array == null )
	array = new Object[length];

    int i;

    switch( element_type )
    {
    case 1:
	for( i = 0; i < length; ++i )
	    array[i] = ReadObject();
	break;

    case 2:
	for( i = 0; i < length; ++i )
	    array[i] = ReadString();
	break;

    case 3:
	for( i = 0; i < length; ++i )
	    array[i] = new Integer( ReadInt() );
	break;

    case 4:
	for( i = 0; i < length; ++i )
	    array[i] = new Double( ReadDouble() );
	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	break;
    }
    return array;
}

/**
 * Integer and double elements are stored in primitive int[][] and double[][] arrays, unlike
 * ReadArray, which boxes them.
 */
Object
ReadArray2( Object array, /* (I) array to be read */
	    int dim1, /* (I) 1st array dimension */
	    int dim2, /* (I) 2nd array dimension */
	    int element_type ) /* (I) element type */
{
    int i, j;

    switch( element_type )
    {
    case 1:
	if( array == null )
	    array = new Object[dim1][dim2];

	for( i = 0; i < dim1; ++i )
	{
	    for( j = 0; j < dim2; ++j )
		( ( Object[][] ) array )[i][j] = ReadObject();
	}
	break;

    case 2:
	if( array == null )
	    array = new String[dim1][dim2];

	for( i = 0; i < dim1; ++i )
	{
	    for( j = 0; j < dim2; ++j )
		( ( String[][] ) array )[i][j] = ReadString();
	}
	break;

    case 3:
	if( array == null )
	    array = new int[dim1][dim2];

	for( i = 0; i < dim1; ++i )
	{
	    for( j = 0; j < dim2; ++j )
		( ( int[][] ) array )[i][j] = ReadInt();
	}
	break;

    case 4:
	if( array == null )
	    array = new double[dim1][dim2];

	for( i = 0; i < dim1; ++i )
	{
	    for( j = 0; j < dim2; ++j )
		( ( double[][] ) array )[i][j] = ReadDouble();
	}
	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	break;
    }
    return array;
}

void
WriteTyped( Object value, int value_type )
{
    switch( value_type )
    {
    case 1:
	WriteObject( ( GlgObject ) value );
	return;

    case 2:
	WriteString( ( String ) value );
	return;

    case 3:
	WriteInt( ( ( Integer ) value ).intValue() );
	return;

    case 4:
	WriteDouble( ( ( Double ) value ).doubleValue() );
	return;
    }

    GlgGlobal.ErrorHandler( "Invalid default case.", true );
}

/* Internal function that writes a string of char or byte data into a stream.
 */
void
WriteSimpleString( String string, boolean is_simple)
{
    if( save_format == 1 )
    {
	try
	{
	    data_output_stream.write( string.getBytes() );
	}
	catch( IOException e )
	{
	    error = true;
	}
    }
    else
    {
	int length = string.length();
	byte bytes[] = null;

	if( is_simple )
	{
	    // Only WriteInt, WriteByte and WriteDouble pass is_simple, and their short text always
	    // fits in the buffer. Each char is truncated to a byte.
	    bytes = buffer;
	    int i;
	    for( i = 0; i < length; ++i )
		buffer[i] = ( byte ) string.charAt(i);
	}
	else
	{
	    bytes = string.getBytes();
	    length = bytes.length;
	}

	try
	{
	    if( output_stream != null )
		output_stream.write( bytes, 0, length );
	    else
		gzip_output_stream.write( bytes, 0, length );

	    /* Append the separating space.
	     */
	    if( output_stream != null )
		output_stream.write( space, 0, 1 );
	    else
		gzip_output_stream.write( space, 0, 1 );

	}
	catch( IOException e )
	{
	    error = true;
	}
    }
}

void
WriteInt( int i )
{
    if( save_format == 1 )
    {
	try
	{
	    data_output_stream.writeInt( i );
	}
	catch( IOException e )
	{
	    error = true;
	}
    }
    else
    {
	WriteSimpleString( Integer.toHexString(i), true );
    }
}

void
WriteByte( byte b )
{
    if( save_format == 1 )
    {
	try
	{
	    data_output_stream.writeByte( b );
	}
	catch( IOException e )
	{
	    error = true;
	}
    }
    else
    {
	WriteSimpleString( Integer.toHexString((int) b), true );
    }
}

void
WriteDouble( double d )
{
    if( save_format == 1 )
    {
	try
	{
	    data_output_stream.writeDouble( d );
	}
	catch( IOException e )
	{
	    error = true;
	}
    }
    else
    {
	// Example: 3.0 is written as "3"; 1.0E10 stays as is, and ReadDouble accepts the exponent.
	String oup = Double.toString(d);

	/* Whole numbers are written without the trailing ".0". */
	if( oup.endsWith( ".0" ) )
	    oup = oup.substring( 0, oup.length() - 2 );

	WriteSimpleString( oup, true );
    }
}

void
WriteString( String oup )
{
    int length = oup == null ? 0 : oup.getBytes().length;

    // null also maps to -1, so null is written the same way as "".
    if( length == 0 )
	length = -1; /* will indicate an empty string.. */

    WriteInt( length );

    // Nothing follows the length for null or empty strings.
    if( length == -1 || length == 0 )
	return;

    WriteSimpleString( oup, false );
}

void
WriteObject( GlgObject object )
{
    int object_no;

    // Object numbers are relative to object_count; 0 is kept for null, which ReadObject turns back
    // into null.
    if( object != null )
    {
	if( numbering )
	    stNumberObject( object );
	else if( object.save_index <= 0 )
	    stGiveStreamError( "Object missed by the numbering pass." );

	object_no = object_count - object.save_index;
    }
    else
	object_no = 0;

    WriteInt( object_no );
}

void
WriteArray( Object array[], /* (I) array to be written */
	    int length, /* (I) number of array elements */
	    int element_type ) /* (I) element type */
{
    int i;

    switch( element_type )
    {
    case 1:
	for( i = 0; i < length; ++i )
	    WriteObject( ( GlgObject ) array[i] );
	break;

    case 2:
	for( i = 0; i < length; ++i )
	    WriteString( ( String ) array[i] );
	break;

    case 3:
	for( i = 0; i < length; ++i )
	    WriteInt( ( ( Integer ) array[i] ).intValue() );
	break;

    case 4:
	for( i = 0; i < length; ++i )
	    WriteDouble( ( ( Double ) array[i] ).doubleValue() );
	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	break;
    }
}

void
WriteArray2( Object array, /* (I) array to be written */
	     int dim1, /* (I) 1st array dimension */
	     int dim2, /* (I) 2nd array dimension */
	     int element_type ) /* (I) element type */
{
    int i, j;

    switch( element_type )
    {
    case 1:
	// Rows are written in dim1-major order, the same order ReadArray2 reads them in.
	for( j = 0; j < dim1; ++j )
	{
	    for( i = 0; i < dim2; ++i )
		WriteObject( ( GlgObject ) ( ( Object[][] ) array )[j][i] );
	}
	break;

    case 2:
	for( j = 0; j < dim1; ++j )
	{
	    for( i = 0; i < dim2; ++i )
		WriteString( ( ( String[][] ) array )[j][i] );
	}
	break;

    case 3:
	for( j = 0; j < dim1; ++j )
	{
	    for( i = 0; i < dim2; ++i )
		WriteInt( ( ( int[][] ) array )[j][i] );
	}
	break;

    case 4:
	for( j = 0; j < dim1; ++j )
	{
	    for( i = 0; i < dim2; ++i )
		WriteDouble( ( ( double[][] ) array )[j][i] );
	}
	break;

    default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	break;
    }
}
}
