package com.syrilor;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  This class defines Reference objects - objects that load or embed other
 *  objects, for example palettes.
 */

public class GlgReference extends GlgDrawable implements GlgInterface
{
  byte type;
  byte clone_type;

  GlgObject point_obj;        /* GlgGDataPoint */
  GlgObject storage_type_obj; /* GlgDDataPoint */
  GlgObject file_obj;         /* GlgSDataPoint */
  GlgObject name_obj;         /* GlgSDataPoint */
  GlgObject src_origin_obj;   /* GlgGDataPoint */
  GlgObject coord_origin_obj; /* GlgGDataPoint */
  GlgObject ref_obj;
  GlgObject xform;
  GlgObject holder_obj;
  GlgObject instance_obj;

  GlgObject rebind_array;
  String load_path;

  int ref_count;
  boolean used_cache;
  boolean unresolved;         /* ref_obj is the "unresolved" text */
  boolean xform_changed;

  public GlgReference( int reference_type, GlgObject reference_object, String path )
  {
    super.type = 1;
    class_level = 3;
    obCreate();

    // A reference_type of 0 is stored as 1.
    if ( reference_type == 0 )
      type = 1;
    else
      type = (byte) reference_type;

    clone_type = 1;
    ref_obj = reference_object;
    point_obj = new GlgGDataPoint( 1, null );
    xform = new GlgXform( 1, 5, null, null );
    storage_type_obj = new GlgDDataPoint( 0, null );
    file_obj = new GlgSDataPoint( 0, null );
    name_obj = new GlgSDataPoint( 0, null );
    src_origin_obj = new GlgGDataPoint( 1, null );
    coord_origin_obj = new GlgGDataPoint( 1, null );
    load_path = path;
  }


  GlgReference( GlgObject obj, GlgMessage msg )
  {
    super.type = 1;
    class_level = 3;

    // holder_obj and instance_obj are not copied, so a clone has to be set up again before it can
    // be drawn.
    type = ( (GlgReference) obj ).type;
    clone_type = ( (GlgReference) obj ).clone_type;

    if ( type == 1 )
    /* make ref_obj point to the shared object */
      ref_obj = ( (GlgReference) obj ).ref_obj;
    else
      ref_obj = ( (GlgReference) obj ).ref_obj == null ? null :
        ( (GlgReference) obj ).ref_obj.obClone( msg );

    point_obj = ( (GlgReference) obj ).point_obj == null ? null :
      ( (GlgReference) obj ).point_obj.obClone( msg );
    xform = ( (GlgReference) obj ).xform == null ? null :
      ( (GlgReference) obj ).xform.obClone( msg );
    storage_type_obj = ( (GlgReference) obj ).storage_type_obj == null ?
      null : ( (GlgReference) obj ).storage_type_obj.obClone( msg );
    file_obj = ( (GlgReference) obj ).file_obj == null ? null :
      ( (GlgReference) obj ).file_obj.obClone( msg );
    name_obj = ( (GlgReference) obj ).name_obj == null ? null :
      ( (GlgReference) obj ).name_obj.obClone( msg );
    src_origin_obj = ( (GlgReference) obj ).src_origin_obj == null ? null :
      ( (GlgReference) obj ).src_origin_obj.obClone( msg );

    coord_origin_obj = ( (GlgReference) obj ).coord_origin_obj == null ?
      null : ( (GlgReference) obj ).coord_origin_obj.obClone( msg );

    rebind_array = ( (GlgReference) obj ).rebind_array == null ? null :
      ( (GlgReference) obj ).rebind_array.obClone( msg );

    load_path = ( (GlgReference) obj ).load_path;
  }


  public GlgObject Clone( GlgMessage cp ) {return new GlgReference( this, cp );}

  GlgReference( GlgMessage msg )
  {
    super.type = 1;
    class_level = 3;
    rfReadWrite( msg );
  }


  /**
   * One method both writes (stream mode 35) and reads, so every field is visited in the same order
   * in both directions. A new field must go at the same place for both. For index 36 with an
   * older version, fields missing from that version are skipped and get the defaults the public
   * constructor uses.
   */
  int rfReadWrite( GlgMessage msg )
  {
    GlgSLMessage slm = (GlgSLMessage) msg;
    GlgStream st = slm.stream;

    if ( msg.index == 36 &&
         ((GlgSLMessage) msg).version < 24 )
      type = 1;
    else if ( st.stream_type == 35 )
      st.WriteByte( type );
    else
      type = st.ReadByte();

    // The index test comes first, so in the reading constructor, where storage_type_obj is
    // still null, the storage value is never read.
    if ( msg.index == 35 &&
         (int) ( (GlgDDataValue) ( (GlgDataPoint)
           storage_type_obj ).data_obj ).value != 0 )
    {
      /* the referenced object is not stored with the reference */
      if ( st.stream_type == 35 )
        st.WriteObject( null );
      else
        st.ReadObject();
    }
    else if ( st.stream_type == 35 )
      st.WriteObject( ref_obj );
    else
      ref_obj = st.ReadObject();

    if ( msg.index == 36 &&
         ((GlgSLMessage) msg).version < 24 )
      point_obj = new GlgGDataPoint( 1, null );
    else if ( st.stream_type == 35 )
      st.WriteObject( point_obj );
    else
      point_obj = st.ReadObject();

    // Only versions 24 to 27 skip the transformation. Every other version, including those below
    // 24, reads it.
    if ( msg.index == 36 &&
    ( (GlgSLMessage) msg ).version >= 24 && ( (GlgSLMessage) msg ).version < 28 )
      xform = new GlgXform( 1, 5, null, null );
    else if ( st.stream_type == 35 )
      st.WriteObject( xform );
    else
      xform = st.ReadObject();

    if ( msg.index == 36 &&
         ((GlgSLMessage) msg).version < 23 )
      clone_type = 1;
    else if ( st.stream_type == 35 )
      st.WriteByte( clone_type );
    else
      clone_type = st.ReadByte();

    if ( msg.index == 36 &&
         ((GlgSLMessage) msg).version < 27 )
    {
      storage_type_obj = new GlgDDataPoint( 0, null );
      file_obj = new GlgSDataPoint( 0, null );
      src_origin_obj = new GlgGDataPoint( 1, null );
    }
    else
    {
      if ( st.stream_type == 35 )
        st.WriteObject( storage_type_obj );
      else
        storage_type_obj = st.ReadObject();

      if ( st.stream_type == 35 )
        st.WriteObject( file_obj );
      else
        file_obj = st.ReadObject();

      if ( st.stream_type == 35 )
        st.WriteObject( src_origin_obj );
      else
        src_origin_obj = st.ReadObject();
    }

    if ( msg.index == 36 &&
         ((GlgSLMessage) msg).version < 59 )
      coord_origin_obj = new GlgGDataPoint( 1, null );
    else if ( st.stream_type == 35 )
      st.WriteObject( coord_origin_obj );
    else
      coord_origin_obj = st.ReadObject();

    if ( msg.index == 36 &&
         ((GlgSLMessage) msg).version < 58 )
      name_obj = new GlgSDataPoint( 0, null );
    else if ( st.stream_type == 35 )
      st.WriteObject( name_obj );
    else
      name_obj = st.ReadObject();

    if ( msg.index == 36 &&
         ((GlgSLMessage) msg).version < 53 )
      rebind_array = null;
    else if ( st.stream_type == 35 )
      st.WriteObject( rebind_array );
    else
      rebind_array = st.ReadObject();

    // Keeps the stream's path so that relative file names are resolved against the directory the
    // reference was loaded from.
    if ( msg.index == 36 )
      load_path = st.path;

    // Runs when both reading and writing. References with storage value 2 are queued in
    // load_sd_array, which is created on first use.
    if ( (int) ( (GlgDDataValue) ( (GlgDataPoint)
         storage_type_obj ).data_obj ).value == 2 )
    {
      if ( slm.load_sd_array == null )
        slm.load_sd_array = new GlgDynArray( 6, 0, 0 );

      ( (GlgContainer) slm.load_sd_array ).Add( this, 0, 0, null, null );
    }

    return 0;
  }


/**
 *  This method resolves the referenced object, creates its instance and
 *  places it into the holder object together with the reference's
 *  transformation.
 *
 *  @param msg  the GlgMessage object.
 *
 *   @return  Returns Interface Status.
 *
 */

  int rfHISetup( GlgMessage msg )
  {
    GlgObject instance_object, template_origin, dyn_array, xform_obj;
    GlgSDataValue name_string;
    String identifier, origin_name;
    int separator_position;
    int length;

    instance_object = null;
    template_origin = null;
    unresolved = false;

    rfTraversePart( msg );

    switch ( type )
    {
      case 1:
        if ( (int) ( (GlgDDataValue) ( (GlgDataPoint)
             storage_type_obj ).data_obj ).value == 1 )
        {
          // rfLoad reads the file name's xf_value, so that data is set up first.
          GlgMessage.msDISetup( ( (GlgDataPoint) file_obj ).data_obj );

          ref_obj = rfLoad();
        }

        // With an empty name, the whole referenced object becomes the instance.
        instance_object = ref_obj;

        if ( ref_obj != null )
        {
          GlgMessage.msDISetup( ( (GlgDataPoint) name_obj ).data_obj );

          name_string = (GlgSDataValue) ( (GlgDataPoint)
            name_obj ).data_obj;

          identifier = name_string.xf_value;

          /* The name is either <obj_name> or <obj_name>:<origin_name>:
           * search for <obj_name> and, if given, for <origin_name>. */
          if ( identifier != null && ( length = identifier.length() ) != 0 )
          {
            origin_name = null;
            separator_position = identifier.indexOf( ':' );

            // For "Tank:Base" the identifier becomes "Tank" and origin_name "Base". A name without
            // ':' is used whole as the identifier.
            if ( separator_position != -1 )
            {
              identifier = identifier.substring( 0, separator_position );

              // A trailing colon, as in "Tank:", leaves origin_name null.
              if ( separator_position < length - 1 )
                origin_name = name_string.xf_value.substring( separator_position + 1, length );
            }

            instance_object = (GlgObject) GlgResUtil.obGetTypedResourceGen( ref_obj, identifier,
                                4, false, false, false );

            if ( instance_object == null )
              GlgGlobal.ErrorHandler( "Can't find template object <" +
                identifier + ">.", false );

            if ( origin_name != null )
            {
              template_origin = GlgResUtil.obGetTypedResource( ref_obj, origin_name, 2, 3, false, false );

              if ( template_origin == null )
                GlgGlobal.ErrorHandler( "Can't find template origin <" +
                  origin_name + ">.", false );
              else
                template_origin = template_origin == null ? null :
                  template_origin.obCloneTop( clone_type, null );
            }
          }
        }
        else if ( (int) ( (GlgDDataValue) ( (GlgDataPoint)
                  storage_type_obj ).data_obj ).value == 2 )
        {
          identifier = ( (GlgSDataValue) ( (GlgDataPoint)
                         file_obj ).data_obj ).value;

          if ( identifier == null || identifier.length() == 0 )
            identifier = "$Palette";

          GlgGlobal.ErrorHandler( "Missing <" + identifier + "> palette object." , false );
        }

        if ( instance_object != null &&
             instance_object.class_level <= 0 )
        {
          GlgGlobal.ErrorHandler( "Undrawable template object!" , false );
          instance_object = null;
        }

        // Any failure is replaced by a text object and flagged unresolved. For a palette, rfReset
        // then drops ref_obj so that it is looked up again.
        if ( instance_object == null )
        {
          instance_object = ( GlgObject ) new GlgText(
                              "Unresolved reference object." , 1 );

          /* set ref_obj to the unresolved text if it is not already
           * there. */

          if ( ref_obj == null )
            ref_obj = instance_object;

          unresolved = true;
        }

        // Each setup places its own top-level copy, made with clone_type, into the holder. The
        // template itself is never drawn.
        instance_object = instance_object == null ? null :
          instance_object.obCloneTop( clone_type, this );

        break;

      // Type 2 uses ref_obj as it is, with no lookup, and it may be null.
      case 2:
        instance_object = ref_obj;
        break;

      default:
        GlgGlobal.ErrorHandler( "Invalid default case." , true );
        break;
    }

    instance_obj = instance_object;

    /* transformation placing the instance at point_obj */
    xform_obj = new GlgXform( 1, 34 , src_origin_obj , point_obj );

    // An origin found in the template replaces the source origin of the placement transformation.
    if ( template_origin != null )
      ( (GlgDataPoint) ( (GlgXform) xform_obj ).obj4 ).data_obj = template_origin;

    ( (GlgDataPoint) ( (GlgXform) xform_obj ).obj5 ).data_obj =
      ( (GlgDataPoint) coord_origin_obj ).data_obj;

    /* combine with xform, this will be the holder transformation */
    xform_obj = new GlgXform( 1, 18, xform, xform_obj );

    dyn_array = new GlgDynArray( 1, 1, 0 );
    holder_obj = dyn_array;
    ( (GlgContainer) dyn_array ).Add( instance_object, 0, 0, null, null );

    dyn_array.xform = xform_obj;

    // Setup continues in the holder, which sets up the instance copy under the combined
    // transformation.
    dyn_array.obSendMessage( msg );

    return 0;
  }


  int rfTraversePart( GlgMessage msg )
  {
    point_obj.obSendMessage( msg );
    storage_type_obj.obSendMessage( msg );
    file_obj.obSendMessage( msg );
    name_obj.obSendMessage( msg );
    src_origin_obj.obSendMessage( msg );
    coord_origin_obj.obSendMessage( msg );

    return 0;
  }


  int rfTraverseSaved( GlgMessage msg )
  {
    rfTraversePart( msg );

    // The referenced object is traversed only when it is stored with the reference (storage value
    // 0), matching what rfReadWrite writes.
    if ( (int) ( (GlgDDataValue) ( (GlgDataPoint)
         storage_type_obj ).data_obj ).value == 0 )
      if ( ref_obj != null )
        ref_obj.obSendMessage( msg );

    xform.obSendMessage( msg );

    if ( rebind_array != null )
      rebind_array.obSendMessage( msg );

    return 0;
  }


  int rfTraverseRes( GlgMessage msg )
  {
    rfTraversePart( msg );

    xform.obSendMessage( msg );

    // Message 33 always reaches rebind_array. Message 34 reaches it only while no holder exists.
    if ( rebind_array != null )
      switch ( msg.index )
      {
        case 33:
          rebind_array.obSendMessage( msg );
          break;
        default:
          break;
      }

    // Before setup, ref_obj is traversed directly. After setup, the holder, which holds the
    // instance copy, is traversed instead.
    if ( holder_obj == null )
    {
      if ( ref_obj != null )
        ref_obj.obSendMessage( msg );

      if ( msg.index == 34 && rebind_array != null )
        rebind_array.obSendMessage( msg );
    }
    else if ( holder_obj != null )
      holder_obj.obSendMessage( msg );

    return 0;
  }


  int rfDISetup( GlgMessage msg )
  {
    rfTraversePart( msg );

    /* only an active rebind array is set up */
    if ( rebind_array != null && rebind_array.hi_setup )
      rebind_array.obSendMessage( msg );

    if ( holder_obj != null )
      holder_obj.obSendMessage( msg );

    return 0;
  }


  int rfTraverseAll( GlgMessage msg )
  {
    rfTraversePart( msg );
    xform.obSendMessage( msg );

    if ( rebind_array != null )
      rebind_array.obSendMessage( msg );
    if ( ref_obj != null )
      ref_obj.obSendMessage( msg );

    if ( holder_obj != null )
      holder_obj.obSendMessage( msg );

    return 0;
  }


  int rfReset( GlgMessage msg )
  {
    // rfUnload must run first: it finds the cache holder through ref_obj, which may be cleared
    // below. In that test && binds tighter than ||, so storage value 1 always drops ref_obj, and
    // value 2 drops it only when unresolved.
    rfUnload( msg );
    rfTraversePart( msg );
    holder_obj.obSendMessage( msg );
    holder_obj = null;
    instance_obj = null;

   /* Drop a loaded object or an unresolved palette so that it is
    * resolved again on the next setup. */
    if ( (int) ( (GlgDDataValue) ( (GlgDataPoint)
         storage_type_obj ).data_obj ).value == 1 ||
         (int) ( (GlgDDataValue) ( (GlgDataPoint)
         storage_type_obj ).data_obj ).value == 2 &&
         unresolved )
      ref_obj = null;

    return 0;
  }


/**
 *  This method processes GlgBaseChangeMessages: depending on the changed
 *  attribute, it marks the transformation as changed or the object as
 *  invalid.
 *
 *  @param msg  the GlgMessage object.
 *
 *  @return  Returns Interface Status.
 *
 */

  int rfChange( GlgMessage msg )
  {
    GlgObject obj;

    obj = ( (GlgBaseChangeMessage) msg ).changed_obj;

    // Placement inputs only flag the transformation. Changes to the name, storage type or
    // referenced object invalidate the cache. The method returns 1 only when rebind_array itself
    // changed.
    if ( (obj == point_obj || obj == src_origin_obj ||
         obj == coord_origin_obj || obj == xform) )
    {
      xform_changed = true;
    }
    else if ( (obj == ref_obj || obj == name_obj ||
              obj == storage_type_obj) )
    {
      hi_valid = false;
    }
    else if ( obj == file_obj )
    {
      hi_valid = false;

      /* mark a separately stored palette as unresolved so that it is
       * loaded again */
      if ( GlgGlobal.run_mode == 1 &&
         (int) ( (GlgDDataValue) ( (GlgDataPoint)
         storage_type_obj ).data_obj ).value == 2 )
        unresolved = true;
    }
    else if ( rebind_array != null )
      if ( obj == rebind_array )
        return 1;

    return 0;
  }


/**
 *  This method passes message 26 to the holder object and all other
 *  messages to the point object.
 *
 *  @param msg  the GlgMessage object.
 *
 *  @return  Returns Interface Status.
 *
 */

  int rfTraverseCP( GlgMessage msg )
  {
    // holder_obj is dereferenced without a check, so message 26 and rfTraverseDrawn expect a
    // completed rfHISetup.
    switch ( msg.index )
    {
      case 26:
        return holder_obj.obSendMessage( msg );

      default:
        return point_obj.obSendMessage( msg );
    }
  }


  int rfTraverseDrawn( GlgMessage msg )
  {
    return holder_obj.obSendMessage( msg );
  }


  /**
   * Ids 54 and 55 are aliases. An unknown id raises a reported error and returns null.
   */
  public Object GetSpecAttribute( int attr_id )
  {
    switch ( attr_id )
    {
      case 26:
        return point_obj;

      case 54:
      case 55:
        return ref_obj;

      case 106:
        return GlgUtil.NewDoubleValue( clone_type );

      case 140:
        return holder_obj;

      case 152:
        return GlgUtil.NewDoubleValue( this.type );

      case 157:
        return file_obj;

      case 158:
        return storage_type_obj;

      case 160:
        return src_origin_obj;

      case 161:
        return xform;

      case 221:
        return rebind_array;

      case 228:
        return name_obj;

      case 229:
        return instance_obj;

      case 231:
        return coord_origin_obj;

      default:
        GlgGlobal.ErrorHandler( "Invalid default case." , true );
        return null;
    }
  }


  /**
   * For a data-point attribute whose current object has type 3, the value is set into that object.
   * Otherwise the field is replaced by val, and the call returns false when val is null. The type
   * attribute (152) is read-only.
   */
  public boolean SetSpecAttribute( int attr_id, Object val )
  {
    switch ( attr_id )
    {
      case 26:
        return point_obj != null && point_obj.type == 3 ?
          GlgAttribute.SetAttr( point_obj, val ) :
          ( point_obj = (GlgObject) val ) != null;

      case 54:
      case 55:
        ref_obj = (GlgObject) val;
        return true;

      case 106:
        // The double is truncated to a byte, so 2.7 gives 2.
        clone_type = (byte) ( ( (GlgDouble) val ).dvalue );
        return true;

      case 140:
        holder_obj = (GlgObject) val;
        return true;

      case 152:
        return false;

      case 157:
        return file_obj != null && file_obj.type == 3 ?
               GlgAttribute.SetAttr( file_obj, val ) :
               ( file_obj = (GlgObject) val ) != null;

      case 158:
        return storage_type_obj != null &&
          storage_type_obj.type == 3 ?
            GlgAttribute.SetAttr( storage_type_obj, val ) :
            ( storage_type_obj = (GlgObject) val ) != null;

      case 160:
        return src_origin_obj != null &&
          src_origin_obj.type == 3 ?
            GlgAttribute.SetAttr( src_origin_obj, val ) :
            ( src_origin_obj = (GlgObject) val ) != null;

      case 161:
        xform = (GlgObject) val;
        return true;

      case 221:
        rebind_array = (GlgObject) val;
        return true;

      case 228:
        return name_obj != null && name_obj.type == 3 ?
               GlgAttribute.SetAttr( name_obj, val ) :
               ( name_obj = (GlgObject) val ) != null;

      case 229:
        instance_obj = (GlgObject) val;
        return true;

      case 231:
        return coord_origin_obj != null &&
          coord_origin_obj.type == 3 ?
            GlgAttribute.SetAttr( coord_origin_obj, val ) :
            ( coord_origin_obj = (GlgObject) val ) != null;

      default:
        GlgGlobal.ErrorHandler( "Invalid default case." , true );
        return false;
    }
  }


  /**
   * Reuses a cached holder with the same file name and load path, or loads the file and caches it.
   * Every successful call increments the holder's ref_count and sets used_cache, and rfUnload
   * undoes both. Returns null when nothing could be loaded.
   */
  GlgObject rfLoad()
  {
    GlgSDataValue path_attr;
    GlgObject ref_holder;
    GlgObject ref_obj;
    URL url;
    String path;

    path_attr = (GlgSDataValue) ( (GlgDataPoint) file_obj ).data_obj;

    path = path_attr.xf_value;

    /* search for this reference in the cache */
    ref_holder = rfMatch();

    /* if no match found, create one */
    if ( ref_holder == null )
    {
      ref_obj = null;

      // A path that forms a URL is loaded only through that URL. If that load fails, it is not
      // retried as a file.
      if ( path == null || path.length() == 0 )
        url = null;
      else if ( ( url = GlgUtil.CreateURL( path ) ) != null )
      /* The path is a URL: load with it. */
        ref_obj = GlgObject.obLoad( url.toString(), 1 );
      else
      {
      /* Check if the path name is absolute. In Unix, absolute names start
       * with '/', and in Windows, they may start either with a slash
       * or with the drive letter followed by a colon. */
        if ( path.charAt( 0 ) == '/' || path.charAt( 0 ) == '\\' ||
             ( GlgGlobal.file_separator == '\\' && path.length() > 1 &&
                ( path.charAt( 1 ) == ':' ) ) )
        {
         /* Absolute path: load it as a file below. */
          url = null;
        }
        else
        {
          // A relative path is resolved against load_path when load_path forms a URL. A load path
          // ".../dir/" with "sub/a.g" gives ".../dir/sub/a.g". Without the trailing slash, the
          // last segment of load_path is replaced.
          url = GlgUtil.CreateURL( load_path );

          if ( url != null )
          {
           /* Resolve the path relative to the load path URL. */
            try
            {
              url = new URL( url, path );

              // A file URL that cannot be read falls back to plain file access below. Other
              // protocols are loaded directly.
              if ( url.getProtocol().equals( "file" ) )
              {
                String filename = url.getFile();

                if ( ! new File( filename ).canRead() )
                  url = null;
              }

              if ( url != null )
                ref_obj = GlgObject.obLoad( url.toString(), 1 );
            }
            catch ( MalformedURLException e )
            {
              url = null;
            }
          }
        }

        // Reached for an absolute name, for a load_path that is not a URL, or for an unreadable
        // file URL.
        if ( url == null )
        {
          String prepended_path;

         /* Couldn't load with URL: try File access.
          * Prepend the load path if this is not an absolute path. */

          if ( load_path != null )
            if ( path != null && path.charAt( 0 ) != '/' &&
                 path.charAt( 0 ) != '\\' )
            {
              /* try prepending with the load path 1st */
              prepended_path = GlgUtil.ConcatSeparatedNames( load_path,
                                 path, GlgGlobal.file_separator_str );

              File file = new File( prepended_path );

              if ( file.canRead() )
                ref_obj = GlgObject.obLoad( prepended_path, 0 );
            }

          if ( ref_obj == null )
          /* try it just as is */
            ref_obj = GlgObject.obLoad( path, 0 );
        }
      }

      // The cache keeps the named $Drawing or $Widget object when one exists. The object returned
      // may therefore be a child of the loaded one.
      if ( ref_obj != null )
      {
        GlgObject drawing;

        if ( "$Drawing".equals( ref_obj.name ) ||
             "$Widget".equals( ref_obj.name ) )
          drawing = ref_obj;
        else
        {
          drawing = (GlgObject) GlgResUtil.obGetTypedResourceGen( ref_obj,
                      "$Drawing", 4, false, false, false );

          if ( drawing == null )
          {
            drawing = (GlgObject) GlgResUtil.obGetTypedResourceGen( ref_obj,
                        "$Widget", 4, false, false, false );

            if ( drawing == null )
              drawing = ref_obj;
          }
        }

        /* add the new reference to the cache */
        ref_holder = rfAddToCache( drawing, this );
      }
    }

    if ( ref_holder == null )
      return null;

    /* mark the object as cached */
    ( (GlgReference) ref_holder ).ref_count++;
    used_cache = true;

    return ( (GlgReference) ref_holder ).ref_obj;
  }


  void rfUnload( GlgMessage msg )
  {
    // Only a ref_obj obtained from rfLoad holds a count. Clearing used_cache below keeps a second
    // reset from decrementing it again.
    if ( !used_cache )
      return;

    GlgObject cached_reference = rfFindCacheObject( ref_obj );

    if ( cached_reference != null )
    {
      // With sd_delay, the decrement is deferred. The holder is queued once per unload in
      // delay_sd_array, and rfUnloadList decrements it later.
      if ( ( (GlgResetMessage) msg ).sd_delay )
      {
        if ( ( (GlgResetMessage) msg ).delay_sd_array == null )
          ( (GlgResetMessage) msg ).delay_sd_array =
            new GlgDynArray( 6, 0, 0 );

        ( (GlgContainer) ( (GlgResetMessage) msg ).delay_sd_array ).Add(
          cached_reference, 0, 0, null, null );
      }
      else
      {
        ( (GlgReference) cached_reference ).ref_count--;

        // The holder leaves the shared cache when its last user is gone.
        if ( ( (GlgReference) cached_reference ).ref_count <= 0 )
          GlgUtil.cpDeleteObject( GlgGlobal.ref_array, cached_reference );
      }
    }

    used_cache = false;
  }


  /**
   * Accepts a GlgList (type 10) or a GlgDynArray of cache holders and drops one count per entry. A
   * holder queued twice loses two counts.
   */
  void rfUnloadList( GlgObject t_array )
  {
    if ( t_array == null )
      return;

    GlgObject reference;

    int size = t_array.type == 10 ? ( (GlgList) t_array ).size : ( (GlgDynArray) t_array ).size;

    // The dynamic array index starts at -1 because the loop pre-increments it before each access.
    if ( t_array.type == 10 )
      ( (GlgList) t_array ).current_index = ( (GlgList) t_array ).start;
    else
      ( (GlgDynArray) t_array ).current_index = -1;

    for ( int i = 0; i < size; i++ )
    {
      reference = (GlgObject) ( t_array.type == 10 ?
                    ( (GlgList) t_array ).lsGetElemSetNext() :
                    ( (GlgDynArray) t_array ).array[ ++( (GlgDynArray) t_array ).current_index ] );

      ( (GlgReference) reference ).ref_count--;

      if ( ( (GlgReference) reference ).ref_count <= 0 )
        GlgUtil.cpDeleteObject( GlgGlobal.ref_array, reference );
    }
  }


  GlgObject rfMatch()
  {
    GlgObject ref_array = GlgGlobal.ref_array;
    int size = ref_array.type == 10 ? ( (GlgList) ref_array ).size : ( (GlgDynArray) ref_array ).size;

    if ( ref_array.type == 10 )
      ( (GlgList) ref_array ).current_index = ( (GlgList) ref_array ).start;
    else
      ( (GlgDynArray) ref_array ).current_index = -1;

    // This reference's xf_value is compared with the holder's value, because rfAddToCache copies
    // the xf_value into the holder's value. The load_path values must also match, and a null
    // load_path matches only null.
    for ( int i = 0; i < size; i++ )
    {
      GlgObject reference = (GlgObject) ( ref_array.type == 10 ?
                              ( (GlgList) ref_array ).lsGetElemSetNext() :
                              ( (GlgDynArray) ref_array ).array[ ++( (GlgDynArray) ref_array ).current_index ] );

      /* check if path names are identical */
      if ( ( ( (GlgSDataValue) ( (GlgDataPoint) file_obj ).data_obj ).xf_value == null ?
             ( (GlgSDataValue) ( (GlgDataPoint)
               ( (GlgReference) reference ).file_obj ).data_obj ).value == null :
             ( (GlgSDataValue) ( (GlgDataPoint) file_obj ).data_obj ).xf_value.equals(
               ( (GlgSDataValue) ( (GlgDataPoint)
                 ( (GlgReference) reference ).file_obj ).data_obj ).value ) ) &&
/* check that the loading directory is the same */
           ( load_path == null ?
             ( (GlgReference) reference ).load_path == null :
             load_path.equals( ( (GlgReference) reference ).load_path ) ) )
        return reference;
     }
    return null;
  }


/**
 *  This method adds a holder reference for a loaded object to the cache.
 *  The holder keeps the file name and the load path of the given reference.
 *
 *  @param obj - a loaded object;
 *  @param ref_obj - the reference that loaded the object.
 *
 *  @return Returns the holder reference added to the cache.
 */

  static GlgObject rfAddToCache( GlgObject obj, GlgObject ref_obj )
  {
    GlgReference holder;

    // allocate a reference to hold the loaded object
    holder = new GlgReference( 1, obj,
                               ( (GlgReference) ref_obj ).load_path );

    // remember the file name of the object
    ( (GlgSDataValue) ( (GlgDataPoint) holder.file_obj ).data_obj ).value =
      ( (GlgSDataValue) ( (GlgDataPoint) ( (GlgReference) ref_obj ).file_obj ).data_obj ).xf_value;

    // now add to the array
    ( (GlgContainer) GlgGlobal.ref_array ).Add( holder, 0, 0, null, null );

    return holder;
  }


/**
 *  This method searches the cache for the holder reference of the given
 *  object.
 *
 *  @param  obj - a loaded object.
 *
 *  @return Returns the holder reference of the object, or null.
 */


  static GlgObject rfFindCacheObject( GlgObject obj )
  {
    GlgObject ref_array = GlgGlobal.ref_array;

    int size = ref_array.type == 10 ? ( (GlgList) ref_array ).size : ( (GlgDynArray) ref_array ).size;

    if ( ref_array.type == 10 )
      ( (GlgList) ref_array ).current_index = ( (GlgList) ref_array ).start;
    else
      ( (GlgDynArray) ref_array ).current_index = -1;

    for ( int i = 0; i < size; i++ )
    {
      GlgObject reference = (GlgObject) ( ref_array.type == 10 ?
                              ( (GlgList) ref_array ).lsGetElemSetNext() :
                              ( (GlgDynArray) ref_array ).array[ ++( (GlgDynArray) ref_array ).current_index ] );

      /* find the holder of this object */
      if ( ( (GlgReference) reference ).ref_obj == obj )
        return reference;
    }

    return null;
  }


  static void rfFlushCache()
  {
    ( (GlgDynArray) GlgGlobal.ref_array ).Flush( 0 );
  }


  public int SendMessage( GlgMessage msg )
  {
    switch ( msg.index )
    {
      case 5:                   return rfHISetup( msg );

      case 6:                   return rfDISetup( msg );

      case 7:                   return rfReset( msg );

      case 16:                  return obAddToDrawList( msg );

      case 17:                  return obDeleteFromDrawList( msg );

      case 19:                  return rfChange( msg );

      case 22:
      case 23:
      case 37:
      case 38:
      case 39:
                                return rfTraverseDrawn( msg );

      case 24:
      case 25:
      case 26:
                                return rfTraverseCP( msg );

      case 29:
      case 30:
      case 31:
      case 32:
                                return rfTraverseSaved( msg );

      case 33:
      case 34:
                                return rfTraverseRes( msg );

      case 35:                  return rfReadWrite( msg );

      case 40:                  return rfTraverseAll( msg );

      default:                  return 0;
    }
  }
}
