package com.syrilor;

import java.awt.Font;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * PostScript output for printing. A handle made by PSCreate writes one page to a file. All drawing
 * coordinates are screen pixels of the printed viewport; PSBeginPage sets up the transform that
 * maps them to the page, with pixel y pointing down. The handle keeps the current graphics state
 * so that commands which change nothing are not written, and PSSave/PSRestore keep a stack of
 * copies of it next to gsave/grestore.
 */
class GlgPostScript extends GlgObject
{
  // Letter paper in points, portrait.
  static final double PAGE_WIDTH = 612., PAGE_HEIGHT = 792.;

  // PostScript fonts used when a font has no PS name: plain, bold, italic, bold italic (the
  // order of java.awt.Font styles).
  static final String[][] ps_fonts =
  {
    { "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique" },
    { "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic" },
    { "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique" }
  };

  GlgPSStreamData state = new GlgPSStreamData();
  ArrayList<GlgPSStreamData> saved_states = new ArrayList<GlgPSStreamData>();
  GlgPSPageInfo page;   // null until PSBeginPage places the drawing on the page
  int level;            // PostScript language level: 1 or 2

/*----------------------------------------------------------------------*/

  /**
   * Opens the file and writes the header and the prolog. Returns null if the file can't be
   * opened.
   */
  static GlgObject PSCreate(String file)
  {
    PrintWriter out;
    try
    {
      out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
    }
    catch(IOException e)
    {
      GlgGlobal.ErrorHandler("Can't open PostScript file <" + file + ">.", false);
      return null;
    }

    GlgPostScript h = new GlgPostScript();
    h.state.file = out;
    h.state.line_width = 1;   // the PostScript default
    h.level = (GlgGlobal.ps_level != null &&
               ((GlgDDataValue) GlgGlobal.ps_level).value < 2.) ? 1 : 2;

    out.println("%!PS-Adobe-3.0");
    out.println("%%Title: " + file.replace('\n', ' ').replace('\r', ' '));
    out.println("%%LanguageLevel: " + h.level);
    out.println("%%Pages: 1");
    out.println("%%BoundingBox: (atend)");
    out.println("%%EndComments");
    out.println("%%BeginProlog");
    out.println("/GlgDict 20 dict def GlgDict begin");
    out.println("/M {moveto} bind def /L {lineto} bind def");
    // x y w h RP: rectangle path
    out.println("/RP {4 2 roll moveto 1 index 0 rlineto 0 exch rlineto neg 0 rlineto closepath} bind def");
    // x y w h a0 a1 EA: elliptical arc in the box, angles in degrees counterclockwise on the page
    out.println("/EA {/a1 exch def /a0 exch def /eh exch def /ew exch def /ey exch def /ex exch def");
    out.println(" matrix currentmatrix ex ew 2 div add ey eh 2 div add translate ew 2 div eh 2 div scale");
    out.println(" a1 0 ge {0 0 1 a0 neg a0 a1 add neg arcn} {0 0 1 a0 neg a0 a1 add neg arc} ifelse");
    out.println(" setmatrix} bind def");
    // size /Name SF: Latin-1 font where the interpreter has the encoding (level 1 may lack it),
    // flipped for the y-down pixel space
    out.println("/SF {exch /fs exch def findfont dup length dict begin");
    out.println(" {1 index /FID ne {def} {pop pop} ifelse} forall");
    out.println(" /ISOLatin1Encoding where {pop /Encoding ISOLatin1Encoding def} if");
    out.println(" currentdict end /GlgTextFont exch definefont [fs 0 0 fs neg 0 0] makefont setfont} bind def");
    out.println("end");
    out.println("%%EndProlog");
    out.println("%%Page: 1 1");
    out.println("GlgDict begin");
    return h;
  }

/*----------------------------------------------------------------------*/

  /**
   * Ends the page, writes the trailer with the bounding box of the printed area and closes the
   * file. Returns false on an output error.
   */
  static boolean PSDestroy(GlgObject ps)
  {
    GlgPostScript h = (GlgPostScript) ps;
    PrintWriter out = h.state.file;
    int[] bbox = { 0, 0, (int) PAGE_WIDTH, (int) PAGE_HEIGHT };

    if(h.page != null)
    {
      // The drawn area in the oriented page system; landscape maps (X, Y) to (width - Y, X).
      double x1 = h.page.print_x + h.page.delta_x, y1 = h.page.print_y + h.page.delta_y;
      double x2 = h.page.print_x + h.page.print_width - h.page.delta_x;
      double y2 = h.page.print_y + h.page.print_height - h.page.delta_y;
      if(!GlgGlobal.ps_portrait)
      {
        double t1 = x1, t2 = x2;
        x1 = PAGE_WIDTH - y2;
        x2 = PAGE_WIDTH - y1;
        y1 = t1;
        y2 = t2;
      }
      bbox[0] = (int) Math.floor(x1);
      bbox[1] = (int) Math.floor(y1);
      bbox[2] = (int) Math.ceil(x2);
      bbox[3] = (int) Math.ceil(y2);
    }

    out.println("end");
    out.println("showpage");
    out.println("%%Trailer");
    out.println("%%BoundingBox: " + bbox[0] + " " + bbox[1] + " " + bbox[2] + " " + bbox[3]);
    out.println("%%EOF");

    boolean ok = !out.checkError();
    out.close();
    if(!ok)
      GlgGlobal.ErrorHandler("Error writing PostScript file.", false);
    return ok;
  }

/*----------------------------------------------------------------------*/

  static PrintWriter PSGetFile(GlgObject ps)
  {
    return ((GlgPostScript) ps).state.file;
  }

/*----------------------------------------------------------------------*/

  /**
   * Places the printed top screen on the page (message 38 at draw depth 0, inside the screen's
   * PSSave/PSRestore): from GlgGlobal.ps_layout (a box in -1000..1000 page units, y up),
   * ps_portrait and ps_stretch, with y flipped so that pixel (0, 0) is the top left corner of the
   * drawn area. The output is clipped to the screen's width x height.
   */
  static void PSBeginPage(GlgObject ps, GlgObject screen, GlgMessage msg)
  {
    GlgPostScript h = (GlgPostScript) ps;
    int width = Math.max(((GlgScreen) screen).width, 1);
    int height = Math.max(((GlgScreen) screen).height, 1);
    double page_w = GlgGlobal.ps_portrait ? PAGE_WIDTH : PAGE_HEIGHT;
    double page_h = GlgGlobal.ps_portrait ? PAGE_HEIGHT : PAGE_WIDTH;
    GlgCube layout = GlgGlobal.ps_layout;

    double x = (Math.min(layout.p1.x, layout.p2.x) + 1000.) / 2000. * page_w;
    double y = (Math.min(layout.p1.y, layout.p2.y) + 1000.) / 2000. * page_h;
    double w = Math.abs(layout.p2.x - layout.p1.x) / 2000. * page_w;
    double hgt = Math.abs(layout.p2.y - layout.p1.y) / 2000. * page_h;
    double x_scale = w / width, y_scale = hgt / height, dx = 0., dy = 0.;

    // Keep the aspect ratio: one scale, centered in the layout box.
    if(!GlgGlobal.ps_stretch)
    {
      x_scale = y_scale = Math.min(x_scale, y_scale);
      dx = (w - width * x_scale) / 2.;
      dy = (hgt - height * y_scale) / 2.;
    }
    h.page = new GlgPSPageInfo(x, y, w, hgt, x_scale, y_scale, dx, dy);

    if(GlgGlobal.ps_debug)
      Write(h, "% screen " + width + "x" + height + " at " + N(x + dx) + " " + N(y + dy) +
            " scale " + N(x_scale) + " " + N(y_scale));
    if(!GlgGlobal.ps_portrait)
      Write(h, N(PAGE_WIDTH) + " 0 translate 90 rotate");
    Write(h, N(x + dx) + " " + N(y + dy + height * y_scale) + " translate " +
             N(x_scale) + " " + N(-y_scale) + " scale");

    if(h.level >= 2)
      Write(h, "0 0 " + width + " " + height + " rectclip");
    else
      Write(h, "newpath 0 0 " + width + " " + height + " RP clip newpath");
  }

/*----------------------------------------------------------------------*/

  /**
   * rgb holds the color components in the 0..1 range.
   */
  static void PSSetColor(GlgObject ps, GlgPoint rgb)
  {
    GlgPostScript h = (GlgPostScript) ps;
    GlgPoint color = h.state.color;

    if(color.x == rgb.x && color.y == rgb.y && color.z == rgb.z)
      return;

    color.CopyFrom(rgb);
    Write(h, N(rgb.x) + " " + N(rgb.y) + " " + N(rgb.z) + " setrgbcolor");
  }

/*----------------------------------------------------------------------*/

  /**
   * Thickness below 2 is drawn 1 pixel wide, as on the screen.
   */
  static void PSSetLineWidth(GlgObject ps, int thickness)
  {
    GlgPostScript h = (GlgPostScript) ps;

    if(thickness < 0)
      thickness = 0;
    if(thickness != h.state.line_width)
    {
      h.state.line_width = thickness;
      Write(h, (thickness < 2 ? 1 : thickness) + " setlinewidth");
    }
    SetCapJoin(h);
  }

/*----------------------------------------------------------------------*/

  /**
   * The line type is decoded as GlgJava2D.ChangeLineAttributes does it: modulo 768, the dash
   * pattern is GlgGlobal.dash_array[type % 32] (null is solid) and the dash phase is type / 32.
   */
  static void PSSetLineType(GlgObject ps, int line_type)
  {
    GlgPostScript h = (GlgPostScript) ps;
    GlgPSStreamData st = h.state;

    int t = line_type < 0 ? 0 : line_type % 768;
    int phase = t / 32;
    float[] dash = GlgGlobal.dash_array[t % 32];
    int length = dash == null ? 0 : Math.min(dash.length, GlgPSStreamData.DASH_ARRAY_SIZE);

    boolean same = (length == st.dash_length && (length == 0 || phase == st.dash_offset));
    for(int i = 0; same && i < length; i++)
      same = (dash[i] == st.dash_list[i]);

    if(!same)
    {
      StringBuilder s = new StringBuilder("[");
      for(int i = 0; i < length; i++)
      {
        st.dash_list[i] = dash[i];
        s.append(i == 0 ? "" : " ").append(N(dash[i]));
      }
      st.dash_length = length;
      st.dash_offset = length == 0 ? 0 : phase;
      Write(h, s.append("] ").append(st.dash_offset).append(" setdash").toString());
    }
    SetCapJoin(h);
  }

/*----------------------------------------------------------------------*/

  /**
   * Caps and joins follow the width and dash the same way as GlgJava2D: round caps only for solid
   * lines of odd thickness 3 or more, bevel joins below thickness 2, round joins otherwise.
   */
  static void SetCapJoin(GlgPostScript h)
  {
    GlgPSStreamData st = h.state;
    int cap = (st.dash_length == 0 && st.line_width >= 3 && st.line_width % 2 != 0) ? 1 : 0;
    int join = st.line_width < 2 ? 2 : 1;

    if(cap != st.line_cap)
    {
      st.line_cap = cap;
      Write(h, cap + " setlinecap");
    }
    if(join != st.line_join)
    {
      st.line_join = join;
      Write(h, join + " setlinejoin");
    }
  }

/*----------------------------------------------------------------------*/

  /**
   * Fills the closed polygon with the even-odd rule, as Graphics.fillPolygon does.
   */
  static void PSFillPolygon(GlgObject ps, int[] x, int[] y, int n)
  {
    if(n < 2)
      return;
    IntPath((GlgPostScript) ps, x, y, n);
    Write((GlgPostScript) ps, "closepath eofill");
  }

/*----------------------------------------------------------------------*/

  /**
   * Strokes an open polyline.
   */
  static void PSDrawLines(GlgObject ps, int[] x, int[] y, int n)
  {
    if(n < 2)
      return;
    IntPath((GlgPostScript) ps, x, y, n);
    Write((GlgPostScript) ps, "stroke");
  }

  /**
   * Strokes a closed polygon outline, as Graphics.drawPolygon does.
   */
  static void PSDrawPolygon(GlgObject ps, int[] x, int[] y, int n)
  {
    if(n < 2)
      return;
    IntPath((GlgPostScript) ps, x, y, n);
    Write((GlgPostScript) ps, "closepath stroke");
  }

  static void IntPath(GlgPostScript h, int[] x, int[] y, int n)
  {
    Write(h, "newpath");
    for(int i = 0; i < n; i++)
      Write(h, x[i] + " " + y[i] + (i == 0 ? " M" : " L"));
  }

/*----------------------------------------------------------------------*/

  static void PSFillRectD(GlgObject ps, double x, double y, double width, double height)
  {
    Rect((GlgPostScript) ps, x, y, width, height, "rectfill", "fill");
  }

  static void PSDrawRectD(GlgObject ps, double x, double y, double width, double height)
  {
    Rect((GlgPostScript) ps, x, y, width, height, "rectstroke", "stroke");
  }

  static void Rect(GlgPostScript h, double x, double y, double width, double height,
                   String level2_op, String path_op)
  {
    String rect = N(x) + " " + N(y) + " " + N(width) + " " + N(height);
    if(h.level >= 2)
      Write(h, rect + " " + level2_op);
    else
      Write(h, "newpath " + rect + " RP " + path_op);
  }

/*----------------------------------------------------------------------*/

  /**
   * Fills a pie slice of the ellipse in the box. Angles are in 1/64 degree, counterclockwise from
   * 3 o'clock as seen on the screen; angle2 is the extent.
   */
  static void PSFillArcD(GlgObject ps, double x, double y, double width, double height,
                         double angle1, double angle2)
  {
    if(width <= 0. || height <= 0.)
      return;
    boolean full = Math.abs(angle2) >= 360. * 64;
    Write((GlgPostScript) ps, "newpath " +
          (full ? "" : N(x + width / 2.) + " " + N(y + height / 2.) + " M ") +
          Arc(x, y, width, height, angle1, angle2) + " closepath fill");
  }

  static void PSDrawArcD(GlgObject ps, double x, double y, double width, double height,
                         double angle1, double angle2)
  {
    if(width <= 0. || height <= 0.)
      return;
    Write((GlgPostScript) ps, "newpath " + Arc(x, y, width, height, angle1, angle2) +
          (Math.abs(angle2) >= 360. * 64 ? " closepath" : "") + " stroke");
  }

  static String Arc(double x, double y, double width, double height,
                    double angle1, double angle2)
  {
    return N(x) + " " + N(y) + " " + N(width) + " " + N(height) + " " +
           N(angle1 / 64.) + " " + N(angle2 / 64.) + " EA";
  }

/*----------------------------------------------------------------------*/

  static void PSDrawLineD(GlgObject ps, double x1, double y1, double x2, double y2)
  {
    Write((GlgPostScript) ps, "newpath " + N(x1) + " " + N(y1) + " M " +
          N(x2) + " " + N(y2) + " L stroke");
  }

/*----------------------------------------------------------------------*/

  /**
   * Fills a polygon from its transformed points moved by (dx, dy) (the shadow offset). The caller
   * has set the color.
   */
  static void PSpyDrawFill(GlgObject ps, GlgObject polygon, int dx, int dy)
  {
    int size = ((GlgDynArray) ((GlgPolygon) polygon).pt_array).size;
    if(size < 3)
      return;
    PolygonPath((GlgPostScript) ps, polygon, 0, size - 1, dx, dy);
    Write((GlgPostScript) ps, "closepath eofill");
  }

/*----------------------------------------------------------------------*/

  /**
   * Strokes a polygon's edge as GlgXDraw.pyDraw does: open_type 0 is closed, 2 draws only the
   * tail (the last tail_number + 1 segments, ending at the first point), others drop the last
   * tail_number points. The segment exclude_segment (from point i to point i+1) is left out.
   * The caller has set the color and the line attributes.
   */
  static void PSpyDrawEdge(GlgObject ps, GlgObject polygon, int dx, int dy)
  {
    GlgPostScript h = (GlgPostScript) ps;
    int size = ((GlgDynArray) ((GlgPolygon) polygon).pt_array).size;
    if(size < 2)
      return;

    int open_type = (int) (((GlgDDataPoint) ((GlgPolygon) polygon).open_type).xf_value);
    int exclude_segment = ((GlgPolygon) polygon).exclude_segment;
    int tail_number = ((GlgPolygon) polygon).tail_number;
    if(tail_number <= 0)
      tail_number = 0;
    else if(tail_number > size - 2)
      tail_number = size - 2;

    // Point indices first..last; index size is the first point again.
    int first, last;
    switch(open_type)
    {
    case 0:
      first = 0;
      last = size;
      break;
    case 2:
      first = size - tail_number - 1;
      last = size;
      break;
    default:
      first = 0;
      last = size - tail_number - 1;
    }

    if(exclude_segment >= first && exclude_segment < last)
    {
      if(exclude_segment > first)
      {
        PolygonPath(h, polygon, first, exclude_segment, dx, dy);
        Write(h, "stroke");
      }
      if(last > exclude_segment + 1)
      {
        PolygonPath(h, polygon, exclude_segment + 1, last, dx, dy);
        Write(h, "stroke");
      }
    }
    else if(open_type == 0)
    {
      PolygonPath(h, polygon, 0, size - 1, dx, dy);
      Write(h, "closepath stroke");
    }
    else
    {
      PolygonPath(h, polygon, first, last, dx, dy);
      Write(h, "stroke");
    }
  }

  /**
   * Writes a new path through the polygon points first..last; an index of size or more wraps
   * around to the start.
   */
  static void PolygonPath(GlgPostScript h, GlgObject polygon, int first, int last, int dx, int dy)
  {
    GlgDynArray pt_array = (GlgDynArray) ((GlgPolygon) polygon).pt_array;

    Write(h, "newpath");
    for(int i = first; i <= last; i++)
    {
      GlgPoint point = ((GlgGDataPoint) pt_array.array[i % pt_array.size]).xf_value;
      Write(h, N(point.x + dx) + " " + N(point.y + dy) + (i == first ? " M" : " L"));
    }
  }

/*----------------------------------------------------------------------*/

  /**
   * Draws the image's pixmap at its natural size with the top left corner at (x, y). Level 2
   * writes hex RGB for colorimage, level 1 hex gray for image. Transparent pixels are blended
   * with white.
   */
  static void PSDrawPixmap(GlgObject ps, GlgObject image, double x, double y)
  {
    GlgPostScript h = (GlgPostScript) ps;
    int width = ((GlgImage) image).width, height = ((GlgImage) image).height;
    if(width <= 0 || height <= 0)
      return;

    int[] pixels = new int[width * height];
    PixelGrabber grabber =
      new PixelGrabber(((GlgImage) image).pixmap, 0, 0, width, height, pixels, 0, width);
    try
    {
      if(!grabber.grabPixels() || (grabber.getStatus() & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0)
      {
        GlgGlobal.ErrorHandler("Can't get image pixels for PostScript.", false);
        return;
      }
    }
    catch(InterruptedException e)
    {
      GlgGlobal.ErrorHandler("Interrupted getting image pixels for PostScript.", false);
      return;
    }

    boolean color = h.level >= 2;
    if(GlgGlobal.ps_debug)
      Write(h, "% image " + width + "x" + height);
    Write(h, "gsave " + N(x) + " " + N(y) + " translate " + width + " " + height + " scale");
    Write(h, "/pix " + (color ? width * 3 : width) + " string def");
    Write(h, width + " " + height + " 8 [" + width + " 0 0 " + height +
             " 0 0] {currentfile pix readhexstring pop} " + (color ? "false 3 colorimage" : "image"));

    StringBuilder line = new StringBuilder();
    for(int i = 0; i < pixels.length; i++)
    {
      int p = pixels[i], alpha = (p >>> 24);
      int r = Blend((p >> 16) & 0xff, alpha), g = Blend((p >> 8) & 0xff, alpha), b = Blend(p & 0xff, alpha);
      if(color)
        Hex(Hex(Hex(line, r), g), b);
      else
        Hex(line, (r * 299 + g * 587 + b * 114) / 1000);

      if(line.length() >= 192 || i == pixels.length - 1)
      {
        Write(h, line.toString());
        line.setLength(0);
      }
    }
    Write(h, "grestore");
  }

  static int Blend(int component, int alpha)
  {
    return (component * alpha + 255 * (255 - alpha)) / 255;
  }

  static StringBuilder Hex(StringBuilder s, int value)
  {
    return s.append(Character.forDigit(value >> 4, 16)).append(Character.forDigit(value & 0xf, 16));
  }

/*----------------------------------------------------------------------*/

  static void PSSave(GlgObject ps)
  {
    GlgPostScript h = (GlgPostScript) ps;
    GlgPSStreamData copy = new GlgPSStreamData();

    copy.CopyFrom(h.state);
    h.saved_states.add(copy);
    Write(h, "gsave");
  }

  static void PSRestore(GlgObject ps)
  {
    GlgPostScript h = (GlgPostScript) ps;

    if(h.saved_states.isEmpty())
    {
      GlgGlobal.ErrorHandler("PostScript restore without save.", true);
      return;
    }
    h.state = h.saved_states.remove(h.saved_states.size() - 1);
    Write(h, "grestore");
  }

/*----------------------------------------------------------------------*/

  /**
   * Intersects the clip with the object's outline: the points of a polygon (type 8), the shape
   * of a marker (type 14, the same shapes as GlgXGradient.DrawClip) or the extent box of a
   * text (type 15).
   */
  static void PSSetClipToObject(GlgObject ps, GlgObject object)
  {
    GlgPostScript h = (GlgPostScript) ps;

    switch(object.type)
    {
    case 8:  /* polygon */
      PolygonPath(h, object, 0, ((GlgDynArray) ((GlgPolygon) object).pt_array).size - 1, 0, 0);
      Write(h, "closepath clip newpath");
      break;
    case 14:  /* marker */
    {
      int draw_type = (int) (((GlgDDataPoint) ((GlgMarker) object).draw_type_obj).xf_value);
      int size = (int) (((GlgDDataPoint) ((GlgMarker) object).size_obj).xf_value);
      GlgPoint point = ((GlgGDataPoint) ((GlgMarker) object).pdata_obj).xf_value;

      if((draw_type & 0x10) != 0)  // circle
        Write(h, "newpath " + Arc(point.x - size / 2, point.y - size / 2, size, size, 0., 360. * 64) +
                 " closepath clip newpath");
      else if((draw_type & 0x80) != 0)  // diamond
      {
        int d = (size - 1) / 2;
        Write(h, "newpath " + N(point.x - d) + " " + N(point.y) + " M " + N(point.x) + " " + N(point.y + d) +
                 " L " + N(point.x + d) + " " + N(point.y) + " L " + N(point.x) + " " + N(point.y - d) +
                 " L closepath clip newpath");
      }
      else
        Write(h, "newpath " + N(point.x - size / 2) + " " + N(point.y - size / 2) + " " + size + " " +
                 size + " RP clip newpath");
      break;
    }
    case 15:  /* text */
    {
      GlgCube box = ((GlgDrawable) object).box;
      Write(h, "newpath " + N(box.p1.x) + " " + N(box.p1.y) + " " + N(box.p2.x - box.p1.x) + " " +
               N(box.p2.y - box.p1.y) + " RP clip newpath");
      break;
    }
    default:
      GlgGlobal.ErrorHandler("Invalid default case.", true);
    }
  }

/*----------------------------------------------------------------------*/

  static void PSClipPolygon(GlgObject ps, int[] x, int[] y, int n)
  {
    if(n < 2)
      return;
    IntPath((GlgPostScript) ps, x, y, n);
    Write((GlgPostScript) ps, "closepath clip newpath");
  }

/*----------------------------------------------------------------------*/

  /**
   * Selects the font for PSDrawString: GlgFont.ps_name (up to the first blank), or a standard
   * font like the Java font when it has none, at pixel_size (height if pixel_size is not set).
   */
  static void PSSetFont(GlgObject ps, GlgObject font)
  {
    GlgFont f = (GlgFont) font;
    String name = f.ps_name == null ? "" : f.ps_name.trim();
    if(name.startsWith("/"))
      name = name.substring(1);
    if(name.indexOf(' ') > 0)
      name = name.substring(0, name.indexOf(' '));

    if(name.length() == 0)
    {
      Font java_font = f.font_object;
      String family = java_font == null ? "" : java_font.getFamily().toLowerCase();
      int kind = family.contains("mono") || family.contains("courier") ? 2 :
                 (family.contains("serif") && !family.contains("sans")) || family.contains("times") ? 1 : 0;
      name = ps_fonts[kind][java_font == null ? 0 : java_font.getStyle() & 3];
    }
    SetFont((GlgPostScript) ps, name, f.pixel_size > 0 ? f.pixel_size : Math.max(f.height, 1));
  }

  static void SetFont(GlgPostScript h, String name, int size)
  {
    if(name.equals(h.state.font_name) && size == h.state.font_size)
      return;

    h.state.font_name = name;
    h.state.font_size = size;
    Write(h, size + " /" + name + " SF");
  }

/*----------------------------------------------------------------------*/

  /**
   * Draws the string with its baseline starting at (x, y) in the font set by PSSetFont.
   * Characters outside Latin-1 are written as '?'.
   */
  static void PSDrawString(GlgObject ps, String s, double x, double y)
  {
    GlgPostScript h = (GlgPostScript) ps;
    if(h.state.font_name == null)
      SetFont(h, ps_fonts[0][0], 12);

    StringBuilder str = new StringBuilder();
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if(c == '(' || c == ')' || c == '\\')
        str.append('\\').append(c);
      else if(c >= 32 && c < 127)
        str.append(c);
      else if(c < 256)
        str.append('\\').append((char) ('0' + (c >> 6))).append((char) ('0' + ((c >> 3) & 7)))
           .append((char) ('0' + (c & 7)));
      else
        str.append('?');
    }
    Write(h, N(x) + " " + N(y) + " M (" + str + ") show");
  }

/*----------------------------------------------------------------------*/

  static void Write(GlgPostScript h, String s)
  {
    h.state.file.println(s);
  }

  /**
   * Formats a number for PostScript with at most 3 decimals.
   */
  static String N(double value)
  {
    if(Double.isNaN(value) || Double.isInfinite(value))
      value = 0.;
    long r = Math.round(value * 1000.);
    return r % 1000 == 0 ? Long.toString(r / 1000) : Double.toString(r / 1000.);
  }
}
