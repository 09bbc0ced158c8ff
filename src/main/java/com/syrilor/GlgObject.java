package com.syrilor;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base class of every drawing object. The class-specific part of a message is handled by the
 * subclass through GlgInterface.SendMessage; obSendMessage wraps it with the generic part:
 * parents, xform vectors, setup flags, change propagation and the traversal of the generic
 * attributes (xform, visibility, history, extensions, custom data, aliases).
 */
public abstract class GlgObject
{
  byte type;              /* object type code */
  byte class_level;       /* 0 object, 1 xformed, 2 viewported, 3 drawable */
  String name;
  GlgObject xform;
  GlgObject parent;       /* the parent, or a GlgDynArray of parents if multi_parent */
  boolean multi_parent;
  boolean hi_setup;
  boolean hi_valid;
  boolean di_setup;
  boolean setup_valid;
  boolean di_created;
  boolean dirty;
  boolean has_resources;
  boolean is_not_resource;
  byte is_not_selectable;
  byte is_global;
  boolean xform_mt;
  byte constraint;        /* 0 normal, 2 reused by clones, 3 always copied */
  byte draw_mode;
  int save_index;         /* position in the object array of a save pass */
  boolean visited;        /* scratch mark of a pass */
  boolean linked;
  boolean inPath;
  byte attrState;
  boolean needs_update;
  boolean enabled;
  boolean visible;
  boolean first_DI_setup;
  boolean needs_update_xform;
  boolean multipliedResource;
  boolean draw_pending;
  GlgObject partialDISetup;
  boolean fullDISetup;
  boolean releaseEvent;
  boolean reSetupOnChange;
  int labelFlag;
  boolean notifyFlag;
  boolean shared;
  boolean isDataBound;
  boolean storeFlag;
  boolean is_transparent;
  boolean is_flat;
  boolean hasTooltip;

  /* The callback of the notice window shown by Display. */
  static GlgObjectCallback StoredDisplayCB;

/*----------------------------------------------------------------------
| Creation
*/

/* Base initialisation of a newly created object. Read and clone
   constructors do not call it; the loader and obClone apply the same
   defaults. */
void obCreate()
{
    parent = null;
    multi_parent = false;
    hi_setup = false;
    hi_valid = false;
    di_setup = false;
    setup_valid = false;
    di_created = false;
    save_index = 0;
    constraint = 0;
    enabled = true;
    visible = true;

    // Drawables carry a bounding box and a visibility value of 1.
    if( class_level >= 3 )
    {
	GlgDrawable drawable = (GlgDrawable) this;

	if( drawable.box == null )
	    drawable.box = new GlgCube();

	if( drawable.visibility == null )
	{
	    drawable.visibility = new GlgDDataPoint( 0, null );
	    ((GlgDDataValue) ((GlgDataPoint) drawable.visibility).data_obj).value = 1.0;
	}
    }
}

/*----------------------------------------------------------------------
| Messages
*/

/* Generic message wrapper around the class-specific SendMessage. */
int obSendMessage( GlgMessage msg )
{
    int res;

    switch( msg.index )
    {
      case 5:
	return obHISetup( msg );

      case 6:
	return obDISetup( msg );

      case 7:
	return obReset( msg );

      case 19:
      case 20:
	return obChangeGen( msg, null );

      case 22:
      case 23:
	return obIsSelected( msg );

      case 24:
      case 25:
      case 26:
	return obTraverseCP( msg );

      case 29:
      case 40:
	// The function decides whether the object is descended into.
	if( ((GlgTraverseAllMessage) msg).function != null &&
	    !((GlgTraverseAllMessage) msg).function.Action
	    ( this, ((GlgTraverseAllMessage) msg).functionArg ) )
	    return 0;
	res = ((GlgInterface) this).SendMessage( msg );
	obTraverseParts( msg, true );
	return res;

      case 32:
	save_index = 0;
	visited = false;
	res = ((GlgInterface) this).SendMessage( msg );
	obTraverseParts( msg, true );
	return res;

      case 33:
	return obFindResource( msg );

      case 34:
	// A clear pass removes the marks of a unique search.
	if( ((GlgFindTagsMessage) msg).clear_flags )
	    visited = false;
	else if( ((GlgFindResMessage) msg).found_ptr != null )
	    return 0;
	res = ((GlgInterface) this).SendMessage( msg );
	obTraverseParts( msg, true );
	return res;

      case 37:
      case 38:
	// An object changed since its draw info setup is set up again before it is drawn.
	if( hi_setup && !setup_valid )
	    GlgMessage.msDISetup( this );

	// Hidden drawables are not drawn; a viewport tests its visibility itself.
	if( class_level >= 3 && type != 13 && !visible )
	    return 0;

	// A viewport's static draw draws its shapes in the first pass and its child viewports,
	// over its custom drawing, in the second (static_pass); containers take both passes.
	if( msg.index == 38 && class_level >= 3 &&
	    ((GlgStaticDrawMessage) msg).static_pass != ( type == 13 ) && type != 1 &&
	    type != 9 && type != 10 && type != 20 && type != 21 && type != 25 )
	    return 0;
	return ((GlgInterface) this).SendMessage( msg );

      default:
	return ((GlgInterface) this).SendMessage( msg );
    }
}

/* HI setup: an object that is set up already only gains the new parent. */
int obHISetup( GlgMessage msg )
{
    GlgObject new_parent = ((GlgSetupMessage) msg).object;

    if( hi_setup )
    {
	obAddParent( new_parent );
	return 0;
    }

    parent = new_parent;
    multi_parent = false;
    hi_setup = true;
    hi_valid = true;

    return obHISetupSelf( msg );
}

/* The setup of the object itself: xforms, xform vector, viewport,
   the class part and the generic attributes. */
int obHISetupSelf( GlgMessage msg )
{
    GlgHISetupMessage hi_msg = (GlgHISetupMessage) msg;
    GlgObject saved_parent = hi_msg.object;
    GlgObject saved_xforms = hi_msg.parent_xforms;
    GlgObject parent_xforms = saved_xforms;
    GlgObject own_xforms = null;
    GlgObject concat, concat_xform;
    int res;

    // A function reads its owner from the message, so it is not passed on as the parent.
    if( type != 5 )
	hi_msg.object = this;

    // The own xform is set up with the parent's xform vector. A reference places its xform
    // into its holder itself.
    if( xform != null && type != 1 )
	xform.obSendMessage( msg );

    if( class_level >= 1 )
    {
	// A data point parent passes a single xform: it is put into a vector at its role.
	if( parent_xforms != null && parent_xforms.type == 6 )
	    parent_xforms = obCreateXformVector( parent_xforms, ((GlgXform) parent_xforms).role );

	// A data point keeps its own xform at its role.
	if( xform != null && type != 1 )
	    own_xforms = obCreateXformVector( xform, type == 3 ?
		((GlgDataPoint) this).role : ((GlgXform) xform).role );

	// The own xform applies first, then the parent's: each pair gets a new type 18 xform.
	concat = GlgVector.vcCreateConcat( own_xforms, parent_xforms );

	// A data point keeps only the xform of its role; its children get the parent's vector.
	if( type == 3 )
	    ((GlgXformed) this).xformed_obj =
		(GlgObject) ((GlgVector) concat).array[ ((GlgDataPoint) this).role ];
	else
	    ((GlgXformed) this).xformed_obj = concat;

	// The new concatenation becomes a parent of both xforms it joins.
	concat_xform = obGetConcatXform();
	if( concat_xform != null )
	    concat_xform.obSendMessage( msg );

	if( type != 3 )
	    hi_msg.parent_xforms = ((GlgXformed) this).xformed_obj;
    }

    // A viewport sets itself as the viewport.
    if( class_level >= 2 && type != 13 )
	((GlgViewported) this).viewport = hi_msg.parent_vp;

    res = ((GlgInterface) this).SendMessage( msg );

    if( class_level >= 3 )
    {
	obSetupParts( msg, type != 13 );

	// Tooltips and mouse feedback look for their properties only on objects with custom data.
	hasTooltip = ((GlgDrawable) this).custom_data != null;
    }

    // A series gives each copy of its template a $MValue of its own when the template holds one.
    if( saved_parent != null && ( saved_parent.type == 20 || saved_parent.type == 21 ) )
	multipliedResource =
	    GlgResUtil.obGetTypedResourceGen( this, "$MValue", 4, false, false, false ) != null;

    hi_msg.object = saved_parent;
    hi_msg.parent_xforms = saved_xforms;
    return res;
}

/* DI setup, xforms first: the class part reads their matrices. */
int obDISetup( GlgMessage msg )
{
    GlgSetupMessage setup_msg = (GlgSetupMessage) msg;
    GlgObject saved_parent, own_xform, concat_xform;
    double vis_value;
    int res;

    // The draw info needs the hierarchy: an object that is not set up becomes a root.
    if( !hi_setup )
	GlgMessage.msHISetup( this );
    else if( !hi_valid )
	obReSetupHI();

    // A drawable changed since its last draw setup is redrawn with its viewport on the next draw;
    // a changed child viewport is drawn when its parent viewport updates its children.
    if( di_setup && !setup_valid && class_level >= 3 &&
	((GlgViewported) this).viewport != null )
    {
	((GlgViewport) ((GlgViewported) this).viewport).vpMarkWholeVP( false );
	if( type == 13 && ((GlgViewport) this).is_embedded )
	{
	    GlgViewport parent_vp = (GlgViewport) ((GlgViewported) parent).viewport;

	    if( parent_vp.child_update_array == null )
		parent_vp.child_update_array = new GlgDynArray( 1, 0, 0 );
	    ((GlgContainer) parent_vp.child_update_array).Add( this, 0, 0, null, null );
	    parent_vp.some_child_vp_update = true;
	}
    }

    first_DI_setup = !di_setup;
    // A drawable set up for the first time or changed since its last setup is pending a draw.
    if( class_level >= 3 )
	draw_pending = !setup_valid;
    saved_parent = setup_msg.object;
    setup_msg.object = this;

    if( xform != null && type != 1 )
	xform.obSendMessage( msg );

    concat_xform = obGetConcatXform();
    if( concat_xform != null )
	concat_xform.obSendMessage( msg );

    // A data point transforms its value with the xform in its xform slot: during the call the
    // slot holds the whole xform of its role.
    own_xform = xform;
    if( type == 3 && ((GlgXformed) this).xformed_obj != null )
	xform = ((GlgXformed) this).xformed_obj;

    // A native widget paints at once when its handler sets it up: the draw of that paint must not
    // set the object up again.
    setup_valid = true;
    res = ((GlgInterface) this).SendMessage( msg );
    xform = own_xform;

    if( class_level >= 3 )
    {
	obSetupParts( msg, type != 13 );

	// The cached visibility uses the threshold of the viewport's own test.
	if( type != 13 && type != 11 && ((GlgDrawable) this).visibility != null )
	{
	    vis_value = ((GlgDDataPoint) ((GlgDrawable) this).visibility).xf_value;
	    visible = vis_value < 0. || vis_value > 0.499999;
	}

	// The box in screen pixels: a group's covers its elements' boxes, an arc's and a reference's
	// those of what they draw, another drawable's its control points. Text, images and the
	// screen set their own.
	if( type == 9 || type == 10 )
	    obSetGroupBox();
	else if( type == 18 )
	    ((GlgDrawable) this).box.CopyFrom( ((GlgDrawable) ((GlgArc) this).polygon_obj).box );
	else if( type == 1 && ((GlgReference) this).holder_obj != null )
	    ((GlgDrawable) this).box.CopyFrom( ((GlgDrawable) ((GlgReference) this).holder_obj).box );
	else if( type != 11 && type != 15 && type != 29 )
	    GlgAlign.GOobGetPointBox( this, ((GlgDrawable) this).box );
    }

    setup_msg.object = saved_parent;
    di_setup = true;
    setup_valid = true;
    first_DI_setup = false;
    return res;
}

/* A group's box covers the boxes of its drawable elements; an empty group keeps the box its
   class set. */
void obSetGroupBox()
{
    GlgCube box = ((GlgDrawable) this).box, element_box;
    GlgListNode node = type == 10 ? ((GlgList) this).start.next : null;
    boolean first = true;
    GlgObject element;
    int i;

    for( i = 0; i < GetSize(); ++i )
    {
	if( type == 9 )
	    element = (GlgObject) ((GlgDynArray) this).array[ i ];
	else
	{
	    element = (GlgObject) node.data;
	    node = node.next;
	}
	if( element.class_level < 3 )
	    continue;

	element_box = ((GlgDrawable) element).box;
	if( first )
	    box.CopyFrom( element_box );
	else
	{
	    box.p1.x = Math.min( box.p1.x, element_box.p1.x );
	    box.p1.y = Math.min( box.p1.y, element_box.p1.y );
	    box.p1.z = Math.min( box.p1.z, element_box.p1.z );
	    box.p2.x = Math.max( box.p2.x, element_box.p2.x );
	    box.p2.y = Math.max( box.p2.y, element_box.p2.y );
	    box.p2.z = Math.max( box.p2.z, element_box.p2.z );
	}
	first = false;
    }
}

/* Rebuilds the hierarchy of an object whose HI setup became invalid,
   keeping its parents. */
void obReSetupHI()
{
    GlgObject first_parent, parent_xforms = null, parent_vp = null;
    GlgMessage msg;

    first_parent = multi_parent ?
	(GlgObject) ((GlgDynArray) parent).array[ 0 ] : parent;

    // The xform vector and the viewport the parent passes to its children.
    if( first_parent != null )
    {
	if( first_parent.type == 13 )
	{
	    parent_xforms = ((GlgViewport) first_parent).concat_xf0;
	    parent_vp = first_parent;
	}
	else
	{
	    if( first_parent.class_level >= 1 && first_parent.type != 3 )
		parent_xforms = ((GlgXformed) first_parent).xformed_obj;
	    if( first_parent.class_level >= 2 )
		parent_vp = ((GlgViewported) first_parent).viewport;
	}
    }

    msg = GlgUtil.NewMessage( 7 );
    ((GlgSetupMessage) msg).object = first_parent;
    obResetSelf( msg );
    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }

    msg = GlgUtil.NewMessage( 5 );
    ((GlgSetupMessage) msg).object = first_parent;
    ((GlgHISetupMessage) msg).parent_xforms = parent_xforms;
    ((GlgHISetupMessage) msg).parent_vp = parent_vp;
    hi_valid = true;
    obHISetupSelf( msg );
    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }
}

/* Reset: a shared object stays set up while other parents hold it. */
int obReset( GlgMessage msg )
{
    GlgObject from_parent = ((GlgSetupMessage) msg).object;
    GlgMessage dl_msg;
    int res;

    if( !hi_setup )
	return 0;

    if( multi_parent && from_parent != null && obRemoveParent( from_parent ) )
	return 0;

    // Leave the draw list the object was added to.
    if( class_level >= 3 && ((GlgDrawable) this).draw_list != null )
    {
	dl_msg = GlgUtil.NewMessage( 17 );
	((GlgDrawListMessage) dl_msg).draw_object = ((GlgDrawable) this).draw_list;
	((GlgInterface) this).SendMessage( dl_msg );
	if( dl_msg != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ dl_msg.index ], dl_msg );
	    dl_msg.init();
	    dl_msg = null;
	}
    }

    res = obResetSelf( msg );

    hi_setup = false;
    hi_valid = false;
    parent = null;
    multi_parent = false;
    return res;
}

/* Resets the class part, the xforms and the generic attributes; the
   parents are kept. */
int obResetSelf( GlgMessage msg )
{
    GlgSetupMessage setup_msg = (GlgSetupMessage) msg;
    GlgObject saved_parent = setup_msg.object;
    GlgObject concat_xform = obGetConcatXform();
    int res;

    setup_msg.object = this;

    res = ((GlgInterface) this).SendMessage( msg );

    if( xform != null && type != 1 )
	xform.obSendMessage( msg );
    if( concat_xform != null )
	concat_xform.obSendMessage( msg );
    if( class_level >= 3 )
	obSetupParts( msg, true );

    setup_msg.object = saved_parent;

    if( class_level >= 1 )
	((GlgXformed) this).xformed_obj = null;
    if( class_level >= 2 )
	((GlgViewported) this).viewport = null;
    di_setup = false;
    setup_valid = false;
    di_created = false;
    return res;
}

/* Sends a setup or reset message to the generic attributes of a drawable.
   with_lists adds the aliases and the custom data. */
void obSetupParts( GlgMessage msg, boolean with_lists )
{
    GlgDrawable drawable = (GlgDrawable) this;

    if( drawable.visibility != null )
	drawable.visibility.obSendMessage( msg );
    if( drawable.history != null )
	drawable.history.obSendMessage( msg );
    if( drawable.extensions != null )
	drawable.extensions.obSendMessage( msg );

    if( with_lists )
    {
	if( drawable.aliases != null )
	    obTraverseArray( msg, drawable.aliases );

	if( drawable.custom_data != null &&
	    ( !drawable.no_custom_data_setup || msg.index == 7 ) )
	    obTraverseArray( msg, drawable.custom_data );
    }
}

/* Traversals reach the generic attributes the classes do not visit. */
void obTraverseParts( GlgMessage msg, boolean with_aliases )
{
    GlgDrawable drawable;

    if( xform != null && type != 1 )
	xform.obSendMessage( msg );

    if( class_level < 3 )
	return;

    drawable = (GlgDrawable) this;
    if( drawable.visibility != null )
	drawable.visibility.obSendMessage( msg );
    if( drawable.history != null )
	drawable.history.obSendMessage( msg );
    if( drawable.extensions != null )
	drawable.extensions.obSendMessage( msg );
    if( drawable.custom_data != null )
	drawable.custom_data.obSendMessage( msg );
    if( with_aliases && drawable.aliases != null )
	drawable.aliases.obSendMessage( msg );
}

/* Returns a new xform vector holding xform_obj at index. */
static GlgObject obCreateXformVector( GlgObject xform_obj, int index )
{
    GlgVector vector = new GlgVector( 1, 0 );

    vector.array[ index ] = xform_obj;
    return vector;
}

/* Returns the xform that concatenates the own xform with the parent's,
   or null if the HI setup made none. */
GlgObject obGetConcatXform()
{
    GlgObject xform_vector, concat;

    if( xform == null || type == 1 || class_level < 1 )
	return null;

    xform_vector = ((GlgXformed) this).xformed_obj;
    if( xform_vector == null )
	return null;

    if( type == 3 )
	concat = xform_vector;
    else
	concat = (GlgObject) ((GlgVector) xform_vector).array[ ((GlgXform) xform).role ];

    return concat != xform ? concat : null;
}

/* Adds a parent; a second parent turns parent into a list. */
void obAddParent( GlgObject new_parent )
{
    GlgObject list;

    if( new_parent == null || new_parent == parent )
	return;

    if( !multi_parent )
    {
	// An object set up as a root takes the first parent that sets it up.
	if( parent == null )
	{
	    parent = new_parent;
	    return;
	}

	list = new GlgDynArray( 10, 2, 0 );
	((GlgContainer) list).Add( parent, 0, 0, null, null );
	parent = list;
	multi_parent = true;
    }

    if( ((GlgContainer) parent).Find( new_parent, 0, 0, null, 0 ) == null )
	((GlgContainer) parent).Add( new_parent, 0, 0, null, null );
}

/* Removes old_parent from the parents list. Returns true if other
   parents remain. */
boolean obRemoveParent( GlgObject old_parent )
{
    GlgDynArray list = (GlgDynArray) parent;

    if( list.size <= 1 || ((GlgContainer) list).Find( old_parent, 0, 0, null, 0 ) == null )
	return false;

    ((GlgContainer) list).Delete( null, 3, 0, null, null );

    if( list.size == 1 )
    {
	parent = (GlgObject) list.array[ 0 ];
	multi_parent = false;
    }
    return true;
}

/* Change: invalidates the object and passes the change to its parents.
   Each parent sees the child on the path as changed_obj; a parent whose
   class part returns non-zero stops it, and so does until. */
int obChangeGen( GlgMessage msg, GlgObject until )
{
    GlgBaseChangeMessage ch_msg = (GlgBaseChangeMessage) msg;
    GlgObject changed = ch_msg.changed_obj;
    GlgObject parents;
    int res;
    int i;

    // At the origin changed_obj is null; other_obj keeps the origin along the path.
    if( changed == null && ch_msg.other_obj == null )
	ch_msg.other_obj = this;

    setup_valid = false;
    if( class_level >= 3 )
	dirty = true;

    res = ((GlgInterface) this).SendMessage( msg );

    if( res != 0 && changed != null || this == until || !hi_setup || parent == null )
	return res;

    parents = parent;
    ch_msg.changed_obj = this;
    if( !multi_parent )
	parents.obChangeGen( msg, until );
    else
	for( i = 0; i < ((GlgDynArray) parents).size; ++i )
	    ((GlgObject) ((GlgDynArray) parents).array[ i ]).obChangeGen( msg, until );
    ch_msg.changed_obj = changed;

    return res;
}

/* Starts a change at this object; it stops after reaching until. */
void obChangeUntilGen( GlgObject other, GlgObject until )
{
    GlgMessage msg;

    msg = GlgUtil.NewMessage( 19 );
    ((GlgBaseChangeMessage) msg).other_obj = other;
    obChangeGen( msg, until );
    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }
}

void obChangeUntil( GlgObject until )
{
    obChangeUntilGen( null, until );
}

/* Notifies the local viewport of a value changed by its handler. */
void obChangeLocalVP( GlgObject vp )
{
    obChangeUntil( vp );
}

/* Selection: the innermost selected objects are listed in second_obj. */
int obIsSelected( GlgMessage msg )
{
    GlgIsSelectedMessage sel_msg = (GlgIsSelectedMessage) msg;
    boolean listed = class_level >= 3 && type != 13;
    int size, res;

    if( class_level >= 3 && ( is_not_selectable != 0 || listed && !visible ) )
	return 0;

    size = sel_msg.second_obj == null ? 0 : ((GlgDynArray) sel_msg.second_obj).size;

    res = ((GlgInterface) this).SendMessage( msg );

    // An object is listed only when none of its children was.
    if( res != 0 && listed &&
	( sel_msg.second_obj == null ? 0 : ((GlgDynArray) sel_msg.second_obj).size ) == size )
    {
	if( sel_msg.second_obj == null )
	    sel_msg.second_obj = new GlgDynArray( 10, 0, 0 );
	((GlgContainer) sel_msg.second_obj).Add( this, 0, 0, null, null );
    }
    // A viewport answers 1 wherever the point lies: only the objects of its drawing count.
    return type == 13 ? 0 : res;
}

/* Control points: geometry data points reached by the message are
   collected in the message's object list. */
int obTraverseCP( GlgMessage msg )
{
    GlgCreateCPSelectionMessage cp_msg = (GlgCreateCPSelectionMessage) msg;
    int res;

    res = ((GlgInterface) this).SendMessage( msg );

    if( type == 3 && ((GlgDataPoint) this).type == 3 )
    {
	if( cp_msg.object == null )
	    cp_msg.object = new GlgDynArray( 10, 0, 0 );
	((GlgContainer) cp_msg.object).Add( this, 0, 0, null, null );
	++cp_msg.count;
    }

    if( xform != null && type != 1 )
	xform.obSendMessage( msg );

    return res;
}

/* Resource search. The object the message is sent to is the search root:
   its resources are the named objects below it, and a named object with
   HasResources hides its own named children. With create_attrs and no
   name, the resources are listed instead. */
int obFindResource( GlgMessage msg )
{
    GlgFindResMessage fr_msg = (GlgFindResMessage) msg;
    boolean root;
    int res;

    if( fr_msg.found_ptr != null )
	return 0;

    root = fr_msg.res_obj == null;
    if( root )
	fr_msg.res_obj = this;
    else if( name != null && !is_not_resource )
    {
	if( fr_msg.res_name != null && fr_msg.res_name.equals( name ) )
	{
	    fr_msg.found_ptr = this;
	    return 1;
	}

	if( fr_msg.res_name == null && fr_msg.create_attrs )
	    fr_msg.attr_list =
		GlgAttribute.AddDefAttribute( fr_msg.attr_list, name, GlgAttribute.obAddTail( this ) );

	if( has_resources )
	    return 0;
    }

    res = ((GlgInterface) this).SendMessage( msg );
    if( fr_msg.found_ptr == null )
	obTraverseParts( msg, false );

    // The aliases of the root name resources relative to it.
    if( root )
    {
	if( fr_msg.found_ptr == null && fr_msg.res_name != null && class_level >= 3 &&
	    ((GlgDrawable) this).aliases != null )
	    obTraverseArray( msg, ((GlgDrawable) this).aliases );
	fr_msg.res_obj = null;
    }
    return res;
}

/* Sends msg to every element of a list or a dynamic array. */
static int obTraverseArray( GlgMessage msg, GlgObject array )
{
    return GlgMessage.Traverse( array, msg );
}

/* Sends a traverse-all message that calls function at every object. */
void obTraverseObjects( int msg_type, GlgTraverseFunction function, Object data )
{
    GlgMessage msg;

    msg = GlgUtil.NewMessage( msg_type );
    ((GlgTraverseAllMessage) msg).function = function;
    ((GlgTraverseAllMessage) msg).functionArg = data;
    obSendMessage( msg );
    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }
}

/* Resets the object; with unreference, the references whose unloading
   is delayed are returned in a list. */
GlgObject obSoftResetLong( boolean unreference )
{
    GlgMessage msg;
    GlgObject delayed;

    msg = GlgUtil.NewMessage( 7 );
    ((GlgResetMessage) msg).sd_delay = unreference;
    obSendMessage( msg );
    delayed = ((GlgResetMessage) msg).delay_sd_array;
    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }
    return delayed;
}

/* Draw lists: the object is added to or removed from the list passed
   in the message, and remembers it. */
int obAddToDrawList( GlgMessage msg )
{
    GlgObject list = ((GlgDrawListMessage) msg).draw_object;

    if( list == null || ((GlgDrawable) this).draw_list == list )
	return 0;

    ((GlgContainer) list).Add( this, 0, 0, null, null );
    ((GlgDrawable) this).draw_list = list;
    return 0;
}

int obDeleteFromDrawList( GlgMessage msg )
{
    GlgObject list = ((GlgDrawListMessage) msg).draw_object;

    if( list == null )
	list = ((GlgDrawable) this).draw_list;

    if( list != null && ((GlgContainer) list).Find( this, 0, 0, null, 0 ) != null )
	((GlgContainer) list).Delete( null, 3, 0, null, null );

    ((GlgDrawable) this).draw_list = null;
    return 0;
}

/*----------------------------------------------------------------------
| Cloning
*/

/* Clones the object within a clone pass. */
GlgObject obClone( GlgMessage msg )
{
    GlgCloneMessage clone_msg = (GlgCloneMessage) msg;
    GlgDrawable src, dst;
    GlgDynArray copies;
    GlgObject copy;
    boolean mapped;
    int i;

    // A reused object is shared; a constrained clone (3) shares the data it may share.
    if( constraint == 2 || type == 2 && constraint == 0 && clone_msg.clone_type == 3 )
	return this;

    // Data and xforms reached twice in a pass get one copy, so constraints inside the copy hold.
    mapped = type == 2 || type == 6;
    if( mapped && clone_msg.rebind_array != null )
    {
	copies = (GlgDynArray) clone_msg.rebind_array;
	for( i = 0; i < copies.size; i += 2 )
	    if( copies.array[ i ] == this )
		return (GlgObject) copies.array[ i + 1 ];
    }

    copy = ((GlgInterface) this).Clone( msg );
    if( copy == null )
	return null;

    if( mapped )
    {
	if( clone_msg.rebind_array == null )
	    clone_msg.rebind_array = new GlgDynArray( 10, 0, 0 );
	((GlgContainer) clone_msg.rebind_array).Add( this, 0, 0, null, null );
	((GlgContainer) clone_msg.rebind_array).Add( copy, 0, 0, null, null );
    }

    // The class clones copy only their own parts; the base fields are copied here.
    copy.name = name;
    copy.has_resources = has_resources;
    copy.is_not_resource = is_not_resource;
    copy.is_not_selectable = is_not_selectable;
    copy.is_global = is_global;
    copy.xform_mt = xform_mt;
    copy.draw_mode = draw_mode;
    copy.constraint = constraint;
    copy.linked = linked;
    copy.attrState = attrState;
    copy.enabled = true;
    copy.visible = true;

    // A reference clones its xform itself.
    if( type != 1 )
	copy.xform = xform == null ? null : xform.obClone( msg );

    if( class_level >= 3 && copy.class_level >= 3 )
    {
	src = (GlgDrawable) this;
	dst = (GlgDrawable) copy;

	dst.visibility = src.visibility == null ? null : src.visibility.obClone( msg );
	dst.history = src.history == null ? null : src.history.obClone( msg );
	dst.extensions = src.extensions == null ? null : src.extensions.obClone( msg );
	dst.custom_data = src.custom_data == null ? null : src.custom_data.obClone( msg );
	dst.aliases = src.aliases == null ? null : src.aliases.obClone( msg );
	dst.no_custom_data_setup = src.no_custom_data_setup;
	dst.data_slot = src.data_slot;
	if( dst.box == null )
	    dst.box = new GlgCube();
    }

    return copy;
}

/* Top-level clone: one clone pass of the given type. */
GlgObject obCloneTop( int clone_type, GlgObject owner )
{
    GlgMessage msg;
    GlgObject copy;

    msg = GlgUtil.NewMessage( 2 );
    ((GlgCloneMessage) msg).clone_type = clone_type;
    ((GlgCloneMessage) msg).rebind = owner != null;
    ((GlgCloneMessage) msg).rebind_array = null;

    copy = obClone( msg );

    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }
    return copy;
}

/*----------------------------------------------------------------------
| Tags, resources, parents
*/

/* Cached tag array of a drawable, if one is kept. */
GlgObject obGetTagArray()
{
    return class_level >= 3 ? ((GlgDrawable) this).tag_array : null;
}

/* Collects the tagged data values below the object. With unique, a data
   value reached several times is listed once; with first_only, the first
   tag found is returned instead of the list. Every caller passes false
   as the last argument, which selects nothing here. */
GlgObject obCreateTagList( String tag_name, boolean unique, boolean first_only,
			   boolean reserved )
{
    GlgFindTagsMessage ft_msg;
    GlgObject result;

    ft_msg = (GlgFindTagsMessage) GlgUtil.NewMessage( 34 );
    ft_msg.res_name = tag_name;
    ft_msg.set_flags = unique;
    ft_msg.tag_obj = first_only ? null : new GlgList( 10 );

    obSendMessage( ft_msg );

    result = first_only ? ft_msg.found_ptr : ft_msg.tag_obj;

    // A unique search clears the marks it set.
    if( ft_msg.added_tag )
    {
	ft_msg.clear_flags = true;
	ft_msg.set_flags = false;
	ft_msg.found_ptr = null;
	obSendMessage( ft_msg );
    }

    if( ft_msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ ft_msg.index ], ft_msg );
	ft_msg.init();
	ft_msg = null;
    }

    if( result != null && !first_only && ((GlgList) result).size == 0 )
	result = null;

    return result;
}

/* Called by a data value with a matching tag. */
void obAddTag( GlgMessage msg )
{
    GlgFindTagsMessage ft_msg = (GlgFindTagsMessage) msg;

    if( ft_msg.set_flags )
    {
	if( visited )
	    return;
	visited = true;
    }

    if( ft_msg.tag_obj != null )
	((GlgContainer) ft_msg.tag_obj).Add( this, 0, 0, null, null );
    else if( ft_msg.found_ptr == null )
	ft_msg.found_ptr = this;
}

/* Drops the cached tag arrays of the parents. With flush_self, the
   object's own is dropped too. */
void obFlushParentTags( boolean flush_self )
{
    GlgObject parents;
    int i;

    if( flush_self && class_level >= 3 )
	((GlgDrawable) this).tag_array = null;

    if( !hi_setup || parent == null )
	return;

    parents = parent;
    if( !multi_parent )
	parents.obFlushParentTags( true );
    else
	for( i = 0; i < ((GlgDynArray) parents).size; ++i )
	    ((GlgObject) ((GlgDynArray) parents).array[ i ]).obFlushParentTags( true );
}

/* Called before the name or the resource flags change: lookups cached
   by the parents no longer hold. */
void obDeleteResources()
{
    obFlushParentTags( false );
}

/* Returns a list of the object's resources for browsing: named objects,
   default attributes and aliases, each as a named entry. */
GlgObject obCreateResourceList( boolean named, boolean defaults, boolean aliases,
				boolean check_tail )
{
    GlgFindResMessage fr_msg;
    GlgObject list = null;

    if( named )
    {
	fr_msg = (GlgFindResMessage) GlgUtil.NewMessage( 33 );
	fr_msg.create_attrs = true;
	obSendMessage( fr_msg );
	list = fr_msg.attr_list;
	if( fr_msg != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ fr_msg.index ], fr_msg );
	    fr_msg.init();
	    fr_msg = null;
	}
    }

    if( defaults )
	list = GlgUtil.cpCreateConcat( list, GlgAttribute.obGetBrowseAttrList( this, check_tail ) );

    if( aliases && class_level >= 3 && ((GlgDrawable) this).aliases != null )
    {
	fr_msg = (GlgFindResMessage) GlgUtil.NewMessage( 33 );
	fr_msg.create_attrs = true;
	fr_msg.res_obj = this;
	fr_msg.attr_list = list;
	obTraverseArray( fr_msg, ((GlgDrawable) this).aliases );
	list = fr_msg.attr_list;
	if( fr_msg != null )
	{
	    GlgUtil.FreeCacheObject( GlgGlobal.message_array[ fr_msg.index ], fr_msg );
	    fr_msg.init();
	    fr_msg = null;
	}
    }

    return list;
}

/* Returns [ object, parent, ..., root ]: the object first and root last. */
GlgObject obCreateParentSelection( GlgObject root )
{
    GlgObject list = new GlgDynArray( 10, 0, 0 );
    GlgObject object = this;

    ((GlgContainer) list).Add( object, 0, 0, null, null );

    while( object != root && object.hi_setup &&
	   ( object = GlgHUtil.obGetParent( object ) ) != null )
	((GlgContainer) list).Add( object, 0, 0, null, null );

    return list;
}

GlgObject obCPCreate()
{
    return obCreatePointList( 24 );
}

/* Collects the control points (24) or all geometry points (26). */
GlgObject obCreatePointList( int msg_type )
{
    GlgMessage msg;
    GlgObject list;

    msg = GlgUtil.NewMessage( msg_type );
    obSendMessage( msg );
    list = ((GlgCreateCPSelectionMessage) msg).object;
    if( msg != null )
    {
	GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
	msg.init();
	msg = null;
    }
    return list;
}

/* Tests the match_type bits: 1 object type, 2 object name, 4 resource
   name, 8 object id, 16 custom match. A match is stored in found_object,
   which becomes a list when more than one object matches. */
static boolean obMatchObject( GlgObject object, GlgFindMatchingObjectsData data )
{
    int match_type = data.match_type;
    GlgObject list;

    if( match_type == 0 )
	return false;

    if( ( match_type & 1 ) != 0 && object.type != data.object_type )
	return false;

    if( ( match_type & 2 ) != 0 &&
	( object.name == null || !GlgExp.PatternMatch( data.object_name, object.name, null ) ) )
	return false;

    if( ( match_type & 4 ) != 0 &&
	( object.name == null || object.is_not_resource ||
	  !GlgExp.PatternMatch( data.resource_name, object.name, null ) ) )
	return false;

    if( ( match_type & 8 ) != 0 && object != data.object_id )
	return false;

    if( ( match_type & 16 ) != 0 &&
	( data.custom_match == null || !data.custom_match.Action( object ) ) )
	return false;

    if( data.found_object == null )
	data.found_object = object;
    else
    {
	if( !data.found_multiple )
	{
	    list = new GlgDynArray( 10, 0, 0 );
	    ((GlgContainer) list).Add( data.found_object, 0, 0, null, null );
	    data.found_object = list;
	    data.found_multiple = true;
	}
	((GlgContainer) data.found_object).Add( object, 0, 0, null, null );
    }
    return true;
}

/*----------------------------------------------------------------------
| Global functions
*/

public static void Init()
{
    GlgGlobal.Init();
}

static void Lock( int lock_id, boolean try_once )
{
    GlgGlobal.thread_lock_obj.Lock( lock_id, try_once );
}

static void Unlock()
{
    GlgGlobal.thread_lock_obj.Unlock();
}

/* A null handler installs the default one. */
public static void SetErrorHandler( GlgErrorHandler handler )
{
    GlgGlobal.SetErrorHandler( handler );
}

/* Forms the GIS objects' map URLs and gets their map data; null restores the default requests. */
public static void SetCustomGISCallback( GlgCustomGISCallback callback )
{
    GlgGIS.GetMapCallback = callback;
}

public static void Bell()
{
    if( GlgGlobal.toolkit != null )
	GlgGlobal.toolkit.beep();
    else
	Toolkit.getDefaultToolkit().beep();
}

public static String CreateIndexedName( String name, int index )
{
    return GlgUtil.CreateIndexedName( name, index );
}

/* Shows a notice window with the two strings as they are given. With
   timed, a timer hides it after five seconds. Without a display, the
   strings are printed. */
static void Display( String title, String text, boolean timed )
{
    final Frame frame;
    GlgObjectCallback callback;
    javax.swing.Timer timer;

    if( GraphicsEnvironment.isHeadless() )
    {
	System.out.println( title );
	System.out.println( text );
	return;
    }

    frame = new Frame( title );
    frame.setLayout( new GridLayout( 2, 1 ) );
    frame.add( new Label( title, Label.CENTER ) );
    frame.add( new Label( text, Label.CENTER ) );
    frame.addWindowListener( new WindowAdapter()
    {
	public void windowClosing( WindowEvent e )
	{
	    frame.setVisible( false );
	}
    } );
    frame.pack();
    frame.setLocationRelativeTo( null );
    frame.setVisible( true );

    if( timed )
    {
	callback = new GlgObjectCallback();
	callback.frame = frame;
	timer = new javax.swing.Timer( 5000, callback );
	timer.setRepeats( false );
	callback.timer = timer;
	StoredDisplayCB = callback;
	timer.start();
    }
}

/*----------------------------------------------------------------------
| Loading and saving
*/

/* source_type: 0 - file, 1 - URL or class path resource starting with '/' */
static GlgObject obLoad( String name, int source_type )
{
    return GlgStream.stLoadObject( name, source_type );
}

public static GlgObject LoadObject( String name, int is_resource )
{
    return obLoad( name, is_resource != 0 || GlgUtil.CreateURL( name ) != null ? 1 : 0 );
}

public static GlgObject LoadWidget( String name, int is_resource )
{
    GlgObject object = LoadObject( name, is_resource );

    return object == null ? null : LoadWidget( object );
}

/* Returns the $Widget object of a drawing. */
public static GlgObject LoadWidget( GlgObject object )
{
    GlgObject widget;

    if( "$Widget".equals( object.name ) )
	return object;

    widget = (GlgObject) GlgResUtil.obGetTypedResourceGen( object, "$Widget", 4,
							   false, false, false );
    if( widget == null )
	GlgGlobal.ErrorHandler( "Can't find $Widget object.", false );

    return widget;
}

public boolean SaveObject( String file )
{
    return GlgStream.stSaveObject( this, file );
}

/*----------------------------------------------------------------------
| Hierarchy and drawing
*/

public void SetupHierarchy()
{
    GlgHUtil.obSetup( this );
}

public void ResetHierarchy()
{
    if( hi_setup )
	GlgHUtil.obPartialResetLong( this, false );
}

public void InitialDraw()
{
    if( obIsViewport( "InitialDraw" ) )
	((GlgViewport) this).vpInitialDraw();
}

/* Updates the viewport, or the viewport the object is drawn in. */
public void Update()
{
    GlgObject vp;

    if( type == 13 )
	vp = this;
    else if( class_level >= 2 || type == 2 || type == 3 )
	vp = GlgViewport.obGetViewport( this );
    else
	vp = null;

    if( vp == null )
    {
	GlgGlobal.ErrorHandler( "Update: no viewport.", false );
	return;
    }
    ((GlgViewport) vp).vpUpdateDraw();
}

public void Reset()
{
    if( obIsViewport( "Reset" ) )
	((GlgViewport) this).vpReset();
}

/* Prints the viewport into a PostScript file. */
public boolean Print( String file, double x, double y, double width, double height,
		      boolean portrait, boolean stretch )
{
    if( !obIsViewport( "Print" ) )
	return false;

    return ((GlgViewport) this).vpPrint( 2, file, x, y, width, height, portrait, stretch );
}

/* Sets the listener of a viewport: 1 input, 2 select, 3 trace, 8 trace2.
   Returns the previous listener. */
public Object AddListener( int listener_type, Object listener )
{
    GlgViewport vp;
    Object old;

    if( !obIsViewport( "AddListener" ) )
	return null;

    vp = (GlgViewport) this;
    switch( listener_type )
    {
      case 1:
	old = vp.input_callback;
	vp.input_callback = (GlgInputListener) listener;
	vp.input_callback_vp = listener != null ? this : null;
	return old;

      case 2:
	old = vp.select_callback;
	vp.select_callback = (GlgSelectListener) listener;
	vp.select_callback_vp = listener != null ? this : null;
	return old;

      case 3:
	old = vp.trace_callback;
	vp.trace_callback = (GlgTraceListener) listener;
	vp.trace_callback_vp = listener != null ? this : null;
	return old;

      case 8:
	old = vp.trace2_callback;
	vp.trace2_callback = (GlgTraceListener) listener;
	vp.trace2_callback_vp = listener != null ? this : null;
	return old;

      case 7:
	old = vp.custom_draw_callback;
	vp.custom_draw_callback = (GlgCustomDrawListener) listener;
	return old;

      default:
	GlgGlobal.ErrorHandler( "Invalid listener type.", false );
	return null;
    }
}

/* Zooms the viewport, or the named child viewport. */
public boolean SetZoom( String res_name, char zoom_type, double value )
{
    GlgObject vp = ( res_name == null ) ? this : GetResourceObject( res_name );

    if( vp == null || !vp.obIsViewport( "SetZoom" ) )
	return false;

    return GlgXScreen.vpSetZoom( vp, zoom_type, value, null );
}

/* Reports an error for objects that are not viewports. */
boolean obIsViewport( String function )
{
    if( type == 13 )
	return true;

    GlgGlobal.ErrorHandler( function + ": the object is not a viewport.", false );
    return false;
}

/* Converts between the world coordinates of the drawing (own_vp) or of
   the object, and the screen coordinates. */
public void WorldToScreen( boolean own_vp, GlgPoint in_point, GlgPoint out_point )
{
    GlgObject matrix = obGetCoordMatrix( own_vp );

    if( matrix != null )
	((GlgMatrix) matrix).mtTransformGPoint( in_point, out_point );
}

public void ScreenToWorld( boolean own_vp, GlgPoint in_point, GlgPoint out_point )
{
    GlgObject matrix = obGetCoordMatrix( own_vp );
    GlgObject inversed;

    if( matrix == null )
	return;

    inversed = ((GlgMatrix) matrix).mtCreateInversed();
    ((GlgMatrix) inversed).mtTransformGPoint( in_point, out_point );
    GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, inversed );
    ((GlgMatrix) inversed).init();
}

/* The world to screen matrix of the viewport's drawing or of the object. */
GlgObject obGetCoordMatrix( boolean own_vp )
{
    GlgObject vp, xforms = null;

    if( own_vp )
    {
	vp = ( type == 13 ) ? this : GlgViewport.obGetViewport( this );
	if( vp != null )
	    xforms = ((GlgXformed) ((GlgViewport) vp).drawn_obj).xformed_obj;
    }
    else if( class_level >= 1 )
	xforms = ((GlgXformed) this).xformed_obj;

    if( xforms != null && xforms.type == 7 )
	xforms = (GlgObject) ((GlgVector) xforms).array[ 1 ];

    if( xforms == null || ((GlgXform) xforms).matrix == null )
    {
	GlgGlobal.ErrorHandler( "No coordinate transformation: setup the object first.", false );
	return null;
    }
    return ((GlgXform) xforms).matrix;
}

/*----------------------------------------------------------------------
| Copying, xforms, constraints
*/

/* A full copy. */
public GlgObject CopyObject()
{
    return obCloneTop( 1, null );
}

public GlgObject CloneObject( int clone_type )
{
    return obCloneTop( clone_type, null );
}

/* Sets the xform; a set-up object is reset with the old xform and set up
   again with the new one. */
public boolean SetXform( GlgObject new_xform )
{
    GlgObject setup_parent = null;
    boolean was_setup = hi_setup;
    boolean result;

    if( was_setup )
    {
	setup_parent = GlgHUtil.obGetParent( this );
	GlgHUtil.obPartialResetLong( this, false );
    }

    result = GlgAttribute.obSetGenAttribute( this, 2, 1, new_xform );

    if( was_setup )
	GlgHUtil.obPartialSetup( this, setup_parent );

    return result;
}

public GlgObject GetParent()
{
    return GlgHUtil.obGetParent( this );
}

public int GetNumParents()
{
    if( parent == null )
	return 0;

    return multi_parent ? ((GlgDynArray) parent).size : 1;
}

/* Inverts a matrix, or the matrix of a matrix xform. */
public void Inverse()
{
    GlgObject matrix, inversed;

    if( type == 4 )
	matrix = this;
    else if( type == 6 && ((GlgXform) this).type == 5 )
	matrix = ((GlgXform) this).obj1;
    else
    {
	GlgGlobal.ErrorHandler( "Inverse: the object is not a matrix or a matrix xform.", false );
	return;
    }

    inversed = ((GlgMatrix) matrix).mtCreateInversed();
    ((GlgMatrix) matrix).CopyMatrix( inversed );
    GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, inversed );
    ((GlgMatrix) inversed).init();

    if( matrix.hi_setup )
	GlgMessage.msChange( matrix );
    else if( hi_setup )
	GlgMessage.msChange( this );
}

/* Constrains a data point (or every data point holding a data value) to
   the data value of constraint_obj. */
public boolean ConstrainObject( GlgObject constraint_obj )
{
    GlgObject value, new_value;

    if( constraint_obj == null || ( type != 2 && type != 3 ) )
    {
	GlgGlobal.ErrorHandler( "ConstrainObject: data objects only.", false );
	return false;
    }

    new_value = ( constraint_obj.type == 3 ) ?
	((GlgDataPoint) constraint_obj).data_obj : constraint_obj;
    value = ( type == 3 ) ? ((GlgDataPoint) this).data_obj : this;

    if( new_value.type != 2 ||
	((GlgDataValue) new_value).type != ((GlgDataValue) value).type )
    {
	GlgGlobal.ErrorHandler( "ConstrainObject: different data types.", false );
	return false;
    }

    if( type == 3 )
    {
	if( value.hi_setup )
	    GlgHUtil.ReplaceOneDV( this, value, new_value, false );
	else
	    ((GlgDataPoint) this).data_obj = new_value;
    }
    else
    {
	if( !hi_setup )
	{
	    GlgGlobal.ErrorHandler( "ConstrainObject: setup the data object first.", false );
	    return false;
	}
	GlgHUtil.ReplaceDV( this, new_value, false );
    }
    return true;
}

/* Gives a data point a data value of its own; for a shared data value,
   every data point but the first gets its own copy. */
public boolean UnconstrainObject()
{
    GlgObject parents;
    int i;

    switch( type )
    {
      case 3:
	obUnconstrainPoint( this );
	return true;

      case 2:
	if( !hi_setup || !multi_parent )
	    return true;

	parents = GlgUtil.cpFlatClone( parent, false );
	for( i = 1; i < ((GlgDynArray) parents).size; ++i )
	    obUnconstrainPoint( (GlgObject) ((GlgDynArray) parents).array[ i ] );
	return true;

      default:
	GlgGlobal.ErrorHandler( "UnconstrainObject: data objects only.", false );
	return false;
    }
}

static void obUnconstrainPoint( GlgObject point )
{
    GlgObject value = ((GlgDataPoint) point).data_obj;
    GlgObject copy = value.obCloneTop( 1, null );

    if( value.hi_setup && point.hi_setup )
	GlgHUtil.ReplaceOneDV( point, value, copy, false );
    else
	((GlgDataPoint) point).data_obj = copy;
}

/* Resets the object for editing; the returned handle is passed to
   ReleaseObject to set it up again. */
public GlgObject SuspendObject()
{
    GlgObject handle;

    if( !hi_setup )
	return null;

    handle = GlgHUtil.obGetParent( this );
    GlgHUtil.obPartialResetLong( this, false );
    return handle;
}

public void ReleaseObject( GlgObject handle )
{
    GlgHUtil.obPartialSetup( this, handle );
}

/* Moves the object's points by dx, dy, dz in coord_system. */
public boolean MoveObjectBy( int coord_system, double dx, double dy, double dz )
{
    GlgMatrix matrix;

    if( !hi_setup )
    {
	GlgGlobal.ErrorHandler( "MoveObjectBy: setup the object first.", false );
	return false;
    }

    matrix = GlgMatrix.CreateMatrix( 1, null, null, null );
    matrix.array[ 0 ][ 3 ] = dx;
    matrix.array[ 1 ][ 3 ] = dy;
    matrix.array[ 2 ][ 3 ] = dz;
    matrix.type = 2;   /* translation */

    GlgUtil.ScreenXformObject( new GlgXform( 1, 5, matrix, null ), this, null, coord_system );
    return true;
}

/* Scales the object's points around center. */
public boolean ScaleObject( int coord_system, GlgPoint center, double sx, double sy,
			    double sz )
{
    GlgMatrix matrix;

    if( !hi_setup )
    {
	GlgGlobal.ErrorHandler( "ScaleObject: setup the object first.", false );
	return false;
    }

    matrix = GlgMatrix.CreateMatrix( 1, null, null, null );
    matrix.array[ 0 ][ 0 ] = sx;
    matrix.array[ 1 ][ 1 ] = sy;
    matrix.array[ 2 ][ 2 ] = sz;
    matrix.array[ 0 ][ 3 ] = center.x * ( 1. - sx );
    matrix.array[ 1 ][ 3 ] = center.y * ( 1. - sy );
    matrix.array[ 2 ][ 3 ] = center.z * ( 1. - sz );
    matrix.type = 3;   /* scale */

    GlgUtil.ScreenXformObject( new GlgXform( 1, 5, matrix, null ), this, null, coord_system );
    return true;
}

/* Type 0 returns the control points, any other type all geometry points. */
public GlgObject CreatePointArray( int point_type )
{
    return obCreatePointList( point_type == 0 ? 24 : 26 );
}

/*----------------------------------------------------------------------
| Containers
*/

/* Only containers have a size; containers override this. */
public int GetSize()
{
    GlgGlobal.ErrorHandler( "GetSize: the object is not a container.", false );
    return 0;
}

/* The object as a container, or null after an error. */
GlgContainer obContainer()
{
    if( this instanceof GlgContainer )
	return (GlgContainer) this;

    GlgGlobal.ErrorHandler( "The object is not a container.", false );
    return null;
}

/* The array or list that holds the elements. */
GlgObject obGetElementArray()
{
    switch( type )
    {
      case 13: return ((GlgViewport) this).drawn_obj.obGetElementArray();
      case 8:  return ((GlgPolygon) this).pt_array;
      case 30: return ((GlgEdge) this).pt_array;
      case 31: return ((GlgSpline) this).pt_array;
      default: return this;
    }
}

/* Adds an element at the position; in a set-up group it is set up too. */
boolean obAddElement( Object element, int mode, int position )
{
    GlgContainer container = obContainer();
    GlgObject group;

    if( container == null || !container.Add( element, mode, position, null, null ) )
	return false;

    group = ( type == 13 ) ? ((GlgViewport) this).drawn_obj : this;
    if( element instanceof GlgObject && group.hi_setup )
    {
	GlgHUtil.obPartialHISetup( (GlgObject) element, group );
	if( group.di_setup )
	    GlgHUtil.obPartialDISetup( (GlgObject) element, group );
    }
    return true;
}

/* Deletes the element at the position; in a set-up group it is reset
   first. */
boolean obDeleteElement( Object element, int mode, int position )
{
    GlgContainer container = obContainer();
    GlgObject group;

    if( container == null )
	return false;

    group = ( type == 13 ) ? ((GlgViewport) this).drawn_obj : this;
    if( element instanceof GlgObject && group.hi_setup )
	GlgHUtil.obPartialResetLong( (GlgObject) element, false );

    return container.Delete( null, mode, position, null, null );
}

boolean obCheckIndex( int index )
{
    if( index >= 0 && index < GetSize() )
	return true;

    GlgGlobal.ErrorHandler( "Invalid element index.", false );
    return false;
}

/* An index equal to the size appends. The position is made current, and
   the element goes before it. */
public boolean AddObjectAt( Object element, int index )
{
    if( obContainer() == null )
	return false;

    if( index == GetSize() )
	return obAddElement( element, 0, 0 );

    if( !obCheckIndex( index ) )
	return false;

    ((GlgContainer) this).FindBy( index, 0, null );
    return obAddElement( element, 3, 0 );
}

/* where: 0, 1 - end, 2 - start, 3 - current; position 2 - after. */
public boolean AddObject( Object element, int where, int position )
{
    return obAddElement( element, where, position );
}

public boolean DeleteObjectAt( int index )
{
    if( obContainer() == null || !obCheckIndex( index ) )
	return false;

    return obDeleteElement( ((GlgContainer) this).FindBy( index, 0, null ), 3, 0 );
}

/* where: 0, 1 - end, 2 - start, 3 - current. */
public boolean DeleteObject( int where, int position )
{
    GlgObject array;
    Object element;
    int size;

    if( obContainer() == null || ( size = GetSize() ) == 0 )
	return false;

    switch( where )
    {
      case 0:
      case 1:
	element = ((GlgContainer) this).FindBy( size - 1, 0, null );
	break;

      case 2:
	element = ((GlgContainer) this).FindBy( 0, 0, null );
	break;

      case 3:
	array = obGetElementArray();
	if( array.type == 10 )
	    element = ((GlgList) array).current_index.data;
	else if( ((GlgDynArray) array).current_index >= 0 &&
		 ((GlgDynArray) array).current_index < size )
	    element = ((GlgDynArray) array).array[ ((GlgDynArray) array).current_index ];
	else
	    element = null;

	if( element == null )
	{
	    GlgGlobal.ErrorHandler( "DeleteObject: no current element.", false );
	    return false;
	}
	break;

      default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return false;
    }

    return obDeleteElement( element, where, position );
}

public boolean ContainsObject( Object element )
{
    GlgContainer container = obContainer();

    return container != null && container.Find( element, 0, 0, null, 0 ) != null;
}

public Object GetElement( int index )
{
    GlgContainer container = obContainer();

    if( container == null || !obCheckIndex( index ) )
	return null;

    return container.FindBy( index, 0, null );
}

/* Returns the index of the element, or -1. */
public int GetIndex( Object element )
{
    GlgContainer container = obContainer();
    int size, i;

    if( container == null )
	return -1;

    size = container.GetSize();
    for( i = 0; i < size; ++i )
	if( container.FindBy( i, 0, null ) == element )
	    return i;

    return -1;
}

public GlgObject GetNamedObject( String object_name )
{
    GlgContainer container = obContainer();

    if( container == null )
	return null;

    return (GlgObject) container.Find( object_name, 0, 0, null, 2 );
}

/* Moves the element at from_index to to_index. */
public boolean ReorderElement( int from_index, int to_index )
{
    GlgContainer container = obContainer();
    Object element;

    if( container == null || !obCheckIndex( from_index ) || !obCheckIndex( to_index ) )
	return false;

    element = container.FindBy( from_index, 0, null );
    container.Delete( null, 3, 0, null, null );

    if( to_index == container.GetSize() )
	container.Add( element, 0, 0, null, null );
    else
    {
	container.FindBy( to_index, 0, null );
	container.Add( element, 3, 0, null, null );
    }

    if( hi_setup )
	GlgMessage.msChange( this );
    return true;
}

/* Starts an iteration over the elements. */
public void SetStart()
{
    GlgObject array;

    if( obContainer() == null )
	return;

    array = obGetElementArray();
    switch( array.type )
    {
      case 10: ((GlgList) array).current_index = ((GlgList) array).start; break;
      case 9:  ((GlgDynArray) array).current_index = -1; break;
      case 7:  ((GlgVector) array).curr_index = -1; break;
      default: GlgGlobal.ErrorHandler( "Invalid default case.", true );
    }
}

/* Returns the next element, or null after the last one. */
public Object Iterate()
{
    GlgObject array;

    if( obContainer() == null )
	return null;

    array = obGetElementArray();
    switch( array.type )
    {
      case 10:
	if( ((GlgList) array).current_index == ((GlgList) array).end ||
	    ((GlgList) array).current_index.next == ((GlgList) array).end )
	    return null;
	return ((GlgList) array).lsGetElemSetNext();

      case 9:
	if( ((GlgDynArray) array).current_index + 1 >= ((GlgDynArray) array).size )
	    return null;
	return ((GlgDynArray) array).array[ ++((GlgDynArray) array).current_index ];

      case 7:
	if( ((GlgVector) array).curr_index + 1 >= ((GlgVector) array).n_elem )
	    return null;
	return ((GlgVector) array).array[ ++((GlgVector) array).curr_index ];

      default:
	GlgGlobal.ErrorHandler( "Invalid default case.", true );
	return null;
    }
}

/*----------------------------------------------------------------------
| Resources
*/

public GlgObject GetResourceObject( String res_name )
{
    return (GlgObject) GlgResUtil.obGetTypedResourceGen( this, res_name, 4, true, false, false );
}

/* Also returns the Java objects of a screen, such as its Widget or Shell. */
public Object GetResource( String res_name )
{
    return GlgResUtil.obGetTypedResourceGen( this, res_name, 4, true, false, false );
}

public boolean HasResourceObject( String res_name )
{
    return GlgResUtil.obGetTypedResourceGen( this, res_name, 4, false, false, false ) != null;
}

/* The value comes in a cached GlgDouble that the caller returns to
   GlgGlobal.double_array. */
public GlgDouble GetDResourceObj( String res_name )
{
    return (GlgDouble) GlgResUtil.obGetTypedResourceGen( this, res_name, 2, true, false, false );
}

public Double GetDResource( String res_name )
{
    GlgDouble double_obj = GetDResourceObj( res_name );
    double value;

    if( double_obj == null )
	return null;

    value = double_obj.dvalue;
    GlgUtil.FreeCacheObject( GlgGlobal.double_array, double_obj );
    double_obj.dvalue = 0.;
    return Double.valueOf( value );
}

public String GetSResource( String res_name )
{
    return (String) GlgResUtil.obGetTypedResourceGen( this, res_name, 1, true, false, false );
}

public GlgPoint GetGResource( String res_name )
{
    return (GlgPoint) GlgResUtil.obGetTypedResourceGen( this, res_name, 3, true, false, false );
}

public boolean SetDResource( String res_name, double value )
{
    return SetDResource( res_name, value, false );
}

/* if_changed: the change is sent only if the value differs. */
public boolean SetDResource( String res_name, double value, boolean if_changed )
{
    return GlgResUtil.obSetTypedResourceGen( this, res_name, 2, value, if_changed, false );
}

public boolean SetSResource( String res_name, String value )
{
    return SetSResource( res_name, value, false );
}

public boolean SetSResource( String res_name, String value, boolean if_changed )
{
    return GlgResUtil.obSetTypedResourceGen( this, res_name, 1, value, if_changed, false );
}

public boolean SetGResource( String res_name, double x, double y, double z )
{
    return SetGResource( res_name, x, y, z, false );
}

public boolean SetGResource( String res_name, double x, double y, double z,
			     boolean if_changed )
{
    GlgPoint point = GlgUtil.NewPointValue( x, y, z );
    boolean result;

    result = GlgResUtil.obSetTypedResourceGen( this, res_name, 3, point, if_changed, false );
    GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, point );
    return result;
}

public boolean SetSResourceFromD( String res_name, String format, double value )
{
    return SetSResourceFromD( res_name, format, value, false );
}

public boolean SetSResourceFromD( String res_name, String format, double value,
				  boolean if_changed )
{
    return SetSResource( res_name, GlgUtil.printf( format, value ), if_changed );
}

public boolean SetResourceObject( String res_name, GlgObject value )
{
    return GlgResUtil.obSetOAttribute( this, res_name, value );
}

public boolean SetResourceFromObject( String res_name, GlgObject source )
{
    return GlgResUtil.obSetResourceFromObjectGen( this, res_name, source, false, false );
}

/* Tags */

public GlgDouble GetDTagObj( String tag_name )
{
    return GlgResUtil.obGetDTag( this, tag_name );
}

public String GetSTag( String tag_name )
{
    return GlgResUtil.obGetSTag( this, tag_name );
}

public GlgPoint GetGTag( String tag_name )
{
    return GlgResUtil.obGetGTag( this, tag_name );
}

public boolean SetDTag( String tag_name, double value, boolean if_changed )
{
    return GlgResUtil.obSetDTag( this, tag_name, value, if_changed );
}

public boolean SetSTag( String tag_name, String value, boolean if_changed )
{
    return GlgResUtil.obSetSTag( this, tag_name, value, if_changed );
}

public boolean SetGTag( String tag_name, GlgPoint value, boolean if_changed )
{
    return GlgResUtil.obSetGTag( this, tag_name, value, if_changed );
}

public boolean SetSTagFromD( String tag_name, String format, double value,
			     boolean if_changed )
{
    return SetSTag( tag_name, GlgUtil.printf( format, value ), if_changed );
}

public boolean HasTagObject( String tag_name )
{
    return obCreateTagList( tag_name, false, true, false ) != null;
}

} // End GlgObject
