/*
 * Aligns, resizes and spaces drawable objects and the elements of drawable groups, using boxes
 * taken either from each object's draw box or from the extent of its control points. obAlign
 * checks the object or group and picks an operation by layout type. It then hands each element to
 * GOobSetBoxTo for moves and resizes, or hands the group to GOobSetCenterGap or GOobSetSpaceGap
 * for spacing. Those two first sort the elements through the shared GLG_center_cmp comparator.
 * Temporary cubes and points are borrowed from the global caches GlgGlobal.cube_array and
 * GlgGlobal.j_point_array, then returned and reset with init() before each method returns.
 */
package com.syrilor;

class GlgAlign
{
  /**
   * Comparator shared by GOobSetCenterGap and GOobSetSpaceGap, created on first use; each caller
   * sets its type just before sorting, so the value left over from an earlier call never matters.
   */
  static GlgAlignSort GLG_center_cmp;

/* object - object or group
   anchor - anchor object, or null to pick one automatically
   layout_type
   gap - gap or size to set
   use_draw_box - if true, use draw_box of objects
*/
  static boolean obAlign(GlgObject object, GlgObject anchor, int layout_type,
     double gap, boolean use_draw_box)
  {
    int group_size=0, direction=0, box=0;

    /* Resize in both dimensions, one after the other. */
    if (layout_type == 9)
    {
      // Layout 9 is done as two passes, layout 7 (anchor-height resize) then layout 8
      // (anchor-width resize); a failure in the first pass stops before the second.
      if (!obAlign(object, anchor, 7, gap, use_draw_box))
        return false;
      // Sets up the hierarchy again between the passes, so the second pass works from the state
      // the first resize left behind.
      object.SetupHierarchy();
      return obAlign(object, anchor, 8, gap, use_draw_box);
    }

    // Layouts 14 and 15 act on the object itself, unless it is a group (type 9 or 10) and an
    // anchor is given; then they go through the group path and apply the size to every element.
    boolean has_single_object = (layout_type == 14 || layout_type == 15) && 
                                !((object.type == 9 || object.type == 10) && anchor != null);

    // A single object must be drawable (class_level 3 or more) and already set up, since
    // GOobGetBox refuses anything else.
    if (has_single_object)
    {
/* Single object operation. */
      if (object.class_level < 3) {
        GlgGlobal.ErrorHandler("Can't layout: non-drawable object.", false);
        return false;
      }
      if (!object.hi_setup) {
        GlgGlobal.ErrorHandler("Can't layout: setup the object first.", false);
        return false;
      }
    }
    else
    {
/* Group operation. */
      if (object.type != 9 && object.type != 10) {
        GlgGlobal.ErrorHandler("Can't layout: not a group.", false);
        return false;
      }

      // Type 10 is read as a GlgList and type 9 as a GlgDynArray; only groups whose element type
      // is 1 are laid out here.
      if ((object.type == 10 ? ((GlgList)object).type : ((GlgDynArray)object).type) != 1)
      {
/* Can't directly operate on non-drawable groups. */
        GlgGlobal.ErrorHandler("Can't layout: non-drawable group.", false);
        return false;
      }

      // group_size stays 0 on the single-object path, which matters only for cases 14 and 15,
      // where that path returns before any loop.
      group_size = object.type == 10 ? ((GlgList)object).size : ((GlgDynArray)object).size;

      if (group_size == 0) /* Empty group. */
        return true;
    }

    // Each case either returns its own status or breaks to the final return of true.
    switch (layout_type)
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      {
        switch (layout_type)
        {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            // Moves need at least two elements, an anchor and something to move to it; resizes 7
            // and 8 still run with one element.
            if (group_size < 2)
              return true;
            box = 0;
            break;

          case 7:
          case 8:
            // box becomes the points_only argument of GOobGetBox; 1 makes boxes of plain objects
            // (type 1 or 18) come from their draw box, even when use_draw_box is false.
            box = 1;
            break;
        }

        // An anchor that is no longer set up is reported and then replaced by one picked
        // automatically, instead of failing the whole layout.
        if (anchor != null && !anchor.hi_setup) {
          GlgGlobal.ErrorHandler("Unset anchor: has been deleted?", false);
          anchor = null;
        }
        // The automatic anchor is the element GOcpFindLeastCoordElem picks for this layout type.
        if (anchor == null)
          anchor = GOcpFindLeastCoordElem(object, layout_type, use_draw_box);
        if (anchor == null) {
          GlgGlobal.ErrorHandler("Can't align: No anchor.", false);
          return false;
        }

        boolean status = true;

        // Resets the group's iterator: a list starts from its start node, and an array starts at
        // -1 because the loop pre-increments current_index.
        if (object.type == 10)
          ((GlgList)object).current_index = ((GlgList)object).start;
        else
          ((GlgDynArray)object).current_index = -1;

        for (int ii = 0; ii < group_size; ii++)
        {
          GlgObject element = (GlgObject)(object.type == 10 ?
                                                      ((GlgList)object).lsGetElemSetNext() :
                                                      ((GlgDynArray)object).array[++((GlgDynArray)object).current_index]);

          // The anchor is skipped so it keeps its place; status is ANDed, so one failing element
          // does not stop the rest from being aligned.
          if (element != anchor)
            status &= GOobSetBoxTo(element, anchor, 0., layout_type, use_draw_box,
                                   box);
        }

        return status;
      }

      case 10:
      case 11:
      case 16:
      case 17:
        switch(layout_type)
        {
          case 10:
            // A negative gap tells GOobSetCenterGap to compute an even step from the first and
            // last elements; cases 16 and 17 pass the caller's gap unchanged.
            gap = -1;
            direction = 121; /* Y */
            break;

          case 11:
            gap = -1;
            direction = 120; /* X */
            break;

          case 16:
            direction = 121;
            break;

          case 17:
            direction = 120;
            break;
        }

        if (!GOobSetCenterGap(object, gap, direction, use_draw_box))
        {
          GlgGlobal.ErrorHandler("Layout failed.", false);
          return false;
        }

        break;

      case 12:
      case 13:

        // Spacing evenly needs at least three elements, since with two the existing gap is already
        // the average.
        if (group_size < 3)
          return true;

        direction = layout_type == 12 ? 121 : 120;

        // The measured average gap is reapplied with GOobSetSpaceGap, which keeps the first
        // element in place and sets every gap equal.
        gap = GOobGetAverageGap(object, direction, use_draw_box);

        if (!GOobSetSpaceGap(object, gap, direction, use_draw_box))
        {
          GlgGlobal.ErrorHandler("Layout failed.", false);
          return false;
        }

        break;

      case 14:
      case 15:
      {
        box = 1;

        // The gap argument holds the target size here; GOobSetBoxTo is called with no anchor, so
        // it reads the size from gap.
        if (has_single_object)
          return GOobSetBoxTo(object, null, gap, layout_type, use_draw_box, box);
        else
        {
          boolean status = true;

          if (object.type == 10)
            ((GlgList)object).current_index = ((GlgList)object).start;
          else
            ((GlgDynArray)object).current_index = -1;

          for (int ii = 0; ii < group_size; ii++)
          {
            GlgObject element = (GlgObject)(object.type == 10 ?
                                                        ((GlgList)object).lsGetElemSetNext() :
                                                        ((GlgDynArray)object).array[++((GlgDynArray)object).current_index]);

            // Each element is resized on its own about its own centre, and one failure does not
            // stop the rest.
            status &= GOobSetBoxTo(element, null, gap, layout_type, use_draw_box, box);
          }

          return status;
        }
      }

      case 18:
      case 19:
        // Layouts 18 and 19 set a fixed gap between neighbours along Y and X.
        if (!GOobSetSpaceGap(object, gap, layout_type == 18 ? 121 : 120, 
                             use_draw_box))
        {
          GlgGlobal.ErrorHandler("Layout failed.", false);
          return false;
        }
        break;

      default:
        GlgGlobal.ErrorHandler("Invalid layout type.", false);
        return false;
    }

    return true;
  }
  

  /**
   * Moves or scales object so that one edge, its centre or its size matches anchor's box (in cb2),
   * or scales it to the size in gap when alignment_type is 14 or 15. The points_only value is
   * passed to GOobGetBox for both boxes. Returns false if the object has no box, the resize is
   * refused or the move or scale fails.
   */
  static boolean GOobSetBoxTo(GlgObject object, GlgObject anchor, double gap, int alignment_type,
                              boolean use_draw_box, int points_only)
  {
    GlgCube cb1 = null, cb2 = null;
    int ret;
    boolean status = false;
    double size=0, object_size=0;

    if (object == null)
    {
      GlgGlobal.ErrorHandler("Null object.", false);
      return false;
    }

/* Use cb2 if anchor is specified. */
    if (anchor != null)
    {
      // Borrows a cube from the global cache when it holds one and otherwise allocates one; the
      // anchor's cube is returned early when the anchor has no box.
      cb2 = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ? new GlgCube() : 
                       (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);
      ret = GOobGetBox(anchor, cb2, use_draw_box, points_only);
      if (ret == 0)
      {
        GlgGlobal.ErrorHandler("Anchor object has no control points: can't align.", false);
        GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb2);
        cb2.init();
        cb2 = null;
        return false;
      }
    }

    cb1 = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ? new GlgCube() : 
                     (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);
    // ret is 0 when there is no box, the point count for a point box, or 1 or 2 for a draw box (2
    // when the object can be resized).
    ret = GOobGetBox(object, cb1, use_draw_box, points_only);

    if (ret == 0)
    {
      GlgGlobal.ErrorHandler("Object has no control points: can't align.", false);
    }
    else
    {
    switch (alignment_type)
    {
      case 1:
        // The moves use only the offset between matching edges; for example anchor left edge 10
        // and object left edge 4 gives a shift of 6 along X.
        status = object.MoveObjectBy(0, cb2.p1.x - cb1.p1.x, 0, 0);
        break;

      case 2:
        status = object.MoveObjectBy(0, cb2.p2.x - cb1.p2.x, 0, 0);
        break;

      case 3:
        // Centres are compared, so anchor x from 0 to 20 (centre 10) and object x from 30 to 34
        // (centre 32) moves the object by -22.
        status = object.MoveObjectBy(0, (cb2.p1.x + cb2.p2.x)/2 - (cb1.p1.x + cb1.p2.x)/2, 0, 0);
        break;

      case 4:
        status = object.MoveObjectBy(0, 0, cb2.p1.y - cb1.p1.y, 0);
        break;

      case 5:
        status = object.MoveObjectBy(0, 0, cb2.p2.y - cb1.p2.y, 0);
        break;

      case 6:
        status = object.MoveObjectBy(0, 0, (cb2.p1.y + cb2.p2.y)/2 - (cb1.p1.y + cb1.p2.y)/2, 0);
        break;

      case 7:
      case 8:
      case 14:
      case 15:
        object_size = 0;

        // A ret of 1 means either a single control point or a draw box that GOobCanResize rejects;
        // both block resizing.
        if (ret == 1)
        {
          GlgGlobal.ErrorHandler("Can't resize object with one control point.", false);
          status = false;
          break;
        }

        // Layout 7 takes the anchor's height, layout 8 the anchor's width, and layouts 14 and 15
        // take the size from gap.
        switch (alignment_type)
        {
          case 7:
            size = cb2.p2.y - cb2.p1.y;
            break;
          case 8:
            size = cb2.p2.x - cb2.p1.x;
            break;
          case 14:
          case 15:
            size = gap;
            break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
            break;
        }

        // A target size of zero would collapse the object, so the resize is refused with a message
        // that depends on whether an anchor gave the size.
        if (size == 0)
        {
          if (anchor != null)
            GlgGlobal.ErrorHandler("Anchor has zero size: can't set size.", false);
          else
            GlgGlobal.ErrorHandler("Can't set size to 0.", false);
          status = false;
          break;
        }

        // Layouts 7 and 14 compare heights and layouts 8 and 15 compare widths; a zero current
        // size would divide by zero below.
        switch(alignment_type)
        {
          case 7:
          case 14:
            object_size = cb1.p2.y - cb1.p1.y;
            break;
          case 8:
          case 15:
            object_size = cb1.p2.x - cb1.p1.x;
            break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
            break;
        }

        if (object_size == 0)
        {
          GlgGlobal.ErrorHandler("Object has zero size: can't change size.", false);
          status = false;
          break;
        }

        GlgPoint scaleFactor = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
                                new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);
        GlgPoint center = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
                           new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

        // Only one axis is scaled; for example a width of 40 with target 100 along X gives scale
        // factors 2.5, 1 and 1.
        if (alignment_type == 8 || alignment_type == 15)
        {
          scaleFactor.x = size/object_size;
          scaleFactor.y = 1;
          scaleFactor.z = 1;
        }
        else
        {
          scaleFactor.x = 1;
          scaleFactor.y = size/object_size;
          scaleFactor.z = 1;
        }

        // Scaling is about the centre of the object's own box, so the box grows or shrinks evenly
        // on both sides and its centre stays put.
        center.x = (cb1.p1.x + cb1.p2.x)/2;
        center.y = (cb1.p1.y + cb1.p2.y)/2;
        center.z = (cb1.p1.z + cb1.p2.z)/2;

        status = object.ScaleObject(0, center, scaleFactor.x, scaleFactor.y, scaleFactor.z);

        if (scaleFactor != null)
        {
          GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, scaleFactor);
          scaleFactor.init();
          scaleFactor = null;
        }
        if (center != null)
        {
          GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, center);
          center.init();
          center = null;
        }

      break;

      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
        break;
    }
    }

    // Both cubes go back to the cache and are reset on every path that reaches this point.
    if (cb1 != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb1);
      cb1.init();
      cb1 = null;
    }
    if (cb2 != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb2);
      cb2.init();
      cb2 = null;
    }

    return status;
  }


  /**
   * Groups can be resized only when they are not empty; a group of one is resizable exactly when
   * its sole element is, found by recursion. Type 14 never is, and types 15 and 29 are resizable
   * unless their own type field is 1.
   */
  static boolean GOobCanResize(GlgObject object)
  {
    switch(object.type)
    {
      case 9:
      case 10:
      {
        int size = object.type == 10 ? ((GlgList)object).size : ((GlgDynArray)object).size;

        switch (size)
        {
          case 0: /* Empty group. */
            GlgGlobal.ErrorHandler("Empty group", false);
            return false;

          case 1:
            // For a list the first element is start.next, so start is a header node rather than an
            // element.
            return GOobCanResize((GlgObject)(object.type == 10 ?  ((GlgList)object).start.next.data : 
                                                            ((GlgDynArray)object).array[0]));
          default:
            return true;
        }
      }

      case 14:
        return false;

      case 15:
        return ((GlgText)object).type != 1;

      case 29:
        return ((GlgImage)object).type != 1;
    }

    return true;
  }


  /**
   * Fills cb with the object's box and returns 0 on failure; otherwise it returns 1 or 2 for a
   * draw box (2 if GOobCanResize allows it) or the point count for a point box.
   */
  static int GOobGetBox(GlgObject object, GlgCube cb, boolean use_draw_box, int points_only)
  {
    int status = 1;

    if (object.class_level < 3)
    {
      GlgGlobal.ErrorHandler("Non-drawable object: can't get box.", false);
      return 0;
    }

    if (!object.hi_setup)
    {
      GlgGlobal.ErrorHandler("Object is not setup: can't get box.", false);
      return 0;
    }

    switch (object.type)
    {
      // Plain objects of type 1 or 18 use their draw box whenever points_only is 1 or 2, whatever
      // use_draw_box says.
      case 1:
      case 18:
        if (!use_draw_box && (points_only == 1 || points_only == 2))
          use_draw_box = true;
        break;

      case 15:
        // Text (type 15) with points_only 1 uses its control points instead of its draw box unless
        // its text type is 1.
        if (use_draw_box && points_only == 1 && ((GlgText)object).type != 1)
          use_draw_box = false;
        break;
    }

    if (use_draw_box)
    {
      cb.CopyFrom(((GlgDrawable)object).box);
      status = GOobCanResize(object) ? 2 : 1;
    }
    else
    {
      status = GOobGetPointBox(object, cb);
      if (status == 0)
      {
        GlgGlobal.ErrorHandler("Object has no control points: can't get box.", false);
        return 0;
      }
    }

    return status;
  }


  /**
   * Computes the bounding cube of the object's transformed control points (xf_value) from the
   * array given by CreatePointArray, and returns the number of points, or 0 if there are none or
   * the object is not set up.
   */
  static int GOobGetPointBox(GlgObject object, GlgCube cb)
  {
    GlgObject ref_array;
    GlgObject coord;
    int ii, size;

    if (!object.hi_setup)
    {
      GlgGlobal.ErrorHandler("Object is not setup: can't get point box.", false);
      return 0;
    }

    ref_array = object.CreatePointArray(0);
    if (ref_array == null)
      return 0;

    size = ref_array.type == 10 ? ((GlgList)ref_array).size : ((GlgDynArray)ref_array).size;

    if (size == 0)
      return 0;

    if (ref_array.type == 10)
      ((GlgList)ref_array).current_index = ((GlgList)ref_array).start;
    else
      ((GlgDynArray)ref_array).current_index = -1;

    for (ii = 0; ii < size; ii++)
    {
      coord = (GlgObject)(ref_array.type == 10 ?  
                                          ((GlgList)ref_array).lsGetElemSetNext() : 
                                          ((GlgDynArray)ref_array).array[++((GlgDynArray)ref_array).current_index]);

      // The first point seeds both corners; later points only widen the box, so p1 holds the
      // minimums and p2 the maximums.
      if (ii == 0)
      {
        cb.p1.x = ((GlgGDataPoint)coord).xf_value.x;
        cb.p2.x = cb.p1.x;
        cb.p1.y = ((GlgGDataPoint)coord).xf_value.y;
        cb.p2.y = cb.p1.y;
        cb.p1.z = ((GlgGDataPoint)coord).xf_value.z;
        cb.p2.z = cb.p1.z;
      }
      else
      {
        if (((GlgGDataPoint)coord).xf_value.x < cb.p1.x)
          cb.p1.x = ((GlgGDataPoint)coord).xf_value.x;

        if (((GlgGDataPoint)coord).xf_value.x > cb.p2.x)
          cb.p2.x = ((GlgGDataPoint)coord).xf_value.x;

        if (((GlgGDataPoint)coord).xf_value.y < cb.p1.y)
          cb.p1.y = ((GlgGDataPoint)coord).xf_value.y;

        if (((GlgGDataPoint)coord).xf_value.y > cb.p2.y)
          cb.p2.y = ((GlgGDataPoint)coord).xf_value.y;

        if (((GlgGDataPoint)coord).xf_value.z < cb.p1.z)
          cb.p1.z = ((GlgGDataPoint)coord).xf_value.z;

        if (((GlgGDataPoint)coord).xf_value.z > cb.p2.z)
          cb.p2.z = ((GlgGDataPoint)coord).xf_value.z;
      }
    } /* for (ii = 0; ii < size; ii++) */

    return size;
  }


/* Returns average gap */
  static double GOobGetAverageGap(GlgObject ob, int direction, boolean use_draw_box)
  {
    // Returns the gap that would make spacing even, (span of all boxes minus sum of their sizes)
    // divided by (group_size - 1). For example X ranges 0 to 10, 20 to 30 and 50 to 60 give span
    // 60 and sizes 30, so the result is 15.
    double min1=0., max1=0., min2=0., max2=0.;
    double width, gap=0, av_gap;
    boolean first_pass = true;

    int group_size = ob.type == 10 ? ((GlgList)ob).size : ((GlgDynArray)ob).size;

    // With fewer than two elements there is no gap, so 0 is returned.
    if (group_size < 2)
      return 0;

    if (ob.type == 10)
      ((GlgList)ob).current_index = ((GlgList)ob).start;
    else
      ((GlgDynArray)ob).current_index = -1;

    GlgCube cb = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ?
                 new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    for (int ii = 0; ii < group_size; ii++)
    {
      GlgObject element = (GlgObject)(ob.type == 10 ?
                                             ((GlgList)ob).lsGetElemSetNext() :
                                              ((GlgDynArray)ob).array[++((GlgDynArray)ob).current_index]);

      // points_only 2 makes boxes of plain objects (type 1 or 18) come from their draw box, as
      // GOobSetSpaceGap does, so both measure elements the same way.
      int status = GOobGetBox(element, cb, use_draw_box, 2);

      // Elements with no box add nothing to the span or the size sum, but the divisor still counts
      // them.
      if (status == 0)
      {
        GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", false);
        continue;
      }

      switch (direction)
      {
        case 120: /* X */
          min2 = cb.p1.x;
          max2 = cb.p2.x;
          break;

        case 121: /* Y */
          min2 = cb.p1.y;
          max2 = cb.p2.y;
          break;

        case 122: /* Z */
          min2 = cb.p1.z;
          max2 = cb.p2.z;
          break;

        default:
          GlgGlobal.ErrorHandler("Invalid default case.", true);
          break;
      }

      // gap collects the total size of the elements along the direction, not a gap; it becomes one
      // only after the subtraction below.
      gap += max2 - min2;

      if (first_pass)
      {
        min1 = min2;
        max1 = max2;
        first_pass = false;
      }
      else
      {
        min1 = min1 < min2 ? min1 : min2;
        max1 = max1 > max2 ? max1 : max2;
      }

    } /* for (ii=0; ii<group_size; ii++) */

    // If no element had a box, 0 is returned after the cube is given back.
    if (first_pass) /* Not a single object! */
    {
      if (cb != null)
      {
        GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb);
        cb.init();
        cb = null;
      }
      return 0;
    }

    width = max1 - min1;
    av_gap = (width - gap)/(group_size - 1);

    if (cb != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb);
      cb.init();
      cb = null;
    }

    return av_gap;
  }


  /**
   * Picks the element whose box has the extreme edge or centre for the alignment type: the
   * greatest right or bottom edge (p2) for types 2 and 5, the smallest centre for types 3 and 6,
   * the smallest top edge for 4, and the smallest left edge otherwise. Returns null for an empty
   * group or when no element has a box.
   */
  static GlgObject GOcpFindLeastCoordElem(GlgObject ob, int alignment_type, boolean use_draw_box)
  {
    GlgObject element=null, min_element=null;
    int status = 0;

    int group_size = ob.type == 10 ? ((GlgList)ob).size : ((GlgDynArray)ob).size;

    if (group_size == 0)
      return null;

    if (ob.type == 10)
      ((GlgList)ob).current_index = ((GlgList)ob).start;
    else
      ((GlgDynArray)ob).current_index = -1;

    GlgCube cb1 = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ? 
      new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);
    GlgCube cb2 = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ? 
      new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    for (int ii=0; ii<group_size; ii++)
    {
      element = (GlgObject)(ob.type == 10 ?
                                   ((GlgList)ob).lsGetElemSetNext() :
                                    ((GlgDynArray)ob).array[++((GlgDynArray)ob).current_index]);

      // Non-drawable elements are skipped, so they can never become the anchor.
      if (element.class_level < 3)
        continue;

      status = GOobGetBox(element, cb1, use_draw_box, 0);
      if (status == 0)
      {
        GlgGlobal.ErrorHandler("Object has no control points: can't get position.", false);
        continue;
      }

      // The first element with a box becomes the candidate without any comparison.
      if (min_element == null)
      {
        min_element = element;
        continue;
      }

      // The current candidate's box is measured again on every pass instead of being kept, so cb2
      // always belongs to min_element.
      status = GOobGetBox(min_element, cb2, use_draw_box, 0);
      if (status == 0)
      {
        GlgGlobal.ErrorHandler("Object has no control points: can't get position.", false);
        continue;
      }

      boolean replace;
      switch (alignment_type)
      {
        case 2:
          replace = cb1.p2.x > cb2.p2.x;
          break;

        case 3:
          // Comparing the sums p1 + p2 is the same as comparing centres, without halving.
          replace = cb1.p2.x + cb1.p1.x < cb2.p2.x + cb2.p1.x;
          break;

        case 4:
          replace = cb1.p1.y < cb2.p1.y;
          break;

        case 5:
          replace = cb1.p2.y > cb2.p2.y;
          break;

        case 6:
          replace = cb1.p2.y + cb1.p1.y < cb2.p2.y + cb2.p1.y;
          break;

        default:
          replace = cb1.p1.x < cb2.p1.x;
          break;
      }

      if (replace)
        min_element = element;
    } /* for (ii=0; ii<group_size; ii++) */

    if (cb1 != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb1);
      cb1.init();
      cb1 = null;
    }
    if (cb2 != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb2);
      cb2.init();
      cb2 = null;
    }

    return min_element;
  }


/* If gap < 0, compute gap automatically. 
*/
  static boolean GOobSetCenterGap(GlgObject object, double gap, int direction, boolean use_draw_box)
  {
    GlgObject object2 = null;
    GlgObject element = null;
    boolean status = true;

    double gap_step=0;
    GlgCube cb = null;
    GlgPoint p1 = null, pp = null;

    int group_size = object.type == 10 ? ((GlgList)object).size : ((GlgDynArray)object).size;

    if ((gap >=0 && group_size < 2) || (gap < 0 && group_size < 3))
      return true;

    cb = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ? 
        new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    // The sort is applied to the list returned by cpCreateList, not to object, and the loops below
    // walk that list.
    object2 = GlgDynArray.cpCreateList(object, 10);

    if (GLG_center_cmp == null)
      GLG_center_cmp = new GlgAlignSort();
    // Comparator types 3 and 6 are the codes GOobSetBoxTo uses for centring along X and along Y; Z
    // uses 6 as well.
    GLG_center_cmp.type = direction == 120 ? 3 : 6;
    ((GlgList)object2).lsSort(7, false, GLG_center_cmp);

    // The first sorted element is the fixed reference and is never moved; if it has no box,
    // nothing is moved and false is returned.
    if (GOobGetBox((GlgObject)(object2.type == 10 ?
                                     ((GlgList)object2).start.next.data : 
                                     ((GlgDynArray)object2).array[0]), cb, use_draw_box, 0) != 0)
    {
      p1 = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? 
                            new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);
      pp = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? 
                            new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

      p1.x = (cb.p1.x + cb.p2.x)/2;
      p1.y = (cb.p1.y + cb.p2.y)/2;
      p1.z = (cb.p1.z + cb.p2.z)/2;

      // With a negative gap the step is the distance between the first and last centres divided by
      // group_size - 1; centres 0, 7 and 30 in three elements give a step of 15.
      if (gap < 0)
      {
        if (GOobGetBox((GlgObject)(object2.type == 10 ?
                                          ((GlgList)object2).end.prev.data : 
                                          ((GlgDynArray)object2).array[((GlgDynArray)object2).size-1]), cb, use_draw_box, 0) == 0)
        {
          GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", false);
          status = false;
        }
        else
        {
          double x2 = (cb.p1.x + cb.p2.x)/2;
          double y2 = (cb.p1.y + cb.p2.y)/2;
          double z2 = (cb.p1.z + cb.p2.z)/2;
          pp.x = (x2-p1.x)/(group_size-1);
          pp.y = (y2-p1.y)/(group_size-1);
          pp.z = (z2-p1.z)/(group_size-1);
        }
      }
      else
      {
        // A given gap is the distance between neighbouring centres, used on whichever axis
        // direction selects.
        pp.x = gap;
        pp.y = gap;
        pp.z = gap;
      }

      if (status) 
      {
        if (object2.type == 10)
          ((GlgList)object2).current_index = ((GlgList)object2).start;
        else
          ((GlgDynArray)object2).current_index = -1;
             
        for (int ii = 0; ii < group_size; ii++)
        {
          element = (GlgObject)(object2.type == 10 ?  
                                    ((GlgList)object2).lsGetElemSetNext() : 
                                    ((GlgDynArray)object2).array[++((GlgDynArray)object2).current_index]);

          // An element with no box sets status false but the loop goes on; the first element (ii
          // 0) is only measured.
          if (GOobGetBox(element, cb, use_draw_box, 0) == 0)
          {
            GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", false);
            status = false;
          }
          else if (ii != 0)
          {
                  GlgPoint cur_mc = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ?
                      new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

              cur_mc.x = (cb.p1.x + cb.p2.x)/2;
              cur_mc.y = (cb.p1.y + cb.p2.y)/2;
              cur_mc.z = (cb.p1.z + cb.p2.z)/2;

              switch(direction)
              {
                case 120:
                  // Element ii is moved so its centre lands at first centre + ii * step; in the
                  // example above the second element moves by 15 - 7 = 8.
                  gap_step = (pp.x * ii) + p1.x - cur_mc.x;
                  status &= element.MoveObjectBy(0, gap_step, 0, 0);
                  break;
                case 121:
                  gap_step = (pp.y * ii) + p1.y - cur_mc.y;
                  status &= element.MoveObjectBy(0, 0, gap_step, 0);
                  break;
                case 122:
                  gap_step = (pp.z * ii) + p1.z - cur_mc.z;
                  status &= element.MoveObjectBy(0, 0, 0, gap_step);
                  break;
                default:
                  GlgGlobal.ErrorHandler("Invalid default case.", true);
                  break;
              }

                  if (cur_mc != null)
                  {
                      GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, cur_mc);
                      cur_mc.init();
                      cur_mc = null;
                  }
          }
        } /* for */
      }
    }
    else
    {
      GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", false);
      status = false;
    }

    if (cb != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb);
      cb.init();
      cb = null;
    }

    if (pp != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, pp);
      pp.init();
      pp = null;
    }
    if (p1 != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, p1);
      p1.init();
      p1 = null;
    }


    return status;
  }


  /**
   * Lays the group's elements end to end along direction in sorted order, leaving gap between each
   * box's far edge and the next box's near edge. The first element stays in place; returns false
   * if any element has no box or a move fails.
   */
  static boolean GOobSetSpaceGap(GlgObject object, double gap, int direction, boolean use_draw_box)
  {
    boolean status = true;
    GlgObject object2 = null;
    GlgObject element = null;
    GlgPoint pp = null;
    GlgCube cb = null;

    int group_size = object.type == 10 ? ((GlgList)object).size : ((GlgDynArray)object).size;

    // A group of one or none is already spaced.
    if (group_size < 2)
      return true;

    object2 = GlgDynArray.cpCreateList(object, 10);
    if (GLG_center_cmp == null)
      GLG_center_cmp = new GlgAlignSort();
    GLG_center_cmp.type = direction == 120 ? 3 : 6;
    ((GlgList)object2).lsSort(7, false, GLG_center_cmp);

    pp = ((GlgDynArray)GlgGlobal.j_point_array).size == 0 ? 
                     new GlgPoint() : (GlgPoint)GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);
    // pp holds the position where the next element's near edge must land, kept for all three axes,
    // with only the one for direction used.
    pp.x = pp.y = pp.z = 0;

    if (object2.type == 10)
      ((GlgList)object2).current_index = ((GlgList)object2).start;
    else
      ((GlgDynArray)object2).current_index = -1;
  
    cb = ((GlgDynArray)GlgGlobal.cube_array).size == 0 ? 
        new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    for (int ii = 0; ii < group_size; ii++)
    {
      element = (GlgObject)(object2.type == 10 ?
                                  ((GlgList)object2).lsGetElemSetNext() :
                                  ((GlgDynArray)object2).array[++((GlgDynArray)object2).current_index]);

      // Elements are measured before they move; a move does not change their size, so the width
      // read here is still valid after the shift.
      if (GOobGetBox(element, cb, use_draw_box, 2) != 0)
      {
        if (ii != 0)
        {
          switch(direction)
          {
            case 120:
              status &= element.MoveObjectBy(0, pp.x - cb.p1.x, 0, 0);
              break;
            case 121:
              status &= element.MoveObjectBy(0, 0, pp.y - cb.p1.y, 0);
              break;
            case 122:
              status &= element.MoveObjectBy(0, 0, 0, pp.z - cb.p1.z);
              break;
            default:
              GlgGlobal.ErrorHandler("Invalid default case.", true);
              break;
          }
        }

        // The first element sets the start: for example a box from 0 to 10 with gap 5 gives 15.
        if (ii == 0)
        {
          pp.x = cb.p2.x + gap;
          pp.y = cb.p2.y + gap;
          pp.z = cb.p2.z + gap;
        }
        else
        {
          // Each moved element advances pp by its size plus gap; a box 8 wide placed at 15 makes
          // the next start 28.
          pp.x += (cb.p2.x - cb.p1.x) + gap;
          pp.y += (cb.p2.y - cb.p1.y) + gap;
          pp.z += (cb.p2.z - cb.p1.z) + gap;
        }
      } /* if (get_box) */
      else
      {
        GlgGlobal.ErrorHandler("Object has no control points: can't distribute.", false);
        status = false;
      }
    } /* for (i = 0 ... ) */

    // The cube and point are returned to their caches before the status goes back to obAlign.
    if (cb != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.cube_array, cb);
      cb.init();
      cb = null;
    }
    
    if (pp != null)
    {
      GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, pp);
      pp.init();
      pp = null;
    }

    return status;
  }

}
