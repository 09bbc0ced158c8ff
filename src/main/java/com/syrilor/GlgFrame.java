/*
 * Derives a set of computed points (cn_pt_array) from a few control points (cp_pt_array),
 * according to a draw mode and a subdivision factor. Mode 1 spaces points evenly along the segment
 * between two control points. Mode 2 fills a lattice spanned by three control points, and mode 3
 * fills a 3D lattice spanned by four. Mode 4 copies each control point one to one. The constructor
 * sizes the computed array, fmDICreate fills it from the control points' transformed values, and
 * fmChange forces the next fmDISetup to refill it. fmDraw puts a marker on each computed point,
 * and fmIsSelected hit-tests those same points.
 */
package com.syrilor;

public class GlgFrame extends GlgDrawable implements GlgInterface {
	/**
	 * Draw mode, 1 to 4, which picks the layout of computed points. It hides the inherited type
	 * field, which the constructors set to 26 through super.type.
	 */
	byte type;
	/**
	 * Number of subdivisions per control edge. Each axis gets factor+1 computed points, and
	 * fmDICreate divides by this value.
	 */
	int factor;
	/**
	 * Control points are the input; fmDICreate overwrites the values of the computed points.
	 */
	GlgObject cp_pt_array, cn_pt_array;

	GlgObject pt1_obj;
	GlgObject pt2_obj;
	GlgObject pt3_obj;
	GlgObject pt4_obj;

	/**
	 * A null control array is replaced by a default one with the point count the mode needs. The
	 * computed array is always created here, sized from factor and mode.
	 */
	public GlgFrame(int draw_mode, int factor, GlgObject cp_pt_array)
	{
	    int init_pt_count = 0;
	    int cn_pt_count = 0;

	    super.type = 26;
	    class_level = 3;

	    this.type = (byte)draw_mode;
	    this.factor = factor;
	    this.cp_pt_array = cp_pt_array;

	    // Clamping to at least 1 keeps the i/sc divisions in fmDICreate from dividing by zero.
	    if (this.factor <= 0)
		this.factor = 1;

	    if (this.cp_pt_array != null)
	    {
		if (this.cp_pt_array.class_level == 3)
		    GlgUtil.cpStripToSimple(this.cp_pt_array);
	    }
	    else
	    {
		// Default control counts are 2 segment ends, 3 points (origin plus two edge ends), 4
		// points (origin plus three edge ends), or 2 points for mode 4.
		switch(type)
		{
		case 1:
		    init_pt_count = 2;
		    break;
		case 2:
		    init_pt_count = 3;
		    break;
		case 3:
		    init_pt_count = 4;
		    break;
		case 4:
		    init_pt_count = 2;
		    break;
		default:
		    GlgGlobal.ErrorHandler("Invalid default case.", true);
		    break;
		}

		this.cp_pt_array = GlgUtil.CreateDefPtArray(9, 3, 1, init_pt_count);
	    }

	    // Each axis holds factor+1 points, so factor 3 gives 4 points in mode 1, 16 in mode 2 and
	    // 64 in mode 3. Mode 4 matches the control array size so fmDICreate can pair the two
	    // arrays by index.
	    switch(type)
	    {
	    case 1:
		cn_pt_count = this.factor+1;
		break;
	    case 2:
		cn_pt_count = (this.factor+1)*(this.factor+1);
		break;
	    case 3:
		cn_pt_count = (this.factor+1)*(this.factor+1)*(this.factor+1);
		break;
	    case 4:
		cn_pt_count = ((GlgDynArray)this.cp_pt_array).size;
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", true);
		break;
	    }

	    cn_pt_array = GlgUtil.CreateDefPtArray(9, 3, 1, cn_pt_count);

	    // Applies the same marking that fmReadWrite applies to arrays read from older files.
	    GlgUtil.MarkArrayUnconstrained(cn_pt_array, 3);
	}

	public GlgObject Clone(GlgMessage msg)
	{
	    return new GlgFrame(this, msg);
	}

	/**
	 * The control array is cloned with the caller's clone_type. The computed array is cloned with
	 * clone_type 2, and the old value is restored so the shared message is unchanged for later
	 * objects.
	 */
	GlgFrame(GlgObject original, GlgMessage msg)
	{
	    super.type = 26;
	    class_level = 3;

	    this.type = ((GlgFrame)original).type;
	    this.factor = ((GlgFrame)original).factor;
	    this.cp_pt_array = (((GlgFrame)original).cp_pt_array == null ? null :
		((GlgFrame)original).cp_pt_array.obClone(msg));
	    int prev_clone_type = ((GlgCloneMessage)msg).clone_type;
	    ((GlgCloneMessage)msg).clone_type = 2;
	    this.cn_pt_array = (((GlgFrame)original).cn_pt_array == null ? null :
		((GlgFrame)original).cn_pt_array.obClone(msg));
	    ((GlgCloneMessage)msg).clone_type = prev_clone_type;
	}

	/**
	 * Builds the frame entirely from a stream through fmReadWrite.
	 */
	GlgFrame(GlgMessage msg)
	{
	    super.type = 26;
	    class_level = 3;

	    fmReadWrite(msg);
	}

	/**
	 * One method serves both directions: stream_type 35 writes and any other value reads. The
	 * field order type, factor, cp, cn must stay identical in both branches, or saved data will
	 * not read back.
	 */
	int fmReadWrite(GlgMessage msg)
	{
	    GlgStream stream = ((GlgSLMessage)msg).stream;

	    if (stream.stream_type == 35)
		stream.WriteByte(this.type);
	    else
		this.type = stream.ReadByte();

	    if (stream.stream_type == 35)
		stream.WriteInt(this.factor);
	    else
		this.factor = stream.ReadInt();

	    if (stream.stream_type == 35)
		stream.WriteObject(this.cp_pt_array);
	    else
		this.cp_pt_array = stream.ReadObject();

	    if (stream.stream_type == 35)
		stream.WriteObject(this.cn_pt_array);
	    else
		this.cn_pt_array = stream.ReadObject();

	    if (msg.index == 36 &&
		((GlgSLMessage)msg).version < 26)
	    {
		// Files older than version 26: mark the computed points unconstrained.
		GlgUtil.MarkArrayUnconstrained(this.cn_pt_array, 3);
	    }

	    return 0;
	} /* fmReadWrite() */

	int fmTraverseCPPoints(GlgMessage msg)
	{
	    GlgMessage.Traverse(this.cp_pt_array, msg);

	    return 0;
	}

	int fmTraverseCNPoints(GlgMessage msg)
	{
	    GlgMessage.Traverse(this.cn_pt_array, msg);

	    return 0;
	}

	/**
	 * Control points are traversed before computed points.
	 */
	int fmTraverse(GlgMessage msg)
	{
	    fmTraverseCPPoints(msg);
	    fmTraverseCNPoints(msg);

	    return 0;
	}
	
	/**
	 * Sends the message straight to both arrays through obSendMessage rather than
	 * GlgMessage.Traverse, so both arrays must be non-null here.
	 */
	int fmTraverseSaved(GlgMessage msg)
	{
	    this.cp_pt_array.obSendMessage(msg);
	    this.cn_pt_array.obSendMessage(msg);

	    return 0;
	}

	int fmTraverseCP(GlgMessage msg)
	{
	    fmTraverseCPPoints(msg);

	    return 0;
	}

	/**
	 * Control points are set up first so their xf_value is current before fmDICreate reads it.
	 * fmDICreate runs once until fmChange clears di_created.
	 */
	int fmDISetup(GlgMessage msg)
	{
	    fmTraverseCPPoints(msg);

	    if (!this.di_created)
	    {
		fmDICreate(msg);
		this.di_created = true;
	    }

	    // Traverse cn_pt_array with a temporarily changed DI mode.
	    int prev_di_mode = ((GlgDISetupMessage)msg).di_mode;
	    ((GlgDISetupMessage)msg).di_mode = 6;
	    fmTraverseCNPoints(msg);
	    ((GlgDISetupMessage)msg).di_mode = prev_di_mode;

	    return 0;
	} /* fmDISetup() */

	/**
	 * Each computed point is pc[0] plus each edge vector scaled by its lattice fraction. A point
	 * is written, and obChangeUntil called, only when its value actually differs, so an unchanged
	 * frame triggers no change propagation. Arrays are walked by resetting current_index to -1 and
	 * pre-incrementing it.
	 */
	int fmDICreate(GlgMessage msg)
	{
	    GlgPoint[] pc = null;
	    GlgObject cp_pt_array = this.cp_pt_array;
	    GlgObject cn_pt_array = this.cn_pt_array;
	    int k, i, j, l, pc_count = 0, sc, size;
	    double s, t, u, x, y, z;

	    size = ((GlgDynArray)cn_pt_array).size;

	    switch (type)
	    {
	    case 1:
		GlgObject pt1_obj, pt2_obj;
		pc_count = 2;
		pc = new GlgPoint[pc_count];

		for (k = 0; k < pc_count; k++)
		    pc[k] = new GlgPoint();

		((GlgDynArray)cp_pt_array).current_index = -1;
		// Reads control elements 0 and 1 through the array's shared current_index cursor.
		pt1_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];
		pt2_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];

		GlgObject data1, data2;
		data1 = ((GlgDataPoint)pt1_obj).data_obj;
		data2 = ((GlgDataPoint)pt2_obj).data_obj;

		pc[0].CopyFrom(((GlgGDataValue)data1).xf_value);
		pc[1].CopyFrom(((GlgGDataValue)data2).xf_value);
		// pc[1] becomes the vector from the first control point to the second.
		pc[1].x -= pc[0].x;
		pc[1].y -= pc[0].y;
		pc[1].z -= pc[0].z;

		sc = this.factor;

		((GlgDynArray)cn_pt_array).current_index = -1;

		for (i = 0; i < size; i++)
		{
		    GlgObject cn_data = (GlgObject)((GlgDynArray)cn_pt_array).array
			[++((GlgDynArray)cn_pt_array).current_index];
		    data1 = ((GlgDataPoint)cn_data).data_obj;

		    // With factor 4, i runs from 0 to 4 and s takes the values 0, 0.25, 0.5, 0.75 and 1.
		    // The first point lands on the first control point and the last on the second.
		    s = i/(double)sc;

		    x = pc[0].x + pc[1].x*s;
		    y = pc[0].y + pc[1].y*s;
		    z = pc[0].z + pc[1].z*s;

		    if (((GlgGDataValue)data1).value.x != x ||
			((GlgGDataValue)data1).value.y != y ||
			((GlgGDataValue)data1).value.z != z)
		    {
			GlgPoint point = ((GlgGDataValue)data1).value;

			point.x = x;
			point.y = y;
			point.z = z;

			// The change is propagated only when the data object's setup is already valid.
			if (data1.setup_valid)
			    data1.obChangeUntil(this);
		    }
		}
		break;

	    case 2:
		GlgObject pt3_obj;
		pc_count = 3;
		pc = new GlgPoint[pc_count];

		for (k = 0; k < pc_count; k++)
		    pc[k] = new GlgPoint();

		((GlgDynArray)cp_pt_array).current_index = -1;

		pt1_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];
		pt2_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];
		pt3_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];

		data1 = ((GlgDataPoint)pt1_obj).data_obj;
		data2 = ((GlgDataPoint)pt2_obj).data_obj;
		GlgObject data3 = ((GlgDataPoint)pt3_obj).data_obj;

		pc[0].CopyFrom(((GlgGDataValue)data1).xf_value);
		pc[1].CopyFrom(((GlgGDataValue)data2).xf_value);
		pc[2].CopyFrom(((GlgGDataValue)data3).xf_value);
		pc[1].x -= pc[0].x;
		pc[1].y -= pc[0].y;
		pc[1].z -= pc[0].z;
		pc[2].x -= pc[0].x;
		pc[2].y -= pc[0].y;
		pc[2].z -= pc[0].z;

		sc = this.factor;

		((GlgDynArray)cn_pt_array).current_index = -1;

		// j steps along the pc[1] edge and i along the pc[2] edge, with j varying fastest.
		j = i = 0;
		for (k = 0; k < size; k++)
		{
		    GlgObject cn_data = (GlgObject)((GlgDynArray)cn_pt_array).array
			[++((GlgDynArray)cn_pt_array).current_index];
		    data1 = ((GlgDataPoint)cn_data).data_obj;

		    s = j/(double)sc;
		    t = i/(double)sc;

		    x = pc[0].x + pc[1].x*s + pc[2].x*t;
		    y = pc[0].y + pc[1].y*s + pc[2].y*t;
		    z = pc[0].z + pc[1].z*s + pc[2].z*t;

		    if (((GlgGDataValue)data1).value.x != x ||
			((GlgGDataValue)data1).value.y != y ||
			((GlgGDataValue)data1).value.z != z)
		    {
			GlgPoint point = ((GlgGDataValue)data1).value;

			point.x = x;
			point.y = y;
			point.z = z;

			if (data1.setup_valid)
			    data1.obChangeUntil(this);
		    }

		    // With factor 2, k from 0 to 8 gives (j,i) as (0,0), (1,0), (2,0), (0,1), and so on,
		    // ending at (2,2).
		    if (++j > sc)
		    {
			j = 0;
			i++;
		    }
		}
		break;

	    case 3:
		GlgObject pt4_obj;
		pc_count = 4;
		pc = new GlgPoint[pc_count];

		for (k = 0; k < pc_count; k++)
		    pc[k] = new GlgPoint();

		((GlgDynArray)cp_pt_array).current_index = -1;
		pt1_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];
		pt2_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];
		pt3_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];
		pt4_obj = (GlgObject)((GlgDynArray)cp_pt_array).array
		    [++((GlgDynArray)cp_pt_array).current_index];

		data1 = ((GlgDataPoint)pt1_obj).data_obj;
		data2 = ((GlgDataPoint)pt2_obj).data_obj;
		data3 = ((GlgDataPoint)pt3_obj).data_obj;
		GlgObject data4 = ((GlgDataPoint)pt4_obj).data_obj;

		pc[0].CopyFrom(((GlgGDataValue)data1).xf_value);
		pc[1].CopyFrom(((GlgGDataValue)data2).xf_value);
		pc[2].CopyFrom(((GlgGDataValue)data3).xf_value);
		pc[3].CopyFrom(((GlgGDataValue)data4).xf_value);
		pc[1].x -= pc[0].x;
		pc[1].y -= pc[0].y;
		pc[1].z -= pc[0].z;
		pc[2].x -= pc[0].x;
		pc[2].y -= pc[0].y;
		pc[2].z -= pc[0].z;
		pc[3].x -= pc[0].x;
		pc[3].y -= pc[0].y;
		pc[3].z -= pc[0].z;

		sc = this.factor;

		((GlgDynArray)cn_pt_array).current_index = -1;

		// l adds the pc[3] axis. j varies fastest, then i, then l. With factor 1 the 8 points run
		// (0,0,0), (1,0,0), (0,1,0), (1,1,0), (0,0,1) and so on.
		l = j = i = 0;
		for (k = 0; k < size; k++)
		{
		    GlgObject cn_data = (GlgObject)((GlgDynArray)cn_pt_array).array
			[++((GlgDynArray)cn_pt_array).current_index];
		    data1 = ((GlgDataPoint)cn_data).data_obj;

		    s = j/(double)sc;
		    t = i/(double)sc;
		    u = l/(double)sc;

		    x = pc[0].x + pc[1].x*s + pc[2].x*t + pc[3].x*u;
		    y = pc[0].y + pc[1].y*s + pc[2].y*t + pc[3].y*u;
		    z = pc[0].z + pc[1].z*s + pc[2].z*t + pc[3].z*u;

		    if (((GlgGDataValue)data1).value.x != x ||
			((GlgGDataValue)data1).value.y != y ||
			((GlgGDataValue)data1).value.z != z)
		    {
			GlgPoint point = ((GlgGDataValue)data1).value;

			point.x = x;
			point.y = y;
			point.z = z;

			if (data1.setup_valid)
			    data1.obChangeUntil(this);
		    }

		    if (++j > sc)
		    {
			j = 0;

			if (++i > sc)
			{
			    i = 0;
			    l++;
			}
		    }
		}
		break;

	    case 4:
		((GlgDynArray)cp_pt_array).current_index = -1;
		((GlgDynArray)cn_pt_array).current_index = -1;

		// Copies each control point's transformed value into the computed point at the same index.
		// The constructor sized cn from cp, so the indices line up.
		for (k = 0; k < size; k++)
		{
		    GlgObject cp_data = (GlgObject)((GlgDynArray)cp_pt_array).array
			[++((GlgDynArray)cp_pt_array).current_index];
		    data2 = ((GlgDataPoint)cp_data).data_obj;
		    GlgObject cn_data = (GlgObject)((GlgDynArray)cn_pt_array).array
			[++((GlgDynArray)cn_pt_array).current_index];
		    data1 = ((GlgDataPoint)cn_data).data_obj;

		    if (((GlgGDataValue)data1).value.x != ((GlgGDataValue)data2).xf_value.x ||
			((GlgGDataValue)data1).value.y != ((GlgGDataValue)data2).xf_value.y ||
			((GlgGDataValue)data1).value.z != ((GlgGDataValue)data2).xf_value.z)
		    {
			((GlgGDataValue)data1).value.CopyFrom(((GlgGDataValue)data2).xf_value);

			if (data1.setup_valid)
			    data1.obChangeUntil(this);
		    }
		}

		break;

	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", true);
	    }

	    return 0;
	} /* fmDICreate() */

	/**
	 * Clearing di_created makes the next fmDISetup call fmDICreate again, which recomputes every
	 * point.
	 */
	int fmChange(GlgMessage msg)
	{
	    this.dirty = true;
	    this.di_created = false;

	    return 0;
	}

	/**
	 * Builds one temporary marker with size 5.0 and draw type 4.0, gives it this frame's viewport,
	 * and sets it up. The marker is then drawn once per computed point by pointing its pdata_obj
	 * at each point in turn.
	 */
	int fmDraw(GlgMessage msg)
	{
	    GlgObject data;

	    GlgMarker marker = new GlgMarker();

	    data = marker.size_obj;
	    data = ((GlgDataPoint)data).data_obj;
	    ((GlgDDataValue)data).value = 5.0;

	    data = marker.draw_type_obj;
	    data = ((GlgDataPoint)data).data_obj;
	    ((GlgDDataValue)data).value = 4.0;

	    GlgMessage.msHISetup(marker);

	    ((GlgViewported)marker).viewport = this.viewport;
	    this.setup_valid = true;
	    GlgMessage.msHISetup(marker);

	    GlgObject cn_pt_array = this.cn_pt_array;
	    int size = ((GlgDynArray)cn_pt_array).size;

	    ((GlgDynArray)cn_pt_array).current_index = -1;

	    for (int i = 0; i < size; i++)
	    {
		data = (GlgObject)((GlgDynArray)cn_pt_array).array
		    [++((GlgDynArray)cn_pt_array).current_index];
		marker.pdata_obj = data;

		GlgXDraw.ptDraw(marker, msg);
	    }

	    return 0;
	} /* fmDraw() */

	/**
	 * Returns 1 at the first computed point whose box of plus or minus 5 in x and y around its
	 * xf_value overlaps the selection box, else 0. A point at (100,100) gives the box 95..105, so
	 * a selection spanning x 104..110 and y 90..96 hits. The work cube comes from the cube_array
	 * cache when that cache is non-empty, and it is returned to the cache on both exits.
	 */
	int fmIsSelected(GlgMessage msg)
	{
	    GlgObject data;
	    double dist_x, dist_y;

	    GlgCube cube = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ?
		new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

	    GlgObject cn_pt_array = this.cn_pt_array;
	    GlgCube selection_cube = ((GlgBaseSelectionMessage)msg).sel_box;
	    int size = ((GlgDynArray)cn_pt_array).size;
	    ((GlgDynArray)cn_pt_array).current_index = -1;

	    dist_x = dist_y = 5.0;

	    for (int i = 0; i < size; i++)
	    {
		data = (GlgObject)((GlgDynArray)cn_pt_array).array
		    [++((GlgDynArray)cn_pt_array).current_index];
		cube.p1.x = ((GlgGDataPoint)data).xf_value.x - dist_x;
		cube.p1.y = ((GlgGDataPoint)data).xf_value.y - dist_y;
		cube.p2.x = ((GlgGDataPoint)data).xf_value.x + dist_x;
		cube.p2.y = ((GlgGDataPoint)data).xf_value.y + dist_y;

		// Axis-aligned overlap test; since it uses <= and >=, boxes that only touch at an edge
		// count as selected.
		if (selection_cube.p1.x <= cube.p2.x && selection_cube.p2.x >= cube.p1.x &&
		    selection_cube.p1.y <= cube.p2.y && selection_cube.p2.y >= cube.p1.y)
		{
		    if (cube != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cube); cube.init(); cube = null; }

		    return 1;
		}
	    }

	    if (cube != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cube); cube.init(); cube = null; }

	    return 0;
	} /* fmIsSelected() */

	/**
	 * Factor (83) and mode (84) come back as new double values; 85 and 86 return the array objects
	 * themselves.
	 */
	public Object GetSpecAttribute(int item_id)
	{
	    switch (item_id)
	    {
	    case 83:
		return GlgUtil.NewDoubleValue(this.factor);
	    case 84:
		return GlgUtil.NewDoubleValue(this.type);
	    case 85:
		return this.cp_pt_array;
	    case 86:
		return this.cn_pt_array;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", true);
	    }
	    return null;
	}

	/**
	 * Factor and mode are read-only here and return false. Only the two arrays can be replaced.
	 */
	public boolean SetSpecAttribute(int item_id, Object value)
	{
	    switch (item_id)
	    {
	    case 83:
	    case 84:
		return false;
	    case 85:
		this.cp_pt_array = (GlgObject)value;
		return true;
	    case 86:
		this.cn_pt_array = (GlgObject)value;
		return true;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", true);
	    }
	    return false;
	}

	/**
	 * Indices not listed return 0 without any action. Messages 16 and 17 use the inherited
	 * draw-list methods.
	 */
	public int SendMessage(GlgMessage msg)
	{
	    switch (msg.index)
	    {
	    case 5:
	    case 7:
		return fmTraverse(msg);
	    case 6:
		return fmDISetup(msg);
	    case 16:
		return obAddToDrawList(msg);
	    case 17:
		return obDeleteFromDrawList(msg);
	    case 19:
		return fmChange(msg);
	    case 22:
	    case 23:
		return fmIsSelected(msg);
	    case 24:
	    case 25:
	    case 26:
		return fmTraverseCP(msg);
	    case 29:
	    case 30:
	    case 31:
	    case 32:
	    case 33:
	    case 34:
	    case 40:
		return fmTraverseSaved(msg);
	    case 35:
		return fmReadWrite(msg);
	    case 37:
	    case 38:
		return fmDraw(msg);
	    }
	    return 0;
	} /* SendMessage() */
}
