/*
 * Implements the shared behaviour of data points, which wrap a data object and hold a byte type
 * code (1, 2 or 3) and a role. The type code picks the class that dpCreate builds, and loading and
 * cloning both go through dpCreate. On update messages (6 and 15) the point first lets its data
 * object refresh, then copies or transforms the result into the point's own xf_value.
 */
package com.syrilor;

public abstract
class GlgDataPoint extends GlgXformed implements GlgInterface
{
    byte type, role;
    GlgObject data_obj;

    /**
     * Clones the data object through the same message first, then rebuilds a point of the same
     * type and role around the clone; for type 2, a null data object gets a fresh zero
     * GlgDDataValue.
     */
    public GlgObject Clone( GlgMessage msg ) // virtual
    {
	GlgObject clone_data = data_obj == null ? null : data_obj.obClone( msg );
	return dpCreate( type, role, clone_data );
    }

    /**
     * Handles type, role and data object in the same order as dpReadWrite, then builds the point
     * from them; when the stream's type is 35 each field is written instead of read.
     */
    static GlgObject dpLoad( GlgMessage msg )
    {
	byte type = 0, role = 0;
	GlgObject data_obj = null;

        GlgStream stream = ((GlgSLMessage) msg).stream;

	if( stream.stream_type == 35 ) stream.WriteByte( type );
	else type = stream.ReadByte();

	if( stream.stream_type == 35 ) stream.WriteByte( role );
	else role = stream.ReadByte();

	if( stream.stream_type == 35 ) stream.WriteObject( data_obj );
	else data_obj = stream.ReadObject();

	return dpCreate( type, role, data_obj );
    }

    /**
     * Maps type code 1, 2 or 3 to GlgSDataPoint, GlgDDataPoint or GlgGDataPoint; any other code
     * reports an error and returns null.
     */
    static GlgObject dpCreate( int type, int role, GlgObject data_obj )
    {
	switch( type ) {
        case 1:
            return new GlgSDataPoint( role, data_obj );
        case 2:
            return new GlgDDataPoint( role, data_obj );
        case 3:
            return new GlgGDataPoint( role, data_obj );
	}
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return null;
    }

    int dpReadWrite( GlgMessage msg ) // virtual
    {
	GlgStream stream = ((GlgSLMessage) msg).stream;

	if( stream.stream_type == 35 ) stream.WriteByte( type );
	else type = stream.ReadByte();

	if( stream.stream_type == 35 ) stream.WriteByte( role );
	else role = stream.ReadByte();

	if( stream.stream_type == 35 ) stream.WriteObject( data_obj );
	else data_obj = stream.ReadObject();

	return 0;
    }

    /**
     * Attribute 143 yields the data object and 129 yields the type code as a boxed double; any
     * other id reports an error.
     */
    public Object GetSpecAttribute( int attr_id ) // virtual
    {
	switch( attr_id ) {
	case 143:
	  return data_obj;

	case 129:
	  return GlgUtil.NewDoubleValue( type );
	}
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return null;
    }

    /**
     * The type (129) can't be set. Setting 143 replaces the data object unless that object is
     * itself a point (GlgObject type 3, as GlgDDataPoint sets), in which case the value is passed
     * on; the result is false only when the stored object ends up null.
     */
    public boolean SetSpecAttribute( int attr_id, Object value ) // virtual
    {
	switch( attr_id ) {
	case 143:
	  if( data_obj == null || data_obj.type != 3 )
	      data_obj = (GlgObject) value;
          else {
	    // Pass the call down to the data point referenced as the data object.
	    return GlgAttribute.SetAttr( data_obj, value );
          }
	  return data_obj != null;

	case 129:
	  return false;
	}
	
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return false;
    }

    public int SendMessage( GlgMessage msg ) // virtual
    {
	Object value = null;

	switch( msg.index ) {
	// These messages are handled entirely by the data object, whose result is returned as is.
	case 5: case 29: case 30: case 31: case 32: case 33: case 34: case 40:
	    return data_obj.obSendMessage( msg );

	case 6: case 15: 
	{
	    // The data object refreshes its own transformed value first, so that the no-transform
	    // branches below can copy it.
	    data_obj.obSendMessage( msg );
	    data_obj.obSendMessage( msg );

	    GlgXform xform = (GlgXform) this.xform;

	    switch( type ) {
            case 1:
                if( xform == null )
		    ((GlgSDataPoint) this).xf_value =
		      ((GlgSDataValue) data_obj).xf_value;
                else
                    xform.xfTransformSData( this );
                break;

            case 2:
                if( xform == null )
		    ((GlgDDataPoint) this).xf_value =
		      ((GlgDDataValue) data_obj).xf_value;
                else
                    xform.xfTransformDData( this );
                break;

            case 3:
                if( xform == null ) {
                    ((GlgGDataPoint) this).xf_value.x =
		      ((GlgGDataValue) data_obj).xf_value.x;
                    ((GlgGDataPoint) this).xf_value.y =
                      ((GlgGDataValue) data_obj).xf_value.y;
                    ((GlgGDataPoint) this).xf_value.z =
                      ((GlgGDataValue) data_obj).xf_value.z;
                }
                else
                    ((GlgMatrix) xform.matrix).mtTransformGData( this );
                break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    }

	    return 0;
	}

	// Also clears the cached xf_value of a string point (type 1), then returns 1.
	case 7:
	    data_obj.obSendMessage( msg );

            switch( type ) {
	    case 1:
	        ((GlgSDataPoint) this).xf_value = null;
	        break;
	    }
            return 1;

	case 35:
	    return dpReadWrite( msg );

	default:
	    return 0;
	}
    }
}
