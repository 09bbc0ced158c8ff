/*
 * Keeps a data point that pairs a data value object with an optional tag object, marked by a type
 * byte (string, double or geometric) and a role byte, and handles its copying, stream load and
 * save, attribute access and messages. dpCreate is the factory that Clone and dpLoad use to pick
 * the concrete subclass from the type byte. SendMessage dispatches on message type: most types are
 * forwarded to the data object and then the tag, bound computation copies or transforms the data
 * object's transformed value into the point, and tag searches and stream input/output go to
 * dpFindTag and dpReadWrite. Stream code reads and writes fields in a fixed order.
 */
package com.syrilor;

public abstract class GlgDataPoint extends GlgXformed implements GlgInterface {

    /**
     * Type byte as used by dpCreate: 1 string, 2 double, 3 geometric; SendMessage casts this
     * object and the data object according to it.
     */
    byte    type;
    byte    role;
    /**
     * Value object behind this point; SendMessage, dpFindTag and dpSetValueIf call into it without
     * a null check, so those paths need it set.
     */
    GlgObject data_obj;
    /**
     * Optional tag; the paths that call into it check for null first.
     */
    GlgObject tag_obj;

    @Override
    public GlgObject
    Clone( GlgMessage msg )
    {
        // The new point is built around a clone of the data object; the tag is cloned separately
        // below and stored afterwards because dpCreate takes no tag.
        GlgObject cd_obj = data_obj == null ? null : data_obj.obClone( msg );

        GlgObject obj_to_subscribe = dpCreate( type, role, cd_obj );

        if ( tag_obj != null )
            ((GlgDataPoint)obj_to_subscribe).tag_obj = tag_obj == null ? (GlgObject) null : tag_obj.obClone( msg );

        return obj_to_subscribe;

    }

    static GlgObject
    dpLoad( GlgMessage msg )
    {           
        // Locals start at zero and are replaced by stream values when reading; fields go type,
        // role, data object, then tag, the same order as dpReadWrite.
        byte    type = 0;
        byte    role = 0;
        GlgObject o1 = null;
        GlgStream st = ((GlgSLMessage)msg).stream;

        /* Mode 36 writes the stream, any other mode reads it. */
        if ( st.mode == 36 )
            st.WriteByte( type );
        else
            type = st.ReadByte();

        if ( st.mode == 36 )
            st.WriteByte( role );
        else
            role = st.ReadByte();

        if ( st.mode == 36 )
            st.WriteObject( o1 );
        else
            o1 = st.ReadObject();

        // The concrete point is created from the loaded type byte before the tag is read, since
        // the tag is stored into that object.
        GlgObject obj = dpCreate( type, role, o1 );

        // Streams of version below 77 carry no tag, so for example a version 76 stream ends after
        // the data object and the tag stays null.
        if ( ((GlgSLMessage)msg).version >= 77 ) {
            if ( st.mode == 36 )
                st.WriteObject( ((GlgDataPoint)obj).tag_obj );
            else
                ((GlgDataPoint)obj).tag_obj = st.ReadObject();
        }
            
        return obj;
    }

    static GlgObject
    dpCreate( int type, int role, GlgObject value_obj )
    {
        GlgObject obj = null;

        // A type byte of 2, for example, gives a GlgDDataPoint; any value other than 1, 2 or 3
        // reports an error and returns null.
        switch ( type ) {

        case 3:    /* geometrical value */
            obj = new GlgGDataPoint( role, value_obj );
            break;

        case 2:    /* double value */
            obj = new GlgDDataPoint( role, value_obj );
            break;

        case 1:    /* string value */
            obj = new GlgSDataPoint( role, value_obj );
            break;

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            break;

        }

        return obj;
    }

    /**
     * Serializes this existing object in place, unlike dpLoad which builds a new one; the tag is
     * always included regardless of version, and the result is always 0.
     */
    int dpReadWrite( GlgMessage msg )
    {
        GlgStream stream =  ((GlgSLMessage)msg).stream;

        if ( stream.mode == 36 )
            stream.WriteByte( type );
        else
            type = stream.ReadByte();

        if ( stream.mode == 36 )
            stream.WriteByte( role );
        else
            role = stream.ReadByte();

        if ( stream.mode == 36 )
            stream.WriteObject( data_obj );
        else
            data_obj = stream.ReadObject();

        if ( stream.mode == 36 )
            stream.WriteObject( tag_obj );
        else
            tag_obj =  stream.ReadObject();
            
        return 0;
    }

    /**
     * Adds this point's tag to a search when it passes the filters, then forwards the message to
     * the tag and, in every case, to the data object.
     */
    int dpFindTag( GlgMessage msg )
    {
        GlgObject tag_obj = ((GlgDataPoint)this).tag_obj;
        if ( tag_obj != null ) {
            // The tag qualifies only when the search type is not 1, neither its name nor its
            // source starts with "$Series/", and either no top object is given or this point's
            // data object appears in that object's bound list.
            if ( ((GlgFindTagsMessage)msg).find_type != 1 &&
                 ( ( ((GlgTag)tag_obj).tag_name == null ||
                     ! ((GlgTag)tag_obj).tag_name.startsWith( "$Series/" ) ) &&
                   ( ((GlgTag)tag_obj).tag_source == null ||
                     ! ((GlgTag)tag_obj).tag_source.startsWith( "$Series/" ) ) ) &&
                 ( ((GlgFindTagsMessage)msg).top_sd == null ||
                   GOdpIsBoundProperty( this, ((GlgFindTagsMessage)msg).top_sd ) ) ) {

                // The prefix is applied once per tag: the exported flag stops a second search
                // turning "Speed" with prefix "A/" into "A/A/Speed"; it also happens before the
                // type and name checks, so a renamed tag need not be added.
                if ( ((GlgFindTagsMessage)msg).export_prefix != null &&
                     ! tag_obj.exported ) {
                    tag_obj.exported = true;

                    String tname = ((GlgFindTagsMessage)msg).export_prefix +
                        ((GlgTag)tag_obj).tag_name;

                    ((GlgTag)tag_obj).tag_name = tname;
                }

                // The tag is added when its type shares a bit with the search type and either no
                // name filter is set or the name equals it exactly; a null tag name never matches
                // a non-null filter.
                if ( ( ((GlgFindTagsMessage)msg).find_type & ((GlgTag)tag_obj).tag_type ) != 0 &&
                     ( ( ((GlgFindResMessage)msg).name_filter == null ) ||
                       ( ( ((GlgFindResMessage)msg).name_filter != null ) &&
                         ( ((GlgTag)tag_obj).tag_name != null ) ?
                         ( ((GlgFindResMessage)msg).name_filter.equals
                           ( ((GlgTag)tag_obj).tag_name ) ) :
                         ( ((GlgFindResMessage)msg).name_filter == ((GlgTag)tag_obj).tag_name ) ) ) )

                    obAddTag( msg );
            }

            // Qualifying and non-qualifying tags alike receive the message.
            tag_obj.obSendMessage( msg );
        }

        data_obj.obSendMessage( msg );

        return 0;
    }

    /**
     * Tells whether dp_obj shares its data object, by identity, with any point in the reference's
     * bound list; an absent or empty list gives false, and each element must be a GlgDataPoint.
     */
    static boolean GOdpIsBoundProperty( GlgObject dp_obj, GlgObject bref_obj )
    {
        GlgObject data_obj = ((GlgDataPoint)dp_obj).data_obj;

        GlgObject list_obj = ((GlgReference)bref_obj).bound_list;

        if ( list_obj == null )
            return false;

        int i, size;
        Object obj;

        /* Kind 10 is a list, anything else is a dynamic array. */
        size = list_obj.kind == 10 ? ((GlgList)list_obj).size :
            ((GlgDynArray)list_obj).size;

        if ( size == 0 )
            return false;

        // The walk moves the list's own cursor, so it resets it first: a list restarts at its
        // start, an array at -1 so the pre-increment reads index 0 first.
        if ( list_obj.kind == 10 )
            ((GlgList)list_obj).current_index = ((GlgList)list_obj).start;
        else
            ((GlgDynArray)list_obj).current_index = -1;

        for ( i = 0; i < size; i++ ) {
            obj = list_obj.kind == 10 ? ((GlgList)list_obj).lsGetElemSetNext() :
                ((GlgDynArray)list_obj).array[++((GlgDynArray)list_obj).current_index];

            if ( data_obj == ((GlgDataPoint)obj).data_obj )
                return true;
        }

        return false;
    }

    /*
     *  Sets new Data Value, returns true if changed.
     */ 
    boolean dpSetValueIf( double new_value )
    {
        // Requires data_obj to be a GlgDDataValue; change notice is sent only on a real change,
        // but a stored NaN never compares equal, so it is overwritten and reported as changed on
        // every call.
        GlgObject dobj = data_obj;

        if ( ((GlgDDataValue)dobj).value != new_value ) {
            ((GlgDDataValue)dobj).value = new_value;
            GlgMessage.msChange( dobj );
            return true;
        }

        return false;
    }


    //  Methods from the interface

    @Override
    public Object
    GetSpecAttribute( int attr )
    {
        // Type and role come back as new double values, the objects as stored; an unknown
        // attribute reports an error and gives null.
        switch ( attr ) {

        case 142:    /* data type */
            return GlgUtil.NewDoubleValue( type );

        case 265:    /* data role */
            return GlgUtil.NewDoubleValue( role );

        case 156:    /* data value object */
            return  data_obj;

        case 270:    /* tag object */
            return tag_obj;

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return null;

        }
    }

    @Override
    public boolean
    SetSpecAttribute( int attr, Object value )
    {
        // Type and role cannot be set and return false; for the data and tag attributes, a held
        // object of kind 3 takes the value through SetAttr instead of being replaced, otherwise
        // the value replaces the reference, and a null value clears it and returns false.
        switch ( attr ) {

        case 142:
            return false;

        case 265:
            return false;

        case 156:
            if ( data_obj != null && data_obj.kind == 3 )
                return GlgAttribute.SetAttr( data_obj, value );
            else {
                data_obj =  (GlgObject) value;
                if ( data_obj == null )
                    return false;
            }
            break;

        case 270:
            if ( tag_obj != null && tag_obj.kind == 3 )
                return GlgAttribute.SetAttr( tag_obj, value );
            else {
                tag_obj =  (GlgObject) value;
                if ( tag_obj == null )
                return false;
            }
            break;

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return false;

        }

        return true;
    }

    @Override
    public int
    SendMessage( GlgMessage msg )
    {
        // Types 5, 29 to 33, 35 and 41 are just passed to the data object and then the tag;
        // unlisted types are ignored and return 0.
        switch( msg.msg_type ) {

        case 5:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 35:
        case 41:
            data_obj.obSendMessage( msg );
            if ( tag_obj != null )
                tag_obj.obSendMessage( msg );
            break;

        case 6:    /* compute bounds */
            {
                GlgObject dobj = data_obj;
                // Children go first so the data object's transformed value is current before it is
                // copied or transformed into this point.
                data_obj.obSendMessage( msg );
                if ( tag_obj != null )
                    tag_obj.obSendMessage( msg );

                // With no transform the value is copied: string and double points take it
                // directly, while the geometric point copies x, y and z into its own point rather
                // than taking the data object's.
                if ( xform == null )
                    switch ( type ) {

                    case 1:
                        ((GlgSDataPoint)this).xf_value = ((GlgSDataValue)dobj).xf_value;
                        break;

                    case 2:
                        ((GlgDDataPoint)this).xf_value = ((GlgDDataValue)dobj).xf_value;
                        break;

                    case 3:
                        ((GlgGDataPoint)this).xf_value.x =
                            ((GlgGDataValue)dobj).xf_value.x;
                        ((GlgGDataPoint)this).xf_value.y =
                            ((GlgGDataValue)dobj).xf_value.y;
                        ((GlgGDataPoint)this).xf_value.z =
                            ((GlgGDataValue)dobj).xf_value.z;
                        break;

                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;

                    }

                else
                    switch ( type ) {

                    case 1:
                        ((GlgXform)xform).xfTransformSData( (GlgSDataPoint)this );
                        break;

                    case 2:
                        ((GlgXform)xform).xfTransformDData( (GlgDDataPoint)this );
                        break;

                    case 3:
                        ((GlgXform)xform).xfTransformGPoint( ((GlgGDataValue)(dobj)).xf_value,
                                                             ((GlgGDataPoint)(this)).xf_value );
                        break;

                    default:
                        GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
                        break;

                    }
            }
            break;
            
        case 7:    /* check bounds */
            {
                data_obj.obSendMessage( msg );
                if ( tag_obj != null )
                    tag_obj.obSendMessage( msg );

                // Only string points drop their transformed value here; this case returns 1 where
                // the others return 0.
                switch ( type ) {

                case 1:
                    ((GlgSDataPoint)this).xf_value = null;
                    break;

                default:
                    break;

                }
                return 1;
            }

        case 34:    /* find tags */
            return dpFindTag( msg );

        case 36:    /* read/write */
            return dpReadWrite( msg );

        default:
            break;
        }

        return 0;
    }
}
