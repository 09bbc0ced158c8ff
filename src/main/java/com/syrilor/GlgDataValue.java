/*
 * Implements the shared behaviour of data values: a byte type code selects the string, double or
 * three-coordinate form (1, 2 or 3), and an optional tag names the value. dvLoad builds a new
 * value from a stream, while dvReadWrite streams an existing one in place. Clone copies through
 * the typed constructors. SendMessage computes xf_value on update messages, clears cached text and
 * flushes parent tags on message 7, and hands tag searches (34) and read/write requests (35) to
 * their helpers.
 */
package com.syrilor;

public abstract
class GlgDataValue extends GlgObject implements GlgInterface
{
    byte type;
    String tag;

    /**
     * Handles the type, then a tag only for streams of version 50 or later, then the payload for
     * that type: one string, one double, or the three doubles x, y and z. When the stream's type
     * is 35 each field is written instead of read.
     */
    static GlgObject dvLoad( GlgMessage msg )
    {
	byte type = 0;

	GlgStream stream = ((GlgSLMessage) msg).stream;

	if( stream.stream_type == 35 ) stream.WriteByte( type );
	else type = stream.ReadByte();

	String tag = null;
	if( ((GlgSLMessage) msg).version >= 50 ) {
          if( stream.stream_type == 35 ) stream.WriteString( tag );
	  else tag = stream.ReadString();
	}

	GlgDataValue v;

        switch( type ) {
        case 1:
            String value = null;
            if( stream.stream_type == 35 ) stream.WriteString( value );
            else value = stream.ReadString();
            v = new GlgSDataValue( value );
	    break;

        case 2:
            double dvalue = 0;
            if( stream.stream_type == 35 ) stream.WriteDouble( dvalue );
            else dvalue = stream.ReadDouble();
            v = new GlgDDataValue( dvalue );
	    break;

        case 3:
            double x = 0, y = 0, z = 0;
            if( stream.stream_type == 35 ) stream.WriteDouble( x );
            else x = stream.ReadDouble();
            if( stream.stream_type == 35 ) stream.WriteDouble( y );
            else y = stream.ReadDouble();
            if( stream.stream_type == 35 ) stream.WriteDouble( z );
            else z = stream.ReadDouble();
            v = new GlgGDataValue( x, y, z );
	    break;

	default:
            GlgGlobal.ErrorHandler( "Invalid default case.", true );
            // A type outside 1 to 3 returns here, before any tag is attached.
            return null;
        }

	// The tag is attached after construction because the constructors called above take only the
	// payload.
	v.tag = tag;
	return v;
    }

    /**
     * Streams the same fields as dvLoad in the same order, but always includes the tag and reads
     * into this object's own fields rather than building a new one.
     */
    int dvReadWrite( GlgMessage msg ) // virtual
    {
	GlgStream stream = ((GlgSLMessage) msg).stream;

	if( stream.stream_type == 35 ) stream.WriteByte( type );
	else type = stream.ReadByte();

	if( stream.stream_type == 35 ) stream.WriteString( tag );
	else tag = stream.ReadString();

        switch( type ) {
        case 1:
            if( stream.stream_type == 35 )
		stream.WriteString( ((GlgSDataValue) this).value );
            else ((GlgSDataValue) this).value = stream.ReadString();
	    break;

        case 2:
            if( stream.stream_type == 35 )
		stream.WriteDouble( ((GlgDDataValue) this).value );
            else ((GlgDDataValue) this).value = stream.ReadDouble();
	    break;

        case 3:
            if( stream.stream_type == 35 )
		stream.WriteDouble( ((GlgGDataValue) this).value.x );
            else ((GlgGDataValue) this).value.x = stream.ReadDouble();
            if( stream.stream_type == 35 )
		stream.WriteDouble( ((GlgGDataValue) this).value.y );
            else ((GlgGDataValue) this).value.y = stream.ReadDouble();
            if( stream.stream_type == 35 )
		stream.WriteDouble( ((GlgGDataValue) this).value.z );
            else ((GlgGDataValue) this).value.z = stream.ReadDouble();
	    break;

	default:
            GlgGlobal.ErrorHandler( "Invalid default case.", true );
	}
	return 0;
    }

    /**
     * Uses each type's copy constructor; for type 2 that copies the value and tag but leaves
     * xf_value at 0.
     */
    public GlgObject Clone( GlgMessage msg ) // virtual
    {
        switch( type ) {
        case 1:
            return new GlgSDataValue( (GlgObject) this );
        case 2:
            return new GlgDDataValue( (GlgObject) this );
        case 3:
            return new GlgGDataValue( (GlgObject) this );
        }
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return null;
    }

    public int dvFindTag( GlgMessage msg ) // virtual
    {
	// A pass that only clears flags adds nothing.
	if( ((GlgFindTagsMessage) msg).clear_flags )
	    return 0;

	// Adds a non-empty tag when the message names no resource or names exactly this tag; with
	// set_flags on, added_tag records the match.
	if( tag != null && tag.length() != 0 &&
		 ( ((GlgFindResMessage) msg).res_name == null ||
		   ( ((GlgFindResMessage) msg).res_name == null ? tag == null :
		     ((GlgFindResMessage) msg).res_name.equals( tag ) ) ) ) {
	    obAddTag( msg );
	    if( ((GlgFindTagsMessage) msg).set_flags )
		((GlgFindTagsMessage) msg).added_tag = true;
	}
	return 0;
    }

    /**
     * Attribute 220 is the tag and 129 the type code as a boxed double; any other id reports an
     * error.
     */
    public Object GetSpecAttribute( int attr_id ) // virtual
    {
	switch( attr_id ) {
	case 220:
	  return tag;

	case 129:
	  return GlgUtil.NewDoubleValue( type );
	}
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return null;
    }

    public boolean SetSpecAttribute( int attr_id, Object value ) // virtual
    {
	switch( attr_id ) {
	case 220:
	  // Any string, null included, replaces the tag; a null or empty tag is skipped by dvFindTag.
	  tag = (String) value;
	  return true;

	case 129:
	  // The type code is read-only, so setting 129 always fails.
	  return false;
	}
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return false;
    }

    public int SendMessage( GlgMessage msg ) // virtual
    {
	Object value = null;

	GlgXform xform;

	switch( msg.index ) {
	// Without a transform, xf_value is a plain copy of value; with one, the transform computes it.
	case 6: case 15: 

	    xform = (GlgXform) this.xform;

            switch( type ) {
            case 1:
                if( xform == null )
                  ((GlgSDataValue) this).xf_value = ((GlgSDataValue) this).value;
                else
                    xform.xfTransformSData( this );
                break;

            case 2:
                if( xform == null )
                  ((GlgDDataValue) this).xf_value = ((GlgDDataValue) this).value;
                else
                    xform.xfTransformDData( this );
                break;

            case 3:
                if( xform == null ) {
                    ((GlgGDataValue) this).xf_value.x = ((GlgGDataValue) this).value.x;
                    ((GlgGDataValue) this).xf_value.y = ((GlgGDataValue) this).value.y;
                    ((GlgGDataValue) this).xf_value.z = ((GlgGDataValue) this).value.z;
                }
                else {
		  // A transform with no matrix is applied directly only when its type is 24; otherwise a
		  // constraint loop is reported and the untransformed point is used so that processing can
		  // go on.
		  if( xform.matrix == null ) {
		    if( xform.type == 24 ) {
		      xform.xfTransformGData( this );
		    }
		    else {
		      GlgGlobal.ErrorHandler( "Constrains loop is detected.", false );
		      /* Use the untransformed value.*/
		      ((GlgGDataValue) this).xf_value.CopyFrom( ((GlgGDataValue) this).value );
		    }
                  }
		  else  /* Normal case.*/
		      ((GlgMatrix) xform.matrix).mtTransformGPoint
			( ((GlgGDataValue) this).value, ((GlgGDataValue) this).xf_value );
                }
                break;

            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }

	    // Update messages return 1 even after the type switch reports an error.
	    return 1;

	case 7:
	    switch( type ) {
            case 1:
                ((GlgSDataValue) this).xf_value = null;
                break;
            }

	    // Parent tags are flushed only for tagged values reset away from their parent.
	    if( tag != null && ((GlgResetMessage) msg).resetFromParent ) obFlushParentTags( true );
	    return 1;

	case 34:
	    return dvFindTag( msg );

	case 35:
	    return dvReadWrite( msg );

	default:
	    return 0;
	}
    }
}
