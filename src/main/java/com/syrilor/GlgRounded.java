/*
 * Builds a closed outline with four rounded corners inside the parallelogram spanned from point2
 * along point2→point1 and point2→point3, and stores it in an embedded polygon. HI setup fills that
 * polygon with clones of first_point_obj, 4*(resolution+1) points in all. DI setup then writes
 * each point's coordinates from the control points, the two radii and the relative mode. rpChange
 * decides which stage must run again. The parts are cloned, streamed and traversed in matching
 * member orders. Drawing, and most polygon attributes, are passed on to the embedded polygon.
 */
package com.syrilor;

public class GlgRounded  extends GlgDrawable implements GlgInterface
{
	/**
	 * point2 is the shared corner; point1 and point3 give the two edge vectors measured from it.
	 */
	GlgObject point1_obj;
	GlgObject point2_obj;
	GlgObject point3_obj;
	/**
	 * Corner radii along the point1 and point3 edges; a negative radius2 is replaced in
	 * rpDICreate, by radius1 or a value scaled from it.
	 */
	GlgObject radius1_obj;
	GlgObject radius2_obj;
	/**
	 * Number of outline points per quarter arc; both rpHICreate and rpDICreate treat values below
	 * 1 as 1.
	 */
	GlgObject resolution_obj;
	/**
	 * Owns the generated points; rpHICreate allocates them and rpDICreate overwrites their values
	 * in place.
	 */
	GlgObject polygon_obj;					
	/**
	 * Template for every generated point: rpHICreate adds it to the polygon and then clones it for
	 * each remaining point.
	 */
	GlgObject first_point_obj;
	/**
	 * 0 treats radii as fractions of the edges, clamped to [0,1]; any other value treats them as
	 * sizes compared with half edge lengths.
	 */
	byte relative;



/**
 * Default object: relative mode, radius1 50, radius2 following radius1, and resolution 7, so HI
 * setup makes 4*(7+1) = 32 points.
 */
public GlgRounded()
{
    type = 37; /* GLGTYPE */
    class_level = 3;
    obCreate();

    relative = 1;
    point1_obj = new GlgGDataPoint( 1, null );
    point2_obj = new GlgGDataPoint( 1, null );
    point3_obj = new GlgGDataPoint( 1, null );

    // radius2 starts at -1, so in both modes rpDICreate derives it from radius1 until it is given
    // a value of its own.
    radius1_obj = new GlgDDataPoint( 8, null ); /* double */
    radius2_obj = new GlgDDataPoint( 8, null ); /* double */
    ((GlgDDataValue) ((GlgDataPoint) radius1_obj).data_obj).value = 50;
    ((GlgDDataValue) ((GlgDataPoint) radius2_obj).data_obj).value = -1;
    resolution_obj = new GlgDDataPoint( 0, null ); /* double */
    ((GlgDDataValue) ((GlgDataPoint) resolution_obj).data_obj).value = 7;
    
           
    // The point array is flagged not saveable here, after cloning and after reading, because HI
    // setup rebuilds it from this template.
    first_point_obj = new GlgGDataPoint( 1, null ); 
    ((GlgDataPoint) first_point_obj).data_obj.constraint = 3;
    
    /* Embedded polygon holding the generated outline points. */
    polygon_obj = new GlgPolygon( -1, null );
        
    ((GlgDDataValue) 
            ((GlgDataPoint)((GlgPolygon)polygon_obj).open_type) .
            data_obj) .
            value = 0.;
    
    ((GlgDynArray) ((GlgPolygon)polygon_obj).pt_array). not_saveable = true;
    ((GlgPolygon)polygon_obj).anti_aliasing = 2;
    
    obCreate();
    
} /* GlgRounded constructor */

  /**
   * Copies go through the copy constructor, which clones each part with the same message.
   */
  public GlgObject Clone( GlgMessage cl_msg )
  {
    return new GlgRounded( this, cl_msg );
  }

/**
 * Each part is cloned separately; a null part stays null in the copy.
 */
GlgRounded( GlgObject source_obj, GlgMessage cl_msg )
{
    type = 37; /* GLGTYPE */
    class_level = 3;

    point1_obj = ((GlgRounded) source_obj).point1_obj == null ? null : 
        ((GlgRounded) source_obj).point1_obj.obClone( cl_msg );
    point2_obj = ((GlgRounded) source_obj).point2_obj == null ? null : 
        ((GlgRounded) source_obj).point2_obj.obClone( cl_msg );
    point3_obj = ((GlgRounded) source_obj).point3_obj == null ? null : 
        ((GlgRounded) source_obj).point3_obj.obClone( cl_msg );
    radius1_obj = ((GlgRounded) source_obj).radius1_obj == null ? null : 
        ((GlgRounded) source_obj).radius1_obj.obClone( cl_msg );
    radius2_obj = ((GlgRounded) source_obj).radius2_obj == null ? null : 
        ((GlgRounded) source_obj).radius2_obj.obClone( cl_msg );
    resolution_obj = ((GlgRounded) source_obj).resolution_obj == null ? null : 
        ((GlgRounded) source_obj).resolution_obj.obClone( cl_msg );
    first_point_obj = ((GlgRounded) source_obj).first_point_obj == null ? null :
        ((GlgRounded) source_obj).first_point_obj.obClone( (GlgMessage) cl_msg );
        
    relative = ((GlgRounded) source_obj).relative;
    polygon_obj = ((GlgRounded) source_obj).polygon_obj == null ? null : 
        ((GlgRounded) source_obj).polygon_obj.obClone( cl_msg );
    ((GlgDynArray) ((GlgPolygon)polygon_obj).pt_array).not_saveable = true;
    
} /* GlgRounded constructor */


/**
 * Restores every part from the stream, using the member order of rpReadWrite.
 */
GlgRounded( GlgMessage gl_msg )
{
    type = 37; /* GLGTYPE */
    class_level = 3;
    rpReadWrite( gl_msg );
    ((GlgDynArray) ((GlgPolygon)polygon_obj).pt_array). not_saveable = true;  
}	

/* ReadWrite */

int rpReadWrite( GlgMessage gl_msg )
{
  // A single method serves both directions: stream type 36 writes each member and any other type
  // reads it. Reading and writing therefore share one order, and changing it changes the stream
  // format.
  GlgStream stream; 
  
  stream = ((GlgSLMessage) gl_msg).stream;
  
  if( stream.stream_type == 36 )	 
      stream.WriteObject( point1_obj );
  else
      point1_obj = stream.ReadObject();

  if( stream.stream_type == 36 )	 
      stream.WriteObject( point2_obj );
  else
      point2_obj = stream.ReadObject();

  if( stream.stream_type == 36 )	 
      stream.WriteObject( point3_obj );
  else
      point3_obj = stream.ReadObject();

  if( stream.stream_type == 36 )	 
      stream.WriteObject( radius1_obj );
  else
      radius1_obj = stream.ReadObject();

  if( stream.stream_type == 36 )	 
      stream.WriteObject( radius2_obj );
  else
      radius2_obj = stream.ReadObject();

  if( stream.stream_type == 36 )	 
      stream.WriteObject( resolution_obj );
  else
      resolution_obj = stream.ReadObject();

  if( stream.stream_type == 36 )	 
      stream.WriteObject( first_point_obj );
  else
      first_point_obj = stream.ReadObject();
  
  if( stream.stream_type == 36 )	 
      stream.WriteObject( polygon_obj );
  else
      polygon_obj = stream.ReadObject();
      
  if( stream.stream_type == 36 )	 
      stream.WriteByte( relative );
  else
      relative = stream.ReadByte();            
  return 0;

} /* ReadWrite */

/* HI Setup handler */

int rpHISetup (GlgMessage gl_msg )
{  
  // The parts are set up first and the points are allocated next; only then does the polygon
  // receive the message, so it sets up its new points too.
  rpTraversePart( gl_msg );
  rpHICreate( gl_msg );	

  polygon_obj.obSendMessage( gl_msg );

  return 0;

} /* rpHISetup */

/* DISetup handler */

int rpDISetup( GlgMessage gl_msg )
{  
  // The parts must be set up before rpDICreate reads their xf values.
  rpTraversePart( gl_msg );

  // The outline is recomputed only when a part change has cleared di_created.
  if( !di_created )	
  {
    rpDICreate( gl_msg );
    di_created = true;
  }
 
  polygon_obj.obSendMessage( gl_msg );		

  return 0;

} /* rpDISetup */

/* Reset */

int rpReset( GlgMessage gl_msg )
{
  // Emptying the point array after the polygon is reset lets the next HI setup allocate from zero
  // points.
  rpTraversePart( gl_msg );

  polygon_obj.obSendMessage( gl_msg );	

  ((GlgBasicContainer) ((GlgPolygon)polygon_obj).pt_array).FlushI(0); /* Empty point array */
  
  return 0;

} /* rpReset */

/* Traverse parts */

int rpTraversePart( GlgMessage gl_msg )
{

  // Covers the geometry inputs only; first_point_obj and the polygon are left out here.
  resolution_obj.obSendMessage( gl_msg );
  radius1_obj.obSendMessage( gl_msg ); 
  radius2_obj.obSendMessage( gl_msg ); 
  point1_obj.obSendMessage( gl_msg ); 
  point2_obj.obSendMessage( gl_msg ); 
  point3_obj.obSendMessage( gl_msg ); 

  return 0;

} /* rpTraversePart */

/* Traverse control points */

int rpTraverseCP( GlgMessage gl_msg )
{

  point1_obj.obSendMessage( gl_msg ); 
  point2_obj.obSendMessage( gl_msg ); 
  point3_obj.obSendMessage( gl_msg ); 

  return 0;

} /* rpTraverseCP */

int rpTraverseAllPoints( GlgMessage gl_msg )
{

  // Visits the three control points, then the generated points held by the polygon.
  rpTraverseCP( gl_msg );
  polygon_obj.obSendMessage( gl_msg ); 

  return 0;

} /* rpTraverseAllPoints */

int rpTraverseSaved( GlgMessage gl_msg )
{
  // Includes the template point and the polygon, which rpTraversePart skips.
  rpTraversePart( gl_msg );
  first_point_obj.obSendMessage( gl_msg ); 
  polygon_obj.obSendMessage( gl_msg ); 

  return 0;

} /* rpTraverseSaved */

/* Change handler */

int rpChange( GlgMessage gl_msg )
{
  GlgObject sub_obj;
  
  // A resolution change needs a new point count, so it invalidates HI setup. Any other part change
  // only recomputes coordinates at the next DI setup. Changes coming from the polygon are ignored.
  sub_obj = ((GlgBaseChangeMessage) gl_msg).changed_obj;

  if( sub_obj == resolution_obj )
  {
    hi_valid = false;
  }
  else if( sub_obj == polygon_obj )
  {
    /* Skip rest of the change processing */
  }
  else
  {
    dirty = true;
    di_created = false;	/* Invalidate DI Setup */
  }

  return 0;

} /* rpChange handler */

/*----------------------------------------------------------------------*/

int rpHICreate( GlgMessage gl_msg )
{
  GlgObject pt_array, obj;
  int n, points, res;    
  
  res = (int)
    ((GlgDDataValue) ((GlgDataPoint) resolution_obj).data_obj).value;
    
  // A quarter arc has max(res,1)+1 points, so there are 4*(max(res,1)+1) in all. For example, res
  // 7 gives 8+4*6 = 32; res 0 gives 8.
  if( res > 1 )
    points = 8 + 4 * ( res - 1 );
  else
    points = 8 + 4 * ( 1 - 1 );
    
  pt_array = ((GlgPolygon)polygon_obj).pt_array;
  
  /* The first point is added as is, the rest are its copies. */
  obj = first_point_obj;
    
  ((GlgContainer) pt_array).Add( obj, 0, 0, null, null );
          
  // Each new point is a top-level clone of the previous one. If the template is null, every entry
  // is null.
  for( n=1; n<points; n++ )
  {
    obj = obj == null ? null :
      obj.obCloneTop( 1, null );
      
    ((GlgContainer) pt_array).Add( obj, 0, 0, null, null );
  }

  return 0;

} /* rpHICreate */

/*---------------------------------------------------------------------*/

int rpDICreate( GlgMessage gl_msg )
{
  double u = 0., v = 0.;
  GlgObject data_obj, pt_array;
  GlgPoint pt1, pt2, pt3;
  GlgPoint pt;
  double a,b;
  double dx1, dy1, dz1;
  double dx2, dy2, dz2;
  double cx = 0., cy = 0., cz = 0.;
  double radius1, radius2, scale1, scale2;
  int j, i, pts_per_qtr;
  int res;
  int shift_index, points_in_seg;
  double iang, xang;
  double half_u, half_v;
  
  // The write index starts at -1 and is pre-incremented, so the first point written is index 0.
  // The array must hold the count rpHICreate made from the same resolution.
  pt_array = ((GlgPolygon)polygon_obj).pt_array;
  ((GlgDynArray) pt_array).current_index = -1;
  
  res = (int)
    ((GlgDDataValue) ((GlgDataPoint) resolution_obj).data_obj).value;

  pts_per_qtr = res > 1 ? res : 1;
  
  radius1 = ((GlgDDataPoint) radius1_obj).xf_value;
  radius2 = ((GlgDDataPoint) radius2_obj).xf_value;
  
  pt1 = ((GlgGDataValue) ((GlgDataPoint) point1_obj).data_obj).xf_value;      
  pt2 = ((GlgGDataValue) ((GlgDataPoint) point2_obj).data_obj).xf_value;
  pt3 = ((GlgGDataValue) ((GlgDataPoint) point3_obj).data_obj).xf_value;
    
  // Edge vectors from point2; an outline point is pt2 + u*d1 + v*d2, with u and v between 0 and 1.
  dx1 = pt1.x - pt2.x;
  dy1 = pt1.y - pt2.y;
  dz1 = pt1.z - pt2.z;
      
  dx2 = pt3.x - pt2.x;
  dy2 = pt3.y - pt2.y;
  dz2 = pt3.z - pt2.z;
    
  if(relative == 0)
  {
    // Fractional mode: a missing radius2 is set to radius1*a1/a2, so that both edges get the same
    // absolute rounding. For example, edges 200 and 100 with radius1 0.5 give radius2 1.0.
    if( radius2 <  0. && radius1 >= 0.)
      radius2 = radius1 * 
        ( GlgUtil.GetPointDistance( ((GlgGDataPoint)point2_obj).xf_value, ((GlgGDataPoint)point1_obj).xf_value )/2. ) /
        ( GlgUtil.GetPointDistance( ((GlgGDataPoint)point2_obj).xf_value, ((GlgGDataPoint)point3_obj).xf_value )/2. ); 
  
    /* Clamp relative radii to [0,1]. */
    
    if( radius1 <= 0. )
      radius1 = 0.;
    else if( radius1 > 1. )
    radius1 = 1.;

    if( radius2 <= 0. )
      radius2 = 0.;
    else if( radius2 > 1. )
      radius2 = 1.;

      scale1 = radius1;
      scale2 = radius2;
  }
  else
  {
  /* sizes in pixels */
    
  if( radius2 < 0. )
    radius2 = radius1;
      
  // Absolute mode: a missing radius2 takes radius1, and negative radii become 0.
  if( radius1 < 0. )
    radius1 = 0.;
  
  if( radius2 < 0. )
    radius2 = 0.;
      
  double a1;
  double a2;
    
  // Mode 1 uses the data-value xf points already read; other modes measure between the data
  // points' own xf_value fields.
  if( relative == 1 )
  {      
      a1 = GlgUtil.GetPointDistance( pt2, pt1 )/2.;
      a2 = GlgUtil.GetPointDistance( pt2, pt3 )/2.;
  }
  else
  {
      a1 = GlgUtil.GetPointDistance( ((GlgGDataPoint)point2_obj).xf_value, ((GlgGDataPoint)point1_obj).xf_value )/2;
      a2 = GlgUtil.GetPointDistance( ((GlgGDataPoint)point2_obj).xf_value, ((GlgGDataPoint)point3_obj).xf_value )/2;
  }    

  // A scale is the radius divided by half the edge, capped at 1. With edge 200 and radius 50, a1
  // is 100 and scale1 is 0.5, so the arc reaches 0.25*200 = 50 along the edge.
  if( radius1 >= a1 )
    scale1 = 1.;
  else 
    scale1 = radius1/a1;
  
  if( radius2 >= a2 )
    scale2 = 1.;
  else
    scale2 = radius2/a2;
  }
  
  // Arc semi-axes in u,v units; with a scale of 1 the arcs of two corners meet at the middle of
  // the edge.
  half_u = scale1/2;
  half_v = scale2/2;
  
  // Angle step in degrees. For example, res 2 gives 45, so each corner spans 0, 45 and 90 degrees
  // around its own centre.
  iang = 90./pts_per_qtr;

  shift_index = 0;
  points_in_seg = 0;
  
  // Corners run counterclockwise in (u,v) space, starting opposite point2 (j=0) and ending near
  // point1 (j=3). Each corner writes pts_per_qtr+1 points.
  for( j=0; j<4; j++ )
  {
    for( i=0; i< pts_per_qtr+1; i++ )
    {
    /* calculate U and V coordinates of arc center 
       in coordinates system of point3-point2-p1 */

      if( i == 0 )
      {
        // Arc centres sit half_u and half_v in from each side of the unit square. j only takes the
        // values 0 to 3, so the default branch is never reached.
        switch( j )
        {

        case 0:
          u = 1. - half_u;
          v = 1. - half_v;
        break;
        case 1:
          u = half_u; 
          v = 1 - half_v;
        break;
        case 2:
          u = half_u; 
          v = half_v;
        break;
        case 3:
          u = 1. - half_u;
          v = half_v;
        break;
        default:
          GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );    	
          break;
        }
        
        cx = pt2.x + u * dx1  + v * dx2;	
        cy = pt2.y + u * dy1  + v * dy2;	
        cz = pt2.z + u * dz1  + v * dz2;	
      }
  
      // Writes straight into the existing point's value object, so no points are allocated during
      // DI setup.
      data_obj =  ((GlgDataPoint) (GlgObject) ((GlgDynArray) pt_array).
          array[++((GlgDynArray) pt_array).current_index] ).data_obj; 
	     
      pt = ((GlgGDataValue) data_obj).value;

      // The degrees are converted to radians; shift_index counts steps across all four corners.
      xang = iang * shift_index/180.;
      xang *= (double)3.1415926535897932384;

      a = Math.cos( xang );
      b = Math.sin( xang );

      // Elliptical arc: the cosine term runs along d1 and the sine term along d2, each scaled by
      // its half-scale.
      pt.x = cx + dx1 * half_u * a + dx2 * half_v * b;
      pt.y = cy + dy1 * half_u * a + dy2 * half_v * b;
      pt.z = cz + dz1 * half_u * a + dz2 * half_v * b;
      
      if( data_obj.setup_valid ) 
          data_obj.obChangeUntilGen( null, this );
      
      // The last point of a corner does not advance the angle, so the next corner starts at the
      // same angle from its new centre. The straight edge is the segment between these two points.
      points_in_seg++;
      
      /* The angle index is not advanced when moving to the next corner. */
      if( points_in_seg > pts_per_qtr )
      {
        points_in_seg = 0;
      }
      else
        shift_index++;
    }
  }

  return 0;

} /* rpDICreate */

/* Draw */

int rpDraw( GlgMessage gl_msg )
{
  // Drawing is done entirely by the embedded polygon.
  return polygon_obj.obSendMessage( gl_msg );

} /* rpDraw */

  /**
   * Returns the part object for each own attribute. Attribute 288 returns a new double value built
   * from relative. Attributes 289 and 290 are both the resolution. The listed group is answered by
   * the polygon.
   */
  public Object GetSpecAttribute( int attr_num )
  {
    switch( attr_num )
    {
    
      case 71:
        
        return polygon_obj;

      case 286:
        
        return radius1_obj;	

      case 287:
        
        return radius2_obj;

      case 288:
        
        return 
          GlgUtil.NewDoubleValue((double)relative);

      case 289:
      case 290:
        
        return resolution_obj;	

      case 40:
        
        return point1_obj;	

      case 41:
        
        return point2_obj;	

      case 42:
        
        return point3_obj;	

      case 230:
        
        return first_point_obj;	

      case 43:
      case 45:
      case 46:
      case 48:
      case 49:
      case 78:
      case 184:
      case 185:
      case 186:
      case 187:
      case 188:
      case 189:
      case 190:
      case 191:
      case 192:
      case 193:
      case 194:
      case 195:
      case 247:
      case 251:
      case 253:
      case 462:
      case 466:
        
        return ((GlgInterface) polygon_obj).GetSpecAttribute( attr_num );

    }

    // An unknown attribute is reported and yields null.
    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );    	
    return null;

  } /* GetSpecAttribute */

  /**
   * If the current part has type 3, the value is applied to that part through
   * GlgAttribute.SetAttr. Otherwise the value replaces the part, and success means it was not
   * null.
   */
  public boolean SetSpecAttribute( int attr_num, Object value )
  {
    switch( attr_num )
    {
    
      case 71:
      
        polygon_obj = (GlgObject) value;
        return true;

      case 286:
      
        if( radius1_obj != null && radius1_obj.type == 3 )
          return GlgAttribute.SetAttr( radius1_obj, value );
        else
        {
          radius1_obj = (GlgObject) value;
          return radius1_obj != null;
        }

      case 287:
      
        if( radius2_obj != null && radius2_obj.type == 3 )
          return GlgAttribute.SetAttr( radius2_obj, value );
        else
        {
          radius2_obj = (GlgObject) value;
          return radius2_obj != null;
        }


      case 288:
      
        // The value must be a GlgDouble; its double is truncated to a byte, so 1.7 becomes mode 1.
        relative = (byte)((GlgDouble) value).dvalue ;	
        return true;

      case 289:
      case 290:
      
        if( resolution_obj != null && resolution_obj.type == 3 )
          return GlgAttribute.SetAttr( resolution_obj, value );
        else
        {
          resolution_obj = (GlgObject) value;
          return resolution_obj != null;
        }

      case 40:
      
        if( point1_obj != null && point1_obj.type == 3 )
          return GlgAttribute.SetAttr( point1_obj, value );
        else
        {
          point1_obj = (GlgObject) value;
          return point1_obj != null;
        }

      case 41:
      
        if( point2_obj != null && point2_obj.type == 3 )
          return GlgAttribute.SetAttr( point2_obj, value );
        else
        {
          point2_obj = (GlgObject) value;
          return point2_obj != null;
        }

      case 42:
      
        if( point3_obj != null && point3_obj.type == 3 )
          return GlgAttribute.SetAttr( point3_obj, value );
        else
        {
          point3_obj = (GlgObject) value;
          return point3_obj != null;
        }

      case 230:
      
        if( first_point_obj != null && first_point_obj.type == 3 )
          return GlgAttribute.SetAttr( first_point_obj, value );
        else
        {
          first_point_obj = (GlgObject) value;
          return first_point_obj != null;
        }

      // Polygon attributes are forwarded with the same numbers used in GetSpecAttribute.
      case 43:
      case 45:
      case 46:
      case 48:
      case 49:
      case 78:
      case 184:
      case 185:
      case 186:
      case 187:
      case 188:
      case 189:
      case 190:
      case 191:
      case 192:
      case 193:
      case 194:
      case 195:
      case 247:
      case 251:
      case 253:
      case 462:
      case 466:
      
        return ((GlgInterface) polygon_obj).SetSpecAttribute( attr_num, value );
    }

    // An unknown attribute is reported and returns false.
    GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );    	
    return false;

  } /* SetSpecAttribute */

  /**
   * Dispatches by message index; indices with no case here return 0 without any action.
   */
  public int SendMessage( GlgMessage gl_msg )
  {

    switch( gl_msg.index )
    {	case 5: /* HI setup */
          return rpHISetup( gl_msg );

        case 6:
          return rpDISetup( gl_msg );

        case 16: /* add to draw list */
          return obAddToDrawList( gl_msg );

        case 17 : /* delete from draw list */
          return obDeleteFromDrawList( gl_msg );

        case 7:
          return rpReset( gl_msg );

        case 19: /* change handler */
          return rpChange( gl_msg );

        case 22:
        case 23:
        case 38:
        case 39:

          return rpDraw( gl_msg );

        // 24 and 25 visit only the control points, while 26 visits the generated points as well.
        case 24:
        case 25:
          return rpTraverseCP( gl_msg );

        case 26 :
          return rpTraverseAllPoints( gl_msg );		

       // These indices traverse everything that is stored, including the template point and the
       // polygon.
       case 34 :
       case 35 :
       case 29 :
       case 30 :
       case 31 :
       case 32 :
       case 41 :
       case 33 :
       	 return rpTraverseSaved( gl_msg );
   
        case 36: /* read/write */
          return rpReadWrite( gl_msg );

    }

    return 0;

  } /* SendMessage */
}
