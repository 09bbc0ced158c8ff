/*
 * Defines a transform object that either builds a matrix for geometry or rewrites the xf_value of
 * a data object, depending on the byte type. The constructors fill up to six parameter slots, obj1
 * to obj6, whose data kinds depend on type; the main constructor also writes default values.
 * SendMessage routes setup messages to xfHISetup and xfDISetup, which cache their results in
 * matrix and path_array; xfReset clears those caches, and xfReadWrite streams the fields. For type
 * 6, xfDISetup copies the path's points and calls GetPathVector, which interpolates a point by arc
 * length, to build a translation matrix that can be combined with a heading rotation. The
 * xfTransform* and xfInverseDVValue methods apply the value rules directly to data objects handed
 * in by callers.
 */
package com.syrilor;

public class GlgXform extends GlgXformed implements GlgInterface
{
  /**
   * This field hides the inherited type, so every bare type in this class means the transform
   * kind, and super.type must be used to set the object kind. It chooses the slot layout, the
   * matrix or value rule, and how each message is handled.
   */
  byte type;
  /**
   * The constructor uses it to pick the dimension of default point lists. xfTraverseCP forwards
   * messages only when it is 1.
   */
  byte role;
  /**
   * Within this class it is only copied by the cloning constructor and streamed as a single byte
   * by xfReadWrite.
   */
  boolean special;
  /**
   * The meaning of each slot depends on type. GetSpecAttribute exposes obj1 to obj6 as attributes
   * 60, 61, 62, 63, 116 and 117, in that order.
   */
  GlgObject obj1;
  GlgObject obj2;
  GlgObject obj3;
  GlgObject obj4;
  GlgObject obj5;
  GlgObject obj6;

  GlgObject matrix;	           // matrix for the xform, filled in DISetup()
  /**
   * xfHISetup sets it to obj1 when obj1 is itself a point array. xfDISetup replaces it with a
   * private copy when obj1 is a geometry object. For type 33 it holds the counter that
   * xfTransformDData reads.
   */
  GlgObject path_array;            // path points, or the counter data point of the timer xform

  /**
   * This is the handle returned by glAddTimer for type 33. xfDISetup creates it once, and xfReset
   * deletes it and sets it to null.
   */
  GlgTimerData timer_data;

  /**
   * Builds a transform of the given role and type from at most two caller parameters. The first
   * switch picks a data kind and size for each slot. When create_flag is set, dpCreate wraps each
   * slot that has a non-zero kind, passing it whatever the slot held (the caller's object or
   * null). The second switch then fills defaults, testing _obj1 and _obj2 because obj1 and obj2
   * have already been replaced by that point.
   */
  public GlgXform( int xf_role, int xf_type, GlgObject _obj1, GlgObject _obj2 )
  {
    // A kind of zero leaves that slot untouched, except obj1, which is always wrapped when
    // create_flag is set. The size values are passed to dpCreate unchanged.
    byte type1 = 0, type2 = 0, type3 = 0, type4 = 0, type5 = 0, type6 = 0,
      size1 = 0, size2 = 0, size3 = 0, size4 = 0, size5 = 0, size6 = 0;
    boolean create_flag = false;

    // Sets the inherited object kind. The class's own type field, assigned below, is a separate
    // byte.
    super.type = 6;
    class_level = 1;
    obCreate();
    role = (byte) xf_role;
    type = (byte) xf_type;
    obj1 = _obj1;
    obj2 = _obj2;

    switch( type )
    {
    // Types 2, 3 and 4 use kind 3 size 1 slots for their point parameters; xfTraverseCP forwards
    // to those same slots.
    case 2:
      type1 = 3;
      size1 = 1;
      type2 = 3;
      size2 = 1;
      type3 = 2;
      size3 = 8;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    case 3:
      type1 = 3;
      size1 = 1;
      type2 = 3;
      size2 = 7;
      type3 = 2;
      size3 = 8;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    case 4:
      type1 = 3;
      size1 = 1;
      type2 = 3;
      size2 = 1;
      type3 = 0;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    // A type 5 transform owns its matrix directly in obj1; create_flag stays false, so obj1 is not
    // wrapped. xfDISetup then uses obj1 itself as matrix.
    case 5:
      if( obj1 == null )
        obj1 = GlgMatrix.CreateMatrix( 1, null, null, null );
      break;

    // For type 6, obj1 is the path: either a geometry object or a point array or list of kind 9 or
    // 10. When the caller gives none, a default is built with CreateDefPtArray.
    case 6:
      if( obj1 == null )
        obj1 = GlgUtil.CreateDefPtArray( 9, 3, 1, 2 );
      else if( ( type != 6 ||
                 obj1.type == 9 ||
                 obj1.type == 10 ) &&
               obj1.class_level == 3 )
      {
        GlgUtil.cpStripToSimple( obj1 );
      }
      // The new point wraps the caller's _obj2 argument. obj2 was assigned from _obj2 above, so
      // both refer to the same object at this point.
      obj2 = new GlgDDataPoint( 8, _obj2 );

      // obj3 is the mode value that xfDISetup reads: 0, 1 or 2 choose offset-only, relative, or
      // absolute with heading.
      obj3 = new GlgDDataPoint( 8, null );

      // obj4 has not been assigned yet in this constructor, so it is seeded from the first point
      // of the path. The reference point therefore starts at the path's start, and xfDISetup
      // subtracts it in relative mode.
      if( obj4 == null )
        obj4 = GOobGetFirstPathPoint( obj1 );
      obj4 = new GlgGDataPoint( 1, obj4 );
      break;

    // Both types get six double slots. Type 10 later sets obj4 to obj6 to 1.0. Type 33 uses them
    // as the timer's kind, period, period in seconds, start value, end value and active flag.
    case 10:
    case 33:
      type1 = 2;
      size1 = 8;
      type2 = 2;
      size2 = 8;
      type3 = 2;
      size3 = 8;
      type4 = 2;
      size4 = 8;
      type5 = 2;
      size5 = 8;
      type6 = 2;
      size6 = 8;
      create_flag = true;
      break;

    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 30:
    case 31:
    case 32:
      type1 = 3;
      size1 = 1;
      type2 = 2;
      size2 = 8;
      type3 = 2;
      size3 = 8;
      type4 = 2;
      size4 = 8;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    // Type 18 creates no slots: obj1 and obj2 are the caller's two transforms, whose matrices
    // xfDISetup combines.
    case 18:
      break;

    case 20:
      type1 = 1;
      size1 = 9;
      type2 = 2;
      size2 = 8;
      type3 = 0;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    case 21:
      type1 = 1;
      size1 = 9;
      type2 = 1;
      size2 = 9;
      type3 = 0;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    // When no list is given, its dimension comes from role: roles 1, 2 and 7 give 3, role 9 gives
    // 1, and any other role gives 2. For example, role 4 gets a dimension 2 list. obj2 becomes a
    // double point whose value GetCurrListObject truncates to an index.
    case 22:
      if( obj1 == null )
      {
        int dim;
        switch( role )
        {
        case 1:
        case 2:
        case 7:
          dim = 3;
          break;
        case 9:
          dim = 1;
          break;
        default:
          dim = 2;
          break;
        }
        obj1 = GlgUtil.CreateDefPtArray( 9, dim, role, 2 );
      }
      obj2 = new GlgDDataPoint( 8, _obj2 );
      break;

    case 23:
      type1 = 2;
      size1 = 8;
      type2 = 0;
      type3 = 0;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    // obj1 is the source of the value. Its kind (1, 2 or 3) is given to both obj1 and obj2, with
    // size 9, 8 or 7 respectively. obj3 is the flag that xfDISetup reads to choose between copying
    // the raw value and copying xf_value.
    case 24:
      if( obj1 == null )
        GlgGlobal.ErrorHandler( "No source of data.", true );

      byte t_type = ( obj1 instanceof GlgDataPoint ?
                      ((GlgDataPoint) obj1).type : ((GlgDataValue) obj1).type );
      type1 = t_type;

      switch( t_type )
      {
      case 1:
        size1 = 9;
        break;
      case 2:
        size1 = 8;
        break;
      case 3:
        size1 = 7;
        break;
      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        break;
      }
      type2 = t_type;
      size2 = size1;
      type3 = 2;
      size3 = 8;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    case 25:
    case 29:
      type1 = 2;
      size1 = 8;
      type2 = 2;
      size2 = 8;
      type3 = 2;
      size3 = 8;
      type4 = 2;
      size4 = 8;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    // Type 26 picks a list element by thresholds. obj2 holds the thresholds, obj3 the tested
    // value, and obj4 the inclusive flag; all are read by GetCurrListObject.
    case 26:
      if( obj1 == null )
      {
        int dim;
        switch( role )
        {
        case 1:
        case 2:
        case 7:
          dim = 3;
          break;
        case 9:
          dim = 1;
          break;
        default:
          dim = 2;
          break;
        }
        // This uses the same role-to-dimension rule as type 22.
        obj1 = GlgUtil.CreateDefPtArray( 9, dim, role, 2 );
      }
      if( obj2 == null )
      {
        // The default threshold array has a single element, whose data object is set to 1.0 right
        // after it is built.
        obj2 = GlgUtil.CreateDefPtArray( 9, 2, 8, 1 );
        ((GlgDDataValue) ((GlgDataPoint) ((GlgDynArray) obj2).array[ 0 ]).data_obj).value = 1.0;
      }
      obj3 = new GlgDDataPoint( 8, obj3 );
      obj4 = new GlgDDataPoint( 8, obj4 );
      break;

    case 27:
      type1 = 3;
      size1 = 1;
      type2 = 2;
      size2 = 8;
      type3 = 0;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    case 28:
      type1 = 3;
      size1 = 1;
      type2 = 2;
      size2 = 8;
      type3 = 2;
      size3 = 8;
      type4 = 2;
      size4 = 8;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    case 34:
      type1 = 3;
      size1 = 1;
      type2 = 3;
      size2 = 1;
      type3 = 2;
      size3 = 8;
      type4 = 3;
      size4 = 1;
      type5 = 3;
      size5 = 1;
      type6 = 0;
      create_flag = true;
      break;

    case 35:
      type1 = 2;
      size1 = 8;
      type2 = 2;
      size2 = 8;
      type3 = 2;
      size3 = 8;
      type4 = 2;
      size4 = 8;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;

    // Type 36 selects an element by string match: obj2 is the list of strings, and obj3 is a kind
    // 1 size 9 point holding the string to look for.
    case 36:
      if( obj1 == null )
      {
        int dim;
        switch( role )
        {
        case 1:
        case 2:
        case 7:
          dim = 3;
          break;
        case 9:
          dim = 1;
          break;
        default:
          dim = 2;
          break;
        }
        obj1 = GlgUtil.CreateDefPtArray( 9, dim, role, 2 );
      }
      if( obj2 == null )
        obj2 = GlgUtil.CreateDefPtArray( 9, 1, 9, 1 );
      obj3 = GlgDataPoint.dpCreate( 1, 9, obj3 );
      break;

    // Any type not listed here, including 7, 8, 9 and 19, gets two double slots.
    default:
      type1 = 2;
      size1 = 8;
      type2 = 2;
      size2 = 8;
      type3 = 0;
      type4 = 0;
      type5 = 0;
      type6 = 0;
      create_flag = true;
      break;
    }

    if( create_flag )
    {
      // obj1 is wrapped without checking type1. Every branch that sets create_flag assigns type1 a
      // non-zero kind.
      obj1 = GlgDataPoint.dpCreate( type1, size1, obj1 );
      if( type2 != 0 ) obj2 = GlgDataPoint.dpCreate( type2, size2, obj2 );
      if( type3 != 0 ) obj3 = GlgDataPoint.dpCreate( type3, size3, obj3 );
      if( type4 != 0 ) obj4 = GlgDataPoint.dpCreate( type4, size4, obj4 );
      if( type5 != 0 ) obj5 = GlgDataPoint.dpCreate( type5, size5, obj5 );
      if( type6 != 0 ) obj6 = GlgDataPoint.dpCreate( type6, size6, obj6 );

      // Set default values of the parameters that were not supplied.
      switch( type )
      {
      // For types 2 and 34, obj3 cannot be supplied by the caller, so it always starts at 1.0.
      case 2:
      case 34:
        ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
        break;

      case 3:
        // The three components of obj2 are set to 1 only when the caller passed no second
        // parameter. obj3 is set to 1.0 in every case.
        if( _obj2 == null )
        {
          GlgGDataValue dv = (GlgGDataValue) ((GlgDataPoint) obj2).data_obj;
          dv.value.x = 1.0;
          dv.value.y = 1.0;
          dv.value.z = 1.0;
        }
        ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
        break;

      case 4:
        // When not supplied, the obj2 point defaults to (0, 0, 1).
        if( _obj2 == null )
        {
          GlgGDataValue dv = (GlgGDataValue) ((GlgDataPoint) obj2).data_obj;
          dv.value.x = 0.;
          dv.value.y = 0.;
          dv.value.z = 1.;
        }
        break;

      case 7:
      case 8:
      case 9:
        if( _obj2 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
        break;

      // obj1 to obj3 keep whatever dpCreate gave them, and obj4 to obj6 start at 1.0.
      case 10:
        ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).value = 1.0;
        break;

      case 11:
      case 12:
      case 13:
      case 14:
        if( _obj2 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
        break;

      case 15:
      case 16:
      case 17:
        ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
        break;

      // Type 19 computes k1 * value + k2 in xfTransformDData. Defaulting k1 (obj1) to 1.0 makes
      // the result value plus obj2's value.
      case 19:
        if( _obj1 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).value = 1.0;
        break;

      case 20:
        // This format string is later given to GlgUtil.printf in xfTransformSData together with
        // obj2's double xf_value.
        if( _obj1 == null )
          ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value = "%.2lf";
        break;

      case 21:
        // Both strings are given to GlgUtil.printf in xfTransformSData.
        if( _obj1 == null )
          ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).value = "%s";
        if( _obj2 == null )
          ((GlgSDataValue) ((GlgDataPoint) obj2).data_obj).value = "Hello";
        break;

      case 23:
        if( _obj1 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).value = 1.0;
        break;

      // xfReadWrite applies the same constraint to type 24 transforms read with version below 61,
      // so loaded and newly built objects agree.
      case 24:
        ((GlgDataPoint) obj2).data_obj.constraint = 3;
        break;

      // Type 25 maps the range [k1, k2] onto [k3, k4]. The defaults k2 = 1 and k4 = 1 give a 0..1
      // range on each side if the other ends are zero.
      case 25:
        if( _obj2 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
        break;

      case 27:
        if( _obj2 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
        break;

      case 28:
        if( _obj2 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
        break;

      case 29:
        if( _obj2 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
        break;

      case 30:
      case 31:
      case 32:
        ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).value = 1.0;
        break;

      // obj2 gets 2.0 only when the caller passed none; obj3, obj5 and obj6 can never be
      // supplied, so they always get 1.0.
      case 33:
        // A period of 2 is what the timer formulas in xfTransformDData divide by. A supplied obj2
        // is kept as given.
        if( _obj2 == null )
          ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).value = 2.0;
        ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj5).data_obj).value = 1.0;
        ((GlgDDataValue) ((GlgDataPoint) obj6).data_obj).value = 1.0;
        break;

      default:
        break;
      }
    }
  }

  /**
   * Copies src for Clone, cloning each parameter slot with the same message m. matrix, path_array
   * and timer_data are not copied, so the copy builds its own in its own setup. For type 6 with a
   * geometry path that is not marked shared, obj1 is kept as the same object in the copy.
   */
  GlgXform( GlgObject src_obj, GlgMessage m )
  {
    GlgXform src = (GlgXform) src_obj;

    super.type = 6;
    class_level = 1;
    type = src.type;
    role = src.role;

    if( src.type == 6 &&
        src.obj1.type != 9 &&
        src.obj1.type != 10 &&
        !src.obj1.shared )
    {
      // The path object is shared, not cloned.
      obj1 = src.obj1;
      // When obj4 shares its data object with the path's first point, obj4 is cloned with
      // clone_type temporarily set to 3. The previous value is put back so that obj2 and the later
      // slots are cloned with the caller's type.
      if( ((GlgDataPoint) GOobGetFirstPathPoint( src.obj1 )).data_obj ==
          ((GlgDataPoint) src.obj4).data_obj )
      {
        int clone_type = ((GlgCloneMessage) m).clone_type;
        ((GlgCloneMessage) m).clone_type = 3;
        obj4 = src.obj4 == null ? null : src.obj4.obClone( m );
        ((GlgCloneMessage) m).clone_type = clone_type;
      }
      else
        obj4 = src.obj4 == null ? null : src.obj4.obClone( m );
    }
    else
    {
      // In this branch the path is cloned like the other parameters; this covers point arrays and
      // lists of kind 9 or 10, and shared geometry.
      obj1 = src.obj1 == null ? null : src.obj1.obClone( m );
      obj4 = src.obj4 == null ? null : src.obj4.obClone( m );
    }

    obj2 = src.obj2 == null ? null : src.obj2.obClone( m );
    obj3 = src.obj3 == null ? null : src.obj3.obClone( m );
    obj5 = src.obj5 == null ? null : src.obj5.obClone( m );
    obj6 = src.obj6 == null ? null : src.obj6.obClone( m );
    special = src.special;
  }

  public GlgObject Clone( GlgMessage m )
  {
    return new GlgXform( this, m );
  }

  /**
   * Used when reading from a stream: every field other than the object kind comes from
   * xfReadWrite.
   */
  GlgXform( GlgMessage m )
  {
    super.type = 6;
    class_level = 1;
    xfReadWrite( m );
  }

  /**
   * Writes when stream_type is 35 and reads otherwise, in the fixed order type, role, obj1 to
   * obj6, then special as one byte. Both directions must keep this order. Only when the message
   * index is 36 are the fields read from older versions patched afterwards. The method always
   * returns 0.
   */
  int xfReadWrite( GlgMessage mes )
  {
    GlgStream s = ((GlgSLMessage) mes).stream;

    if( s.stream_type == 35 )
      s.WriteByte( type );
    else
      type = s.ReadByte();

    if( s.stream_type == 35 )
      s.WriteByte( role );
    else
      role = s.ReadByte();

    if( s.stream_type == 35 )
      s.WriteObject( obj1 );
    else
      obj1 = s.ReadObject();

    if( s.stream_type == 35 )
      s.WriteObject( obj2 );
    else
      obj2 = s.ReadObject();

    if( s.stream_type == 35 )
      s.WriteObject( obj3 );
    else
      obj3 = s.ReadObject();

    if( s.stream_type == 35 )
      s.WriteObject( obj4 );
    else
      obj4 = s.ReadObject();

    if( s.stream_type == 35 )
      s.WriteObject( obj5 );
    else
      obj5 = s.ReadObject();

    if( s.stream_type == 35 )
      s.WriteObject( obj6 );
    else
      obj6 = s.ReadObject();

    if( s.stream_type == 35 )
      s.WriteByte( special ? (byte)1 : (byte)0 );
    else
      special = ( s.ReadByte() != 0 );

    if( mes.index == 36 )
    {
      /* Upgrade xforms saved by older versions. */
      if( ((GlgSLMessage) mes).version < 61 && type == 24 )
        ((GlgDataPoint) obj2).data_obj.constraint = 3;

      // Older type 24 transforms lacked the copy flag. A new double point is created for obj3 with
      // no source.
      if( ((GlgSLMessage) mes).version < 48 && type == 24 )
        obj3 = new GlgDDataPoint( 8, null );

      // Below version 29, types 11 to 17 gain an obj4 double point, matching the four-slot layout
      // the constructor creates.
      if( ((GlgSLMessage) mes).version < 29 )
      {
        switch( type )
        {
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
          obj4 = new GlgDDataPoint( 8, null );
          break;
        default:
          break;
        }
      }

      if( ((GlgSLMessage) mes).version < 25 )
      {
        switch( type )
        {
        case 4:
          {
            // A type 4 transform is rebuilt as a type 18 pair: a type 15 and a type 16 transform
            // on the same obj1, with their obj2 values taken from the x and y of the old obj2.
            // Both values are read before obj1 and obj2 are reassigned below, so this order must
            // be kept.
            GlgXform rxf = new GlgXform( 1, 15, obj1, null );
            ((GlgDDataValue) ((GlgDataPoint) rxf.obj2).data_obj).value =
              ((GlgGDataValue) ((GlgDataPoint) obj2).data_obj).value.x;

            GlgXform ryf = new GlgXform( 1, 16, obj1, null );
            ((GlgDDataValue) ((GlgDataPoint) ryf.obj2).data_obj).value =
              ((GlgGDataValue) ((GlgDataPoint) obj2).data_obj).value.y;
            type = 18;
            obj1 = rxf;
            obj2 = ryf;
          }
          break;

        case 6:
          // Old type 6 transforms missing the mode or reference point get a fresh obj3 or obj4.
          if( obj3 == null ) obj3 = new GlgDDataPoint( 8, null );
          if( obj4 == null ) obj4 = new GlgGDataPoint( 1, null );
          break;

        default:
          break;
        }
      }
    }

    return 0;
  }

  /**
   * Undoes DI setup. Parameters receive m, the type 33 timer is stopped, and matrix and usually
   * path_array are cleared, so the next xfDISetup rebuilds them. For type 6 with a geometry path,
   * xfTraversePath is used so that the path copy, not obj1, receives m.
   */
  int xfReset( GlgMessage m )
  {
    switch( type )
    {
    case 6:
      if( type == 6 &&
          obj1.type != 9 &&
          obj1.type != 10 )
        xfTraversePath( m );
      else
        xfTraverse( m );
      break;

    case 33:
      // The timer is deleted before the counter and parameters see m, and execution then falls
      // through so every slot still receives m.
      if( timer_data != null )
      {
        GlgXScreen.glDeleteTimer( timer_data, this );
        timer_data = null;
      }
      path_array.obSendMessage( m );
      /* no break; */

    default:
      xfTraverse( m );
    }

    // For type 33 the counter survives only when the reset message has sd_delay set; otherwise
    // xfHISetup will create a new counter. Every other type always drops path_array.
    if( !( type == 33 && ((GlgResetMessage) m).sd_delay ) )
      path_array = null;

    // matrix is set to null without being returned to GlgGlobal.matrix_array, unlike the matrix
    // replacements in xfDISetup.
    matrix = null;

    return 1;
  }

  /**
   * Prepares path_array before DI setup. When the path is a point array or list, path_array
   * aliases obj1, so xfDISetup finds it non-null and skips making a private copy. When the path is
   * geometry, path_array is left null here and xfDISetup fills it.
   */
  int xfHISetup( GlgMessage m )
  {
    switch( type )
    {
    case 6:
      if( type == 6 &&
          obj1.type != 9 &&
          obj1.type != 10 )
        xfTraversePath( m );
      else
      {
        /* The path is given directly as an array or a list of points. */
        path_array = obj1;
        xfTraverse( m );
      }
      break;

    case 33:
      xfTraverse( m );
      // The counter is created only when absent, so one kept by a delayed reset keeps its value.
      if( path_array == null )
        path_array = new GlgDDataPoint( 8, null );
      path_array.obSendMessage( m );
      break;

    default:
      xfTraverse( m );
    }

    return 1;
  }

  /**
   * Sends m to each non-null slot in order, obj1 first. Callers rely on this to update parameter
   * xf_values before reading them. The method always returns 1.
   */
  int xfTraverse( GlgMessage m )
  {
    if( obj1 != null ) obj1.obSendMessage( m );
    if( obj2 != null ) obj2.obSendMessage( m );
    if( obj3 != null ) obj3.obSendMessage( m );
    if( obj4 != null ) obj4.obSendMessage( m );
    if( obj5 != null ) obj5.obSendMessage( m );
    if( obj6 != null ) obj6.obSendMessage( m );
    return 1;
  }

  /**
   * obj1 is left out because a geometry path is not owned by this transform and is kept as the
   * same object by the cloning constructor. Its private point copy, path_array, receives m in its
   * place.
   */
  int xfTraversePath( GlgMessage m )
  {
    /* Traverse all objects except for obj1 - the path object. */
    if( obj2 != null ) obj2.obSendMessage( m );
    if( obj3 != null ) obj3.obSendMessage( m );
    if( obj4 != null ) obj4.obSendMessage( m );
    if( obj5 != null ) obj5.obSendMessage( m );
    if( obj6 != null ) obj6.obSendMessage( m );

    if( path_array != null ) path_array.obSendMessage( m );
    return 1;
  }

  /**
   * Parameters receive m first, so every xf_value read below is current and, for type 18, the
   * child transforms already hold their matrices. Except for type 5, the matrix-producing branches
   * return any previous matrix to GlgGlobal.matrix_array before replacing it. Value types leave
   * matrix alone.
   */
  int xfDISetup( GlgMessage m )
  {
    int do_close = 0;
    int seg_size = 0;

    if( type == 6 &&
        obj1.type != 9 &&
        obj1.type != 10 )
      xfTraversePath( m );
    else
      xfTraverse( m );

    switch( type )
    {
    case 5:
      // The matrix aliases obj1 and is not copied.
      matrix = obj1;
      break;

    case 6:
      {
        // A null path_array here means a geometry path that has not been copied since the last
        // reset.
        if( path_array == null )
        {
          path_array = GOobGetPathArray( obj1 );

          // GOobGetPathArray returns null when the geometry is not set up or is of an unsupported
          // kind. The matrix is then rebuilt with CreateMatrix kind 1, the same call the type 5
          // constructor uses, and setup stops before any path math.
          if( path_array == null )
          {
            if( matrix != null )
            {
              GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, matrix );
              ((GlgMatrix) matrix).init();
              matrix = null;
            }

            matrix = GlgMatrix.CreateMatrix( 1, null, null, null );

            return 1;
          }

          /* Use a private copy of the path points. */
          boolean not_saveable = ((GlgDynArray) path_array).not_saveable;
          ((GlgDynArray) path_array).not_saveable = false;

          // Around obCloneTop, the geometry's array has not_saveable cleared and, when its first
          // point has constraint 3, its points unconstrained. Both are put back right after the
          // clone.
          byte t = ((GlgDataPoint) ((GlgDynArray) path_array).array[ 0 ]).data_obj.constraint;
          if( t == 3 )
            GlgUtil.MarkArrayUnconstrained( path_array, 0 );

          GlgObject path_copy = path_array == null ? null :
            path_array.obCloneTop( 3, null );

          ((GlgDynArray) path_array).not_saveable = not_saveable;
          if( t == 3 )
            GlgUtil.MarkArrayUnconstrained( path_array, 3 );

          // The copy is set up and receives m here because xfTraversePath reaches path_array only
          // on later messages. Its xf_values must be valid before GetPathVector reads them.
          path_array = path_copy;
          GlgHUtil.obPartialHISetup( path_array, this );
          path_array.obSendMessage( m );
        }

        // do_close adds a closing segment back to point 0, and seg_size changes the point count. A
        // polygon closes when its open_type is 0. An arc whose fill_type has bit 0 set and whose
        // open_type is 1 drops one point; otherwise an arc closes and arSizeAdjust gives the
        // change. Arrays, lists and splines stay open, and an edge follows its drawn object.
        switch( obj1.type )
        {
        case 8:
          do_close = (int) ((GlgDDataPoint) ((GlgPolygon) obj1).open_type).xf_value == 0 ? 1 : 0;
          seg_size = 0;
          break;

        case 9:
        case 10:
          do_close = 0;
          seg_size = 0;
          break;

        case 18:
          {
            GlgPolygon pg = (GlgPolygon) ((GlgArc) obj1).polygon_obj;
            if( ( (int) ((GlgDDataPoint) pg.fill_type).xf_value & 1 ) != 0 &&
                (int) ((GlgDDataPoint) pg.open_type).xf_value == 1 )
            {
              do_close = 0;
              seg_size = -1;
              break;
            }
            do_close = 1;
            seg_size = ((GlgArc) obj1).arSizeAdjust();
          }
          break;

        case 30:
          switch( ((GlgEdge) obj1).drawn_obj.type )
          {
          case 8:
            do_close = 0;
            seg_size = 0;
            break;

          case 18:
            do_close = 0;
            seg_size = -1;
            break;

          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", true );
            break;
          }
          break;

        case 31:
          do_close = 0;
          seg_size = 0;
          break;

        default:
          GlgGlobal.ErrorHandler( "Invalid default case.", true );
          break;
        }

        // obj3 selects the mode. 0 gives an offset only (rel true, noofs true). 1 gives rel true
        // with a heading rotation. 2 gives the absolute position with a heading rotation. For
        // example, with the path starting at (0,0,0), the result point at (5,0,0) and obj4 at
        // (1,0,0), mode 1 gives a vector of (4,0,0) and mode 2 gives (5,0,0).
        boolean rel = (int) ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value != 2;
        boolean noofs = (int) ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value == 0;
        // The point comes from the j_point_array cache when that cache has one; otherwise a new
        // point is made. It is returned to the cache once copied into the first path point.
        GlgPoint retvector = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
          (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );

        /* seg_objs receives the two points of the path segment
           containing the result point. */
        GlgObjectRef seg_objs;
        // The pair of segment points is needed only for the heading rotation, so no reference is
        // taken when noofs is set.
        if( !noofs )
          seg_objs = ((GlgDynArray) GlgGlobal.object_ref_array).size == 0 ? new GlgObjectRef() :
            (GlgObjectRef) GlgUtil.GetCacheObjectFast( GlgGlobal.object_ref_array );
        else
          seg_objs = null;

        GetPathVector( path_array, seg_size, do_close,
                       ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value,
                       rel, false, retvector, seg_objs );

        GlgObject pt1_obj, pt2_obj;
        if( seg_objs != null )
        {
          // Both segment points are read before the reference is returned to the cache and cleared
          // by init.
          pt1_obj = (GlgObject) seg_objs.ptr;
          pt2_obj = (GlgObject) seg_objs.ptr2;

          if( seg_objs != null )
          {
            GlgUtil.FreeCacheObject( GlgGlobal.object_ref_array, seg_objs );
            seg_objs.init();
          }
        }
        else
          pt1_obj = pt2_obj = null;

        if( rel )
        {
          // GetPathVector was asked for an absolute position, so subtracting obj4 turns it into a
          // move relative to the reference point.
          retvector.x -= ((GlgGDataValue) ((GlgDataPoint) obj4).data_obj).xf_value.x;
          retvector.y -= ((GlgGDataValue) ((GlgDataPoint) obj4).data_obj).xf_value.y;
          retvector.z -= ((GlgGDataValue) ((GlgDataPoint) obj4).data_obj).xf_value.z;
        }

        // Get the 1st point.
        if( path_array.type == 10 )
          ((GlgList) path_array).current_index = ((GlgList) path_array).start;
        else
          ((GlgDynArray) path_array).current_index = -1;

        GlgObject pt_obj;
        if( path_array.type == 10 )
          pt_obj = (GlgObject) ((GlgList) path_array).lsGetElemSetNext();
        else
          pt_obj = (GlgObject) ((GlgDynArray) path_array).array[ ++((GlgDynArray) path_array).current_index ];

        // The first point's current xf_value is saved so it can be restored once the matrix has
        // been built.
        GlgPoint saved_point =
          GlgUtil.NewPointCopy( ((GlgGDataValue) ((GlgDataPoint) pt_obj).data_obj).xf_value );

        /* Create the translation matrix by temporarily moving the first point. */
        ((GlgGDataValue) ((GlgDataPoint) pt_obj).data_obj).xf_value.CopyFrom( retvector );
        if( retvector != null )
        {
          GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, retvector );
          retvector.init();
        }

        // The matrix is built while the first point of the path copy holds retvector. The point is
        // restored on the next line, so the copy's coordinates are unchanged for later setups;
        // keep the order set, create, restore.
        GlgMatrix ret_aff = GlgMatrix.CreateMatrix( 2, null, pt_obj, null );
        ((GlgGDataValue) ((GlgDataPoint) pt_obj).data_obj).xf_value.CopyFrom( saved_point );

        if( saved_point != null )
        {
          GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, saved_point );
          saved_point.init();
        }

        if( matrix != null )
        {
          GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, matrix );
          ((GlgMatrix) matrix).init();
          matrix = null;
        }

        if( noofs )
        {
          matrix = ret_aff;
          break;
        }

        // The rotation is derived from the segment that holds the result point, together with
        // obj4. The constant 120 is passed through unchanged.
        GlgObject heading_aff = GlgMatrix.GetRotationMatrix( pt1_obj, pt2_obj, obj4, 120 );

        /* ret_aff * heading_aff */
        matrix = GlgMatrix.CreateMatrix( 18, heading_aff, ret_aff, null );

        // Both intermediate matrices go back to the cache once combined; matrix holds a new one.
        if( ret_aff != null )
        {
          GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, ret_aff );
          ret_aff.init();
        }

        if( heading_aff != null )
        {
          GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, heading_aff );
          ((GlgMatrix) heading_aff).init();
        }
      }
      break;

    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 28:
    case 30:
    case 31:
    case 32:
    case 34:
      if( matrix != null )
      {
        GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, matrix );
        ((GlgMatrix) matrix).init();
        matrix = null;
      }

      // These types build their matrix from this transform as a whole, so CreateMatrix reads the
      // parameter slots itself.
      matrix = GlgMatrix.CreateMatrix( type, this, null, null );
      break;

    /* Combines the matrices of the xforms in obj1 and obj2. */
    case 18:
      {
        // The children's matrices are valid only because xfTraverse above already sent m to obj1
        // and obj2, which ran their own xfDISetup. A null child passes null to CreateMatrix.
        GlgObject k1 = obj1;
        GlgObject k2 = obj2;

        if( k1 != null )
          k1 = ((GlgXform) k1).matrix;
        if( k2 != null )
          k2 = ((GlgXform) k2).matrix;

        if( matrix != null )
        {
          GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, matrix );
          ((GlgMatrix) matrix).init();
          matrix = null;
        }

        matrix = GlgMatrix.CreateMatrix( type, k1, k2, null );
      }
      break;

    /* Value xforms, no matrix. */
    case 19:
    case 20:
    case 21:
    case 23:
    case 25:
    case 29:
    case 35:
      break;

    case 22:
    case 26:
    case 36:
      {
        // A matrix is built only when the chosen element holds kind 3 data, using the same
        // CreateMatrix kind 2 call as the path translation. For other data the previous matrix is
        // kept. A null element or one of another object kind is reported.
        GlgObject list_elem = GetCurrListObject();
        if( list_elem != null && ( list_elem.type == 2 || list_elem.type == 3 ) )
        {
          if( ( list_elem instanceof GlgDataPoint ?
                ((GlgDataPoint) list_elem).type : ((GlgDataValue) list_elem).type ) == 3 )
          {
            if( matrix != null )
            {
              GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, matrix );
              ((GlgMatrix) matrix).init();
              matrix = null;
            }

            matrix = GlgMatrix.CreateMatrix( 2, null, list_elem, null );
          }
        }
        else
          GlgGlobal.ErrorHandler( "Invalid list element.", true );
      }
      break;

    case 24:
      {
        GlgObject src_data = ((GlgDataPoint) obj1).data_obj;
        GlgObject dst_data = ((GlgDataPoint) obj2).data_obj;

        // A non-zero obj3 copies the source's raw value, and zero copies its xf_value. The
        // dispatch is on the source's data kind and assumes the destination has the same kind,
        // which the constructor arranges.
        if( (int) ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value != 0 )
        {
          switch( ((GlgDataValue) src_data).type )
          {
          case 1:
            ((GlgSDataValue) dst_data).value = ((GlgSDataValue) src_data).value;
            break;
          case 2:
            ((GlgDDataValue) dst_data).value = ((GlgDDataValue) src_data).value;
            break;
          case 3:
            ((GlgGDataValue) dst_data).value.CopyFrom( ((GlgGDataValue) src_data).value );
            break;
          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", true );
            break;
          }
        }
        else
        {
          switch( ((GlgDataValue) src_data).type )
          {
          case 1:
            ((GlgSDataValue) dst_data).value = ((GlgSDataValue) src_data).xf_value;
            break;
          case 2:
            ((GlgDDataValue) dst_data).value = ((GlgDDataValue) src_data).xf_value;
            break;
          case 3:
            ((GlgGDataValue) dst_data).value.CopyFrom( ((GlgGDataValue) src_data).xf_value );
            break;
          default:
            GlgGlobal.ErrorHandler( "Invalid default case.", true );
            break;
          }
        }

        // The changed destination is marked, then obj2 receives m so its xf_value is recomputed;
        // xfTransformSData, DData and GData later read that xf_value.
        dst_data.obChangeUntil( this );
        obj2.obSendMessage( m );
      }
      break;

    case 33:
      if( timer_data == null )
      {
        // obj3 is a period in seconds converted to milliseconds; for example 0.25 gives 250. A
        // negative result is clamped to 0.
        int period = (int) ( 1000. *
          ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value );
        // The timer is created only when none exists. An existing timer is kept until xfReset
        // deletes it.
        timer_data = GlgXScreen.glAddTimer( this, period > 0 ? period : 0 );
      }
      // The counter also receives m here, since it is not one of the six slots that xfTraverse
      // reaches.
      path_array.obSendMessage( m );
      break;

    default:
      {
        GlgObject k1 = obj1;
        GlgObject k2 = obj2;
        GlgObject k3 = obj3;

        if( matrix != null )
        {
          GlgUtil.FreeCacheObject( GlgGlobal.matrix_array, matrix );
          ((GlgMatrix) matrix).init();
          matrix = null;
        }

        // Remaining matrix types pass their first three slots to CreateMatrix with the type code.
        matrix = GlgMatrix.CreateMatrix( type, k1, k2, k3 );
      }
      break;
    }

    return 1;
  }

  // Returns the point array of the path object.
  GlgObject GOobGetPathArray( GlgObject pt_array_owner_obj )
  {
    GlgObject pt_array;

    if( pt_array_owner_obj == null )
    {
      GlgGlobal.ErrorHandler( "Null path object.", true );
      return null;
    }

    // Polygons are accepted even before hierarchy setup. Any other geometry must already have
    // hi_setup set; otherwise a non-fatal error is reported and null is returned, which sends
    // xfDISetup to its fallback matrix. Edges are resolved through their drawn object.
    if( !pt_array_owner_obj.hi_setup &&
        pt_array_owner_obj.type != 8 )
    {
      GlgGlobal.ErrorHandler( "Geometry object of the path xform is not in the drawing.", false );
      return null;
    }

    switch( pt_array_owner_obj.type )
    {
    case 8:
      pt_array = ((GlgPolygon) pt_array_owner_obj).pt_array;
      break;
    case 18:
      pt_array = ( (GlgPolygon) ((GlgArc) pt_array_owner_obj).polygon_obj ).pt_array;
      break;
    case 30:
      pt_array = GOobGetPathArray( ((GlgEdge) pt_array_owner_obj).drawn_obj );
      break;
    case 31:
      pt_array = ( (GlgPolygon) ((GlgSpline) pt_array_owner_obj).polygon_obj ).pt_array;
      break;
    default:
      GlgGlobal.ErrorHandler( "Invalid type of the path object.", true );
      return null;
    }

    return pt_array;
  }

  /**
   * Returns the object holding the first path point: element 0 for a polygon's array or a kind 9
   * array, the element after start for a kind 10 list, and first_point_obj for an arc or spline.
   * An edge is resolved through its drawn object. Null input or any other kind gives null, which
   * the type 6 constructor passes on when wrapping obj4.
   */
  GlgObject GOobGetFirstPathPoint( GlgObject pt_array_owner_obj )
  {
     GlgObject pt_obj;

     if( pt_array_owner_obj == null )
       return null;

     switch( pt_array_owner_obj.type )
     {
     case 8:
       GlgObject pt_array = ((GlgPolygon) pt_array_owner_obj).pt_array;
       pt_obj = (GlgObject) ((GlgDynArray) pt_array).array[ 0 ];
       break;

     case 9:
       pt_obj = (GlgObject) ((GlgDynArray) pt_array_owner_obj).array[ 0 ];
       break;

     case 10:
       pt_obj = (GlgObject) ((GlgList) pt_array_owner_obj).start.next.data;
       break;

     case 18:
       pt_obj = ((GlgArc) pt_array_owner_obj).first_point_obj;
       break;

     case 30:
       pt_obj = GOobGetFirstPathPoint( ((GlgEdge) pt_array_owner_obj).drawn_obj );
       break;

     case 31:
       pt_obj = ((GlgSpline) pt_array_owner_obj).first_point_obj;
       break;

     default:
       pt_obj = null;
       break;
     }

     return pt_obj;
  }

/******************************************************************************
* GetPathVector -- Computes the point at the given ratio of the path length.
*
*  The result in w is an offset from the first path point, or the absolute
*  position if relative is true. If seg_objs is not null, the pair of points
*  of the segment containing the result is stored in it.
******************************************************************************/
static void GetPathVector(
  GlgObject pt_array,   	// a dynamic array or a list
  int seg_size,			// size of the path is adjusted by this number
  int do_close,			// non zero to close the path
  double parameter, 		// ratio of the path length to interpolate at
  boolean relative, 		// return the absolute position
  boolean snap_to_middle,	// use the middle of the segment for 0.5
  GlgPoint w,			// out: result point
  GlgObjectRef seg_objs )	// out: if not null, the pair of segment points
{
  // first_pt_obj keeps the first point so the result can be made an offset and later turned back
  // into an absolute position.
  GlgObject 	pt_obj, next_obj = null, first_pt_obj;
  double 	seg = 0.;
  int 	 	i, size;

  size = pt_array.type == 10 ?
         ((GlgList) pt_array).size : ((GlgDynArray) pt_array).size;
  // seg_size changes the count of points used. For example, an arc passing -1 with 10 points walks
  // only 9.
  size = size + seg_size;

  // At least two points are needed to form a segment. On this error w is left unchanged and
  // seg_objs is not filled.
  if( size < 2 )
  {
    GlgGlobal.ErrorHandler( "Incorrect path for GLG_PATH_XF.", true );
    return;
  }

  // Parameters outside 0..1 are clamped, so -0.3 acts as 0 and 1.7 acts as 1.
  if( parameter <= 0. )
    parameter = 0.;
  else
    if( parameter > 1. )
      parameter = 1.;

  if( size != 2 )
  {
    double total_distance = 0.;

    if( pt_array.type == 10 )
      ((GlgList) pt_array).current_index = ((GlgList) pt_array).start;
    else
      ((GlgDynArray) pt_array).current_index = -1;

    if( pt_array.type == 10 )
      pt_obj = (GlgObject) ((GlgList) pt_array).lsGetElemSetNext();
    else
      pt_obj = (GlgObject) ((GlgDynArray) pt_array).array[ ++((GlgDynArray) pt_array).current_index ];
    first_pt_obj = pt_obj;

    // The first pass sums the lengths of size - 1 + do_close segments; when closing, the last step
    // wraps to element 0. For example, the closed unit square (0,0), (1,0), (1,1), (0,1) gives 4
    // segments with a total length of 4.
    for( i = 1; i < size + do_close; i++ )
    {
      if( do_close != 0 && i == size + do_close - 1 )
        next_obj = (GlgObject) ((GlgDynArray) pt_array).array[ 0 ];
      else
        next_obj = (GlgObject) ((GlgDynArray) pt_array).array[ ++((GlgDynArray) pt_array).current_index ];

      double a = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.x -
                 ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x;
      double b = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.y -
                 ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y;
      double c = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.z -
                 ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z;
      total_distance += Math.sqrt( a * a + b * b + c * c );
      pt_obj = next_obj;
    }

    // When all points coincide, the offset is zero, and with relative set the result becomes the
    // first point.
    if( total_distance == 0.0d )
    {
      // Special case of coincident points.
      w.x = 0.d;
      w.y = 0.d;
      w.z = 0.d;
    }
    else
    {
      double new_ratio = 0.0d;	// total of the previous segments

      if( pt_array.type == 10 )
        ((GlgList) pt_array).current_index = ((GlgList) pt_array).start;
      else
        ((GlgDynArray) pt_array).current_index = -1;

      if( pt_array.type == 10 )
        pt_obj = (GlgObject) ((GlgList) pt_array).lsGetElemSetNext();
      else
        pt_obj = (GlgObject) ((GlgDynArray) pt_array).array[ ++((GlgDynArray) pt_array).current_index ];

      // Find the segment containing the parameter.
      for( i = 1; i < size + do_close; i++ )
      {
        if( do_close != 0 && i == size + do_close - 1 )
          next_obj = (GlgObject) ((GlgDynArray) pt_array).array[ 0 ];
        else
          next_obj = (GlgObject) ((GlgDynArray) pt_array).array[ ++((GlgDynArray) pt_array).current_index ];

        double a = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.x -
                   ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x;
        double b = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.y -
                   ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y;
        double c = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.z -
                   ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z;
        seg = Math.sqrt( a * a + b * b + c * c ) / total_distance;

        if( new_ratio + seg >= parameter || i == size + do_close - 1 )
          break;

        new_ratio += seg;
        pt_obj = next_obj;
      }

      // The middle of the found segment is used only when snap_to_middle is set and the parameter
      // is exactly 0.5; xfDISetup passes false.
      if( parameter == 0.5d && snap_to_middle )
      {
        double delta_x, delta_y, delta_z;
        delta_x = ( ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.x -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x ) / 2.0;
        delta_y = ( ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.y -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y ) / 2.0;
        delta_z = ( ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.z -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z ) / 2.0;

        w.x = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x + delta_x;
        w.y = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y + delta_y;
        w.z = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z + delta_z;
      }

      // Snap to the last point if to the right of it.
      else if( new_ratio + seg <= parameter )
      {
        w.x = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.x;
        w.y = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.y;
        w.z = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.z;
      }

      // Snap to the first point.
      else if( parameter <= 0. )
      {
        w.x = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x;
        w.y = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y;
        w.z = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z;
      }

      // Interpolate inside the segment.
      else
      {
        // The fraction inside the segment is (parameter - new_ratio) / seg. On the square example
        // that is (0.6 - 0.5) / 0.25 = 0.4, which moves 0.4 from (1,1) toward (0,1) and gives
        // (0.6, 1).
        double delta_x, delta_y, delta_z;

        delta_x = ( ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.x -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x )
                  * ( parameter - new_ratio ) / seg;
        delta_y = ( ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.y -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y )
                  * ( parameter - new_ratio ) / seg;
        delta_z = ( ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.z -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z )
                  * ( parameter - new_ratio ) / seg;

        w.x = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x + delta_x;
        w.y = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y + delta_y;
        w.z = ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z + delta_z;
      }

      // Make the point relative to the first point.
      w.x -= ((GlgGDataValue) ( (GlgDataPoint) first_pt_obj ).data_obj).xf_value.x;
      w.y -= ((GlgGDataValue) ( (GlgDataPoint) first_pt_obj ).data_obj).xf_value.y;
      w.z -= ((GlgGDataValue) ( (GlgDataPoint) first_pt_obj ).data_obj).xf_value.z;
    }
  }
  else // interpolate between two points
  {
    // With exactly two points the segment is interpolated directly, and the result is already an
    // offset from the first point. For example, (2,2) to (6,2) at 0.25 gives (1,0).
    if( pt_array.type == 10 )
      ((GlgList) pt_array).current_index = ((GlgList) pt_array).start;
    else
      ((GlgDynArray) pt_array).current_index = -1;

    if( pt_array.type == 10 )
      pt_obj = (GlgObject) ((GlgList) pt_array).lsGetElemSetNext();
    else
      pt_obj = (GlgObject) ((GlgDynArray) pt_array).array[ ++((GlgDynArray) pt_array).current_index ];

    if( pt_array.type == 10 )
      next_obj = (GlgObject) ((GlgList) pt_array).lsGetElemSetNext();
    else
      next_obj = (GlgObject) ((GlgDynArray) pt_array).array[ ++((GlgDynArray) pt_array).current_index ];

    double dist_x = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.x -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.x;
    double dist_y = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.y -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.y;
    double dist_z = ((GlgGDataValue) ( (GlgDataPoint) next_obj ).data_obj).xf_value.z -
                    ((GlgGDataValue) ( (GlgDataPoint) pt_obj ).data_obj).xf_value.z;
    first_pt_obj = pt_obj;

    w.x = dist_x * parameter;
    w.y = dist_y * parameter;
    w.z = dist_z * parameter;
  }

  // Adds the first point back, so the result is absolute. In the two-point example, w becomes
  // (3,2).
  if( relative )
  {
    w.x += ((GlgGDataValue) ( (GlgDataPoint) first_pt_obj ).data_obj).xf_value.x;
    w.y += ((GlgGDataValue) ( (GlgDataPoint) first_pt_obj ).data_obj).xf_value.y;
    w.z += ((GlgGDataValue) ( (GlgDataPoint) first_pt_obj ).data_obj).xf_value.z;
  }

  // The points of the chosen segment go back to the caller, which xfDISetup uses for the heading
  // rotation.
  if( seg_objs != null )
  {
    seg_objs.ptr = pt_obj;
    seg_objs.ptr2 = next_obj;
  }
}

/**
 * Converts a point using the matrix of the transform stored at index 1 of the object's xformed_obj
 * vector. That transform must already have its matrix from xfDISetup; if any link is null, the
 * handler is called instead of writing world_point.
 */
static void obScreenToWorld( GlgObject scr_point_obj, GlgPoint phys_point,
                             GlgPoint world_point )
{
  GlgObject xform_list = ((GlgXformed) scr_point_obj).xformed_obj;
  if( xform_list != null )
  {
    GlgObject screen_xform = (GlgObject) ((GlgVector) xform_list).array[ 1 ];
    if( screen_xform != null )
    {
      GlgObject screen_matrix = ((GlgXform) screen_xform).matrix;
      if( screen_matrix != null )
      {
        ((GlgMatrix) screen_matrix).mtTransformGPoint( phys_point, world_point );
        return;
      }
    }
  }

  GlgGlobal.ErrorHandler( "ScreenToWord: NULL xform.", true );
}

/**
 * Forwards m to the point-holding parameters, and only for role 1. For types 2, 4 and 34 these are
 * the slots the constructor builds as kind 3 size 1. Type 18 forwards to its two child transforms.
 */
int xfTraverseCP( GlgMessage m )
{
  if( role != 1 )
    return 1;

  switch( type )
  {
  case 2:
  case 4:
  case 18:
    obj1.obSendMessage( m );
    obj2.obSendMessage( m );
    break;

  case 6:
    // For type 6 the reference point always receives m. The path itself is reached by falling
    // through only when it is a point array or list, never when it is geometry.
    obj4.obSendMessage( m );
    if( type == 6 &&
        obj1.type != 9 &&
        obj1.type != 10 )
      break;
    /* No break. */

  case 3:
  case 11:
  case 12:
  case 13:
  case 14:
  case 15:
  case 16:
  case 17:
  case 27:
  case 28:
  case 30:
  case 31:
  case 32:
    obj1.obSendMessage( m );
    break;

  case 34:
    obj1.obSendMessage( m );
    obj2.obSendMessage( m );
    obj4.obSendMessage( m );
    obj5.obSendMessage( m );
    break;

  default:
    break;
  }

  return 1;
}

int xfChange( GlgMessage m )
{
  // For the timer, a change to obj3 (the period in seconds) clears hi_valid. xfDISetup creates the
  // timer only when none exists. The method always returns 0.
  if( type == 33 &&
      ((GlgBaseChangeMessage) m).changed_obj == obj3 )
    hi_valid = false;
  return 0;
}

/**
 * Computes an index by type and then clamps it into the kind 9 array held in obj1. For type 22,
 * obj2's value is truncated, so 2.7 gives 2; -3 is raised to 0, and 10 in a 4-element list becomes
 * 3.
 */
GlgObject GetCurrListObject()
{
  int i = 0;

  GlgObject list_obj = obj1;
  int list_size = ((GlgDynArray) list_obj).size;

  switch( type )
  {
  case 22:
    i = (int) ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
    break;

  case 26:
    {
      GlgObject thresholds = obj2;
      double value = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
      boolean inclusive = (int) ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value != 0;
      int size = ((GlgDynArray) thresholds).size;

      // Limiting the number of tests to list_size - 1 means that no match gives the last element.
      // For example, thresholds [10, 20] with 3 elements: a value of 15 gives index 1, and 25
      // gives index 2.
      if( size > list_size - 1 )
        size = list_size - 1;

      for( i = 0; i < size; i++ )
      {
        double threshold = ((GlgDDataValue)
          ( (GlgDataPoint) ((GlgDynArray) thresholds).array[ i ] ).data_obj).xf_value;
        // Inclusive mode uses <=, so a value of 10 selects index 0 against threshold 10, while
        // exclusive mode moves on to index 1.
        if( inclusive ? value <= threshold : value < threshold )
          break;
      }
    }
    break;

  case 36:
    {
      GlgObject slist = obj2;
      String slist_xf_value = ((GlgSDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
      int size = ((GlgDynArray) slist).size;

      if( size > list_size - 1 )
        size = list_size - 1;

      for( i = 0; i < size; i++ )
      {
        String s = ((GlgSDataValue)
          ( (GlgDataPoint) ((GlgDynArray) slist).array[ i ] ).data_obj).xf_value;
        // A null search string matches a null entry, and otherwise equals is used. Without a
        // match, i ends at size, which gives the last element once size has been limited.
        if( slist_xf_value == null ?
            s == null :
            slist_xf_value.equals( s ) )
          break;
      }
    }
    break;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    break;
  }

  switch( list_obj.type )
  {
  case 9:
    if( i < 0 )
      i = 0;
    if( i >= ((GlgDynArray) list_obj).size )
      i = ((GlgDynArray) list_obj).size - 1;

    // This is reached only when the array is empty, because the upper clamp then gives -1.
    if( i < 0 )
    {
      GlgGlobal.ErrorHandler( "Empty transformation list.", false );
      return null;
    }
    return (GlgObject) ((GlgDynArray) list_obj).array[ i ];

  case 10:
    // Kind 10 lists are reported here, and null is returned.
    GlgGlobal.ErrorHandler( "Not implemented yet: list array for LIST, SLIST and THRESHOLD xforms", true );
    break;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    break;
  }

  return null;
}

/******************************************************************************
* xfTransformSData - Transform string data using xform factor
*
*  INPUT:
*	s_data_obj - string data to transform
******************************************************************************/
void xfTransformSData( GlgObject s_data_obj )
{
  // Writes the result into s_data_obj: a kind 3 object's own xf_value, or otherwise the value
  // object's xf_value. The parameter values read here were computed by the earlier xfDISetup.
  GlgObject xf_obj;
  String s;

  switch( type )
  {
  case 20:
    s = GlgUtil.printf( ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).xf_value,
                        ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value );
    if( s_data_obj.type == 3 )
      ((GlgSDataPoint) s_data_obj).xf_value = s;
    else
      ((GlgSDataValue) s_data_obj).xf_value = s;
    break;

  case 21:
    s = GlgUtil.printf( ((GlgSDataValue) ((GlgDataPoint) obj1).data_obj).xf_value,
                        ((GlgSDataValue) ((GlgDataPoint) obj2).data_obj).xf_value );
    if( s_data_obj.type == 3 )
      ((GlgSDataPoint) s_data_obj).xf_value = s;
    else
      ((GlgSDataValue) s_data_obj).xf_value = s;
    break;

  case 22:
  case 26:
    xf_obj = GetCurrListObject();

    // When no list element is found, the data's own raw value is passed through; a null string
    // becomes an empty one.
    if( xf_obj != null )
      s = ((GlgSDataPoint) xf_obj).xf_value;
    else
      if( s_data_obj.type == 2 )
        s = ((GlgSDataValue) s_data_obj).value;
      else
        s = ((GlgSDataValue) ((GlgDataPoint) s_data_obj).data_obj).value;

    if( s == null )
      s = "";

    if( s_data_obj.type == 3 )
      ((GlgSDataPoint) s_data_obj).xf_value = s;
    else
      ((GlgSDataValue) s_data_obj).xf_value = s;
    break;

  case 24:
    // The xf_value of obj2 holds the copy made by xfDISetup for type 24.
    s = ((GlgSDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
    if( s_data_obj.type == 3 )
      ((GlgSDataPoint) s_data_obj).xf_value = s;
    else
      ((GlgSDataValue) s_data_obj).xf_value = s;
    break;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    break;
  }
}

/******************************************************************************
* xfTransformDData - Transform double data using xform factor
*
*  INPUT:
*	d_data_obj - data to transform
******************************************************************************/
void xfTransformDData( GlgObject d_data_obj )
{
  // For kind 3 data, the input is the xf_value of its data object and the result goes to the
  // point's own xf_value. For other data, the input is the raw value and the result goes to
  // xf_value. For example, type 19 with k1 2, k2 3 and value 5 gives 13.
  switch( type )
  {
  case 19:		// k1 * value + k2
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      double k2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
      if( d_data_obj.type == 3 )
      {
        double dbl = ((GlgDDataValue) ((GlgDataPoint) d_data_obj).data_obj).xf_value;
        ((GlgDDataPoint) d_data_obj).xf_value = k1 * dbl + k2;
        break;
      }
      double value = ((GlgDDataValue) d_data_obj).value;
      ((GlgDDataValue) d_data_obj).xf_value = k1 * value + k2;
    }
    break;

  case 22:
  case 26:
    {
      // A null element means the list was empty, and the raw value is passed through.
      GlgObject xf_obj = GetCurrListObject();
      double new_value;
      if( xf_obj != null )
        new_value = ((GlgDDataPoint) xf_obj).xf_value;
      else
        new_value = d_data_obj.type == 2 ? ((GlgDDataValue) d_data_obj).value :
          ((GlgDDataValue) ((GlgDataPoint) d_data_obj).data_obj).value;

      if( d_data_obj.type == 3 )
        ((GlgDDataPoint) d_data_obj).xf_value = new_value;
      else
        ((GlgDDataValue) d_data_obj).xf_value = new_value;
    }
    break;

  case 23:		// value / k1
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      // A zero divisor is reported without throwing and replaced by 1000000. For example, value 10
      // with k1 4 gives 2.5; with k1 0 it gives 0.00001.
      if( k1 == 0.0 )
      {
        GlgGlobal.UserErrorNoThrow( "Can't divide by zero." );
        k1 = 1000000.;
      }

      if( d_data_obj.type == 3 )
      {
        double dbl = ((GlgDDataValue) ((GlgDataPoint) d_data_obj).data_obj).xf_value;
        if( k1 != 0.0 )
          ((GlgDDataPoint) d_data_obj).xf_value = dbl / k1;
        else
          ((GlgDDataPoint) d_data_obj).xf_value = 0.0;
        break;
      }
      double value = ((GlgDDataValue) d_data_obj).value;
      if( k1 != 0.0 )
        ((GlgDDataValue) d_data_obj).xf_value = value / k1;
      else
        ((GlgDDataValue) d_data_obj).xf_value = 0.0;
    }
    break;

  case 24:
    if( d_data_obj.type == 3 )
      ((GlgDDataPoint) d_data_obj).xf_value =
        ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
    else
      ((GlgDDataValue) d_data_obj).xf_value =
        ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
    break;

  case 25:		// maps [k1, k2] onto [k3, k4]
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      double k2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
      double k3 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
      double k4 = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;
      if( d_data_obj.type == 3 )
      {
        double dbl = ((GlgDDataValue) ((GlgDataPoint) d_data_obj).data_obj).xf_value;
        // For example, k1 0, k2 10, k3 100, k4 200 and value 5 give a ratio of 0.5 and a result of
        // 150. When k1 equals k2, the result is k3.
        double ratio = k2 - k1 != 0.0 ? ( dbl - k1 ) / ( k2 - k1 ) : 0.0;
        ((GlgDDataPoint) d_data_obj).xf_value = k3 + ( k4 - k3 ) * ratio;
        break;
      }
      double value = ((GlgDDataValue) d_data_obj).value;
      double ratio = k2 - k1 != 0.0 ? ( value - k1 ) / ( k2 - k1 ) : 0.0;
      ((GlgDDataValue) d_data_obj).xf_value = k3 + ( k4 - k3 ) * ratio;
    }
    break;

  case 29:		// value * ( k1 + k2 * k3 ) / k4
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      double k2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
      double k3 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
      double k4 = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;
      if( d_data_obj.type == 3 )
      {
        double dbl = ((GlgDDataValue) ((GlgDataPoint) d_data_obj).data_obj).xf_value;
        // For example, k1 1, k2 2, k3 3, k4 7 and value 14 give 14 * 7 / 7 = 14. A zero k4 yields
        // 0.
        if( k4 != 0.0 )
          ((GlgDDataPoint) d_data_obj).xf_value = dbl * ( k1 + k2 * k3 ) / k4;
        else
          ((GlgDDataPoint) d_data_obj).xf_value = 0.0;
        break;
      }
      double value = ((GlgDDataValue) d_data_obj).value;
      if( k4 != 0.0 )
        ((GlgDDataValue) d_data_obj).xf_value = value * ( k1 + k2 * k3 ) / k4;
      else
        ((GlgDDataValue) d_data_obj).xf_value = 0.0;
    }
    break;

  case 33:		// timer
    {
      int tm_type = (int) ((GlgDDataPoint) obj1).xf_value;
      int tm_period = (int) ((GlgDDataPoint) obj2).xf_value;
      double start_value = ((GlgDDataPoint) obj4).xf_value;
      double end_value = ((GlgDDataPoint) obj5).xf_value;
      int active = (int) ((GlgDDataPoint) obj6).xf_value;
      // The counter lives in path_array, which xfHISetup creates. The timer's period is the obj2
      // value, while obj3 only sets the timer's interval in xfDISetup.
      int counter = (int) ((GlgDDataValue) ((GlgDataPoint) path_array).data_obj).value;
      double factor;

      // An inactive timer holds start_value only when the period is not negative; a negative
      // period keeps running and uses its absolute value.
      if( active == 0 && tm_period >= 0 )
        factor = start_value;
      else
      {
        int period = tm_period >= 0 ? tm_period : -tm_period;
        switch( tm_type )
        {
        case 1:
          {
            // Timer kind 1 rises linearly over half the period and then falls back. With start 0,
            // end 10 and period 10, counter 2 gives 4, and counter 7 gives 20 - 14 = 6.
            double half_period = period / 2.0;
            if( half_period == 0.0 )
            {
              GlgGlobal.ErrorHandler( "Invalid timer period.", false );
              factor = start_value;
              break;
            }
            if( counter < half_period )
            {
              factor = start_value + ( end_value - start_value ) * counter / half_period;
              break;
            }
            factor = 2.0 * end_value -
              ( start_value + ( end_value - start_value ) * counter / half_period );
          }
          break;

        case 3:
          if( period == 0 )
          {
            GlgGlobal.ErrorHandler( "Invalid timer period.", false );
            factor = start_value;
            break;
          }
          // Timer kind 3 follows a cosine, giving start_value at counter 0 and end_value at period
          // / 2. For example, start 0, end 10 and period 4 give 5 at counter 1.
          factor = ( start_value + end_value ) / 2.0 -
            ( end_value - start_value ) / 2.0 * Math.cos( 2.0 * Math.PI * counter / period );
          break;

        default:
          if( period - 1 == 0 )
          {
            GlgGlobal.ErrorHandler( "Invalid timer period.", false );
            factor = start_value;
            break;
          }
          // The default kind is linear over period - 1 steps, so with start 0, end 10 and period
          // 11, counter 5 gives 5. A period of 1 is reported and start_value is used.
          factor = start_value + ( end_value - start_value ) * counter / ( period - 1 );
          break;
        }
      }

      // The factor scales the data. For example, a value of 3 with a factor of 0.5 gives 1.5.
      if( d_data_obj.type == 2 )
        ((GlgDDataValue) d_data_obj).xf_value = ((GlgDDataValue) d_data_obj).value * factor;
      else
        ((GlgDDataPoint) d_data_obj).xf_value =
          ((GlgDDataValue) ((GlgDataPoint) d_data_obj).data_obj).xf_value * factor;
    }
    break;

  case 35:		// boolean operation on three inputs
    {
      int op = (int) ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      int in1 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value != 0.0 ? 1 : 0;
      int in2 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value != 0.0 ? 1 : 0;
      int in3 = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value != 0.0 ? 1 : 0;
      int result;

      // Each op tests the three inputs, each reduced to 0 or 1. && binds tighter than ||, so op 4
      // is 0 when in1 and in2 are both 0 or when in3 is 0. For example, op 8 with all inputs
      // non-zero gives 1, and op 16 gives the inverse of in1.
      switch( op )
      {
      case 0:
        result = in1 == 0 && in2 == 0 && in3 == 0 ? 0 : 1;
        break;
      case 1:
        result = in1 == 0 && in2 == 0 && in3 != 0 ? 0 : 1;
        break;
      case 2:
        result = in1 == 0 && in2 != 0 && in3 != 0 ? 0 : 1;
        break;
      case 3:
        result = in1 != 0 && in2 != 0 && in3 != 0 ? 0 : 1;
        break;
      case 4:
        result = in1 == 0 && in2 == 0 || in3 == 0 ? 0 : 1;
        break;
      case 5:
        result = in1 == 0 && in2 == 0 || in3 != 0 ? 0 : 1;
        break;
      case 6:
        result = in1 == 0 && in2 != 0 || in3 == 0 ? 0 : 1;
        break;
      case 7:
        result = in1 == 0 && in2 != 0 || in3 != 0 ? 0 : 1;
        break;
      case 8:
        result = in1 != 0 && in2 != 0 && in3 != 0 ? 1 : 0;
        break;
      case 9:
        result = in1 != 0 && in2 != 0 && in3 == 0 ? 1 : 0;
        break;
      case 10:
        result = in1 != 0 && in2 == 0 && in3 == 0 ? 1 : 0;
        break;
      case 11:
        result = in1 == 0 && in2 == 0 && in3 == 0 ? 1 : 0;
        break;
      case 12:
        result = in1 != 0 && in2 != 0 || in3 != 0 ? 1 : 0;
        break;
      case 13:
        result = in1 != 0 && in2 == 0 || in3 != 0 ? 1 : 0;
        break;
      case 14:
        result = in1 != 0 && in2 != 0 || in3 == 0 ? 1 : 0;
        break;
      case 15:
        result = in1 != 0 && in2 == 0 || in3 == 0 ? 1 : 0;
        break;
      case 16:
        result = in1 != 0 ? 0 : 1;
        break;
      default:
        GlgGlobal.ErrorHandler( "Invalid BOOL xform type.", false );
        result = 0;
        break;
      }

      // The result is written as 1.0 or 0.0. The switch returns directly, so an unknown data kind
      // is reported instead of written.
      double new_value = result != 0 ? 1.0 : 0.0;
      switch( d_data_obj.type )
      {
      case 2:
        ((GlgDDataValue) d_data_obj).xf_value = new_value;
        return;
      case 3:
        ((GlgDDataPoint) d_data_obj).xf_value = new_value;
        return;
      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return;
      }
    }

  default:
    GlgGlobal.ErrorHandler( "Incorrect xform type for a value xform.", true );
    break;
  }
}

/**
 * Only type 24 sets geometric data, copying obj2's xf_value, which xfDISetup filled, into the
 * point's xf_value or into the value's xf_value.
 */
void xfTransformGData( GlgObject g_data_obj )
{
  switch( type )
  {
  case 24:
    if( g_data_obj.type == 3 )
      ((GlgGDataPoint) g_data_obj).xf_value.CopyFrom(
        ((GlgGDataValue) ((GlgDataPoint) obj2).data_obj).xf_value );
    else
      ((GlgGDataValue) g_data_obj).xf_value.CopyFrom(
        ((GlgGDataValue) ((GlgDataPoint) obj2).data_obj).xf_value );
    break;

  default:
    GlgGlobal.ErrorHandler( "Incorrect xform type for a G attribute xform.", true );
    break;
  }
}

/**
 * Undoes the forward rule of types 19, 23, 25 and 29 in place on the raw value. It returns false
 * for any other type, so callers can tell that nothing changed. For example, type 19 with k1 2 and
 * k2 3 turns 13 back into 5, and type 25 with the ranges above turns 150 back into 5.
 */
boolean xfInverseDVValue( GlgObject d_data_obj )		// value must be a DValue
{
  switch( type )
  {
  case 19:		// ( value - k2 ) / k1
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      double k2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
      if( k1 != 0.0 )
        ((GlgDDataValue) d_data_obj).value = ( ((GlgDDataValue) d_data_obj).value - k2 ) / k1;
      else
        ((GlgDDataValue) d_data_obj).value = 0.0;
    }
    break;

  case 23:		// value * k1
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      // As in the forward rule, a zero k1 is reported and replaced by 1000000 before multiplying.
      if( k1 == 0.0 )
      {
        GlgGlobal.UserErrorNoThrow( "Can't divide by zero." );
        k1 = 1000000.;
      }
      ((GlgDDataValue) d_data_obj).value *= k1;
    }
    break;

  case 25:		// maps [k3, k4] back onto [k1, k2]
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      double k2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
      double k3 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
      double k4 = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;
      double value = ((GlgDDataValue) d_data_obj).value;
      double ratio = k4 - k3 != 0.0 ? ( value - k3 ) / ( k4 - k3 ) : 0.0;
      ((GlgDDataValue) d_data_obj).value = k1 + ( k2 - k1 ) * ratio;
    }
    break;

  case 29:		// value / ( k1 + k2 * k3 ) * k4
    {
      double k1 = ((GlgDDataValue) ((GlgDataPoint) obj1).data_obj).xf_value;
      double k2 = ((GlgDDataValue) ((GlgDataPoint) obj2).data_obj).xf_value;
      double k3 = ((GlgDDataValue) ((GlgDataPoint) obj3).data_obj).xf_value;
      double k4 = ((GlgDDataValue) ((GlgDataPoint) obj4).data_obj).xf_value;
      // When k1 + k2 * k3 is zero, the value becomes 0 rather than being divided.
      if( k1 + k2 * k3 != 0.0 )
        ((GlgDDataValue) d_data_obj).value =
          ((GlgDDataValue) d_data_obj).value / ( k1 + k2 * k3 ) * k4;
      else
        ((GlgDDataValue) d_data_obj).value = 0.0;
    }
    break;

  default:
    return false;
  }

  return true;
}

/**
 * Returns the slot that holds this type's factor parameter. Type 18 asks its second child
 * transform, which may itself be a type 18, so the lookup descends until it reaches a
 * non-combining type.
 */
GlgObject xfGetFactor()
{
  switch( type )
  {
  case 2:
  case 11:
  case 12:
  case 13:
  case 14:
  case 15:
  case 16:
  case 17:
  case 34:
    return obj3;

  case 6:
  case 7:
  case 8:
  case 9:
    return obj2;

  case 10:
    return obj4;

  case 18:
    return ((GlgXform) obj2).xfGetFactor();

  case 30:
  case 31:
  case 32:
    return obj4;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    return null;
  }
}

/**
 * Type 6 returns obj4, which the constructor seeds from the path's first point. Types 7 to 10 and
 * 18 have none, so they return null without an error.
 */
GlgObject xfGetFirstPoint()
{
  switch( type )
  {
  case 2:
  case 11:
  case 12:
  case 13:
  case 14:
  case 15:
  case 16:
  case 17:
  case 30:
  case 31:
  case 32:
  case 34:
    return obj1;

  case 6:
    return obj4;

  case 7:
  case 8:
  case 9:
  case 10:
  case 18:
    return null;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    return null;
  }
}

/**
 * The attribute codes are the slot numbers used by GetSpecAttribute (60 for obj1, 61 for obj2, 62
 * for obj3, 63 for obj4, 116 for obj5), so each case answers per slot. For example, type 24
 * answers true for every slot except obj3, and type 18 answers true for all.
 */
boolean xfAttrInheritParentPaletteType( int attr )
{
  switch( type )
  {
  case 2:
  case 4:
    if( attr != 60 && attr != 61 )
      return false;
    return true;

  case 3:
  case 11:
  case 12:
  case 13:
  case 14:
  case 15:
  case 16:
  case 17:
  case 22:
  case 27:
  case 28:
  case 30:
  case 31:
  case 32:
    if( attr == 60 )
      return true;
    return false;

  case 5:
  case 7:
  case 8:
  case 9:
  case 10:
  case 19:
  case 20:
  case 21:
  case 23:
  case 29:
  case 35:
    return false;

  case 6:
    if( attr != 60 && attr != 63 )
      return false;
    return true;

  case 18:
    return true;

  case 24:
    if( attr != 62 )
      return true;
    return false;

  case 25:
    if( attr != 62 && attr != 63 )
      return false;
    return true;

  case 33:
    if( attr != 63 && attr != 116 )
      return false;
    return true;

  case 34:
    if( attr != 60 && attr != 61 && attr != 63 && attr != 116 )
      return false;
    return true;

  default:
    GlgGlobal.ErrorHandler( "Invalid default case.", true );
    return false;
  }
}

/* Does Value palette apply in the current context? */

boolean xfUseValuePalette( int attr )
{
  // Uses the same slot codes. Types 7 to 10 and the value types 19, 23, 25 and 29 answer true for
  // every attribute, and any type not listed answers false without an error.
  switch( type )
  {
  case 2:
  case 34:
    if( attr == 62 )
      return true;
    return false;

  case 6:
  case 20:
    if( attr == 61 )
      return true;
    return false;

  case 7:
  case 8:
  case 9:
  case 10:
  case 19:
  case 23:
  case 25:
  case 29:
    return true;

  case 11:
  case 12:
  case 13:
  case 14:
  case 15:
  case 16:
  case 17:
  case 28:
  case 30:
  case 31:
  case 32:
    if( attr != 61 && attr != 62 && attr != 63 )
      return false;
    return true;

  default:
    return false;
  }
}

  /**
   * Attribute 130 returns the type as a new double value, not a slot. Attributes 144 and 222
   * expose the cached matrix and path_array, which are null until setup.
   */
  public Object GetSpecAttribute( int attr )
  {
    switch( attr )
    {
    case 60:
      return obj1;
    case 61:
      return obj2;
    case 62:
      return obj3;
    case 63:
      return obj4;
    case 116:
      return obj5;
    case 117:
      return obj6;
    case 130:
      return GlgUtil.NewDoubleValue( type );
    case 144:
      return matrix;
    case 222:
      return path_array;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return null;
    }
  }

  /**
   * When a slot holds an object of kind 3, the new value is passed into it through SetAttr and the
   * slot keeps the same object. Otherwise the slot is replaced, and the result tells whether the
   * new value is non-null. The type (130) cannot be set, and replacing matrix or path_array does
   * not return the old one to any cache.
   */
  public boolean SetSpecAttribute( int attr, Object value )
  {
    switch( attr )
    {
    case 60:
      if( obj1 != null && obj1.type == 3 )
        return GlgAttribute.SetAttr( obj1, value );
      else
        obj1 = (GlgObject) value;
      return obj1 != null;

    case 61:
      if( obj2 != null && obj2.type == 3 )
        return GlgAttribute.SetAttr( obj2, value );
      else
        obj2 = (GlgObject) value;
      return obj2 != null;

    case 62:
      if( obj3 != null && obj3.type == 3 )
        return GlgAttribute.SetAttr( obj3, value );
      else
        obj3 = (GlgObject) value;
      return obj3 != null;

    case 63:
      if( obj4 != null && obj4.type == 3 )
        return GlgAttribute.SetAttr( obj4, value );
      else
        obj4 = (GlgObject) value;
      return obj4 != null;

    case 116:
      if( obj5 != null && obj5.type == 3 )
        return GlgAttribute.SetAttr( obj5, value );
      else
        obj5 = (GlgObject) value;
      return obj5 != null;

    case 117:
      if( obj6 != null && obj6.type == 3 )
        return GlgAttribute.SetAttr( obj6, value );
      else
        obj6 = (GlgObject) value;
      return obj6 != null;

    case 130:
      return false;

    case 144:
      matrix = (GlgObject) value;
      return true;

    case 222:
      path_array = (GlgObject) value;
      return true;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return false;
    }
  }

  public int SendMessage( GlgMessage m )
  {
    // Message indexes are mapped to handlers; any unlisted index returns 0 without touching the
    // transform.
    switch( m.index )
    {
    case 5:
      return xfHISetup( m );

    case 6:
      return xfDISetup( m );

    case 7:
      return xfReset( m );

    case 19:
      return xfChange( m );

    case 24:
    case 25:
    case 26:
      return xfTraverseCP( m );

    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 40:
      return xfTraverse( m );

    case 35:
      return xfReadWrite( m );

    default:
      return 0;
    }
  }
}
