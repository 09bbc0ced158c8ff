/*
 * Builds a grid of copies of one object: the column and row factors set how many copies exist,
 * capped by limit, and three control points set where the grid lies. Hierarchy setup (message 5)
 * clones the object into a dynamic array, gives each copy its own matrix xform and builds a shared
 * scale-then-translate stack xform. Drawing setup (message 6) then computes spans from the points,
 * evaluates the shared xform once per copy and copies its matrix into that copy. smChange links
 * edits back to these passes: factor changes invalidate the hierarchy and point changes force a
 * new layout, while reset drops both the copies and the shared xform.
 */
package com.syrilor;

public class GlgSquareSeries extends GlgDrawable implements GlgInterface
{
  GlgObject pt1_obj; /* GLG_CPOINT */
  GlgObject pt2_obj; /* GLG_CPOINT */
  GlgObject pt3_obj; /* GLG_CPOINT */
  GlgObject mult_obj; /* object to duplicate */
  GlgObject row_factor_obj; /* GLG_NUMERIC */
  GlgObject col_factor_obj; /* GLG_NUMERIC */
  /**
   * Shared stack xform; smDICreate reloads its operands and re-evaluates it once per copy, then
   * copies its matrix out.
   */
  GlgObject xform_obj; /* GLG_TRANSFORM */
  /**
   * Null when no copies exist, otherwise the GlgDynArray holding them; set by smHICreate and
   * cleared by smReset.
   */
  GlgObject drawn_obj; /* object to be displayed */
  int       limit;	 /* max number of objects to display */
				/* limit=0 means there is no limit */
  boolean col_first;  /* if true, the copies are ordered column by column */
  byte      clone_type;	/* clone type used to create the copies */

  /**
   * Both factors default to 1, which gives a single copy until they are changed; each control
   * point starts as a new data point.
   */
  public GlgSquareSeries ( GlgObject mult_obj )
  {
    type = 20;
    class_level = 3;
    obCreate();

    /* Setup default attribute values */

    col_first = false;
    clone_type = 1;

    /* Setup non-default dyn data attr. values */

    this.mult_obj = mult_obj;
    // A missing object is reported, but construction still goes on.
    if ( this.mult_obj == null )
    {
      GlgGlobal.ErrorHandler( "No MultObj specified creating GLG_SMULT_OT.",
			      true );
    }

    col_factor_obj = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint)col_factor_obj ).data_obj ).value = 1;

    row_factor_obj = new GlgDDataPoint( 0, null );
    ( (GlgDDataValue) ( (GlgDataPoint)row_factor_obj ).data_obj ).value = 1;

    pt1_obj = new GlgGDataPoint( 1, null );
    pt2_obj = new GlgGDataPoint( 1, null );
    pt3_obj = new GlgGDataPoint( 1, null );
  }

  public GlgObject Clone( GlgMessage msg )
  {
    return new GlgSquareSeries( this, msg );
  }

  /**
   * Deep-clones each sub-object; drawn_obj and xform_obj are not copied, so the clone builds its
   * own copies at its next hierarchy setup.
   */
  GlgSquareSeries( GlgObject old, GlgMessage msg )
  {
    type = 20;
    class_level = 3;

    /* Clone the attributes */

    limit = ( (GlgSquareSeries) old ).limit;

    row_factor_obj = ( ( (GlgSquareSeries) old ).row_factor_obj == null ) ?
      null : ( (GlgSquareSeries) old ).row_factor_obj.obClone( msg );
    col_factor_obj = ( ( (GlgSquareSeries) old ).col_factor_obj == null ) ?
      null : ( (GlgSquareSeries) old ).col_factor_obj.obClone( msg );

    col_first = ( (GlgSquareSeries) old ).col_first;

    clone_type = ( (GlgSquareSeries) old ).clone_type;

    mult_obj = ( ( (GlgSquareSeries) old ).mult_obj == null ) ?
      null : ( (GlgSquareSeries) old ).mult_obj.obClone( msg );

    pt1_obj = ( ( (GlgSquareSeries) old ).pt1_obj == null ) ?
      null : ( (GlgSquareSeries) old ).pt1_obj.obClone( msg );
    pt2_obj = ( ( (GlgSquareSeries) old ).pt2_obj == null ) ?
      null : ( (GlgSquareSeries) old ).pt2_obj.obClone( msg );
    pt3_obj = ( ( (GlgSquareSeries) old ).pt3_obj == null ) ?
      null : ( (GlgSquareSeries) old ).pt3_obj.obClone( msg );
  }

  /***************************************************************/
  /*
  /* Reading and writing object instances
  /*
  /***************************************************************/

  GlgSquareSeries( GlgMessage msg )
  {
    type = 20;
    class_level = 3;
    // Every field comes from the stream rather than from the defaults of the public constructor.
    smReadWrite( msg );
  }

  /**
   * One routine both writes and reads: stream type 35 writes each field and any other type reads
   * it back, so the field order here is the stored format and must match both ways. clone_type
   * comes last; for message index 36 with a stream version below 23 it is not in the stream and
   * falls back to 1.
   */
  int smReadWrite( GlgMessage msg )
  {
    GlgStream stream = ( (GlgSLMessage) msg ).stream;

    if ( stream.stream_type == 35 )
      stream.WriteObject( row_factor_obj );
    else
      row_factor_obj = stream.ReadObject();

    if ( stream.stream_type == 35 )
      stream.WriteObject( col_factor_obj );
    else
      col_factor_obj = stream.ReadObject();

    if ( stream.stream_type == 35 )
      stream.WriteByte( col_first ? (byte)1 : (byte)0 );
    else
      col_first = ( stream.ReadByte() != 0 );

    if ( stream.stream_type == 35 )
      stream.WriteInt( limit );
    else
      limit = stream.ReadInt();

    if ( stream.stream_type == 35 )
      stream.WriteObject( mult_obj );
    else
      mult_obj = stream.ReadObject();

    if ( stream.stream_type == 35 )
      stream.WriteObject( pt1_obj );
    else
      pt1_obj = stream.ReadObject();

    if ( stream.stream_type == 35 )
      stream.WriteObject( pt2_obj );
    else
      pt2_obj = stream.ReadObject();

    if ( stream.stream_type == 35 )
      stream.WriteObject( pt3_obj );
    else
      pt3_obj = stream.ReadObject();

    /* Read clone_type of v.23 and higher */

    if ( msg.index == 36 &&
	 ( (GlgSLMessage) msg ).version < 23 )
      clone_type = 1;
    else if ( stream.stream_type == 35 )
      stream.WriteByte( clone_type );
    else
      clone_type = stream.ReadByte();

    return 0;
  }

  /***************************************************************/
  /*
  /* Redirecting messages
  /*
  /***************************************************************/

  /***************************************************************/
/*
/* GLG_HI_SETUP message. Creates the copies of the multiplied
/* object together with their transformations.
/*
/***************************************************************/

  int smHISetup( GlgMessage msg )
  {
    // Factors, points and the original object get the setup before the copies are made from it.
    smTraverseSaved( msg );
    smHICreate( msg );

    return 0;
  }

  int smTraverseAll( GlgMessage msg )
  {
    smTraverseSaved( msg );

    if ( drawn_obj != null )
      drawn_obj.obSendMessage( msg );

    return 0;
  }

  int smReset( GlgMessage msg )
  {
    smTraverseSaved( msg );

    if ( drawn_obj != null )
      drawn_obj.obSendMessage( msg );

    // Dropping the array lets the next hierarchy setup rebuild the copies from scratch.
    drawn_obj = null;	/* remove children */

    if ( xform_obj != null )
    {
      // The shared xform is reset and dropped as well, and smHICreate builds a fresh one.
      GlgMessage.msReset( xform_obj );
      xform_obj = null;
    }

    return 0;
  }

  int smDISetup( GlgMessage msg )
  {
    smTraversePart( msg );

    // The layout runs once and is redone only after smChange clears di_created because a control
    // point changed.
    if ( !di_created )
    {
      smDICreate( msg );
      di_created = true;
    }

    // The copies get drawing setup after their matrices have been filled in.
    if ( drawn_obj != null )
      drawn_obj.obSendMessage( msg );

    return 0;
  }

  int smTraversePart( GlgMessage msg )
  {
    col_factor_obj.obSendMessage( msg );
    row_factor_obj.obSendMessage( msg );

    pt1_obj.obSendMessage( msg );
    pt2_obj.obSendMessage( msg );
    pt3_obj.obSendMessage( msg );

    return 0;
  }

  /* Passes the message to the control points only. */
  int smTraverseCP( GlgMessage msg )
  {
    pt1_obj.obSendMessage( msg );
    pt2_obj.obSendMessage( msg );
    pt3_obj.obSendMessage( msg );

    return 0;
  }

  int smTraverseDrawnObj( GlgMessage msg )
  {
    if ( drawn_obj != null )
      return drawn_obj.obSendMessage( msg );

    return 0;
  }

  int smTraverseAllPoints( GlgMessage msg )
  {
    smTraverseCP( msg );

    if ( drawn_obj != null )
      drawn_obj.obSendMessage( msg );

    return 0;
  }

  int smTraverseSaved( GlgMessage msg )
  {
    smTraversePart( msg );

    mult_obj.obSendMessage( msg );

    return 0;
  }

  /**
   * A factor change marks the hierarchy invalid, since the copy count depends on it. A control
   * point change needs only a new layout, so it sets dirty and clears di_created for the next
   * smDISetup. Other changes are ignored.
   */
  int smChange( GlgMessage msg )
  {
    GlgObject changed_obj = ( (GlgBaseChangeMessage) msg ).changed_obj;

    if ( ( changed_obj == col_factor_obj ) ||
	 ( changed_obj == row_factor_obj ) )
      hi_valid = false;
    else if ( ( changed_obj == pt1_obj ) ||
	      ( changed_obj == pt2_obj ) ||
	      ( changed_obj == pt3_obj ) )
    {
      dirty = true;
      di_created = false;
    }

    return 0;
  }

  /***************************************************************/
  /*
  /* Local functions
  /*
  /***************************************************************/

  void smHICreate( GlgMessage msg )
  {
    int obj_counter;
    int total_objects_number;
    GlgObject drawn_array;
    String mult_obj_name;
    GlgObject drawn_obj;

    GlgObject mult_obj = this.mult_obj;
    int col_number, row_number;
    // Index 6 is the index the dispatcher routes to smDISetup; it is sent to the factors' data
    // objects before their xf_value is read.
    GlgMessage internal_msg = GlgUtil.NewMessage( 6 );

    ( (GlgDataPoint) col_factor_obj ).data_obj.obSendMessage( internal_msg );

    ( (GlgDataPoint) row_factor_obj ).data_obj.obSendMessage( internal_msg );

    if ( internal_msg != null )
    {
      // The temporary message is returned to the cache for its index and reinitialized.
      GlgUtil.FreeCacheObject(
	  GlgGlobal.message_array[ internal_msg.index ],
	  internal_msg );
      internal_msg.init();
      internal_msg = null;
    }

    // Factors are truncated to int and negatives become 0, so 2.7 columns give 2 and -3 give 0.
    col_number = (int)
      ( (GlgDDataValue) ( (GlgDataPoint) col_factor_obj ).data_obj
	).xf_value;
    if ( col_number <= 0 )
      col_number = 0;
    row_number = (int)
      ( (GlgDDataValue) ( (GlgDataPoint) row_factor_obj ).data_obj
	).xf_value;
    if ( row_number <= 0 )
      row_number = 0;

    total_objects_number = col_number * row_number;

    // A non-zero limit caps the count: 3 columns by 4 rows with a limit of 5 gives 5 copies.
    if ( limit != 0 )
    {
      total_objects_number =
	total_objects_number < limit ?
	  total_objects_number : limit;
    }

    // With no copies, drawn_obj stays null and no shared xform is built, so smDICreate returns at
    // once.
    if ( total_objects_number == 0 )
    {
      this.drawn_obj = null;
      return;
    }

    drawn_array = new GlgDynArray( 1, total_objects_number, 0 );
    drawn_array.draw_mode = draw_mode;

    this.drawn_obj = drawn_array;

    // The name is removed while cloning and restored after the loop, and each copy is named by
    // appending its index instead: a name Item yields Item0, Item1 and so on.
    mult_obj_name = mult_obj.name;
    mult_obj.name = null;

    /* Shared stack xform: the first operand scales each copy,
       the second one translates it to its grid position. */
    GlgXform scale_xform = new GlgXform( 1, 3, null, null );
    GlgXform translate_xform = new GlgXform( 1, 2, null, null );
    // msHISetup prepares the stack once here; afterwards smDICreate only changes the data of its
    // operands.
    xform_obj = new GlgXform( 1, 18, scale_xform, translate_xform );
    GlgMessage.msHISetup( xform_obj );

    for ( obj_counter = 0; obj_counter < total_objects_number; obj_counter++ )
    {
      drawn_obj = mult_obj == null ? null : mult_obj.obCloneTop( clone_type,
								 null );

      /* Each copy gets its own matrix xform filled in by smDICreate. */
      GlgXform obj_xform = new GlgXform( 1, 5, null, null );

      // An xform already on the copy is kept as the first operand of a new stack, with the matrix
      // xform second; smDICreate relies on this order to find the matrix.
      if ( drawn_obj.xform != null )
	obj_xform = new GlgXform( 1, 18, drawn_obj.xform, obj_xform );
      drawn_obj.xform = obj_xform;

      if ( mult_obj_name != null )
	drawn_obj.name = mult_obj_name + obj_counter;

      ( (GlgContainer) drawn_array ).Add( drawn_obj, 0, 0, null, null );
    }

    mult_obj.name = mult_obj_name;

    // The hierarchy setup message is passed on to the new array so that its copies are set up too.
    if ( this.drawn_obj != null )
      this.drawn_obj.obSendMessage( msg );

    // When the original is flagged as a multiplied resource, the new array is passed to
    // GlgSeries.SetMultipliedResource.
    if ( mult_obj.multipliedResource )
      GlgSeries.SetMultipliedResource( this, drawn_array, (double)0 );
  }

  /**
   * Recomputes the count the same way smHICreate does, then places each copy: pt1 to pt2 gives the
   * column spans and pt1 to pt3 the row spans, and the shared xform is loaded with scale and
   * position before its matrix is copied into the copy.
   */
  void smDICreate( GlgMessage msg )
  {
    double col_span_x, col_span_y, col_span_z;
    int obj_counter;
    int total_objects_number;
    GlgObject pt1;
    GlgObject pt2;
    GlgObject pt3;
    GlgObject mult_obj;
    double col_number;
    double row_number;
    double row_span_x, row_span_y, row_span_z;
    GlgObject drawn_obj;
    int col_counter, row_counter;

    mult_obj = this.mult_obj;

    col_number = (int)
	    ( (GlgDDataValue) ( (GlgDataPoint) col_factor_obj ).data_obj ).xf_value;
    if ( col_number <= (double)0 )
      col_number = 0;
    row_number = (int)
	    ( (GlgDDataValue) ( (GlgDataPoint) row_factor_obj ).data_obj ).xf_value;
    if ( row_number <= (double)0 )
      row_number = 0;

    total_objects_number = (int)row_number * (int)col_number;

    if ( limit != 0 )
    {
      total_objects_number =
	total_objects_number < limit ?
	  total_objects_number : limit;
    }

    drawn_obj = this.drawn_obj;

    /* No copies were created: nothing to lay out. */
    if ( drawn_obj == null )
      return;

    pt1 = pt1_obj;
    pt2 = pt2_obj;
    pt3 = pt3_obj;

    /* Calculate span of single object vs. display area */

    col_span_x = ( (GlgGDataValue) ( (GlgDataPoint) pt2 ).data_obj ).xf_value.x -
      ( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.x;
    // The column X span is a cell width (divided by the column count) so copies sit centered in
    // cells: pt1.x 0, pt2.x 100 and 4 columns give about 25, with centers at 12.5, 37.5, 62.5 and
    // 87.5. Spans larger than 1e-6 are moved 1e-6 further from zero before dividing; smaller ones
    // stay undivided.
    if ( Math.abs( col_span_x ) > ( 1e-6 ) )
      col_span_x = ( col_span_x + ( ( col_span_x >= 0 ) ? 1e-6 : -( 1e-6 ) ) ) / col_number;

    col_span_y = 0;
    col_span_z = 0;
    // Along a column, Y and Z are steps divided by the count minus one, so the last column lands
    // on pt2; with a single column they stay 0 and no division by zero occurs.
    if ( col_number > 1 )
    {
      /* If multiple columns, calculate the column step in Y and Z */

      col_span_y = ( (GlgGDataValue) ( (GlgDataPoint) pt2 ).data_obj ).xf_value.y -
	( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.y;

      if ( Math.abs( col_span_y ) > ( 1e-6 ) )
	col_span_y = ( col_span_y + ( ( col_span_y >= 0 ) ? 1e-6 : -( 1e-6 ) ) ) / (col_number - 1 );

      col_span_z = ( (GlgGDataValue) ( (GlgDataPoint) pt2 ).data_obj ).xf_value.z -
	( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.z;

      if ( Math.abs( col_span_z ) > ( 1e-6 ) )
	col_span_z = ( col_span_z + ( ( col_span_z >= 0 ) ? 1e-6 : -( 1e-6 ) ) )/(col_number - 1);
    }

    row_span_x = 0;
    // The row Y span is a cell height divided by the row count and used with a 0.5 offset, like
    // the column X span; row X and Z are steps divided by rows minus one, computed only when there
    // is more than one row.
    row_span_y = ( (GlgGDataValue) ( (GlgDataPoint) pt3 ).data_obj ).xf_value.y -
      ( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.y;
    if ( Math.abs( row_span_y ) > ( 1e-6 ) )
      row_span_y = ( row_span_y + ( ( row_span_y >= 0 ) ? 1e-6 : -( 1e-6 ) ) )/row_number;

    row_span_z = 0;
    if ( row_number > 1 )
    {
      row_span_x = ( (GlgGDataValue) ( (GlgDataPoint) pt3 ).data_obj ).xf_value.x -
	( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.x;
      if ( Math.abs( row_span_x ) > ( 1e-6 ) )
	row_span_x = ( row_span_x + ( ( row_span_x >= 0 ) ?
	   1e-6 : -( 1e-6 ) ) ) / (row_number - 1);

      row_span_z = ( (GlgGDataValue) ( (GlgDataPoint) pt3 ).data_obj ).xf_value.z -
	( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.z;
      if ( Math.abs( row_span_z ) > ( 1e-6 ) )
	row_span_z = ( row_span_z + ( ( row_span_z >= 0 ) ?
	   1e-6 : -( 1e-6 ) ) ) / ( row_number - 1 );
    }

    /* Now set up the cloned objects */

    GlgObject mult_xform = mult_obj.xform;

    GlgObject stack_xform = xform_obj;
    GlgObject scale_xform = ( (GlgXform) stack_xform ).obj1;
    GlgObject translate_xform = ( (GlgXform) stack_xform ).obj2;

    // The scale xform's second operand holds the scale values set below.
    GlgObject scale_data =
      ( (GlgDataPoint) ( (GlgXform) scale_xform ).obj2 ).data_obj;

    /* Scale of each object relative to the screen span */
    double scale_x = Math.abs( ( ( (GlgGDataValue) ( (GlgDataPoint) pt2 ).data_obj )
	.xf_value.x - ( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.x )
				  / ( 2 * ( (GlgScreen) ( (GlgViewport) viewport ).screen ).coord_span_x ) );
    // Each copy is scaled by the grid width or height over twice the screen coordinate span,
    // shared among the cells: a width of 100 on a span of 1000 with 4 columns gives 0.05 / 4 =
    // 0.0125 in X.
    double scale_y = Math.abs( ( ( (GlgGDataValue) ( (GlgDataPoint) pt3 ).data_obj )
	.xf_value.y - ( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.y )
				  / ( 2 * ( (GlgScreen) ( (GlgViewport) viewport ).screen ).coord_span_y ) );

    ( (GlgGDataValue) scale_data ).value.x = 1.0 / col_number * scale_x;
    ( (GlgGDataValue) scale_data ).value.y = 1.0 / row_number * scale_y;
    ( (GlgGDataValue) scale_data ).value.z = 1.0;

    // Data that is already set up gets a change notice up to this object, so the new values take
    // effect.
    if ( scale_data.setup_valid )
      scale_data.obChangeUntil( this );

    obj_counter = 0;
    // One evaluation message is reused for every copy and freed after the loop.
    GlgMessage internal_msg = GlgUtil.NewMessage( 6 );

    for ( row_counter = 0; row_counter < row_number; row_counter += 1 )
    {
      for ( col_counter = 0; col_counter < col_number; col_counter += 1 )
      {
	// The break leaves only the column loop; later rows break at once because the counter stays at
	// the total.
	if ( obj_counter == total_objects_number )
	  break;

	GlgObject obj;
	// Column-first order maps the cell at row r, column c to array index c * rows + r, so with 2
	// rows the cell at row 1, column 2 uses copy 5; indices past the count are skipped.
	if ( col_first )
	{
	  if ( col_counter * (int)row_number + row_counter >= total_objects_number )
	    continue;
	  obj = (GlgObject) ( (GlgDynArray) drawn_obj ).
	    array[ col_counter * (int)row_number + row_counter ];
	}
	else
	  obj = (GlgObject) ( (GlgDynArray) drawn_obj ).
	    array[ obj_counter ];

	GlgObject obj_xform = obj.xform;

	/* If the object had its own xform, the matrix xform is the
	   second operand of the copy's stack xform. */

	if ( mult_xform != null )
	  obj_xform = ( (GlgXform) obj_xform ).obj2;

	// X is offset by half a column cell plus row steps, Y by half a row cell plus column steps,
	// and Z by steps alone, all measured from pt1.
	GlgObject translate_data =
	  ( (GlgDataPoint) ( (GlgXform) translate_xform ).obj2 ).data_obj;

	( (GlgGDataValue) translate_data ).value.x =
	  ( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.x +
	  col_span_x * ( 0.5 + (double)col_counter ) +
	  row_span_x * ( (double)row_counter );
	( (GlgGDataValue) translate_data ).value.y =
	  ( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.y +
	  col_span_y * ( (double)col_counter ) +
	  row_span_y * ( 0.5 + (double)row_counter );
	( (GlgGDataValue) translate_data ).value.z =
	  ( (GlgGDataValue) ( (GlgDataPoint) pt1 ).data_obj ).xf_value.z +
	  col_span_z * ( (double)col_counter ) +
	  row_span_z * ( (double)row_counter );

	if ( translate_data.setup_valid )
	  translate_data.obChangeUntil( this );

	/* Evaluate the shared xform and store its matrix in the copy. */
	xform_obj.obSendMessage( internal_msg );

	( (GlgMatrix) ( (GlgXform) obj_xform ).obj1 ).CopyMatrix( ( (GlgXform) stack_xform ).matrix );

	// A copy that is already set up is notified so that its new matrix is applied.
	if ( obj_xform.setup_valid )
	  obj_xform.obChangeUntil( this );

	obj_counter += 1;
      }
    }

    if ( internal_msg != null )
    {
      GlgUtil.FreeCacheObject(
	  GlgGlobal.message_array[ internal_msg.index ],
	  internal_msg );
      internal_msg.init();
      internal_msg = null;
    }
  }

  /***************************************************************/
  /*
  /* Resource access functions
  /*
  /***************************************************************/

  public Object GetSpecAttribute( int attr_id )
  {
    // Numeric fields are returned wrapped as double values and object fields as the objects
    // themselves; an unknown id is reported and yields null.
    switch ( attr_id )
    {
    case 106:
      return GlgUtil.NewDoubleValue( clone_type );

    case 53:
      return col_factor_obj;

    case 107:
      return GlgUtil.NewDoubleValue( col_first ? 1 : 0 );

    case 64:
      return GlgUtil.NewDoubleValue( (int) draw_mode );

    case 140:
      return drawn_obj;

    case 148:
      return GlgUtil.NewDoubleValue( limit );

    case 54:
      return mult_obj;

    case 27:
      return pt1_obj;

    case 28:
      return pt2_obj;

    case 29:
      return pt3_obj;

    case 52:
      return row_factor_obj;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
    }

    return null;
  }

  public boolean SetSpecAttribute( int attr_id, Object value )
  {
    // Numeric values are truncated to int before they are stored. For factors and points, an
    // existing object of type 3 receives the value through SetAttr instead of being replaced;
    // otherwise the value replaces it, and a null value returns false.
    switch ( attr_id )
    {
    case 106:
      clone_type = (byte) (int) ( (GlgDouble) value ).dvalue;
      break;

    case 53:
      if ( col_factor_obj != null && col_factor_obj.type == 3 )
	return GlgAttribute.SetAttr( col_factor_obj, value );
      col_factor_obj = (GlgObject) value;
      return col_factor_obj != null;

    case 107:
      col_first = (int) ( (GlgDouble) value ).dvalue != 0;
      break;

    case 64:
      draw_mode = (byte) (int) ( (GlgDouble) value ).dvalue;
      break;

    case 140:
      drawn_obj = (GlgObject) value;
      break;

    case 148:
      limit = (int) ( (GlgDouble) value ).dvalue;
      break;

    case 54:
      mult_obj = (GlgObject) value;
      break;

    case 27:
      if ( pt1_obj != null && pt1_obj.type == 3 )
	return GlgAttribute.SetAttr( pt1_obj, value );
      pt1_obj = (GlgObject) value;
      return pt1_obj != null;

    case 28:
      if ( pt2_obj != null && pt2_obj.type == 3 )
	return GlgAttribute.SetAttr( pt2_obj, value );
      pt2_obj = (GlgObject) value;
      return pt2_obj != null;

    case 29:
      if ( pt3_obj != null && pt3_obj.type == 3 )
	return GlgAttribute.SetAttr( pt3_obj, value );
      pt3_obj = (GlgObject) value;
      return pt3_obj != null;

    case 52:
      if ( row_factor_obj != null && row_factor_obj.type == 3 )
	return GlgAttribute.SetAttr( row_factor_obj, value );
      row_factor_obj = (GlgObject) value;
      return row_factor_obj != null;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return false;
    }

    return true;
  }

  /***************************************************************/
  /*
  /* Message dispatcher
  /*
  /***************************************************************/

  public int SendMessage( GlgMessage msg )
  {
  // Routes each message index to its handler; indices not listed here return 0 and have no effect.
  switch ( msg.index )
  {
  case 5:
    return smHISetup( msg );

  case 6:
    return smDISetup( msg );

  case 7:
    return smReset( msg );

  case 16:
    return obAddToDrawList( msg );

  case 17:
    return obDeleteFromDrawList( msg );

  case 19:
    return smChange( msg );

  case 22:
  case 23:
  case 37:
  case 38:
  case 39:
    // These indices go only to the copies.
    return smTraverseDrawnObj( msg );

  case 24:
  case 25:
    // Only the control points receive these.
    return smTraverseCP( msg );

  case 26:
    return smTraverseAllPoints( msg );

  case 29:
  case 30:
  case 31:
  case 32:
    // These reach the factors, the points and the original object, but not the copies.
    return smTraverseSaved( msg );

  case 33:
  case 34:
  case 40:
    // These reach the same parts as smTraverseSaved and the copies as well.
    return smTraverseAll( msg );

  case 35:
    return smReadWrite( msg );

  }

  return 0;
  }

}
