/*
 * Draws markers, polygons and polylines, arrow heads, viewport backgrounds, borders, bevels and
 * background grids onto a screen, and tracks which area of a screen or viewport needs redrawing.
 * Each drawing routine picks its output by the screen's stream_type: types 0 and 1 draw through
 * the Java Graphics in drawable, type 2 writes through GlgPostScript, and other values reach the
 * error handler. Dirty areas are kept as one growing bounding box per screen (expose_box) or
 * viewport (update_box) plus a region_created flag; the clipping, intersection and repaint helpers
 * read those boxes. Pen state is cached on the screen: scSetGCThickness and scSetGCLineType record
 * values and raise line_attributes_change, and scChangeLineAttributes must run afterwards to apply
 * them through Java2D. Temporary points, rectangles, cubes, references and messages come from
 * global caches and are handed back before each routine returns, while the static point buffers
 * here are reused by every call.
 */
package com.syrilor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;

/**
 * All members are static, so the buffers declared below act as scratch storage shared by every
 * screen that draws through this class.
 */
class GlgXDraw
{
  /**
   * Capacity of the two shared polygon buffers; pyDraw grows it to a multiple of 256 when a
   * polygon needs more than array_size + 1 slots, and the code here does not shrink it.
   */
  static int points_buf_size = 0;
  /**
   * Integer screen x coordinates of the polygon being drawn, followed by a copy of the first
   * point; each pyDraw call overwrites it and may later shift entries down in place for tails and
   * excluded segments.
   */
  static int[] x_points_buf;
  /**
   * Integer screen y coordinates kept in step with x_points_buf, index for index.
   */
  static int[] y_points_buf;

  /**
   * Four diamond vertices written by DrawDiamond in the order left, y+h, right, y-h; the shared
   * array means a diamond's coordinates are only valid until the next DrawDiamond call.
   */
  static int[] pt_array_x = new int[4];
  static int[] pt_array_y = new int[4];

  // Grid rounding steps; the trailing 0 terminates the search.
  static int[] round_array = { 1, 2, 4, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 0 };

  /**
   * Converts a floating box into an integer rectangle grown by border_width on every side, with
   * inclusive edges so width and height get +1. Example: box (10.7, 5) to (20.2, 8), border 1: r.x
   * = (int)9.7 = 9, r.width = (int)21.2 - 9 + 1 = 13, r.y = 4, r.height = (int)9 - 4 + 1 = 6.
   */
  static void SetIntRectFromBox(Rectangle r, GlgCube box, double border_width)
  {
    // A quarter of Integer.MAX_VALUE leaves room for the border and for the right edge minus the
    // left edge to stay within int; outside that range the double branch below is used.
    if (box.p1.x > -(Integer.MAX_VALUE / 4) && box.p1.x < Integer.MAX_VALUE / 4 &&
        box.p2.x > -(Integer.MAX_VALUE / 4) && box.p2.x < Integer.MAX_VALUE / 4 &&
        box.p1.y > -(Integer.MAX_VALUE / 4) && box.p1.y < Integer.MAX_VALUE / 4 &&
        box.p2.y > -(Integer.MAX_VALUE / 4) && box.p2.y < Integer.MAX_VALUE / 4)
    {
      r.x = (int)(box.p1.x - border_width);
      r.y = (int)(box.p1.y - border_width);
      // Width is the truncated right edge minus the truncated left edge, so both edges are
      // truncated the same way before the inclusive +1.
      r.width = (int)(box.p2.x + border_width) - r.x + 1;
      r.height = (int)(box.p2.y + border_width) - r.y + 1;
    }
    else  // some coordinates are too big.
    {
      // Here the size is computed in doubles from the raw corners so that a huge span does not
      // overflow int before it is clamped.
      double x1 = box.p1.x - border_width;
      double y1 = box.p1.y - border_width;
      double width = (box.p2.x - box.p1.x) + 2 * border_width + 1;
      double height = (box.p2.y - box.p1.y) + 2 * border_width + 1;

      // Each coordinate is clamped into the int range; a left edge below Integer.MIN_VALUE becomes
      // Integer.MIN_VALUE.
      r.x = (int)( x1 > Integer.MIN_VALUE ? x1 : Integer.MIN_VALUE );
      r.x = ( r.x < Integer.MAX_VALUE ? r.x : Integer.MAX_VALUE );
      r.y = (int)( y1 > Integer.MIN_VALUE ? y1 : Integer.MIN_VALUE );
      r.y = ( r.y < Integer.MAX_VALUE ? r.y : Integer.MAX_VALUE );
      // A width or height larger than Integer.MAX_VALUE is stored as Integer.MAX_VALUE.
      r.width = (int)( width < Integer.MAX_VALUE ? width : Integer.MAX_VALUE );
      r.height = (int)( height < Integer.MAX_VALUE ? height : Integer.MAX_VALUE );
    }
  }

  // Returns true if an object can't be drawn due to its being too large.
  //
  static boolean obBoxTooBig(GlgCube box)
  {
    // Tests the top-left corner and the inclusive size against the open int range; a box with p2
    // left of p1 fails too, e.g. p1.x = 5, p2.x = 3 gives width -1 and the method returns true. A
    // NaN coordinate fails every comparison, so it also yields true.
    double x = box.p1.x, y = box.p1.y;
    double width = (box.p2.x - box.p1.x) + 1;
    double height = (box.p2.y - box.p1.y) + 1;

    return !(x > Integer.MIN_VALUE && x < Integer.MAX_VALUE && y > Integer.MIN_VALUE && y < Integer.MAX_VALUE &&
             width > 0 && width < Integer.MAX_VALUE && height > 0 && height < Integer.MAX_VALUE);
  }

/*----------------------------------------------------------------------*/

  static int ptDraw(GlgObject ob, GlgMessage draw_message)
  {
    // Draws one marker at its transformed point: first the filled shapes selected by draw_type
    // bits (square 4, circle 0x10, diamond 0x80), then the edge shapes (square edge 2, plus 1,
    // circle edge 8, diamond edge 0x40, dot 0x20), so edges paint over fills and several bits can
    // stack. Every return path yields 1.
    GlgObject screen = ((GlgViewport) ((GlgViewported) ob).viewport).screen;

    // The marker size is truncated to whole pixels; below 1 nothing is drawn.
    int dim1 = (int)(((GlgDDataPoint) ((GlgMarker) ob).size_obj).xf_value);
    if(dim1 < 1)
      return 1;

    GlgObject color1, color2;
    int dx = 0, dy = 0;
    // The shadow branch reads the rendering attributes without a null check, so a shadow pass
    // requires extensions to be set.
    boolean shadow = ((GlgBaseDrawMessage) draw_message).shadow;

    if(!shadow)
    {
      color1 = ((GlgMarker) ob).edge_color_obj;
      color2 = ((GlgMarker) ob).fill_color_obj;
    }
    else
    {
      color1 = ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_color_obj;
      color2 = color1;
      dx = (int)(((GlgGDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_offset_obj).xf_value.x);
      // The y part of the shadow offset is negated, so a positive offset y moves the shadow up on
      // a screen whose y grows downward.
      dy = -(int)(((GlgGDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_offset_obj).xf_value.y);
    }

    int draw_type = (int)(((GlgDDataPoint) ((GlgMarker) ob).draw_type_obj).xf_value);
    GlgPoint point = ((GlgGDataPoint) ((GlgMarker) ob).pdata_obj).xf_value;

    // Screen position, rounded down, with the shadow offset.
    int x = (int)(point.x >= 0. ? (int) point.x : Math.floor(point.x)) + dx;
    // Non-negative values truncate and negative values take the floor, so both round down: -2.3
    // becomes -3, where a plain cast would give -2.
    int y = (int)(point.y >= 0. ? (int) point.y : Math.floor(point.y)) + dy;

    // Filled square (4), filled circle (0x10) or filled diamond (0x80).
    if((draw_type & 4) != 0 ||
       (draw_type & 0x10) != 0 ||
       (draw_type & 0x80) != 0)
    {
      // Fill amount and gradient type, if rendering attributes are present.
      double fill_amount = 1.;
      // gtype 0 means no gradient; with no extensions the fill is full and gradient-free, which
      // leads to the plain fill branch.
      int gtype = 0;
      if(((GlgDrawable) ob).extensions != null)
      {
        fill_amount = ((GlgDDataPoint)
           ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).fill_amount_obj).xf_value;
        gtype = (int) ((GlgDDataPoint)
           ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).grad_type_obj).xf_value;
      }

      // Gradient or partial fill via Java2D.
      if(((gtype != 0 && !shadow) || !(fill_amount >= 1.)) &&
          GlgGlobal.graphics2D && GlgJava2D.IsGraphics2D(screen))
      {
        // The Java2D branch is entered for a gradient outside shadow mode or when fill_amount is
        // below 1 (also for NaN, since the test is negated); inside it nothing is filled for a
        // shadow or for a fill_amount of 0 or less.
        if(fill_amount > 0. && !shadow)
        {
          // Shape code handed to GlgXGradient: 99 for the circle bit, 100 for the diamond bit, 98
          // otherwise; when several fill bits are set the circle takes precedence.
          int shape_type;
          if((draw_type & 0x10) != 0)
            shape_type = 99;
          else if((draw_type & 0x80) != 0)
            shape_type = 100;
          else
            shape_type = 98;

          // is_clip is only read from a message with index 37, the GlgDrawMessage kind; any other
          // message counts as not clipped.
          boolean is_clip = (draw_message.index == 37 && ((GlgDrawMessage) draw_message).is_clip);

          // The native gradient path needs a full fill, gradient types 2 to 5 and a non-PostScript
          // stream; anything else falls to the clip mask path.
          if(fill_amount >= 1. && GlgGlobal.native_gradient && gtype >= 2 && gtype <= 5 &&
               ((GlgScreen) screen).stream_type != 2)
          {
            // If native JDK gradient supported, call it.
            if(gtype != 4 && gtype != 5)
              GlgXGradient.GradientFill(screen, ob, false, x - dim1/2, y - dim1/2, dim1,
                                        shape_type);
            else // gradient types 4 and 5 are drawn with a clip
            {
              // Types 4 and 5 are filled between InitClip and ResetClip so the gradient stays
              // inside the marker shape.
              GlgXGradient.InitClip(screen, ob, is_clip);
              GlgXGradient.GradientFill(screen, ob, false, x - dim1/2, y - dim1/2, dim1,
                                        shape_type);
              GlgXGradient.ResetClip(screen, is_clip);
            }
          }
          else // use clip mask
          {
            // Order matters: the clip is initialised, the marker shape is drawn into it, the clip
            // is bound to the object, the gradient is filled with the clip flag set and zero
            // geometry, then the clip is reset; filling before SetClipToObject would not be
            // limited to the shape.
            GlgXGradient.InitClip(screen, ob, is_clip);
            GlgXGradient.DrawClip(screen, ob, null, null, dim1, x, y, null, shape_type, 0);
            GlgXGradient.SetClipToObject(screen, ob);
            GlgXGradient.GradientFill(screen, ob, true, 0, 0, 0, 0);
            GlgXGradient.ResetClip(screen, is_clip);
          }
        }
      }
      else // plain fill
      {
        // The plain fill uses color2, which is the fill color or, in shadow mode, the shadow
        // color, at full coefficient.
        GlgXScreen.scChangeColor(screen, color2, 1., ob);

        // Each fill bit draws its own shape; clearing double_buffer_flush_empty before drawing
        // records on the screen that this pass produced output.
        if((draw_type & 4) != 0)
        {
          ((GlgScreen) screen).double_buffer_flush_empty = false;

          // Types 0 and 1 use the rounded integer centre; PostScript type 2 receives the unrounded
          // point, so its output can sit up to a pixel away from the screen version.
          switch(((GlgScreen) screen).stream_type)
          {
          case 0:  case 1:
            ((GlgScreen) screen).drawable.fillRect(x - dim1/2, y - dim1/2, dim1, dim1);
          break;
          case 2:
            // For PostScript the half size is still the integer dim1/2: dim1 = 5 places the square
            // 2 units left and up of the point.
            GlgPostScript.PSFillRectD(((GlgStaticDrawMessage) draw_message).ps_stream, point.x - dim1/2,
                                                                                       point.y - dim1/2, dim1, dim1);
          break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
          }
        }

        if((draw_type & 0x10) != 0)
        {
          ((GlgScreen) screen).double_buffer_flush_empty = false;

          switch(((GlgScreen) screen).stream_type)
          {
          case 0:  case 1:
            ((GlgScreen) screen).drawable.fillOval(x - dim1/2, y - dim1/2, dim1, dim1);
          break;
          case 2:
            GlgPostScript.PSFillArcD(((GlgStaticDrawMessage) draw_message).ps_stream, point.x - dim1/2,
                                                                                      point.y - dim1/2,
                                                                                      dim1, dim1, 0., 360.*64);
          break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
          }
        }

        if((draw_type & 0x80) != 0)
        {
          ((GlgScreen) screen).double_buffer_flush_empty = false;

          switch(((GlgScreen) screen).stream_type)
          {
          case 0:  case 1:
            // DrawDiamond centres the shape on x, y using the same width and height.
            DrawDiamond(screen, x, y, dim1, dim1, true);
          break;
          case 2:
            DrawDiamond(screen, point.x, point.y, dim1, dim1, true);
          break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
          }
        }
      }
    }

    // Set the edge color and default line attributes for edge drawing.
    if((draw_type & ~0x94) != 0)
    {
      // This block runs when any bit outside the three fill bits 0x04, 0x10 and 0x80 (mask 0x94)
      // is set; thickness 0 and line type 0 are forced so every edge shape uses the default pen.
      GlgXScreen.scChangeColor(screen, color1, 1., ob);
      if(GlgGlobal.graphics2D)
      {
        if(((GlgScreen) screen).curr_thickness != 0)
          scSetGCThickness(screen, 0);
        if(((GlgScreen) screen).curr_line_type != 0)
          scSetGCLineType(screen, 0);
        // Applies the pen change once, only if one of the two setters above raised
        // line_attributes_change.
        scChangeLineAttributes(screen);
      }
    }

    // drawRect covers width + 1 pixels in AWT, so passing dim1 - 1 makes the outline span the same
    // dim1 pixels as the filled square.
    if((draw_type & 2) != 0)  // square edge
    {
      ((GlgScreen) screen).double_buffer_flush_empty = false;

      switch(((GlgScreen) screen).stream_type)
      {
      case 0:  case 1:
        ((GlgScreen) screen).drawable.drawRect(x - dim1/2, y - dim1/2, dim1 - 1, dim1 - 1);
      break;
      case 2:
        GlgPostScript.PSDrawRectD(((GlgStaticDrawMessage) draw_message).ps_stream, point.x - dim1/2,
        point.y - dim1/2, dim1, dim1);
      break;
      default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
      }

    }

    // The arms run from x - dim1/2 to x + (dim1 - 1)/2: dim1 = 7 spans x-3 to x+3, dim1 = 6 spans
    // x-3 to x+2, six pixels either way.
    if((draw_type & 1) != 0)  // plus
    {
      ((GlgScreen) screen).double_buffer_flush_empty = false;

      switch(((GlgScreen) screen).stream_type)
      {
      case 0:  case 1:
        ((GlgScreen) screen).drawable.drawLine(x - dim1/2, y, x + (dim1 - 1)/2, y);
        ((GlgScreen) screen).drawable.drawLine(x, y - dim1/2, x, y + (dim1 - 1)/2);
      break;
      case 2:
        GlgPostScript.PSDrawLineD(((GlgStaticDrawMessage) draw_message).ps_stream, point.x - dim1/2, point.y,
                                                                                   point.x + dim1/2, point.y);
        GlgPostScript.PSDrawLineD(((GlgStaticDrawMessage) draw_message).ps_stream, point.x, point.y - dim1/2,
                                                                                   point.x, point.y + dim1/2);
      break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
      }
    }

    // drawOval also covers width + 1 pixels, so dim1 - 1 matches the filled circle's extent.
    if((draw_type & 8) != 0)  // circle edge
    {
      ((GlgScreen) screen).double_buffer_flush_empty = false;

      switch(((GlgScreen) screen).stream_type)
      {
      case 0:  case 1:
        ((GlgScreen) screen).drawable.drawOval(x - dim1/2, y - dim1/2, dim1 - 1, dim1 - 1);
      break;
      case 2:
        GlgPostScript.PSDrawArcD(((GlgStaticDrawMessage) draw_message).ps_stream, point.x - dim1/2,
        point.y - dim1/2, dim1 - 1, dim1 - 1, 0., 360.*64);
      break;
      default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
      }
    }

    if((draw_type & 0x40) != 0)  // diamond edge
    {
      ((GlgScreen) screen).double_buffer_flush_empty = false;

      switch(((GlgScreen) screen).stream_type)
      {
      case 0:  case 1:
        DrawDiamond(screen, x, y, dim1, dim1, false);
      break;
      case 2:
        DrawDiamond(screen, point.x, point.y, dim1, dim1, false);
      break;
      default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
      }
    }

    // The dot is drawn last; a return inside it ends the method without skipping any other shape.
    if((draw_type & 0x20) != 0)  // dot
    {
      ((GlgScreen) screen).double_buffer_flush_empty = false;

      // Large dots are circles of about half the marker size: dim1 = 21 gives an offset of 5 and a
      // diameter of 21*2/4 + 1 = 11.
      if(dim1 >= 21)
      {
        switch(((GlgScreen) screen).stream_type)
        {
        case 0:  case 1:
          ((GlgScreen) screen).drawable.fillOval(x - dim1/4, y - dim1/4, dim1*2/4 + 1, dim1*2/4 + 1);
        break;
        case 2:
          GlgPostScript.PSFillArcD(((GlgStaticDrawMessage) draw_message).ps_stream,
              point.x - dim1/4, point.y - dim1/4, dim1*2/4 + 1, dim1*2/4 + 1, 0., 360.*64);
        break;
        default:
          GlgGlobal.ErrorHandler("Invalid default case.", true);
        }
      }
      else
      {
        ((GlgScreen) screen).double_buffer_flush_empty = false;

        // Markers smaller than 5 pixels get no dot.
        if(dim1 < 5)
          return 1;

        // Fill an inner square
        int d;
        // d is the margin left around the inner square. dim1 = 8 gives d = 1, dl = 2, dim2 = 4;
        // dim1 = 14 gives d = 3, dl = 4, dim2 = 6; dim1 = 20 gives d = 5, dl = 6, dim2 = 8.
        if(dim1 < 10)
          d = 1;
        else
          d = (dim1 - 5) / 3;

        int dl = d + 1;
        int dim2 = dim1 - 2 - 2*d;

        switch(((GlgScreen) screen).stream_type)
        {
        case 0:  case 1:
          ((GlgScreen) screen).drawable.fillRect(x - dim1/2 + dl, y - dim1/2 + dl, dim2, dim2);
          break;
        case 2:
          GlgPostScript.PSFillRectD(((GlgStaticDrawMessage) draw_message).ps_stream,
            point.x - dim1/2 + dl, point.y - dim1/2 + dl, dim2, dim2);
          break;
        default:
          GlgGlobal.ErrorHandler("Invalid default case.", true);
        }
      }
    }

    return 1;
  }


  /**
   * Draws a polygon or polyline for the drawable streams: fill, then edge, then arrow heads, so
   * the edge covers the fill border and arrows lie on top. Fewer than two points draw nothing,
   * exactly two draw one line, three or more take the fill and edge path. Every return yields 0;
   * the PostScript stream is handled by pyPSDraw, which delegates other stream types here.
   */
  static int pyDraw(GlgObject ob, GlgMessage draw_message)
  {
    boolean shadow;

    GlgObject screen = ((GlgViewport) ((GlgViewported) ob).viewport).screen;

    GlgObject edge_color, fill_color;
    int dx = 0, dy = 0;

    shadow = ((GlgBaseDrawMessage) draw_message).shadow;

    if(!shadow)
    {
      edge_color = ((GlgPolygon) ob).edge_color;
      fill_color = ((GlgPolygon) ob).fill_color;
    }
    else
    {
       edge_color = ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_color_obj;
       fill_color = edge_color;
       dx = (int)(((GlgGDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_offset_obj).xf_value.x);
       dy = -(int)(((GlgGDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_offset_obj).xf_value.y);
    }

    GlgObject pt_array = ((GlgPolygon) ob).pt_array;
    // Number of vertices; the shared buffers hold one slot more for the closing copy of the first
    // point.
    int array_size = ((GlgDynArray) pt_array).size;
    // Thickness is truncated; 0 means no edge is drawn.
    int line_thick = (int)(((GlgDDataPoint) ((GlgPolygon) ob).thickness).xf_value);
    int line_type = (int)(((GlgDDataPoint) ((GlgPolygon) ob).line_type).xf_value);

    if(array_size >= 3)
    {
      // fill_type bits: 1 - outline, 2 - fill
      int fill_type = (int)(((GlgDDataPoint) ((GlgPolygon) ob).fill_type).xf_value);
      // Without the fill bit and with zero thickness nothing would show, so the method returns
      // before converting any point.
      if(fill_type == 0 || (line_thick == 0 && (fill_type & 2) == 0))
        return 0;  // no visible features

      // open_type: 0 - closed, 2 - tailed, otherwise open
      int open_type = (int)(((GlgDDataPoint) ((GlgPolygon) ob).open_type).xf_value);
      // exclude_segment names a segment k, joining points k and k+1, left out of the edge; a
      // negative value means none.
      int exclude_segment = ((GlgPolygon) ob).exclude_segment;
      int tail_number = ((GlgPolygon) ob).tail_number;
      // tail_number is clamped to 0 .. array_size - 2: with 5 points a tail of 10 becomes 3.
      if(tail_number <= 0)
        tail_number = 0;
      else
      if(tail_number > array_size - 2)
        tail_number = array_size - 2;

      // Growth rounds up to a multiple of 256: p_size = 300 gives ((299)/256 + 1)*256 = 512 slots.
      int i, p_size = array_size+1;  // 1 for the extra point
      if(points_buf_size < p_size)
      {
        points_buf_size = ((p_size-1)/256+1)*256;
        x_points_buf = new int[points_buf_size];
        y_points_buf = new int[points_buf_size];
      }

      GlgPoint point;

      // Each point is rounded down as in ptDraw and shifted by the shadow offset.
      for(i = 0; i < array_size; i++)
      {
        point = ((GlgGDataPoint) ((GlgDynArray) pt_array).array[i]).xf_value;

        x_points_buf[i] = (int)(point.x >= 0. ? (int) point.x : Math.floor(point.x)) + dx;
        y_points_buf[i] = (int)(point.y >= 0. ? (int) point.y : Math.floor(point.y)) + dy;
      }

      // After the loop i equals array_size, so the first point is copied into the extra slot and a
      // polyline of array_size + 1 points closes the shape.
      x_points_buf[i] = x_points_buf[0];
      y_points_buf[i] = y_points_buf[0];
      i++;  // add the extra point

      // Bit 2 of fill_type requests the interior fill.
      if((fill_type & 2) != 0)
      {
        // Fill amount and gradient type, if rendering attributes are present.
        double fill_amount = 1.;
        int gtype = 0;
        // Same gradient and fill-amount lookup as ptDraw, with the same defaults when extensions
        // is null.
        if(((GlgDrawable) ob).extensions != null)
        {
          fill_amount = ((GlgDDataPoint)
             ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).fill_amount_obj).xf_value;
          gtype = (int) ((GlgDDataPoint)
             ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).grad_type_obj).xf_value;
        }

        // Gradient or partial fill via Java2D.
        if(GlgGlobal.graphics2D && ((0 != gtype && !shadow) || !(fill_amount >= 1.)) &&
           GlgJava2D.IsGraphics2D(screen))
        {
          // A shadow or a fill_amount of 0 or less leaves the interior unfilled in this branch.
          if(fill_amount > 0. && !shadow)
          {
            boolean is_clip = (draw_message.index == 37 && ((GlgDrawMessage) draw_message).is_clip);

            if(fill_amount >= 1. &&
               GlgGlobal.native_gradient && gtype >= 2 && gtype <= 5 &&
               ((GlgScreen) screen).stream_type != 2)
            {
              // If native JDK gradient supported, call it.
              if(gtype != 4 && gtype != 5)
                GlgXGradient.GradientFill(screen, ob, false, 0, 0, array_size, 0);
              else // gradient types 4 and 5 are drawn with a clip
              {
                // Gradient types 4 and 5 are wrapped in a clip so the fill stays inside the
                // polygon.
                GlgXGradient.InitClip(screen, ob, is_clip);
                GlgXGradient.GradientFill(screen, ob, false, 0, 0, array_size, 0);
                GlgXGradient.ResetClip(screen, is_clip);
              }
            }
            else // use clip mask
            {
              // Clip mask path: the rounded points in the shared buffers form the clip shape, then
              // the gradient fills through it.
              GlgXGradient.InitClip(screen, ob, is_clip);
              GlgXGradient.DrawClip(screen, ob, x_points_buf, y_points_buf, array_size, 0, 0, null, 0, 0);
              GlgXGradient.SetClipToObject(screen, ob);
              GlgXGradient.GradientFill(screen, ob, true, 0, 0, 0, 0);
              GlgXGradient.ResetClip(screen, is_clip);
            }
          }
        }
        else // plain fill
        {
          // The fill color is scaled by the polygon's cos_a, the same coefficient the edge uses
          // below; arrow heads use 1.
          GlgXScreen.scChangeColor(screen, fill_color, ((GlgPolygon) ob).cos_a, ob);

          ((GlgScreen) screen).double_buffer_flush_empty = false;
          // Width of the pen used for the thin outline drawn around a plain fill.
          int fill_width = 1;

          switch(((GlgScreen) screen).stream_type)
          {
          case 0:  case 1:
            ((GlgScreen) screen).drawable.fillPolygon(x_points_buf, y_points_buf, array_size);

            // Outline the fill unless a solid closed edge is drawn below.

            if((fill_type & 1) == 0 ||
               line_thick <= 0 ||
               line_type % 32 != 0 ||
               open_type != 0 ||
               tail_number != 0)
            {
              // The outline uses a solid pen of width 1 over array_size + 1 points so it closes on
              // the first vertex; a line_type whose value modulo 32 is nonzero also triggers it.
              if(GlgGlobal.graphics2D)
              {
                if(fill_width != ((GlgScreen) screen).curr_thickness)
                  scSetGCThickness(screen, fill_width);
                if(((GlgScreen) screen).curr_line_type != 0)
                  scSetGCLineType(screen, 0);
                scChangeLineAttributes(screen);
              }
              ((GlgScreen) screen).drawable.drawPolyline(x_points_buf, y_points_buf, array_size+1);
            }
            break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
          }
        }
      }

      // Bit 1 of fill_type requests the edge, which needs a positive thickness.
      if((fill_type & 1) != 0 && line_thick > 0)
      {
        int line_points_number, first_point_number;

        // Selects the run of points to stroke. Closed (0): all points from 0. Tailed (2):
        // tail_number + 2 points starting at array_size - tail_number - 1; with 6 points and tail
        // 2 that is indices 3..6, where 6 is the closing copy of point 0. Other values: the first
        // array_size - tail_number points.
        switch(open_type)
        {
        case 0:
          line_points_number = array_size;
          first_point_number = 0;
          break;
        case 2:
          line_points_number = tail_number + 2;
          first_point_number = array_size - tail_number - 1;
          break;
        default:
          line_points_number = array_size - tail_number;
          first_point_number = 0;
        }

        // Draw edge

        GlgXScreen.scChangeColor(screen, edge_color, ((GlgPolygon) ob).cos_a, ob);
        if(GlgGlobal.graphics2D)
        {
          if(line_thick != ((GlgScreen) screen).curr_thickness)
            scSetGCThickness(screen, line_thick);
          if(line_type != ((GlgScreen) screen).curr_line_type)
            scSetGCLineType(screen, line_type);
          scChangeLineAttributes(screen);
        }

        ((GlgScreen) screen).double_buffer_flush_empty = false;

        switch(((GlgScreen) screen).stream_type)
        {
          case 0:  case 1:

            // The tail is shifted to the front so the draw calls can start at index 0; copying
            // upward from larger indices never overwrites a value still to be read.
            if(first_point_number != 0)  /* a tail */
            {
              for(i = 0; i < line_points_number; i++)
              {
                x_points_buf[i] = x_points_buf[i + first_point_number];
                y_points_buf[i] = y_points_buf[i + first_point_number];
              }
            }

            // When the excluded segment lies in the drawn run, the edge is split into the part up
            // to its start point and the part from its end point.
            if(exclude_segment >= 0 && exclude_segment >= first_point_number &&
               exclude_segment < first_point_number + line_points_number)
            {
                if(exclude_segment - first_point_number > 0)
                    ((GlgScreen) screen).drawable.drawPolyline(x_points_buf, y_points_buf, exclude_segment + 1 - first_point_number);

                // Example with first_point_number 0, six points and exclude_segment 2: the first
                // polyline covers points 0..2, then line_points_number2 = 6 - 3 = 3 and offset 3
                // move points 3..5 to the front, so the segment between points 2 and 3 is skipped.
                // An excluded first segment skips the first polyline.
                int line_points_number2 = line_points_number - (exclude_segment + 1 - first_point_number);
                if(line_points_number2 >= 2)
                {
                  int offset = exclude_segment + 1 - first_point_number;

                  for(i = 0; i < line_points_number2; i++)
                  {
                    x_points_buf[i] = x_points_buf[i + offset];
                    y_points_buf[i] = y_points_buf[i + offset];
                  }

                  ((GlgScreen) screen).drawable.drawPolyline(x_points_buf, y_points_buf, line_points_number2);
                }
            }
            else
            {
              // drawPolygon joins the last point back to the first itself; the open and tailed
              // runs stay open.
              if(open_type == 0)
                ((GlgScreen) screen).drawable.drawPolygon(x_points_buf, y_points_buf, line_points_number);
              else
                ((GlgScreen) screen).drawable.drawPolyline(x_points_buf, y_points_buf, line_points_number);
            }
            break;
          default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
          }
      }
    } // array_size >= 3
    else if(array_size >= 2)
    {
      /* Draw vector */

      if(line_thick > 0)
      {
        // A two-point object becomes a single line in the edge color with the polygon's thickness
        // and line type.
        GlgXScreen.scChangeColor(screen, edge_color, ((GlgPolygon) ob).cos_a, ob);
        if(GlgGlobal.graphics2D)
        {
          if(line_thick != ((GlgScreen) screen).curr_thickness)
            scSetGCThickness(screen, line_thick);
          if(line_type != ((GlgScreen) screen).curr_line_type)
            scSetGCLineType(screen, line_type);
          scChangeLineAttributes(screen);
        }

        GlgObject pt1, pt2;

        pt1 = (GlgObject) ((GlgDynArray) pt_array).array[0];
        pt2 = (GlgObject) ((GlgDynArray) pt_array).array[1];

        // Both endpoints are rounded down and shifted by the shadow offset, as for the polygon
        // points.
        int x1 = (int)(((GlgGDataPoint) pt1).xf_value.x >= 0. ? (int) ((GlgGDataPoint) pt1).xf_value.x
                       : Math.floor(((GlgGDataPoint) pt1).xf_value.x)) + dx;
        int y1 = (int)(((GlgGDataPoint) pt1).xf_value.y >= 0. ? (int) ((GlgGDataPoint) pt1).xf_value.y
                       : Math.floor(((GlgGDataPoint) pt1).xf_value.y)) + dy;
        int x2 = (int)(((GlgGDataPoint) pt2).xf_value.x >= 0. ? (int) ((GlgGDataPoint) pt2).xf_value.x
                       : Math.floor(((GlgGDataPoint) pt2).xf_value.x)) + dx;
        int y2 = (int)(((GlgGDataPoint) pt2).xf_value.y >= 0. ? (int) ((GlgGDataPoint) pt2).xf_value.y
                       : Math.floor(((GlgGDataPoint) pt2).xf_value.y)) + dy;

        ((GlgScreen) screen).double_buffer_flush_empty = false;

        switch(((GlgScreen) screen).stream_type)
        {
        case 0:  case 1:
          ((GlgScreen) screen).drawable.drawLine(x1, y1, x2, y2);
        break;
        default:
          GlgGlobal.ErrorHandler("Invalid default case.", true);
        }
      } // if line_thick > 0
    } // array_size >= 2
    else
      return 0;

    // Arrow heads need rendering attributes, an object type other than 15 and a nonzero arrow
    // type; they use the edge color at full coefficient with a solid pen of the line thickness.
    if(((GlgDrawable) ob).extensions != null && ob.type != 15 && (int)(((GlgDDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).arrow_type_obj).xf_value) != 0)
    {
      GlgXScreen.scChangeColor(screen, edge_color, 1., ob);
      if(GlgGlobal.graphics2D)
      {
        if(line_thick != ((GlgScreen) screen).curr_thickness)
          scSetGCThickness(screen, line_thick);

        if(((GlgScreen) screen).curr_line_type != 0)
          scSetGCLineType(screen, 0);
        scChangeLineAttributes(screen);
      }

      // The shadow offset is passed on so shadow arrows move with the shadow outline.
      DrawArrows(ob, dx, dy);
    }

    return 0;
  }

/*----------------------------------------------------------------------*/

  static int pyPSDraw(GlgObject ob, GlgMessage draw_message)
  {
    // Non-PostScript streams are drawn by pyDraw.

    GlgObject screen = ((GlgViewport) ((GlgViewported) ob).viewport).screen;
    // Draws a polygon into the PostScript stream (type 2) and passes every other stream type to
    // pyDraw. The geometry is read by GlgPostScript from the object with the shadow offset, rather
    // than from the shared buffers. Every return yields 0.
    if(((GlgScreen) screen).stream_type != 2)
    {
      pyDraw(ob, draw_message);
      return 0;
    }

    int fill_type = (int)(((GlgDDataPoint) ((GlgPolygon) ob).fill_type).xf_value);
    int line_type = (int)(((GlgDDataPoint) ((GlgPolygon) ob).line_type).xf_value);
    int line_thick = (int)(((GlgDDataPoint) ((GlgPolygon) ob).thickness).xf_value);
    int array_size = ((GlgDynArray) ((GlgPolygon) ob).pt_array).size;
    // Edges and arrows need two points; the fill below needs more than two.
    if(array_size < 2)
      return 0;

    GlgObject edge_color, fill_color;
    boolean shadow = ((GlgBaseDrawMessage) draw_message).shadow;
    int dx = 0, dy = 0;

    // Shadow mode reads the rendering attributes without a null check, as in pyDraw.
    if(!shadow)
    {
      edge_color = ((GlgPolygon) ob).edge_color;
      fill_color = ((GlgPolygon) ob).fill_color;
    }
    else
    {
      edge_color = ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_color_obj;
      fill_color = edge_color;
      dx = (int)(((GlgGDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_offset_obj).xf_value.x);
      dy = -(int)(((GlgGDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).shadow_offset_obj).xf_value.y);
    }

    if((fill_type & 2) != 0 && array_size > 2)
    {
      // Fill amount and gradient type, if rendering attributes are present.
      double fill_amount = 1.;
      int gtype = 0;
      if(((GlgDrawable) ob).extensions != null)
      {
        fill_amount = ((GlgDDataPoint)
             ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).fill_amount_obj).xf_value;
        gtype = (int) ((GlgDDataPoint)
           ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).grad_type_obj).xf_value;
      }

      // Gradient or partial fill via Java2D.
      if(GlgGlobal.graphics2D && ((0 != gtype && !shadow) || !(fill_amount >= 1.)))
      {
        // This gradient path uses the clip mask sequence only; DrawClip gets no buffers and a size
        // of 0, leaving the shape to be taken from the object itself.
        if(fill_amount > 0. && !shadow)
        {
          GlgXGradient.InitClip(screen, ob, false);
          GlgXGradient.DrawClip(screen, ob, null, null, 0, 0, 0, null, 0, 0);
          GlgXGradient.SetClipToObject(screen, ob);
          GlgXGradient.GradientFill(screen, ob, true, 0, 0, 0, 0);
          GlgXGradient.ResetClip(screen, false);
        }
      }
      else // plain fill
      {
        // Fill

        GlgXScreen.scChangeColor(screen, fill_color, ((GlgPolygon) ob).cos_a, ob);

        // Plain PostScript fill of the polygon, offset by dx, dy.
        GlgPostScript.PSpyDrawFill(((GlgStaticDrawMessage) draw_message).ps_stream, ob, dx, dy);

     }
   }

    // The edge uses the polygon's thickness and line type; the setters also emit the PostScript
    // width and dash settings.
    if((fill_type & 1) != 0 && line_thick > 0)
    {
      GlgXScreen.scChangeColor(screen, edge_color, ((GlgPolygon) ob).cos_a, ob);
      if(GlgGlobal.graphics2D)
      {
        if(line_thick != ((GlgScreen) screen).curr_thickness)
          scSetGCThickness(screen, line_thick);
        if(line_type != ((GlgScreen) screen).curr_line_type)
          scSetGCLineType(screen, line_type);
        scChangeLineAttributes(screen);
      }

      // Outline

      GlgPostScript.PSpyDrawEdge(((GlgStaticDrawMessage) draw_message).ps_stream, ob, dx, dy);

    }

    // Arrow heads are added after fill and edge, with a solid pen of the line thickness, under the
    // same conditions as in pyDraw.
    if(((GlgDrawable) ob).extensions != null && ob.type != 15 && (int)(((GlgDDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).arrow_type_obj).xf_value) != 0)
    {
      GlgXScreen.scChangeColor(screen, edge_color, 1., ob);
      if(GlgGlobal.graphics2D)
      {
        if(line_thick != ((GlgScreen) screen).curr_thickness)
          scSetGCThickness(screen, line_thick);

        if(((GlgScreen) screen).curr_line_type != 0)
          scSetGCLineType(screen, 0);
        scChangeLineAttributes(screen);
      }

      DrawArrows(ob, dx, dy);
    }

    return 0;
  }

  /*--------------------------------------------------------------*/

  static void DrawArrows(GlgObject ob, int dx, int dy)
  {
    // The low four bits choose placement and the high four bits carry the style passed to
    // DrawOneArrow (bit 2 filled, bit 1 outlined). Example: 0x23 draws filled heads at both ends;
    // placement values other than 1..5 draw nothing.
    int type = (int)(((GlgDDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).arrow_type_obj).xf_value);
    int type2 = (type & 0xF0) >> 4;

    switch(type & 0x0F)
    {

    case 1:  // at the start
      // Arguments are position along the path, offset of the tip as a fraction of the head length,
      // and direction: -1 points the head back toward the start, +1 forward.
      DrawOneArrow(ob, 0., 0.,  -1., type2, dx, dy);
    break;
    case 2:  // at the end
      DrawOneArrow(ob, 1., 0., 1., type2, dx, dy);
    break;
    case 3:  // at both ends
      DrawOneArrow(ob, 0., 0.,  -1., type2, dx, dy);
      DrawOneArrow(ob, 1., 0., 1., type2, dx, dy);
    break;
    case 4:  // in the middle, forward
      DrawOneArrow(ob, .5, .5, 1., type2, dx, dy);
    break;
    case 5:  // in the middle, backward
      DrawOneArrow(ob, .5, -.5, -1., type2, dx, dy);
    break;

    default: ;
    }
  }
/*----------------------------------------------------------*/

  // position: 0. for start, 1. for end, 0.5 for middle

  static void DrawOneArrow(GlgObject ob, double position, double edge_offset_ratio,
                         double direction, int style, int dx, int dy)
  {
    // Finds the tip of one arrow head and the segment that sets its direction, builds an unrotated
    // three-point head in GlgGlobal.FillPtArray around the tip, and draws it filled and/or
    // outlined, rotated by the segment angle through GlgGlobal.grad_xform.
    GlgPoint point, round_point;
    GlgObject point1, point2;
    GlgObjectRef ref;

    // Both style bits may be set, giving a filled head with an outline.
    int fill_type = (style & 2) != 0 ? 1 : 0;  // filled arrow head
    int edge_type = (style & 1) != 0 ? 1 : 0;  // outlined arrow head

    GlgObject pt_array = ((GlgPolygon) ob).pt_array;
    int array_size = ((GlgDynArray) pt_array).size;

    if(array_size < 2)
      return;

    // point is taken from the shared point cache and handed back once the head corners are
    // computed.
    point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

    if(position == 0.)
    {
      // Start arrow: the tip is the first point and the direction comes from the first later point
      // that differs from it.
      ref = FindDiffPoint((GlgObject) ((GlgDynArray) pt_array).array[0], pt_array, 1, 1, array_size);
      point1 = (GlgObject) (ref.ptr);
      point2 = (GlgObject) (ref.ptr2);
      if(ref != null) { GlgUtil.FreeCacheObject(GlgGlobal.object_ref_array, ref); ref.init(); ref = null; }

      point.CopyFrom(((GlgGDataPoint) point1).xf_value);
    }
    else
    if(position == 1.)
    {
      // For a closed polygon the end arrow points into the first point, searching backwards from
      // the last point; the pair is swapped so point1 is the earlier point and the angle points
      // toward the tip.
      if((int)(((GlgDDataPoint) ((GlgPolygon) ob).open_type).xf_value) == 0)  // closed
      {
        ref = FindDiffPoint((GlgObject) ((GlgDynArray) pt_array).array[0], pt_array, array_size - 1, -1, 0);
        point2 = (GlgObject) (ref.ptr);
        point1 = (GlgObject) (ref.ptr2);
        if(ref != null) { GlgUtil.FreeCacheObject(GlgGlobal.object_ref_array, ref); ref.init(); ref = null; }
      }
      else
      {
        // For an open path the tip is the last point and the search runs backwards from the one
        // before it.
        ref = FindDiffPoint((GlgObject) ((GlgDynArray) pt_array).array[array_size - 1], pt_array, array_size - 2, -1, -1);
        point2 = (GlgObject) (ref.ptr);
        point1 = (GlgObject) (ref.ptr2);
        if(ref != null) { GlgUtil.FreeCacheObject(GlgGlobal.object_ref_array, ref); ref.init(); ref = null; }
      }

      point.CopyFrom(((GlgGDataPoint) point2).xf_value);
    }
    else
    {
      // Middle arrow: GetPathVector finds the point halfway along the path and the segment it lies
      // on, treating the path as closed when open_type is 0.
      round_point = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

      ref = ((GlgDynArray) GlgGlobal.object_ref_array).size == 0 ? new GlgObjectRef() : (GlgObjectRef) GlgUtil.GetCacheObjectFast(GlgGlobal.object_ref_array);

      GlgXform.GetPathVector(pt_array, 0, (int)((GlgDDataPoint)
          ((GlgPolygon) ob).open_type).xf_value == 0 ? 1 : 0, position, true, true, round_point, ref);

      point1 = (GlgObject) (ref.ptr);
      point2 = (GlgObject) (ref.ptr2);

      if(ref != null) { GlgUtil.FreeCacheObject(GlgGlobal.object_ref_array, ref); ref.init(); ref = null; }

      // The path position is converted with obScreenToWorld into point, which then serves as the
      // tip.
      GlgXform.obScreenToWorld(ob, round_point, point);

      if(round_point != null) { GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, round_point); round_point.init(); round_point = null; }
    }

    // The shadow offset is applied after the tip is chosen, so the head shifts without changing
    // direction.
    point.x += dx;
    point.y += dy;

    // Line thickness scales the head size in GetArrowDimensions and also decides below whether a
    // filled head gets an outline.
    double thickness = ((GlgDDataPoint) ((GlgPolygon) ob).thickness).xf_value;

    // Get arrow dimensions, make a copy to preserve the original object.

    GlgPoint dim = GlgUtil.NewPointCopy(((GlgGDataPoint) ((GlgRenderingAttr) ((GlgDrawable) ob).extensions).arrow_shape_obj).xf_value);

    // After this call dim.x is the head length along the segment and dim.y the half width of its
    // base, as the corners built below show.
    GlgUtil.GetArrowDimensions(thickness, dim);

    // The angle is in degrees; it is converted to radians before use.
    double angle = GlgUtil.GetFlatAngle(point1, point2);

    // With a nonzero angle the tip is moved along the segment and grad_xform is set to rotate
    // around the tip, so the head is built unrotated and turned at draw time; a zero angle only
    // shifts x and passes no matrix.
    if(angle != 0.)
    {
      // Example for a middle arrow: edge_offset_ratio 0.5 and dim.x 10 move the tip 5 units along
      // the segment, centring the head on the halfway point.
      double radians = angle / 180. * Math.PI;
      point.x += edge_offset_ratio * dim.x * Math.cos(radians);
      point.y += edge_offset_ratio * dim.x * Math.sin(radians);

      // Set up the rotation transformation around the arrow point.
      GlgObject data_obj = ((GlgDataPoint) ((GlgXform) GlgGlobal.grad_xform).obj1).data_obj;
      ((GlgGDataValue) data_obj).value = point;
      // Each changed value is announced with msChange before SetupObject recomputes the matrix.
      GlgMessage.msChange(data_obj);
      data_obj = ((GlgDataPoint) ((GlgXform) GlgGlobal.grad_xform).obj2).data_obj;
      ((GlgDDataValue) data_obj).value = angle;
      GlgMessage.msChange(data_obj);
      GlgUtil.SetupObject(GlgGlobal.grad_xform);
    }
    else
      point.x += edge_offset_ratio * dim.x;

    // Generate arrow filled shape points

    GlgGlobal.FillPtArray[0].x = point.x - direction * dim.x;
    // The head is built pointing along +x for direction +1: tip (100, 50) with dim (10, 4) gives
    // corners (90, 46), (100, 50), (90, 54); direction -1 mirrors the base to x = 110.
    GlgGlobal.FillPtArray[0].y = point.y - dim.y;
    GlgGlobal.FillPtArray[1].x = point.x;
    GlgGlobal.FillPtArray[1].y = point.y;
    GlgGlobal.FillPtArray[2].x = point.x - direction * dim.x;
    GlgGlobal.FillPtArray[2].y = point.y + dim.y;

    // FillPtArray now holds the coordinates, so the cached point can be returned.
    if(point != null) { GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, point); point.init(); point = null; }

    if(fill_type != 0)
    {
      // Draws the first three entries of FillPtArray as a filled polygon, rotated when the angle
      // is nonzero.
      GlgXGradient.DrawXformedPolygon(((GlgViewport) ((GlgViewported) ob).viewport).screen,
                                      angle != 0. ? ((GlgXform) GlgGlobal.grad_xform).matrix : null, 3, true);
    }

    if(edge_type != 0)
    {
      int array_size2;

      // Outline

      GlgGlobal.FillPtArray[0].y += 1;
      // For the outline the two base corners are pulled one unit toward the axis.
      GlgGlobal.FillPtArray[2].y -= 1;

      // An unfilled head is outlined as an open V of three points; a filled head gets a closed
      // four-point outline, but only when thickness is at least 2.
      if(fill_type == 0)  // don't draw a closed outline
        array_size2 = 3;
      else
      {
        if(thickness < 2)
          return;

        array_size2 = 4;
        GlgGlobal.FillPtArray[3].x = GlgGlobal.FillPtArray[0].x;
        GlgGlobal.FillPtArray[3].y = GlgGlobal.FillPtArray[0].y;
      }

      GlgXGradient.DrawXformedPolygon(((GlgViewport) ((GlgViewported) ob).viewport).screen, angle != 0. ? ((GlgXform) GlgGlobal.grad_xform).matrix : null, array_size2, false);
    }
  }

  /*----------------------------------------------------------*/

  static GlgObjectRef FindDiffPoint(GlgObject point1, GlgObject pt_array, int start_seg, int seg_step, int end_seg)
  {
    // Walks pt_array from start_seg by seg_step until a point more than 0.001 from point1 in x or
    // y is found or end_seg is reached, and returns point1 with that point in a cached
    // GlgObjectRef the caller must free. The loop body runs at least once, and after it i points
    // one step past the found point.
    GlgObject point2 = null, point3;
    int i;

    // Skip points coinciding with point1.
    for(i = start_seg; point2 == null || (i != end_seg &&
        Math.abs(((GlgGDataPoint) point1).xf_value.x - ((GlgGDataPoint) point2).xf_value.x) < 0.001 &&
        Math.abs(((GlgGDataPoint) point1).xf_value.y - ((GlgGDataPoint) point2).xf_value.y) < 0.001); i += seg_step)
    {
        point2 = (GlgObject) ((GlgDynArray) pt_array).array[i];
    }

    double precision = ((GlgDDataValue) GlgGlobal.arrow_precision).value;

    // If the found point is still within arrow_precision of point1 and the next point is not
    // within precision of it, the pair moves one step along. Example: (0,0), (0.5,0), (20,0) with
    // a precision of 2 yields (0.5,0) and (20,0) instead of the short first step.
    if(i != end_seg && point2 != null &&
       (Math.abs(((GlgGDataPoint) point1).xf_value.x - ((GlgGDataPoint) point2).xf_value.x) < precision &&
        Math.abs(((GlgGDataPoint) point1).xf_value.y - ((GlgGDataPoint) point2).xf_value.y) < precision))
    {
      point3 = (GlgObject) ((GlgDynArray) pt_array).array[i];
      if(!(Math.abs(((GlgGDataPoint) point2).xf_value.x - ((GlgGDataPoint) point3).xf_value.x) < precision &&
           Math.abs(((GlgGDataPoint) point2).xf_value.y - ((GlgGDataPoint) point3).xf_value.y) < precision))
      {
        point1 = point2;
        point2 = point3;
      }
    }

    GlgObjectRef ref = ((GlgDynArray) GlgGlobal.object_ref_array).size == 0 ? new GlgObjectRef() : (GlgObjectRef) GlgUtil.GetCacheObjectFast(GlgGlobal.object_ref_array);
    ref.ptr = point1;
    ref.ptr2 = point2;

    return ref;
  }

/*----------------------------------------------------------------------*/
   static boolean scExposeRedrawFromDoubleBuffer(GlgObject screen)
   {
     // Returns false, telling the caller to draw normally, when the screen is not double buffered
     // or its buffer is empty; otherwise it copies the buffer image to the real drawable inside
     // the visible expose area and returns true, even when that area is empty and nothing is
     // copied.
     if(!((GlgScreen) screen).double_buffering || ((GlgScreen) screen).double_buffer_empty)
       return false; // don't do the copying -- drawn as usual

     Rectangle dest_rect = ((GlgDynArray) GlgGlobal.rect_array).size == 0 ? new Rectangle() : (Rectangle) GlgUtil.GetCacheObjectFast(GlgGlobal.rect_array);

     if(ScreenRegionIntersection(screen, dest_rect))
     {
       ((GlgScreen) screen).real_drawable.setClip(dest_rect.x, dest_rect.y, dest_rect.width, dest_rect.height);

       ((GlgScreen) screen).real_drawable.drawImage(((GlgScreen) screen).double_buffer_pixmap, 0, 0, (ImageObserver) screen);

       // Clipping is reset only while a drawable exists; otherwise a warning is printed.
       if(((GlgScreen) screen).drawable == null)
       {
         System.out.println("Warning: received paint event for  destroyed widget.");
       }
       else
         scResetClipping(screen);
       // Flushes the toolkit so the copied image reaches the display.
       GlgGlobal.toolkit.sync();
     }
     // The cached rectangle is returned on both outcomes of the intersection.
     if(dest_rect != null) { GlgUtil.FreeCacheObject(GlgGlobal.rect_array, dest_rect); GlgUtil.InitRect(dest_rect); dest_rect = null; }
     return true;  // copied from the double buffer
   }

/*----------------------------------------------------------------------*/

  static boolean ScreenRegionIntersection(GlgObject screen, Rectangle dest_rect)
  {
    // Computes the area to repaint into dest_rect: the widget's visible rectangle for a
    // JComponent, or the full screen size otherwise, intersected with expose_box when a region
    // exists. Returns false, leaving dest_rect zeroed, when either size is 0 or the expose area
    // misses the visible area.
    int region_x, region_y, region_width, region_height;

    if(((GlgScreen) screen).widget instanceof JComponent)
    {
      Rectangle rect1 = ((JComponent) ((GlgScreen) screen).widget).getVisibleRect();
      region_x = rect1.x;
      region_y = rect1.y;
      region_width = rect1.width;
      region_height = rect1.height;
    }
    else
    {
      region_x = 0;
      region_y = 0;
      region_width = ((GlgScreen) screen).width;
      region_height = ((GlgScreen) screen).height;
    }

    /* Nothing to do if the visible area is empty */

    if(region_width == 0 || region_height == 0)
    {
      dest_rect.x = dest_rect.y = dest_rect.width = dest_rect.height = 0;
      return false;
    }

    if(((GlgScreen) screen).region_created)
    {
      SetIntRectFromBox(dest_rect, ((GlgScreen) screen).expose_box, 0.);

      // ClipXRectangle zeroes dest_rect when there is no overlap.
      if(!ClipXRectangle(dest_rect, region_x, region_y, region_width, region_height))
        return false;
    }
    else
    {
      dest_rect.x = region_x;
      dest_rect.y = region_y;
      dest_rect.width = region_width;
      dest_rect.height = region_height;
    }

    return true;
  }

/*----------------------------------------------------------------------*/
  static void CreateRegion(GlgObject screen)
  {
    // Only raises region_created on a screen (type 11) or viewport (type 13); the box itself is
    // filled in by the callers right after.
    switch(screen.type)
    {
      case 11:  // screen
        ((GlgScreen) screen).region_created = true;
      break;
      case 13:  // viewport
        ((GlgViewport) screen).region_created = true;
      break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }
/*----------------------------------------------------------------------*/

  static void DestroyRegion(GlgObject screen)
  {
    // Clears region_created on a screen or viewport; the stored box is left as it was.
    switch(screen.type)
    {
      case 11:  // screen
        ((GlgScreen) screen).region_created = false;
      break;
      case 13:  // viewport
        ((GlgViewport) screen).region_created = false;
      break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }
/*----------------------------------------------------------------------*/

  static void SubstUpdateRegionForExpose(GlgObject screen)
  {
    // Turns the viewport's pending update into the screen's expose region: update_box is copied
    // into expose_box and region_created moves from the viewport to the screen, so the next
    // vpAddBoxToRegion on the viewport starts a new region.
    GlgObject vp = ((GlgViewported) screen).viewport;

    ((GlgScreen) screen).expose_box.p1.x = ((GlgViewport) vp).update_box.p1.x;
    ((GlgScreen) screen).expose_box.p1.y = ((GlgViewport) vp).update_box.p1.y;
    ((GlgScreen) screen).expose_box.p2.x = ((GlgViewport) vp).update_box.p2.x;
    ((GlgScreen) screen).expose_box.p2.y = ((GlgViewport) vp).update_box.p2.y;

    ((GlgScreen) screen).region_created = ((GlgViewport) vp).region_created;
    ((GlgViewport) vp).region_created = false;
  }

/*----------------------------------------------------------------------*/

  static void scAddExposeBoxToRegion(GlgObject screen, Rectangle rect)
  {
    // Merges an AWT rectangle into the screen's expose_box as a bounding-box union, creating the
    // region when none exists.
    boolean is_first;

    if(!((GlgScreen) screen).region_created)
    {
      CreateRegion(screen);
      is_first = true;  // first box to Add
    }
    else
      is_first = false;

    GlgCube box2;
    box2 = ((GlgDynArray) GlgGlobal.cube_array).size == 0 ? new GlgCube() : (GlgCube) GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    // The rectangle becomes inclusive corners: x = 10 and width 5 give p1.x = 10, p2.x = 14.
    box2.p1.x = rect.x;
    box2.p1.y = rect.y;
    box2.p2.x = rect.x + rect.width - 1;
    box2.p2.y = rect.y + rect.height - 1;

    // The first box replaces whatever expose_box held; later boxes only widen it.
    if(is_first)
    {
      ((GlgScreen) screen).expose_box.p1.x = box2.p1.x;
      ((GlgScreen) screen).expose_box.p1.y = box2.p1.y;
      ((GlgScreen) screen).expose_box.p2.x = box2.p2.x;
      ((GlgScreen) screen).expose_box.p2.y = box2.p2.y;
    }
    else
    {
      if(box2.p1.x < ((GlgScreen) screen).expose_box.p1.x)
        ((GlgScreen) screen).expose_box.p1.x = box2.p1.x;
      if(box2.p1.y < ((GlgScreen) screen).expose_box.p1.y)
        ((GlgScreen) screen).expose_box.p1.y = box2.p1.y;
      if(box2.p2.x > ((GlgScreen) screen).expose_box.p2.x)
        ((GlgScreen) screen).expose_box.p2.x = box2.p2.x;
      if(box2.p2.y > ((GlgScreen) screen).expose_box.p2.y)
        ((GlgScreen) screen).expose_box.p2.y = box2.p2.y;
    }

    if(box2 != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box2); box2.init(); box2 = null; }
  }

  /*----------------------------------------------------------------------*/

  static void vpAddBoxToRegion(GlgObject ob, GlgCube box)
  {
    // Merges a box into the viewport's update_box, grown by one pixel, and sets
    // something_to_update so vpRepaintRegion will act on it.
    boolean is_first;

    if(!((GlgViewport) ob).region_created)
    {
      if(((GlgViewport) ob).something_to_update)
        return; // an update of the whole viewport is already pending

      CreateRegion(ob);
      is_first = true;  // first box to Add
    }
    else
      is_first = false;

    GlgCube box2;
    box2 = ((GlgDynArray) GlgGlobal.cube_array).size == 0 ? new GlgCube() : (GlgCube) GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    // Works on a cached copy so the caller's box is not changed.
    box2.CopyFrom(box);

    // Enlarge box by 1 pixel on each side.

    box2.p1.x -= 1.;
    // Growth by one pixel per side: x from 10 to 20 becomes 9 to 21.
    box2.p2.x += 1.;
    box2.p1.y -= 1.;
    box2.p2.y += 1.;

    // The first box replaces update_box; later boxes widen it to the union.
    if(is_first)
    {
      ((GlgViewport) ob).update_box.p1.x = box2.p1.x;
      ((GlgViewport) ob).update_box.p1.y = box2.p1.y;
      ((GlgViewport) ob).update_box.p2.x = box2.p2.x;
      ((GlgViewport) ob).update_box.p2.y = box2.p2.y;
    }
    else
    {
      if(box2.p1.x < ((GlgViewport) ob).update_box.p1.x)
        ((GlgViewport) ob).update_box.p1.x = box2.p1.x;
      if(box2.p1.y < ((GlgViewport) ob).update_box.p1.y)
        ((GlgViewport) ob).update_box.p1.y = box2.p1.y;
      if(box2.p2.x > ((GlgViewport) ob).update_box.p2.x)
        ((GlgViewport) ob).update_box.p2.x = box2.p2.x;
      if(box2.p2.y > ((GlgViewport) ob).update_box.p2.y)
        ((GlgViewport) ob).update_box.p2.y = box2.p2.y;
    }

    ((GlgViewport) ob).something_to_update = true;

    if(box2 != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box2); box2.init(); box2 = null; }
  }

  /*----------------------------------------------------------------------*/

  static void vpAddPyPointBoxToRegion(GlgObject ob, GlgObject py, GlgObject point)
  {
    // Marks the area around one vertex of a polygon together with its neighbouring vertices, so
    // both segments touching that vertex are redrawn. The path wraps around when it has more than
    // two points and either the fill bit is set or the edge bit is set with open_type other than
    // 1.
    GlgObject array = ((GlgPolygon) py).pt_array;
    int array_size = ((GlgDynArray) array).size;
    int fill_type = (int)(((GlgDDataPoint) ((GlgPolygon) py).fill_type).xf_value);
    int open_type = (int)(((GlgDDataPoint) ((GlgPolygon) py).open_type).xf_value);
    boolean closed = array_size > 2 && (((fill_type & 2) != 0) || ((fill_type & 1) != 0 &&
                     open_type != 1));
    double thickness = ((GlgDDataPoint) ((GlgPolygon) py).thickness).xf_value;

    // Find leaves the matched position in current_index, which is read below; the previous value
    // is saved so it can be restored afterwards.
    int current_index = ((GlgDynArray) array).current_index;
    if(((GlgContainer) array).Find(point, 0, 0, null, 0) == null)
    {
      // A point that is not in the polygon only reports an error; no area is added.
      GlgGlobal.ErrorHandler("Can't locate polygon's point.", true);
      return;
    }

    GlgObject point1, point2;

    int seg_number = ((GlgDynArray) array).current_index;  // vertex, actually
    if(seg_number != 0)
      point1 = (GlgObject) ((GlgDynArray) array).array[seg_number - 1];
    else if(closed)
      point1 = (GlgObject) ((GlgDynArray) array).array[((GlgDynArray) array).size - 1];
    else
      point1 = null;

    if(seg_number != array_size - 1)
      point2 = (GlgObject) ((GlgDynArray) array).array[seg_number + 1];
    else if(closed)
      point2 = (GlgObject) ((GlgDynArray) array).array[0];
    else
      point2 = null;

    // Neighbours whose setup is not valid are left out of the box.
    if(point1 != null && !point1.setup_valid)
      point1 = null;
    if(point2 != null && !point2.setup_valid)
      point2 = null;

    // A vertex with no usable neighbour adds no area.
    if(point1 != null || point2 != null)
      vpAddLineBoxToRegion(ob, point1, point, point2, thickness);

    ((GlgDynArray) array).current_index = current_index;
  }

  /*----------------------------------------------------------------------*/

  static void vpAddLineBoxToRegion(GlgObject ob, GlgObject point1, GlgObject point2, GlgObject point3, double thickness)
  {
    // Builds the union of boxes around two or three points, each grown by half the thickness, and
    // adds it to the viewport's update region, where it grows by one more pixel.
    GlgCube box1, box;
    box =  ((GlgDynArray) GlgGlobal.cube_array).size == 0 ? new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    box1 = ((GlgDynArray) GlgGlobal.cube_array).size == 0 ? new GlgCube() : (GlgCube)GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    // The cast binds to thickness before the division: 5.9 becomes 5, and 5/2 gives a margin of 2.
    int thickness_margin = (int) thickness/2;  // for lines

    box.p1.x = ((GlgGDataPoint) point2).xf_value.x - thickness_margin;
    box.p1.y = ((GlgGDataPoint) point2).xf_value.y - thickness_margin;
    box.p1.z = ((GlgGDataPoint) point2).xf_value.z - thickness_margin;
    box.p2.x = ((GlgGDataPoint) point2).xf_value.x + thickness_margin;
    box.p2.y = ((GlgGDataPoint) point2).xf_value.y + thickness_margin;
    box.p2.z = ((GlgGDataPoint) point2).xf_value.z + thickness_margin;

    if(point1 != null)
    {
      box1.p1.x = ((GlgGDataPoint) point1).xf_value.x - thickness_margin;
      box1.p1.y = ((GlgGDataPoint) point1).xf_value.y - thickness_margin;
      box1.p1.z = ((GlgGDataPoint) point1).xf_value.z - thickness_margin;
      box1.p2.x = ((GlgGDataPoint) point1).xf_value.x + thickness_margin;
      box1.p2.y = ((GlgGDataPoint) point1).xf_value.y + thickness_margin;
      box1.p2.z = ((GlgGDataPoint) point1).xf_value.z + thickness_margin;

      if(box1.p1.x < box.p1.x)
        box.p1.x = box1.p1.x;
      if(box1.p1.y < box.p1.y)
        box.p1.y = box1.p1.y;
      if(box1.p1.z < box.p1.z)
        box.p1.z = box1.p1.z;

      if(box1.p2.x > box.p2.x)
        box.p2.x = box1.p2.x;
      if(box1.p2.y > box.p2.y)
        box.p2.y = box1.p2.y;
      if(box1.p2.z > box.p2.z)
        box.p2.z = box1.p2.z;

    } // if point1 != null

    if(point3 != null)
    {
      box1.p1.x = ((GlgGDataPoint) point3).xf_value.x - thickness_margin;
      box1.p1.y = ((GlgGDataPoint) point3).xf_value.y - thickness_margin;
      box1.p1.z = ((GlgGDataPoint) point3).xf_value.z - thickness_margin;
      box1.p2.x = ((GlgGDataPoint) point3).xf_value.x + thickness_margin;
      box1.p2.y = ((GlgGDataPoint) point3).xf_value.y + thickness_margin;
      box1.p2.z = ((GlgGDataPoint) point3).xf_value.z + thickness_margin;

      if(box1.p1.x < box.p1.x)
        box.p1.x = box1.p1.x;
      if(box1.p1.y < box.p1.y)
        box.p1.y = box1.p1.y;
      if(box1.p1.z < box.p1.z)
        box.p1.z = box1.p1.z;

      if(box1.p2.x > box.p2.x)
        box.p2.x = box1.p2.x;
      if(box1.p2.y > box.p2.y)
        box.p2.y = box1.p2.y;
      if(box1.p2.z > box.p2.z)
        box.p2.z = box1.p2.z;

    } // if point3 != null

    vpAddBoxToRegion(ob, box);

    if(box1 != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box1); box1.init(); box1 = null; }
    if(box != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box); box.init(); box = null; }
  }

/*----------------------------------------------------------------------*/

   // inside = 2, intersects = 1, outside = 0

   static int obIntersectWithRegion(GlgObject ob, GlgObject screen)
   {
     // Compares the object's box, grown by one pixel, with the viewport update_box (type 13) or
     // else the screen expose_box: 0 when they do not overlap, 2 when the box lies fully inside, 1
     // otherwise. Edges count as overlapping, so region x 0..10 and box x 10..20 overlap.
     GlgCube box = ((GlgDynArray) GlgGlobal.cube_array).size == 0 ? new GlgCube() : (GlgCube) GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

     box.CopyFrom(((GlgDrawable) ob).box);

     box.p1.x -= 1.;
     box.p2.x += 1.;
     box.p1.y -= 1.;
     box.p2.y += 1.;

     GlgCube region;
     if(screen.type == 13)  // viewport
       region = ((GlgViewport) screen).update_box;
     else
       region = ((GlgScreen) screen).expose_box;

     if(!(region.p1.x <= box.p2.x && region.p2.x >= box.p1.x &&
          region.p1.y <= box.p2.y && region.p2.y >= box.p1.y))
     {
       if(box != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box); box.init(); box = null; }
       return 0;
     }

     if(box.p1.x >= region.p1.x && box.p2.x <= region.p2.x &&
        box.p1.y >= region.p1.y && box.p2.y <= region.p2.y)
     {
       if(box != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box); box.init(); box = null; }
       return 2;      // object completely inside the region
     }

     if(box != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box); box.init(); box = null; }
     return 1;
  }

/*----------------------------------------------------------------------*/
   /* Clips the screen to the region box, or resets the clipping when
      there is no region or the screen lies completely inside it. */

   static void scSetClipping(GlgObject screen, GlgObject region_ob)
   {
     // Here the screen is tested as the object, so its own box is compared with the region of
     // region_ob.
     boolean region_created = region_ob.type == 13 ? ((GlgViewport) region_ob).region_created : ((GlgScreen) region_ob).region_created;

     if(region_created && obIntersectWithRegion(screen, region_ob) != 2)
     {
       GlgCube region_box = region_ob.type == 13 ? ((GlgViewport) region_ob).update_box : ((GlgScreen) region_ob).expose_box;
       Rectangle box = ((GlgDynArray) GlgGlobal.rect_array).size == 0 ? new Rectangle() : (Rectangle) GlgUtil.GetCacheObjectFast(GlgGlobal.rect_array);

       // The region box is converted to an integer rectangle and, for a Swing JComponent, cut to
       // the visible area; an empty result leaves a zero clip rectangle.
       SetIntRectFromBox(box, region_box, 0.);

       if(GlgGlobal.use_swing && (((GlgScreen) screen).widget instanceof JComponent))
       {
         Rectangle visible_rect = ((JComponent) ((GlgScreen) screen).widget).getVisibleRect();
         ClipXRectangle(box, visible_rect.x, visible_rect.y, visible_rect.width, visible_rect.height);
       }

       ((GlgScreen) screen).drawable.setClip(box.x, box.y, box.width, box.height);

       ((GlgScreen) screen).is_clipped = true;

       if(box != null) { GlgUtil.FreeCacheObject(GlgGlobal.rect_array, box); GlgUtil.InitRect(box); box = null; }
       return;
     }

     scResetClipping(screen);
   }

/*----------------------------------------------------------------------*/

   static boolean ClipXRectangle(Rectangle r, int clip_x, int clip_y, int clip_width, int clip_height)
   {
     // Intersects r with the clip rectangle using inclusive right and bottom edges and returns
     // whether anything remains. Example: r (0, 0, 100, 50), clip (20, 10, 200, 20) gives corners
     // 20..99 and 10..29, so r becomes (20, 10, 80, 20); a disjoint pair zeroes r and returns
     // false.
     int clip_x2 = clip_x + clip_width-1;
     int clip_y2 = clip_y + clip_height-1;
     int r_x2 = r.x + r.width-1;
     int r_y2 = r.y + r.height-1;

     int new_x1 = clip_x > r.x ? clip_x : r.x;
     int new_y1 = clip_y > r.y ? clip_y : r.y;
     int new_x2 = clip_x2 < r_x2 ? clip_x2 : r_x2;
     int new_y2 = clip_y2 < r_y2 ? clip_y2 : r_y2;

     if(new_x1 <= new_x2 && new_y1 <= new_y2)
     {
       r.x = new_x1;
       r.y = new_y1;
       r.width = new_x2-new_x1+1;
       r.height = new_y2-new_y1+1;
       return true;
     }
     else
     {
       r.x = 0;
       r.y = 0;
       r.width = 0;
       r.height = 0;
       return false;
     }
}

/*----------------------------------------------------------------------*/

  static void scResetClipping(GlgObject screen)
  {
    // Removes region clipping but keeps output within the Swing visible rectangle when there is
    // one, else within the full screen size, and clears is_clipped.
    if(GlgGlobal.use_swing && (((GlgScreen) screen).widget instanceof JComponent))
    {
      Rectangle visible_rect = ((JComponent) ((GlgScreen) screen).widget).getVisibleRect();
      ((GlgScreen) screen).drawable.setClip(visible_rect.x, visible_rect.y, visible_rect.width, visible_rect.height);
    }
    else
    ((GlgScreen) screen).drawable.setClip(0, 0, ((GlgScreen) screen).width, ((GlgScreen) screen).height);

    ((GlgScreen) screen).is_clipped = false;
  }

/*----------------------------------------------------------------------*/

  static void vpDraw(GlgObject ob, GlgMessage draw_message)
  {
    // Paints the viewport background and its raised or sunken border bevel; active and pressed dim
    // the background to 0.6 when the viewport is inactive or pressed.
    int active = 1;
    int pressed = 0;
    GlgObject screen = ((GlgViewport) ob).screen;

    boolean draw_border, draw_background;
    // A custom size applies only to a top-level draw (depth 0) in draw mode 1 with custom_size
    // set.
    boolean custom_size = ((GlgBaseDrawMessage) draw_message).draw_mode == 1 &&
                           ((GlgStaticDrawMessage) draw_message).custom_size &&
                          ((GlgBaseDrawMessage) draw_message).draw_depth == 0;

    // The widget type decides: six types draw border and background, three draw the border and a
    // background only without Java2D, and the rest draw neither.
    switch(((GlgScreen) screen).widget_type)
    {
    case 0:
    case 2:
    case 5:
    case 6:
    case 18:
    case 29:
      draw_border = true;
      draw_background = true;
    break;
    case 7:
    case 23:
    case 24:
      draw_border = true;
      // In 2D mode, use transparent viewports by default
      draw_background = !GlgGlobal.graphics2D;
    break;
    default:
      draw_border = draw_background = false;
    }

    // Stream type 1 draws border and background whatever the widget type.
    switch(((GlgScreen) screen).stream_type)
    {
    case 1:
      draw_border = true;
      draw_background = true;
    break;
    default:
    break;
    }

    // ActiveState is looked up only for widget type 2 on stream 0 without a light object;
    // elsewhere the viewport counts as active and not pressed.
    if(((GlgScreen) screen).widget_type == 2 &&
       ((GlgScreen) screen).stream_type == 0 && ((GlgViewport) ob).light_obj == null)
    {
      GlgDouble active_state = (GlgDouble) GlgResUtil.obGetTypedResourceGen(ob, "ActiveState", 2, false, false, false);
      if(active_state != null)
      {
        active = (int) active_state.dvalue != 0 ? 1 : 0;
        // The looked-up double came from the cache and is returned to it here.
        if(active_state != null) { GlgUtil.FreeCacheObject(GlgGlobal.double_array, active_state); active_state.dvalue = 0.; active_state = null; }
      }
      pressed = (GlgXScreen.PressedViewport == ob ? 1 : 0);
    }

    if(draw_background)
    {
      int width, height, x, y;
      width = ((GlgScreen) screen).width;
      height = ((GlgScreen) screen).height;
      x = 0;
      y = 0;

      switch(((GlgScreen) screen).stream_type)
      {
      // Stream 0 fills the whole screen; stream 1 may fill the custom pixmap area instead; other
      // streams skip the background.
      case 0:
        GlgXScreen.scChangeColor(screen, ((GlgViewport) ob).fill_color_obj, active != 0 && pressed == 0 ? 1. : .6, ob);
        DrawRect(screen, x, y, width, height, true);
        break;
      case 1:
        if(custom_size)
        {
          width = ((GlgStaticDrawMessage) draw_message).pixmap_width;
          height = ((GlgStaticDrawMessage) draw_message).pixmap_height;
          x = ((GlgStaticDrawMessage) draw_message).pixmap_x;
          y = ((GlgStaticDrawMessage) draw_message).pixmap_y;
        }
        GlgXScreen.scChangeColor(screen, ((GlgViewport) ob).fill_color_obj, active != 0 && pressed == 0 ? 1. : .6, ob);
        DrawRect(screen, x, y, width, height, true);
        break;
      default:
        break;
      } // switch(stream_type)
    }

    if(!custom_size && draw_border)
    {
      // A shadow thickness of 0 draws no bevel; a pressed viewport negates it, which
      // Draw3DRectangle draws sunken.
      int shadow_thickness = (int)(((GlgDDataPoint) ((GlgScreen) screen).shadow_thickness_obj).xf_value);
      if(shadow_thickness != 0)
      {
        if(pressed != 0)
          shadow_thickness *= -1;

        int thickness = ((GlgScreen) screen).thickness_hint;
        // The scrollbar width is removed when panning is active and the bevel is inset by
        // thickness_hint on each side: width 300, scrollbar 16, hint 2 give 300 - 16 - 4 = 280,
        // with negatives clamped to 0.
        int width = ((GlgViewport) ob).pan_active ? ((GlgScreen) ((GlgViewport) ob).screen).width - (int)((GlgDDataValue) GlgGlobal.ScrollbarWidth).value : ((GlgScreen) ((GlgViewport) ob).screen).width;
        int height = ((GlgViewport) ob).pan_active ? ((GlgScreen) ((GlgViewport) ob).screen).height - (int)((GlgDDataValue) GlgGlobal.ScrollbarWidth).value : ((GlgScreen) ((GlgViewport) ob).screen).height;
        width -= 2*thickness;
        height -= 2*thickness;
        Draw3DRectangle(((GlgViewport) ob).screen, thickness, thickness, width > 0 ? width : 0, height > 0 ? height : 0, ((GlgGDataPoint) ((GlgViewport) ob).fill_color_obj).xf_value, shadow_thickness, false, false, true);
      }
    } // draw_border
  }

/*----------------------------------------------------------------------*/

  static int vpGetBorderWidth(GlgObject ob)
  {
    // Reads the border thickness and caps it at 1 unless the screen is a child screen (a parent
    // screen, no parent widget, top_shell_type 0): a thickness of 3 becomes 1 elsewhere.
    int width = (int)(((GlgDDataPoint) ((GlgViewport) ob).thick_obj).xf_value);

    GlgObject screen = ((GlgViewport) ob).screen;

    if(((GlgScreen) screen).parent_widget != null || ((GlgScreen) screen).parent_screen == null ||
       ((GlgScreen) screen).top_shell_type != 0)
    {
      width = width < 1 ? width : 1;
    }

    return width;
  }

  /**
   * Draws the viewport border as borderWidth nested one-pixel rectangles in the edge color, for
   * the listed widget types only.
   */
  static void vpDrawBorder(GlgObject ob, GlgMessage draw_message)
  {
    boolean draw;

    GlgObject screen = ((GlgViewport) ob).screen;
    int dx = 0, dy = 0;
    int offset = 0;

    switch(((GlgScreen) screen).widget_type)
    {
    case 0:
    case 2:
    case 5:
    case 6:
    case 7:
    case 18:
    case 23:
    case 24:
    case 29:
      draw = true;
      break;
    default:
      draw = false;
    }

    if(!draw)
      return;

    int borderWidth = vpGetBorderWidth(ob);
    if(borderWidth <= 0)
      return;

    // While panning, the scrollbar width is taken off the right and bottom edges.
    if(((GlgViewport) ob).pan_active)
    {
      dx = (int)((GlgDDataValue) GlgGlobal.ScrollbarWidth).value;
      dy = (int)((GlgDDataValue) GlgGlobal.ScrollbarWidth).value;
    }

    switch(((GlgBaseDrawMessage) draw_message).draw_mode)
    {
    // In draw mode 0 no border is drawn for screens without a parent widget that either lack a
    // parent screen or have a nonzero top_shell_type.
    case 0:
      if(((GlgScreen) screen).parent_widget == null &&
         (((GlgScreen) screen).parent_screen == null ||
          ((GlgScreen) screen).top_shell_type != 0))
      {
        return;
      }
      break;
    // In draw mode 1 the border is drawn outside the area, offset by its width, for every screen
    // except a child screen.
    case 1:
      // Draw outside the drawing area unless the screen is a child of a top level parent screen.
      if(!(((GlgScreen) screen).parent_widget == null &&
           ((GlgScreen) screen).parent_screen != null &&
           ((GlgScreen) screen).top_shell_type == 0))
      {
        offset = borderWidth;
      }
      break;
    default:
      break;
    } /* switch draw_mode */

    GlgXScreen.scChangeColor(screen, ((GlgViewport) ob).edge_color_obj, 1., ob);

    if(1 != ((GlgScreen) screen).curr_thickness)
      scSetGCThickness(screen, 1);

    if(((GlgScreen) screen).curr_line_type != 0)
      scSetGCLineType(screen, 0);
    scChangeLineAttributes(screen);

    // Without offset each rectangle is inset by i: width 200, no scrollbar, gives drawRect(0, 0,
    // 199, ...) then (1, 1, 197, ...). With offset 2 the rectangles start at -2 and -1 with widths
    // 202 and 203.
    for(int i = 0; i < borderWidth; i++)
    {
      if(offset == 0)
        ((GlgScreen) screen).drawable.drawRect(i, i, ((GlgScreen) screen).width-1 - 2*i - dx,
                                                      ((GlgScreen) screen).height-1 - 2*i - dy);
      else
        ((GlgScreen) screen).drawable.drawRect(-offset + i, -offset + i, ((GlgScreen) screen).width+offset + i - dx,
                                                                         ((GlgScreen) screen).height+offset + i - dy);
    }
  }

/*----------------------------------------------------------------------*/

  static void Draw3DRectangle(GlgObject screen, int x, int y, int width, int height,
                              GlgPoint point, int thickness, boolean outline, boolean filled,
                              boolean allow_edge_color)
  {
    // Draws a bevel of thickness one-pixel lines inside the rectangle, optionally filled and
    // outlined; a negative thickness means sunken. Light and shadow colors are derived from the
    // base color and chosen coefficients.
    int i, lightened = 0;
    int draw_edge = 0;
    int sunken = 0;

    GlgPoint lo_color = null, hi_color = null;

    if(thickness < 0)   // sunken shadow
    {
      thickness *= -1;
      sunken = 1;
    }

    if(1 != ((GlgScreen) screen).curr_thickness)
      scSetGCThickness(screen, 1);
    if(((GlgScreen) screen).curr_line_type != 0)
      scSetGCLineType(screen, 0);
    scChangeLineAttributes(screen);

    // Color coefficients for the edge, the low and the high parts of the shadow.

    double edge_coeff, lo_coeff, hi_coeff;

    // When no component exceeds .447 the color is dark, so lightened copies are used: (.2, .3, .1)
    // gives low (.647, .747, .547) and high (1.1, 1.2, 1.0), all at coefficient 1.
    if(!(point.x > .447 || point.y > .447 || point.z > .447))
    {
      // For dark colors (all values <= .447), use lightened copies of the color.
      lightened = 1;
      lo_color = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

      hi_color = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() : (GlgPoint) GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);

      lo_color.x = point.x + .447;
      lo_color.y = point.y + .447;
      lo_color.z = point.z + .447;

      hi_color.x = point.x + .9;
      hi_color.y = point.y + .9;
      hi_color.z = point.z + .9;

      edge_coeff = lo_coeff = hi_coeff = 1.;
    }
    else if(point.x > .9 || point.y > .9 || point.z > .9)
    {
      // too white: decrease
      edge_coeff = 1./4.;
      lo_coeff = 1./2.;
      hi_coeff = 3./4.;
    }
    else
    {
      // Mid-range colors darken the edge and low side by 1/4 and 1/2 and brighten the high side by
      // 2 when any component exceeds .6, else by 3.
      edge_coeff = 1./4.;
      lo_coeff = 1./2.;

      if(point.x > .6 || point.y > .6 || point.z > .6)
        hi_coeff = 2.;
      else
        hi_coeff = 3.;
    }

    // Without lightened copies both sides use the base color and differ only by coefficient.
    if(lo_color == null)
      lo_color = hi_color = point;

    GlgObject viewport = ((GlgViewported) screen).viewport;

    // fillRect gets width + 1 and height + 1 so the fill covers the same pixels as the drawRect
    // outline.
    if(filled)
    {
      GlgXScreen.scChangeColor(screen, lo_color, lo_coeff, viewport);
      ((GlgScreen) screen).drawable.fillRect(x, y, width + 1, height + 1);
    }

    if(outline)
    {
      GlgXScreen.scChangeColor(screen, point, edge_coeff, viewport);
      DrawRect(screen, x, y, width, height, false);
    }

    // An outline takes one pixel from each side of the bevel area.
    if(outline)
    {
      x++;
      y++;
      width -= 2;
      height -= 2;
    }

    // The bevel is skipped when it would not fit: width and height must each be at least twice its
    // thickness.
    if(thickness > 0 && width >= 2*thickness && height >= 2*thickness)
    {
      for(i = 0; i < thickness; i++)
      {
        // With thickness above 1 and non-lightened colors, the outermost ring of a raised bevel or
        // the innermost ring of a sunken one uses the edge color when allow_edge_color is set.
        draw_edge = (allow_edge_color && lightened == 0 && thickness > 1 && ((sunken == 0 && i == 0) || (sunken != 0 && i == thickness-1))) ? 1 : 0;

        if(sunken == 0)
        {
          if(draw_edge == 0)
            GlgXScreen.scChangeColor(screen, lo_color, lo_coeff, viewport);
          else
            GlgXScreen.scChangeColor(screen, point, edge_coeff, viewport);
        }
        else
        {
          if(draw_edge == 0)
            GlgXScreen.scChangeColor(screen, hi_color, hi_coeff, viewport);
          else
            GlgXScreen.scChangeColor(screen, point, 1., viewport);
        }
        // This loop draws the bottom and right lines: the low color for a raised bevel, the high
        // color for a sunken one; the next loop draws the top and left lines with the opposite
        // choice.
        DrawLine(screen, x, y+height-i-1, x+width-i-1, y+height-i-1);
        DrawLine(screen, x+width-i-1, y, x+width-i-1, y+height-i-1);
      }

      for(i = 0; i < thickness+0; i++)
      {
        draw_edge = (allow_edge_color && lightened == 0 && thickness > 1 && ((sunken == 0 && i == 0) || (sunken != 0 && i == thickness-1))) ? 1 : 0;
        if(sunken == 0)
        {
          if(draw_edge == 0)
            GlgXScreen.scChangeColor(screen, hi_color, hi_coeff, viewport);
          else
            GlgXScreen.scChangeColor(screen, point, 1., viewport);
        }
        else
        {
          if(draw_edge == 0)
            GlgXScreen.scChangeColor(screen, lo_color, lo_coeff, viewport);
          else
            GlgXScreen.scChangeColor(screen, point, edge_coeff, viewport);
        }
        DrawLine(screen, x+i, y+i, x+width-i-2, y+i);
        DrawLine(screen, x+i, y+i, x+i, y+height-i-2);
      }
    }

    // Only lightened colors came from the cache; otherwise both names point at the caller's point,
    // which must not be freed.
    if(lightened != 0)
    {
      if(lo_color != null) { GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, lo_color); lo_color.init(); lo_color = null; }
      if(hi_color != null) { GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, hi_color); hi_color.init(); hi_color = null; }
    }
  }

/*----------------------------------------------------------------------*/

  static void vpDrawGrid(GlgObject ob, GlgMessage draw_message)
  {
    // Draws a background grid through the shared GlgGlobal.grid_polygon. It picks as the grid
    // plane the one whose normal axis projects shortest on screen, finds the world extent of the
    // visible corners, derives a spacing (a positive grid_value is fixed, a negative one adaptive,
    // 0 disables the grid) and draws one line per step.
    double grid_value, x = 0., y = 0., z = 0.;
    int i, axis, n = 0;
    GlgObject point1, point2, data_obj, data_obj1;
    // Five temporary points are created on each call: origin, three unit axes, later four corners
    // and a view direction.
    GlgObject[] pnt_array = new GlgObject[5];
    GlgObject screen = ((GlgViewport) ob).screen;
    GlgObject drawn_obj = ((GlgViewport) ob).drawn_obj;
    GlgCube box;

    grid_value = ((GlgScreen) screen).grid_value;

    if(grid_value == 0.)
      return;

    // Same custom-size rule as vpDraw; then the pixmap size replaces the screen size.
    boolean custom_size = ((GlgBaseDrawMessage) draw_message).draw_mode == 1 &&
                           ((GlgStaticDrawMessage) draw_message).custom_size &&
                          ((GlgBaseDrawMessage) draw_message).draw_depth == 0;

    int screen_width, screen_height;

    if(!custom_size)
    {
      screen_width = ((GlgViewport) ob).pan_active ? ((GlgScreen) ((GlgViewport) ob).screen).width - (int)((GlgDDataValue) GlgGlobal.ScrollbarWidth).value : ((GlgScreen) ((GlgViewport) ob).screen).width;
      screen_height = ((GlgViewport) ob).pan_active ? ((GlgScreen) ((GlgViewport) ob).screen).height - (int)((GlgDDataValue) GlgGlobal.ScrollbarWidth).value : ((GlgScreen) ((GlgViewport) ob).screen).height;
    }
    else
    {
      screen_width = ((GlgStaticDrawMessage) draw_message).pixmap_width;
      screen_height = ((GlgStaticDrawMessage) draw_message).pixmap_height;
    }

    double[] axis_dist = new double[3];

    // Get the two points of the grid polygon.

    GlgObject array = ((GlgPolygon) GlgGlobal.grid_polygon).pt_array;
    ((GlgDynArray) array).current_index = -1;

    // The first two points of the grid polygon are the line endpoints whose data values are
    // rewritten for every grid line.
    point1 = (GlgObject) ((GlgDynArray) array).array[++ ((GlgDynArray) array).current_index];
    data_obj = ((GlgDataPoint) point1).data_obj;

    point2 = (GlgObject) ((GlgDynArray) array).array[++ ((GlgDynArray) array).current_index];
    data_obj1 = ((GlgDataPoint)point2).data_obj;

    for(i = 0; i < 5; i++)
      pnt_array[i] = new GlgGDataPoint(1, null);

    // Project the origin and the unit axis vectors onto the screen.

    for(i = 0; i < 4; i++)
    {
      switch(i)
      {
      case 0: x = y = z = 0.; break;
      case 1: x = 1.; y = 0.; z = 0.; break;
      case 2: x = 0.; y = 1.; z = 0.; break;
      case 3: x = 0.; y = 0.; z = 1.; break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
      }

      ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.x = x;
      ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.y = y;
      ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.z = z;
      // The projected axes are made relative to the projected origin to measure each axis's screen
      // length.
      GlgUtil.PointToScreenPoint(pnt_array[i], null, drawn_obj, ob, 4);

      if(i != 0)
      {
        ((GlgGDataPoint) pnt_array[i]).xf_value.x -= ((GlgGDataPoint) pnt_array[0]).xf_value.x;
        ((GlgGDataPoint) pnt_array[i]).xf_value.y -= ((GlgGDataPoint) pnt_array[0]).xf_value.y;
        ((GlgGDataPoint) pnt_array[i]).xf_value.z -= ((GlgGDataPoint) pnt_array[0]).xf_value.z;

        axis_dist[i-1] = ((GlgGDataPoint) pnt_array[i]).xf_value.x * ((GlgGDataPoint) pnt_array[i]).xf_value.x + ((GlgGDataPoint) pnt_array[i]).xf_value.y * ((GlgGDataPoint) pnt_array[i]).xf_value.y; // squared screen length of the axis vector
      }
    }

    // The axis with the shortest screen projection is the grid plane normal.
    axis = 2; // z
    // The strict comparison keeps the higher index on ties: squared lengths x = 4, y = 9, z = 4
    // keep z.
    for(i = 1; i >= 0; i--)
    {
      if(axis_dist[i] < axis_dist[axis]*1.)
        axis = i;
    }

    // Transform the screen corners and the view direction to world coordinates.

    for(i = 0; i < 5; i++)
    {
      switch(i)
      {
      case 0: x = y = z = 0.; break;
      case 1: x = screen_width; y = 0.; z = 0.; break;
      case 2: x = 0.; y = screen_height; z = 0.; break;
      case 3: x = screen_width; y = screen_height; z = 0.; break;
      case 4: x = y = 0.; z = 1.; break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
      }

      ((GlgGDataPoint) pnt_array[i]).xf_value.x = x;
      ((GlgGDataPoint) pnt_array[i]).xf_value.y = y;
      ((GlgGDataPoint) pnt_array[i]).xf_value.z = z;

      // The four screen corners and the screen point (0, 0, 1) are converted back to world
      // coordinates; point 4 minus point 0 is the view direction.
      GlgUtil.ScreenPointToPoint(pnt_array[i], null, drawn_obj, ob, 4);
    }

    ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.x -= ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.x;
    ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.y -= ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.y;
    ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.z -= ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.z;

    double n_dist;
    n_dist = ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.z >= 0 ? ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.z : -((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.z;

    // n_dist is the absolute z of the view direction; above 1e-6 the corners are moved along it
    // toward the grid plane.
    if(n_dist > 1.e-6)  // move the corners along the view direction onto the grid plane
    {
      for(i = 0; i < 4; i++)
      {
        switch(axis)
        {
        // The step count is truncated to an int before scaling: a corner at z = -3.5 with
        // direction z = 1 gives n = 3 and ends at z = -0.5.
        case 0: n = (int)(-((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.x/((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.x); break;
        case 1: n = (int)(-((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.y/((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.y); break;
        case 2: n = (int)(-((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.z/((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.z); break;
        default:
          GlgGlobal.ErrorHandler("Invalid default case.", true);
        }

        ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.x += n * ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.x;
        ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.y += n * ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.y;
        ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.z += n * ((GlgGDataValue) ((GlgDataPoint) pnt_array[4]).data_obj).value.z;
      }
    }

    // World extent of the visible area.

    double minx, miny, minz, maxx, maxy, maxz;
    // Bounding box of the four corners in world coordinates.
    minx = ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.x;
    miny = ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.y;
    minz = ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.z;
    maxx = ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.x;
    maxy = ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.y;
    maxz = ((GlgGDataValue) ((GlgDataPoint) pnt_array[0]).data_obj).value.z;

    for(i = 1; i < 4; i++)
    {
      minx = minx < ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.x ? minx : ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.x;
      miny = miny < ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.y ? miny : ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.y;
      minz = minz < ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.z ? minz : ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.z;
      maxx = maxx > ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.x ? maxx : ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.x;
      maxy = maxy > ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.y ? maxy : ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.y;
      maxz = maxz > ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.z ? maxz : ((GlgGDataValue) ((GlgDataPoint) pnt_array[i]).data_obj).value.z;
    }

    double dx, dy, dz;

    dx = maxx - minx;
    if(dx < 0.)
      dx *= -1;

    dy = maxy - miny;
    if(dy < 0.)
      dy *= -1;

    dz = maxz - minz;
    if(dz < 0.)
      dz *= -1;

    int slices_x, slices_y, slices_z;

    // A positive grid_value is the fixed spacing and the slice counts are extent divided by it.
    if((grid_value < 0. ? 1 : 0) == 0)
    {
      slices_x = (int)(dx/grid_value);
      slices_y = (int)(dy/grid_value);
      slices_z = (int)(dz/grid_value);
    }
    else // adaptive grids
    {
      double density_x, density_y, density_z;

      // A grid_value of -1 derives all three densities from the x extent divided by 20.
      if(grid_value == -1.)
      {
        density_x = dx/20.;
        density_y = dx/20.;
        density_z = dx/20.;
      }
      else
      {
        // Other negative values aim for one grid step per 30 screen pixels: a 600-pixel-wide
        // screen gives 20 steps, so density_x = dx/20; z gets 0.
        int number_of_x_ticks = screen_width/30;
        int number_of_y_ticks = screen_height/30;

        density_x = number_of_x_ticks == 0 ? 0. : dx/number_of_x_ticks;
        density_y = number_of_y_ticks == 0 ? 0. : dy/number_of_y_ticks;
        density_z = 0.;
      }

      // round to a step from round_array;
      int ir;

      // Picks the first step in round_array that reaches density/20 (10000 at most) and rounds the
      // density to the nearest multiple. Example: 137/20 = 6.85 passes 1, 2 and 4 and stops at 10,
      // so (137 + 5)/10*10 = 140; a density of 3.4 uses step 1 and becomes 3.
      for(ir = 0; round_array[ir+1] != 0 && density_x/20. > round_array[ir]; ir++);
      density_x = density_x < 0 ? ((int)(density_x)-round_array[ir]/2)/round_array[ir]*round_array[ir] : ((int)(density_x)+round_array[ir]/2)/round_array[ir]*round_array[ir];

      for(ir = 0; round_array[ir+1] != 0 && density_y/20. > round_array[ir]; ir++);
      density_y = density_y < 0 ? ((int)(density_y)-round_array[ir]/2)/round_array[ir]*round_array[ir] : ((int)(density_y)+round_array[ir]/2)/round_array[ir]*round_array[ir];

      for(ir = 0; round_array[ir+1] != 0 && density_z/20. > round_array[ir]; ir++);
      density_z = density_z < 0 ? ((int)(density_z)-round_array[ir]/2)/round_array[ir]*round_array[ir] : ((int)(density_z)+round_array[ir]/2)/round_array[ir]*round_array[ir];

      // use the larger density of the two in-plane axes;
      switch(axis)
      {
      case 0:
        // The spacing is the larger density of the two axes lying in the grid plane.
        grid_value = density_y > density_z ? density_y : density_z;
        break;
      case 1:
        grid_value = density_x > density_z ? density_x : density_z;
        break;
      case 2:
        grid_value = density_x > density_y ? density_x : density_y;
        break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
      }

      // A non-positive spacing sets 100000 slices, which the density check below rejects unless
      // the screen is larger than that.
      if(grid_value <= 0.)
        slices_x = slices_y = slices_z = 100000;
      else
      {
        slices_x = (int)(dx/grid_value);
        slices_y = (int)(dy/grid_value);
        slices_z = (int)(dz/grid_value);
      }
    }

    // Don't draw grids that are too dense.
    int check_value = screen_width > screen_height ? screen_width : screen_height;

    // The grid is skipped when either in-plane axis would have more lines than the larger screen
    // dimension has pixels.
    switch(axis)
    {
    case 0:
      if(slices_y > check_value || slices_z > check_value)
        return;
      break;
    case 1:
      if(slices_x > check_value || slices_z > check_value)
        return;
      break;
    case 2:
      if(slices_x > check_value || slices_y > check_value)
        return;
      break;
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
    }

    // A custom pixmap origin is applied as a translation and undone after the lines are drawn.
    if(custom_size)
      ((GlgScreen) screen).drawable.translate(((GlgStaticDrawMessage) draw_message).pixmap_x, ((GlgStaticDrawMessage) draw_message).pixmap_y);

    box = ((GlgDynArray) GlgGlobal.cube_array).size == 0 ? new GlgCube() : (GlgCube) GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

    // The saved box is copied back at the end so drawing the grid leaves the drawn object's
    // bounding box as it was.
    box.CopyFrom(((GlgDrawable) drawn_obj).box); // preserve the drawn object's box

    double xt, yt, zt, limx, limy, limz;

    // snap the starting line positions to the grid;

    xt = minx - grid_value/2.;
    // The start is snapped to a multiple of the integer spacing near min - spacing/2: minx 37 with
    // spacing 10 gives xt 32 and (32 + 5)/10*10 = 30; minx -37 gives xt -42 and (-42 - 5)/10*10 =
    // -40.
    limx = xt < 0 ? ((int)(xt)-(int)grid_value/2)/(int)grid_value*(int)grid_value : ((int)(xt)+(int)grid_value/2)/(int)grid_value*(int)grid_value;

    yt = miny - grid_value/2.;
    limy = yt < 0 ? ((int)(yt)-(int)grid_value/2)/(int)grid_value*(int)grid_value : ((int)(yt)+(int)grid_value/2)/(int)grid_value*(int)grid_value;

    zt = minz - grid_value/2.;
    limz = zt < 0 ? ((int)(zt)-(int)grid_value/2)/(int)grid_value*(int)grid_value : ((int)(zt)+(int)grid_value/2)/(int)grid_value*(int)grid_value;

    // Set up the grid polygon in the drawn object's coordinate system.

    GlgMessage message = GlgUtil.NewMessage(5);
    ((GlgSetupMessage) message).object = drawn_obj;
    ((GlgHISetupMessage) message).parent_xforms = ((GlgXformed) drawn_obj).xformed_obj;
    ((GlgHISetupMessage) message).parent_vp = ob;

    // A type 5 message sets up the grid polygon under the drawn object's transforms and this
    // viewport, and is freed right after.
    GlgGlobal.grid_polygon.obSendMessage(message);
    if(message != null) { GlgUtil.FreeCacheObject(GlgGlobal.message_array[message.index], message); message.init(); message = null; }

    // A type 6 message is sent to the polygon, then retargeted to the parent of point1 and reused
    // for every point below.
    message = GlgUtil.NewMessage(6);
    ((GlgSetupMessage) message).object = drawn_obj;
    GlgGlobal.grid_polygon.obSendMessage(message);
    ((GlgSetupMessage) message).object = GlgHUtil.obGetParent(point1);

    // set thickness if needed;

    if(GlgGlobal.graphics2D && ((((int)(((GlgDDataPoint) ((GlgPolygon) GlgGlobal.grid_polygon).fill_type).xf_value) & 1)) != 0))
    {
      ((GlgDISetupMessage) message).line_width = (int)(((GlgDDataPoint) ((GlgPolygon) GlgGlobal.grid_polygon).thickness).xf_value);

      // With Java2D and the edge bit, a thickness above 1 gets one extra pixel; otherwise the line
      // width is 1.
      if(((GlgDISetupMessage) message).line_width > 1)
        ((GlgDISetupMessage) message).line_width += 1;
      else
        ((GlgDISetupMessage) message).line_width = 1;
    }
    else
      ((GlgDISetupMessage) message).line_width = 1;

    // A new draw message copies mode, flags, shadow and depth from the caller's; index 37 carries
    // clip data with is_clip off, other kinds carry the PostScript stream and origin.
    GlgMessage draw_message2 = GlgUtil.NewMessage(draw_message.index);

    ((GlgBaseDrawMessage) draw_message2).draw_mode = ((GlgBaseDrawMessage) draw_message).draw_mode;
    ((GlgBaseDrawMessage) draw_message2).draw_flags = ((GlgBaseDrawMessage) draw_message).draw_flags;
    ((GlgBaseDrawMessage) draw_message2).shadow = ((GlgBaseDrawMessage) draw_message).shadow;
    ((GlgBaseDrawMessage) draw_message2).draw_depth = ((GlgBaseDrawMessage) draw_message).draw_depth;

    if(draw_message.index == 37)
    {
      ((GlgDrawMessage) draw_message2).is_clip = false;
      ((GlgDrawMessage) draw_message2).clip_box = ((GlgDrawMessage) draw_message).clip_box;
      ((GlgDrawMessage) draw_message2).clip_xform = ((GlgDrawMessage) draw_message).clip_xform;
    }
    else
    {
      ((GlgStaticDrawMessage) draw_message2).ps_stream = ((GlgStaticDrawMessage) draw_message).ps_stream;
      ((GlgStaticDrawMessage) draw_message2).origin_x = ((GlgStaticDrawMessage) draw_message).origin_x;
      ((GlgStaticDrawMessage) draw_message2).origin_y = ((GlgStaticDrawMessage) draw_message).origin_y;
      ((GlgStaticDrawMessage) draw_message2).origin_z = ((GlgStaticDrawMessage) draw_message).origin_z;
    }

    // Draw the grid lines in the plane normal to the selected axis.

    switch(axis)
    {
      case 0: // Y + Z
         // Each line sets both endpoint values, propagates the change up to the grid polygon,
         // re-sets up both points and draws the polygon; lines run from the snapped start up to
         // and including the maximum.
         for(yt = limy; yt <= maxy; yt += grid_value)
         {
           ((GlgGDataValue) data_obj).value.x = 0.;
           ((GlgGDataValue) data_obj).value.y = yt;
           ((GlgGDataValue) data_obj).value.z = limz;
           ((GlgGDataValue) data_obj1).value.x = 0.;
           ((GlgGDataValue) data_obj1).value.y = yt;
           ((GlgGDataValue) data_obj1).value.z = maxz;
           data_obj.obChangeUntil(GlgGlobal.grid_polygon);
           data_obj1.obChangeUntil(GlgGlobal.grid_polygon);
           point1.obSendMessage(message);
           point2.obSendMessage(message);
           GlgGlobal.grid_polygon.obSendMessage(draw_message2);
         }

         // Lines of constant z in the x = 0 plane, spanning the y extent.
         for(zt = limz; zt <= maxz; zt += grid_value)
         {
           ((GlgGDataValue) data_obj).value.x = 0.;
           ((GlgGDataValue) data_obj).value.y = limy;
           ((GlgGDataValue) data_obj).value.z = zt;
           ((GlgGDataValue) data_obj1).value.x = 0.;
           ((GlgGDataValue) data_obj1).value.y = maxy;
           ((GlgGDataValue) data_obj1).value.z = zt;
           data_obj.obChangeUntil(GlgGlobal.grid_polygon);
           data_obj1.obChangeUntil(GlgGlobal.grid_polygon);
           point1.obSendMessage(message);
           point2.obSendMessage(message);
           GlgGlobal.grid_polygon.obSendMessage(draw_message2);
         }
         break;
      case 1: // X + Z
         // Lines of constant x in the y = 0 plane, spanning the z extent; the next loop draws
         // constant z.
         for(xt = limx; xt <= maxx; xt += grid_value)
         {
           ((GlgGDataValue) data_obj).value.x = xt;
           ((GlgGDataValue) data_obj).value.y = 0.;
           ((GlgGDataValue) data_obj).value.z = limz;
           ((GlgGDataValue) data_obj1).value.x = xt;
           ((GlgGDataValue) data_obj1).value.y = 0.;
           ((GlgGDataValue) data_obj1).value.z = maxz;
           data_obj.obChangeUntil(GlgGlobal.grid_polygon);
           data_obj1.obChangeUntil(GlgGlobal.grid_polygon);
           point1.obSendMessage(message);
           point2.obSendMessage(message);
           GlgGlobal.grid_polygon.obSendMessage(draw_message2);
         }

         for(zt = limz; zt <= maxz; zt += grid_value)
         {
           ((GlgGDataValue) data_obj).value.x = limx;
           ((GlgGDataValue) data_obj).value.y = 0.;
           ((GlgGDataValue) data_obj).value.z = zt;
           ((GlgGDataValue) data_obj1).value.x = maxx;
           ((GlgGDataValue) data_obj1).value.y = 0.;
           ((GlgGDataValue) data_obj1).value.z = zt;
           data_obj.obChangeUntil(GlgGlobal.grid_polygon);
           data_obj1.obChangeUntil(GlgGlobal.grid_polygon);
           point1.obSendMessage(message);
           point2.obSendMessage(message);
           GlgGlobal.grid_polygon.obSendMessage(draw_message2);
         }
         break;
      case 2:  // X + Y
         // Lines of constant x in the z = 0 plane, spanning the y extent; the next loop draws
         // constant y.
         for(xt = limx; xt <= maxx; xt += grid_value)
         {
           ((GlgGDataValue) data_obj).value.x = xt;
           ((GlgGDataValue) data_obj).value.y = limy;
           ((GlgGDataValue) data_obj).value.z = 0.;
           ((GlgGDataValue) data_obj1).value.x = xt;
           ((GlgGDataValue) data_obj1).value.y = maxy;
           ((GlgGDataValue) data_obj1).value.z = 0.;
           data_obj.obChangeUntil(GlgGlobal.grid_polygon);
           data_obj1.obChangeUntil(GlgGlobal.grid_polygon);
           point1.obSendMessage(message);
           point2.obSendMessage(message);
           GlgGlobal.grid_polygon.obSendMessage(draw_message2);
         }

         for(yt = limy; yt <= maxy; yt += grid_value)
         {
           ((GlgGDataValue) data_obj).value.x = limx;
           ((GlgGDataValue) data_obj).value.y = yt;
           ((GlgGDataValue) data_obj).value.z = 0.;
           ((GlgGDataValue) data_obj1).value.x = maxx;
           ((GlgGDataValue) data_obj1).value.y = yt;
           ((GlgGDataValue) data_obj1).value.z = 0.;
           data_obj.obChangeUntil(GlgGlobal.grid_polygon);
           data_obj1.obChangeUntil(GlgGlobal.grid_polygon);
           point1.obSendMessage(message);
           point2.obSendMessage(message);
           GlgGlobal.grid_polygon.obSendMessage(draw_message2);
         }
         break;
      default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
    }

    if(custom_size)
      ((GlgScreen) screen).drawable.translate(-((GlgStaticDrawMessage) draw_message).pixmap_x, -((GlgStaticDrawMessage) draw_message).pixmap_y);

    // Both messages go back to the per-index message caches.
    if(draw_message2 != null) { GlgUtil.FreeCacheObject(GlgGlobal.message_array[draw_message2.index], draw_message2); draw_message2.init(); draw_message2 = null; }
    if(message != null) { GlgUtil.FreeCacheObject(GlgGlobal.message_array[message.index], message); message.init(); message = null; }

    // Resets the shared grid polygon after use by calling obSoftResetLong.
    GlgGlobal.grid_polygon.obSoftResetLong(false);

    ((GlgDrawable) drawn_obj).box.CopyFrom(box);

    if(box != null) { GlgUtil.FreeCacheObject(GlgGlobal.cube_array, box); box.init(); box = null; }
  }
/*----------------------------------------------------------------------*/

  static void vpSetBG(GlgObject ob)
  {
    // Works only when bg_change is set and clears it first, so a widget that is not a Component
    // still has the request consumed.
    if(!((GlgViewport) ob).bg_change)
      return;
    ((GlgViewport) ob).bg_change = false;

    GlgObject screen = ((GlgViewport) ob).screen;
    Color color;

    // An AWT menu or menu item is no component and keeps the colours of its menu.
    if(!(((GlgScreen) screen).widget instanceof Component))
      return;

    // CreateColor builds the new background from the widget's current one, the viewport fill color
    // and dim_coeff; a null result leaves the background unchanged.
    color = GlgXScreen.CreateColor(((Component) ((GlgScreen) screen).widget).getBackground(), ((GlgViewport) ob).fill_color_obj, 1., ((GlgDrawable) ob).dim_coeff);

    if(color != null)
      ((Component) ((GlgScreen) screen).widget).setBackground(color);

    // Under Swing, widget types 25, 27 and 28 also pass the color to the list widget returned by
    // GetMotifListWidget.
    if(GlgGlobal.use_swing)
      switch(((GlgScreen) screen).widget_type)
      {
      case 25:
      case 27:
      case 28:
      {
        Component listWidget = (Component) GlgAWT.GetMotifListWidget(ob);

        color = GlgXScreen.CreateColor(listWidget.getBackground(), ((GlgViewport) ob).fill_color_obj, 1., ((GlgDrawable) ob).dim_coeff);

        if(color != null)
          listWidget.setBackground(color);
      }
      break;
      default:
      break;
    }
  }

/*----------------------------------------------------------------------*/

  static void vpRepaintRegion(GlgObject ob)
  {
    // Requests a Swing repaint of the pending area: the update box when a region exists, otherwise
    // the whole container from its origin. The rectangle is translated into the top viewport's
    // screen coordinates and the repaint is asked of that top widget; something_to_update is not
    // cleared here.
    if(!((GlgViewport) ob).something_to_update)
      return;

    Rectangle rect = ((GlgDynArray) GlgGlobal.rect_array).size == 0 ? new Rectangle() : (Rectangle) GlgUtil.GetCacheObjectFast(GlgGlobal.rect_array);

    Container container = (Container) (((GlgScreen) (((GlgViewport) ob).screen)).widget);

    if(((GlgViewport) ob).region_created)
    {
      // For a viewport (type 13) the update_box is used; other objects use the screen's
      // expose_box.
      SetIntRectFromBox(rect, ob.type == 13 ? ((GlgViewport) ob).update_box : ((GlgScreen) ob).expose_box, 0.);
    }
    else
    {
      container.getBounds(rect);
      rect.x = rect.y = 0; /* get rid of x and y */
    }

    GlgObject top_vp = GlgXTooltip.vpGetTopVP(ob);
    GlgXScreen.scTranslate(((GlgViewport) ob).screen, ((GlgViewport) top_vp).screen, rect);
    GlgSwing.JComponentRepaint(((GlgScreen) (((GlgViewport) top_vp).screen)).widget, rect.x, rect.y, rect.width, rect.height);

    if(rect != null) { GlgUtil.FreeCacheObject(GlgGlobal.rect_array, rect); GlgUtil.InitRect(rect); rect = null; }
  }

/*----------------------------------------------------------------------*/

  static void obDrawBox(GlgObject ob, boolean bluebook)
  {
    // Outlines the object's bounding box for objects at class_level 3 or above that are not
    // viewports, in black when obSetDistinctColor returns 0 for the top viewport's fill color and
    // white otherwise.
    if(ob.class_level < 3 || ob.type == 13)
      return;

    GlgObject screen = ((GlgViewport) ((GlgViewported) ob).viewport).screen;

    GlgXScreen.scChangeColor(screen,
        GlgUtil.obSetDistinctColor(((GlgViewport) ((GlgViewported) screen).viewport).fill_color_obj, null, null, null, false) == 0. ?
        GlgGlobal.black_color : GlgGlobal.white_color, 1., ob);

    if(GlgGlobal.graphics2D)
    {
      if(((GlgScreen) screen).curr_thickness != 0)
        scSetGCThickness(screen, 0);
      if(((GlgScreen) screen).curr_line_type != 0)
        scSetGCLineType(screen, 0);
      // Pen reset to thickness 0 and line type 0 before drawing, applied only if something
      // changed.
      scChangeLineAttributes(screen);
    }

    ((GlgScreen) screen).drawable.drawRect((int)((GlgDrawable) ob).box.p1.x, (int)((GlgDrawable) ob).box.p1.y,
             (int)(((GlgDrawable) ob).box.p2.x - ((GlgDrawable) ob).box.p1.x),
             (int)(((GlgDrawable) ob).box.p2.y - ((GlgDrawable) ob).box.p1.y));
  }

/*----------------------------------------------------------------------*/

  static void scSetGCThickness(GlgObject screen, int thickness)
  {
    // Records the pen thickness, clamping negatives to 0, and flags line attributes as changed;
    // scChangeLineAttributes must follow for the drawable streams. Stream 0 stores 1 as 0, stream
    // 1 keeps the value given, and PostScript writes the width at once.
    if(thickness < 0)
      thickness = 0;

    ((GlgScreen) screen).curr_thickness = thickness;
    ((GlgScreen) screen).line_attributes_change = true;

    switch(((GlgScreen) screen).stream_type)
    {
    case 0:
      if(thickness == 1)
        ((GlgScreen) screen).curr_thickness = 0; // thick 1 line same as thick 0
      break;
    case 1:
          if(((GlgScreen) screen).stream_type != 1)
        if(thickness == 1)
          ((GlgScreen) screen).curr_thickness = 0;
      break;
    case 2:
      GlgPostScript.PSSetLineWidth(((GlgScreen) screen).ps_stream, thickness);
      break;
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }

/*----------------------------------------------------------------------*/

  static void scSetGCLineType(GlgObject screen, int line_type)
  {
    // Records the line type, clamping negatives to 0, and flags the change; only the PostScript
    // stream receives the setting immediately, the others wait for scChangeLineAttributes.
    if(line_type < 0)
      line_type = 0;

    ((GlgScreen) screen).curr_line_type = line_type;
    ((GlgScreen) screen).line_attributes_change = true;

    switch(((GlgScreen) screen).stream_type)
    {
    case 0: // no setup needed
    case 1: // no setup needed
    break;
    case 2:
      GlgPostScript.PSSetLineType(((GlgScreen) screen).ps_stream, line_type);
    break;
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }

/*----------------------------------------------------------------------*/

  static void scChangeLineAttributes(GlgObject screen)
  {
    // Applies pending pen changes at most once per change; the flag is cleared even without
    // Java2D, when nothing is applied.
    if(!((GlgScreen) screen).line_attributes_change)
      return;

    ((GlgScreen) screen).line_attributes_change = false;

    if(GlgGlobal.graphics2D)
      GlgJava2D.ChangeLineAttributes(screen);
  }

/*----------------------------------------------------------------------*/

  static void DrawPolygon(GlgObject screen, int[] x_pnt_array, int[] y_pnt_array, int pnt_count, boolean fill)
  {
    // Fills or strokes a point list on either output; the unfilled form is a polyline, so a closed
    // outline needs its first point repeated at the end.
    switch(((GlgScreen) screen).stream_type)
    {
    case 0:  case 1:

      if(fill)
        ((GlgScreen) screen).drawable.fillPolygon(x_pnt_array, y_pnt_array, pnt_count);
      else
        ((GlgScreen) screen).drawable.drawPolyline(x_pnt_array, y_pnt_array, pnt_count);
      break;

    case 2:
      if(fill)
        GlgPostScript.PSFillPolygon(((GlgScreen) screen).ps_stream, x_pnt_array, y_pnt_array, pnt_count);
      else
        GlgPostScript.PSDrawLines(((GlgScreen) screen).ps_stream, x_pnt_array, y_pnt_array, pnt_count);
      break;
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }

/*----------------------------------------------------------------------*/

  static void FillCircle(GlgObject screen, GlgPoint point, double thickness)
  {
    // Treats thickness as the radius. Example: thickness 3.7 at (10.2, 5) gives radius 3 and
    // fillOval(7, 2, 5, 5); PostScript uses the unrounded centre with a diameter of 7.4.
    switch(((GlgScreen) screen).stream_type)
    {
    case 0: case 1:
    {
      int radius = (int) thickness;
      ((GlgScreen) screen).drawable.fillOval((int)(point.x >= 0. ? (int) point.x : Math.floor(point.x)) - radius,
                  (int)(point.y >= 0. ? (int) point.y : Math.floor(point.y)) - radius,
                  2*radius - 1, 2*radius - 1);
      break;
    }
    case 2:
      GlgPostScript.PSFillArcD(((GlgScreen) screen).ps_stream, point.x-thickness, point.y-thickness, thickness*2, thickness*2,
                                  0., 360.*64);
      break;
    default:
        GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }

/*----------------------------------------------------------------------*/

  static void FillBox(GlgObject screen, GlgObject ob)
  {
    // Fills the object's box grown by one pixel on each side: p1.x 10 and p2.x 20 give x 9 and
    // width 13, covering 9..21.
    DrawRect(screen, (int)(((GlgDrawable) ob).box.p1.x)-1, (int)(((GlgDrawable) ob).box.p1.y)-1,
                   (int)(((GlgDrawable) ob).box.p2.x-((GlgDrawable) ob).box.p1.x)+3,
                   (int)(((GlgDrawable) ob).box.p2.y-((GlgDrawable) ob).box.p1.y)+3, true);
  }

/*----------------------------------------------------------------------*/

  static void DrawRect(GlgObject screen, int x, int y, int width, int height, boolean fill)
  {
    // Direct dispatch of a rectangle; an AWT outline covers width + 1 by height + 1 pixels, while
    // a fill covers width by height.
    switch(((GlgScreen) screen).stream_type)
    {
        case 0:  case 1:
          if(fill)
            ((GlgScreen) screen).drawable.fillRect(x, y, width, height);
          else
            ((GlgScreen) screen).drawable.drawRect(x, y, width, height);
        break;
        case 2:
          if(fill)
            GlgPostScript.PSFillRectD(((GlgScreen) screen).ps_stream, x, y, width, height);
          else
            GlgPostScript.PSDrawRectD(((GlgScreen) screen).ps_stream, x, y, width, height);
        break;
        default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
     }
  }

/*----------------------------------------------------------------------*/

  static void DrawDiamond(GlgObject screen, double x_coord, double y_coord, int width, int height, boolean fill)
  {
    // The coordinates are truncated toward zero and the half extents are (size - 1)/2: width 7
    // gives w = 3 and vertices (x-3, y), (x, y+3), (x+3, y), (x, y-3).
    int x = (int)(x_coord), y = (int)(y_coord), w, h;

    w = (width-1)/2;
    h = (height-1)/2;

    pt_array_x[0] = x-w;
    pt_array_y[0] = y;

    pt_array_x[1] = x;
    pt_array_y[1] = y+h;

    pt_array_x[2] = x+w;
    pt_array_y[2] = y;

    pt_array_x[3] = x;
    pt_array_y[3] = y-h;

    switch(((GlgScreen) screen).stream_type)
    {
    case 0:  case 1:
      if(fill)
        ((GlgScreen) screen).drawable.fillPolygon(pt_array_x, pt_array_y, 4);
      else
        ((GlgScreen) screen).drawable.drawPolygon(pt_array_x, pt_array_y, 4);
      break;
    case 2:
      if(fill)
        GlgPostScript.PSFillPolygon(((GlgScreen) screen).ps_stream, pt_array_x, pt_array_y, 4);
      else
        GlgPostScript.PSDrawPolygon(((GlgScreen) screen).ps_stream, pt_array_x, pt_array_y, 4);
      break;
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }

/*----------------------------------------------------------------------*/

  static void DrawCircle(GlgObject screen, int x, int y, int width_height, boolean fill)
  {
    // On the drawable streams a filled circle uses width_height - 1 while an outline uses
    // width_height; PostScript gets the full size for both.
    switch(((GlgScreen) screen).stream_type)
    {
        case 0:  case 1:
          if(fill)
            ((GlgScreen) screen).drawable.fillOval(x, y, width_height-1, width_height-1);
          else
            ((GlgScreen) screen).drawable.drawOval(x, y, width_height, width_height);
          break;
        case 2:
          if(fill)
            GlgPostScript.PSFillArcD(((GlgScreen) screen).ps_stream, x, y, width_height, width_height, 0., 360.*64);
          else
            GlgPostScript.PSDrawArcD(((GlgScreen) screen).ps_stream, x, y, width_height, width_height, 0., 360.*64);
        break;
        default:
            GlgGlobal.ErrorHandler("Invalid default case.", true);
     }
  }

/*----------------------------------------------------------------------*/

  static void DrawLine(GlgObject screen, int x1, int y1, int x2, int y2)
  {
      // Draws a single line on either output with integer endpoints.
      switch(((GlgScreen) screen).stream_type)
      {
          case 0:  case 1:
              ((GlgScreen) screen).drawable.drawLine(x1, y1, x2, y2);
          break;

          case 2:
              GlgPostScript.PSDrawLineD(((GlgScreen) screen).ps_stream, x1, y1, x2, y2);
          break;
          default:
              GlgGlobal.ErrorHandler("Invalid default case.", true);
      }
  }
} // class GlgXDraw
