/*
 * Resolves slash-separated resource paths on GlgObject trees and gets or sets the objects, values
 * and attributes they name, plus tag values looked up by tag name. The getters and setters fill a
 * cached GlgTypedValue and a GlgResOPMessage whose index selects the operation, then pass the
 * message to obStartResourceOP. That method handles the $config flags and passes the message to
 * obResourceOP, which walks the path one component at a time, through named objects found by a
 * find message or through attributes. The walk ends in obPerformResourceOP or
 * obPerformAttributeOP. Most temporaries come from the GlgGlobal cache arrays when those are not
 * empty and are handed back with FreeCacheObject and init() before the caller returns.
 */
package com.syrilor;

class GlgResUtil
{
    /**
     * Builds the indexed name with GlgUtil.CreateIndexedName and fetches it as an object resource
     * (expected type 4), with the named-object search and parent search on; returns null when
     * nothing is found, reporting the miss only when required is true.
     */
    static GlgObject obGetIndexedResourceGen( GlgObject g, String res_name, int index,
                                    boolean required )
    {
        String s_name = GlgUtil.CreateIndexedName( res_name, index );
        return (GlgObject) obGetTypedResourceGen( g, s_name, 4, required, false, false );
    }

    /**
     * Resolves the root object of the path with GetResourceObject, then fetches the rest of the
     * path from that root as an object resource; returns null if either step fails. local_only
     * turns off the parent search during the named-object lookup.
     */
    static Object GetResource( String res_name, boolean required, boolean local_only )
    {
        GlgObjectRef resource;
        // A GlgObjectRef is borrowed from the cache, or created when the cache is empty, only to
        // carry the stripped path back from GetResourceObject in its ptr field.
        resource = ((GlgDynArray) GlgGlobal.object_ref_array).size == 0 ? new GlgObjectRef() :
                (GlgObjectRef) (GlgUtil.GetCacheObjectFast( GlgGlobal.object_ref_array ));
        Object res_obj;
        String name;
        GlgObject src_obj;
        src_obj = GetResourceObject( res_name, resource );
        // The stripped name has to be read out of resource before resource is handed back to the
        // cache and reset below.
        name = (String) resource.ptr;
        if( resource != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.object_ref_array, resource );
            resource.init();  resource = null;
        }
        
        if( src_obj == null )
            return null;
        
        // required is passed as false here so that a miss is reported once, by the check below,
        // with the name exactly as the caller gave it rather than the stripped one.
        res_obj = (GlgObject) obGetTypedResourceGen( src_obj, name, 4, false, false, local_only );
        
        if( res_obj == null && required )
            GlgGlobal.ErrorHandler( "Can't find named resource " + res_name + ".", 
                                    false );
        
        return res_obj;
    }
        
    /**
     * Chooses the object a path is relative to from its first character and stores the rest of the
     * path in resource.ptr when resource is not null. For example "./Fill" gives the selected
     * object and "Fill", "~" alone gives drawing_area_vp and "", "/A/B" gives main_drawing_area_vp
     * and "A/B", and plain "Fill" gives the selected object and "Fill".
     */
    static GlgObject GetResourceObject( String res_name, GlgObjectRef resource )
    {
        GlgObject ob = null;
        boolean gen_path = true;
        int ind = 0, len;
        String abs_name;
        
        if( res_name == null || res_name.length() == 0 ) {
            GlgGlobal.ErrorHandler( "No resource name specified.", false );
            return null;
        }
        
        switch( res_name.charAt( 0 ) ) {
        case '.':
        case '~':
            len = res_name.length();
            // A dot or tilde counts as a root only when it is the whole name or is followed by a
            // slash; a name such as ".x" falls through and is looked up from the selected object
            // with its dot kept.
            if( len == 1 || res_name.charAt(1) == '/' ) {
                gen_path = false;
                if( res_name.charAt(0) == '.' )
                    ob = GlgGlobal.selected_object;
                else
                    ob = GlgGlobal.drawing_area_vp;
                if( ob == null ) {
                    GlgGlobal.ErrorHandler( "No object selected.", false );
                    return null;
                }
                else if( ++ind < len && res_name.charAt( ind ) == '/' )
                    ++ind;
            }
            break;
        case '$':
            // Only names starting with "$config" switch to the config array, and the slash after
            // it stays in the remainder: "$config/GlgLockUsage" leaves "/GlgLockUsage", whose
            // slash obStartResourceOP drops before the lookup on the config array. Other names
            // starting with '$' are resolved from the selected object.
            if( res_name.startsWith( "$config" ) ) {
                gen_path = false;
                ind += "$config".length();
                ob = GlgGlobal.config_array;
            }
            break;
        case '/':
            ob = GlgGlobal.main_drawing_area_vp;
            gen_path = false;
            ++ind;
            break;
        default:
            break;
        }
        
        // Names not claimed by a root prefix above are resolved from the selected object, which
        // must exist or the call reports an error and returns null.
        if( gen_path ) {
            ob = GlgGlobal.selected_object;
            if( ob == null ) {
                GlgGlobal.ErrorHandler( "No object selected.", false );
                return null;
            }
        }
            
        abs_name = res_name.substring( ind );
            
        if( resource != null )
            resource.ptr = abs_name;
        
        return ob;   
    }
    
    /**
     * Gets a resource by path from ob: with exp_type 4 the named object itself, otherwise its
     * value of that type (1 a String, 2 a GlgDouble, 3 a GlgPoint, as obPerformResourceOP casts
     * them). Returns null on failure; an object request that resolves to a null object also
     * returns null.
     */
    static Object obGetTypedResourceGen( GlgObject ob, String res_name, 
       int exp_type, boolean required, boolean skip_object_search, 
       boolean local_only )
    {
        GlgTypedValue tval;
        GlgResOPMessage msg;
        Object ret_val;
        
        tval = ((GlgDynArray) GlgGlobal.typed_value_array).size == 0 ? 
            new GlgTypedValue() :
            (GlgTypedValue) (GlgUtil.GetCacheObjectFast( GlgGlobal.typed_value_array ));
        
        // tval.type is the type the caller expects; obPerformResourceOP compares it with the data
        // type of the found value and fails on any mismatch instead of converting.
        tval.type = exp_type;

        // 42 requests the resource object itself, 43 its value.
        msg = (GlgResOPMessage) 
            GlgUtil.NewMessage( exp_type != 4 ? 43 : 42 );

        msg.attrName = res_name;
        msg.required = required;
        msg.typedValue = tval;
        // local_only limits only the named-object search to ob itself; the attribute lookup in
        // obResourceOP does not read this flag.
        msg.searchParents = !local_only;
        msg.skipObjectSearch = skip_object_search;
        
        // The result is taken from tval before tval is handed back to the shared cache and reset
        // below.
        ret_val = obStartResourceOP( ob, msg ) ? tval.value : null;

        if( msg != null ) {
            // Messages are cached per index, so msg.index must still be the kind it was created
            // with; obResourceOP restores it after its temporary switch to 46 for that reason.
            GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
            msg.init();  msg = null;
        }
        if( tval != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.typed_value_array, tval );
            tval.init();  tval = null;
        }

        return ret_val;
    }
    
    /**
     * Wraps value in a cached GlgDouble so it can travel in a GlgTypedValue, delegates to the
     * Object overload, then hands the GlgDouble back to double_array. exp_type is expected to be
     * 2, the value type whose setters cast the value to GlgDouble.
     */
    static boolean obSetTypedResourceGen( GlgObject ob, String res_name, 
                                  int exp_type, double value, boolean send_only_if_changed, 
                                  boolean skip_object_search )
    {
        GlgDouble g_value = GlgUtil.NewDoubleValue( value );
        boolean ret_val;
        ret_val = obSetTypedResourceGen( ob, res_name, exp_type, g_value, 
                                         send_only_if_changed, skip_object_search );
        if( g_value != null )
        {
            GlgUtil.FreeCacheObject( GlgGlobal.double_array, g_value );
            g_value.dvalue = 0.0;  g_value = null;
        }
        return ret_val;
    }
    
    /**
     * Sets the value at res_name; send_only_if_changed selects message 45, which skips the
     * assignment and change call when the new value equals the current one, instead of 44, which
     * always assigns. The class of value must match exp_type: String for 1, GlgDouble for 2,
     * GlgPoint for 3, a GlgObject for 4.
     */
    static boolean obSetTypedResourceGen( GlgObject ob, String res_name, 
                                  int exp_type, Object value, boolean send_only_if_changed, 
                                  boolean skip_object_search )
    {
        GlgTypedValue tval;
        GlgResOPMessage msg;
        boolean ret_val;
        
        tval = ((GlgDynArray) GlgGlobal.typed_value_array).size == 0 ? 
            new GlgTypedValue() :
            (GlgTypedValue) (GlgUtil.GetCacheObjectFast( GlgGlobal.typed_value_array ));
        
        tval.type = exp_type;
        tval.value = value;

        msg = (GlgResOPMessage)
            GlgUtil.NewMessage( send_only_if_changed ? 45 : 44 );
        msg.attrName = res_name;
        // This setter always marks the message required, so a missing path is always reported, and
        // always lets the named-object search climb to parents.
        msg.required = true;
        msg.typedValue = tval;
        msg.searchParents = true;
        msg.skipObjectSearch = skip_object_search;
             
        ret_val = obStartResourceOP( ob, msg );

        if( tval != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.typed_value_array, tval );
            tval.init();  tval = null;
        }
        if( msg != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
            msg.init();  msg = null;
        }

        return ret_val;
    }
    
    /**
     * Replaces an object-valued attribute with attr_obj: value type 4 with message 44 makes
     * obPerformAttributeOP set the attribute itself instead of descending into the attribute's
     * current object. Because skipObjectSearch is true, a one-component name goes straight to
     * attribute lookup, while a path with '/' still finds its leading component as a named object.
     */
    static boolean obSetOAttribute( GlgObject ob, String res_name, GlgObject attr_obj )
    {
        GlgTypedValue tval;
        GlgResOPMessage msg;
        boolean ret_val;
        
        tval = ((GlgDynArray) GlgGlobal.typed_value_array).size == 0 ? 
            new GlgTypedValue() :
            (GlgTypedValue) (GlgUtil.GetCacheObjectFast( GlgGlobal.typed_value_array ));
        
        tval.type = 4;
        tval.value = attr_obj;

        msg = (GlgResOPMessage) GlgUtil.NewMessage( 44 );
        msg.attrName = res_name;
        msg.required = true;
        msg.typedValue = tval;
        msg.searchParents = true;
        msg.skipObjectSearch = true;
      
        ret_val = obStartResourceOP( ob, msg );

        if( tval != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.typed_value_array, tval );
            tval.init();  tval = null;
        }
        if( msg != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
            msg.init();  msg = null;
        }
        
        return ret_val;
    }

    /**
     * Stores an arbitrary Java object, as value type 10, in an attribute of level 10; any other
     * attribute level fails with a type-assumption error. The parent search and, for a
     * one-component name, the named-object search are both off, so the name must be an attribute
     * of ob or be reached through a '/' path.
     */
    static boolean obSetJOAttribute( GlgObject ob, String res_name, Object j_obj )
    {
        GlgTypedValue tval;
        GlgResOPMessage msg;
        boolean ret_val;
        
        tval = ((GlgDynArray) GlgGlobal.typed_value_array).size == 0 ? 
            new GlgTypedValue() :
            (GlgTypedValue) (GlgUtil.GetCacheObjectFast( GlgGlobal.typed_value_array ));
        
        tval.type = 10;
        tval.value = j_obj;

        msg = (GlgResOPMessage) GlgUtil.NewMessage( 44 );
        msg.attrName = res_name;
        msg.required = true;
        msg.typedValue = tval;
        msg.searchParents = false;
        msg.skipObjectSearch = true;
      
        ret_val = obStartResourceOP( ob, msg );

        if( tval != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.typed_value_array, tval );
            tval.init();  tval = null;
        }
        if( msg != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
            msg.init();  msg = null;
        }
        
        return ret_val;
    }

    /**
     * Copies the value held by res_obj into the resource at res_name. A data value or data point
     * (object type 2 or 3) has its String, double or point passed through a typed set like
     * obSetTypedResourceGen; an object of type 4 is treated as a GlgMatrix and copied into the
     * matrix the path names. Other object types and a null res_obj report an error and return
     * false.
     */
    static boolean obSetResourceFromObjectGen( GlgObject s_obj, String res_name, 
           Object res_obj, boolean send_only_if_changed, boolean skip_object_search )
    {
        GlgTypedValue tval;
        GlgResOPMessage msg;
        boolean ret_val = false;
        
        if( res_obj == null ) {
            GlgGlobal.ErrorHandler( "NULL object", false );
            return false;
        }
            
        switch( ((GlgObject)res_obj).type ) {
        case 2:
        case 3:
            tval = ((GlgDynArray) GlgGlobal.typed_value_array).size == 0 ?
                new GlgTypedValue() :
                (GlgTypedValue) (GlgUtil.GetCacheObjectFast( GlgGlobal.typed_value_array ));
            
            // The subtype is read through the subclass cast, which yields the data type switched
            // on below rather than the object type switched on above; for a data point the value
            // itself lives in its data_obj.
            switch( res_obj instanceof GlgDataPoint ?
                    ((GlgDataPoint)res_obj).type : ((GlgDataValue)res_obj).type ) {
            case 1:
                tval.type = 1;
                // The String is passed by reference; only a double needs a wrapper object to fit
                // in tval.value.
                tval.value = ((GlgObject)res_obj).type == 2 ?
                    ((GlgSDataValue)res_obj).value : 
                    ((GlgSDataValue)((GlgDataPoint)res_obj).data_obj).value;
                break;

            case 2:
                tval.type = 2;
                // The double is wrapped in a GlgDouble from NewDoubleValue, which is handed back
                // to double_array after the set below.
                tval.value = GlgUtil.NewDoubleValue
                             ( ((GlgObject)res_obj).type == 2 ?
                               ((GlgDDataValue)res_obj).value :
                               ((GlgDDataValue)((GlgDataPoint)res_obj).data_obj).value );
                break;

            case 3:
                tval.type = 3;
                // The point object is passed as is; when the target is a data value,
                // obPerformResourceOP copies its coordinates into the target's existing point with
                // CopyFrom.
                tval.value = ((GlgObject)res_obj).type == 2 ?
                    ((GlgGDataValue)res_obj).value : 
                    ((GlgGDataValue)((GlgDataPoint)res_obj).data_obj).value;
                break;

            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }
            
            msg = (GlgResOPMessage)
                GlgUtil.NewMessage( send_only_if_changed ? 45 : 44 );
            msg.attrName = res_name;
            msg.required = true;
            msg.typedValue = tval;
            msg.searchParents = true;
            msg.skipObjectSearch = skip_object_search;
          
            ret_val = obStartResourceOP( s_obj, msg );

            // Release the temporary double value.
            if( ( res_obj instanceof GlgDataPoint ?
                  ((GlgDataPoint)res_obj).type : ((GlgDataValue)res_obj).type ) == 2 &&
                tval.value != null ) {
                GlgUtil.FreeCacheObject( GlgGlobal.double_array, tval.value );
                ((GlgDouble)tval.value).dvalue = 0.0;
                tval.value = null;
            }
                
            if( tval != null ) {
                GlgUtil.FreeCacheObject( GlgGlobal.typed_value_array, tval );
                tval.init();  tval = null;
            }
            if( msg != null ) {
                GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
                msg.init();  msg = null;
            }
            break;

        case 4:
            {
                // Fetching with required true reports a missing path; the target matrix object is
                // then updated in place with CopyMatrix rather than replaced in the drawing.
                GlgObject attr_obj = (GlgObject) obGetTypedResourceGen
                    ( s_obj, res_name, 4, true, false, false );
                if( attr_obj == null )
                    return false;
                // With send_only_if_changed, the copy and msChange are skipped when mtEqual
                // reports the matrices equal; the method still returns true in that case.
                if( !send_only_if_changed ||
                    !((GlgMatrix)attr_obj).mtEqual( (GlgObject)res_obj, 0.0 ) ) {
                    ((GlgMatrix)attr_obj).CopyMatrix( (GlgMatrix)res_obj );
                    GlgMessage.msChange( attr_obj );
                }
                ret_val = true;
            }
            break;

        default:
            GlgGlobal.ErrorHandler( "Can't set " + res_name + 
                                    " attribute: invalid type.", false );
            break;
        }

        return ret_val;
    }       

    /**
     * Starts a resource message on ob: an empty or null name applies the message to ob itself, one
     * leading '/' is dropped, names starting with "$config/" switch to the config array with three
     * flags answered directly from GlgGlobal, and every other name goes to obResourceOP for the
     * path walk.
     */
    static boolean obStartResourceOP( GlgObject ob, GlgResOPMessage msg )
    {
        String res_name = msg.attrName;
        
        if( res_name == null || res_name.length() == 0 ) {
            // Except for an object request, a data point is replaced by its data_obj, so a null
            // name on a data point reads or sets the data point's value; obGetDTag and its
            // siblings pass a tag with a null name and land here.
            if( msg.index == 42 ||
                ob.type != 3 )
                return obPerformResourceOP( ob, msg );
            else
                return obPerformResourceOP( ((GlgDataPoint)ob).data_obj, msg );
        }

        // Only one leading slash is removed, so "/$config/GlgLockUsage" is handled like
        // "$config/GlgLockUsage".
        if( res_name.charAt(0) == '/' )
            res_name = res_name.substring( 1 );
        
        if( res_name.charAt(0) == '$' && res_name.startsWith( "$config/" ) ) {
            ob = GlgGlobal.config_array;

            res_name = res_name.substring( "$config/".length() );
            
            GlgTypedValue tval = msg.typedValue;
            // These three flag names must be requested with value type 2 (a GlgDouble). A set
            // stores whether the integer part is nonzero, so 1.0 or -2.5 turn the flag on and 0.4
            // turns it off; a get returns a new GlgDouble of 1 or 0. Other message kinds for these
            // names, such as 45, fall through to the ordinary lookup on the config array.
            if( res_name.equals( "GlgSwingUsage" ) ) {
                if( tval.type != 2 ) {
                    GlgGlobal.ErrorHandler( "Invalid  <" + res_name +
                            "> resource type assumption. ", false );
                    return false;
                }
                if( msg.index == 44 ) {
                    GlgGlobal.use_swing = (int) ((GlgDouble)tval.value).dvalue != 0;
                    return true;
                }
                else if( msg.index == 43 ) {
                    tval.value = GlgUtil.NewDoubleValue( GlgGlobal.use_swing ? 1 : 0 );
                    return true;
                }
            }
            else if( res_name.equals( "GlgLockUsage" ) ) {
                if( tval.type != 2 ) {
                    GlgGlobal.ErrorHandler( "Invalid  <" + res_name +
                            "> resource type assumption. ", false );
                    return false;
                }
                if( msg.index == 44 ) {
                    GlgGlobal.use_lock = (int) ((GlgDouble)tval.value).dvalue != 0;
                    return true;
                }
                else if( msg.index == 43 ) {
                    tval.value = GlgUtil.NewDoubleValue( GlgGlobal.use_lock ? 1 : 0 );
                    return true;
                }
            }
            else if( res_name.equals( "GlgNativeGradient" ) ) {
                if( tval.type != 2 ) {
                    GlgGlobal.ErrorHandler( "Invalid  <" + res_name +
                            "> resource type assumption. ", false );
                    return false;
                }
                if( msg.index == 44 ) {
                    GlgGlobal.native_gradient = (int) ((GlgDouble)tval.value).dvalue != 0;
                    return true;
                }
                else if( msg.index == 43 ) {
                    tval.value = GlgUtil.NewDoubleValue( GlgGlobal.native_gradient ? 1 : 0 );
                    return true;
                }
            }
        }
       
        // The possibly shortened name is stored back in msg before the walk, since obResourceOP
        // reads the path from msg.attrName and error texts use it from there.
        msg.attrName = res_name;
        if( ob == null ) {
            GlgGlobal.ErrorHandler( "Null object.", false );
            return false;
        }
        return obResourceOP( ob, msg );
    }

    /**
     * Walks msg.attrName one '/'-separated component at a time, recursing on the rest of the path
     * with msg.attrName set to that rest and restored afterwards. A component is first looked up
     * as a named object, unless skipObjectSearch is set and it is the last component, then as an
     * attribute of ob. The result is true only when the walk reached an operation and that
     * operation succeeded.
     */
    static boolean obResourceOP( GlgObject ob, GlgResOPMessage msg )
    {
        boolean multi_op = false;
        boolean ret_val = false;
        int ind, at_ind, level;
        String name;
        String full_name = msg.attrName;
        // required is saved before the indexed loop below overwrites msg.required, so the final
        // miss report follows the caller's setting and not the last loop pass.
        boolean required = msg.required;
        
        ind = full_name.indexOf( '/' );
        
        if( ind != -1 )
            name = full_name.substring( 0, ind );
        else {
            name = full_name;
            // A last component starting with "XfValue" in a value get is answered by ob itself
            // through message 46; the index is put back to 43 before returning because the caller
            // frees the message into the cache array for its index.
            if( msg.index == 43 &&
                name.charAt(0) == 'X' && name.startsWith( "XfValue" ) ) {
                msg.index = 46;
                boolean stat = obPerformResourceOP( ob, msg );
                msg.index = 43;
                return stat;
            }
        }
               
        if( !msg.skipObjectSearch || ind != -1 ) {
            // A find message carries the component and the parent-search flag to ob, and the match
            // comes back in found_ptr, which is read before the message is handed back to the
            // cache.
            GlgMessage fr_msg = GlgUtil.NewMessage( 33 );
            ((GlgFindResMessage)fr_msg).res_name = name;
            ((GlgFindResMessage)fr_msg).searchParents = msg.searchParents;
            
            ob.obSendMessage( fr_msg );
            
            Object foundObject = ((GlgFindResMessage)fr_msg).found_ptr;
     
            if( fr_msg != null ) {
                GlgUtil.FreeCacheObject( GlgGlobal.message_array[ fr_msg.index ], fr_msg );
                fr_msg.init();  fr_msg = null;
            }

            // Once a named object is found its result is final: a failure on it is returned as is,
            // with no fallback to the attribute route.
            if( foundObject != null ) {
                GlgObject r_obj = (GlgObject) foundObject;

                if( ind != -1 ) {
                    msg.attrName = full_name.substring( ind + 1 );
                    ret_val = obResourceOP( r_obj, msg );                     
                    msg.attrName = full_name;
                }
                else 
                    ret_val = obPerformResourceOP( r_obj, msg );
                    
                return ret_val;
            }
        }
       
        // obGetAttrTypeByName returns the attribute type, with 0 handled below as no match, and
        // writes the attribute level into subres_ref.lvalue, which is read before the ref goes
        // back to the cache.
        GlgObjectRef subres_ref = ((GlgDynArray) GlgGlobal.object_ref_array).size == 0 ?
              new GlgObjectRef() :
              (GlgObjectRef) (GlgUtil.GetCacheObjectFast( GlgGlobal.object_ref_array ));
        
        at_ind = GlgAttribute.obGetAttrTypeByName( ob, name, subres_ref );
        level = subres_ref.lvalue;
        if( subres_ref != null ) {
            GlgUtil.FreeCacheObject( GlgGlobal.object_ref_array, subres_ref );
            subres_ref.init();  subres_ref = null;
        }
                
        if( at_ind == 0 ) {
            // Indexed name: process all consecutive indexes starting with 0.
            if( full_name.indexOf( '%' ) != -1 ) {
                // Each index builds its name with CreateIndexedName from the whole remaining path,
                // and only index 0 is required. For example, with matches for indexes 0 and 1, the
                // calls for 0 and 1 succeed, the call for 2 fails and the result is true; if index
                // 0 fails, the miss is reported when the caller required it.
                int index = 0;
                while( true ) {
                    msg.attrName = GlgUtil.CreateIndexedName( full_name, index );
                    msg.required = ( index == 0 );
                    multi_op = true;
                    ret_val = obResourceOP( ob, msg );
                    if( !ret_val ) {
                        if( index == 0 )
                            multi_op = false;
                        else
                            ret_val = true;
                        break;
                    }
                    ++index;
                }
            }
        }
        else if( ind == -1 ) {
            // end of resource name
            multi_op = true;
            // The attribute type and level found above are placed in msg because
            // obPerformAttributeOP reads them from there rather than looking the name up again.
            int at_ind_save = at_ind, level_save = level;
            msg.attrType = at_ind;  msg.attrLevel = level;
            ret_val = obPerformAttributeOP( ob, msg );
            msg.attrType = at_ind_save;  msg.attrLevel = level_save;
        }
        else {
            // Only level 1 attributes hold an object, so only they can be descended into; any
            // other level with path left over counts as a miss.
            if( level != 1 )
                multi_op = false;
            else {
                GlgObject r_obj = (GlgObject)
                    GlgAttribute.obGetAttributeGen( ob, at_ind, level, msg.required );
                if( r_obj != null ) {
                    multi_op = true;
                    msg.attrName = full_name.substring( ind + 1 );
                    ret_val = obResourceOP( r_obj, msg );
                    msg.attrName = full_name;
                }
            }
        }
        
        // multi_op records whether any route reached an operation; a miss on all routes is
        // reported only for required messages.
        if( !multi_op && required ) 
            GlgGlobal.ErrorHandler( "Can't find named resource " + full_name + ".", 
                                             false );
        
        if( ind != -1 )
            msg.attrName = full_name; // restore fully qualified name
        
        if( multi_op && ret_val )
            return true;
        return false;                    
    }
    
    /**
     * Applies the message to r_obj, the object the path ended on: 42 hands r_obj back, 43 reads
     * its value, 44 writes it, 45 writes only a changed value and 46 reads the XfValue of a data
     * value or data point. Failures set an error code that is reported after the switch, after
     * which the method returns false.
     */
    static boolean obPerformResourceOP( GlgObject r_obj, GlgResOPMessage msg )
    {
        GlgTypedValue tval = msg.typedValue;
        String attr_name;
        int error = -1;
        
        switch( msg.index ) {
        case 42:
            if( tval.type != 4 ) {
                error = 0;
                break;
            }
            // r_obj is handed back as is, so a null object still yields true with a null value,
            // which obGetTypedResourceGen passes on as null.
            tval.value = r_obj;
            return true;
            
        case 43:
            if( r_obj == null ) {
                error = 1;
                break;
            }
            // A data point is unwrapped to its data_obj; object types other than a data value or a
            // data point cannot hold a value and give code 1.
            switch( r_obj.type ) {
            case 2:
                break;
            case 3:
                r_obj = ((GlgDataPoint)r_obj).data_obj;
                break;
            default:
                error = 1;
                break;
            }
            if( error != -1 ) break;

            // The data type must equal the requested type exactly; reading a double data value as
            // a String, for example, fails with code 2 and no conversion.
            if( ((GlgDataValue)r_obj).type != tval.type ) {
                error = 2;
                break;
            }
            switch( tval.type ) {
            case 1:
                tval.value = ((GlgSDataValue)r_obj).value;
                break;
            case 2:
                // Doubles and points are returned as new objects from NewDoubleValue and
                // NewPointCopy, while a String is returned directly.
                tval.value = GlgUtil.NewDoubleValue
                    ( ((GlgDDataValue)r_obj).value );
                break;
            case 3:
                tval.value = GlgUtil.NewPointCopy
                    ( ((GlgGDataValue)r_obj).value );
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }
            return true;
            
        case 44:
            if( r_obj == null ) {
                error = 1;
                break;
            }
            switch( r_obj.type ) {
            case 2:
                break;
            case 3:
                r_obj = ((GlgDataPoint)r_obj).data_obj;
                break;
            default:
                error = 1;
                break;
            }
            if( error != -1 ) break;

            if( ((GlgDataValue)r_obj).type != tval.type ) {
                error = 2;
                break;
            }

            switch( tval.type ) {
            case 1:
                ((GlgSDataValue)r_obj).value = (String) tval.value;
                break;
            case 2:
                ((GlgDDataValue)r_obj).value = ((GlgDouble)tval.value).dvalue;
                break;
            case 3:
                ((GlgGDataValue)r_obj).value.CopyFrom( (GlgPoint) tval.value );
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }
            // msChange is called after each plain set, even when the new value equals the old one;
            // message 45 below calls it only on a real change.
            GlgMessage.msChange( r_obj );
            return true;
            
        case 45:
            // Unlike 43 and 44, this branch does not unwrap a data point: only a data value (type
            // 2) is accepted, and anything else reports code 1.
            if( r_obj == null || r_obj.type != 2 ) {
                error = 1;
                break;
            }
            if( ((GlgDataValue)r_obj).type != tval.type ) {
                error = 2;
                break;
            }
            boolean changed;
            switch( tval.type ) {
            case 1:
                // Two null Strings count as equal, and a null against a non-null String counts as
                // a change in either direction.
                changed = ( ((GlgSDataValue)r_obj).value == null ?
                            (String) tval.value != null :
                            !((GlgSDataValue)r_obj).value.equals( (String) tval.value ) );
                if( changed ) {
                    ((GlgSDataValue)r_obj).value = (String) tval.value;
                    GlgMessage.msChange( r_obj );
                }
                break;
            case 2:
                // Doubles are compared with !=, so a stored NaN never compares equal and is always
                // rewritten, while 0.0 and -0.0 count as the same value.
                changed = ( ((GlgDDataValue)r_obj).value != ((GlgDouble)tval.value).dvalue );
                if( changed ) {
                    ((GlgDDataValue)r_obj).value = ((GlgDouble)tval.value).dvalue;
                    GlgMessage.msChange( r_obj );
                }
                break;
            case 3:
                GlgGDataValue gvalue = ((GlgGDataValue) r_obj);
                // Points are compared coordinate by coordinate with ==; any differing x, y or z
                // triggers the copy and msChange.
                changed = !( gvalue.value.x == ((GlgPoint)tval.value).x &&
                             gvalue.value.y == ((GlgPoint)tval.value).y &&
                             gvalue.value.z == ((GlgPoint)tval.value).z );
                if( changed ) {
                    ((GlgGDataValue)r_obj).value.CopyFrom
                        ( (GlgPoint) tval.value );
                    GlgMessage.msChange( r_obj );
                }
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }
            return true;
            
        case 46:
            if( r_obj == null ) {
                error = 1;
                break;
            }
            // XfValue can be read only once di_setup is set on the object; otherwise the error is
            // reported and false returned whatever msg.required says.
            if( !r_obj.di_setup ) {
                GlgGlobal.ErrorHandler( "XfValue is not setup yet.", false );
                return false;
            }
            switch( r_obj.type ) {
            case 2:
                if( ((GlgDataValue)r_obj).type != tval.type ) {
                    error = 2;
                    break;
                }
                switch( tval.type ) {
                case 1:
                    tval.value = ((GlgSDataValue)r_obj).xf_value;
                    break;
                case 2:
                    tval.value = GlgUtil.NewDoubleValue
                                 ( ((GlgDDataValue)r_obj).xf_value );
                    break;
                case 3:
                    tval.value = GlgUtil.NewPointCopy
                                 ( ((GlgGDataValue)r_obj).xf_value );
                    break;
                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", true );
                    break;
                }
                return true;
            case 3:
                // A data point is not unwrapped here; after its data type is checked, its own
                // xf_value is read through the typed data-point classes.
                if( ((GlgDataPoint)r_obj).type != tval.type ) {
                    error = 2;
                    break;
                }
                switch( tval.type ) {
                case 1:
                    tval.value = ((GlgSDataPoint)r_obj).xf_value;
                    break;
                case 2:
                    tval.value = GlgUtil.NewDoubleValue
                                 ( ((GlgDDataPoint)r_obj).xf_value );
                    break;
                case 3:
                    tval.value = GlgUtil.NewPointCopy
                                 ( ((GlgGDataPoint)r_obj).xf_value );
                    break;
                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", true );
                    break;
                }
                return true;
            default:
                error = 1;
                break;
            }
            break;

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", true );
            return true;
        }

        attr_name = msg.attrName;
        if( attr_name == null )
            attr_name = "null";
            
        // Code 0 is reported only for required messages, so optional object lookups fail without a
        // report; codes 1 and 2 are reported in all cases.
        switch( error ) {
        case 0:
            if( msg.required )
                GlgGlobal.ErrorHandler( "Resource <" + attr_name + "> is not an object.", 
                                        false );
            break;

        case 1:
            GlgGlobal.ErrorHandler( "Can't get/set <" + attr_name + 
                    "> resource.", false );
            break;
            
        case 2:
            GlgGlobal.ErrorHandler( "Invalid  <" + attr_name +
                    "> resource type assumption. ", false );
            break;
            
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", true );
            break;
        }
        return false;
    }
    
    /**
     * Applies the message to the attribute of ob whose type and level obResourceOP stored in
     * msg.attrType and msg.attrLevel. Levels pair with value types: level 2 with Strings (type 1),
     * level 3 with GlgDoubles (type 2), level 1 with objects (type 4) and level 10 with Java
     * objects (type 10); a mismatched pair fails with a type-assumption error and false.
     */
    static boolean obPerformAttributeOP( GlgObject ob, GlgResOPMessage msg )
    {
        GlgDataValue value = null;
        int attr_type = msg.attrType;
        String attr_name;
        int error = -1;
        
        // On a data point, ob is switched to its data_obj for every attribute type except 143,
        // which stays on the data point itself.
        if( ob.type == 3 )
            if( attr_type != 143 )
                ob = ((GlgDataPoint)ob).data_obj;

        int level = msg.attrLevel;
        GlgTypedValue tval = msg.typedValue;
            
        // Object-level attribute: the operation is performed on the attribute's object.
        if( level == 1 &&
            !(msg.index == 44 && tval.type == 4) ) {
            GlgObject value_obj = (GlgObject) GlgAttribute.obGetAttributeGen
                         ( ob, attr_type, 1, msg.required );
            
            // The attribute object is unwrapped from a data point to its data_obj except for an
            // object request, the same rule obStartResourceOP applies to an empty name.
            if( value_obj != null && value_obj.type == 3 ) {
                if( msg.index != 42 )
                    value_obj = ((GlgDataPoint)value_obj).data_obj;
            }

            return obPerformResourceOP( value_obj, msg );
        }

        switch( msg.index ) {
        case 42:
            // Only a level 10 attribute can be returned as an object here, since level 1 was
            // handled above; other levels give code 0 when required and a false with no report
            // otherwise.
            if( tval.type == 4 && level == 10 ) {
                tval.value = GlgAttribute.obGetAttributeGen
                             ( ob, attr_type, 10, true );
                return true;
            }
            else if( msg.required )
                error = 0;
            else
                return false;
            break;

        case 43:
            // Values are fetched with obGetAttributeGen at the level that pairs with the value
            // type, and the returned String or GlgDouble goes straight into tval.value.
            switch( tval.type ) {
            case 1:
                if( level == 2 )
                    tval.value = GlgAttribute.obGetAttributeGen
                                 ( ob, attr_type, 2, true );
                else
                    error = 2;
                break;
            case 2:
                if( level == 3 )
                    tval.value = GlgAttribute.obGetAttributeGen
                                 ( ob, attr_type, 3, true );
                else
                    error = 2;
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }
            break;

        case 44:
            // An attribute that is not data bound is written directly with obSetAttribute; a bound
            // one goes through GlgExecute.ExecuteAttrOp with a temporary data value instead.
            if( !ob.isDataBound ) {
                switch( tval.type ) {
                case 1:
                    if( level == 2 )
                        GlgAttribute.obSetAttribute( ob, attr_type, 2, tval.value );
                    else
                        error = 2;
                    break;
                case 2:
                    if( level == 3 )
                        GlgAttribute.obSetAttribute( ob, attr_type, 3, tval.value );
                    else
                        error = 2;
                    break;
                case 4:
                    if( level == 1 )
                        GlgAttribute.obSetAttribute( ob, attr_type, 1, tval.value );
                    else
                        error = 2;
                    break;
                case 10:
                    if( level == 10 ) 
                        GlgAttribute.obSetAttribute( ob, attr_type, 10, tval.value );
                    else
                        error = 2;
                    break;
                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", true );
                    break;
                }
                break;
            }

            // For a bound attribute the String or double is put in a data value taken from
            // sdata_value_array or ddata_value_array, or created when that cache is empty; object
            // and Java-object values are still set directly and return at once.
            switch( tval.type ) {
            case 1:
                value = ((GlgDynArray)GlgGlobal.sdata_value_array).size == 0 ? 
                    new GlgSDataValue( (String) null ) :
                    (GlgSDataValue) (GlgUtil.GetCacheObjectFast( GlgGlobal.sdata_value_array ));
                ((GlgSDataValue)value).value = (String) tval.value;
                break;
            case 2:
                value = ((GlgDynArray)GlgGlobal.ddata_value_array).size == 0 ? 
                    new GlgDDataValue( 0.0 ) :
                    (GlgDDataValue) (GlgUtil.GetCacheObjectFast( GlgGlobal.ddata_value_array ));
                ((GlgDDataValue)value).value = ((GlgDouble)tval.value).dvalue;
                break;
            case 4:
                if( level == 1 ) {
                    GlgAttribute.obSetAttribute( ob, attr_type, 1, tval.value );
                    return true;
                }
                error = 2;
                break;
            case 10:
                if( level == 10 ) {
                    GlgAttribute.obSetAttribute( ob, attr_type, 10, tval.value );
                    return true;
                }
                error = 2;
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }
            if( error != -1 ) break;

            GlgExecute.ExecuteAttrOp( ob, null, value, attr_type, 1, 2, 0, 0, 0 );

            // The temporary data value goes back to the cache array it came from, chosen again by
            // tval.type, once ExecuteAttrOp has used it.
            switch( tval.type ) {
            case 1:
                if( value != null ) {
                    GlgUtil.FreeCacheObject( GlgGlobal.sdata_value_array, value );
                    ((GlgSDataValue)value).init();  value = null;
                }
                break;
            case 2:
                if( value != null ) {
                    GlgUtil.FreeCacheObject( GlgGlobal.ddata_value_array, value );
                    ((GlgDDataValue)value).init();  value = null;
                }
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }
            break;

        case 45:
            // For a set-if-changed on an unbound attribute, the current value is read first and
            // obSetAttribute is called only when it differs; an equal value leaves the attribute
            // untouched and still returns true.
            if( !ob.isDataBound ) {
                switch( tval.type ) {
                case 1:
                    if( level == 2 ) {
                        String value_prev = (String) GlgAttribute.obGetAttributeGen
                                      ( ob, attr_type, 2, true );
                        if( value_prev == null ? (String)tval.value != null :
                            !value_prev.equals( (String)tval.value ) )
                        {
                            GlgAttribute.obSetAttribute( ob, attr_type, 2, tval.value );
                        }
                    }
                    else
                        error = 2;
                    break;
                case 2:
                    if( level == 3 ) {
                        // Reading a level 3 attribute yields a GlgDouble, which is handed back to
                        // double_array once its value has been copied into value_prev.
                        GlgDouble g_value = (GlgDouble) GlgAttribute.obGetAttributeGen
                                      ( ob, attr_type, 3, true );
                        double value_prev = g_value.dvalue;
                        if( g_value != null ) {
                            GlgUtil.FreeCacheObject( GlgGlobal.double_array, g_value );
                            g_value.dvalue = 0.0;
                            g_value = null;
                        }
                        if( value_prev != ((GlgDouble)tval.value).dvalue )
                            GlgAttribute.obSetAttribute( ob, attr_type, 3, tval.value );
                    }
                    else
                        error = 2;
                    break;
                default:
                    GlgGlobal.ErrorHandler( "Invalid default case.", true );
                    break;
                }
                break;
            }

            // Bound attributes are compared the same way, but a changed value goes through
            // ExecuteAttrOp in a data value created here rather than one taken from a cache array.
            switch( tval.type ) {
            case 1:
                {
                    String value_prev = (String) GlgAttribute.obGetAttributeGen
                                  ( ob, attr_type, 2, true );
                    if( value_prev == null ? (String)tval.value == null :
                        value_prev.equals( (String)tval.value ) )
                        return true;
                    value = new GlgSDataValue( (String) tval.value );
                }
                break;
            case 2:
                {
                    GlgDouble g_value = (GlgDouble) GlgAttribute.obGetAttributeGen
                                  ( ob, attr_type, 3, true );
                    double value_prev = g_value.dvalue;
                    if( g_value != null ) {
                        GlgUtil.FreeCacheObject( GlgGlobal.double_array, g_value );
                        g_value.dvalue = 0.0;
                        g_value = null;
                    }
                    // An unchanged value returns true without executing anything.
                    if( value_prev == ((GlgDouble)tval.value).dvalue )
                        return true;
                    value = new GlgDDataValue( ((GlgDouble)tval.value).dvalue );
                }
                break;
            default:
                GlgGlobal.ErrorHandler( "Invalid default case.", true );
                break;
            }

            GlgExecute.ExecuteAttrOp( ob, null, value, attr_type, 1, 2, 0, 0, 0 );
            break;
            
        default:
            break;
        }
  
        // Code 0 arises only for required object requests; any other code comes from a level and
        // value type that do not pair.
        if( error != -1 ) {
            attr_name = msg.attrName;
            if( attr_name == null )
                attr_name = "null";
                
            switch( error ) {
            case 0:
                GlgGlobal.ErrorHandler( "Attribute <" + attr_name + 
                                        "> is not an object.", false );
                break;
                
            default:
                GlgGlobal.ErrorHandler( "Invalid <" + attr_name + 
                                        "> resource type assumption. ", false );
                break;
            }
            return false;
        }      
        
        return true;
    }

    /**
     * Fetches the object at res_name and checks it against an expected object type and subtype,
     * where 0 in either turns that check off. An expected data value (type 2) also accepts a data
     * point or a GlgText (type 15), returning the data value inside it, and expected type 37
     * accepts objects of type 9 or 10. A failed check reports an error and returns null.
     */
    static GlgObject obGetTypedResource( GlgObject ob, String res_name, 
                        int exp_type, int s_exp_type, boolean required, boolean local_only )
    {
        GlgObject r_obj = (GlgObject) obGetTypedResourceGen( ob, res_name, 
                                              4, required, false, local_only );
        if( r_obj == null )
            return null;

        int error = 0;
        if( exp_type != 0 && r_obj.type != exp_type ) {
            switch( exp_type ) {
            case 2:
                switch( r_obj.type ) {
                case 3:
                    r_obj = ((GlgDataPoint)r_obj).data_obj;
                    break;
                case 15:
                    // For a GlgText the data value is reached through text_data_obj, which is
                    // handled as a data point.
                    r_obj = ((GlgDataPoint)((GlgText)r_obj).text_data_obj).data_obj;
                    break;
                default:
                    error = 1;
                    break;
                }
                break;

            case 37:
                if( r_obj.type != 9 &&
                    r_obj.type != 10 )
                   error = 1;
                break;

            default:
                error = 1;
                break;
            }
            if( error != 0 ) {
                GlgGlobal.ErrorHandler( "Invalid type of the " + res_name + " resource.", 
                                        false );
                return null;
            }
        }
    
        if( s_exp_type == 0 )                    
            return r_obj;
    
        // The subtype check follows the expected type, not the found one: for exp_type 2 the
        // object is already unwrapped, so a data point whose data_obj is a double data value
        // passes exp_type 2 with s_exp_type 2. Expected types not listed here, including 0, skip
        // the subtype check.
        switch( exp_type ) {
        case 2:
        if( ((GlgDataValue)r_obj).type != s_exp_type )
            error = 2;
            break;

        case 3:
        if( ((GlgDataPoint)r_obj).type != s_exp_type )
            error = 2;
            break;
            
        case 15:
        if( ((GlgText)r_obj).type != s_exp_type )
            error = 2;
            break;

        case 37:
        // Type 10 is read as a GlgList and any other accepted type as a GlgDynArray to get the
        // subtype to compare.
        int a_type = r_obj.type == 10 ?
                     ((GlgList)r_obj).type : ((GlgDynArray)r_obj).type;
        if( a_type != s_exp_type )
            error = 2;
        break;

        default:
            return r_obj;
        }

        if( error != 0 ) {
            GlgGlobal.ErrorHandler( "Invalid resource subtype of the " + 
                            res_name + " resource.", false );
            return null;
        }   
        return r_obj;
    }

    /**
     * Reads the double value of the first tag named tag_name on ob and returns it as a new
     * GlgDouble, or null after reporting an error. The object's tag array is searched when it
     * exists and a match is moved to the front with lsMakeCurrFirst; otherwise obCreateTagList is
     * asked for the first matching tag directly.
     */
    static GlgDouble obGetDTag( GlgObject ob, String tag_name )
    {
        GlgObject ef_tag_array;
        GlgObject tag = null;
        
        ef_tag_array = ob.obGetTagArray();

        if( ef_tag_array != null ) {
            tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 0, 0, null, 6 );
            if( tag != null )
                ((GlgList)ef_tag_array).lsMakeCurrFirst();
        }
        else
            tag = ob.obCreateTagList
                              ( tag_name, false, true, false );
        if( tag == null ) {
            GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
            return null;
        }
        
        // A null resource name makes obStartResourceOP apply the read to the tag itself, or to its
        // data_obj when the tag is a data point; a failure is then also reported here with the tag
        // name.
        GlgDouble ret_val = (GlgDouble) obGetTypedResourceGen( 
                        tag, null, 2, false, false, false );
    
        if( ret_val == null )
            GlgGlobal.ErrorHandler( "Error getting tag <" + tag_name + ">" + ".", false );

        return ret_val;
    }

    /**
     * Sets a double on each tag named tag_name that the loop below reaches, stopping at the first
     * failed set. Tags come from the object's tag array, or from a list built by obCreateTagList
     * when there is none; the first match is found with a plain Find and later ones with Find mode
     * 3 after the list cursor moves on.
     */
    static boolean obSetDTag( GlgObject ob, String tag_name, double value, 
                               boolean send_only_if_changed )
    {
        GlgObject ef_tag_array;
        GlgObject tag = null;
        boolean is_in_ef = true;
        
        ef_tag_array = ob.obGetTagArray();
        
        if( ef_tag_array == null ) {
            ef_tag_array = ob.obCreateTagList
                           ( tag_name, false, false, false );
            if( ef_tag_array == null ) {
                GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
                return false;
            }
            is_in_ef = false;
        }

        tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 0, 0, null, 6 );
        if( tag == null ) {
            GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
            return false;
        }

        boolean ret_val = obSetTypedResourceGen( tag, null, 2,
           value, send_only_if_changed, false );

        // After each successful set the cursor is moved before the next Find: in the object's own
        // array lsMakeCurrFirst moves the match to the front, while in a built list the cursor
        // steps to the next node. The loop stops at the list end, when no further tag is found, or
        // on a failed set.
        if( ret_val ) {
            if( is_in_ef )
                ((GlgList)ef_tag_array).lsMakeCurrFirst();
            else 
                ((GlgList)ef_tag_array).current_index = 
                    ((GlgList)ef_tag_array).current_index.next;

            for( ;; ) {
                if( ((GlgList)ef_tag_array).current_index == 
                    ((GlgList)ef_tag_array).end ) break;

                tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 3, 0, null, 6 );
                if( tag == null )
                    break;

                ret_val = obSetTypedResourceGen( tag, null, 2,
                       value, send_only_if_changed, false );
                if( !ret_val )
                    break;

                if( is_in_ef )
                    ((GlgList)ef_tag_array).lsMakeCurrFirst();
                else 
                    ((GlgList)ef_tag_array).current_index = 
                         ((GlgList)ef_tag_array).current_index.next;
                }
        }

        // true means the first set and each later set attempted succeeded; running out of further
        // matches is not an error.
        if( !ret_val ) {
            GlgGlobal.ErrorHandler( "Error setting tag <" + tag_name + ">" + ".", false );
            return false;
        }
        return true;
    }

    /**
     * Same lookup as obGetDTag, reading the value as a point: the result is a new GlgPoint from
     * NewPointCopy, or null after an error.
     */
    static GlgPoint obGetGTag( GlgObject ob, String tag_name )
    {
        GlgObject ef_tag_array;
        GlgObject tag = null;
        
        ef_tag_array = ob.obGetTagArray();

        if( ef_tag_array != null ) {
            tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 0, 0, null, 6 );
            if( tag != null )
                ((GlgList)ef_tag_array).lsMakeCurrFirst();
        }
        else
            tag = ob.obCreateTagList
                              ( tag_name, false, true, false );
        if( tag == null ) {
            GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
            return null;
        }
        
        GlgPoint ret_val = (GlgPoint) obGetTypedResourceGen( 
                        tag, null, 3, false, false, false );
    
        if( ret_val == null )
            GlgGlobal.ErrorHandler( "Error getting tag <" + tag_name + ">" + ".", false );

        return ret_val;
    }

    /**
     * Same loop as obSetDTag with a GlgPoint value of type 3; where a tag is a data value or data
     * point, its existing point is updated with CopyFrom.
     */
    static boolean obSetGTag( GlgObject ob, String tag_name, GlgPoint value, 
                               boolean send_only_if_changed )
    {
        GlgObject ef_tag_array;
        GlgObject tag = null;
        boolean is_in_ef = true;
        
        ef_tag_array = ob.obGetTagArray();
        
        if( ef_tag_array == null ) {
            ef_tag_array = ob.obCreateTagList
                           ( tag_name, false, false, false );
            if( ef_tag_array == null ) {
                GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
                return false;
            }
            is_in_ef = false;
        }

        tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 0, 0, null, 6 );
        if( tag == null ) {
            GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
            return false;
        }

        boolean ret_val = obSetTypedResourceGen( tag, null, 3,
           value, send_only_if_changed, false );

        if( ret_val ) {
            if( is_in_ef )
                ((GlgList)ef_tag_array).lsMakeCurrFirst();
            else 
                ((GlgList)ef_tag_array).current_index = 
                    ((GlgList)ef_tag_array).current_index.next;

            for( ;; ) {
                if( ((GlgList)ef_tag_array).current_index == 
                    ((GlgList)ef_tag_array).end ) break;

                tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 3, 0, null, 6 );
                if( tag == null )
                    break;

                ret_val = obSetTypedResourceGen( tag, null, 3,
                       value, send_only_if_changed, false );
                if( !ret_val )
                    break;

                if( is_in_ef )
                    ((GlgList)ef_tag_array).lsMakeCurrFirst();
                else 
                    ((GlgList)ef_tag_array).current_index = 
                         ((GlgList)ef_tag_array).current_index.next;
                }
        }

        if( !ret_val ) {
            GlgGlobal.ErrorHandler( "Error setting tag <" + tag_name + ">" + ".", false );
            return false;
        }
        return true;
    }

    /**
     * Same lookup as obGetDTag for a String value, which is returned directly; a stored null
     * String also yields null and the error report, as null is the failure result.
     */
    static String obGetSTag( GlgObject ob, String tag_name )
    {
        GlgObject ef_tag_array;
        GlgObject tag = null;
        
        ef_tag_array = ob.obGetTagArray();

        if( ef_tag_array != null ) {
            tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 0, 0, null, 6 );
            if( tag != null )
                ((GlgList)ef_tag_array).lsMakeCurrFirst();
        }
        else
            tag = ob.obCreateTagList
                              ( tag_name, false, true, false );
        if( tag == null ) {
            GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
            return null;
        }
        
        String ret_val = (String) obGetTypedResourceGen( 
                          tag, null, 1, false, false, false );

        if( ret_val == null )
            GlgGlobal.ErrorHandler( "Error getting tag <" + tag_name + ">" + ".", false );

        return ret_val;
    }

    /**
     * Same loop as obSetDTag for a String value of type 1.
     */
    static boolean obSetSTag( GlgObject ob, String tag_name, String value, 
                               boolean send_only_if_changed )
    {
        GlgObject ef_tag_array;
        GlgObject tag = null;
        boolean is_in_ef = true;
        
        ef_tag_array = ob.obGetTagArray();
        
        if( ef_tag_array == null ) {
            ef_tag_array = ob.obCreateTagList
                           ( tag_name, false, false, false );
            if( ef_tag_array == null ) {
                GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
                return false;
            }
            is_in_ef = false;
        }

        tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 0, 0, null, 6 );
        if( tag == null ) {
            GlgGlobal.ErrorHandler( "Can't find tag <" + tag_name + ">" + ".", false );
            return false;
        }

        boolean ret_val = obSetTypedResourceGen( tag, null, 1,
           value, send_only_if_changed, false );

        if( ret_val ) {
            if( is_in_ef )
                ((GlgList)ef_tag_array).lsMakeCurrFirst();
            else 
                ((GlgList)ef_tag_array).current_index = 
                    ((GlgList)ef_tag_array).current_index.next;

            for( ;; ) {
                if( ((GlgList)ef_tag_array).current_index == 
                    ((GlgList)ef_tag_array).end ) break;

                tag = (GlgObject)((GlgContainer)ef_tag_array).Find( tag_name, 3, 0, null, 6 );
                if( tag == null )
                    break;

                ret_val = obSetTypedResourceGen( tag, null, 1,
                       value, send_only_if_changed, false );
                if( !ret_val )
                    break;

                if( is_in_ef )
                    ((GlgList)ef_tag_array).lsMakeCurrFirst();
                else 
                    ((GlgList)ef_tag_array).current_index = 
                         ((GlgList)ef_tag_array).current_index.next;
                }
        }

        if( !ret_val ) {
            GlgGlobal.ErrorHandler( "Error setting tag <" + tag_name + ">" + ".", false );
            return false;
        }
        return true;
    }

    /**
     * Returns the tags of ob whose names match tag_name or, with return_first_tag, only the first
     * of them. A tag_name containing '*' or '?' is a pattern applied with lsFilter, and a null
     * name skips the filter. Returns null when nothing matches or when a first tag is asked for
     * with no name.
     */
    static GlgObject obGetTagObject( GlgObject ob, String tag_name,
                                  boolean required, boolean return_first_tag )
    {
        GlgObject ef_tag_array;
        GlgObject res_cont;
        boolean is_filter = false;
        
        if( return_first_tag && ( tag_name == null || tag_name.length() == 0 ) )
            return null;

        if( tag_name != null &&
              ( tag_name.indexOf( '*' ) != -1 || tag_name.indexOf( '?' ) != -1 ) )
            is_filter = true;

        // When the tags are not required or only the first is wanted, the object's existing tag
        // array is used and a missing or empty array gives null; otherwise obCreateTagList builds
        // the list.
        if( !required || return_first_tag ) {
            ef_tag_array = ob.obGetTagArray();
            if( ef_tag_array == null ||
                ( ef_tag_array.type == 10 ? 
                  ((GlgList)ef_tag_array).size : 
                  ((GlgDynArray)ef_tag_array).size ) == 0 )
                return null;
                
            // A list result or a pattern works on the container returned by cpFlatClone rather
            // than on the array from obGetTagArray; a plain first-tag request just searches the
            // array and moves the match to the front.
            if( !return_first_tag || is_filter )
                res_cont = GlgUtil.cpFlatClone( ef_tag_array, true );
            else {
                GlgObject tag_obj = (GlgObject) ((GlgContainer)ef_tag_array).Find( tag_name, 0, 0, 
                              null, 6 );
                if( tag_obj != null )
                    ((GlgList)ef_tag_array).lsMakeCurrFirst();
                return tag_obj;
            }
        }
        else {
            // A required search for a plain name leaves the whole job to obCreateTagList; a
            // pattern first gets the unfiltered list, built with a null name, and filters it
            // below.
            if( !is_filter )
                return ob.obCreateTagList( tag_name, required, return_first_tag, false );
            res_cont = ob.obCreateTagList( null, required, false, false );
        }

        if( res_cont == null )
            return null;

        if( tag_name != null )
            ((GlgList)res_cont).lsFilter( tag_name, 6, false, null );
        
        // Filtering can leave the container empty, and an empty result is returned as null rather
        // than as an empty container.
        if( ( res_cont.type == 10 ? 
                   ((GlgList)res_cont).size : 
                   ((GlgDynArray)res_cont).size ) == 0 )
            return null;
       
        // The first tag is the data of the node after the list's start node, or element 0 of a
        // dynamic array.
        if( return_first_tag )
            return (GlgObject) ( res_cont.type == 10 ? 
                ((GlgList)res_cont).start.next.data : 
                ((GlgDynArray)res_cont).array[0] );
            
        return res_cont;
    }

}
