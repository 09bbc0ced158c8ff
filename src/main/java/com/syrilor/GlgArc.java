/*
 * Draws an arc or circle defined by data-point parameters (center, axis vector, radius, start and
 * end angles, resolution and fill mode) through an internal GlgPolygon. SendMessage routes each
 * message by its index. arHISetup fills the polygon with resolution + 1 arc points followed by a
 * center point. arDISetup then sets their coordinates through arDICreate, which indexes into that
 * array and so depends on it being filled first. arChange clears hi_valid or di_created so that
 * the matching step runs again. Drawing hands the polygon over with or without its center point,
 * depending on the fill value.
 */
package com.syrilor;

public class GlgArc extends GlgDrawable implements GlgInterface
{
    GlgObject center_obj;
    GlgObject vector_obj;
    GlgObject radius_obj;
    GlgObject start_obj;  /* angle */
    GlgObject end_obj;  /* angle */
    GlgObject resolution_obj;
    GlgObject polygon_obj;
    /**
     * When its transformed value is 0, the arc is drawn open, without the center point and with
     * tail_number 0; any other value keeps the center and uses tail_number 1.
     */
    GlgObject arc_fill_obj;

    /**
     * Serves as the template point: arHICreate adds it to the polygon first and clones each later
     * point from the point before it.
     */
    GlgObject first_point_obj;

    /**
     * With a value of 1, end_obj is the absolute end angle; with any other value, arDICreate
     * treats end_obj as a sweep added to the start angle.
     */
    byte angle_type;

    public GlgArc()
    {
      super();
      type = 18;
      class_level = 3;

      radius_obj = new GlgDDataPoint(8, null);
      center_obj = new GlgGDataPoint(1, null);
      // The default vector equals the center moved 100 along z, which gives an axis perpendicular
      // to the XY plane.
      vector_obj = new GlgGDataPoint(1, null);
      ((GlgGDataValue)((GlgDataPoint)vector_obj).data_obj)
	 .value.CopyFrom(((GlgGDataValue)((GlgDataPoint)center_obj)
			 .data_obj).value);
      ((GlgGDataValue)((GlgDataPoint)vector_obj).data_obj).value.z += 100.0;
      // The defaults of resolution 100, start 0 and end 360 describe a full circle made of 101 arc
      // points plus the center.
      resolution_obj = new GlgDDataPoint(0, null);
      ((GlgDDataValue)((GlgDataPoint)resolution_obj).data_obj).value = 100.0;
      start_obj = new GlgDDataPoint(8, null);
      end_obj = new GlgDDataPoint(8, null);
      ((GlgDDataValue)((GlgDataPoint)end_obj).data_obj).value = 360.0;
      arc_fill_obj = new GlgDDataPoint(8, null);
      ((GlgDDataValue)((GlgDataPoint)arc_fill_obj).data_obj).value = 0.0;
      first_point_obj = new GlgGDataPoint(1, null);

      polygon_obj = new GlgPolygon(-1, null);
      // This xform's obj1 and obj2 are set to the transformed center and vector each time
      // arDICreate runs.
      polygon_obj.xform = new GlgXform(1, 4,
						    null, null);
      angle_type = 1;

      ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;

      // obCreate runs only after all the parts exist.
      obCreate();
    }

public GlgObject Clone(GlgMessage c_msg)
    {
      return  new GlgArc(this, c_msg);
    }

    GlgArc(GlgObject src_arc, GlgMessage c_msg)
    {
      type = 18;
      class_level = 3;

      // Each part is cloned with the same c_msg, and a null part stays null; polygon_obj must come
      // out non-null for the line below.
      center_obj = (((GlgArc)src_arc).center_obj == null) ? null :
  ((GlgArc)src_arc).center_obj.obClone(c_msg);
      vector_obj = (((GlgArc)src_arc).vector_obj == null) ? null :
  ((GlgArc)src_arc).vector_obj.obClone(c_msg);
      radius_obj = (((GlgArc)src_arc).radius_obj == null) ? null :
  ((GlgArc)src_arc).radius_obj.obClone(c_msg);
      start_obj = (((GlgArc)src_arc).start_obj == null) ? null :
  ((GlgArc)src_arc).start_obj.obClone(c_msg);
      end_obj = (((GlgArc)src_arc).end_obj == null) ? null :
  ((GlgArc)src_arc).end_obj.obClone(c_msg);
      arc_fill_obj = (((GlgArc)src_arc).arc_fill_obj == null) ? null :
  ((GlgArc)src_arc).arc_fill_obj.obClone(c_msg);
      polygon_obj = (((GlgArc)src_arc).polygon_obj == null) ? null :
  ((GlgArc)src_arc).polygon_obj.obClone(c_msg);
      resolution_obj = (((GlgArc)src_arc).resolution_obj == null) ? null :
  ((GlgArc)src_arc).resolution_obj.obClone(c_msg);

      angle_type = ((GlgArc)src_arc).angle_type;

      first_point_obj = (((GlgArc)src_arc).first_point_obj == null) ? null :
  ((GlgArc)src_arc).first_point_obj.obClone(c_msg);

      ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;
    }

    /**
     * Builds an arc from a stream; every part is assigned by arReadWrite.
     */
    GlgArc(GlgMessage rw_msg)
    {
      type = 18;
      class_level = 3;

      arReadWrite(rw_msg);
      ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).not_saveable = true;
    }

    /**
     * Writes the parts when stream_type is 35 and reads them otherwise, using one fixed field
     * order. Both branches share that order, so a reordering here changes the stored layout for
     * writing and reading alike.
     */
    int arReadWrite( GlgMessage rw_msg )
    {
      GlgStream		st = ((GlgSLMessage)rw_msg).stream;

      if( st.stream_type == 35 )
	st.WriteObject( resolution_obj );
      else resolution_obj = st.ReadObject();

      if( st.stream_type == 35 )
	st.WriteObject( arc_fill_obj );
      else arc_fill_obj = st.ReadObject();

      if( st.stream_type == 35 )
	st.WriteObject( center_obj );
      else center_obj = st.ReadObject();

      if( st.stream_type == 35 )
	st.WriteObject( vector_obj );
      else vector_obj = st.ReadObject();

      if( st.stream_type == 35 )
	st.WriteObject( radius_obj );
      else radius_obj = st.ReadObject();
      if( st.stream_type == 35 )
	st.WriteObject( start_obj );
      else start_obj = st.ReadObject();
      if( st.stream_type == 35 )
	st.WriteObject( end_obj );
      else end_obj = st.ReadObject();

      // For index 36 with a version below 48, no first point is read or written; a default point
      // is created instead.
      if
       ( rw_msg.index == 36 &&
         ((GlgSLMessage)rw_msg).version < 48 )
      {
	first_point_obj = new GlgGDataPoint(1,
	 null);
      }
      else
      {
	if( st.stream_type == 35 )
	    st.WriteObject( first_point_obj );
	else  first_point_obj = st.ReadObject();
      }

      if( st.stream_type == 35 )
	st.WriteObject( polygon_obj );
      else polygon_obj = st.ReadObject();

      // For index 36 with a version below 19, a fill value of 2 is mapped to 0.
      if
       ( rw_msg.index == 36 &&
         ((GlgSLMessage)rw_msg).version < 19 &&
	 ((GlgDDataValue)((GlgDataPoint)arc_fill_obj).data_obj).value == 2.0 )
      {
	((GlgDDataValue)((GlgDataPoint)arc_fill_obj).data_obj).value = 0.0;
      }

      // For index 36 with a version below 30, angle_type is not streamed and is set to 1.
      if
       ( rw_msg.index == 36 &&
         ((GlgSLMessage)rw_msg).version < 30 )
      {
	angle_type = 1;
      }
      else if( st.stream_type == 35 )
	st.WriteByte( angle_type );
      else angle_type = st.ReadByte();

      // For index 36 with a version below 25, the polygon gets a new two-point xform like the one
      // the default constructor builds.
      if
       ( rw_msg.index == 36 &&
         ((GlgSLMessage)rw_msg).version < 25 )
      {
	GlgXform xform = new GlgXform(1, 4, null, null);
	polygon_obj.xform = xform;
      }

      return 0;
    }

    int arHISetup( GlgMessage hi_msg )
    {
      // The parameters are set up first because arHICreate reads the resolution value; the polygon
      // gets the message last so that its new points are included.
      arTraversePart(hi_msg);
      arHICreate(hi_msg);
      polygon_obj.obSendMessage(hi_msg);
      return 0;
    }

    int arDISetup( GlgMessage ds_msg )
    {
      arTraversePart(ds_msg);

      // Coordinates are recomputed only once, until arChange clears di_created.
      if( !di_created )
      {
	arDICreate(ds_msg);
	di_created = true;
      }

      switch( (int)((GlgDDataPoint)arc_fill_obj).xf_value )
      {
	case 0:
	   /* no closing segment */
	   ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).size--;
	   polygon_obj.obSendMessage(ds_msg);
	   ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).size++;
	   break;

	default:
 	   polygon_obj.obSendMessage(ds_msg);
	   break;
      }

      return 0;
    }

    int arReset( GlgMessage rd_msg )
    {
      arTraversePart(rd_msg);
      // After the polygon is reset, its point array is emptied so that the next arHISetup can
      // rebuild it.
      polygon_obj.obSendMessage(rd_msg);
      ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).Flush(0);
      return 0;
    }

    int arTraversePart( GlgMessage tp_msg )
    {
      // Reaches only the parameter points, not the polygon or first_point_obj.
      resolution_obj.obSendMessage(tp_msg);
      arc_fill_obj.obSendMessage(tp_msg);

      radius_obj.obSendMessage(tp_msg);
      start_obj.obSendMessage(tp_msg);
      end_obj.obSendMessage(tp_msg);

      center_obj.obSendMessage(tp_msg);
      vector_obj.obSendMessage(tp_msg);

      return 0;
    }

    int arTraverseCP( GlgMessage cp_msg )
    {
      // Covers only the center and vector, the points that arDICreate copies into the polygon
      // xform.
      center_obj.obSendMessage(cp_msg);
      vector_obj.obSendMessage(cp_msg);
      return 0;
    }

    int arTraverseAllPoints( GlgMessage ap_msg )
    {
        arTraverseCP(ap_msg);
	polygon_obj.obSendMessage(ap_msg);
	return 0;
    }

    int arTraverseSaved( GlgMessage ts_msg )
    {
	/* traverse everything that's written out */
	arTraversePart(ts_msg);
	// Together with arTraversePart, this reaches every object that arReadWrite streams.
	first_point_obj.obSendMessage(ts_msg);
	polygon_obj.obSendMessage(ts_msg);
	return 0;
    }

    int arChange( GlgMessage ch_msg )
    {
       GlgObject changed_obj = ((GlgBaseChangeMessage)ch_msg).changed_obj;

       // A new resolution clears hi_valid because the point count changes. Changes that come from
       // the polygon are ignored, since arDICreate itself changes polygon points and notifies up
       // to this arc.
       if( changed_obj == resolution_obj )
	   hi_valid = false;
       else if( changed_obj != polygon_obj )
       {
 	   // Any other changed part forces arDICreate to run on the next arDISetup.
 	   dirty = true;
	   di_created = false;
       }

       return  0;
    }

    /* creates space for array of points */
    int arHICreate( GlgMessage hic_msg )
    {
      GlgObject polygon_obj = this.polygon_obj;
      GlgObject pt_p;
      int count;
      int i;

      // The count is resolution + 1 arc points, with a minimum of 2, plus one for the center. For
      // example, a resolution of 100 gives 101 + 1 = 102 points, and a resolution of 0 gives 2 + 1
      // = 3.
      count = (int)((GlgDDataValue)((GlgDataPoint)resolution_obj).data_obj)
	 .value + 1;
      // A resolution of 0 or less still yields two arc points before the center is added.
      if( count <= 1 )
	count = 2;
      count += 1;

      pt_p = first_point_obj;
      ((GlgContainer)((GlgPolygon)polygon_obj).pt_array).Add(pt_p, 0, 0,
       null, null);
      for( i = 1; i < count; i++ )
      {
	  // Each point is cloned from the one just added, so every point has the template's form.
	  pt_p = pt_p != null ? pt_p.obCloneTop(1, null) : null;
	  ((GlgContainer)((GlgPolygon)polygon_obj).pt_array).Add(pt_p, 0, 0,
	   null, null);
      }

      return  0;
    }

    int arDICreate( GlgMessage dic_msg )
    {
      GlgObject polygon_obj = this.polygon_obj;

      /* -- modifies the polygon points and the xform points -- */
      GlgObject point_p;
      GlgObject data_p;
      double astart, arange, new_range;
      int res, count;
      double dx, dy;
      double angle, segment;
      int i;

      // A resolution of 1 or less uses one segment, giving two arc points, which matches the
      // minimum in arHICreate.
      res = (int)((GlgDDataValue)((GlgDataPoint)resolution_obj).data_obj)
	 .value;
      if( res <= 1 )
	count = 1;
      else count = res;

      astart = ((GlgDDataPoint)start_obj).xf_value;
      new_range = ((GlgDDataPoint)end_obj).xf_value;
      // Example: with start 30 and end 90, type 1 sweeps 60 degrees, while any other type sweeps
      // 90 degrees, up to 120.
      if( angle_type != 1 )
	new_range += astart;
      arange = new_range - astart;
  
      // The x and y radii are equal, so the points lie on a circle in the plane of the center.
      dx = ((GlgDDataPoint)radius_obj).xf_value;
      dy = dx;

      GlgObject center_obj = this.center_obj;
      GlgObject vector_obj = this.vector_obj;

      double x_cent = ((GlgGDataValue)((GlgDataPoint)center_obj).data_obj)
	 .xf_value.x;
      double y_cent = ((GlgGDataValue)((GlgDataPoint)center_obj).data_obj)
	 .xf_value.y;
      double z_cent = ((GlgGDataValue)((GlgDataPoint)center_obj).data_obj)
	 .xf_value.z;

      // Example: start 0, end 90 and resolution 2 give a segment of 45, so points are placed at 0,
      // 45 and 90 degrees.
      segment = arange / count;

      GlgObject array = ((GlgPolygon)polygon_obj).pt_array;
      ((GlgDynArray)array).current_index = -1;

      /* change points */
      for( i = 0; i <= count; i++ )
      {
	point_p = (GlgObject)
	 (((GlgDynArray)array).array[++((GlgDynArray)array).current_index]);
	data_p = ((GlgDataPoint)point_p).data_obj;
	angle = (astart + segment * i) / 180.0 * Math.PI;
	((GlgGDataValue)data_p).value.x = x_cent + dx * Math.cos(angle);
	((GlgGDataValue)data_p).value.y = y_cent + dy * Math.sin(angle);
	((GlgGDataValue)data_p).value.z = z_cent;
	// Only points whose setup is already valid get change notification up to this arc.
	if( data_p.setup_valid )
	    data_p.obChangeUntil(this);
      }

      /* change center */
      point_p = (GlgObject)
       (((GlgDynArray)array).array[++((GlgDynArray)array).current_index]);
      // The center slot receives the center's transformed value object itself.
      data_p = ((GlgDataPoint)point_p).data_obj;
      ((GlgGDataValue)data_p).value = ((GlgGDataValue)
       ((GlgDataPoint)center_obj).data_obj).xf_value;
      if( data_p.setup_valid )
	  data_p.obChangeUntil(this);

      // The polygon xform's two points follow the transformed center and vector.
      GlgObject obj1 = ((GlgXform)polygon_obj.xform).obj1;
      GlgObject obj2 = ((GlgXform)polygon_obj.xform).obj2;

      /* change xform points */
      ((GlgGDataValue)((GlgDataPoint)obj1).data_obj).value =
 	((GlgGDataValue)((GlgDataPoint)center_obj).data_obj).xf_value;
      ((GlgGDataValue)((GlgDataPoint)obj2).data_obj).value =
 	((GlgGDataValue)((GlgDataPoint)vector_obj).data_obj).xf_value;  

      data_p = ((GlgDataPoint)obj1).data_obj;
      GlgObject data2 = ((GlgDataPoint)obj2).data_obj;
      if( data_p.setup_valid )
	  data_p.obChangeUntil(this);
      if( data2.setup_valid )
	  data2.obChangeUntil(this);

      return  0;
    }

    int arDraw( GlgMessage dr_msg )
    {
      int res;
      // Returns whatever the polygon returns for the draw message.
      switch( (int)((GlgDDataPoint)arc_fill_obj).xf_value )
      {
	case 0:
 	   ((GlgPolygon)polygon_obj).tail_number = 0;
	   /* no closing segment */
	   ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).size--;
 	   res =polygon_obj.obSendMessage(dr_msg);
	   ((GlgDynArray)((GlgPolygon)polygon_obj).pt_array).size++;
	   break;

	default:
	   ((GlgPolygon)polygon_obj).tail_number = 1;
 	   res = polygon_obj.obSendMessage(dr_msg);
	   break;
      }
      return  res;
    }

    int arSizeAdjust()
    {
      // Returns -1 for an open arc (fill 0) and 0 otherwise.
      if( (int)((GlgDDataPoint)arc_fill_obj).xf_value == 0 )
	return -1;
      else return 0;
    }

    public Object GetSpecAttribute(int attr_id)
    {
	switch( attr_id )
	{
	  case 46:
	     return  center_obj;

	  case 47:
	     return  radius_obj;

	  case 48:
	     return  start_obj;

	  case 49:
	     return  end_obj;

	  case 56:
	     return  vector_obj;

	  case 57:
	     return  arc_fill_obj;

	  case 58:
	     return  polygon_obj;

	  case 59:
	     return  resolution_obj;

	  case 162:
	     // angle_type is returned wrapped as a double value.
	     return  GlgUtil.NewDoubleValue(angle_type);

	  case 217:
	     return  first_point_obj;

	  case 30:
	  case 32:
	  case 33:
	  case 34:
	  case 35:
	  case 36:
	  case 65:
	  case 126:
	  case 171:
	  case 172:
	  case 173:
	  case 174:
	  case 175:
	  case 176:
	  case 177:
	  case 178:
	  case 179:
	  case 180:
	  case 181:
	  case 182:
	  case 234:
	  case 236:
	  case 238:
	     // These ids belong to the polygon and are answered by it.
	     return  ((GlgInterface)polygon_obj).GetSpecAttribute(attr_id);

	  default:
	     // An unknown id reports an error and returns null.
	     GlgGlobal.ErrorHandler("Invalid default case.", true);
	     return null;
	}
    }

    public boolean SetSpecAttribute(int attr_id, Object attr_p)
    {
	switch( attr_id )
	{
	  case 46:
	     // For each parameter: if the current part has type 3, the new value is set into that
	     // part; otherwise the field is replaced, and the call succeeds only when attr_p is
	     // non-null.
	     if( center_obj != null && center_obj.type == 3 )
		 return  GlgAttribute.SetAttr(center_obj, attr_p);
	     center_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 47:
	     if( radius_obj != null && radius_obj.type == 3 )
		 return  GlgAttribute.SetAttr(radius_obj, attr_p);
	     radius_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 48:
	     if( start_obj != null && start_obj.type == 3 )
		 return  GlgAttribute.SetAttr(start_obj, attr_p);
	     start_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 49:
	     if( end_obj != null && end_obj.type == 3 )
		 return  GlgAttribute.SetAttr(end_obj, attr_p);
	     end_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 56:
	     if( vector_obj != null && vector_obj.type == 3 )
		 return  GlgAttribute.SetAttr(vector_obj, attr_p);
	     vector_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 57:
	     if( arc_fill_obj != null && arc_fill_obj.type == 3 )
		return  GlgAttribute.SetAttr(arc_fill_obj, attr_p);
	     arc_fill_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 58:
	     // The polygon is replaced without any check, and the call always returns true.
	     polygon_obj = (GlgObject)attr_p;
	     return  true;

	  case 59:
	     if( resolution_obj != null && resolution_obj.type == 3 )
		return  GlgAttribute.SetAttr(resolution_obj, attr_p);
	     resolution_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 162:
	     // attr_p must be a GlgDouble; its value is truncated to a byte.
	     angle_type = (byte)((GlgDouble)attr_p).dvalue;
	     return  true;

	  case 217:
	     if( first_point_obj != null && first_point_obj.type == 3 )
		return  GlgAttribute.SetAttr(first_point_obj, attr_p);
	     first_point_obj = (GlgObject)attr_p;
	     return  attr_p != null;

	  case 30:
	  case 32:
	  case 33:
	  case 34:
	  case 35:
	  case 36:
	  case 65:
	  case 126:
	  case 171:
	  case 172:
	  case 173:
	  case 174:
	  case 175:
	  case 176:
	  case 177:
	  case 178:
	  case 179:
	  case 180:
	  case 181:
	  case 182:
	  case 234:
	  case 236:
	  case 238:
	     return  ((GlgInterface)polygon_obj).SetSpecAttribute(attr_id, attr_p);

	  default:
	     GlgGlobal.ErrorHandler("Invalid default case.", true);
	     return false;
	}
    }

    /**
     * Message indices that are not listed have no effect and return 0.
     */
    public int SendMessage(GlgMessage m_msg)
    {
	switch( m_msg.index )
	{
	    case 5:
	        return  arHISetup(m_msg);

	    case 6:
	        return  arDISetup(m_msg);

	    case 7:
	        return  arReset(m_msg);

	    case 22:
	    case 23:
	    case 37:
	    case 38:
		return  arDraw(m_msg);

	    case 16:
		return  obAddToDrawList(m_msg);

	    case 17:
		return  obDeleteFromDrawList(m_msg);

	    case 19:
		return  arChange(m_msg);

	    case 35:
		return  arReadWrite(m_msg);

	    case 24:
            case 25:
		return  arTraverseCP(m_msg);

	    case 26:
                return  arTraverseAllPoints(m_msg);

	    case 29:
	    case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 40:
		return  arTraverseSaved(m_msg);

	    default:
		return  0;
	}
    }

}
