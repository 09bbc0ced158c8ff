/*
 * Represents a named tag with a data source, type, comment, enable and access settings, and an
 * optional linked object. Tags come from the public constructors, from Clone, or from the message
 * constructor that loads fields from a stream. SendMessage sends serialization messages to
 * tgReadWrite, traversal messages to tgTraverse and setup messages to tgSetup. Traversal forwards
 * the message to the linked object, and setup may do so too and may rewrite names starting with
 * "$Series/" using the array index. GetSpecAttribute and SetSpecAttribute expose the fields by
 * numeric id, with numbers boxed as doubles.
 */
package com.syrilor;

//--------------------------------------------------------------------------

public class GlgTag extends GlgObject implements GlgInterface {

String tag_name;
String tag_source;
byte tag_type;
byte access_type;
String comment;
GlgObject linked_object;

boolean flag;
boolean enabled;

/*----------------------------------------------------------------------*/

/**
 Creates a tag object.
 @param tag_name Name of the tag.
 @param tag_source Data source for the tag.
 @param comment Comment for the tag description.
 @param tag_type Type of the tag: 1, 2 or 4. A value of 0 or an
 invalid value is replaced with the data tag type (1).
 */
public GlgTag( String tag_name, String tag_source, String comment, int tag_type )
{
    // Every constructor sets object type 36 and clears the flags.
    this.object_type = 36;
    this.ob_flags = 0;
    obCreate();

    switch ( tag_type )
    {
        // An unknown type is reported and falls through to case 0, so 3, for example, becomes the
        // data tag type 1; the field is then set below from the parameter, replaced or not.
        default:
            GlgGlobal.ErrorHandler( "Invalid tag type, using DATA_TAG type.",
                                    2, null );
        case 0:
            tag_type = 1;
            break;
        case 1:
        case 2:
        case 4:
            this.tag_type = (byte) tag_type;
            break;
    }

    this.tag_name = tag_name;
    this.tag_source = tag_source;
    this.tag_type = (byte) tag_type;
    this.comment = comment;
    this.enabled = true;
    this.access_type = 0;

    this.flag = false;
}

/**
 Creates a tag object of the data tag type (1).
 */
public GlgTag( String tag_name, String tag_source, String comment )
{
    // The flag field is not assigned here and keeps its default of false.
    this.object_type = 36;
    this.ob_flags = 0;
    obCreate();

    this.tag_name = tag_name;
    this.tag_source = tag_source;
    this.tag_type = (byte) 1;
    this.comment = comment;
    this.enabled = true;
    this.access_type = 0;
}

/*----------------------------------------------------------------------*/

GlgTag( GlgObject tag, GlgMessage msg )
{
    // Copies each field from the source tag; the linked object, if present, is cloned with the
    // same message rather than shared, and obCreate is not called.
    this.object_type = 36;
    this.ob_flags    = 0;

    this.tag_name     = ( (GlgTag) tag ).tag_name;
    this.tag_source   = ( (GlgTag) tag ).tag_source;
    this.tag_type     = ( (GlgTag) tag ).tag_type;
    this.comment      = ( (GlgTag) tag ).comment;
    this.linked_object = ( (GlgTag) tag ).linked_object == null ?
                         null : ( (GlgTag) tag ).linked_object.obClone( msg );
    this.flag         = ( (GlgTag) tag ).flag;
    this.enabled      = ( (GlgTag) tag ).enabled;
    this.access_type  = ( (GlgTag) tag ).access_type;
}

/*----------------------------------------------------------------------*/

public GlgObject Clone( GlgMessage msg )
{
    return new GlgTag( this, msg );
}

/*----------------------------------------------------------------------*/

GlgTag( GlgMessage msg )
{
    // All fields come from the message stream rather than from arguments.
    this.object_type = 36;
    this.ob_flags    = 0;
    tgReadWrite( msg );
}

/*----------------------------------------------------------------------*/

int tgReadWrite( GlgMessage msg )
{
    // Each field is written when the stream's message type is 36 and read otherwise; the order
    // name, type, source, comment, flag, linked object, enabled, access type must match on both
    // sides or later fields are misread.
    if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteString( tag_name, null );
    else
        tag_name = ( (GlgSLMessage) msg ).stream.ReadString( null );

    // Older files have no tag type: use the data tag type.
    if ( msg.message_type == 37 &&
         ( (GlgSLMessage) msg ).version < 74 )
        this.tag_type = 1;
    else if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteByte( (byte) this.tag_type );
    else
        this.tag_type = ( (GlgSLMessage) msg ).stream.ReadByte();

    if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteString( tag_source, null );
    else
    {
        this.tag_source = ( (GlgSLMessage) msg ).stream.ReadString( null );
    }

    // An empty tag source read from a file is stored as null.
    if ( msg.message_type == 37 && this.tag_source != null &&
         this.tag_source.length() == 0 )
        this.tag_source = null;

    if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteString( this.comment, null );
    else
        this.comment = ( (GlgSLMessage) msg ).stream.ReadString( null );

    if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteByte( (byte)
                                                ( this.flag ? 1 : 0 ) );
    else
        this.flag = ( (GlgSLMessage) msg ).stream.ReadByte() != 0;

    if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteObject( this.linked_object );
    else
        this.linked_object = ( (GlgSLMessage) msg ).stream.ReadObject();

    // For a type 37 message below version 88 no byte is used and the tag is enabled; in the same
    // way, below version 103 the access type becomes 0 without touching the stream.
    if ( msg.message_type == 37 &&
         ( (GlgSLMessage) msg ).version < 88 )
        this.enabled = true;
    else if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteByte(
                (byte) ( this.enabled ? 1 : 0 ) );
    else
        this.enabled = ( (GlgSLMessage) msg ).stream.ReadByte() != 0;

    if ( msg.message_type == 37 &&
         ( (GlgSLMessage) msg ).version < 103 )
        this.access_type = (byte) 0;
    else if ( ( (GlgSLMessage) msg ).stream.message_type == 36 )
        ( (GlgSLMessage) msg ).stream.WriteByte( (byte)
                                                this.access_type );
    else
        this.access_type = ( (GlgSLMessage) msg ).stream.ReadByte();

    return 0;
}

/*----------------------------------------------------------------------*/

int tgSetup( GlgMessage msg )
{
    // Clears the update flag, then forwards the message to the linked object only while flag is
    // false.
    this.needs_update = false;

    if ( !this.flag && this.linked_object != null )
        this.linked_object.obSendMessage( msg );

    // Update tag names and tag sources dependent on the array object.
    if ( msg.message_type == 5 &&
         ( (GlgHISetupMessage) msg ).series_level != 0 &&
         ( this.tag_type & 2 ) != 0 )
    {
        // Update the tag source.
        GOtgHandleSeriesIndex( this, msg, false );

        // Update the tag name.
        GOtgHandleSeriesIndex( this, msg, true );
    }

    return 0;
}

/*----------------------------------------------------------------------*/

void GOtgHandleSeriesIndex( GlgObject obj, GlgMessage msg, boolean handle_name )
{
    String tag_name;

    // Chooses the name or the source; the same prefix handling then applies to either.
    if ( handle_name )
        tag_name = ( (GlgTag) obj ).tag_name;
    else
        tag_name = ( (GlgTag) obj ).tag_source;

    // Strip the "$Series/" prefix and index the rest of the name.
    if ( tag_name != null && tag_name.length() > 0 &&
         tag_name.charAt( 0 ) == '$' &&
         tag_name.startsWith( "$Series/" ) )
    {
        // The prefix is eight characters long, so "$Series/Speed" leaves "Speed", which is
        // combined with the message's array index; a name without the prefix is left as it is.
        String new_tag_name = GlgUtil.CreateIndexedName(
                tag_name.substring( 8 ),
                ( (GlgHISetupMessage) msg ).array_index );

        if ( handle_name )
            ( (GlgTag) obj ).tag_name = new_tag_name;
        else
            ( (GlgTag) obj ).tag_source = new_tag_name;
    }
}

/*----------------------------------------------------------------------*/

int tgTraverse( GlgMessage msg )
{
    // Traversal reaches only the linked object; with none, the call does nothing and returns 0.
    if ( this.linked_object != null )
        this.linked_object.obSendMessage( msg );

    return 0;
}

/*----------------------------------------------------------------------*/

public Object GetSpecAttribute( int attr_id )
{
    double dtmp;

    // Ids 233, 261 and 515 all return the source; numeric fields come back as double wrappers,
    // such as 1.0 for an enabled tag, and an unknown id is reported and yields null.
    switch ( attr_id )
    {

        case 260:
            return ( Object ) tag_name;

        case 233:
        case 261:
        case 515:
            return ( Object ) tag_source;

        case 267:
            dtmp = tag_type;
            return ( Object ) GlgUtil.NewDoubleValue( dtmp );

        case 263:
            dtmp = flag ? 1.0 : 0.;
            return ( Object ) GlgUtil.NewDoubleValue( dtmp );

        case 262:
            return ( Object ) comment;

        case 264:
            return ( Object ) linked_object;

        case 284:
            dtmp = enabled ? 1.0 : 0.;
            return ( Object ) GlgUtil.NewDoubleValue( dtmp );

        case 435:
            dtmp = access_type;
            return ( Object ) GlgUtil.NewDoubleValue( dtmp );

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.",
                                    1, null );
            return null;
    }
}

/*----------------------------------------------------------------------*/

public boolean SetSpecAttribute( int attr_id, Object value )
{
    switch ( attr_id )
    {

        case 260:
            tag_name = (String) value;
            return true;

        case 233:
        case 261:
        case 515:
            tag_source = (String) value;
            return true;

        case 267:
            // The double is truncated to int and then narrowed to byte, so 2.7 stores 2 and 300
            // wraps to 44.
            tag_type = (byte) (int) ( ( (GlgDouble) value ).dvalue );
            return true;

        case 263:
            // Truncation happens before the test, so 0.5 clears the flag while 1.0 or -2.0 sets
            // it.
            flag = (int) ( (GlgDouble) value ).dvalue != 0;
            return true;

        case 262:
            comment = (String) value;
            return true;

        case 264:
            linked_object = (GlgObject) value;
            return true;

        case 284:
            enabled = (int) ( (GlgDouble) value ).dvalue != 0;
            return true;

        case 435:
            access_type = (byte) (int) ( ( (GlgDouble) value ).dvalue );
            return true;

        default:
            // Unknown ids are reported and return false; for known ids the casts above throw if
            // the value has the wrong class.
            GlgGlobal.ErrorHandler( "Invalid default case.",
                                    1, null );
            return false;
    }
}

/*----------------------------------------------------------------------*/

public int SendMessage( GlgMessage msg )
{
    // Type 36 goes to serialization, 29 through 35 and 41 to traversal, 5 through 7 to setup; any
    // other type is ignored and returns 0.
    switch ( msg.message_type )
    {
        case 36:
            return tgReadWrite( msg );

        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 41:
            return tgTraverse( msg );

        case 5:
        case 6:
        case 7:
            return tgSetup( msg );
    }

    return 0;
}

}
// End of GlgTag
