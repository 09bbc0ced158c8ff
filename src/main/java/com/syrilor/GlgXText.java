package com.syrilor;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Static text helpers: loading fonts, laying text out in screen pixels, drawing it on a Graphics
 * or PostScript stream, and the cursor arithmetic of the scrolled text (type 3).
 */
class GlgXText
{
  /** Font table used by screens that have none; made on first use. */
  static GlgObject def_font_table;

  /**
   * Loads the Java font named by the font's Java name ("Family-style-size") and its metrics. Fonts
   * with the same name share one loaded font, the real font, kept in GlgGlobal.font_array; the
   * metrics are also copied to the font itself. Returns the real font, or null on failure.
   */
  static GlgObject foLoad( GlgObject font, GlgObject screen )
  {
    GlgFont fo = (GlgFont) font;
    GlgFont real = null;

    if( fo.real_font != null )
      return fo.real_font;

    if( fo.java_name_obj == null )
    {
      GlgGlobal.ErrorHandler( "Font has no Java font name.", false );
      return null;
    }

    String name = ((GlgSDataValue) ((GlgDataPoint) fo.java_name_obj).data_obj).value;
    if( name == null )
      name = "";
    GlgDynArray cache = (GlgDynArray) GlgGlobal.font_array;

    for( int i = 0; i < cache.size; ++i )
      if( ((GlgFont) cache.array[ i ]).full_name.equals( name ) )
      {
        real = (GlgFont) cache.array[ i ];
        break;
      }

    if( real == null )
    {
      // Font.decode falls back to the default font for an unknown name, so loading cannot fail.
      Font font_object = Font.decode( name );
      Graphics gc = screen != null && ((GlgScreen) screen).drawable != null ?
        ((GlgScreen) screen).drawable : GetTextGC();
      FontMetrics metrics = gc.getFontMetrics( font_object );

      real = fo;
      real.full_name = name;
      real.font_object = font_object;
      real.font_metrics = metrics;
      real.pixel_size = font_object.getSize();
      real.ascent = metrics.getAscent();
      real.descent = metrics.getDescent();
      real.height = metrics.getHeight();
      real.width = metrics.getMaxAdvance() > 0 ? metrics.getMaxAdvance() : metrics.charWidth( 'W' );
      real.is_monospaced = metrics.charWidth( 'i' ) == metrics.charWidth( 'W' );
      ((GlgContainer) cache).Add( real, 0, 0, null, null );
    }

    real.usage_count++;
    fo.real_font = real;

    if( real != fo )
    {
      fo.full_name = real.full_name;
      fo.font_object = real.font_object;
      fo.font_metrics = real.font_metrics;
      fo.pixel_size = real.pixel_size;
      fo.ascent = real.ascent;
      fo.descent = real.descent;
      fo.height = real.height;
      fo.width = real.width;
      fo.is_monospaced = real.is_monospaced;
    }

    // The PostScript name is the font's own, even when the Java font is shared; empty means none.
    fo.ps_name = fo.ps_name_obj == null ? null :
      ((GlgSDataValue) ((GlgDataPoint) fo.ps_name_obj).data_obj).value;
    if( fo.ps_name != null && fo.ps_name.length() == 0 )
      fo.ps_name = null;

    return real;
  }

  /**
   * Releases the font's use of its real font. The real font is dropped from the cache when no
   * font uses it any more; a font that is still used by others keeps its loaded data.
   */
  static void foUnload( GlgObject font )
  {
    GlgFont fo = (GlgFont) font;
    GlgFont real = (GlgFont) fo.real_font;

    if( real == null )
      return;

    fo.real_font = null;
    real.usage_count--;

    if( real.usage_count <= 0 )
    {
      GlgDynArray cache = (GlgDynArray) GlgGlobal.font_array;

      for( int i = 0; i < cache.size; ++i )
        if( cache.array[ i ] == real )
        {
          cache.Delete( null, 4, 0, Integer.valueOf( i ), null );
          break;
        }

      real.usage_count = 0;
      real.font_object = null;
      real.font_metrics = null;
    }

    if( real != fo )
    {
      fo.font_object = null;
      fo.font_metrics = null;
    }
  }

  /* Off-screen graphics used to measure fonts when no screen graphics is available. */
  static Graphics GetTextGC()
  {
    if( GlgGlobal.text_gc == null )
    {
      GlgGlobal.pixmap_width = 1;
      GlgGlobal.pixmap_height = 1;
      GlgGlobal.pixmap = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_RGB );
      GlgGlobal.text_gc = GlgGlobal.pixmap.getGraphics();
    }
    return GlgGlobal.text_gc;
  }

  /**
   * Returns the loaded font of the given type and size of the screen's font table (the default
   * table when the screen has none), with both indices clamped to the table. Null if the table is
   * empty or the font can't be loaded.
   */
  static GlgObject txGetFont( GlgObject screen, int font_type, int font_size )
  {
    GlgObject font_table = ((GlgScreen) screen).font_table;

    if( font_table == null )
    {
      if( def_font_table == null )
        def_font_table = new GlgFontTable( 0, 0, null );
      font_table = def_font_table;
    }

    GlgDynArray types = (GlgDynArray) ((GlgFontTable) font_table).font_array;
    if( types == null || types.size == 0 )
      return null;

    font_type = font_type < 0 ? 0 : font_type >= types.size ? types.size - 1 : font_type;
    GlgDynArray sizes = (GlgDynArray) types.array[ font_type ];
    if( sizes.size == 0 )
      return null;

    font_size = font_size < 0 ? 0 : font_size >= sizes.size ? sizes.size - 1 : font_size;
    GlgObject font = (GlgObject) sizes.array[ font_size ];

    if( ((GlgFont) font).real_font == null && foLoad( font, screen ) == null )
      return null;
    return font;
  }

  /**
   * Splits the string into lines and measures them with the font: fills line_start and line_len,
   * sets line_x to each line's width and returns the widest.
   */
  static int txMeasureLines( GlgText text, GlgObject font, boolean vertical )
  {
    char[] chars = text.xf_chars;
    FontMetrics metrics = ((GlgFont) font).font_metrics;
    int max_width = 0;

    text.num_lines = 0;
    if( vertical )
    {
      for( int i = 0; i < chars.length; ++i )
        if( chars[ i ] != '\n' )
          AddLine( text, i, 1, metrics.charWidth( chars[ i ] ) );
    }
    else
      for( int i = 0, start = 0; i <= chars.length; ++i )
        if( i == chars.length || chars[ i ] == '\n' )
        {
          AddLine( text, start, i - start, metrics.charsWidth( chars, start, i - start ) );
          start = i + 1;
        }

    for( int i = 0; i < text.num_lines; ++i )
      max_width = Math.max( max_width, text.line_x[ i ] );
    return max_width;
  }

  static void AddLine( GlgText text, int start, int len, int width )
  {
    int n = text.num_lines;

    if( text.line_start == null || text.line_start.length == n )
    {
      int[] new_start = new int[ 2 * n + 4 ], new_len = new int[ 2 * n + 4 ], new_x = new int[ 2 * n + 4 ];
      if( n > 0 )
      {
        System.arraycopy( text.line_start, 0, new_start, 0, n );
        System.arraycopy( text.line_len, 0, new_len, 0, n );
        System.arraycopy( text.line_x, 0, new_x, 0, n );
      }
      text.line_start = new_start;
      text.line_len = new_len;
      text.line_x = new_x;
    }

    text.line_start[ n ] = start;
    text.line_len[ n ] = len;
    text.line_x[ n ] = width;
    text.num_lines++;
  }

  /* Offset of a size inside a space, following an anchoring value: 1 start, 2 end, other center. */
  static int AnchorOffset( int anchor, int space, int size )
  {
    return anchor == 1 ? 0 : anchor == 2 ? space - size : ( space - size ) / 2;
  }

  /**
   * Chooses the font and lays the text out in screen pixels: sets used_font, the lines, the offset
   * of the text block from box.p1 and box itself (the text plus the box-attribute offset, or the
   * box of the control points for the types other than 1).
   */
  static void txLayout( GlgObject object )
  {
    GlgText text = (GlgText) object;
    GlgObject screen = ((GlgViewport) text.viewport).screen;
    GlgCube box = text.box;

    String string = ((GlgSDataPoint) text.text_data_obj).xf_value;
    text.xf_chars = ( string == null ? "" : string ).toCharArray();
    text.num_lines = 0;

    boolean vertical = (int) ((GlgDDataPoint) text.direction_obj).xf_value != 0;
    int anchoring = (int) ((GlgDDataPoint) text.anchoring_obj).xf_value;
    int h_anchor = anchoring & 15;
    int v_anchor = ( anchoring & 240 ) >> 4;
    int font_type = (int) ((GlgDDataPoint) text.font_type_obj).xf_value;
    int font_size = (int) ((GlgDDataPoint) text.font_size_obj).xf_value;

    int offset_x = 0, offset_y = 0;
    if( text.box_attr != null )
    {
      GlgPoint offset = ((GlgGDataPoint) ((GlgBoxAttr) text.box_attr).box_offset_obj).xf_value;
      offset_x = (int) offset.x;
      offset_y = (int) offset.y;
    }

    GlgObject font;
    int width, height;

    if( text.type == 1 )
    {
      font = txGetFont( screen, font_type, font_size );
      GlgPoint anchor = ((GlgGDataPoint) text.point1_obj).xf_value;

      box.p1.CopyFrom( anchor );
      box.p2.CopyFrom( anchor );
      text.used_font = font;
      if( font == null )
        return;

      width = txMeasureLines( text, font, vertical );
      height = text.num_lines * ((GlgFont) font).height;

      // The anchoring places the text, or the whole box when the box attribute asks for it.
      boolean on_box = text.box_attr != null && ((GlgBoxAttr) text.box_attr).anchor_on_box;
      int anchor_width = on_box ? width + 2 * offset_x : width;
      int anchor_height = on_box ? height + 2 * offset_y : height;

      box.p1.x += AnchorOffset( h_anchor, 0, anchor_width );
      box.p1.y += AnchorOffset( v_anchor, 0, anchor_height );
      if( !on_box )
      {
        box.p1.x -= offset_x;
        box.p1.y -= offset_y;
      }
      box.p2.x = box.p1.x + width + 2 * offset_x;
      box.p2.y = box.p1.y + height + 2 * offset_y;
      text.text_dx = offset_x;
      text.text_dy = offset_y;
    }
    else
    {
      GlgPoint point1 = ((GlgGDataPoint) text.point1_obj).xf_value;
      GlgPoint point2 = ((GlgGDataPoint) text.point2_obj).xf_value;
      GlgPoint point3 = ((GlgGDataPoint) text.point3_obj).xf_value;

      box.p1.x = Math.min( point1.x, Math.min( point2.x, point3.x ) );
      box.p1.y = Math.min( point1.y, Math.min( point2.y, point3.y ) );
      box.p1.z = Math.min( point1.z, Math.min( point2.z, point3.z ) );
      box.p2.x = Math.max( point1.x, Math.max( point2.x, point3.x ) );
      box.p2.y = Math.max( point1.y, Math.max( point2.y, point3.y ) );
      box.p2.z = Math.max( point1.z, Math.max( point2.z, point3.z ) );

      int area_width = Math.max( 0, (int) ( box.p2.x - box.p1.x ) - 2 * offset_x );
      int area_height = Math.max( 0, (int) ( box.p2.y - box.p1.y ) - 2 * offset_y );
      text.area_width = area_width;

      if( text.type == 3 )
      {
        // One line from text_start, as many characters as fit the width.
        font = txGetFont( screen, font_type, font_size );
        text.used_font = font;
        if( font == null )
          return;

        FontMetrics metrics = ((GlgFont) font).font_metrics;
        int len = text.xf_chars.length;
        int start = (int) ((GlgDDataPoint) text.text_start_obj).xf_value;
        start = start < 0 ? 0 : start > len ? len : start;
        int count = txFitCount( metrics, text.xf_chars, start, area_width );

        AddLine( text, start, count, metrics.charsWidth( text.xf_chars, start, count ) );
        width = text.line_x[ 0 ];
        height = ((GlgFont) font).height;
        h_anchor = 1;
      }
      else
      {
        // The largest size from font_size down to the minimum size that fits the box.
        int min_size = (int) ((GlgDDataPoint) text.min_font_size_obj).xf_value;
        if( min_size > font_size )
          min_size = font_size;

        do
        {
          font = txGetFont( screen, font_type, font_size );
          text.used_font = font;
          if( font == null )
            return;

          width = txMeasureLines( text, font, vertical );
          height = text.num_lines * ((GlgFont) font).height;
        }
        while( ( width > area_width || height > area_height ) && --font_size >= min_size );
      }

      text.text_dx = offset_x + AnchorOffset( h_anchor, area_width, width );
      text.text_dy = offset_y + AnchorOffset( v_anchor, area_height, height );
    }

    // Each line is aligned in the text block by the horizontal anchoring; line_x held its width.
    for( int i = 0; i < text.num_lines; ++i )
      text.line_x[ i ] = AnchorOffset( h_anchor, width, text.line_x[ i ] );
  }

  /* Number of characters from start that fit the width. */
  static int txFitCount( FontMetrics metrics, char[] chars, int start, int width )
  {
    int count = 0;

    for( int x = 0; start + count < chars.length; ++count )
    {
      x += metrics.charWidth( chars[ start + count ] );
      if( x > width )
        break;
    }
    return count;
  }

  static int Floor( double value )
  {
    return (int) ( value >= 0. ? (int) value : Math.floor( value ) );
  }

  /**
   * Draws the text at its current box (callers may move box and point1 without a new setup):
   * the box attribute's fill and edge, then the lines, in the shadow color and offset during the
   * shadow pass, with a gradient or partial fill through a glyph clip when the rendering attribute
   * asks for one, and the cursor of a type 3 text. Always returns 1.
   */
  static int txDraw( GlgObject object, GlgMessage msg )
  {
    GlgText text = (GlgText) object;
    GlgObject screen = ((GlgViewport) text.viewport).screen;
    GlgScreen scn = (GlgScreen) screen;
    GlgRenderingAttr rendering_attr = (GlgRenderingAttr) text.extensions;
    boolean shadow = ((GlgBaseDrawMessage) msg).shadow;
    GlgObject color = text.color_obj;
    int dx = 0, dy = 0;

    if( text.box == null || shadow && rendering_attr == null )
      return 1;

    if( shadow )
    {
      color = rendering_attr.shadow_color_obj;
      dx = (int) ((GlgGDataPoint) rendering_attr.shadow_offset_obj).xf_value.x;
      // Screen y grows downward, so a positive offset y moves the shadow up.
      dy = -(int) ((GlgGDataPoint) rendering_attr.shadow_offset_obj).xf_value.y;
    }

    int box_x = Floor( text.box.p1.x ) + dx;
    int box_y = Floor( text.box.p1.y ) + dy;

    if( text.box_attr != null )
      txDrawBox( screen, text, shadow ? color : null, box_x, box_y );

    GlgFont font = (GlgFont) text.used_font;
    if( font == null || font.font_metrics == null )
      return 1;

    char[] chars = text.xf_chars;
    int x = box_x + text.text_dx;
    int y = box_y + text.text_dy + font.ascent;

    double fill_amount = 1.;
    int gtype = 0;
    if( rendering_attr != null )
    {
      fill_amount = ((GlgDDataPoint) rendering_attr.fill_amount_obj).xf_value;
      gtype = (int) ((GlgDDataPoint) rendering_attr.grad_type_obj).xf_value;
    }

    if( !shadow && ( gtype != 0 || !( fill_amount >= 1. ) ) && GlgGlobal.graphics2D &&
        scn.stream_type != 2 && GlgJava2D.IsGraphics2D( screen ) )
    {
      // Gradient or partial fill: the glyph outlines clip a fill of the box.
      if( fill_amount > 0. )
      {
        GlgXGradient.InitClip( screen, text, false );
        for( int i = 0; i < text.num_lines; ++i )
          GlgXGradient.DrawClip( screen, text, null, null, 0, x + text.line_x[ i ],
                                 y + i * font.height, chars, text.line_start[ i ], text.line_len[ i ] );
        GlgXGradient.SetClipToObject( screen, text );
        GlgXGradient.GradientFill( screen, text, true, 0, 0, 0, 0 );
        GlgXGradient.ResetClip( screen, false );
      }
    }
    else
    {
      GlgXScreen.scChangeColor( screen, color, 1., text );
      scn.double_buffer_flush_empty = false;

      switch( scn.stream_type )
      {
        case 0:
        case 1:
          // The screen keeps the font last set on its drawable.
          if( scn.current_real_font != font.real_font )
          {
            scn.drawable.setFont( font.font_object );
            scn.current_real_font = font.real_font;
          }
          for( int i = 0; i < text.num_lines; ++i )
            scn.drawable.drawChars( chars, text.line_start[ i ], text.line_len[ i ],
                                    x + text.line_x[ i ], y + i * font.height );
          break;

        case 2:
          // PostScript gets the unrounded baseline start of each line.
          GlgPostScript.PSSetFont( scn.ps_stream, font );
          for( int i = 0; i < text.num_lines; ++i )
            GlgPostScript.PSDrawString( scn.ps_stream,
                                        new String( chars, text.line_start[ i ], text.line_len[ i ] ),
                                        text.box.p1.x + dx + text.text_dx + text.line_x[ i ],
                                        text.box.p1.y + dy + text.text_dy + font.ascent + i * font.height );
          break;

        default:
          GlgGlobal.ErrorHandler( "Invalid default case.", true );
      }
    }

    if( text.type == 3 && text.cursor_type != 0 && !shadow && text.num_lines != 0 )
    {
      // Bar cursor before the character at the cursor index, clamped to the visible part.
      int start = text.line_start[ 0 ];
      int cursor = (int) ((GlgGDataPoint) text.cursor_pos_obj).xf_value.x;
      cursor = cursor < start ? start : cursor > start + text.line_len[ 0 ] ?
        start + text.line_len[ 0 ] : cursor;
      int cursor_x = x + text.line_x[ 0 ] + font.font_metrics.charsWidth( chars, start, cursor - start );

      GlgXScreen.scChangeColor( screen, text.color_obj, 1., text );
      if( GlgGlobal.graphics2D )
      {
        if( scn.curr_thickness != 0 )
          GlgXDraw.scSetGCThickness( screen, 0 );
        if( scn.curr_line_type != 0 )
          GlgXDraw.scSetGCLineType( screen, 0 );
        GlgXDraw.scChangeLineAttributes( screen );
      }
      GlgXDraw.DrawLine( screen, cursor_x, y - font.ascent, cursor_x, y + font.descent - 1 );
    }

    return 1;
  }

  /* Fill (fill type bit 2) and edge (bit 1) of the box attribute around the text. */
  static void txDrawBox( GlgObject screen, GlgText text, GlgObject shadow_color, int x, int y )
  {
    GlgBoxAttr box_attr = (GlgBoxAttr) text.box_attr;
    int fill_type = (int) ((GlgDDataPoint) box_attr.fill_type_obj).xf_value;
    int line_width = (int) ((GlgDDataPoint) box_attr.line_width_obj).xf_value;
    int line_type = (int) ((GlgDDataPoint) box_attr.line_type_obj).xf_value;
    int width = (int) ( text.box.p2.x - text.box.p1.x );
    int height = (int) ( text.box.p2.y - text.box.p1.y );

    ((GlgScreen) screen).double_buffer_flush_empty = false;

    // fillRect covers width pixels and drawRect width + 1, so both cover the same box.
    if( ( fill_type & 2 ) != 0 )
    {
      GlgXScreen.scChangeColor( screen, shadow_color != null ? shadow_color : box_attr.fill_color_obj,
                                1., text );
      GlgXDraw.DrawRect( screen, x, y, width + 1, height + 1, true );
    }

    if( ( fill_type & 1 ) != 0 && line_width > 0 )
    {
      GlgXScreen.scChangeColor( screen, shadow_color != null ? shadow_color : box_attr.edge_color_obj,
                                1., text );
      if( GlgGlobal.graphics2D )
      {
        if( line_width != ((GlgScreen) screen).curr_thickness )
          GlgXDraw.scSetGCThickness( screen, line_width );
        if( line_type != ((GlgScreen) screen).curr_line_type )
          GlgXDraw.scSetGCLineType( screen, line_type );
        GlgXDraw.scChangeLineAttributes( screen );
      }
      GlgXDraw.DrawRect( screen, x, y, width, height, false );
    }
  }

  /* Notifies the text's viewport of an index changed outside a setup, so it is set up and redrawn. */
  static void txNotifyChange( GlgText text, GlgObject data_obj )
  {
    if( data_obj.setup_valid )
      data_obj.obChangeLocalVP( text.viewport );
  }

  /**
   * Clamps the cursor to the string and scrolls a type 3 text so that the cursor is in the
   * visible part: back to the cursor when it is before text_start, forward until the characters
   * from text_start to the cursor fit the text width.
   */
  static void txMakeCursorVisible( GlgObject object )
  {
    GlgText text = (GlgText) object;
    String string = ((GlgSDataValue) ((GlgDataPoint) text.text_data_obj).data_obj).value;
    char[] chars = ( string == null ? "" : string ).toCharArray();
    GlgObject cursor_data = ((GlgDataPoint) text.cursor_pos_obj).data_obj;
    GlgObject start_data = ((GlgDataPoint) text.text_start_obj).data_obj;

    int cursor = (int) ((GlgGDataValue) cursor_data).value.x;
    int new_cursor = cursor < 0 ? 0 : cursor > chars.length ? chars.length : cursor;
    if( new_cursor != cursor )
    {
      ((GlgGDataValue) cursor_data).value.x = new_cursor;
      txNotifyChange( text, cursor_data );
    }

    int start = (int) ((GlgDDataValue) start_data).value;
    int new_start = start < 0 ? 0 : start > chars.length ? chars.length : start;

    if( new_cursor < new_start )
      new_start = new_cursor;
    else if( text.used_font != null && ((GlgFont) text.used_font).font_metrics != null )
    {
      FontMetrics metrics = ((GlgFont) text.used_font).font_metrics;
      int width = metrics.charsWidth( chars, new_start, new_cursor - new_start );

      while( new_start < new_cursor && width > text.area_width )
        width -= metrics.charWidth( chars[ new_start++ ] );
    }

    if( new_start != start )
    {
      ((GlgDDataValue) start_data).value = new_start;
      txNotifyChange( text, start_data );
    }
  }

  /**
   * Converts a pick in screen pixels to the index of the nearest character boundary of the laid
   * out text: out.x gets the index in the string, out.y the line. Returns false when the pick is
   * outside the text box or the text is not laid out.
   */
  static boolean txXfPickToCursorPos( GlgObject object, GlgPoint pick, GlgPoint out )
  {
    GlgText text = (GlgText) object;
    GlgFont font = (GlgFont) text.used_font;
    GlgCube box = text.box;

    if( font == null || font.font_metrics == null || box == null ||
        pick.x < box.p1.x || pick.x > box.p2.x || pick.y < box.p1.y || pick.y > box.p2.y )
      return false;

    if( text.num_lines == 0 )
    {
      out.x = 0.;
      out.y = 0.;
      return true;
    }

    int line = Floor( ( pick.y - Floor( box.p1.y ) - text.text_dy ) / font.height );
    line = line < 0 ? 0 : line >= text.num_lines ? text.num_lines - 1 : line;

    // Walk the line until the pick is left of a character's middle.
    double x = Floor( box.p1.x ) + text.text_dx + text.line_x[ line ];
    int index = text.line_start[ line ];
    int end = index + text.line_len[ line ];

    for( ; index < end; ++index )
    {
      int char_width = font.font_metrics.charWidth( text.xf_chars[ index ] );
      if( pick.x < x + char_width / 2. )
        break;
      x += char_width;
    }

    out.x = index;
    out.y = line;
    return true;
  }
}
