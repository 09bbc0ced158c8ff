package com.syrilor;

import java.awt.event.MouseEvent;

class GlgHUtil {
static void obSetup( GlgObject obj )
{
    GlgMessage.msHISetup( obj );
    GlgMessage.msDISetup( obj );
}

/* returns NULL if object has 0 or more than one parent */
static GlgObject obGetParent( GlgObject obj )
{
    GlgObject list;
    int	size;

    if( !obj.hi_setup )
    {
	GlgGlobal.ErrorHandler( "GOobGetParent: setup the object first.", true );
	return null;
    }
	
    // A single-parent object holds its parent directly in parent. A multi-parent object holds a
    // GlgList (type 10) or a GlgDynArray there instead.
    if( !obj.multi_parent )  
	return obj.parent;  /* no need for costly parents' retrieval */

    list = obj.parent;
    size = ( list.type == 10 )   /* list */
	? ( (  (GlgList) list).size )
	: ( (  (GlgDynArray) list).size );

    if( size == 0 )
	return null;

    if( size == 1 )
    {
	obj = ( list.type == 10 )
	    ? (  (GlgObject)(  (GlgList) list).start.next.data)
	    : (  (GlgObject) (  (GlgDynArray) list).array[0]);
	return obj;
    }

    /* An xform may have two parents: its owner and the xform stored in
    the owner's xform vector. Such a pair counts as one parent, the owner
    is returned. A vector listed first is returned as is. */

    if( obj.type == 6 )   /* xform */
    {
	GlgObject first, sibling;
	byte first_type, sibling_type;

	// Rewind before reading. The list cursor goes to start; the array index goes to -1, so the
	// pre-increment below reads element 0.
	if( list.type == 10 )
	     (  (GlgList) list).current_index = ( (GlgList) list).start;
	else  (  (GlgDynArray) list).current_index = -1;

	first = ( list.type == 10 )
	    ? (  (GlgObject) ( (GlgList) list).lsGetElemSetNext() )
	    :
	    (  (GlgObject) (  (GlgDynArray) list).array[ ++(  (GlgDynArray) list).current_index ]);

	first_type = first.type;

	if( first_type == 7 )   /* vector */
	    return first;

	// Only a two-entry parents list can collapse into one parent. Three or more entries fall
	// through to the error.
	if( size == 2 )
	{
	    sibling = ( list.type == 10 )
		? (  (GlgObject) ( (GlgList) list).lsGetElemSetNext() )
		: (  (GlgObject) ( (GlgDynArray) list).array[ ++(  (GlgDynArray) list).current_index ]);

	    sibling_type = sibling.type;

	    /* Screen owning this xform */
	    if( first_type == 11 && obj == ( (GlgScreen) first ).xform )
		return first;

	    // First is the owner and sibling is the xform in its xformVector slot at this xform's
	    // role. Both count as one parent, so the owner is returned.
	    if( first_type != 6 && sibling_type == 6 &&
		sibling == ( (GlgVector) ( (GlgXformed) first ).xformed_obj )
		.array[ ( (GlgXform) obj ).role ] )
		return first;

	    // The same pair in the opposite order. The owner is now the second entry.
	    if( first.type == 6 && sibling.type != 6 &&
		first == ( (GlgVector) ( (GlgXformed) sibling ).xformed_obj )
		.array[ ( (GlgXform) obj ).role ] )
		return sibling;
	}
    }

    // Reached for any object with two or more parents that is not one of the xform cases above.
    // The error is reported and null is returned.
    GlgGlobal.ErrorHandler( "GOobGetParent: has more than one parent.", true );
    return null;
}

/* Checks if object p is a child of group g */
static boolean obIsChildOf( GlgObject obj, GlgObject group )
{
    GlgObject parent;

    // An object counts as a child of itself. The walk stops at null, which obGetParent also
    // returns for an ambiguous multi-parent object.
    if( group == null )
	return false;

    if( obj == group )
	return true;

    parent = obGetParent( obj );

    if( parent == group )
	return true;

    if( parent == null )
	return false;

    return obIsChildOf( parent, group );
}


/* Add the object to the group and optionally ensure that it is fully
set up for hierarchy- and data interactions */
static void obAddToGroup( GlgObject obj, GlgObject group )
{
    ( (GlgContainer) group ).Add( obj, 
		 0, 
		 0, null, null );

    // Setup is only propagated to match the group. DI setup runs only after HI setup, and only
    // when the group has DI setup done.
    if( group.hi_setup )
    {
	obPartialHISetup( obj, group );

	if( group.di_setup )
	    obPartialDISetup( obj, group );
    }
}

static void obDeleteFromGroup( GlgObject obj, GlgObject group )
{
    // A missing object is reported and nothing is reset or deleted.
    if( ( (GlgContainer) group ).Find( obj, 
      0, 
      0, null, 0 ) == null )
    {
	GlgGlobal.ErrorHandler( "Object is not in the group, can't delete", true );
	return;
    }

    // The reset runs before Delete, and only when the group was set up.
    if( group.hi_setup )
	obPartialResetLong( obj, false );

    ( (GlgContainer) group ).Delete( null, 3, 
	   0, null, null );
}

/* If unreference_obj is true, the list returned by the reset is
unloaded after the new setup. */
static void obReSetup( GlgObject obj, GlgObject new_parent,
		  boolean unreference_obj ) 
{
    GlgObject obj_to_unload;

    // The parent is looked up before the reset runs.
    if( new_parent == null )
	new_parent = obGetParent( obj );

    obj_to_unload = obPartialResetLong( obj, unreference_obj );

    obPartialSetup( obj, new_parent );

    // The returned list is unloaded only after the new setup. This path requires obj to be a
    // GlgReference.
    if( unreference_obj && obj_to_unload != null ) 
	( (GlgReference) obj ).rfUnloadList( obj_to_unload );
}

static void obPartialSetup( GlgObject obj, GlgObject new_parent )
{
    obPartialHISetup( obj, new_parent );

    obPartialDISetup( obj, new_parent );
}

static void obPartialHISetup( GlgObject obj, GlgObject new_parent )
{
    GlgMessage msg;
    GlgObject draw_list;

    // With no parent, the object gets a full HI setup as a root.
    if( new_parent == null )
    {
	GlgMessage.msHISetup( obj );
	return;
    }

    if( obj.hi_setup )
    {
	switch( obj.type )
	{
	  default: return; /* HI setup is already done */

	  // An already set up group is re-set up only when the new parent is not already among its
	  // parents. Any other already set up object is skipped.
	  case 2:   /* group */
	    if( obj.multi_parent )
	    {
		if( obj.parent != null && 
	    	    ( (GlgContainer) obj.parent ).Find( new_parent, 
    			   0, 
			0, null, 0 ) != null )
		    return; /* New parent is still in parents list */

		break; /* Continue with setup */
	    }

	    if( obj.parent == new_parent )
		return; /* already set up with this parent */
	    break;
	}
    }

    msg = GlgUtil.NewMessage( 5 );   /* HI setup message */

    ( (GlgSetupMessage) msg ).object = new_parent;

    // Levels above 0 carry an xform vector, and levels 2 and up also carry a viewport.
    if(  new_parent.class_level > 0 )
    {
	( (GlgHISetupMessage) msg ).parent_xforms = 
	    ( (GlgXformed) new_parent ).xformed_obj;

	( (GlgHISetupMessage) msg ).parent_vp =
	    ( new_parent.class_level >= 2 )
	    ? ( ( (GlgViewported) new_parent ).viewport )
	    : null;
    }

    obj.obSendMessage( msg );

    if( msg != null )
    {
	// The message goes back to its cache after sending, and init clears it for reuse.
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }

    // A draw list is passed only when both parent and object are level 3 or higher.
    if( new_parent.class_level >= 3 && obj.class_level >= 3 )
    {
	draw_list = ( new_parent.type == 9 )   /* dynamic array */
	    ? ( ( new_parent == null ) ? null : ( ( (GlgDynArray) new_parent ).daGetDrawList() ))
	    : ( ( (GlgDrawable) new_parent ).draw_list );

	if( draw_list != null ) 
	{
	    msg = GlgUtil.NewMessage( 16 );   /* draw list message */

	    ( (GlgDrawListMessage) msg ).draw_object = draw_list;

	    obj.obSendMessage( msg );

	    if( msg != null )
	    {
		GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
		msg.init();
		msg = null;
	    }
	}
    }

    if( new_parent != null )
	GlgViewport.vpUpdateOrder( new_parent, obj, true );
}

static void obPartialDISetup( GlgObject obj, GlgObject new_parent )
{
    GlgMessage msg;
    GlgObject draw_list;
    boolean dirty = false;
    boolean has_draw_list = false;

    // An object whose DI setup is done and final is never set up again.
    if( obj.di_setup && obj.setup_valid )
	return;

    if( new_parent == null )
    {
	GlgMessage.msDISetup( obj );
	GlgMessage.msChange( obj );
	return;
    }

    if( new_parent.class_level >= 3 ) 
    {
	if( obj.class_level >= 3 )
	{
	    draw_list = ( new_parent.type == 9 )   /* dynamic array */
		? ( ( new_parent == null ) ? null : ( ( (GlgDynArray) new_parent ).daGetDrawList() ))
		: ( ( (GlgDrawable) new_parent ).draw_list );

	    if( draw_list != null )
		has_draw_list = true;
	}

	// The parent is forced dirty only while the message runs, then restored. A clean parent stays
	// clean after the call.
	dirty = new_parent.dirty;
	new_parent.dirty = true;
    }

    msg = GlgUtil.NewMessage( 6 );   /* DI setup message */

    ( (GlgSetupMessage) msg ).object = new_parent;

    ( (GlgDISetupMessage) msg ).drawListPresent  = has_draw_list;

    obj.obSendMessage( msg );

    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }

    if( new_parent.class_level >= 3 )
	new_parent.dirty = dirty;

    GlgMessage.msChange( obj );
}

/* Resets the object */
static GlgObject obPartialResetLong( GlgObject obj, boolean unreference_obj )
{
    GlgObject list_to_unload;

    // Level 3+ objects are marked dirty before the soft reset. The returned list may be null.
    if( obj.class_level >= 3 )
	obj.dirty = true;

    GlgMessage.msChange( obj );

    list_to_unload = obj.obSoftResetLong( unreference_obj );

    return( list_to_unload );
}

static void obResetFromParent( GlgObject obj, GlgObject parent )
{
    GlgMessage msg;

    // An object that is not set up has nothing to detach.
    if( !obj.hi_setup )
	return;  /* Do not reset object if not set up */

    if( obj.class_level >= 3 )
	obj.dirty = true;

    GlgMessage.msChange( obj );

    msg = GlgUtil.NewMessage( 7 );   /* reset message */

    ( (GlgResetMessage) msg ).resetFromParent = true;

    ( (GlgSetupMessage) msg ).object = parent;

    obj.obSendMessage( msg );

    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }
}

/* Replace old_obj with new_obj in all data points with 
data_obj == old_obj */

static void ReplaceDV( GlgObject old_obj, GlgObject new_obj,
		   boolean in_path )
{
    GlgObject parents_list, data_pnt;
    int	size;
    int	i;

    if( old_obj == new_obj )
	return;

    // Every parent of old_obj is treated as a GlgDataPoint.
    parents_list = old_obj.parent;  

    if( old_obj.multi_parent )  
    {
	/* The copy protects the list contents from changes made
	by ReplaceOneDV */

	parents_list = GlgUtil.cpFlatClone( parents_list, false );
	size = ( parents_list.type == 10 )   /* list */
	    ? (  (GlgList) parents_list ).size 
	    : ( (  (GlgDynArray) parents_list ).size );

	if( parents_list.type == 10 )
	     (  (GlgList) parents_list ).current_index = ( (GlgList) parents_list ).start;
	else  (  (GlgDynArray) parents_list ).current_index = -1;

	for( i=0; i < size; i++ ) 
	{
	    data_pnt = ( parents_list.type == 10 )
		? (  (GlgObject) ( (GlgList) parents_list ).lsGetElemSetNext() )
		: (  (GlgObject) ( (GlgDynArray) parents_list ).array[ ++(  (GlgDynArray) parents_list ).current_index ] );

	    ReplaceOneDV( data_pnt, old_obj, new_obj, in_path );
	}
    }
    else 
    {
	ReplaceOneDV( parents_list, old_obj, new_obj, in_path );
    }
}

static void ReplaceOneDV( GlgObject data_pnt, 
		      GlgObject old_obj, GlgObject new_obj,
		      boolean in_path )
{
    // Nothing is done if the data point already holds new_obj.
    if(  ( (GlgDataPoint) data_pnt ).data_obj == new_obj )
	return;

    /* disconnect old_obj from its data parent */

    obResetFromParent( old_obj, data_pnt );

    ( (GlgDataPoint) data_pnt ).data_obj = new_obj;

    // inPath is only ever set here, never cleared.
    if( in_path )
	data_pnt.inPath = true;

    obPartialSetup( new_obj, data_pnt );

    if ( data_pnt.attrState == 5 )
	data_pnt.attrState = 6;
}

/*******************************************************/
/***************** Functions which deal with HI pathnames */
/*******************************************************/

static String cpCreateHIPathName( GlgObject hi_parents ) 
{
    GlgObject parents = hi_parents;
    GlgObject hier_name_obj, parent;
    String full_name;
    int	size;
    int	i;

    /* create hierarchical object's path from its parents list */

    if( parents == null )
	return null;

    size = ( parents.type == 10 )   /* list */
	? ( (  (GlgList) parents ).size) 
	: ( (  (GlgDynArray) parents ).size);

    // A path needs the object plus at least one more entry.
    if( size < 2 )
	return null;

    if( parents.type == 10 )
	 (  (GlgList) parents ).current_index = ( (GlgList) parents ).start;
    else (  (GlgDynArray) parents ).current_index = -1;

    hier_name_obj = ( parents.type == 10 )
	? (  (GlgObject) ( (GlgList) parents ).lsGetElemSetNext() )
	: ( (  (GlgObject) ( (GlgDynArray) parents ).array[ ++(  (GlgDynArray) parents ).current_index ] ));

    /* If we keep returning non-hierarchical names up the chain, it is an 
    indication that no hierarchical name can be created for this pathname */

    if( hier_name_obj.name == null || hier_name_obj.is_not_resource )
	return null;		

    full_name = hier_name_obj.name;

    // The first entry gives the leaf name, and the last entry is never read. Only parents with
    // resources add a name, as they hide their named children from the search, and any unnamed or
    // hidden one voids the path. Example: entries "a", "g" with resources, last entry gives "g/a".
    for( i=1; i < size - 1; i++ ) 
    {
	parent = ( parents.type == 10 )
	    ? (  (GlgObject) ( (GlgList) parents ).lsGetElemSetNext() )
	    : ( (  (GlgObject) ( (GlgDynArray) parents ).array[ ++(  (GlgDynArray) parents ).current_index ] ));

	if( parent.has_resources )
	{
	    if( parent.name == null || parent.is_not_resource )
		return null;		

	    full_name = GlgUtil.ConcatSeparatedNames( parent.name, full_name, "/" );
	}
    }

    return( full_name );
}

static GlgObject XCreateSelection( int x, int y, int marg,
		  GlgObject root_group, GlgObject start_group ) 
{
    GlgObject selection;
    GlgCube select_area;

    // A cube is reused from the cache when one is free.
    if ( ((  (GlgDynArray) GlgGlobal.cube_array).size == 0 ) )
	select_area = new GlgCube();
    else
	 select_area = (GlgCube) GlgUtil.GetCacheObjectFast( GlgGlobal.cube_array );

    // This builds a square of side 2*marg around the point. With x=100, y=50, marg=3 the corners
    // are (97,47) and (103,53).
    select_area.p1.x = x - marg;
    select_area.p1.y = y - marg;

    select_area.p2.x = x + marg;
    select_area.p2.y = y + marg;

    selection = GlgUtil.obCreateSelection( root_group, select_area, start_group );

    if( select_area != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.cube_array, select_area );
	select_area.init();
	select_area = null;
    }

    return( selection );
}

static GlgObject XCreateSelectionNames( MouseEvent e, int marg,
		   GlgObject root_group, GlgObject start_group,
		   GlgObjectRef selection_ret ) 
{
    GlgObject selection, names;

    selection = XCreateSelection( e.getX(), e.getY(), marg,
				  root_group, start_group );
    names = CreateSelectionNames( root_group, selection );

    // selection_ret is optional and receives the raw selection.
    if( selection_ret != null )
	selection_ret.ptr = selection;

    return( names );
}

static GlgObject CreateSelectionNames( GlgObject root_group, GlgObject selection ) 
{
    GlgDynArray names = null;
    GlgObject object;
    GlgObject parent = null;
    GlgObject _object = null;
    String	   hi_name;

    if( selection == null )
	return( null );

    int selection_size = ( selection.type == 10 )   /* list */
			 ? (  (GlgList) selection ).size
			 : (  (GlgDynArray) selection ).size;

    int i;

    if( selection.type == 10 )
	 (  (GlgList) selection ).current_index = ( (GlgList) selection ).start;
    else (  (GlgDynArray) selection ).current_index = -1;

    for( i=0; i < selection_size; i++ ) 
    {
	_object = ( selection.type == 10 )
	    ?  (  (GlgObject) ( (GlgList) selection ).lsGetElemSetNext())
	    :  (  (GlgObject) ( (GlgDynArray) selection ).array[ ++(  (GlgDynArray) selection ).current_index ]);

	/* Go up to the first visibly named object below root_group */
	for( object = _object; 
	     object != null &&
	     ( object.name == null || object.is_not_resource ) &&
	     ( parent = obGetParent( object ) ) != root_group;
	     object = parent )
	    ;
	
	if( object != null && object.name != null && !object.is_not_resource ) 
	{
	    /* create hi parents list for an object, part of a
	    hierarchical path */

	    parent = object.obCreateParentSelection( root_group );

	    /* A single-entry parents list gives no hierarchical path */
	    if( parent != null &&
		( ( parent.type == 10 ) 
		    ? ( ( (GlgList) parent ).size )
		    : ( ( (GlgDynArray) parent ).size) ) == 1 )
		parent = null;
	    
	    hi_name = null;

	    if( parent != null )
		if(( hi_name = cpCreateHIPathName( parent )) != null )
		{
		    /* If hi_name is not NULL, it is a 
		    hierarchical object */

		    if( names == null )
			names = new GlgDynArray( 2,   /* string array */
		    	selection_size, 0 );

		    ( (GlgContainer) names ).Add( hi_name, 
			    0, 0,
			    null, null );
		}
	}
    }

    // A null entry terminates the names array.
    if( names != null )
	( (GlgContainer) names ).Add( null, 0, 0, 
	    null, null );

    return( names );
}

/* Obtain parent's name for the hierarchy */      

static String obCreateHIPathName( GlgObject obj, GlgObject root_parent )
{
    GlgObject parent;

    parent = obj.obCreateParentSelection( root_parent );

    // A single-entry parents list gives no path.
    if( parent != null && 
	( ( parent.type == 10 )
	? (  (GlgList) parent).size 
	: ( (  (GlgDynArray) parent).size) ) == 1 )
	parent = null;

    if( parent == null )
	return null;

    return( cpCreateHIPathName( parent ));
}

}
