/*
 * A fixed-length container whose slots are read and replaced in place by index and never grow.
 * curr_index records the last slot chosen by FindBy or moved by Delete. The vector's own type
 * byte, separate from super.type, decides whether elements are treated as objects: only type 1
 * vectors deep-clone their elements and forward messages to them. SendMessage sends most messages
 * to a forward traversal that skips null slots, and sends stream messages to vcReadWrite.
 */
package com.syrilor;

/**
 * A fixed size array object.
 */

public class GlgVector extends GlgXformed implements GlgInterface,
GlgContainer {

    /**
     * Element type. With any value other than 1, every traversal returns 0 without visiting
     * elements.
     */
    byte type;

    int n_elem;
    int curr_index;
    Object [] array;


    public GlgVector( int loading, int n_elem )
    {
	super.type = 7;
	class_level = 1;
	obCreate();

	// A zero loading value selects type 1 and a zero size selects 10 slots, so new GlgVector(0, 0)
	// holds 10 null object slots.
	if( loading == 0 )
	    this.type = 1;
	else
	    this.type = (byte) loading;

	if( n_elem == 0 )
	    this.n_elem = 10;
	else
	    this.n_elem = n_elem;
	
	array = new Object[this.n_elem];
    }


    public GlgObject Clone( GlgMessage cmsg )
    {
	return new GlgVector( this, cmsg );
    }


    /**
     * Called by Clone to make a clone object of this vector.
     */

    GlgVector( GlgVector v, GlgMessage cmsg )
    {
	super.type = 7;
	class_level = v.class_level;
	this.type = v.type;
	
	n_elem = v.n_elem;
	array = new Object[n_elem];

	// Clone type 4, or a non-object vector, copies element references so both vectors share them;
	// otherwise each non-null element is cloned with the same message.
	if( this.type == 1 &&
	    ((GlgCloneMessage) cmsg).clone_type != 4 )
	{
	    for( int i=0; i<v.n_elem; i++ )
		array[i] = ( v.array[i] == null ? null :
			     ((GlgObject) v.array[i]).obClone(cmsg) );
	}
	else
	{
	    for( int i=0; i<v.n_elem; i++ )
		array[i] = v.array[i];
	}
    }


    /**
     * Creates a vector by reading it from the stream.
     */

    GlgVector( GlgMessage cmsg )
    {
	super.type = 7;
	class_level = 1;

	vcReadWrite( cmsg );
    }

    /**
     * Writes when the stream type is 35 and reads otherwise, handling type, then size, then
     * elements in the same order both ways so a written vector reads back aligned.
     */
    int vcReadWrite( GlgMessage cmsg )
    {
	GlgSLMessage slm = (GlgSLMessage) cmsg;
	GlgStream stream = slm.stream;

	// Write/read the vector type.

	if( stream.stream_type == 35 )
	    stream.WriteByte( type );
	else
	    type = stream.ReadByte();


	// Write/read the vector size.

	if( stream.stream_type == 35 )
	    stream.WriteInt( n_elem );
	else
	    n_elem = stream.ReadInt();


	// Write/read the vector array elements.

	if( stream.stream_type == 35 )
	    stream.WriteArray( array, n_elem, type );
	else
	    array = stream.ReadArray(array, n_elem, type);


	return( 0 );
    }


    /**
     * Concatenates the matching elements.
     * If there are no matching elements, ignores it.
     */

    static GlgObject vcCreateConcat( GlgObject xf_value, GlgObject new_obj )
    {
	// The result always has the default 10 slots, and only that many are copied from the inputs.
	// Per slot, a null on one side takes the other side's element, and two non-null elements are
	// joined in a new GlgXform built with the slot index and 18. For example, slot 2 null in
	// xf_value and set in new_obj yields new_obj's element.
	GlgVector cvector = new GlgVector( 1, 0 );

	if( xf_value == null && new_obj == null )
	    return cvector;

	if( xf_value == null )
	{
	    for( int i=0; i<cvector.n_elem; i++ )
		cvector.array[i] = ((GlgVector) new_obj).array[i];
	}
	else if( new_obj == null )
	{
	    for( int i=0; i<cvector.n_elem; i++ )
		cvector.array[i] = ((GlgVector) xf_value).array[i];
	}
	else
	    for( int i=0; i<cvector.n_elem; i++ )
	    {
		if( ((GlgVector) xf_value).array[i] == null )
		    cvector.array[i] = ((GlgVector) new_obj).array[i];
		else if( ((GlgVector) new_obj).array[i] == null )
		    cvector.array[i] = ((GlgVector) xf_value).array[i];
		else
		    cvector.array[i] = new GlgXform( i, 18,
				       (GlgObject) ((GlgVector)xf_value).array[i],
					       (GlgObject) ((GlgVector)new_obj).array[i] );
	    }

	return cvector;
    }


    public boolean Add( Object elem, int at, int where, Object src,
			Object src_where )
    {
	GlgGlobal.ErrorHandler("ADD is not valid for VECTOR.", true );
	return false;
    }


    public Object Find( Object elem, int from, int where, Object name,
			int obj_type )
    {
	GlgGlobal.ErrorHandler("FIND is not valid for VECTOR.", true );
	return null;
    }


    public boolean Delete( Object list_obj, int cur_index, int move_cc,
			   Object key_obj, Object el_src )
    {
	int index;
	
	// Stores list_obj into one slot rather than removing anything. cur_index 0 or 1 picks the last
	// slot, 2 the first, 3 curr_index, and 4 the Integer in key_obj; with 10 slots, case 1 writes
	// slot 9.
	switch( cur_index )
	{
	case 0:
	case 1:
	    index = n_elem - 1;
	    break;
	    
	case 2:
	    index = 0;
	    break;
	    
	case 3:
	    index = curr_index;
	    break;
	    
	case 4:
	    // Uses the specified index.
	    index = ((Integer) key_obj).intValue();
	    break;
	    
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", true );
	    index = 0;
	    break;
	}
	
	
	// Replaces the element.

	array[index] = list_obj;
	
	// move_cc 1 or 2 leaves curr_index one before or after the written slot, so writing slot 0
	// with 1 gives -1.
	switch( move_cc )
	{
	case 0:
	    break;
	    
	case 1:
	    curr_index = index - 1;
	    break;
	    
	case 2:
	    curr_index = index + 1;
	    break;
	    
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", true );
	}
	
	return true;
    } 


    public Object FindBy( int at, int from, Object name )
    {
	int i;
	
	// A non-null name, taken as an Integer index, overrides at and from. With from 1 the count
	// starts at the end, so at 0 with 10 slots gives slot 9.
	if( name != null )
	    i = ((Integer) name).intValue();
	else
	    switch( from )
	    {
	    case 0:
	    case 2:
		i = at;
		break;
		
	    case 1:
		i = n_elem - at - 1;
		break;
		
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", true );
		i = 0;
		break;
	    }

	curr_index = i;
	
	return array[i];
    }


    public int GetSize()
    {
	return( n_elem );
    }


    /**
     * Traverses the vector in the forward/backward order.
     */

    int vcTraverseElem( GlgMessage msg )
    {
	Object el;

	if( type != 1 )
	    return( 0 );

	for( int i=0; i<n_elem; i++ )
	    if( (el=array[i]) != null )
		((GlgObject) el).obSendMessage( msg );

	return( 1 );
    }

    /**
     * Stops at the first element returning nonzero and returns that value; returns 0 when all
     * elements return 0 or all slots are null.
     */
    int vcTraverseElemUntil( GlgMessage msg )
    {
	Object el;
	int retval = 0;

	if( type != 1 )
	    return( 0 );

	for( int i=0; i<n_elem; i++ )
	    if( (el=array[i]) != null )
	    {
		retval = ((GlgObject) el).obSendMessage(msg);
		if( retval != 0 )
		    return( retval );
	    }

	return( retval );
    }

    int vcTraverseElemRev( GlgMessage msg )
    {
	Object el;

	if( type != 1 )
	    return( 0 );

	for( int i=n_elem-1; i>=0; i-- )
	    if( (el=array[i]) != null )
		((GlgObject) el).obSendMessage( msg );

	return( 1 );
    }

    int vcTraverseElemRevUntil( GlgMessage msg )
    {
	Object el;
	int retval = 0;

	if( type != 1 )
	    return( 0 );

	for( int i=n_elem-1; i>=0; i-- )
	    if( (el=array[i]) != null )
	    {
		retval = ((GlgObject) el).obSendMessage(msg);
		if( retval != 0 )
		    return( retval );
	    }

	return( retval );
    }

    /**
     * ORs together the results of all non-null elements, visited from last to first without
     * stopping early.
     */
    int vcTraverseElemRevRval( GlgMessage msg )
    {
	Object el;
	int retval = 0;

	if( type != 1 )
	    return( 0 );

	for( int i=n_elem-1; i>=0; i-- )
	    if( (el=array[i]) != null )
		retval |= ((GlgObject) el).obSendMessage(msg);

	return( retval );
    }


    /**
     * Passes the child message to one of four traversals, chosen by the until and reverse flags.
     */
    int vcTraverse( GlgMessage msg )
    {
	if( ((GlgTraverseMessage) msg).until == false )
	{
	    if( ((GlgTraverseMessage) msg).reverse == false )
		return vcTraverseElem( ((GlgTraverseMessage) msg).childMessage );
	    else
		return vcTraverseElemRev( ((GlgTraverseMessage) msg).childMessage );
	}
        else
	{
	    if( ((GlgTraverseMessage) msg).reverse == false )
		return vcTraverseElemUntil( ((GlgTraverseMessage) msg).childMessage );
	    else
		return vcTraverseElemRevUntil( ((GlgTraverseMessage) msg).childMessage );
	}
    }


    /**
     * The default implementation of the GlgContainer interface for the
     * vector object.
     */

    public Object GetSpecAttribute( int message )
    {
	GlgGlobal.ErrorHandler("Invalid default case.", true );
	return( null );
    }

    public boolean SetSpecAttribute( int message, Object obj )
    {
	GlgGlobal.ErrorHandler("Invalid default case.", true );
	return( false );
    }


    public int SendMessage( GlgMessage msg )
    {
	// Indexes not listed return 0 without visiting elements.
	switch( msg.index )
	{
	case 5:
	case 6:
	case 7:
	case 24:
	case 25:
	case 26:
	case 29:
	case 30:
	case 31:
	case 32:
	case 33:
	case 34:
	case 37:
	case 38:
	case 40:

	    return vcTraverseElem( msg );
	    

	case 21:
	    
	    return vcTraverse( msg );
	    

	case 22:

	    return vcTraverseElemRevUntil( msg );
	    

	case 23:
	    
	    return vcTraverseElemRevRval( msg );
	    

	case 35:

	    return vcReadWrite( msg );
	}
	
	return 0;
    }

    
}
