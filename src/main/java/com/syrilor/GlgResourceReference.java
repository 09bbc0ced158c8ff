/*
 * Represents a named reference inside an object hierarchy that maps from_name either to a fixed
 * object (link_type 1) or to a resource path to_name that is looked up later (link_type 0).
 * SendMessage routes each message by its index to a handler. The setup handler resolves to_name
 * against the parent and stores the result in object. The reset handler clears that result again.
 * Lookups by name answer with the stored object, or resolve to_name when none is stored.
 * Read/write serializes the four fields in a fixed order.
 */
package com.syrilor;

public class GlgResourceReference extends GlgObject implements GlgInterface
{
    String           from_name;
    String           to_name;
    byte             link_type;
    GlgObject        object;

/**
 * link_type is derived from the object argument: a non-null object gives 1, a fixed link, and null
 * gives 0, which leaves object to be resolved from to_name during setup.
 */
public GlgResourceReference( String _from_name, String _to_name,
			     GlgObject _object )
{
    type = 17;
    class_level = 0;
    obCreate();

    from_name = _from_name;
    to_name = _to_name;
    object = _object;
    link_type = (byte) ( _object != null ? 1 : 0 );
}

/**
 * Only a fixed link passes its object on, so cloning a link_type 0 reference yields another
 * unresolved reference that must be set up again.
 */
public GlgObject Clone( GlgMessage msg )
{
  return new GlgResourceReference
                   ( from_name, to_name, link_type == 1 ? object : null );
}

/**
 * A link with a fixed object under the name from_name; the link itself is found by name.
 */
static GlgObject obCreateHardLink( GlgObject _object, String _from_name,
				   String name )
{
    GlgResourceReference link =
      new GlgResourceReference( _from_name, null, _object );

    link.link_type = 1;
    link.name = name;
    return link;
}

/**
 * The constructor reads the fields from the stream, then drops any object read for a link_type 0
 * reference, because setup resolves that object afresh.
 */
GlgResourceReference( GlgMessage msg )
{
    type = 17;
    class_level = 0;

    rrReadWrite( msg );
    if( link_type == 0 )
	object = null;
}

/**
 * The field order (from_name, to_name, link_type, then an object slot) must stay the same for
 * writing and reading, since both go through this one method. The branch on stream_type picks the
 * direction: 35 writes and anything else reads.
 */
int rrReadWrite( GlgMessage msg )
{
    if( ((GlgSLMessage) msg).stream.stream_type == 35 )
	((GlgSLMessage) msg).stream.WriteString( from_name );
    else
	from_name = ((GlgSLMessage ) msg).stream.ReadString();

    if( ((GlgSLMessage) msg).stream.stream_type == 35 )
	((GlgSLMessage) msg).stream.WriteString( to_name );
    else
	to_name = ((GlgSLMessage ) msg).stream.ReadString();

    if( ((GlgSLMessage) msg).stream.stream_type == 35 )
	((GlgSLMessage) msg).stream.WriteByte( link_type );
    else
	link_type = ((GlgSLMessage ) msg).stream.ReadByte();

    // The object slot is always present in the stream; with index 35 and link_type 0, a null is
    // written in place of the resolved object, and on reading the stored object is read and
    // discarded.
    if( msg.index == 35 && link_type == 0 )
    {
	if( ((GlgSLMessage) msg).stream.stream_type == 35 )
	    ((GlgSLMessage) msg).stream.WriteObject( null );
	else
	    ((GlgSLMessage) msg).stream.ReadObject();
    }
    else
    {
	if( ((GlgSLMessage) msg).stream.stream_type == 35 )
	    ((GlgSLMessage) msg).stream.WriteObject( object );
	else
	    object = ((GlgSLMessage ) msg).stream.ReadObject();
    }
    return 0;
}

/**
 * Only link_type 0 references are resolved here. The target is looked up by to_name starting from
 * this reference's parent. Equal names, including both being null, are reported as recursive, and
 * object is left unchanged.
 */
int rrHISetup( GlgMessage msg )
{
    GlgObject resource_obj;

    if( link_type == 0 )
    {
	if( from_name==null ? to_name==null : from_name.equals( to_name ) )
	{
	    GlgGlobal.ErrorHandler(
		    "Recursive alias usage!", false );
	    return 0;
	}

        resource_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen
           ( GlgHUtil.obGetParent( this ), to_name, 4, true, false, false );
	object = resource_obj;
    }

    return 0;
}

/**
 * Clearing only the resolved object of a link_type 0 reference forces the next setup to resolve
 * to_name again, while a fixed link keeps its object.
 */
int rrReset( GlgMessage msg )
{
    if( link_type == 0 )
	object = null;

    return 0;
}

/**
 * Only a fixed link with an object forwards traversal messages, so a target resolved by name is
 * not traversed through this reference.
 */
int rrTraverse( GlgMessage msg )
{
    if( link_type == 1 && object != null )
	object.obSendMessage( msg );
    return 0;
}

/**
 * Returns 1 on every path except a detected recursive alias, which returns 0. If from_name is
 * null, nothing is matched.
 */
int rrFindResource( GlgMessage msg )
{
  GlgObject res_obj;

  if( from_name == null )
    return 1;

  if( ((GlgFindResMessage) msg).res_name != null )
  {
    if( from_name.equals( ((GlgFindResMessage) msg).res_name ) )
    {
      if( object != null )
	((GlgFindResMessage) msg).found_ptr = object;
      // A reference with neither an object nor a target name leads nowhere.
      else if( to_name != null )
      {
	// The target counts as recursive when it is from_name itself or lies under it. For example,
	// from_name "a" with to_name "a" or "a/b" is rejected, but "ab" is accepted because the next
	// character is neither the end nor '/'.
	if( to_name != null && to_name.startsWith( from_name ) )
	{
	  int len = from_name.length();
	  char c = len < to_name.length() ? to_name.charAt( len ) : '\0';
	  if( c=='\0' || c=='/' )
	  {
	    GlgGlobal.ErrorHandler(
		    "Recursive alias usage!", false );
	    return 0;
	  }
	}

	res_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen
		      ( ((GlgFindResMessage) msg).res_obj,
			to_name, 4, false, false, false );
	((GlgFindResMessage) msg).found_ptr = res_obj;
      }
    }
  }
  else if( ((GlgFindResMessage) msg).create_attrs )
  {
      if( ((GlgFindResMessage) msg).attr_list == null )
          ((GlgFindResMessage) msg).attr_list
              = new GlgList( 6 );

      GlgObject attr_obj = GlgAttribute.AddDefAttribute
	  ( ((GlgFindResMessage) msg).attr_list, from_name, false );

      if( object != null )
	  res_obj = object;
      else
          res_obj = (GlgObject)GlgResUtil.obGetTypedResourceGen
              ( ((GlgFindResMessage) msg).res_obj, to_name,
                                          4, false, false, false );
      if( res_obj != null )
      {
	  if( res_obj.type == 3 )
	      res_obj = ((GlgDataPoint )res_obj).data_obj;
	  if( res_obj.type != 2 || res_obj.linked )
	      attr_obj.linked = true;
      }
  }

  return 1;
}

/**
 * Attribute ids 163 to 166 map to from_name, to_name, link_type and object. link_type is returned
 * wrapped as a double value. Any other id is reported and yields null.
 */
public Object GetSpecAttribute( int attr )
{
  switch( attr )
  {
  case 163:
    return from_name;

  case 164:
    return to_name;

  case 165:
    return GlgUtil.NewDoubleValue( link_type );

  case 166:
    return object;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    return null;
  }
}

/**
 * link_type is taken from the truncated double. Setting it does not clear or resolve object, so
 * the two can disagree until the next setup or reset.
 */
public boolean SetSpecAttribute( int attr, Object val )
{
  switch( attr )
  {
  case 163:
    from_name = (String) val;
    break;

  case 164:
    to_name = (String) val;
    break;

  case 165:
    link_type = (byte)(((GlgDouble) val ).dvalue);
    break;

  case 166:
    object = (GlgObject) val;
    break;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    return false;
  }

  return true;
}

/**
 * Indices that are not listed here, including 34, return 0 without any action.
 */
public int SendMessage( GlgMessage msg )
{
  switch( msg.index )
  {
  case 5:
    return rrHISetup( msg );

  case 40:
  case 29:
  case 30:case 31:
  case 32:
    return rrTraverse( msg );

  case 35:
    return rrReadWrite( msg );

  case 34:
    return 0;

  case 7:
    return rrReset( msg );

  case 33:
    return rrFindResource( msg );

  default:
  }

  return 0;
}

}
