/*
 * Holds six attribute objects for a box (offset, fill and edge color, line width, line type, fill
 * type) plus an anchor flag. The public constructor builds default attribute objects, the copy
 * constructor takes each one from obClone of the original, and the stream constructor leaves every
 * field to baReadWrite. SendMessage sends message indices by number: a group of indices is passed
 * on to all six attribute objects, 19 marks an ancestor for update when certain attributes change,
 * and 35 reads or writes the fields. GetSpecAttribute and SetSpecAttribute map numeric attribute
 * ids to fields, often two ids to one field.
 */
package com.syrilor;

public class GlgBoxAttr extends GlgObject implements GlgInterface
{
    /**
     * A two-component point; its default is x 5, y 1.
     */
    GlgObject box_offset_obj;
    GlgObject fill_color_obj;
    GlgObject edge_color_obj;
    GlgObject line_width_obj;
    GlgObject line_type_obj;
    GlgObject fill_type_obj;
    boolean anchor_on_box;

    public GlgBoxAttr()
    {
	// All three constructors set the same type and class_level, but only this one calls obCreate.
	type = 33;
	class_level = 0;

	obCreate();

	// The point's data_obj holds a value with x, y and z components, set here one by one.
	box_offset_obj = new GlgGDataPoint( 0, null );
	((GlgGDataValue)((GlgDataPoint)box_offset_obj).
	 data_obj).value.x = 5.0;
	((GlgGDataValue)((GlgDataPoint)box_offset_obj).
	 data_obj).value.y = 1.0;

	// Fill color defaults to 1 in all three components; edge color keeps the initial value of a
	// new point.
	fill_color_obj = new GlgGDataPoint( 2, null );
	((GlgGDataValue)((GlgDataPoint)fill_color_obj).
	 data_obj).value.x = 1.0;
	((GlgGDataValue)((GlgDataPoint)fill_color_obj).
	 data_obj).value.y = 1.0;
	((GlgGDataValue)((GlgDataPoint)fill_color_obj).
	 data_obj).value.z = 1.0;

	edge_color_obj = new GlgGDataPoint( 2, null );

	// Line width defaults to 1 and fill type to 3; line type keeps the initial value of a new
	// GlgDDataPoint.
	line_width_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)line_width_obj).
	 data_obj).value = 1.0;

	line_type_obj = new GlgDDataPoint( 0, null );
	fill_type_obj = new GlgDDataPoint( 0, null );
	((GlgDDataValue)((GlgDataPoint)fill_type_obj).
	 data_obj).value = 3.0;

	anchor_on_box = true;
    }

    /**
     * Each non-null attribute of orig is replaced by its obClone result with the same msg, and
     * null fields stay null; the anchor flag is copied as a plain value.
     */
    GlgBoxAttr( GlgObject orig, GlgMessage msg )
    {
      	type = 33;
	class_level = 0;

      	box_offset_obj = ((GlgBoxAttr)orig).box_offset_obj == null ? null :
	    ((GlgBoxAttr)orig).box_offset_obj.obClone( msg );

      	fill_color_obj = ((GlgBoxAttr)orig).fill_color_obj == null ? null :
	    ((GlgBoxAttr)orig).fill_color_obj.obClone( msg );

      	edge_color_obj = ((GlgBoxAttr)orig).edge_color_obj == null ? null :
	    ((GlgBoxAttr)orig).edge_color_obj.obClone( msg );

      	line_width_obj = ((GlgBoxAttr)orig).line_width_obj == null ? null :
	    ((GlgBoxAttr)orig).line_width_obj.obClone( msg );

      	line_type_obj = ((GlgBoxAttr)orig).line_type_obj == null ? null :
	    ((GlgBoxAttr)orig).line_type_obj.obClone( msg );

      	fill_type_obj = ((GlgBoxAttr)orig).fill_type_obj == null ? null :
	    ((GlgBoxAttr)orig).fill_type_obj.obClone( msg );

	anchor_on_box = ((GlgBoxAttr)orig).anchor_on_box;
    }

    public GlgObject Clone( GlgMessage msg )
    {
	return new GlgBoxAttr( this, msg );
    }

    /**
     * No defaults are built here, so baReadWrite in read mode must assign every field.
     */
    GlgBoxAttr( GlgMessage msg )
    {
	type = 33;
	class_level = 0;

	baReadWrite( msg );
    }

    /**
     * Writes when stream_type is 35 and reads otherwise. Both directions must keep the same field
     * order, or later fields are read into the wrong slots.
     */
    int baReadWrite( GlgMessage msg )
    {
	// The version checks below apply only when msg.index is 36; SendMessage calls this with index
	// 35, so on that path every field is streamed as is.
	GlgStream stream = ((GlgSLMessage)msg).stream;

	if( stream.stream_type == 35 )
	{
	    stream.WriteObject( box_offset_obj );
	}
	else
	{
	    box_offset_obj = stream.ReadObject();
	}

	// Older versions stored the offset as a single value: convert it
	// to an XY point.
	if( ( msg.index == 36 ) && 
	    ( ((GlgSLMessage)msg).version < 60 ) )
	{
	    // Example: a stored value of 3.7 is cast to int 3 and becomes the point (3, 3); any
	    // fractional part is dropped.
	    GlgGDataPoint gval = new GlgGDataPoint( 0, null );
	    int ival = (int)((GlgDDataValue)((GlgDataPoint)box_offset_obj).
			     data_obj).value;
	    ((GlgGDataValue)((GlgDataPoint)gval).data_obj).value.x = ival;
	    ((GlgGDataValue)((GlgDataPoint)gval).data_obj).value.y = ival;
	    box_offset_obj = gval;
	}

	// The remaining fields follow in a fixed order: fill color, edge color, line width, line type,
	// fill type, then the anchor byte.
	if( stream.stream_type == 35 )
	{
	    stream.WriteObject( fill_color_obj );
	}
	else
	{
	    fill_color_obj = stream.ReadObject();
	}

	if( stream.stream_type == 35 )
	{
	    stream.WriteObject( edge_color_obj );
	}
	else
	{
	    edge_color_obj = stream.ReadObject();
	}

	if( stream.stream_type == 35 )
	{
	    stream.WriteObject( line_width_obj );
	}
	else
	{
	    line_width_obj = stream.ReadObject();
	}

	if( stream.stream_type == 35 )
	{
	    stream.WriteObject( line_type_obj );
	}
	else
	{
	    line_type_obj = stream.ReadObject();
	}

	if( stream.stream_type == 35 )
	{
	    stream.WriteObject( fill_type_obj );
	}
	else
	{
	    fill_type_obj = stream.ReadObject();
	}

	// Version 65 and later carry one anchor byte. Older data has no byte and reads as false. Any
	// nonzero byte reads as true.
	if( ( msg.index == 36 ) && 
	    ( ((GlgSLMessage)msg).version < 65 ) )
	{
	    anchor_on_box = false;
	}
	else
	{
	    if( stream.stream_type == 35 )
	    {
		stream.WriteByte( (byte)( anchor_on_box ? 1 : 0 ) );
	    }
	    else
	    {
		anchor_on_box = stream.ReadByte() != 0;
	    }
	}

	// Always returns 0, in both directions.
	return 0;
    }

    /**
     * All six fields must be non-null here, since each one receives the same message in field
     * order.
     */
    int baTraverse( GlgMessage msg )
    {
	box_offset_obj.obSendMessage( msg );
	fill_color_obj.obSendMessage( msg );
	edge_color_obj.obSendMessage( msg );
	line_width_obj.obSendMessage( msg );
	line_type_obj.obSendMessage( msg );
	fill_type_obj.obSendMessage( msg );
	return 0;
    }

    int baChange( GlgMessage msg )
    {
	// Matching is by object identity; changes to either color or to the line type fall through and
	// mark nothing.
	GlgObject changed_obj = ((GlgBaseChangeMessage)msg).changed_obj;
	GlgObject parent;

        if( changed_obj == box_offset_obj ||
	    changed_obj == line_width_obj ||
	    changed_obj == fill_type_obj )
        {
            // Mark the nearest ancestor of level 3 or higher for update.
            for( parent = this; ; )
            {
                // Example: with a level 1 parent under a level 3 grandparent, the grandparent gets
                // needs_update; if the chain ends in null first, nothing is marked.
                parent = GlgHUtil.obGetParent( parent );
                if( parent == null ) return 0;
                if( parent.class_level >= 3 )
		{
		    parent.needs_update = true;
                    return 0;
		}
            }
        }

        return 0;
    }

    public Object GetSpecAttribute( int attr )
    {
	switch( attr )
	{
	// Each attribute has two ids except the offset (184 only) and the anchor flag (428 only).
	case 33:
	case 235:
	    return fill_color_obj;

	case 32:
	case 185:
	    return edge_color_obj;

	case 184:
	    return box_offset_obj;

	case 30:
	case 267:
	    return fill_type_obj;

	case 35:
	case 269:
	    return line_width_obj;

	case 36:
	case 268:
	    return line_type_obj;

	case 428:
	    // The anchor flag is not stored as an object, so a new double value of 1.0 or 0.0 is made
	    // on each call.
	    return GlgUtil.NewDoubleValue( anchor_on_box ? 1.0 : 0.0 );

	}
	// An unknown id is reported through ErrorHandler and yields null.
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return null;
    }

    /**
     * If the current attribute object has type 3, the value is set into it. Otherwise the
     * object is replaced, and storing null returns false.
     */
    public boolean SetSpecAttribute( int attr, Object attr_obj )
    {
	switch( attr )
	{
	case 33:
	case 235:
	    if( fill_color_obj != null && fill_color_obj.type == 3 )
		return GlgAttribute.SetAttr( fill_color_obj, attr_obj );
	    fill_color_obj = (GlgObject)attr_obj;
	    return ( fill_color_obj != null );

	case 32:
	case 185:
	    if( edge_color_obj != null && edge_color_obj.type == 3 )
		return GlgAttribute.SetAttr( edge_color_obj, attr_obj );
	    edge_color_obj = (GlgObject)attr_obj;
	    return ( edge_color_obj != null );

	case 184:
	    if( box_offset_obj != null && box_offset_obj.type == 3 )
		return GlgAttribute.SetAttr( box_offset_obj, attr_obj );
	    box_offset_obj = (GlgObject)attr_obj;
	    return ( box_offset_obj != null );

	case 30:
	case 267:
	    if( fill_type_obj != null && fill_type_obj.type == 3 )
		return GlgAttribute.SetAttr( fill_type_obj, attr_obj );
	    fill_type_obj = (GlgObject)attr_obj;
	    return ( fill_type_obj != null );

	case 35:
	case 269:
	    if( line_width_obj != null && line_width_obj.type == 3 )
		return GlgAttribute.SetAttr( line_width_obj, attr_obj );
	    line_width_obj = (GlgObject)attr_obj;
	    return ( line_width_obj != null );

	case 36:
	case 268:
	    if( line_type_obj != null && line_type_obj.type == 3 )
		return GlgAttribute.SetAttr( line_type_obj, attr_obj );
	    line_type_obj = (GlgObject)attr_obj;
	    return ( line_type_obj != null );

	case 428:
	    // The double is truncated to int first, so 0.5 gives false while -1.0 gives true.
	    anchor_on_box = (int)((GlgDouble)attr_obj).dvalue != 0;
	    return true;

	}
	// An unknown id is reported and yields false.
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return false;
    }

    public int SendMessage( GlgMessage msg )
    {
    	switch( msg.index )
    	{
	case 5:
	case 6:
	case 7:
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 40:
	    // These indices go to all six attribute objects without checking for null.
	    return baTraverse( msg );

	case 19:
	    return baChange( msg );

	case 35:
	    return baReadWrite( msg );
	}
	// Any index not listed is ignored and returns 0.
	return 0;
    }

}
