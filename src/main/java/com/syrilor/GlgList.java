package com.syrilor;

/**
 * A doubly linked list with two sentinel nodes. Elements lie strictly between start and end, and
 * an empty list has start.next equal to end.
 */
public class GlgList extends GlgDrawable implements GlgInterface,
    GlgBasicContainer
{
    boolean not_saveable;	/* disables writing of list elements
				   to drawing files. */
    GlgListNode start, end; // start, end: list control structs
    /* current_index: current position in the list; if current_index is
       start or end, there is no current element. */
    GlgListNode current_index;
    byte type;
    int size; // number of elements
    static GlgList zsort_list = null;

    // Creates a new List instance
    public GlgList( int in_type )
    {
	// Types 0 and 6 both become type 1, but only 0 also rewrites in_type. So class_level is 3 for 0
	// and 1 and stays 0 for 6; lsReadWrite relies on that pairing to write 6 again.
	switch( in_type )
	{
	case 0:
	    type = 1;
	    in_type = 1;
	    break;

	case 6:
	    type = 1;
	    break;

	default:
	    type = (byte)in_type;
	    break;
	}
	super.type = 10;
	start = new GlgListNode();
	end = new GlgListNode();
	start.next = end;
	end.prev = start;
	// current_index on a sentinel means there is no current element.
	current_index = start;
	not_saveable = false;
	if( in_type == 1 )
	    class_level = 3;
	else
	    class_level = 0;
	obCreate();
    }

    /* Clone constructor. */
    GlgList( GlgList old_obj, GlgMessage msg )
    {
	super.type = 10;
	class_level = old_obj.class_level;
	type = old_obj.type;
	start = new GlgListNode();
	end = new GlgListNode();
	start.next = end;
	end.prev = start;
	current_index = start;

	not_saveable = old_obj.not_saveable;
	
	// A not-saveable list is cloned without elements.
	if( !old_obj.not_saveable )
	{
	    GlgListNode old_index = old_obj.start.next;
	    while( old_index != old_obj.end )
	    {
		Object data = old_index.data;
		// Elements of a type 1 list are cloned with the same message unless clone_type is 4, in
		// which case the clone shares them.
		if( old_obj.type == 1 &&
		    ((GlgCloneMessage)msg).clone_type != 4 )
		    data = ( data == null ) ? null :
			((GlgObject)data).obClone( msg );
		Add( data, 0, 0, null, null );
		old_index = old_index.next;
	    }
	}
	// Add left the last copied node current; the clone starts with no current element.
	current_index = start;
    }

    /**
     * There is no bound check; stepping past the last or first element lands on a sentinel.
     */
    Object lsGetElemSetNext()
    {
	current_index = current_index.next;
	return current_index.data;
    }

    Object lsGetElemSetPrev()
    {
	current_index = current_index.prev;
	return current_index.data;
    }

    public GlgObject Clone( GlgMessage msg )
    {
	return new GlgList( this, msg );
    }

    /* Read object */
    GlgList( GlgMessage msg )
    {
	GlgStream stream = ((GlgSLMessage)msg).stream;
	super.type = 10;
	start = new GlgListNode();
	end = new GlgListNode();
	start.next = end;
	end.prev = start;
	current_index = start;
	// One path serves both directions: a stream of kind 35 is written to, any other is read from.
	if( stream.stream_type == 35 )
	    stream.WriteByte( type );
	else
	    type = stream.ReadByte();
	switch( type )
	{
	case 1:
	    class_level = 3;
	    break;

	// Falls through on purpose: type 6 is stored as 1 but keeps class_level 0.
	case 6:
	    type = 1;
	default:
	    class_level = 0;
	    break;
	}

	int count = 0;
	Object data = null;
	if( stream.stream_type == 35 )
	    stream.WriteInt( count );
	else
	    count = stream.ReadInt();
	for( int x = 0; x < count; x++ )
	{
	    if( stream.stream_type == 35 )
		stream.WriteTyped( data, type );
	    else
		data = stream.ReadTyped( type );
	    // Elements are appended, so they keep stream order.
	    Add( data, 0, 0, null, null );
	}
    }

    /* Reads or writes the list type and elements.
     */
    int lsReadWrite( GlgMessage msg )
    {
	int x;
	GlgStream stream = ((GlgSLMessage)msg).stream;

	// A type 1 list whose class_level is 0 was made from type 6, so it is written as 6. Reading 6
	// back gives type 1 with class_level 0 again, while a written 1 reads back with class_level 3.
	if( msg.index == 35 && type == 1 &&
	    class_level == 0 )
	{
	    if( stream.stream_type == 35 )
		stream.WriteByte( (byte) 6 );
	    else
		stream.ReadByte();
	}
	else
	{
	    if( stream.stream_type == 35 )
		stream.WriteByte( type );
	    else
		type = stream.ReadByte();
	}
		
	// A not-saveable list is written with a count of 0, so its elements never reach the file.
	if( not_saveable && msg.index == 35 )
        {
	    if( stream.stream_type == 35 )
		stream.WriteInt( 0 );
	    else
		stream.ReadInt();
	}
	else
	{
	    int count = size;
	    if( stream.stream_type == 35 )
		stream.WriteInt( size );
	    else
	    {
		count = stream.ReadInt();
		lsFlush( 0 );
	    }
	    // Elements go out in list order, from first to last.
	    current_index = start;
	    for( x = 0; x < count; x++ )
	    {
		if( stream.stream_type == 35 )
		    stream.WriteTyped( lsGetElemSetNext(), type );
		else
		    Add( stream.ReadTyped( type ), 0, 0, null, null );
	    }
	}

	return 0;
    }

    /* Adds an element at the given position; no filtering and flushing
     * is done here.
     */
    public boolean Add( Object data, int in_position,
        int in_pos_mode, Object in_list_index, Object info )
    {
	GlgListNode new_index = null;
	GlgListNode e = null;
	// e is the node the new one goes before. End appends (0 and 1), the first element prepends
	// (2), and 3 and 4 use the current node or the node passed in.
	switch( in_position )
	{
	case 0:
	case 1:
	    e = end;
	    break;

	case 2:
	    e = start.next;
	    break;

	case 3:
	    e = current_index;
	    break;

	case 4:
	    e = (GlgListNode)in_list_index;
	    if( e == null )
	    {
		GlgGlobal.ErrorHandler(
			       "Not a valid direct list index in ADD.", true );
		return false;
	    }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	switch( in_position )
	{
	case 3:
	case 4:
	    switch( in_pos_mode )
	    {
	    case 0:
	    case 1:
		break;

	    // pos_mode 2 inserts after the chosen node instead of before it.
	    case 2:
		e = e.next;
		break;

	    default:
		GlgGlobal.ErrorHandler(
			      "Invalid default case.", true );
	    }
	    break;

	default:
	}
	new_index = new GlgListNode();
	new_index.data = data;
	new_index.info = info;
	new_index.prev = e.prev;
	e.prev.next = new_index;
	e.prev = new_index;
	new_index.next = e;
	// The new node becomes current, so repeated Add at position 3 with pos_mode 2 builds a run in
	// call order.
	current_index = new_index;
	++size;
	return true;
    }

    /* Deletes the element at the given position if in_data is null,
     * otherwise replaces its data; no filtering and flushing is done here.
     */
    public boolean Delete( Object in_data, int in_position,
        int operation, Object list_index, Object info )
    {
	GlgListNode data_index = null;

	// data_index is the node removed or replaced: the last (0 and 1), the first (2), the current
	// (3) or the node passed in (4).
	switch( in_position )
	{
	case 0:
	case 1:
	    data_index = end.prev;
	    break;

	case 2:
	    data_index = start.next;
	    break;

	case 3:
	    data_index = current_index;
	    break;

	case 4:
	    data_index = (GlgListNode)list_index;
	    if( data_index == null )
	    {
		GlgGlobal.ErrorHandler(
		  "Not a valid direct list index in DEL/REPL.", true );
		return false;
	    }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	if( in_data == null )
	{
	    --size;
	    data_index.prev.next = data_index.next;
	    data_index.next.prev = data_index.prev;
	    // After a removal, current moves to the successor for operations 0 and 2 or to the
	    // predecessor for 1, and may then be a sentinel.
	    switch( operation )
	    {
	    case 0:
	    case 2:
		current_index = data_index.next;
		break;

	    case 1:
		current_index = data_index.prev;
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
		break;
	    }
	}
	else // replace data
	{
	    // Replacing keeps the node, so node handles held by callers stay valid.
	    data_index.data = in_data;
	    data_index.info = info;
	    switch( operation )
	    {
	    case 0:
	    case 2:
		current_index = data_index.next;
		break;

	    case 1:
		current_index = data_index.prev;
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    }
	}

	return true;
    }

    public void FlushI( int new_size )
    {
	lsFlush( new_size );
    }

    /* Flush list, i.e. adjust number of elements to desired value.
     */
    void lsFlush( int desired )
    {
	int x;
	// The local copy keeps the original count, because Add and Delete change this.size while the
	// loops run.
	int size = this.size;

	if( size == desired )
	    ;
	else if( size > desired )
	{
	    // Shrinking puts current on the element at index desired. Each Delete at the current
	    // position with operation 0 moves current to the next node, so the tail is removed.
	    // Example: size 5, desired 2 deletes elements 3 to 5.
	    current_index = start.next;
	    for( x = 0; x < desired; x++ )
		current_index = current_index.next;
	    for( x = 0; x < size - desired; x++ )
		Delete( null, 3, 0, null, null );
	}
	else // size < desired
	{
	    // For line lists, create clones of the
	    // last element.
	    Object last_data;
	    // When growing, an empty list or a null last element is padded with nulls.
	    if( size == 0 )
		last_data = null;
	    else
		last_data = end.prev.data;
	    if( last_data == null )
		for( x = 0; x < desired - size; x++ )
		    Add( null, 0, 0, null, null );
	    else
		for( x = 0; x < desired - size; x++ )
		    switch( type )
		    {
		    // Type 1 appends a copy of the last element made by obCloneTop; types 2 and 3 append
		    // the same reference again.
		    case 1:
			Add( ( last_data == null ) ? null : ((GlgObject)
			  last_data).obCloneTop( 2, null ),
			  0, 0, null, null );
			break;
		    case 2:
		    case 3:
			Add( last_data, 0, 0, null, null );
			break;
		    default:
			GlgGlobal.ErrorHandler( "Invalid default case.", true );
		    }
	}
    }

    /* Return list element satisfying search requirements,
     * null if the element is not found.
     */
    public Object Find( Object to_search, int in_position,
        int search_direction, Object list_index, int search_field )
    {
	GlgListNode position = null;
	boolean found = false;

	// Positions 0 and 2 always search forward from the first element and 1 always searches
	// backward from the last; only 3 and 4 use search_direction.
	switch( in_position )
	{
	case 0:
	case 2:
	    position = start.next;
	    search_direction = 2;
	    break;

	case 1:
	    position = end.prev;
	    search_direction = 1;
	    break;

	case 3:
	    position = current_index;
	    break;

	case 4:
	    position = (GlgListNode)list_index;
	    if( position == null )
	    {
		GlgGlobal.ErrorHandler(
			      "Not a valid list index in FIND.", true );
		return null;
	    }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	switch( in_position )
	{
	case 3:
	case 4:
	    // Starting on a sentinel yields null; it is reported as an error only when the list is not
	    // empty.
	    if( position == start || position == end )
	    {
		if( size != 0 )
		    GlgGlobal.ErrorHandler(
			       "Not a valid list index in FIND.", true );
		return null;
	    }
	    break;
	}

	switch( search_direction )
	{
	case 0:
	case 2:

	    switch( search_field )
	    {
	    case 0:
	    case 1:
		while( position != end )
		{
		    // Fields 0 and 1 match by reference.
		    if( position.data == to_search )
		    {
			found = true;
			break;
		    }
		    else
			position = position.next;
		}
		break;
	    case 2:
		while( position != end )
		{
		    GlgObject obj = (GlgObject)position.data;
		    // A data point matching by its own name is found, and a hidden one that does not match
		    // is skipped. Any other data point is matched by the name of its data_obj.
		    if( obj.type == 3 )
		    {
			if( obj.name != null &&
			    obj.name.equals( (String)to_search ) )
			{
			    found = true;
			    break;
			}
			else if( obj.is_not_resource )
			{
			    position = position.next;
			    continue;
			}
			else
			    obj = ((GlgDataPoint)obj).data_obj;
		    }
		    if( obj.name == null ? to_search == null :
			obj.name.equals( (String)to_search ) )
		    {
			found = true;
			break;
		    }
		    else
			position = position.next;
		}
		break;

	    case 3:
		while( position != end )
		{
		    String search_name =
			((GlgNameInterface)position.data).GetSearchName();
		    if( search_name == null ? to_search == null :
			search_name.equals( (String)to_search ) )
		    {
			found = true;
			break;
		    }
		    else
			position = position.next;
		}
		break;

	    case 4:
		while( position != end )
		{
		    Object name = position.data;
		    /* Data elements are Strings. */
		    if( name == null ? to_search == null :
			((String)name).equals( (String)to_search ) )
		    {
			found = true;
			break;
		    }
		    else
			position = position.next;
		}
		break;

	    case 6:
		while( position != end )
		{
		    GlgObject obj = (GlgObject)position.data;
		    // Data points are unwrapped; only type 2 values are compared by tag, and other
		    // elements are skipped.
		    if( obj.type == 3 )
			obj = ((GlgDataPoint)obj).data_obj;
		    if( obj.type == 2 )
		    {
			Object tag = ((GlgDataValue)obj).tag;
			if( tag == null ? to_search == null :
			    tag.equals( (String)to_search ) )
			{
			    found = true;
			    break;
			}
			else
			    position = position.next;
		    }
		    else
			position = position.next;
		}
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
		break;
	    }
	    break;

	case 1:

	    switch( search_field )
	    {
	    case 0:
	    case 1:
		while( position != start )
		{
		    if( position.data == to_search )
		    {
			found = true;
			break;
		    }
		    else
			position = position.prev;
		}
		break;

	    case 2:
		while( position != start )
		{
		    GlgObject obj = (GlgObject)position.data;

		    if( obj.type == 3 )
		    {
			if( obj.name != null &&
			    obj.name.equals( (String)to_search ) )
			{
			    found = true;
			    break;
			}
			else if( obj.is_not_resource )
			{
			    position = position.prev;
			    continue;
			}
			else
			    obj = ((GlgDataPoint)obj).data_obj;
		    }

		    if( obj.name == null ? to_search == null :
			obj.name.equals( (String)to_search ) )
		    {
			found = true;
			break;
		    }
		    else
			position = position.prev;
		}
		break;

	    case 3:
		while( position != start )
		{
		    String search_name =
			((GlgNameInterface)position.data).GetSearchName();
		    if( search_name == null ? to_search == null :
			search_name.equals( (String)to_search ) )
		    {
			found = true;
			break;
		    }
		    else
			position = position.prev;
		}
		break;

	    case 4:
		while( position != start )
		{
		    Object name = position.data;
		    /* Data elements are Strings. */
		    if( name == null ? to_search == null :
			((String)name).equals( (String)to_search ) )
		    {
			found = true;
			break;
		    }
		    else
			position = position.prev;
		}
		break;

	    case 6:
		while( position != start )
		{
		    GlgObject obj = (GlgObject)position.data;
		    if( obj.type == 3 )
			obj = ((GlgDataPoint)obj).data_obj;
		    if( obj.type == 2 )
		    {
			Object tag = ((GlgDataValue)obj).tag;
			if( tag == null ? to_search == null :
			    tag.equals( (String)to_search ) )
			{
			    found = true;
			    break;
			}
			else
			    position = position.prev;
		    }
		    else
			position = position.prev;
		}
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	}

	// Only a match moves current; a miss leaves it unchanged.
	if( found )
	{
	    current_index = position;
	    return position.data;
	}
	else
	    return null;
    }

    /* Traverse to location pointed by list_index (must be
     * set) or move by given number of positions (this function
     * is not very efficient in performance).
     */
    public Object FindBy( int to_traverse_by,
        int traverse_direction, Object list_index )
    {
	GlgListNode position = null;

	// A list_index takes precedence, and to_traverse_by is then ignored.
	if( list_index != null )
	{
	    position = (GlgListNode)list_index;
	    if( position == null || position == start || position == end )
	    {
		GlgGlobal.ErrorHandler(
			 "Not a valid list index in FIND_BY_INDX.", true );
		return null;
	    }
	    current_index = position;
	    return position.data;
	}

	// to_traverse_by is a 0-based offset from the first element (directions 0 and 2) or from the
	// last (1). Example: size 5, offset 1, direction 1 gives the fourth element.
	if( to_traverse_by < 0 || to_traverse_by >= size )
	{
	    GlgGlobal.ErrorHandler(
	      "List boundaries violation in FIND_BY_COUNT.", true );
	    return null;
	}

	switch( traverse_direction )
	{
	case 0:
	case 2:
	    position = start.next;
	    while( to_traverse_by > 0 )
	    {
		position = position.next;
		--to_traverse_by;
	    }
	    break;

	case 1:
	    position = end.prev;
	    while( to_traverse_by > 0 )
	    {
		position = position.prev;
		--to_traverse_by;
	    }
	    break;

	default:
	    GlgGlobal.ErrorHandler(
		 "Invalid start point parameter in FIND_BY_COUNT.", true );
	    return null;
	}

	current_index = position;
	return position.data;
    }

    public int GetSize()
    {
	return size;
    }

    /* Traverses elements unless the list is not saveable.
     */
    int lsTraverseSaved( GlgMessage msg )
    {
	if( not_saveable )
	    return 0;

	return lsTraverseElem( msg );
    }

    /* Traverse elements of a list by  sending messages.
     */
    int lsTraverseElem( GlgMessage msg )
    {
	// Lists of any type other than 1 are passed over without visiting elements.
	if( type != 1 )
	    return 0;

	GlgListNode element = start.next;
	GlgListNode end = this.end;
	while( element != end )
	{
	    if( element.data != null )
		((GlgObject)element.data).obSendMessage( msg );
	    element = element.next;
	}
	// An empty type 1 list with class_level above 0 sets both box corners to -1000 on every axis when
	// a kind 6 message passes.
	if( size == 0 &&
	    msg.index == 6 && class_level > 0 )
	{
	    // Reset box of an empty list
	    box.p1.x = -1000.0;
	    box.p1.y = -1000.0;
	    box.p1.z = -1000.0;
	    box.p2.x = -1000.0;
	    box.p2.y = -1000.0;
	    box.p2.z = -1000.0;
	}
	return 0;
    }

    /* Traverse elements of a list until desired element is found;
     * message is sent to each element until something happens;
     * value returned by each element is checked after each
     * traversal.
     */
    int lsTraverseElemUntil( GlgMessage msg )
    {
	int rval = 0;
	GlgListNode element = start.next;
	GlgListNode end = this.end;
	while( element != end )
	{
	    if( element.data != null )
	    {
		rval = ((GlgObject)element.data).obSendMessage( msg );
		// Stops at the first element returning nonzero and passes that value back; 0 means none
		// did or the list was empty.
		if( rval != 0 )
		    break;
	    }
	    element = element.next;
	}
	return rval;
    }

    int lsTraverseElemUntilArg4( GlgMessage msg )
    {
	GlgListNode element = start.next;
	GlgListNode end = this.end;
	while( element != end )
	{
	    if( element.data != null )
	    {
		((GlgObject)element.data).obSendMessage( msg );
		// Stops after the element that leaves found set. A found already set before the call stops
		// after the first non-null element.
		if( ((GlgFindResMessage)msg).found_ptr != null )
		    break;
	    }
	    element = element.next;
	}
	return 0;
    }

    /* Traverse elements of a list in reverse order by sending messages.
     */
    int lsTraverseElemRev( GlgMessage msg )
    {
	GlgListNode element = end.prev;
	GlgListNode start = this.start;
	while( element != start )
	{
	    if( element.data != null )
		((GlgObject)element.data).obSendMessage( msg );
	    element = element.prev;
	}
	return 0;
    }

    /* Traverse elements of a list in reverse direction until desired
     * element is found; message is sent to each element until something
     * happens; value returned by each element is checked after
     * each traversal.
     */
    int lsTraverseElemRevUntil( GlgMessage msg )
    {
	int rval = 0;

	GlgListNode element = end.prev;
	GlgListNode start = this.start;
	while( element != start )
	{
	    if( element.data != null )
	    {
		rval = ((GlgObject)element.data).obSendMessage( msg );
		if( rval != 0 )
		    break;
	    }
	    element = element.prev;
	}
	return rval;
    }

    /* Traverse elements of a list in reverse direction,
     * OR-ing the returned values.
     */
    int lsTraverseElemRevRval( GlgMessage msg )
    {
	int rval = 0;
	GlgListNode element = end.prev;
	GlgListNode start = this.start;
	while( element != start )
	{
	    // Every element is visited and the results are OR-ed, with no early stop.
	    if( element.data != null )
		rval |= ((GlgObject)element.data).obSendMessage( msg );
	    element = element.prev;
	}
	return rval;
    }

    /* Traverses the elements as requested by the traverse message.
     */
    int lsTraverse( GlgMessage msgin )
    {
	GlgTraverseMessage msg = (GlgTraverseMessage)msgin;

	if( !msg.until )
	{
	    if( !msg.reverse )
		return lsTraverseElem( msg.childMessage );
	    else
		return lsTraverseElemRev( msg.childMessage );
	}
	else
	{
	    if( !msg.reverse )
		return lsTraverseElemUntil( msg.childMessage );
	    else
		return lsTraverseElemRevUntil( msg.childMessage );
	}
    }

    /* Insertion sort of the list by the given key; if filter is set,
     * elements that compare equal to an earlier one are removed.
     */
    void lsSort( int sort_by, boolean filter, GlgSortInterface callback )
    {
	if( size < 2 )
	    return;

	GlgListNode position;
	GlgListNode start = this.start;
	GlgListNode end = this.end;
	// Nodes before pos form the sorted prefix; the first node alone counts as sorted.
	GlgListNode pos = start.next.next; /* first object is sorted */
	GlgObject objA, objB;
	GlgListNode next = null;
	int code = 0;

	while( pos != end )
	{
	    position = start.next;
	    // Scans the prefix for the first node that pos sorts before. Example: prefix a, c and pos
	    // b gives b < c, so b is relinked before c.
	    while( position != pos )
	    {
		switch( sort_by )
		{
		case 2:
		    objA = (GlgObject)pos.data;
		    // A data point is compared by the name of its data_obj unless it has its own name and
		    // is hidden.
		    if( objA.type == 3 &&
			( objA.name == null || !objA.is_not_resource ) )
			objA = ((GlgDataPoint)objA).data_obj;
		    objB = (GlgObject)position.data;
		    if( objB.type == 3 &&
			( objB.name == null || !objB.is_not_resource ) )
			objB = ((GlgDataPoint)objB).data_obj;
		    /* Objects without name are treated as less in value
		       to other objects.*/
		    if( objA.name == null )
			code = ( objB.name == null ) ? 0 : -1;
		    else if( objB.name == null )
			code = 1;
		    else
			code = objA.name.compareTo( objB.name );
		    break;

		case 6:
		    objA = (GlgObject)pos.data;
		    if( objA.type == 3 )
			objA = ((GlgDataPoint)objA).data_obj;
		    objB = (GlgObject)position.data;
		    if( objB.type == 3 )
			objB = ((GlgDataPoint)objB).data_obj;
		    if( objA.type != 2 ||
			objB.type != 2 )
		    {
			GlgGlobal.ErrorHandler( "Invalid tag type.", true );
			code = 0;
			break;
		    }
		    /* Objects without tag are treated as less in value
		     * to other objects. */
		    if( ((GlgDataValue)objA).tag == null )
			code = ( ((GlgDataValue)objB).tag == null ) ? 0 : -1;
		    else if( ((GlgDataValue)objB).tag == null )
			code = 1;
		    else
			code = ((GlgDataValue)objA).tag.compareTo(
				       ((GlgDataValue)objB).tag );
		    break;

		case 4:
		    if( pos.data == null )
			code = ( position.data == null ) ? 0 : -1;
		    else if( position.data == null )
			code = 1;
		    else
			code = ((String)pos.data).
			    compareTo( (String)position.data );
		    break;

		case 5:
		    // Elements are decimal Strings; a non-numeric one throws NumberFormatException.
		    int numberA = new Integer( (String)pos.data ).intValue();
		    int numberB = new Integer( (String)position.data ).intValue();
		    code = ( numberA < numberB ) ? -1 :
			   ( ( numberA == numberB ) ? 0 : 1 );
		    break;

		case 7:
		    code = callback.compare( (GlgObject)pos.data,
			(GlgObject)position.data );
		    break;

		default:
		    GlgGlobal.ErrorHandler( "Invalid sort type.", true );
		}
		// Only strictly less moves pos, so equal keys keep their input order.
		if( code < 0 )
		{
		    next = pos.next;
		    pos.prev.next = pos.next;
		    pos.next.prev = pos.prev;
		    position.prev.next = pos;
		    pos.next = position;
		    pos.prev = position.prev;
		    position.prev = pos;
		    pos = next;
		    break;
		}
		else if( filter && code == 0 )
		{
		    // With filter set, a pos equal to a prefix node is dropped from the list and size
		    // shrinks. pos then steps to its saved successor.
		    next = pos.next;
		    pos.prev.next = pos.next;
		    pos.next.prev = pos.prev;
		    --size;
		    pos = next;
		    break;
		}
		position = position.next;
	    }
	    // The scan reached pos without moving it, so pos is already in place.
	    if( position == pos )
		pos = pos.next;
	}
    }

    /* Filter given list according to filter pattern and the mode.
     */
    int lsFilter( String pattern, int filter_on, boolean flip, String grouped )
    {
	boolean accept = false;
	// A null or empty pattern keeps every element and returns the size unchanged.
	if( pattern == null || pattern.length() == 0 )
	    return size;
	GlgListNode element = start.next;
	GlgListNode end = this.end;

	while( element != end )
	{
	    Object obj = element.data;
	    switch( filter_on )
	    {
	    case 2:
		if( ((GlgObject)obj).type == 3 &&
		    ( ((GlgObject)obj).name == null || !
		      ((GlgObject)obj).is_not_resource ) )
		    obj = ((GlgDataPoint)obj).data_obj;
		accept = GlgExp.PatternMatch( pattern,
			((GlgObject)obj).name, grouped );
		break;

	    case 4:
		accept = GlgExp.PatternMatch( pattern, (String)obj, grouped );
		break;

	    case 6:
		if( ((GlgObject)obj).type == 3 )
		    obj = ((GlgDataPoint)obj).data_obj;
		if( ((GlgObject)obj).type != 2 )
		{
		    GlgGlobal.ErrorHandler( "Invalid tag type.", true );
		    accept = false;
		    break;
		}
		accept = GlgExp.PatternMatch( pattern,
			((GlgDataValue)obj).tag, grouped );
		break;

	    default:
		GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    }
	    // flip inverts the match, so matching elements are removed instead of kept.
	    if( flip )
		accept = !accept;
	    if( accept )
		element = element.next;
	    else
	    {
		// The successor is saved before unlinking; the removed node's own links are left as they
		// were.
		GlgListNode next = element.next;
		element.prev.next = element.next;
		element.next.prev = element.prev;
		--size;
		element = next;
	    }
	}
	return size;
    }

    /* Moves the found element to the start of the list. */
    boolean lsMoveToTop( Object in_index, int search_field )
    {
	// With fewer than two elements there is nothing to reorder, even when the only one matches.
	if( size < 2 )
	    return false;
	// Find at position 0 searches forward from the first element and makes the match current.
	if( Find( in_index, 0, 0, null, search_field ) == null )
	    return false;
	// Unlinking before reading start.next keeps this correct when the match is already first.
	current_index.prev.next = current_index.next;
	current_index.next.prev = current_index.prev;
	start.next.prev = current_index;
	current_index.prev = start;
	current_index.next = start.next;
	start.next = current_index;
	return true;
    }

    /* Z-sorts the elements by the Z center of their boxes; unless
     * smart_sort_mode is 4, the order is then refined by front/back
     * tests of objects with overlapping boxes. */
    void GOlsZSort( int smart_sort_mode )
    {
	GlgListNode nextA, next2B;

	if( size < 2 )
	    return;

	// The temporary list only supplies sentinels for the sorted chain. Nodes are moved, never
	// copied, so size is unchanged by the sort.
	GlgList sorted = new GlgList( 1 );
	GlgListNode sorted_start = sorted.start;
	GlgListNode sorted_end = sorted.end;

	GlgListNode pseudo_start = new GlgListNode();
	GlgListNode pseudo_end = new GlgListNode();

	// zsort_list refers to the temporary list only while the sort runs; it is set back to null
	// at the end.
	zsort_list = sorted;
	GlgListNode elementA = start;
	GlgListNode elementB;
	GlgListNode end = this.end;

	pseudo_start.prev = null;
	pseudo_start.next = pseudo_end;
	pseudo_end.next = null;
	pseudo_end.prev = pseudo_start;
    
	/* Objects that can't be z-sorted are moved aside into the
	 * pseudo list and appended back at the end.
	 */
	TreatNotZSortables( elementA, end,
		pseudo_start, pseudo_end, 0 );
    
	// elementA is still start here; nothing is left to sort when every element was moved aside.
	if( elementA.next != end ) // there is something to sort
	{
	    /* Insertion sort by Z center into the sorted list.
	     */
	    elementA = elementA.next;
	    while( elementA != end )
	    {
		GlgCube boxA =
		    ((GlgDrawable)elementA.data).box;
		elementB = sorted_start.next;
		nextA = elementA.next;
		while( elementB != sorted_end )
		{
		    GlgCube boxB =
			((GlgDrawable)elementB.data).box;
		    double zA = ( boxA.p1.z +
			boxA.p2.z ) / 2.;
		    double zB = ( boxB.p1.z +
			boxB.p2.z ) / 2.;
		    // The order is descending Z center, and an element goes after those with an equal
		    // center, so ties keep input order. Example: centers 1, 3, 2 end up as 3, 2, 1. The
		    // negated test also puts a NaN center in front.
		    if( !( zA <= zB ) )
			break;
		    else
			elementB = elementB.next;
		}
		elementA.prev.next = elementA.next;
		elementA.next.prev = elementA.prev;
		elementB.prev.next = elementA;
		elementA.next = elementB;
		elementA.prev = elementB.prev;
		elementB.prev = elementA;
		elementA = nextA;
	    }
     
	    /* Move the sorted elements back into the list.
	     */
	    elementA = sorted_start.next;
	    elementB = sorted_end.prev;
	    elementA.prev.next = elementB.next;
	    elementB.next.prev = elementA.prev;
	    elementA.prev = start;
	    elementB.next = start.next;
	    start.next.prev = elementB;
	    start.next = elementA;
     
	    boolean was_changed = true;
	    if( smart_sort_mode != 4 )
	    {
		// At most size passes, stopping early after a pass in which no element was placed before
		// another one.
		for( int i = 0; i < size && was_changed; i++ )
		{
		    was_changed = false;
     
		    /* Reinsert each element into the sorted list according
		     * to front/back tests against overlapping objects.
		     */
		    elementA = start.next;
		    while( elementA != end )
		    {
			GlgCube boxA =
			    ((GlgDrawable)elementA.data).box;
			nextA = elementA.next;
			// last overlapping object for which the test gave 1
			next2B = null;
			elementB = sorted_start.next;
			while( true )
			{
			    // No overlapping element forced an earlier place, so A goes to the back of the
			    // sorted list.
			    if( elementB == sorted_end )
			    {
				if( elementB != sorted_end )
				    was_changed = true;
				elementA.prev.next = elementA.next;
				elementA.next.prev = elementA.prev;
				elementB.prev.next = elementA;
				elementA.next = elementB;
				elementA.prev = elementB.prev;
				elementB.prev = elementA;
				break;
			    }
			    GlgCube boxB =
				((GlgDrawable)elementB.data).box;
			    // Boxes overlap only if they intersect on all three axes, and touching faces
			    // count. Non-overlapping elements never affect placement.
			    if( !( boxA.p1.x <= boxB.p2.x ) ||
				!( boxA.p2.x >= boxB.p1.x ) ||
				!( boxA.p1.y <= boxB.p2.y ) ||
				!( boxA.p2.y >= boxB.p1.y ) ||
				!( boxA.p1.z <= boxB.p2.z ) ||
				!( boxA.p2.z >= boxB.p1.z ) )
			    {
				elementB = elementB.next;
				continue;
			    }
			    switch( GlgZSort.ObjectInFrontOfObjectSymm(
				(GlgObject)elementA.data,
				(GlgObject)elementB.data ) )
			    {
			    // A goes before B. If an earlier overlapping element gave 1, A must stay after it,
			    // so the insertion point is chosen by Z center among the elements between that one
			    // and B.
			    case -1:
				if( next2B != null )
				{
				    /* Place between next2B and elementB
				     * by Z center. */
				    GlgListNode limit = elementB;
				    elementB = next2B.next;
				    while( elementB != limit )
				    {
					GlgCube boxC =
					    ((GlgDrawable)elementB.data).box;
					if( !( ( boxA.p1.z +
					    boxA.p2.z ) / 2.0 <=
					    ( boxC.p1.z +
					    boxC.p2.z ) / 2.0 ) )
					    break;
					else
					    elementB = elementB.next;
				    }
				}
				if( elementB != sorted_end )
				    was_changed = true;
				elementA.prev.next = elementA.next;
				elementA.next.prev = elementA.prev;
				elementB.prev.next = elementA;
				elementA.next = elementB;
				elementA.prev = elementB.prev;
				elementB.prev = elementA;
				break;

			    case 1:
				// Remember the latest overlapping element that must stay before A and keep
				// scanning.
				next2B = elementB;
				elementB = elementB.next;
				continue;

			    default:
				elementB = elementB.next;
				continue;
			    }
			    break;
			}
			elementA = nextA;
		    }
		    // Move the sorted elements back into the list:
		    elementA = sorted_start.next;
		    elementB = sorted_end.prev;
		    elementA.prev.next = elementB.next;
		    elementB.next.prev = elementA.prev;
		    elementA.prev = start;
		    elementB.next = start.next;
		    start.next.prev = elementB;
		    start.next = elementA;
		}
	    }
	}

	/* Append the objects that were not z-sorted.
	 */
	TreatNotZSortables( pseudo_start, pseudo_end, start, end, 1 );
	zsort_list = null;
    }

    void TreatNotZSortables( GlgListNode elementA, GlgListNode end,
        GlgListNode pseudo_start, GlgListNode pseudo_end, int cross_msg )
    {
	switch( cross_msg )
	{
	case 0:
	    /* Move objects that can't be z-sorted to the end
	     * of the target list. */
	    GlgListNode nextA = elementA.next;
	    while( nextA != end )
	    {
		GlgObject objA =
		    (GlgObject)nextA.data;
		// Transparent objects, objects of type 13 and non-flat objects are kept out of the sort
		// and keep their relative order in the pseudo list.
		if( objA.is_transparent || objA.type == 13 ||
		    !objA.is_flat )
		{
		    GlgListNode hidden = nextA;
		    // nextA is advanced before relinking, because the moved node's next then points into
		    // the pseudo list.
		    nextA = nextA.next;
		    hidden.prev.next = hidden.next;
		    hidden.next.prev = hidden.prev;
		    pseudo_end.prev.next = hidden;
		    hidden.next = pseudo_end;
		    hidden.prev = pseudo_end.prev;
		    pseudo_end.prev = hidden;
		}
		else
		    nextA = nextA.next;
	    }
	    break;

	case 1:
	    /* Append the objects to the end of the target list */
	    nextA = elementA.next;
	    // In this mode the last two parameters are the real list's sentinels, so every node
	    // between elementA and end is appended before the list's end.
	    while( nextA != end )
	    {
		GlgListNode hidden = nextA;
		nextA = nextA.next;
		pseudo_end.prev.next = hidden;
		hidden.next = pseudo_end;
		hidden.prev = pseudo_end.prev;
		pseudo_end.prev = hidden;
	    }
	    break;

	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	}
    }

    /* Moves the current element to the start of the list; the current
     * index advances to the element that followed it. */
    void lsMakeCurrFirst()
    {
	GlgListNode pos = current_index;
	// current advances to the node after the moved one, even if that is end.
	current_index = pos.next;
	// If the node is already first, only current moves.
	if( pos != start.next )
	{
	    pos.prev.next = pos.next;
	    pos.next.prev = pos.prev;
	    start.next.prev = pos;
	    pos.prev = start;
	    pos.next = start.next;
	    start.next = pos;
	}
    }

    /* GET_SPEC_ATTRIBUTE
     */
    public Object GetSpecAttribute( int specifier )
    {
	switch( specifier )
	{
	case 64:
	    return GlgUtil.NewDoubleValue( draw_mode );
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    return null;
	}
    }

    /* SET_SPEC_ATTRIBUTE
     */
    public boolean SetSpecAttribute( int specifier, Object attr )
    {
	switch( specifier )
	{
	case 64:
	    // Java narrows double to int and then to byte, so values outside -128 to 127 wrap; 300.0
	    // is stored as 44.
	    draw_mode = (byte)((GlgDouble)attr).dvalue;
	    break;
	default:
	    GlgGlobal.ErrorHandler(
			  "Invalid default case.", true );
	    return false;
	}
	return true;
    }

    /* Dispatches a message to the matching list handler.
     */
    public int SendMessage( GlgMessage msg )
    {
	switch( msg.index )
	{
	case 5:
	case 6:
	case 7:
	case 24:
	case 25:
	case 26:
	case 37:
	case 38:
	case 39:
	case 40:
	    return lsTraverseElem( msg );

	case 21:
	    return lsTraverse( msg );

	case 22:
	    return lsTraverseElemRevUntil( msg );

	case 23:
	    return lsTraverseElemRevRval( msg );

	case 29:
	case 30:
	case 31:
	case 32:
	    // These kinds skip lists marked not saveable.
	    return lsTraverseSaved( msg );
	case 33:
	case 34:
	    return lsTraverseElemUntilArg4( msg );

	case 35:
	    return lsReadWrite( msg );

	default:
	    // Other kinds are ignored and return 0.
	    return 0;
	}
    }

}
