package com.syrilor;

/**
 * Text object (object type 15). Its own type field is the text type: 1 is fixed text anchored at
 * point1, 3 is a one-line scrolled text (the text entry of GlgTextHandler) and any other type
 * fits its string into the box spanned by point1, point2 and point3, choosing the largest font
 * size that fits, but not below the minimum font size. Layout and drawing are in GlgXText.
 */
public class GlgText extends GlgDrawable implements GlgInterface
{
  byte type;
  // 0 draws no cursor; any other value draws a bar cursor in a type 3 text.
  byte cursor_type;

  GlgObject text_data_obj;
  GlgObject point1_obj;
  GlgObject point2_obj;
  GlgObject point3_obj;
  GlgObject color_obj;
  // Indices into the font table of the viewport's screen.
  GlgObject font_type_obj;
  GlgObject font_size_obj;
  GlgObject min_font_size_obj;
  // 0 lays the string out in lines split at '\n'; any other value stacks the characters
  // vertically, one per line.
  GlgObject direction_obj;
  // Low 4 bits horizontal, next 4 bits vertical: 1 left/top, 2 right/bottom, other centered.
  GlgObject anchoring_obj;
  // value.x is the character index of the cursor.
  GlgObject cursor_pos_obj;
  // Index of the first visible character of a type 3 text.
  GlgObject text_start_obj;
  GlgObject font_size_cn_obj;
  GlgObject box_attr;

  /* Layout of the last DI setup, in screen pixels relative to box.p1; set by GlgXText.txLayout. */
  GlgObject used_font;
  char[] xf_chars;
  int num_lines;
  int[] line_start, line_len, line_x;
  int text_dx, text_dy;
  int area_width;

  public GlgText( String string, int text_type )
  {
    super.type = 15;
    class_level = 3;
    obCreate();

    // Type 0 defaults to fixed text.
    type = (byte) ( text_type == 0 ? 1 : text_type );
    cursor_type = (byte) ( type == 3 ? 1 : 0 );

    text_data_obj = new GlgSDataPoint( 0, new GlgSDataValue( string ) );

    point1_obj = new GlgGDataPoint( 1, null );
    point2_obj = new GlgGDataPoint( 1, null );
    point3_obj = new GlgGDataPoint( 1, null );

    // Black text in the bold 12 point font of the default font table (type 0, size 2).
    color_obj = new GlgGDataPoint( 2, null );
    font_type_obj = new GlgDDataPoint( 0, null );
    font_size_obj = new GlgDDataPoint( 0, null );
    ((GlgDDataValue) ((GlgDataPoint) font_size_obj).data_obj).value = 2.0;
    min_font_size_obj = new GlgDDataPoint( 0, null );
    font_size_cn_obj = new GlgDDataPoint( 0, null );

    direction_obj = new GlgDDataPoint( 0, null );
    anchoring_obj = new GlgDDataPoint( 0, null );

    cursor_pos_obj = new GlgGDataPoint( 0, null );
    text_start_obj = new GlgDDataPoint( 0, null );
  }

  /* Copy element constructor: the attributes are cloned, the layout is made by the next setup. */
  GlgText( GlgObject src, GlgMessage msg )
  {
    super.type = 15;
    class_level = 3;

    GlgText text = (GlgText) src;

    type = text.type;
    cursor_type = text.cursor_type;

    text_data_obj = CloneAttr( text.text_data_obj, msg );
    point1_obj = CloneAttr( text.point1_obj, msg );
    point2_obj = CloneAttr( text.point2_obj, msg );
    point3_obj = CloneAttr( text.point3_obj, msg );
    color_obj = CloneAttr( text.color_obj, msg );
    font_type_obj = CloneAttr( text.font_type_obj, msg );
    font_size_obj = CloneAttr( text.font_size_obj, msg );
    min_font_size_obj = CloneAttr( text.min_font_size_obj, msg );
    direction_obj = CloneAttr( text.direction_obj, msg );
    anchoring_obj = CloneAttr( text.anchoring_obj, msg );
    cursor_pos_obj = CloneAttr( text.cursor_pos_obj, msg );
    text_start_obj = CloneAttr( text.text_start_obj, msg );
    font_size_cn_obj = CloneAttr( text.font_size_cn_obj, msg );
    box_attr = CloneAttr( text.box_attr, msg );
  }

  static GlgObject CloneAttr( GlgObject attr, GlgMessage msg )
  {
    return attr == null ? null : attr.obClone( msg );
  }

  public GlgObject Clone( GlgMessage msg )
  {
    return new GlgText( this, msg );
  }

  GlgText( GlgMessage msg )
  {
    super.type = 15;
    class_level = 3;

    txReadWrite( msg );
  }

  /**
   * Mode 35 writes, the other mode reads; both walk the same field order, which is the stream
   * format. box_attr may be null; the base stores extensions.
   */
  int txReadWrite( GlgMessage msg )
  {
    GlgStream stream = ((GlgSLMessage) msg).stream;

    if( stream.stream_type == 35 )
    {
      stream.WriteByte( type );
      stream.WriteByte( cursor_type );
    }
    else
    {
      type = stream.ReadByte();
      cursor_type = stream.ReadByte();
    }

    if( stream.stream_type == 35 )
    {
      stream.WriteObject( text_data_obj );
      stream.WriteObject( point1_obj );
      stream.WriteObject( point2_obj );
      stream.WriteObject( point3_obj );
      stream.WriteObject( color_obj );
      stream.WriteObject( font_type_obj );
      stream.WriteObject( font_size_obj );
      stream.WriteObject( min_font_size_obj );
      stream.WriteObject( direction_obj );
      stream.WriteObject( anchoring_obj );
      stream.WriteObject( cursor_pos_obj );
      stream.WriteObject( text_start_obj );
      stream.WriteObject( font_size_cn_obj );
      stream.WriteObject( box_attr );
    }
    else
    {
      text_data_obj = stream.ReadObject();
      point1_obj = stream.ReadObject();
      point2_obj = stream.ReadObject();
      point3_obj = stream.ReadObject();
      color_obj = stream.ReadObject();
      font_type_obj = stream.ReadObject();
      font_size_obj = stream.ReadObject();
      min_font_size_obj = stream.ReadObject();
      direction_obj = stream.ReadObject();
      anchoring_obj = stream.ReadObject();
      cursor_pos_obj = stream.ReadObject();
      text_start_obj = stream.ReadObject();
      font_size_cn_obj = stream.ReadObject();
      box_attr = stream.ReadObject();
    }

    return 0;
  }

  /* Sends the message to every attribute that is saved, box_attr when present. */
  int txTraverse( GlgMessage msg )
  {
    text_data_obj.obSendMessage( msg );
    color_obj.obSendMessage( msg );
    font_type_obj.obSendMessage( msg );
    font_size_obj.obSendMessage( msg );
    min_font_size_obj.obSendMessage( msg );
    direction_obj.obSendMessage( msg );
    anchoring_obj.obSendMessage( msg );
    cursor_pos_obj.obSendMessage( msg );
    text_start_obj.obSendMessage( msg );
    font_size_cn_obj.obSendMessage( msg );

    point1_obj.obSendMessage( msg );
    point2_obj.obSendMessage( msg );
    point3_obj.obSendMessage( msg );

    if( box_attr != null )
      box_attr.obSendMessage( msg );

    return 0;
  }

  /* Fixed text has point1 as its only control point; the other types are resized by all three. */
  int txTraverseCP( GlgMessage msg )
  {
    point1_obj.obSendMessage( msg );

    if( type != 1 )
    {
      point2_obj.obSendMessage( msg );
      point3_obj.obSendMessage( msg );
    }
    return 0;
  }

  int txDISetup( GlgMessage msg )
  {
    txTraverse( msg );

    if( box == null )
      box = new GlgCube();

    // The layout is redone on every DI setup: the pixel position of the points changes with the
    // screen transformation even when the text itself did not change.
    GlgXText.txLayout( this );
    return 0;
  }

  int txReset( GlgMessage msg )
  {
    txTraverse( msg );

    // The fonts belong to the font table, which unloads them when it is reset.
    used_font = null;
    xf_chars = null;
    num_lines = 0;
    return 0;
  }

  /* A color change needs no new layout; any other change does. */
  int txChange( GlgMessage msg )
  {
    if( ((GlgBaseChangeMessage) msg).changed_obj == color_obj )
      return 0;

    dirty = true;
    return 0;
  }

  /* Selected when the selection rectangle overlaps the text box. */
  int txIsSelected( GlgMessage msg )
  {
    GlgCube sel_box = ((GlgBaseSelectionMessage) msg).sel_box;

    if( box == null || used_font == null )
      return 0;

    return sel_box.p1.x <= box.p2.x && sel_box.p2.x >= box.p1.x &&
           sel_box.p1.y <= box.p2.y && sel_box.p2.y >= box.p1.y ? 1 : 0;
  }

  /**
   * Brings text_start and the cursor back into the string after it changed (reset true: scroll to
   * the start) or after the text box was resized (reset false: keep the scroll position). The
   * part that fits is measured again by the DI setup the change triggers.
   */
  void txInitScroll( boolean reset )
  {
    String string = ((GlgSDataValue) ((GlgDataPoint) text_data_obj).data_obj).value;
    int len = string == null ? 0 : string.length();

    GlgObject start_data = ((GlgDataPoint) text_start_obj).data_obj;
    int start = (int) ((GlgDDataValue) start_data).value;
    int new_start = reset ? 0 : ( start < 0 ? 0 : start > len ? len : start );

    if( new_start != start )
    {
      ((GlgDDataValue) start_data).value = new_start;
      GlgXText.txNotifyChange( this, start_data );
    }

    if( reset )
    {
      GlgObject cursor_data = ((GlgDataPoint) cursor_pos_obj).data_obj;
      int cursor = (int) ((GlgGDataValue) cursor_data).value.x;

      if( cursor < 0 || cursor > len )
      {
        ((GlgGDataValue) cursor_data).value.x = cursor < 0 ? 0 : len;
        GlgXText.txNotifyChange( this, cursor_data );
      }
    }
  }

  public Object GetSpecAttribute( int attr )
  {
    switch( attr )
    {
      case 38: return text_data_obj;
      case 27: return point1_obj;
      case 28: return point2_obj;
      case 29: return point3_obj;
      case 233: return color_obj;
      case 39: return font_type_obj;
      case 40: return font_size_obj;
      case 168: return min_font_size_obj;
      case 41: return direction_obj;
      case 42: return anchoring_obj;
      case 44: return cursor_pos_obj;
      case 45: return text_start_obj;
      case 108: return font_size_cn_obj;
      case 22: return GlgUtil.NewDoubleValue( (double) type );
      case 43: return GlgUtil.NewDoubleValue( (double) cursor_type );

      case 182: return extensions;
      case 171: case 172: case 173: case 174: case 175: case 176:
      case 177: case 178: case 179: case 180: case 181: case 238:
        if( extensions == null )
          return null;
        return ((GlgInterface) extensions).GetSpecAttribute( attr );

      case 183: return box_attr;
      case 184: case 33: case 32: case 235: case 185: case 35: case 36: case 30:
        if( box_attr == null )
          return null;
        return ((GlgInterface) box_attr).GetSpecAttribute( attr );

      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return null;
    }
  }

  /**
   * An attribute that is a data point (type 3) takes the value; otherwise the value replaces it and
   * the result tells whether it is non-null. Without box_attr or extensions, their attributes are
   * ignored and report success, as in GlgPolygon.
   */
  public boolean SetSpecAttribute( int attr, Object value )
  {
    switch( attr )
    {
      case 38:
        return text_data_obj != null && text_data_obj.type == 3 ?
          GlgAttribute.SetAttr( text_data_obj, value ) : ( text_data_obj = (GlgObject) value ) != null;
      case 27:
        return point1_obj != null && point1_obj.type == 3 ?
          GlgAttribute.SetAttr( point1_obj, value ) : ( point1_obj = (GlgObject) value ) != null;
      case 28:
        return point2_obj != null && point2_obj.type == 3 ?
          GlgAttribute.SetAttr( point2_obj, value ) : ( point2_obj = (GlgObject) value ) != null;
      case 29:
        return point3_obj != null && point3_obj.type == 3 ?
          GlgAttribute.SetAttr( point3_obj, value ) : ( point3_obj = (GlgObject) value ) != null;
      case 233:
        return color_obj != null && color_obj.type == 3 ?
          GlgAttribute.SetAttr( color_obj, value ) : ( color_obj = (GlgObject) value ) != null;
      case 39:
        return font_type_obj != null && font_type_obj.type == 3 ?
          GlgAttribute.SetAttr( font_type_obj, value ) : ( font_type_obj = (GlgObject) value ) != null;
      case 40:
        return font_size_obj != null && font_size_obj.type == 3 ?
          GlgAttribute.SetAttr( font_size_obj, value ) : ( font_size_obj = (GlgObject) value ) != null;
      case 168:
        return min_font_size_obj != null && min_font_size_obj.type == 3 ?
          GlgAttribute.SetAttr( min_font_size_obj, value ) :
          ( min_font_size_obj = (GlgObject) value ) != null;
      case 41:
        return direction_obj != null && direction_obj.type == 3 ?
          GlgAttribute.SetAttr( direction_obj, value ) : ( direction_obj = (GlgObject) value ) != null;
      case 42:
        return anchoring_obj != null && anchoring_obj.type == 3 ?
          GlgAttribute.SetAttr( anchoring_obj, value ) : ( anchoring_obj = (GlgObject) value ) != null;
      case 44:
        return cursor_pos_obj != null && cursor_pos_obj.type == 3 ?
          GlgAttribute.SetAttr( cursor_pos_obj, value ) : ( cursor_pos_obj = (GlgObject) value ) != null;
      case 45:
        return text_start_obj != null && text_start_obj.type == 3 ?
          GlgAttribute.SetAttr( text_start_obj, value ) : ( text_start_obj = (GlgObject) value ) != null;
      case 108:
        return font_size_cn_obj != null && font_size_cn_obj.type == 3 ?
          GlgAttribute.SetAttr( font_size_cn_obj, value ) :
          ( font_size_cn_obj = (GlgObject) value ) != null;
      case 22:
        type = (byte) ((GlgDouble) value).dvalue;
        return true;
      case 43:
        cursor_type = (byte) ((GlgDouble) value).dvalue;
        return true;

      case 182:
        extensions = (GlgObject) value;
        return true;
      case 171: case 172: case 173: case 174: case 175: case 176:
      case 177: case 178: case 179: case 180: case 181: case 238:
        if( extensions == null )
          return true;
        return ((GlgInterface) extensions).SetSpecAttribute( attr, value );

      case 183:
        box_attr = (GlgObject) value;
        return true;
      case 184: case 33: case 32: case 235: case 185: case 35: case 36: case 30:
        if( box_attr == null )
          return true;
        return ((GlgInterface) box_attr).SetSpecAttribute( attr, value );

      default:
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        return false;
    }
  }

  /**
   * Message types without a case are ignored and return 0.
   */
  public int SendMessage( GlgMessage msg )
  {
    switch( msg.index )
    {
      case 5:
        return txTraverse( msg );
      case 6:
        return txDISetup( msg );
      case 7:
        return txReset( msg );
      case 16:
        return obAddToDrawList( msg );
      case 17:
        return obDeleteFromDrawList( msg );
      case 19:
        return txChange( msg );
      case 22:
      case 23:
        return txIsSelected( msg );
      case 24:
      case 25:
      case 26:
        return txTraverseCP( msg );
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 40:
        return txTraverse( msg );
      case 35:
        return txReadWrite( msg );
      case 37:
      case 38:
        return GlgXText.txDraw( this, msg );
      default:
        return 0;
    }
  }
}
