package com.syrilor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.image.ImageObserver;

/**
 * The window of a viewport: its widget and shell, the hints they are created from, the drawing
 * target and caches, and the screen transformation that maps the -span..span world onto pixels.
 * Widget handling itself is done by GlgXScreen; drawing by GlgXDraw.
 */
class GlgScreen extends GlgDrawable implements GlgInterface, ImageObserver
{
    /* Saved attributes */
    GlgObject shadow_thickness_obj;
    GlgObject color_table;
    GlgObject font_table;
    GlgObject display;
    String screen_name;
    String display_name;
    byte widget_type;
    byte top_shell_type;   /* 0 child of the parent screen, 1 dialog, else frame */
    byte stretch;          /* bit 2 clear: one scale for both axes */
    byte anti_aliasing_hint;
    byte gl_hint;
    boolean double_buffering_hint;
    boolean push_in;
    boolean precise_size;
    boolean scale_z;
    boolean no_resize;
    boolean private_colormap;
    boolean no_geometry_hint;
    boolean exact_color;
    int coord_span_x, coord_span_y;
    int grid_value;
    int x_orig_hint, y_orig_hint;
    int width_hint, height_hint;

    /* Window */
    Object widget;
    Object shell;
    Object parent_widget;
    GlgObject parent_screen;
    int x_orig, y_orig;
    int width, height;
    int thickness_hint;
    int thickness;
    boolean no_geometry;
    boolean ask_for_origin;
    boolean open_failed;
    boolean was_mapped;
    boolean was_mapped_once;
    boolean is_mapped;
    boolean was_visible_once;
    boolean got_first_exposure;
    boolean got_first_resize;
    boolean was_resized;
    boolean wait_for_exposure;
    boolean some_exposes_to_draw;

    /* Drawing */
    Graphics drawable;
    Graphics real_drawable;
    boolean valid_drawable;
    int stream_type;       /* 0 window, 1 Graphics (print), 2 PostScript */
    GlgObject ps_stream;
    int curr_thickness;
    int curr_line_type;
    boolean line_attributes_change;
    GlgObject current_real_font;
    boolean anti_aliasing;
    boolean is_clipped;
    GeneralPath path;
    Shape saved_clip;
    boolean double_buffering;
    Image double_buffer_pixmap;
    boolean double_buffer_empty;
    boolean double_buffer_flush_empty;
    GlgCube expose_box;
    boolean region_created;

    /* Window drawing target kept while a print pass draws elsewhere */
    int saved_stream_type;
    Graphics saved_drawable, saved_real_drawable;

    /**
     * GlgViewport creates its screen with all four arguments null.
     */
    GlgScreen( GlgObject color_table, GlgObject font_table, String screen_name,
	       String display_name )
    {
      super();
      type = 11;
      class_level = 3;
      obCreate();

      this.color_table = color_table;
      this.font_table = font_table;
      this.screen_name = screen_name;
      this.display_name = display_name;

      shadow_thickness_obj = new GlgDDataPoint( 3, null );
      ((GlgDDataValue)((GlgDataPoint)shadow_thickness_obj).data_obj).value = 1.0;
      widget_type = 0;
      double_buffering_hint = true;
      push_in = true;
      scale_z = true;
      anti_aliasing_hint = 1;
      coord_span_x = coord_span_y = 1000;
      stretch = 0;
    }

    GlgScreen( GlgMessage rw_msg )
    {
      super();
      type = 11;
      class_level = 3;
      scReadWrite( rw_msg );
    }

    /**
     * Copies the attributes only; the clone gets its own window when it is set up.
     */
    GlgScreen( GlgObject src_obj, GlgMessage c_msg )
    {
      super();
      type = 11;
      class_level = 3;
      GlgScreen src = (GlgScreen)src_obj;

      shadow_thickness_obj = src.shadow_thickness_obj == null ? null :
	src.shadow_thickness_obj.obClone( c_msg );
      color_table = src.color_table == null ? null : src.color_table.obClone( c_msg );
      font_table = src.font_table == null ? null : src.font_table.obClone( c_msg );
      display = src.display == null ? null : src.display.obClone( c_msg );

      screen_name = src.screen_name;
      display_name = src.display_name;
      widget_type = src.widget_type;
      top_shell_type = src.top_shell_type;
      stretch = src.stretch;
      anti_aliasing_hint = src.anti_aliasing_hint;
      gl_hint = src.gl_hint;
      double_buffering_hint = src.double_buffering_hint;
      push_in = src.push_in;
      precise_size = src.precise_size;
      scale_z = src.scale_z;
      no_resize = src.no_resize;
      private_colormap = src.private_colormap;
      no_geometry_hint = src.no_geometry_hint;
      exact_color = src.exact_color;
      coord_span_x = src.coord_span_x;
      coord_span_y = src.coord_span_y;
      grid_value = src.grid_value;
      x_orig_hint = src.x_orig_hint;
      y_orig_hint = src.y_orig_hint;
      width_hint = src.width_hint;
      height_hint = src.height_hint;
    }

    public GlgObject Clone( GlgMessage c_msg )
    {
      return new GlgScreen( this, c_msg );
    }

    /**
     * Field order here is the stream format, shared by writing (35) and reading; keep both sides in
     * the same order.
     */
    int scReadWrite( GlgMessage rw_msg )
    {
      GlgStream		st = ((GlgSLMessage)rw_msg).stream;

      if( st.stream_type == 35 )
	st.WriteObject( shadow_thickness_obj );
      else shadow_thickness_obj = st.ReadObject();
      if( st.stream_type == 35 )
	st.WriteObject( color_table );
      else color_table = st.ReadObject();
      if( st.stream_type == 35 )
	st.WriteObject( font_table );
      else font_table = st.ReadObject();
      if( st.stream_type == 35 )
	st.WriteObject( display );
      else display = st.ReadObject();

      if( st.stream_type == 35 )
	st.WriteString( screen_name );
      else screen_name = st.ReadString();
      if( st.stream_type == 35 )
	st.WriteString( display_name );
      else display_name = st.ReadString();

      if( st.stream_type == 35 )
	st.WriteByte( widget_type );
      else widget_type = st.ReadByte();
      if( st.stream_type == 35 )
	st.WriteByte( top_shell_type );
      else top_shell_type = st.ReadByte();
      if( st.stream_type == 35 )
	st.WriteByte( stretch );
      else stretch = st.ReadByte();
      if( st.stream_type == 35 )
	st.WriteByte( anti_aliasing_hint );
      else anti_aliasing_hint = st.ReadByte();
      if( st.stream_type == 35 )
	st.WriteByte( gl_hint );
      else gl_hint = st.ReadByte();

      if( st.stream_type == 35 )
	st.WriteByte( double_buffering_hint ? (byte)1 : 0 );
      else double_buffering_hint = st.ReadByte() != 0;
      if( st.stream_type == 35 )
	st.WriteByte( push_in ? (byte)1 : 0 );
      else push_in = st.ReadByte() != 0;
      if( st.stream_type == 35 )
	st.WriteByte( precise_size ? (byte)1 : 0 );
      else precise_size = st.ReadByte() != 0;
      if( st.stream_type == 35 )
	st.WriteByte( scale_z ? (byte)1 : 0 );
      else scale_z = st.ReadByte() != 0;
      if( st.stream_type == 35 )
	st.WriteByte( no_resize ? (byte)1 : 0 );
      else no_resize = st.ReadByte() != 0;
      if( st.stream_type == 35 )
	st.WriteByte( private_colormap ? (byte)1 : 0 );
      else private_colormap = st.ReadByte() != 0;
      if( st.stream_type == 35 )
	st.WriteByte( no_geometry_hint ? (byte)1 : 0 );
      else no_geometry_hint = st.ReadByte() != 0;
      if( st.stream_type == 35 )
	st.WriteByte( exact_color ? (byte)1 : 0 );
      else exact_color = st.ReadByte() != 0;

      if( st.stream_type == 35 )
	st.WriteInt( coord_span_x );
      else coord_span_x = st.ReadInt();
      if( st.stream_type == 35 )
	st.WriteInt( coord_span_y );
      else coord_span_y = st.ReadInt();
      if( st.stream_type == 35 )
	st.WriteInt( grid_value );
      else grid_value = st.ReadInt();
      if( st.stream_type == 35 )
	st.WriteInt( x_orig_hint );
      else x_orig_hint = st.ReadInt();
      if( st.stream_type == 35 )
	st.WriteInt( y_orig_hint );
      else y_orig_hint = st.ReadInt();
      if( st.stream_type == 35 )
	st.WriteInt( width_hint );
      else width_hint = st.ReadInt();
      if( st.stream_type == 35 )
	st.WriteInt( height_hint );
      else height_hint = st.ReadInt();

      return 0;
    }

    int scTraverse( GlgMessage tr_msg )
    {
      shadow_thickness_obj.obSendMessage( tr_msg );
      if( color_table != null )
	color_table.obSendMessage( tr_msg );
      if( font_table != null )
	font_table.obSendMessage( tr_msg );
      if( display != null )
	display.obSendMessage( tr_msg );
      return 0;
    }

    /**
     * The viewport sends this with itself as the parent viewport and no parent xform. The screen
     * xform is created here on the first setup; later setups reach it through the base class.
     */
    int scHISetup( GlgMessage hi_msg )
    {
      viewport = ((GlgHISetupMessage)hi_msg).parent_vp;

      if( xform == null )
      {
	xform = new GlgXform( 1, 28, null, null );
	xform.obSendMessage( hi_msg );
      }

      scTraverse( hi_msg );

      // The window is opened here: the viewport's handler attaches its listeners to the widget in
      // the same setup. The draw setup places it by the hints.
      if( widget == null )
      {
	if( !GlgXScreen.scOpen( this ) )
	{
	  open_failed = true;
	  return 0;
	}
	open_failed = false;
	visible = false;   /* until the window reports it is shown */
	expose_box = new GlgCube();
	if( box == null )
	  box = new GlgCube();
      }
      return 0;
    }

    /**
     * Places the window by the hints, then maps it. The viewport has written the hints before
     * sending this; a window that failed to open stops at open_failed.
     */
    int scDISetup( GlgMessage ds_msg )
    {
      scTraverse( ds_msg );

      if( widget == null )
      {
	open_failed = true;
	return 0;
      }
      // An AWT menu or menu item is no component: its menu bar or menu places and shows it.
      boolean is_component = widget instanceof Component;

      // Without a window system there is no shell to resize or show.
      if( !GlgGlobal.display_setup && is_component )
	GlgXScreen.scResize( this );
      if( !was_mapped_once && is_component )
      {
	GlgXScreen.scGetWidgetGeometry( this );
	box.p2.x = width;
	box.p2.y = height;
      }
      // A button group has no window: it takes the box of its hints in the widget that holds it.
      if( widget_type == 17 )
      {
	x_orig = x_orig_hint;
	y_orig = y_orig_hint;
	width = width_hint;
	height = height_hint;
      }

      // The geometry or the span may have changed: set the transform again and rebuild its matrix.
      scXfSetup();
      xform.obSendMessage( ds_msg );

      if( !GlgGlobal.display_setup && is_component )
      {
	// Drawing of a newly shown drawing area waits for its first paint.
	if( !was_mapped && !scNativeWidget() )
	  wait_for_exposure = true;
	GlgXScreen.scMap( this );
      }

      // A global setting of 0 or more overrides the screen's own.
      double aa = ((GlgDDataValue)GlgGlobal.anti_aliasing).value;
      anti_aliasing = aa >= 0. ? aa != 0. : anti_aliasing_hint != 0;
      return 0;
    }

    int scReset( GlgMessage rd_msg )
    {
      if( widget instanceof Component )
	GlgXScreen.scUnmap( this );
      GlgXScreen.scClose( this );

      expose_box = null;
      was_mapped = false;
      visible = false;
      got_first_exposure = false;
      got_first_resize = false;
      open_failed = false;
      valid_drawable = false;
      drawable = null;
      real_drawable = null;
      viewport = null;

      scTraverse( rd_msg );
      return 0;
    }

    /**
     * A window draw gets the drawing target if the screen has none yet, for example right after
     * the double buffer was recreated on a resize.
     */
    int scDraw( GlgMessage dr_msg )
    {
      if( stream_type == 0 && drawable == null && widget != null &&
	  ( !double_buffering || double_buffer_pixmap != null ) )
	GlgXScreen.scSetDrawable( this, null );
      return 0;
    }

    /**
     * Start (border_pass false) and end (border_pass true) of the print pass of this screen's
     * viewport. A nested viewport is drawn at the sum of its parents' window origins, kept in the
     * message, and clipped to its own size.
     */
    int scStaticDraw( GlgMessage dr_msg )
    {
      GlgStaticDrawMessage msg = (GlgStaticDrawMessage)dr_msg;
      boolean nested = msg.draw_depth != 0;

      if( !msg.border_pass )
      {
	saved_stream_type = stream_type;
	saved_drawable = drawable;
	saved_real_drawable = real_drawable;

	if( nested )
	{
	  msg.origin_x += x_orig;
	  msg.origin_y += y_orig;
	}
	else
	  msg.origin_x = msg.origin_y = msg.origin_z = 0.;

	stream_type = msg.draw_mode;
	switch( stream_type )
	{
	  case 1:
	     drawable = nested ? msg.graphics.create( (int)msg.origin_x, (int)msg.origin_y,
						      width, height ) : msg.graphics;
	     real_drawable = drawable;
	     break;

	  case 2:
	     ps_stream = msg.ps_stream;
	     GlgPostScript.PSSave( ps_stream );
	     if( !nested )
	       GlgPostScript.PSBeginPage( ps_stream, this, dr_msg );
	     else
	     {
	       // Coordinates of the nested screen start at its own origin inside the parent's.
	       GlgPostScript.PSGetFile( ps_stream ).println( x_orig + " " + y_orig + " translate" );
	       GlgPostScript.PSClipPolygon( ps_stream, new int[]{ 0, width, width, 0 },
					    new int[]{ 0, 0, height, height }, 4 );
	     }
	     break;

	  default:
	     GlgGlobal.ErrorHandler( "Invalid default case.", true );
	     break;
	}
      }
      else
      {
	switch( stream_type )
	{
	  case 1:
	     if( nested )
	       drawable.dispose();
	     break;

	  case 2:
	     GlgPostScript.PSRestore( ps_stream );
	     ps_stream = null;
	     break;
	}

	if( nested )
	{
	  msg.origin_x -= x_orig;
	  msg.origin_y -= y_orig;
	}

	stream_type = saved_stream_type;
	drawable = saved_drawable;
	real_drawable = saved_real_drawable;
	saved_drawable = saved_real_drawable = null;
      }

      // The cached font and line state belong to the previous target.
      GlgXScreen.scInitDrawable( this, drawable );
      return 0;
    }

    /**
     * Writes the screen xform for the current size: the origin at the window center and a scale
     * that maps -coord_span..coord_span onto the window, with y pointing up. The window size
     * leaves out the scrollbar while the viewport pans. Only the values are written; the caller
     * sends the change or the setup.
     */
    void scXfSetup()
    {
      if( xform == null )
	xform = new GlgXform( 1, 28, null, null );

      int w = width, h = height;
      if( viewport != null && ((GlgViewport)viewport).pan_active )
      {
	w -= (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value;
	h -= (int)((GlgDDataValue)GlgGlobal.ScrollbarWidth).value;
      }

      double sx = w / ( 2. * coord_span_x );
      double sy = h / ( 2. * coord_span_y );
      if( ( stretch & 2 ) == 0 )
	sx = sy = ( sx < sy ? sx : sy );

      GlgXform xf = (GlgXform)xform;
      GlgPoint offset = ((GlgGDataValue)((GlgDataPoint)xf.obj1).data_obj).value;
      // The buttons of a button group lie in the widget that holds it, offset by its origin.
      offset.x = w / 2. + ( widget_type == 17 ? x_orig : 0 );
      offset.y = h / 2. + ( widget_type == 17 ? y_orig : 0 );
      offset.z = 0.;
      ((GlgDDataValue)((GlgDataPoint)xf.obj2).data_obj).value = sx;
      ((GlgDDataValue)((GlgDataPoint)xf.obj3).data_obj).value = -sy;
      ((GlgDDataValue)((GlgDataPoint)xf.obj4).data_obj).value =
	scale_z ? ( sx < sy ? sx : sy ) : 1.;
    }

    /**
     * True for the native controls; false for the drawn panel types (0, 2, 4-7, 18, 23, 24, 29).
     */
    boolean scNativeWidget()
    {
      switch( widget_type )
      {
	case 1: case 3: case 8: case 9: case 10: case 11: case 12: case 13: case 14:
	case 15: case 16: case 17: case 19: case 20: case 21: case 22: case 25: case 26:
	case 27: case 28:
	   return true;
	default:
	   return false;
      }
    }

    /**
     * The screen observes its double buffer; more updates are wanted until it is complete.
     */
    public boolean imageUpdate( Image image, int infoflags, int x, int y,
				int image_width, int image_height )
    {
      return ( infoflags & ( ImageObserver.ALLBITS | ImageObserver.ABORT |
			     ImageObserver.ERROR ) ) == 0;
    }

    public Object GetSpecAttribute( int attr_id )
    {
	switch( attr_id )
	{
	  case 87:
	     return  GlgUtil.NewDoubleValue( double_buffering_hint ? 1 : 0 );
	  case 88:
	     return  GlgUtil.NewDoubleValue( stretch );
	  case 89:
	     return  GlgUtil.NewDoubleValue( push_in ? 1 : 0 );
	  case 167:
	     return  GlgUtil.NewDoubleValue( precise_size ? 1 : 0 );
	  case 114:
	     return  GlgUtil.NewDoubleValue( scale_z ? 1 : 0 );
	  case 115:
	     return  GlgUtil.NewDoubleValue( no_resize ? 1 : 0 );
	  case 100:
	     return  GlgUtil.NewDoubleValue( private_colormap ? 1 : 0 );
	  case 147:
	     return  GlgUtil.NewDoubleValue( no_geometry_hint ? 1 : 0 );
	  case 128:
	     return  GlgUtil.NewDoubleValue( top_shell_type );
	  case 135:
	     return  GlgUtil.NewDoubleValue( widget_type );
	  case 137:
	     return  shadow_thickness_obj;
	  case 240:
	     return  GlgUtil.NewDoubleValue( anti_aliasing_hint );
	  case 241:
	     return  GlgUtil.NewDoubleValue( gl_hint );
	  case 97:
	     return  color_table;
	  case 98:
	     return  font_table;
	  case 131:
	     return  screen_name;
	  case 138:
	     return  GlgUtil.NewDoubleValue( exact_color ? 1 : 0 );
	  case 139:
	     return  GlgUtil.NewDoubleValue( grid_value );
	  case 141:
	     return  widget;
	  case 142:
	     return  shell;
	  case 149:
	     return  drawable;
	  case 146:
	     return  display;
	  case 145:
	     return  display_name;
	  case 194:
	     return  GlgUtil.NewDoubleValue( coord_span_x );
	  case 195:
	     return  GlgUtil.NewDoubleValue( coord_span_y );
	  case 200:
	     return  GlgUtil.NewDoubleValue( x_orig_hint );
	  case 201:
	     return  GlgUtil.NewDoubleValue( y_orig_hint );
	  case 202:
	     return  GlgUtil.NewDoubleValue( width_hint );
	  case 203:
	     return  GlgUtil.NewDoubleValue( height_hint );
	  case 204:
	     return  GlgUtil.NewDoubleValue( width );
	  case 205:
	     return  GlgUtil.NewDoubleValue( height );

	  // These belong to the color table; without one they read as null.
	  case 31:
	  case 93:
	  case 94:
	  case 95:
	  case 96:
	  case 99:
	  case 132:
	  case 133:
	  case 134:
	     if( color_table == null )
	       return null;
	     return  ((GlgInterface)color_table).GetSpecAttribute( attr_id );

	  default:
	     GlgGlobal.ErrorHandler( "Invalid default case.", true );
	     return null;
	}
    }

    public boolean SetSpecAttribute( int attr_id, Object attr_p )
    {
	switch( attr_id )
	{
	  case 87:
	     double_buffering_hint = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 88:
	     stretch = (byte)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 89:
	     push_in = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 167:
	     precise_size = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 114:
	     scale_z = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 115:
	     no_resize = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 100:
	     private_colormap = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 147:
	     no_geometry_hint = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 128:
	     top_shell_type = (byte)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 135:
	     widget_type = (byte)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 137:
	     if( shadow_thickness_obj != null && shadow_thickness_obj.type == 3 )
		 return  GlgAttribute.SetAttr( shadow_thickness_obj, attr_p );
	     shadow_thickness_obj = (GlgObject)attr_p;
	     return  attr_p != null;
	  case 240:
	     anti_aliasing_hint = (byte)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 241:
	     gl_hint = (byte)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 97:
	     color_table = (GlgObject)attr_p;
	     return  true;
	  case 98:
	     font_table = (GlgObject)attr_p;
	     return  true;
	  case 131:
	     screen_name = (String)attr_p;
	     return  true;
	  case 138:
	     exact_color = ((int)((GlgDouble)attr_p).dvalue) != 0;
	     return  true;
	  case 139:
	     grid_value = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 141:
	     widget = attr_p;
	     return  true;
	  case 142:
	     shell = attr_p;
	     return  true;
	  case 149:
	     drawable = (Graphics)attr_p;
	     return  true;
	  case 146:
	     display = (GlgObject)attr_p;
	     return  true;
	  case 145:
	     display_name = (String)attr_p;
	     return  true;
	  case 194:
	     coord_span_x = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 195:
	     coord_span_y = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 200:
	     x_orig_hint = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 201:
	     y_orig_hint = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 202:
	     width_hint = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 203:
	     height_hint = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 204:
	     width = (int)((GlgDouble)attr_p).dvalue;
	     return  true;
	  case 205:
	     height = (int)((GlgDouble)attr_p).dvalue;
	     return  true;

	  // Without a color table, setting its attributes is ignored.
	  case 31:
	  case 93:
	  case 94:
	  case 95:
	  case 96:
	  case 99:
	  case 132:
	  case 133:
	  case 134:
	     if( color_table == null )
	       return true;
	     return  ((GlgInterface)color_table).SetSpecAttribute( attr_id, attr_p );

	  default:
	     GlgGlobal.ErrorHandler( "Invalid default case.", true );
	     return false;
	}
    }

    /**
     * Message types not listed are ignored and return 0; a change (19) goes on to the viewport.
     */
    public int SendMessage( GlgMessage m_msg )
    {
	switch( m_msg.index )
	{
	    case 5:
		return  scHISetup( m_msg );

	    case 6:
		return  scDISetup( m_msg );

	    case 7:
		return  scReset( m_msg );

	    case 29:
	    case 30:
	    case 31:
	    case 32:
	    case 33:
	    case 34:
	    case 40:
		return  scTraverse( m_msg );

	    case 35:
		return  scReadWrite( m_msg );

	    case 37:
		return  scDraw( m_msg );

	    case 38:
		return  scStaticDraw( m_msg );

	    default:
		return  0;
	}
    }
}
