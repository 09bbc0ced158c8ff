/*
 * Keeps a rolling history of the entry point's value in indexed resources of the parent object.
 * SendMessage is the only dispatcher: traversal-type messages go to hsTraverse, change messages to
 * hsChange, and stream messages to hsReadWrite. hsChange calls hsScroll, which gathers the indexed
 * resources and moves values through them with hsCopyValue. That copy raises a change notice on
 * each target it writes. The scrolling flag is set only while a scroll runs, so a change message
 * arriving during it starts no nested scroll.
 */
package com.syrilor;

/**
 * History of a drawable (object type 23). Each new value set into the entry point is pushed into
 * the parent's resources named by VarName with an index ("Value%" gives Value0, Value1, ...).
 * ScrollType 0 shifts the values, newest first (last with Inversed); ScrollType 1 writes the new
 * value at HistoryIndex and advances it, wrapping around. The remaining attributes are kept,
 * saved and cloned with the object.
 */
class GlgHistory extends GlgObject implements GlgInterface
{
    GlgObject entry_point_obj;	/* EntryPoint */
    String var_name;		/* VarName */
    GlgObject scroll_type_obj;	/* ScrollType */
    GlgObject inversed_obj;	/* Inversed */
    GlgObject pack_factor_obj;	/* PackFactor */
    GlgObject major_factor_obj;	/* MajorFactor */
    GlgObject minor_factor_obj;	/* MinorFactor */
    GlgObject major_index_obj;	/* MajorIndex */
    GlgObject minor_index_obj;	/* MinorIndex */
    GlgObject roll_back_obj;	/* RollBack */
    /**
     * Used only by ScrollType 1, as the next slot to write; any value outside 0..size-1 is treated
     * as 0.
     */
    double history_index;	/* HistoryIndex */
    /**
     * Only stored, cloned, saved and exposed as an attribute in this class.
     */
    double line_history;	/* LineHistory */
    boolean scrolling;		/* set while the values are pushed */

/**
 * Fills every field from the message's stream, so the message must carry a GlgSLMessage stream in
 * read mode.
 */
GlgHistory( GlgMessage msg )
{
    type = 23;
    class_level = 0;
    hsReadWrite( msg );
}

/**
 * Each attribute object is cloned with the same message, the name string is shared, and scrolling
 * starts false.
 */
GlgHistory( GlgHistory src, GlgMessage msg )
{
    type = 23;
    class_level = 0;
    obCreate();

    var_name = src.var_name;
    history_index = src.history_index;
    line_history = src.line_history;
    entry_point_obj = src.entry_point_obj == null ? null : src.entry_point_obj.obClone( msg );
    scroll_type_obj = src.scroll_type_obj == null ? null : src.scroll_type_obj.obClone( msg );
    inversed_obj = src.inversed_obj == null ? null : src.inversed_obj.obClone( msg );
    pack_factor_obj = src.pack_factor_obj == null ? null : src.pack_factor_obj.obClone( msg );
    major_factor_obj = src.major_factor_obj == null ? null : src.major_factor_obj.obClone( msg );
    minor_factor_obj = src.minor_factor_obj == null ? null : src.minor_factor_obj.obClone( msg );
    major_index_obj = src.major_index_obj == null ? null : src.major_index_obj.obClone( msg );
    minor_index_obj = src.minor_index_obj == null ? null : src.minor_index_obj.obClone( msg );
    roll_back_obj = src.roll_back_obj == null ? null : src.roll_back_obj.obClone( msg );
}

public GlgObject Clone( GlgMessage msg )
{
    return new GlgHistory( this, msg );
}

/**
 * One method writes (stream mode 35) and reads, in this field order.
 */
int hsReadWrite( GlgMessage msg )
{
    // Throws ClassCastException unless msg is a GlgSLMessage.
    GlgStream st = ((GlgSLMessage) msg).stream;

    if( st.stream_type == 35 )
    {
	st.WriteString( var_name );
	st.WriteObject( entry_point_obj );
	st.WriteObject( scroll_type_obj );
	st.WriteObject( inversed_obj );
	st.WriteObject( pack_factor_obj );
	st.WriteObject( major_factor_obj );
	st.WriteObject( minor_factor_obj );
	st.WriteObject( major_index_obj );
	st.WriteObject( minor_index_obj );
	st.WriteObject( roll_back_obj );
	st.WriteDouble( history_index );
	st.WriteDouble( line_history );
    }
    else
    {
	var_name = st.ReadString();
	entry_point_obj = st.ReadObject();
	scroll_type_obj = st.ReadObject();
	inversed_obj = st.ReadObject();
	pack_factor_obj = st.ReadObject();
	major_factor_obj = st.ReadObject();
	minor_factor_obj = st.ReadObject();
	major_index_obj = st.ReadObject();
	minor_index_obj = st.ReadObject();
	roll_back_obj = st.ReadObject();
	history_index = st.ReadDouble();
	line_history = st.ReadDouble();
    }
    return 0;
}

int hsTraverse( GlgMessage msg )
{
    // Forwards the message to every non-null attribute object; var_name and the two doubles hold
    // no objects to visit.
    if( entry_point_obj != null ) entry_point_obj.obSendMessage( msg );
    if( scroll_type_obj != null ) scroll_type_obj.obSendMessage( msg );
    if( inversed_obj != null ) inversed_obj.obSendMessage( msg );
    if( pack_factor_obj != null ) pack_factor_obj.obSendMessage( msg );
    if( major_factor_obj != null ) major_factor_obj.obSendMessage( msg );
    if( minor_factor_obj != null ) minor_factor_obj.obSendMessage( msg );
    if( major_index_obj != null ) major_index_obj.obSendMessage( msg );
    if( minor_index_obj != null ) minor_index_obj.obSendMessage( msg );
    if( roll_back_obj != null ) roll_back_obj.obSendMessage( msg );
    return 0;
}

/* A change of the entry point pushes the new value. */
int hsChange( GlgMessage msg )
{
    // Only a change of the entry point object itself triggers a scroll, and never while one is
    // already running.
    if( entry_point_obj != null &&
	((GlgBaseChangeMessage) msg).changed_obj == entry_point_obj && !scrolling )
    {
	scrolling = true;
	// The finally block clears scrolling even if a copy throws, so later changes are not ignored.
	try
	{
	    hsScroll();
	}
	finally
	{
	    scrolling = false;
	}
    }
    return 0;
}

void hsScroll()
{
    GlgObject holder, values, object, entry;
    boolean inversed;
    int size, index, i;

    // Nothing happens before hierarchy setup or without a parent to hold the indexed resources.
    if( var_name == null || !hi_setup || ( holder = GlgHUtil.obGetParent( this ) ) == null )
	return;

    // The indexed resources are collected up to the first missing index.
    values = new GlgDynArray( 10, 0, 0 );
    // Stops at the first missing index: with Value0, Value1 and Value3 present, only two values
    // take part.
    for( i = 0; ( object = (GlgObject) GlgResUtil.obGetTypedResourceGen
		  ( holder, GlgUtil.CreateIndexedName( var_name, i ), 4, false, false, false ) )
	     != null; ++i )
	((GlgContainer) values).Add( object, 0, 0, null, null );

    size = ((GlgDynArray) values).size;
    if( size == 0 )
	return;

    entry = entry_point_obj;
    // Any nonzero Inversed value counts as inversed; a missing attribute reads as 0.
    inversed = hsGetValue( inversed_obj ) != 0.;

    if( (int) hsGetValue( scroll_type_obj ) == 1 )
    {
	// Wrap: the new value goes to HistoryIndex, which then moves on (back when inversed).
	index = (int) history_index;
	if( index < 0 || index >= size )
	    index = 0;
	hsCopyValue( hsElement( values, index ), entry );
	// With size 4, index 3 moves on to 0; inversed, index 0 moves back to (0+3)%4 = 3.
	history_index = inversed ? ( index + size - 1 ) % size : ( index + 1 ) % size;
    }
    else if( !inversed )
    {
	// Copies from the end downward so each value is moved before it is overwritten: with size 3,
	// slot 2 gets slot 1, slot 1 gets slot 0, then slot 0 gets the entry.
	for( i = size - 1; i > 0; --i )
	    hsCopyValue( hsElement( values, i ), hsElement( values, i - 1 ) );
	hsCopyValue( hsElement( values, 0 ), entry );
    }
    else
    {
	// Mirror of the shift above: slot 0 gets slot 1 and so on, and the last slot receives the
	// entry.
	for( i = 0; i < size - 1; ++i )
	    hsCopyValue( hsElement( values, i ), hsElement( values, i + 1 ) );
	hsCopyValue( hsElement( values, size - 1 ), entry );
    }
}

static GlgObject hsElement( GlgObject array, int index )
{
    // No bounds check; hsScroll only passes indices from 0 to size-1.
    return (GlgObject) ((GlgDynArray) array).array[ index ];
}

/* The value of a D data point attribute, 0 if it has none. */
static double hsGetValue( GlgObject point )
{
    // Only a data point holding a D value yields a number; anything else, including null, gives 0.
    if( point == null || point.type != 3 ||
	!( ((GlgDataPoint) point).data_obj instanceof GlgDDataValue ) )
	return 0.;

    return ((GlgDDataValue) ((GlgDataPoint) point).data_obj).value;
}

/* Copies the value of src into dst if both hold the same kind of value. */
static void hsCopyValue( GlgObject dst, GlgObject src )
{
    // Data points are unwrapped to their value objects so that values, not points, are compared
    // and copied.
    if( dst.type == 3 )
	dst = ((GlgDataPoint) dst).data_obj;
    if( src.type == 3 )
	src = ((GlgDataPoint) src).data_obj;

    // Skips the copy when both sides are the same value, either side is not a data value, or their
    // value types differ.
    if( dst == src || dst.type != 2 || src.type != 2 ||
	((GlgDataValue) dst).type != ((GlgDataValue) src).type )
	return;

    switch( ((GlgDataValue) dst).type )
    {
      case 1:
	((GlgSDataValue) dst).value = ((GlgSDataValue) src).value;
	break;

      case 2:
	((GlgDDataValue) dst).value = ((GlgDDataValue) src).value;
	break;

      case 3:
	((GlgGDataValue) dst).value.CopyFrom( ((GlgGDataValue) src).value );
	break;

      default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return;
    }
    // Reached only after a copy, so only changed targets send change notices.
    GlgMessage.msChange( dst );
}

public Object GetSpecAttribute( int attr_id )
{
    switch( attr_id )
    {
      case 66: return entry_point_obj;
      case 67: return var_name;
      case 68: return scroll_type_obj;
      case 77: return pack_factor_obj;
      case 78: return major_factor_obj;
      case 79: return minor_factor_obj;
      case 81: return major_index_obj;
      case 82: return minor_index_obj;
      case 127: return inversed_obj;
      case 243: return roll_back_obj;
      // The two doubles are wrapped in new value objects on each call.
      case 153: return GlgUtil.NewDoubleValue( history_index );
      case 237: return GlgUtil.NewDoubleValue( line_history );

      default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return null;
    }
}

/**
 * A data point attribute takes the value into the current point; other attributes are replaced.
 */
public boolean SetSpecAttribute( int attr_id, Object value )
{
    GlgObject attr;

    switch( attr_id )
    {
      case 66:
      case 68:
      case 77:
      case 78:
      case 79:
      case 81:
      case 82:
      case 127:
      case 243:
	// An attribute that is a data point keeps its object and takes the value through SetAttr.
	attr = (GlgObject) GetSpecAttribute( attr_id );
	if( attr != null && attr.type == 3 )
	    return GlgAttribute.SetAttr( attr, value );

	switch( attr_id )
	{
	  case 66: entry_point_obj = (GlgObject) value; break;
	  case 68: scroll_type_obj = (GlgObject) value; break;
	  case 77: pack_factor_obj = (GlgObject) value; break;
	  case 78: major_factor_obj = (GlgObject) value; break;
	  case 79: minor_factor_obj = (GlgObject) value; break;
	  case 81: major_index_obj = (GlgObject) value; break;
	  case 82: minor_index_obj = (GlgObject) value; break;
	  case 127: inversed_obj = (GlgObject) value; break;
	  case 243: roll_back_obj = (GlgObject) value; break;
	}
	// Otherwise the value replaces the object, and the result tells whether the new object is
	// non-null.
	return value != null;

      case 67:
	var_name = (String) value;
	return true;

      case 153:
	// Expects a GlgDouble; any other value throws ClassCastException.
	history_index = ((GlgDouble) value).dvalue;
	return true;

      case 237:
	line_history = ((GlgDouble) value).dvalue;
	return true;

      default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return false;
    }
}

public int SendMessage( GlgMessage msg )
{
    // Message indices not listed below are ignored and return 0.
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
	return hsTraverse( msg );

      case 19:
	return hsChange( msg );

      case 35:
	return hsReadWrite( msg );

      default:
	return 0;
    }
}

}
