/*
 * Holds a drawable's edge, line and fill settings as child data objects (edge color, width, line
 * type, scale, fill type and fill color), plus byte settings for type, use type and anti-aliasing.
 * Instances are built with defaults, cloned from another instance, or read from a stream, and
 * laReadWrite both saves and loads through one shared sequence. SendMessage routes serialization
 * to laReadWrite, forwards a set of message types to the children through laTraverse, and passes
 * change notices to laChange, which flags an ancestor when width or fill type changes.
 * Get/SetSpecAttribute expose the fields by numeric qualifier.
 */
package com.syrilor;

public class GlgLineAttr extends GlgObject implements GlgInterface {
    GlgObject edge_color_obj;
    GlgObject line_width_obj;
    GlgObject line_type_obj;
    GlgObject fill_color_obj;
    GlgObject fill_type_obj;
    GlgObject scale_obj;
    /**
     * Not serialized by laReadWrite and not copied by the cloning constructor, so every
     * construction path starts it at 0.
     */
    byte use_type;  
    byte type;      
    byte anti_aliasing; 


    
    public GlgLineAttr( int _type )
    {
 	obj_type = 40;
 	level = 0;
    
 	obCreate();

 	type = (byte) _type;
 	anti_aliasing = (byte) ( type == 0 ? 2 : 15 );
 	edge_color_obj = new GlgGDataPoint( 2, null );
	// Width and scale start at 1; the line type point keeps the value its own constructor gives.
	line_width_obj = new GlgDDataPoint( 3, null );
	( ( GlgDDataValue ) ( ( GlgDataPoint ) line_width_obj ).data_obj ).value = 1.;
	line_type_obj = new GlgDDataPoint( 4, null );

	scale_obj = new GlgDDataPoint( 0, null );
	( ( GlgDDataValue ) ( ( GlgDataPoint ) scale_obj ).data_obj ).value = 1.;

        // Fill type defaults to 3 and each fill color component to 1; laReadWrite applies the same
        // defaults to older type-0 data.
        fill_type_obj = new GlgDDataPoint( 0, null );
	( ( GlgDDataValue ) ( ( GlgDataPoint ) fill_type_obj ).data_obj ).value = 3.;
	fill_color_obj = new GlgGDataPoint( 2, null );
        ( ( GlgGDataValue ) ( ( GlgDataPoint ) fill_color_obj ).data_obj ).value.x = 1.;
        ( ( GlgGDataValue ) ( ( GlgDataPoint ) fill_color_obj ).data_obj ).value.y = 1.;
        ( ( GlgGDataValue ) ( ( GlgDataPoint ) fill_color_obj ).data_obj ).value.z = 1.;

        use_type = 0;
    }

    
    /**
     * Copy constructor used by Clone: each child is cloned with the same message, a null child
     * stays null, and use_type is reset rather than copied.
     */
    GlgLineAttr( GlgObject source, GlgMessage message )    
    {
  	obj_type = 40;
 	level = 0;

  	type = ((GlgLineAttr) source).type;
  	anti_aliasing = ((GlgLineAttr) source).anti_aliasing;

  	edge_color_obj = ( ( GlgLineAttr) source ).edge_color_obj == null ?
  	    null : ( ( GlgLineAttr) source ).edge_color_obj.obClone( message );

  	line_width_obj = ( ( GlgLineAttr) source ).line_width_obj == null ?
  	    null : ( ( GlgLineAttr) source ).line_width_obj.obClone( message );

  	line_type_obj = ( ( GlgLineAttr) source ).line_type_obj == null ?
  	    null : ( ( GlgLineAttr) source ).line_type_obj.obClone( message );

  	scale_obj = ( ( GlgLineAttr) source ).scale_obj == null ?
  	    null : ( ( GlgLineAttr) source ).scale_obj.obClone( message );

  	fill_type_obj = ( ( GlgLineAttr) source ).fill_type_obj == null ?
  	    null : ( ( GlgLineAttr) source ).fill_type_obj.obClone( message );

  	fill_color_obj = ( ( GlgLineAttr) source ).fill_color_obj == null ?
  	    null : ( ( GlgLineAttr) source ).fill_color_obj.obClone( message );

        use_type = 0;
    }
    

    public GlgObject Clone( GlgMessage message )
    {
  	return new GlgLineAttr( this, message );
    }


    
    /**
     * Every stored field comes from laReadWrite, so the message must be a GlgSLMessage whose
     * stream is positioned at this object's data.
     */
    GlgLineAttr( GlgMessage message )
    {
  	obj_type = 40;
 	level = 0;

  	laReadWrite( message );
        use_type = 0;
    }


    
    /**
     * Stream mode 36 writes each field and any other mode reads it back. Because one sequence
     * drives both directions, reordering or adding a step here changes the format for saving and
     * loading alike.
     */
    int laReadWrite( GlgMessage message )
    {
	GlgStream stream = ( ( GlgSLMessage ) message ).stream;

	if( stream.mode == 36 )
	    stream.WriteByte( type );
	else
	    type = stream.ReadByte();

	if( stream.mode == 36 )
	    stream.WriteObject( edge_color_obj );
	else
	    edge_color_obj = stream.ReadObject();

	if( stream.mode == 36 )
	    stream.WriteObject( line_width_obj );
	else
	    line_width_obj = stream.ReadObject();
    
	if( stream.mode == 36 )
	    stream.WriteObject( line_type_obj );
	else
	    line_type_obj = stream.ReadObject();
    
	if( stream.mode == 36 )
	    stream.WriteObject( scale_obj );
	else
	    scale_obj = stream.ReadObject();
    
	if( stream.mode == 36 )
	    stream.WriteByte( anti_aliasing );
	else
	    anti_aliasing = stream.ReadByte();

        // For message type 37 with a version below 117 and type 0, the stream holds no fill data,
        // so the fill objects get the constructor defaults and nothing is read or written for
        // them.
        if( message.msg_type == 37 &&
            ( ( GlgSLMessage ) message ).version < 117 && type == 0 )
        {

            fill_color_obj = new GlgGDataPoint( 2, null );
            ( ( GlgGDataValue ) ( ( GlgDataPoint ) fill_color_obj ).data_obj ).value.x = 1.;
            ( ( GlgGDataValue ) ( ( GlgDataPoint ) fill_color_obj ).data_obj ).value.y = 1.;
            ( ( GlgGDataValue ) ( ( GlgDataPoint ) fill_color_obj ).data_obj ).value.z = 1.;

            fill_type_obj = new GlgDDataPoint( 0, null );
            ( ( GlgDDataValue ) ( ( GlgDataPoint ) fill_type_obj ).data_obj ).value = 3.;
        }
        else
        {
            if( stream.mode == 36 )
                stream.WriteObject( fill_color_obj );
            else
                fill_color_obj = stream.ReadObject();

            if( stream.mode == 36 )
                stream.WriteObject( fill_type_obj );
            else
                fill_type_obj = stream.ReadObject();
        }

	return 0;
    }


    
    /**
     * Sends the message to all six children in a fixed order; each child must be non-null at this
     * point.
     */
    int laTraverse( GlgMessage message )
    {
  	edge_color_obj.obSendMessage( message );
  	line_width_obj.obSendMessage( message );
  	line_type_obj.obSendMessage( message );
  	scale_obj.obSendMessage( message );
  	fill_type_obj.obSendMessage( message );
  	fill_color_obj.obSendMessage( message );
        
	return 0;
    }


    
    int laChange( GlgMessage message )
    {
	GlgObject changed_obj = ( ( GlgBaseChangeMessage ) message ).changed_obj;
    
	// Only width and fill type changes propagate; changes to other children are ignored.
	if( changed_obj == line_width_obj ||
	    changed_obj == fill_type_obj )
	{

	    GlgObject p = this;
	    // The do-while always steps to the parent first, then keeps climbing while the ancestor's
	    // level is below 3. For a parent chain with levels 1, 2, 4, the level-4 ancestor is
	    // flagged; if the top is reached first, nothing is flagged.
	    do
	    {
		if( ( p = GlgHIUtil.obGetParent( p ) ) == null )
		    break;
	    }
	    while( p.level < 3 );

	    if( p != null )
		p.changed = true;
	}

	return 0;
    }


    
    public Object GetSpecAttribute( int qualifier )
    {
    	switch( qualifier )
    	{
	case 336:
	    // Byte fields come back as newly created double values, while object fields come back as
	    // the stored reference.
	    return GlgUtil.NewDoubleValue( type );

	case 337:
	    return GlgUtil.NewDoubleValue( use_type );

    	case 45:

	    return edge_color_obj;

	case 48:
	  
	    return line_width_obj;

    	case 49:
  	    return line_type_obj;

        case 382:  
            return scale_obj;

        case 253:
  	    return GlgUtil.NewDoubleValue( anti_aliasing );

    	// Both qualifiers address the same fill type object.
    	case 43:
    	case 280:
	    return fill_type_obj;

        case 46:
	    return fill_color_obj;

    	default:
	    break;
	}

    	// Reached only for unlisted qualifiers; the caller gets null.
    	GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
    	return null;
    }


    
    public boolean SetSpecAttribute( int qualifier, Object attr_obj )
    {
    	switch( qualifier )
	{
	case 336:
	    // The double is cast to byte, so any fraction is dropped.
	    type = ( byte ) ( ( GlgDouble ) attr_obj ).dvalue;
    	    return true;

	case 337:
	    use_type = ( byte ) ( ( GlgDouble ) attr_obj ).dvalue;
    	    return true;

    	case 45:

	    // A current child whose obj_type is 3 keeps its identity and has its value set through
	    // GlgAttribute.SetAttr; otherwise the reference is replaced, and success means the new
	    // value is non-null.
	    if( edge_color_obj != null &&
		edge_color_obj.obj_type == 3 )
		return GlgAttribute.SetAttr( edge_color_obj, attr_obj );

	    edge_color_obj = ( GlgObject ) attr_obj;
	    return edge_color_obj != null;

	case 48:

	    // Same rule as the edge color case.
	    if( line_width_obj != null &&
		line_width_obj.obj_type == 3 )
		return GlgAttribute.SetAttr( line_width_obj, attr_obj );

	    line_width_obj = ( GlgObject ) attr_obj;
	    return line_width_obj != null;

    	case 49:

	    if( line_type_obj != null &&
		line_type_obj.obj_type == 3 )
		return GlgAttribute.SetAttr( line_type_obj, attr_obj );

	    line_type_obj = ( GlgObject ) attr_obj;
  	    return line_type_obj != null;

    	case 382:
	    if( scale_obj != null &&
		scale_obj.obj_type == 3 )
		return GlgAttribute.SetAttr( scale_obj, attr_obj );
    
	    scale_obj = ( GlgObject ) attr_obj;
    	    return scale_obj != null;

	case 253:
	    anti_aliasing = ( byte ) ( ( GlgDouble ) attr_obj ).dvalue;
    	    return true;

    	case 43:
    	case 280:

	    if( fill_type_obj != null &&
		fill_type_obj.obj_type == 3 )
		return GlgAttribute.SetAttr( fill_type_obj, attr_obj );

	    fill_type_obj = ( GlgObject ) attr_obj;
	    return fill_type_obj != null;

	case 46:

	    if( fill_color_obj != null &&
		fill_color_obj.obj_type == 3 )
		return GlgAttribute.SetAttr( fill_color_obj, attr_obj );

	    fill_color_obj = ( GlgObject ) attr_obj;
	    return fill_color_obj != null;

    	default:
	    break;
	}

    	// Unknown qualifiers report an error and return false without changing any field.
    	GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
    	return false;
    }


   

    public int SendMessage( GlgMessage message )
    {
    	// Type 36 goes to serialization, the listed types go down to the children, type 19 is a
    	// change notice, and anything else is ignored with a result of 0.
    	switch( message.msg_type )
	{
	case 36:
    	    return laReadWrite( message );

	case 5:
	case 6:
	case 7:
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 35:
	case 41:
  	    return laTraverse( message );

        case 19:
            return laChange( message );

	default:
	    break;
	}

    	return 0;
    }
}
