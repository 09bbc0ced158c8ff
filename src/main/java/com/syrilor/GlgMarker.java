/*
 * Draws a marker at one data point, with attribute objects for draw type, size, edge color and
 * fill color. SendMessage routes messages to handlers that send them to the attributes and, by a
 * separate path, to the point. When abs_xform is set, HI setup builds a transform copy that reset
 * later uses and clears, so reset expects HI setup to have run first. DI setup reads the evaluated
 * draw type and size to decide which colors to set up and what point size the point gets.
 */
package com.syrilor;

/** Marker object drawn at a data point.
*/
public class GlgMarker extends GlgDrawable implements GlgInterface {
	GlgObject draw_type_obj;
	GlgObject size_obj;
	GlgObject pdata_obj;
	GlgObject edge_color_obj;
	GlgObject fill_color_obj;
	/**
	 * When set, HI setup builds xform_obj_copy from its transformed object and sets the point up
	 * under that copy.
	 */
	GlgObject abs_xform;
	GlgObject xform_obj_copy;

	GlgObject cp;

	public GlgMarker() { MarkerCreate( null ); }
	public GlgMarker( GlgObject data_obj )
	{
		MarkerCreate( data_obj );
	}

	/**
	 * Shared by both public constructors; a null data_obj gets a new point, and the defaults are
	 * draw type 24 and size 9.
	 */
	void MarkerCreate( GlgObject data_obj )
	{
		this.type = 14;
		this.class_level = 3;

		obCreate();

		if ( data_obj != null )
			
		    this.pdata_obj = data_obj;
		else
			this.pdata_obj = new GlgGDataPoint( 1, null );

		this.edge_color_obj = new GlgGDataPoint( 2, null );
		this.fill_color_obj = new GlgGDataPoint( 2, null );
		this.draw_type_obj = new GlgDDataPoint( 0, null );
		((GlgDDataValue)((GlgDataPoint)this.draw_type_obj).data_obj).value = 24.;
		this.size_obj = new GlgDDataPoint( 8, null );
		((GlgDDataValue)((GlgDataPoint)this.size_obj).data_obj).value = 9.;
	}

	public GlgObject Clone( GlgMessage dup_msg ) { return new GlgMarker( this, dup_msg ); }

	/**
	 * The point and attribute objects are cloned through dup_msg, while abs_xform and cp are
	 * assigned from the source as the same references; xform_obj_copy starts null.
	 */
	GlgMarker( GlgObject source, GlgMessage dup_msg )
	{
		this.type = 14;
		this.class_level = 3;

		this.pdata_obj = (((GlgMarker)source).pdata_obj == null ? null : ((GlgMarker)source).pdata_obj.obClone(dup_msg));

		this.draw_type_obj = (((GlgMarker)source).draw_type_obj == null ? null : ((GlgMarker)source).draw_type_obj.obClone(dup_msg));

		this.size_obj = (((GlgMarker)source).size_obj == null ? null : ((GlgMarker)source).size_obj.obClone(dup_msg));

		this.edge_color_obj = (((GlgMarker)source).edge_color_obj == null ? null : 
										((GlgMarker)source).edge_color_obj.obClone(dup_msg));

		this.fill_color_obj = (((GlgMarker)source).fill_color_obj == null ? null : 
										((GlgMarker)source).fill_color_obj.obClone(dup_msg));

		this.abs_xform = ((GlgMarker)source).abs_xform;

		this.cp = ((GlgMarker)source).cp;
	}

	GlgMarker( GlgMessage rw_msg )
	{
		this.type = 14;
		this.class_level = 3;
		ptReadWrite( rw_msg );
	}

	/**
	 * Stream type 35 writes and any other type reads, in the fixed order draw type, size, edge
	 * color, fill color, point, so both directions stay aligned.
	 */
	int ptReadWrite( GlgMessage rw_msg )
	{
		GlgStream stream = ((GlgSLMessage)rw_msg).stream;

		if ( stream.stream_type == 35 )
	 		stream.WriteObject( this.draw_type_obj );
		else this.draw_type_obj = stream.ReadObject();

		if ( stream.stream_type == 35 )
			stream.WriteObject( this.size_obj );
		else this.size_obj = stream.ReadObject();

		if ( stream.stream_type == 35 )
			stream.WriteObject( this.edge_color_obj );
		else this.edge_color_obj = stream.ReadObject();
      
		if ( stream.stream_type == 35 )
			stream.WriteObject( this.fill_color_obj );
		else this.fill_color_obj = stream.ReadObject();
		
		if ( stream.stream_type == 35 )
			stream.WriteObject( this.pdata_obj );
		else this.pdata_obj = stream.ReadObject();

		// Example: an unnamed size with value 9 and xf_value other than -1 becomes 10, and
		// xf_value is set to -1, so the same object is not adjusted twice.
		if ( rw_msg.index == 36 &&
		     ((GlgSLMessage)rw_msg).version < 27 ) // older versions: size is adjusted by one
		{
			if ( ((GlgDataPoint)this.size_obj).data_obj.name == null &&
			     ((GlgDDataValue)((GlgDataPoint)this.size_obj).data_obj).xf_value != -1. )
			{
				((GlgDDataValue)((GlgDataPoint)this.size_obj).data_obj).value += 1.;
				((GlgDDataValue)((GlgDataPoint)this.size_obj).data_obj).xf_value = -1.;
			}
		}
		
		return 0;
	}

	int ptHISetup( GlgMessage msg )
	{
	// Traverse attributes, not CP.

		ptTraverseNoCP( msg );

	// If Absolute transform is applied to the marker, process it here.

		if ( this.abs_xform != null )
		{
			// For a type 7 object, the element at index 1 of its vector is used instead.
			GlgObject obj = ((GlgXformed)this.abs_xform).xformed_obj;
			if ( obj.type == 7 )
				obj = (GlgObject)(((GlgVector)obj).array[ 1 ]);
			GlgObject xvector = GlgVector.vcCreateConcat( null, null );
			((GlgContainer)xvector).Delete( obj, 4,
	                                 0, new Integer(1), null );
	
			this.xform_obj_copy = xvector;
			// The copy is set up with no parent transforms, then serves as the parent for the
			// point; the caller's parent is restored so later objects are unaffected.
			GlgObject parent_obj = ((GlgHISetupMessage)msg).parent_xforms;
			((GlgHISetupMessage)msg).parent_xforms = null;
			this.xform_obj_copy.obSendMessage( msg );
			((GlgHISetupMessage)msg).parent_xforms = xvector;
			this.pdata_obj.obSendMessage( msg );
			((GlgHISetupMessage)msg).parent_xforms = parent_obj;
		}
		else 
			this.pdata_obj.obSendMessage( msg );
		
		return 0;
	}

	int ptReset( GlgMessage msg )
	{
		ptTraverseNoCP( msg );
		
		// The copy built by HI setup is reset and dropped, so the next HI setup builds a new one.
		this.pdata_obj.obSendMessage( msg );

		if ( this.abs_xform != null )
		{
			this.xform_obj_copy.obSendMessage( msg );
			this.xform_obj_copy = null;
		}
		
		return 0;
	}

	int ptDISetup( GlgMessage msg )
	{
		// Draw type and size must be set up first, because their xf_value is read right after.
		this.draw_type_obj.obSendMessage( msg );
		this.size_obj.obSendMessage( msg );

		int draw_type = (int)((GlgDDataPoint)this.draw_type_obj).xf_value;

		// Fill needs bit 0x4, 0x10 or 0x80, and edge needs any bit outside 0x94; the default 24
		// (0x18) has 0x10 and 0x8, so both colors are set up.
		if ( 	( draw_type & 0x4 ) != 0 ||
				( draw_type & 0x10 ) != 0 ||
	            ( draw_type & 0x80 ) != 0 )
			this.fill_color_obj.obSendMessage( msg );

	// Collect edge color, if edges are needed.

		if ( (draw_type & ~0x94) != 0 )
			this.edge_color_obj.obSendMessage( msg );

	// Traverse subobjects in CP mode.
	//  Set the point size to the marker size + 1.

		int saved_point_size = ((GlgDISetupMessage)msg).point_size;

		((GlgDISetupMessage)msg).point_size = ((int)((GlgDDataPoint)this.size_obj).xf_value) + 1;

		// The point is set up with the marker size plus one, e.g. 10 for size 9; the caller's
		// point_size is restored afterwards.
		this.pdata_obj.obSendMessage( msg );

		((GlgDISetupMessage)msg).point_size = saved_point_size;

		return 0;
	}

	/**
	 * Reaches the four attribute objects only; the point goes through ptTraverseCP.
	 */
	int ptTraverseNoCP( GlgMessage msg )
	{
		this.draw_type_obj.obSendMessage( msg );
		this.size_obj.obSendMessage( msg );
		this.edge_color_obj.obSendMessage( msg );
		this.fill_color_obj.obSendMessage( msg );
		return 0;
	}

	int ptTraverseCP( GlgMessage msg )
	{
		this.pdata_obj.obSendMessage( msg );
		return 0;
	}

	int ptTraverseSaved( GlgMessage msg )
	{
		this.ptTraverseNoCP( msg );
		this.ptTraverseCP( msg );
		return 0;
	}

	/**
	 * A changed point sets needs_update, and needs_update_xform too when abs_xform is set; draw
	 * type or size set needs_update only; color changes set no flag here.
	 */
	int ptChange( GlgMessage msg )
	{ 
		GlgBaseChangeMessage change_msg = (GlgBaseChangeMessage)msg;
		
		if ( change_msg.changed_obj == this.pdata_obj )
		{
			this.needs_update = true;

			if ( this.abs_xform != null )
				this.needs_update_xform = true;
		}

		else if ( change_msg.changed_obj == this.draw_type_obj ||
			 change_msg.changed_obj == this.size_obj )
		{
			this.needs_update = true;
		}

		else if ( this.abs_xform != null &&
			 	  change_msg.changed_obj == this.xform_obj_copy )
		{
			this.needs_update = true;
			this.needs_update_xform = true;
		}

		return 0;
	}

	int ptIsSelected( GlgMessage msg )
	{
	  return 1; /* always selectable */
	}


	/** Returns the value of a specified attribute in the GlgMarker object.
	@param attr The attribute ID in the GlgMarker object.
	@return The value of the specified attribute.
	@see #SetSpecAttribute(int,Object)
	*/
	public Object GetSpecAttribute( int attr )
	{
		// Unknown ids go to the error handler and return null.
		switch ( attr )
		{
		case 32:
			return this.edge_color_obj;
		case 33:
			return this.fill_color_obj;
		case 23:
			return this.draw_type_obj;
		case 26:
			return this.pdata_obj;
		case 24:
			return this.size_obj;
		}
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
		return null;
	}

	/** Sets a value of a specified attribute in the GlgMarker object return TRUE if
	the value was accepted.
	@param attr The attribute ID in the GlgMarker object.
	@param attr_val The value of the attribute.
	@return If the value has been set or not.
	@see #GetSpecAttribute(int)
	*/
	public boolean SetSpecAttribute( int attr, Object attr_val )
	{
		// If the current object has type 3, the value goes to GlgAttribute.SetAttr; otherwise the
		// field is replaced by attr_val and the result tells whether it is non-null.
		switch ( attr )
		{
		case 32:
			return this.edge_color_obj != null && this.edge_color_obj.type == 3 ? 
					GlgAttribute.SetAttr( this.edge_color_obj, attr_val ) :
					(this.edge_color_obj = (GlgObject)(attr_val)) != null;
		case 33:
			return this.fill_color_obj != null && this.fill_color_obj.type == 3 ? 
					GlgAttribute.SetAttr( this.fill_color_obj, attr_val ) :
					(this.fill_color_obj = (GlgObject)(attr_val)) != null;		
		case 23:
			return this.draw_type_obj != null && this.draw_type_obj.type == 3 ? 
					GlgAttribute.SetAttr( this.draw_type_obj, attr_val ) :
					(this.draw_type_obj = (GlgObject)(attr_val)) != null;
		case 26:
			return this.pdata_obj != null && this.pdata_obj.type == 3 ? GlgAttribute.SetAttr( this.pdata_obj, attr_val ) :
					(this.pdata_obj = (GlgObject)(attr_val)) != null;
		case 24:
			return this.size_obj != null && this.size_obj.type == 3 ? GlgAttribute.SetAttr( this.size_obj, attr_val ) :
					(this.size_obj = (GlgObject)(attr_val)) != null;
	  
		default:
			GlgGlobal.ErrorHandler( "Invalid default case.", true );
			return false;
		}
	}

	/** Sends a message to the object.
	@param msg The message to send to the object.
	@return The message handler dependent value.
	*/
	public int SendMessage( GlgMessage msg )
	{

	// Unlisted indexes return 0; 24 to 26 reach only the point, while 29 to 34 and 40 traverse
	// attributes and point.
	switch ( msg.index )
	{
	default:
		break;

/* Overloaded methods. */

	case 6:
		return ptDISetup( msg );
	case 5:
		return ptHISetup( msg );
	case 7:
		return ptReset( msg );

	case 24:
	case 25:
	case 26:
		return ptTraverseCP( msg );
	case 29:
		return this.ptTraverseSaved( msg );
	case 30:
		return ptTraverseSaved( msg );
	case 22:
		return ptIsSelected( msg );
	case 23:
		return ptIsSelected( msg );
	case 31:
		return this.ptTraverseSaved( msg );
	case 19:
		return ptChange( msg );
	case 35:
		return ptReadWrite( msg );
	case 32:
		return this.ptTraverseSaved( msg );
	case 33:
		return this.ptTraverseSaved( msg );
	case 34:
		return this.ptTraverseSaved( msg );
	case 40:
		return this.ptTraverseSaved( msg );
	case 16:
		return this.obAddToDrawList( msg );
	case 17:
		return this.obDeleteFromDrawList( msg );
		
	/* Drawing */

	case 37:
	case 38:
		return GlgXDraw.ptDraw( this, msg );
	}

	return 0;
	}
}
