/*
 * Builds a flat grid surface from three corner points: pt1 is the origin, and pt2 and pt3 end the
 * column and row edges. The row and column counts split that area into quads, which are drawn as
 * cloned polygons, as cloned markers at the grid points, or as both. SendMessage routes hierarchy
 * setup to psHISetup, which generates the shared point array and the drawn container through
 * psHICreate. It routes draw setup to psDISetup, which places the points through psDICreate and,
 * in z-sort mode, reorders quads with psZSort into the buffer that psZSortSetup allocated.
 * psChange decides what reruns: a count or draw-flag change clears hi_valid, and any other change
 * clears di_created.
 */
package com.syrilor;

public class GlgPolySurface extends GlgDrawable implements GlgInterface
{
 /**
  * row_factor_obj and col_factor_obj hold the row and column counts, and draw_markers_obj and
  * draw_lines_obj hold the two draw flags, each read from its data object's xf_value. point_obj
  * and polygon_obj are templates that get cloned, and pt1_obj to pt3_obj are the corners. pt_array
  * and drawn_obj hold what psHICreate generates and are neither cloned nor streamed.
  */
 GlgObject
        draw_markers_obj,
        draw_lines_obj,
        point_obj,
        polygon_obj,
        pt1_obj,
        pt2_obj,
        pt3_obj,
        row_factor_obj,
        col_factor_obj,
        xform_obj,
        pt_array,
        drawn_obj,
        drawn_py_obj;

 /**
  * Passed to every obCloneTop call that generates points, polygons and markers, written to the
  * stream as one byte, and exposed as attribute 106.
  */
 byte
        clone_type;

 // --------------------------------------------------------------------
 public GlgPolySurface
 (
  GlgObject point,
  GlgObject polygon,
  GlgObject points
 )
 {
   super();
   type = 25; /* GLG_OA_POLYSURFACE */
   class_level = 3;  /* VT_ABSTRACT */
   obCreate();

   clone_type = 1; /* attributes only */

   this.point_obj = point;
   this.polygon_obj = polygon;

   GlgObject pt_array = points;
   int pt_array_size;

   // points may be a GlgList or a GlgDynArray; its cursor is reset so the three reads below take
   // its first three elements in order as the corners.
   if( pt_array != null )
   {
     pt_array_size = pt_array.type == 10 /* GLG_LIST */ ?
                     ((GlgList)pt_array).size : ((GlgDynArray)pt_array).size;
     if( pt_array.type == 10 /* GLG_LIST */ )
       ((GlgList)pt_array).current_index = ((GlgList)pt_array).start;
     else
       ((GlgDynArray)pt_array).current_index = -1;
   }
   else pt_array_size = 0;

   // Each read happens only when the list has enough elements, so with two points pt3_obj starts
   // as null, and shorter lists leave more corners null.
   if( pt_array_size > 0 )
     pt1_obj =  (GlgObject)( pt_array.type == 10 /* GLG_LIST */ ?
                  ((GlgList)pt_array).lsGetElemSetNext() :
                  ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index] );
   else
     pt1_obj =  null;

   if( pt_array_size > 1 )
     pt2_obj =  (GlgObject)( pt_array.type == 10 /* GLG_LIST */ ?
                  ((GlgList)pt_array).lsGetElemSetNext() :
                  ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index] );
   else
     pt2_obj =  null;

   if( pt_array_size > 2 )
     pt3_obj =  (GlgObject)( pt_array.type == 10 /* GLG_LIST */ ?
                  ((GlgList)pt_array).lsGetElemSetNext() :
                  ((GlgDynArray)pt_array).array[++((GlgDynArray)pt_array).current_index] );
   else
     pt3_obj =  null;

   // Every corner, whether taken from the list or null, is wrapped in a new GlgGDataPoint, so
   // pt1_obj to pt3_obj are non-null once this constructor ends; psTraversePart relies on that,
   // since it sends to them without checks.
   pt1_obj = new GlgGDataPoint( 1 /* GLG_GDATA_POINT */,  pt1_obj );
   pt2_obj = new GlgGDataPoint( 1 /* GLG_GDATA_POINT */,  pt2_obj );
   pt3_obj = new GlgGDataPoint( 1 /* GLG_GDATA_POINT */, pt3_obj );

   // The defaults give one row and one column, drawn as lines without markers, so a fresh surface
   // generates a single quad polygon over four grid points.
   row_factor_obj = new GlgDDataPoint( 0 /* GLG_DDATA_POINT */, null );
   ((GlgDDataValue)((GlgDataPoint)row_factor_obj).data_obj).value = 1.0;

   col_factor_obj = new GlgDDataPoint( 0 /* GLG_DDATA_POINT */, null );
   ((GlgDDataValue)((GlgDataPoint)col_factor_obj).data_obj).value = 1.0;

   draw_markers_obj = new GlgDDataPoint( 0 /* GLG_DDATA_POINT */, null );
   ((GlgDDataValue)((GlgDataPoint)draw_markers_obj).data_obj).value = 0.;

   draw_lines_obj = new GlgDDataPoint( 0 /* GLG_DDATA_POINT */, null );
   ((GlgDDataValue)((GlgDataPoint)draw_lines_obj).data_obj).value = 1.;

   // Without a supplied template, a new marker is used whose point data is named "Point", so
   // psHICreate names the generated grid points Point0, Point1 and so on.
   if( this.point_obj == null )
   {
     this.point_obj = new GlgMarker();
     ((GlgDataPoint)((GlgMarker)this.point_obj).pdata_obj).data_obj.name = "Point";
   }

   if( this.polygon_obj == null )
   {
     // The default template polygon has its open_type value set to 0 and is named "Polygon", so
     // generated quads get names like Polygon0.
     this.polygon_obj = new GlgPolygon( -1, null );
     ((GlgDDataValue)((GlgDataPoint)((GlgPolygon)this.polygon_obj).open_type).
                                          data_obj).value = 0.;
     this.polygon_obj.name = "Polygon";
   }
   else if( ((GlgDynArray)((GlgPolygon)this.polygon_obj).pt_array).size != 0 )
     ((GlgDynArray)((GlgPolygon)this.polygon_obj).pt_array).Flush(0);

   /* These can be only automatically generated, they cannot be edited
      directly, and they should not be saved. */
   ((GlgDynArray)((GlgPolygon)this.polygon_obj).pt_array).not_saveable = true;
 }

 /**
  * Copies through the copy constructor, which clones each saved part with the same msg.
  */
 public GlgObject Clone( GlgMessage msg )
 {
   return new GlgPolySurface( this, msg );
 }

 // --------------------------------------------------------------------
 GlgPolySurface
 (
  GlgObject parent,
  GlgMessage msg
 )
 {
   // The generated pt_array and drawn_obj are not copied; they stay null in the copy until its own
   // hierarchy setup runs psHICreate.
   super();
   type = 25; /* GLG_OA_POLYSURFACE */
   class_level = 3;  /* VT_ABSTRACT */

   clone_type = ((GlgPolySurface)parent).clone_type;

   draw_markers_obj = ( ((GlgPolySurface)parent).draw_markers_obj == null ?
                          null : ((GlgPolySurface)parent).draw_markers_obj.obClone(msg) );
   draw_lines_obj = ( ((GlgPolySurface)parent).draw_lines_obj == null ?
                          null : ((GlgPolySurface)parent).draw_lines_obj.obClone(msg) );
   row_factor_obj = ( ((GlgPolySurface)parent).row_factor_obj == null ?
                          null : ((GlgPolySurface)parent).row_factor_obj.obClone(msg) );
   col_factor_obj = ( ((GlgPolySurface)parent).col_factor_obj == null ?
                          null : ((GlgPolySurface)parent).col_factor_obj.obClone(msg) );
   point_obj = ( ((GlgPolySurface)parent).point_obj == null ?
                          null : ((GlgPolySurface)parent).point_obj.obClone(msg) );
   polygon_obj = ( ((GlgPolySurface)parent).polygon_obj == null ?
                          null : ((GlgPolySurface)parent).polygon_obj.obClone(msg) );
   pt1_obj = ( ((GlgPolySurface)parent).pt1_obj == null ?
                          null : ((GlgPolySurface)parent).pt1_obj.obClone(msg) );
   pt2_obj = ( ((GlgPolySurface)parent).pt2_obj == null ?
                          null : ((GlgPolySurface)parent).pt2_obj.obClone(msg) );
   pt3_obj = ( ((GlgPolySurface)parent).pt3_obj == null ?
                          null : ((GlgPolySurface)parent).pt3_obj.obClone(msg) );

   ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;
 }

 // --------------------------------------------------------------------
 GlgPolySurface
 (
  GlgMessage msg
 )
 {
   // Every field is filled from the stream by psReadWrite, so polygon_obj must have been read as a
   // polygon for the cast below to succeed.
   super();
   type = 25; /* GLG_OA_POLYSURFACE */
   class_level = 3;  /* VT_ABSTRACT */
   psReadWrite(msg);

   /* These can be only automatically generated, they cannot be edited
      directly, and they should not be saved. */
   ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;
 }

 // --------------------------------------------------------------------
 int psReadWrite
 (
  GlgMessage msg
 )
 {
   // The same method reads and writes: on a write stream each field is written, otherwise it is
   // assigned from the stream. The order of the fields here is therefore the stream layout and
   // must stay identical in both directions.
   GlgStream stream = ((GlgSLMessage)msg).stream;

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
     stream.WriteObject( draw_markers_obj );
   else
     draw_markers_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
     stream.WriteObject( draw_lines_obj );
   else
     draw_lines_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
     stream.WriteObject( row_factor_obj );
   else
     row_factor_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
     stream.WriteObject( col_factor_obj );
   else
     col_factor_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
      stream.WriteObject( point_obj );
   else
     point_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
      stream.WriteObject( polygon_obj );
   else
     polygon_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
      stream.WriteObject( pt1_obj );
   else
     pt1_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
      stream.WriteObject( pt2_obj );
   else
     pt2_obj = stream.ReadObject();

   if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
      stream.WriteObject( pt3_obj );
   else
     pt3_obj = stream.ReadObject();

   // When msg.index is 36 and version is below 23 no byte is read, and clone_type is set to 1.
   if( msg.index == 36 /* GLG_ON_DEMAND_READ_STREAM */ &&
       ((GlgSLMessage)msg).version < 23 )
     clone_type = 1;
   else if( stream.stream_type == 35 /* GLG_WRITE_STREAM */ )
      stream.WriteByte( clone_type );
   else
     clone_type = stream.ReadByte();

   return 0;
 }

 // --------------------------------------------------------------------
 int psHISetup( GlgMessage msg )
 {
   // Saved parts get the message first, so the templates and factors are set up before psHICreate
   // reads them and clones the templates; only then do the newly generated drawn_obj and pt_array
   // receive the same message.
   psTraverseSaved( msg );
   psHICreate( msg );
   if( drawn_obj != null )
     drawn_obj.obSendMessage( msg );
   if( pt_array != null )
     pt_array.obSendMessage( msg ); /* Traverse array if needs update. */

   // The z-sort buffer is sized from drawn_obj, so it has to be allocated after psHICreate has
   // built that container.
   if( draw_mode == 4 /* GLG_ZSORT_DRAW */ )
     psZSortSetup();

   return 0;
 }

 // --------------------------------------------------------------------
 int psReset( GlgMessage msg )
 {
   // The reset is forwarded to the generated objects before the references are dropped, so they
   // are reset once and the next hierarchy setup rebuilds them from scratch.
   psTraverseSaved( msg );
   if( drawn_obj != null )
     drawn_obj.obSendMessage( msg );
   if( pt_array != null )
     pt_array.obSendMessage( msg ); /* Traverse array if needs update. */

   drawn_obj = null;
   pt_array = null;

   return 0;
 }

 // --------------------------------------------------------------------
 int psTraverseAll
 (
  GlgMessage msg
 )
 {
   // Unlike psReset, this keeps the generated objects; pt_array is traversed before drawn_obj.
   psTraverseSaved( msg );
   if( pt_array != null )
     pt_array.obSendMessage( msg ); /* Traverse array if needs update. */
   if( drawn_obj != null )
     drawn_obj.obSendMessage( msg );
   return 0;
 }

 // --------------------------------------------------------------------
 int psDISetup( GlgMessage msg )
 {
   // Factors, flags and corners are traversed first, so the corner xf_value fields read by
   // psDICreate are current for this pass.
   psTraversePart( msg );

   // di_created makes point placement run once; psChange clears it when a corner point or other part
   // changes.
   if( !di_created )
   {
     psDICreate( msg );
     di_created = true;
   }

   // drawn_obj gets the message only after the grid points have been placed.
   if( drawn_obj != null )
     drawn_obj.obSendMessage( msg );

   // psZSort fills the buffer allocated by psZSortSetup during hierarchy setup, and reruns on each
   // draw setup because the corner positions decide the order.
   if( draw_mode == 4 /* GLG_ZSORT_DRAW */ )
     psZSort();

   return 0;
 }

 // --------------------------------------------------------------------
 int psTraversePart
 (
  GlgMessage msg
 )
 {
   // Sends to the four factor and flag data points and the three corners without null checks, so
   // all seven must be set; templates and generated objects are left out.
   row_factor_obj.obSendMessage( msg );
   col_factor_obj.obSendMessage( msg );
   draw_markers_obj.obSendMessage( msg );
   draw_lines_obj.obSendMessage( msg );

   pt1_obj.obSendMessage( msg );
   pt2_obj.obSendMessage( msg );
   pt3_obj.obSendMessage( msg );

   return 0;
 }

 // --------------------------------------------------------------------
 int psTraverseCP
 (
  GlgMessage msg
 )
 {
   // Only the three corners take part, which is what the control-point messages in SendMessage
   // use.
   pt1_obj.obSendMessage( msg );
   pt2_obj.obSendMessage( msg );
   pt3_obj.obSendMessage( msg );
   return 0;
 }

 // --------------------------------------------------------------------
 int psTraverseDrawnObj
 (
  GlgMessage msg
 )
 {
   // Returns the drawn object's result, or 0 when nothing has been generated.
   if( drawn_obj != null )
     return drawn_obj.obSendMessage( msg );
   else
     return 0;
 }

 // --------------------------------------------------------------------
 int psTraverseAllPoints
 (
  GlgMessage msg
 )
 {
   // Covers the corners plus the generated objects; the templates and the factor data points are
   // skipped.
   psTraverseCP( msg );
   if( drawn_obj != null )
     drawn_obj.obSendMessage( msg );
   return 0;
 }

 // --------------------------------------------------------------------
 int psTraverseSaved( GlgMessage msg )
 {
   // These are the parts that psReadWrite streams: the factors, flags and corners from
   // psTraversePart plus the two templates.
   psTraversePart( msg );

   point_obj.obSendMessage( msg );
   polygon_obj.obSendMessage( msg );

   return 0;
 }

 // --------------------------------------------------------------------
 int psChange( GlgMessage msg )
 {
   GlgObject obj = ((GlgBaseChangeMessage)msg).changed_obj;

   // A change reported for the generated drawn object leaves both flags untouched.
   if( obj == drawn_obj )
     return 0;

   // A change to a count or a draw flag clears hi_valid so the structure is rebuilt; other changes
   // only force new point positions.
   if( obj == row_factor_obj ||
       obj == col_factor_obj ||
       obj == draw_markers_obj ||
       obj == draw_lines_obj )
     hi_valid = false;  /* Geometry changed => regenerate. */
   else
   {
     // Setting dirty and clearing di_created make the next draw setup run psDICreate again, e.g.
     // after a corner moves.
     dirty = true;
     di_created = false;  /* Need regeneration of drawn object. */
   }

   return 0;
 }

 // --------------------------------------------------------------------
 void psHICreate
 (
  GlgMessage msg
 )
 {
   GlgObject
          new_obj,
          marker_pdata_obj,
          data_obj,
          markers_arr = null,
          polygons_arr = null,
          polygon_obj, point_obj, point_array;
   int
          points_array_size,
          polygon_count;
   String
          base_name, name;

   // The incoming msg is replaced with a fresh message of index 6, sent only to the four value
   // objects, so their xf_value is up to date before it is read below.
   msg = GlgUtil.NewMessage( 6 );

   ((GlgDataPoint)row_factor_obj).data_obj.obSendMessage( msg );
   ((GlgDataPoint)col_factor_obj).data_obj.obSendMessage( msg );
   ((GlgDataPoint)draw_lines_obj).data_obj.obSendMessage( msg );
   ((GlgDataPoint)draw_markers_obj).data_obj.obSendMessage( msg );

   if( msg != null )
   {
     // The temporary message goes back to the cache kept for its index and is reset; msg is not
     // used again in this method.
     GlgUtil.FreeCacheObject( GlgGlobal.message_array[ msg.index ], msg );
     msg.init();
     msg = null;
   }

   // Counts are truncated to int, e.g. a row factor of 2.7 gives 2 rows.
   int nrow = (int)((GlgDDataValue)((GlgDataPoint)row_factor_obj).
                                           data_obj).xf_value;
   int ncol = (int)((GlgDDataValue)((GlgDataPoint)col_factor_obj).
                                           data_obj).xf_value;
   // A flag is on when its value truncates to nonzero, so 0.5 counts as off and -1 as on.
   boolean draw_lines = (int)((GlgDDataValue)((GlgDataPoint)draw_lines_obj).
                                           data_obj).xf_value != 0;
   boolean draw_markers = (int)((GlgDDataValue)((GlgDataPoint)draw_markers_obj).
                                           data_obj).xf_value != 0;
   // Negative counts are clamped to zero, which leaves the grid empty below.
   if( nrow < 0 )
     nrow = 0;
   if( ncol < 0 )
     ncol = 0;

   polygon_count = nrow * ncol;

   // With no quads, or with both flags off, nothing is generated; drawn_obj and pt_array become
   // null, which the traversals and psDICreate treat as nothing to do.
   if( polygon_count == 0 || ( !draw_lines && !draw_markers ) )
   {
     drawn_obj = null;
     pt_array = null;
     return;
   }

   // There are (nrow+1)*(ncol+1) grid points, stored row by row with ncol+1 per row; e.g. 2 rows
   // and 3 columns give 6 quads and 12 points.
   points_array_size = (nrow+1)*(ncol+1);

   /* Create point array; points are created by cloning the data object
      of the marker's point. */
   polygon_obj = this.polygon_obj;
   point_obj = this.point_obj;
   // pt_array and point_array name the same new array; psDICreate later assigns the grid positions
   // to its elements.
   point_array = pt_array =  new GlgDynArray(1, points_array_size, 0 );
   point_array.name = "Points";
   point_array.has_resources = true;

/* Create drawn_obj */
   drawn_obj = new GlgDynArray(1, 2, 0 );
   // In z-sort mode the container gets draw mode 2 instead, while this object keeps mode 4 and
   // does the sorting itself.
   if( draw_mode != 4 /* GLG_ZSORT_DRAW */ )
     drawn_obj.draw_mode = draw_mode;
   else
     drawn_obj.draw_mode = 2;

   if( draw_lines )
   {
     // One slot per quad, filled by the row-major loop below.
     polygons_arr =  new GlgDynArray(1,  polygon_count, 0 );
     polygons_arr.draw_mode = 3; /* MRI_ON */
     polygons_arr.name = "Polygons";
     polygons_arr.has_resources = true;
     ((GlgContainer)drawn_obj).Add( polygons_arr, 0, 0, null, null );
   }

   if( draw_markers )
   {
     // One marker per grid point, in the same order as pt_array.
     markers_arr = new GlgDynArray(1, points_array_size, 0 );
     markers_arr.name = "Markers";
     markers_arr.has_resources = true;
     markers_arr.draw_mode = 3; /* MRI_ON */
     ((GlgContainer)drawn_obj).Add( markers_arr, 0, 0, null, null );
   }

   GlgObject pdata = ((GlgMarker)point_obj).pdata_obj;
   GlgObject point_data = ((GlgDataPoint)pdata).data_obj;
   base_name = point_data.name;
   // The name and constraint of the template point data are cleared only while cloning and restored
   // after the loop, so clones get "<name><index>" names, e.g. "Point0".
   point_data.name = null;
   // The constraint is saved so it can be restored after the loop together with the name.
   byte clone_pdata_type = point_data.constraint;
   point_data.constraint = 0;

   // Each grid point is a clone of the template marker's point data, made with clone_type.
   for( int i = 0 ; i < points_array_size ; i++ )
   {
     new_obj = point_data == null ? null :
               point_data.obCloneTop( clone_type, null );
     // A non-null base name gets the loop index appended, e.g. "Point" and 5 give "Point5"; with a
     // null base name the clone stays unnamed.
     name = base_name;
     if( name != null )
     {
       StringBuffer name_buf = new StringBuffer( name );
       name_buf.append( i );
       name = name_buf.toString();
       new_obj.name = name;
     }

     ((GlgContainer)point_array).Add( new_obj, 0, 0, null, null );
   }

   point_data.name = base_name;
   point_data.constraint = clone_pdata_type;

   if( draw_lines )
   {
     // The template polygon's name is cleared during cloning, as for the points, and restored
     // after the loop.
     base_name = polygon_obj.name;
     polygon_obj.name = null;
     // fi and fj are the row and column of the current quad.
     int fi = 0, fj = 0;

     for( int i=0 ; i< polygon_count; i++ )
     {
       new_obj = polygon_obj == null ? null :
                               polygon_obj.obCloneTop( clone_type, null );
       name = base_name;
       if( name != null )
       {
         StringBuffer name_buf = new StringBuffer( name );
         name_buf.append( i );
         name = name_buf.toString();
         new_obj.name = name;
       }

       // Corners go around the quad: (fi,fj), (fi,fj+1), (fi+1,fj+1), (fi+1,fj); e.g. with 3
       // columns the quad at row 1, column 2 uses points 6, 7, 11 and 10.
       for( int ip = 0 ; ip < 4 ; ip++ ) /* 4 points per quad */
       {
          switch( ip )
          {
           case 0:
             point_data = (GlgObject)((GlgDynArray)point_array).
                                 array[ fi*(ncol+1) + fj ];
             break;
           case 1:
             point_data = (GlgObject)((GlgDynArray)point_array).
                                 array[ fi*(ncol+1) + fj+1 ];
             break;
           case 2:
             point_data = (GlgObject)((GlgDynArray)point_array).
                                 array[ (fi+1)*(ncol+1) + fj + 1 ];
             break;
           case 3:
             point_data = (GlgObject)((GlgDynArray)point_array).
                                 array[ (fi+1)*(ncol+1) + fj ];
             break;
          }
          // Each corner is a new GlgGDataPoint built on the data object that pt_array holds for
          // that grid point.
          data_obj = new GlgGDataPoint( 1 /* GLG_GDATA_POINT */,
                                              point_data );
          ((GlgContainer)new_obj).Add( data_obj, 0, 0, null, null );
       }

       ((GlgContainer)polygons_arr).Add( new_obj, 0, 0, null, null );

       // Quads wrap after ncol columns; e.g. with 3 columns fj goes 0, 1, 2, then resets to 0 as
       // fi moves to the next row.
       if( ++fj == ncol )
       {
         fj = 0;
         fi++;
       }
     }

     polygon_obj.name = base_name;
   }

   if( draw_markers )
   {
     base_name = point_obj.name;
     point_obj.name = null;
     marker_pdata_obj = ((GlgMarker)point_obj).pdata_obj;
     // The marker template's own data object is saved here and put back after the loop, since each
     // iteration swaps in a grid point.
     GlgObject saved_data_obj = ((GlgDataPoint)marker_pdata_obj).data_obj;

     // The cursor is reset so the reads below walk pt_array from its first element, giving marker
     // i grid point i.
     if( point_array.type == 10 /* GLG_LIST */ )
       ((GlgList)point_array).current_index = ((GlgList)point_array).start;
     else
       ((GlgDynArray)point_array).current_index = -1;

     for( int i = 0 ; i < points_array_size ; i++ )
     {
       int clone_type_temp = 0;

       point_data = (GlgObject)( point_array.type == 10 /* GLG_LIST */ ?
                    ((GlgList)point_array).lsGetElemSetNext() :
                    ((GlgDynArray)point_array).array[++((GlgDynArray)point_array).current_index] );
       // The point's constraint is saved and restored after cloning, so the reuse setting applies
       // only while this marker is cloned.
       clone_type_temp = point_data.constraint;
       /* The marker clone shares this point's data object. */
       point_data.constraint = 2 /* CCT_REUSE */;
       ((GlgDataPoint)marker_pdata_obj).data_obj = point_data;

       new_obj = point_obj == null ? null :
                 point_obj.obCloneTop( clone_type, null );
       name = base_name;
       if( name != null )
       {
         StringBuffer name_buf = new StringBuffer( name );
         name_buf.append( i );
         name = name_buf.toString();
         new_obj.name = name;
       }

       point_data.constraint = (byte)clone_type_temp;
       ((GlgContainer)markers_arr).Add( new_obj, 0, 0, null, null );
     }

     // The template's name and data object are restored, so later rebuilds clone from the original
     // template.
     point_obj.name = base_name;
     ((GlgDataPoint)marker_pdata_obj).data_obj = saved_data_obj;
   }
 }

 // --------------------------------------------------------------------
 void psDICreate( GlgMessage msg )
 {
   GlgPoint
         p1_obj, p2_obj, p3_obj, u_vect_obj, v_vect_obj;
   GlgObject
         p_obj;
   double
         f1, f2;
   GlgObject
         dyn_obj, point_array;
   int
          i, nrow, ncol, fi, fj;

   // pt_array is null or empty when psHICreate generated nothing, and then no points are placed.
   dyn_obj = point_array = pt_array;
   if( dyn_obj == null )
     return;
   int points_array_size = dyn_obj.type == 10 /* GLG_LIST */ ?
                           ((GlgList)dyn_obj).size : ((GlgDynArray)dyn_obj).size;

   if( points_array_size == 0 )
     return;

   // The counts are read again from the factor values; they are the divisors for the fractional
   // positions below.
   nrow = (int)((GlgDDataValue)((GlgDataPoint)row_factor_obj).
                                           data_obj).xf_value;
   ncol = (int)((GlgDDataValue)((GlgDataPoint)col_factor_obj).
                                           data_obj).xf_value;

   GlgObject p1_data = ((GlgDataPoint)pt1_obj).data_obj;
   GlgObject p2_data = ((GlgDataPoint)pt2_obj).data_obj;
   GlgObject p3_data = ((GlgDataPoint)pt3_obj).data_obj;
   // Corner positions are the xf_value fields of the corners' data objects, which psTraversePart
   // in psDISetup has just brought up to date.
   p1_obj = ((GlgGDataValue)p1_data).xf_value;
   p2_obj = ((GlgGDataValue)p2_data).xf_value;
   p3_obj = ((GlgGDataValue)p3_data).xf_value;

   // Work vectors are taken from the shared j_point_array cache when it has any and are returned
   // to it below.
   u_vect_obj = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
                                            new GlgPoint() :
     (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
   // u runs from pt1 to pt2 and spans the columns; v runs from pt1 to pt3 and spans the rows.
   u_vect_obj.x = p2_obj.x - p1_obj.x;
   u_vect_obj.y = p2_obj.y - p1_obj.y;
   u_vect_obj.z = p2_obj.z - p1_obj.z;

   v_vect_obj = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
                                            new GlgPoint() :
     (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
   v_vect_obj.x = p3_obj.x - p1_obj.x;
   v_vect_obj.y = p3_obj.y - p1_obj.y;
   v_vect_obj.z = p3_obj.z - p1_obj.z;

   // Points are visited in the row-major order in which psHICreate built them, each set to p1 +
   // (fj/ncol)*u + (fi/nrow)*v. E.g. with 2 rows and 2 columns, p1 at (0,0,0), p2 at (4,0,0) and
   // p3 at (0,2,0), point 5 is at row 1, column 2 and gets (4,1,0).
   for( i = 0 , fi = 0 , fj = 0 ; i < points_array_size ; i++ )
   {
     p_obj = (GlgObject)((GlgDynArray)point_array).array[i];
     f1 = (double)fj / ncol;
     f2 = (double)fi / nrow;
     ((GlgGDataValue)p_obj).value.x = p1_obj.x + f1 * u_vect_obj.x + f2 * v_vect_obj.x;
     ((GlgGDataValue)p_obj).value.y = p1_obj.y + f1 * u_vect_obj.y + f2 * v_vect_obj.y;
     ((GlgGDataValue)p_obj).value.z = p1_obj.z + f1 * u_vect_obj.z + f2 * v_vect_obj.z;
     // Each updated point is reported as changed up to this object.
     p_obj.obChangeUntil( this );
     // The column index wraps when it passes ncol, since each row has ncol+1 points; the quad loop
     // in psHICreate wraps at ncol instead.
     if( ++fj > ncol )
     {
        fj = 0;
        fi++;
     }
   }

   if( u_vect_obj != null )
   {
     // Both vectors go back to the shared cache and are reset, whether they came from it or were
     // newly made.
     GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, u_vect_obj );
     u_vect_obj.init();
     u_vect_obj = null;
   }

   if( v_vect_obj != null )
   {
     GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, v_vect_obj );
     v_vect_obj.init();
     v_vect_obj = null;
   }
 }

 /* Allocate memory for sorted array of points once, in the GLG_HI_SETUP_MSG. */
 // --------------------------------------------------------------------
 void psZSortSetup()
 {
   // Returns early when psHICreate generated nothing.
   GlgObject drawn = drawn_obj;
   if( drawn == null )
     return;

   GlgObject lines_array, markers_array, zsorted_array;

   if( drawn.type == 10 /* GLG_LIST */ )
     ((GlgList)drawn).current_index = ((GlgList)drawn).start;
   else
     ((GlgDynArray)drawn).current_index = -1;
   // The first element of drawn_obj is taken as the lines array, and its size starts the total.
   lines_array = (GlgObject)( drawn.type == 10 /* GLG_LIST */ ?
                 ((GlgList)drawn).lsGetElemSetNext() :
                 ((GlgDynArray)drawn).array[++((GlgDynArray)drawn).current_index] );

   int total_lines = lines_array.type == 10 /* GLG_LIST */ ?
                     ((GlgList)lines_array).size : ((GlgDynArray)lines_array).size;

   int drawn_size = drawn.type == 10 /* GLG_LIST */ ?
                    ((GlgList)drawn).size : ((GlgDynArray)drawn).size;
   // A second element is the markers array, whose size is added; e.g. 6 quads and 12 markers give
   // 18 slots.
   if( drawn_size > 1 )
   {
     markers_array = (GlgObject)( drawn.type == 10 /* GLG_LIST */ ?
                     ((GlgList)drawn).lsGetElemSetNext() :
                     ((GlgDynArray)drawn).array[++((GlgDynArray)drawn).current_index] );
     total_lines += markers_array.type == 10 /* GLG_LIST */ ?
                    ((GlgList)markers_array).size : ((GlgDynArray)markers_array).size;
   }

   // The sorted array hangs on the container's first field, with its size set to the full count
   // and every slot nulled so psZSort can fill the slots by index.
   zsorted_array = new GlgDynArray( 6, total_lines, 0 );
   ((GlgDynArray)drawn).first = zsorted_array;
   ((GlgDynArray)zsorted_array).size = total_lines;
   for( int i = 0 ; i < total_lines ; i++ )
     ((GlgDynArray)zsorted_array).array[i] = null;
 }

 /* Populate  the sorted array of lines and markers. */
 // --------------------------------------------------------------------
 void psZSort()
 {
   GlgObject drawn = drawn_obj;
   if( drawn == null )
     return;

   int i, j, k;
   boolean reverse_u, reverse_v;

   GlgObject lines_array = null;
   GlgObject markers_array, sorted_array;

   if( drawn.type == 10 /* GLG_LIST */ )
       ((GlgList)drawn).current_index = ((GlgList)drawn).start;
     else
       ((GlgDynArray)drawn).current_index = -1;
   lines_array = (GlgObject)( drawn.type == 10 /* GLG_LIST */ ?
                 ((GlgList)drawn).lsGetElemSetNext() :
                 ((GlgDynArray)drawn).array[++((GlgDynArray)drawn).current_index] );
   // Uses the buffer allocated by psZSortSetup; the cursor on drawn was reset above, so the
   // markers array can be read right after the lines array.
   sorted_array = ((GlgDynArray)drawn).first;

   int nrow = (int)((GlgDDataValue)((GlgDataPoint)row_factor_obj).data_obj).xf_value;
   int ncol = (int)((GlgDDataValue)((GlgDataPoint)col_factor_obj).data_obj).xf_value;

   // Only the quads are sorted by the loop; the markers are appended after it.
   int total_lines = nrow * ncol;

   GlgPoint
          p1, p2, p3, u_vect_obj, v_vect_obj, normal_vect_obj;

   // Here the corners' xf_value is read from the data points themselves, not from their data
   // objects as in psDICreate.
   p1 = ((GlgGDataPoint)pt1_obj).xf_value;
   p2 = ((GlgGDataPoint)pt2_obj).xf_value;
   p3 = ((GlgGDataPoint)pt3_obj).xf_value;

   u_vect_obj = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
                                            new GlgPoint() :
     (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
   u_vect_obj.x = p2.x - p1.x;
   u_vect_obj.y = p2.y - p1.y;
   u_vect_obj.z = p2.z - p1.z;

   v_vect_obj = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
                                            new GlgPoint() :
     (GlgPoint)GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
   v_vect_obj.x = p3.x - p1.x;
   v_vect_obj.y = p3.y - p1.y;
   v_vect_obj.z = p3.z - p1.z;

   // reverse_u is true when z does not rise from pt1 to pt2; columns are then taken from 0 upward,
   // and otherwise from ncol-1 down. reverse_v does the same for rows along pt3.
   reverse_u = (p2.z - p1.z) <= 0.;
   reverse_v = (p3.z - p1.z) <= 0.;

   // The normal is the z axis; this point also goes back to the shared cache at the end.
   normal_vect_obj = GlgUtil.NewPointValue( 0., 0., 1. );
   // Only the magnitude of each value against the z axis is compared, so the sign of an edge
   // direction does not matter.
   double u_cos = GlgUtil.GetVectorsCos2( u_vect_obj, normal_vect_obj );
   if( u_cos < 0. )
     u_cos = -u_cos;
   double v_cos = GlgUtil.GetVectorsCos2( v_vect_obj, normal_vect_obj );
   if( v_cos < 0. )
     v_cos = -v_cos;

/* The index along the direction less aligned with the z axis changes
      fastest. */
   for( k=i=j=0 ;  k < total_lines ; k++ )
   {
     // E.g. with 3 columns and reverse_u false, i=0 maps to column 2.
     int jj = reverse_u ? i : (ncol-i)-1;
     int ii = reverse_v ? j : (nrow-j)-1;
     ((GlgDynArray)sorted_array).array[k] = ((GlgDynArray)lines_array).array[ii*ncol + jj];
     // E.g. for a 2 by 2 grid with both reversals true and u the more aligned direction, the row
     // index j advances fastest, and the buffer gets quads 0, 2, 1, 3.
     if( u_cos > v_cos )
     {
       if( ++j >= nrow )
       {
         j=0;
         i++;
       }
     }
     else
     {
       if( ++i >= ncol )
       {
          i=0;
          j++;
       }

     }
   }

   // The work vectors and the normal return to the shared cache and are reset.
   if( u_vect_obj != null )
   {
     GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, u_vect_obj );
     u_vect_obj.init();
     u_vect_obj = null;
   }

   if( v_vect_obj != null )
   {
     GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, v_vect_obj );
     v_vect_obj.init();
     v_vect_obj = null;
    }

   if( normal_vect_obj != null )
   {
     GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, normal_vect_obj );
     normal_vect_obj.init();
     normal_vect_obj = null;
   }

   int drawn_size = drawn.type == 10 /* GLG_LIST */ ?
                    ((GlgList)drawn).size : ((GlgDynArray)drawn).size;
   // Markers follow all quads in their original order, continuing from slot total_lines, so in the
   // sorted array every marker comes after every polygon.
   if( drawn_size > 1 )
   {
    markers_array = (GlgObject)( drawn.type == 10 /* GLG_LIST */ ?
                    ((GlgList)drawn).lsGetElemSetNext() :
                    ((GlgDynArray)drawn).array[++((GlgDynArray)drawn).current_index] );
    int total_points = markers_array.type == 10 /* GLG_LIST */ ?
                    ((GlgList)markers_array).size : ((GlgDynArray)markers_array).size;
     for( j = 0 ; j < total_points ; j++ )
       ((GlgDynArray)sorted_array).array[k++] = ((GlgDynArray)markers_array).array[j];
   }
 }

 // --------------------------------------------------------------------
 public Object GetSpecAttribute
 (
  int attr_number
 )
 {
   // Returns parts by attribute number. The numbers grouped below are answered by the template
   // polygon, draw_mode and clone_type are wrapped in new double values, and unknown numbers go to
   // the error handler and return null.
   switch( attr_number )
   {
    case 27:
      return pt1_obj;
    case 28:
      return pt2_obj;
    case 29:
      return pt3_obj;
      /* Delegate most attribute queries to polygon_obj. */
    case 30:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 65:
    case 234:
      return ((GlgInterface)polygon_obj).GetSpecAttribute( attr_number );
    case 52:
      return row_factor_obj;
    case 53:
      return col_factor_obj;
    case 58:
      return polygon_obj;
    case 64:
      return GlgUtil.NewDoubleValue( draw_mode );
    case 75:
      return draw_markers_obj;
    case 76:
      return point_obj;
    case 106:
      return GlgUtil.NewDoubleValue( clone_type );
    case 122:
      return draw_lines_obj;
    case 140:
      return drawn_obj;
    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      return null;
   }
 }

 // --------------------------------------------------------------------
 public boolean SetSpecAttribute
 (
  int attr_number,
  Object ptr
 )
 {
    // For the corners, counts and flags, a current value of type 3 is updated through
    // GlgAttribute.SetAttr; otherwise the field is replaced and the result says whether the new
    // value is non-null. Templates and drawn_obj are replaced directly and report true, and
    // draw_mode and clone_type are truncated from the double to a byte.
    switch( attr_number )
    {
     case 27:
       if( pt1_obj != null && pt1_obj.type == 3 /* GLG_ATTRIBUTE */ )
         return GlgAttribute.SetAttr(pt1_obj, ptr );
       else
       {
         pt1_obj = (GlgObject)ptr;
         return pt1_obj != null;
       }
     case 28:
       if( pt2_obj != null && pt2_obj.type == 3 /* GLG_ATTRIBUTE */ )
         return GlgAttribute.SetAttr(pt2_obj, ptr );
       else
       {
         pt2_obj = (GlgObject)ptr;
         return pt2_obj != null;
       }
     case 29:
       if( pt3_obj != null && pt3_obj.type == 3 /* GLG_ATTRIBUTE */ )
         return GlgAttribute.SetAttr(pt3_obj, ptr );
       else
       {
         pt3_obj = (GlgObject)ptr;
         return pt3_obj != null;
       }
      /* Delegate most attribute queries to polygon_obj. */
     case 30:
     case 32:
     case 33:
     case 34:
     case 35:
     case 36:
     case 65:
     case 234:
       return ((GlgInterface)polygon_obj).SetSpecAttribute( attr_number, ptr );
     case 52:
       if( row_factor_obj != null && row_factor_obj.type == 3 /* GLG_ATTRIBUTE */ )
         return GlgAttribute.SetAttr(row_factor_obj, ptr );
       else
       {
         row_factor_obj = (GlgObject)ptr;
         return row_factor_obj != null;
       }
     case 53:
       if( col_factor_obj != null && col_factor_obj.type == 3 /* GLG_ATTRIBUTE */ )
         return GlgAttribute.SetAttr(col_factor_obj, ptr );
       else
       {
         col_factor_obj = (GlgObject)ptr;
         return col_factor_obj != null;
       }
     case 58:
       polygon_obj = (GlgObject)ptr;
       return true;
     case 64:
       draw_mode = (byte)((GlgDouble)ptr).dvalue;
       return true;
     case 75:
       if( draw_markers_obj != null && draw_markers_obj.type == 3 /* GLG_ATTRIBUTE */ )
         return GlgAttribute.SetAttr(draw_markers_obj, ptr );
       else
       {
         draw_markers_obj = (GlgObject)ptr;
         return draw_markers_obj != null;
       }
     case 76:
       point_obj = (GlgObject)ptr;
       return true;
     case 106:
       clone_type = (byte)((GlgDouble)ptr).dvalue;
       return true;
     case 122:
       if( draw_lines_obj != null && draw_lines_obj.type == 3 /* GLG_ATTRIBUTE */ )
         return GlgAttribute.SetAttr(draw_lines_obj, ptr );
       else
       {
         draw_lines_obj = (GlgObject)ptr;
         return draw_lines_obj != null;
       }
     case 140:
       drawn_obj = (GlgObject)ptr;
       return true;
     default:
       GlgGlobal.ErrorHandler( "Invalid default case.", true );
       return false;
    }
 }

 // --------------------------------------------------------------------
 public int SendMessage
 (
  GlgMessage msg
 )
 {
   // Dispatches by message index to the handlers above; any index not listed does nothing and
   // returns 0.
   switch( msg.index )
   {
    case 16:  /* GLG_ADD_TO_DRAW_LIST */
      return obAddToDrawList( msg );
    case 17:  /* GLG_DELETE_FROM_DRAW_LIST */
      return obDeleteFromDrawList( msg );
    case 5:  /* GLG_HS_SETUP_MSG */
      return psHISetup( msg );
    case 6:  /* GLG_DS_SETUP_MSG */
      return psDISetup( msg );
    case 7:  /* GLG_RESET_MSG */
      return psReset( msg );
    case 26:
      return psTraverseAllPoints( msg );
    /* traverse only CPs */
    case 24:  /* GLG_GETCP_MSG */
    case 25:  /* GLG_TRVCP_MSG */
      return psTraverseCP( msg );
      /* traverse drawn_obj */
    case 37:  /* GLG_TRVHIF_MSG */
    case 23:  /* GLG_TRVHI_MSG */
    case 22:  /* GLG_TRVBRG_MSG */
    case 38:  /* GLG_TRVLO_MSG */
      return psTraverseDrawnObj( msg );
      /* traverse saved objects  */
    case 32:  /* GLG_TRVMBRG_MSG */
    case 31:  /* GLG_TRVCONT_MSG */
    case 30:  /* GLG_TRVMLO_MSG */
    case 29:  /* GLG_TRVSAV_MSG */
      return psTraverseSaved( msg );
      /* traverse All */
    case 34:  /* GLG_TRVRST_MSG */
    case 40:  /* GLG_TRVHID_MSG */
    case 33:  /* GLG_TRVMHI_MSG */
      return psTraverseAll( msg );
    case 19:  /* GLG_CHANGE_MSG */
      return psChange( msg );
    case 35:    /* GLG_READ_WRITE_MSG */
      return psReadWrite( msg );
    default:
      break;
   }

   return 0;
 }
}
