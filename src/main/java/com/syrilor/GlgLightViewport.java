/*
 * Implements a drawable container that lays out, draws and routes messages for child objects
 * inside a rectangle set by two control points on the screen of its owner viewport. Container
 * calls go straight to the drawing array drawn_obj, and SendMessage hands each engine message, by
 * type, to a setup, reset, change, draw, save/load or viewport-update handler. Hierarchy setup
 * builds the transformation chain and flags the parent's lv_array for rebuilding. Display setup
 * then works out the screen rectangle, border, shadow and client area, and rebuilds lv_array when
 * flagged; drawing fills the background and clips the children to the client area. Flags such as
 * attr_change, disabled_change, point_changed and update_lv_order carry state from change handling
 * into the next display setup, and obSelectLV walks lv_array to find the innermost light viewport
 * under a point.
 */
package com.syrilor;

// Light viewport: a container that draws its objects inside a rectangular
// area on the screen of its owner viewport.
public class GlgLightViewport extends GlgDrawable implements GlgInterface, GlgContainer
{

// Inherited attributes of this object:
// render_attr - rendering attributes of this object (gradient fill etc).

    GlgObject point1_obj;       // specifies the location of 
// one corner of Rectangle
    GlgObject point2_obj;       // specifies the location of 
// another corner of Rectangle
    GlgObject drawn_obj;        // Viewports's drawing array
// containing all drawn objects inside the viewport

// Handler object, notified of changes of this viewport.
    GlgObject handler;
     
    /**
     * Its fill type decides what lvDISetup and lvDraw do: bit 1 enables the border and bit 2
     * enables the background fill. Its line width, clamped, becomes border_width.
     */
    GlgObject background_obj;   // Line attributes used to draw
// the viewport's background and border.
    int border_width;           // The width of the border (in pixels).

    /**
     * lvDISetup reads this as an int and may shrink it to fit the rectangle. A negative value
     * keeps its sign after clamping.
     */
    GlgObject shadow_thickness_obj;  // Shadow thickness
    /**
     * Signed shadow thickness after lvDISetup has clamped it. lvDraw draws the 3D shadow only when
     * this is non-zero.
     */
    int shadow_width;
    
    /**
     * The code shown here never reads, clones or saves this field.
     */
    Object hdata;               // Private data for the handler.

    /**
     * lvDISetup truncates its value to an int. The viewport is made sensitive only when that int
     * is 0, and a new viewport starts at 0.
     */
    GlgObject handler_disabled; // Indicates that the handler
// is currently disabled
    boolean disabled_change;    // Indicates that the disabled 
// state has been changed; the 
// change was not yet processed.
    
    GlgObject xy_ratio;         // X/Y aspect ratio.

    GlgObject zoom_factor;      // Current zoom factor
    GlgObject base_size;        // Base size of the viewport.

    GlgObject inner_width;      // Width and height of the rectangular
    GlgObject inner_height;     // area of the viewport on the screen.

    int x, y;                   // Location of the top-left corner
// of the viewport on the screen where
// it is drawn.
    
    int width, height;          // Width and height of the
// viewport on the screen.
    
    int client_x, client_y;		// Location of the top-left corner of
// the client area (inside drawn border)
    int client_width, client_height;
    
    /**
     * Rebuilt on each hierarchy setup and dropped on reset. Slot 1 holds screen_xform.
     */
    GlgObject concat_xf0;       // Concatenated transformation,
// created during the hierarchy setup.
    
    GlgObject screen_xform;     // Screen transformation.

    /**
     * lvReset removes it from drawn_obj and clears this reference.
     */
    GlgObject zoom_rect;        // A rectangle to outline the area  
// selected for the zoom-in

    int coord_span_x;           // Indicates the world width  
// and height of the viewport.     
// The default value is 1000.

    int coord_span_y;           
    
    /**
     * Zero, the default set in the constructor, is used for new viewports and for files older than
     * the grid field.
     */
    int grid_value;             // Indicates that a background grid
// must be drawn with square cells
// separated by grid_value pixels.

    byte zoom_mode;             // Current zoom mode.

    /**
     * Copied on clone, saved in the stream, and read or set as attribute 128.
     */
    byte screen_coord;         // Indicates that child objects of 
// the viewport should be drawn 
// using world screen coordinate
// system.

    byte stretch;              // Indicates that the viewport must
// be stretched when it is scaled.

    byte process_mouse;        // Indicates that viewport handler must be called upon mouse events.

    /**
     * Saved in the stream, and read or set as attribute 406.
     */
    boolean keep_edit_ratio;   // Indicates that the XY ratio of the viewport should be maintained at run time.

    /**
     * lvHISetup makes a child inherit this viewport as its input-callback holder only when this
     * flag is true and input_callback_vl is set.
     */
    boolean has_input_cb;      // Indicates that a custom input callback was set for this viewport.

    /**
     * When it equals this viewport, hierarchy setup does not overwrite the callback and reset does
     * not clear it. Otherwise both fields are inherited from the parent at setup and cleared at
     * reset.
     */
    GlgObject input_callback_vl;  // Viewport that holds the input callback
// used by this viewport.
    GlgInputListener input_callback;  // Input listener used by this viewport
    /**
     * Files older than the zoom field load it as false.
     */
    boolean zoom_enabled;      // Indicates that the internal 
									    // zooming feature is enabled.
    boolean push_in;           // Push-in flag of the viewport.

    /**
     * Saved in the stream, and read or set as attribute 127.
     */
    boolean no_scale_z;        // Do not scale the Z axis.

    /**
     * lvChange sets it for any change other than one in drawn_obj. lvDISetup clears it after
     * re-sending the message to the upper attribute objects, so that work runs only when something
     * changed.
     */
    boolean attr_change;       // Indicates that child object's  
// attributes were changed.   

    boolean resetting;         // Indicates that resetting of the 
// object is in progress.

    boolean update_lv_order;   // Indicates that the order of 
// light viewports in the lv_array  
// of the parent must be updated.  

    GlgObject lv_array;        // Internal array of light     
// viewports contained inside the
// drawing of this viewport.
    GlgObject lv_array_parent; // Viewport whose lv_array
// contains this viewport.

    boolean custom_zoom;       // Indicates that the current zoom scale does not correspond to the zoom_factor.

    public GlgLightViewport( GlgObject drawn_obj0 )
    {
        type = 46;
        kind = 3;
    
        obCreate();
        
	// Use the given drawing array or create an empty one.
    
        if( drawn_obj0 != null )
            drawn_obj = drawn_obj0;
        else
            drawn_obj = new GlgDynArray( 1, 0, 0 );
        
        coord_span_x = coord_span_y = 1000;
        
        screen_coord = 0;
        stretch = 0;
        push_in = true;
        no_scale_z = false;
        zoom_enabled = false;
        keep_edit_ratio = false;
        has_input_cb = false;
        process_mouse = 0;
        grid_value = 0;
        
        // The background line attribute drives fill, border width, alpha and shadow color in
        // lvDISetup and lvDraw.
        background_obj = new GlgLineAttr(1);
        ((GlgLineAttr)background_obj).use_type = 2;
        ((GlgLineAttr)background_obj).anti_aliasing = 0;

        // Gives the drawing array its own transformation, which is always replaced, because
        // drawn_obj is reassigned only when no array was passed in.
        drawn_obj.xform = new GlgXform( 1, 5, null, null );
    
        // Starts at 0, so the viewport is sensitive until the value changes.
        handler_disabled = new GlgDDataPoint( 0, null );
        // The default shadow thickness is 1 pixel. lvDISetup may reduce it on very small
        // rectangles.
        shadow_thickness_obj = new GlgDDataPoint( 3, null );
        ((GlgDDataValue)((GlgDataPoint)shadow_thickness_obj).data_obj).value = 1.;
    
        point1_obj = new GlgGDataPoint( 1, null ); 
        point2_obj = new GlgGDataPoint( 1, null );

        // The zoom factor and XY ratio both start at 1.
        zoom_factor = new GlgDDataPoint( 0, null );
        ((GlgDDataValue)((GlgDataPoint)zoom_factor).data_obj).value = 1.;
        xy_ratio = new GlgDDataPoint( 0, null );
        ((GlgDDataValue)((GlgDataPoint)xy_ratio).data_obj).value = 1.;
    
        base_size = new GlgDDataPoint( 0, null );
    
        inner_width = new GlgDDataPoint( 0, null );
        inner_height = new GlgDDataPoint( 0, null );
    
        // Screen transformation placed in slot 1 of concat_xf0 during hierarchy setup.
        // GlgScreen.obSetupScreenXform updates it whenever the rectangle is recomputed.
        screen_xform = new GlgXform( 1, 28, null, null );
    
        ((GlgLineAttr)background_obj).use_type = 2;

        // Runtime-only state is set last, the same way in all three constructors.
        lvInit();
    }
  
    /**
     * Resets transient state that is never saved or cloned. Setting attr_change to true makes the
     * first display setup re-send the message to the upper attribute objects.
     */
    void lvInit()
    {
        attr_change = true;
        resetting = false;
        update_lv_order = false;
    
        zoom_mode = 0;
        custom_zoom = false;
    }

    /**
     * Copy constructor used by Clone. It clones each non-null sub-object through the same clone
     * message, copies the scalar settings, and gives runtime state fresh defaults through lvInit
     * instead of copying it.
     */
    GlgLightViewport( GlgObject original, GlgMessage cl_msg )
    {
        type = 46;
        kind = 3;
    
        drawn_obj = ( ((GlgLightViewport)original).drawn_obj == null ) ?
        		  null :
        ((GlgLightViewport)original).drawn_obj.obClone( cl_msg );

        background_obj = ( ((GlgLightViewport)original).background_obj == null ) ?
        		  null :
        ((GlgLightViewport)original).background_obj.obClone( cl_msg );

        point1_obj = ( ((GlgLightViewport)original).point1_obj == null ) ?
	              null :
		 ((GlgLightViewport)original).point1_obj.obClone( cl_msg ); 

        point2_obj = ( ((GlgLightViewport)original).point2_obj == null ) ?
		      null :
		 ((GlgLightViewport)original).point2_obj.obClone( cl_msg );

        shadow_thickness_obj = ( ((GlgLightViewport)original).shadow_thickness_obj == null ) ?
        		  null :
        ((GlgLightViewport)original).shadow_thickness_obj.obClone( cl_msg );

        handler = ( ((GlgLightViewport)original).handler == null ) ?
        		  null :
        ((GlgLightViewport)original).handler.obClone( cl_msg );

        handler_disabled = ( ((GlgLightViewport)original).handler_disabled == null ) ?
        		  null :
        ((GlgLightViewport)original).handler_disabled.obClone( cl_msg );

        zoom_factor = ( ((GlgLightViewport)original).zoom_factor == null ) ?
        		  null :
        ((GlgLightViewport)original).zoom_factor.obClone( cl_msg );

        xy_ratio = ( ((GlgLightViewport)original).xy_ratio == null ) ?
        		  null :
        ((GlgLightViewport)original).xy_ratio.obClone( cl_msg );

        base_size = ( ((GlgLightViewport)original).base_size == null ) ?
        		  null :
        ((GlgLightViewport)original).base_size.obClone( cl_msg );

        inner_width = ( ((GlgLightViewport)original).inner_width == null ) ?
        		  null :
        ((GlgLightViewport)original).inner_width.obClone( cl_msg );

        inner_height = ( ((GlgLightViewport)original).inner_height == null ) ?
        		  null :
        ((GlgLightViewport)original).inner_height.obClone( cl_msg );

        int clone_mode_s = ((GlgCloneMessage)cl_msg).clone_mode;
        ((GlgCloneMessage)cl_msg).clone_mode = 2;
    
        screen_xform = ( ((GlgLightViewport)original).screen_xform == null ) ?
        		  null :
        ((GlgLightViewport)original).screen_xform.obClone( cl_msg );

        ((GlgCloneMessage)cl_msg).clone_mode = clone_mode_s;

        // Plain settings are copied by value. Runtime geometry such as x, y, width and the client
        // area is not copied and is recomputed at the next display setup.
        coord_span_x = ((GlgLightViewport)original).coord_span_x;
        coord_span_y = ((GlgLightViewport)original).coord_span_y;
    
        screen_coord = ((GlgLightViewport)original).screen_coord;
        stretch = ((GlgLightViewport)original).stretch;
        push_in = ((GlgLightViewport)original).push_in;
        no_scale_z = ((GlgLightViewport)original).no_scale_z;
        zoom_enabled = ((GlgLightViewport)original).zoom_enabled;
        keep_edit_ratio = ((GlgLightViewport)original).keep_edit_ratio;
        has_input_cb = ((GlgLightViewport)original).has_input_cb;
        process_mouse = ((GlgLightViewport)original).process_mouse;
        grid_value = ((GlgLightViewport)original).grid_value;
    
        ((GlgLineAttr)background_obj).use_type = 2;
    
        // Clone and load both reset transient flags, so the copy redraws its attributes on its
        // first display setup.
        lvInit();
    }

// Creates a copy of this viewport
    public GlgObject Clone( GlgMessage cl_msg )
    {
        // The copy depends on cl_msg being a GlgCloneMessage, because the copy constructor casts
        // it to change clone_mode.
        return new GlgLightViewport( this, cl_msg );
    }

    /**
     * The cast makes this throw ClassCastException if drawn_obj has been replaced by a
     * non-container through attribute 38. The same holds for the other delegating methods below.
     */
    public boolean Add( Object new_obj, int data_transform, int method, Object data, Object transform )
    {
      return ((GlgContainer)drawn_obj).Add( new_obj, data_transform, method, data, transform );
    }

    public boolean Delete( int time, int method, Object data, boolean free_flag, Object search_method, Object container_to_update )
    {
        return ((GlgContainer)drawn_obj).Delete( time, method, data, free_flag, search_method, container_to_update );
    }

    public Object Find( Object data, int mode, int find_mode, Object search_method, int time, int method, boolean delete_flag )
    {
        return ((GlgContainer)drawn_obj).Find( data, mode, find_mode, search_method, time, method, delete_flag );
    }

    public Object FindBy( int search_type, int mode, Object data )
    {
        return ((GlgContainer)drawn_obj).FindBy( search_type, mode, data );
    }

    public int GetSizeI()
    {
        return ((GlgContainer)drawn_obj).GetSizeI();
    }


// Constructor used when loading
    GlgLightViewport( GlgMessage ld_message )
    {

        // Load constructor: every field is filled from the stream by lvReadWrite before the
        // transient state is initialised.
        type = 46;
        kind = 3;
    
        // lvReadWrite leaves sub-objects from older files at whatever the stream returns; only the
        // version-gated scalars get explicit defaults.
        lvReadWrite( ld_message );
    
        ((GlgLineAttr)background_obj).use_type = 2;
    
        lvInit();
    }

    /**
     * One routine serves both save and load: stream mode 36 writes each field and any other mode
     * reads it. Because of this the field order must stay the same in both directions, and a new
     * field must be added at one position with a version gate for older files.
     */
    int lvReadWrite( GlgMessage ld_message )
    {
        // Throws ClassCastException unless the message is a GlgSLMessage.
        GlgStream stream = (GlgStream)(( GlgSLMessage )ld_message).stream;
    
        if( stream.mode == 36 )
            stream.WriteObject( point1_obj );
        else
            point1_obj = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( point2_obj );
        else
            point2_obj = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( drawn_obj );
        else
            drawn_obj = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( background_obj );
        else
            background_obj = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( shadow_thickness_obj );
        else
            shadow_thickness_obj = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( handler );
        else
            handler = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( handler_disabled );
        else
            handler_disabled = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( zoom_factor );
        else
            zoom_factor = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( xy_ratio );
        else
            xy_ratio = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( base_size );
        else
            base_size = stream.ReadObject();
	
        if( stream.mode == 36 )
            stream.WriteObject( inner_width );
        else
            inner_width = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( inner_height );
        else
            inner_height = stream.ReadObject();

        if( stream.mode == 36 )
            stream.WriteObject( screen_xform );
        else
            screen_xform = stream.ReadObject();
    
        // Booleans are stored as one byte, 1 or 0. On read, any non-zero byte means true.
        if( stream.mode == 36 )
            stream.WriteByte( keep_edit_ratio ? (byte)1 : (byte)0 );
        else
            keep_edit_ratio = ( stream.ReadByte() != 0 );
    
	// When the message type is 37 and the version is below 125, these two fields are not in the
	// stream. They are set to 0 and no bytes are consumed, which keeps the following fields
	// aligned.
	if( ld_message.type == 37 &&
	    ((GlgSLMessage)ld_message).version < 125 ) {
	    process_mouse = 0;
	    grid_value = 0;
	} else {

	    if( stream.mode == 36 )
		stream.WriteByte( process_mouse );
	    else
		process_mouse = stream.ReadByte();
	
	    if( stream.mode == 36 )
		stream.WriteInt( grid_value );
	    else
		grid_value = stream.ReadInt();
	}
	
	// The same gate at version 124 covers the input-callback flag.
	if( ld_message.type == 37 &&
	    ((GlgSLMessage)ld_message).version < 124 ) {
	    has_input_cb = false;
	} else {
	    if( stream.mode == 36 )
		stream.WriteByte( has_input_cb ? (byte)1 : (byte)0 );
	    else
		has_input_cb = ( stream.ReadByte() != 0 );
	}
	
	if( stream.mode == 36 )
	    stream.WriteInt( coord_span_x );
	else
	    coord_span_x = stream.ReadInt();
    	
	if( stream.mode == 36 )
	    stream.WriteInt( coord_span_y );
	else
	    coord_span_y = stream.ReadInt();
    
	if( stream.mode == 36 )
	    stream.WriteByte( screen_coord );
	else
	    screen_coord = stream.ReadByte();
    
	if( stream.mode == 36 )
	    stream.WriteByte( stretch );
	else
	    stretch = stream.ReadByte();
	
	if( stream.mode == 36 )
	    stream.WriteByte( push_in ? (byte)1 : (byte)0 );
	else
	    push_in = ( stream.ReadByte() != 0 );
    
	if( stream.mode == 36 )
	    stream.WriteByte( no_scale_z ? (byte)1 : (byte)0 );
	else
	    no_scale_z = ( stream.ReadByte() != 0 );
    
	// The same gate at version 123 covers the zoom flag, the last field in the stream.
	if( ld_message.type == 37 &&
	    ((GlgSLMessage)ld_message).version < 123 ) {
	    zoom_enabled = false;
	} else {

	    if( stream.mode == 36 )
		stream.WriteByte( zoom_enabled ? (byte)1 : (byte)0 );
	    else
		zoom_enabled = ( stream.ReadByte() != 0 );
	}
	
	return 0;
    }

    /**
     * Sends the message to the attribute sub-objects that display and hierarchy setup must
     * refresh. None is checked for null, so all six must exist.
     */
    int lvTraverseUpperSet( GlgMessage msg )
    {
        point1_obj.obSendMessage( msg );
        point2_obj.obSendMessage( msg );
        shadow_thickness_obj.obSendMessage( msg );
        background_obj.obSendMessage( msg );  
        handler_disabled.obSendMessage( msg );
        base_size.obSendMessage( msg );
        return 0;
    }
  
    /**
     * Forwards to every sub-object: drawing, handler (only when set), transformations and sizes,
     * then the upper set. SendMessage uses it for the generic traversal message types.
     */
    int lvTraverseAll( GlgMessage msg )
    {
        drawn_obj.obSendMessage( msg );
    
        if( handler != null )
            handler.obSendMessage( msg );
    
        screen_xform.obSendMessage( msg );
        zoom_factor.obSendMessage( msg );
        xy_ratio.obSendMessage( msg );
        inner_width.obSendMessage( msg );
        inner_height.obSendMessage( msg );
    
        lvTraverseUpperSet( msg );
        return 0;
    }

// Hierarchy Initialization
    int lvHISetup( GlgMessage msg )
    {
	// Marks everything for refresh, so the display setup that follows recomputes attributes and
	// sensitivity.
	attr_change = true;
	resetting = false;
	update_lv_order = false;
	disabled_change = true;
        ((GlgLineAttr)background_obj).use_type = 2;
	// The attribute objects are set up before concat_xf and parent_vl are changed, so they still
	// see the caller's context.
	lvTraverseUpperSet( msg );
    
	// Saves the message's transformation and parent viewport and replaces them for the children.
	// The old values are restored before returning, so siblings see the original context.
	GlgObject prev_concat_xf = ((GlgHISetupMessage)msg).concat_xf;
	((GlgHISetupMessage)msg).concat_xf = null;
    
	GlgObject parent_vl = ((GlgHISetupMessage)msg).parent_vl;
	((GlgHISetupMessage)msg).parent_vl = this;
	
	// Type 13 is a regular viewport, otherwise a light viewport.
	if( parent_vl != null && input_callback_vl != this ) {
	    // Picks where input callbacks come from. If the parent has its own callback
	    // (input_callback_vl set and has_input_cb true), the parent becomes the holder; otherwise
	    // the parent's holder is passed down. For example, a parent with has_input_cb false and
	    // holder V passes V to this child. The callback itself is always copied from the parent.
	    if( ( parent_vl.type == 13 ?
		  ((GlgViewport)parent_vl).input_callback_vl :
		  ((GlgLightViewport)parent_vl).input_callback_vl ) != null &&
		( parent_vl.type == 13 ?
		  ((GlgViewport)parent_vl).has_input_cb :
		  ((GlgLightViewport)parent_vl).has_input_cb ) )
		input_callback_vl = parent_vl;
	    else if( parent_vl.type == 13 )
		input_callback_vl = ((GlgViewport)parent_vl).input_callback_vl;
	    else
		input_callback_vl = ((GlgLightViewport)parent_vl).input_callback_vl;

	    input_callback = ( parent_vl.type == 13 ) ? ((GlgViewport)parent_vl).input_callback :
		               ((GlgLightViewport)parent_vl).input_callback;

        }

        // Builds a concatenation from this object's concat_xf and then puts screen_xform in slot
        // 1, so that children set up with concat_xf0 are composed with this viewport's screen
        // mapping.
        concat_xf0 = (GlgObject)GlgVector.vcCreateConcat( null, this.concat_xf, (byte)0, null );
    
        ((GlgVector)concat_xf0).array[1] = screen_xform;
    
        // The screen transformation is set up before concat_xf0 is handed to the children that
        // depend on it.
        screen_xform.obSendMessage( msg );
    
        ((GlgHISetupMessage)msg).concat_xf = concat_xf0;
    
        drawn_obj.obSendMessage( msg );

	// Front objects are always set up; back objects only when back_array_hidden is false.
	if ( front_array != null )
	  GlgObject.obTraverseArray( msg,front_array );
      
	if ( back_array != null && ! back_array_hidden )
	  GlgObject.obTraverseArray( msg,back_array );
	
        if( handler != null )
            handler.obSendMessage( msg );
    
        if (parent_lv.type == 13)
          ((GlgViewport)parent_lv).update_lv_order = true;
        else
          ((GlgLightViewport)parent_lv).update_lv_order = true;

        ((GlgHISetupMessage)msg).concat_xf = prev_concat_xf;
        ((GlgHISetupMessage)msg).parent_vl = parent_vl;
	return 0;
    }
  
// Display Initialization
    int lvDISetup( GlgMessage msg )
    {
        // Reused to hold the saved draw_mode and later the saved include_drawn flag.
        int prev_x;
        int force_change;
    
        // A geometry recompute is forced by the message or by a moved control point. lvChange sets
        // point_changed when point1_obj or point2_obj changes.
        force_change = (( ((GlgDISetupMessage)msg).force_update || point_changed ) ? 1 : 0 );
    
        // Attribute refresh runs on geometry changes, on pending attribute changes, or when the
        // message asks for it; otherwise this whole step is skipped.
        if( force_change != 0 || attr_change || ((GlgDISetupMessage)msg).force_attr ) {
	    
            // Forces draw_mode 1 while the upper attribute objects are set up, then restores the
            // caller's mode.
            prev_x = ((GlgDISetupMessage)msg).draw_mode;
	    ((GlgDISetupMessage)msg).draw_mode = 1;
	    
	    lvTraverseUpperSet( msg );
	    
	    ((GlgDISetupMessage)msg).draw_mode = prev_x;
      
            if( disabled_change ) {
                // Applies a pending enable/disable change exactly once. For example, a
                // handler_disabled value of 1.0 truncates to 1 and makes the viewport insensitive.
                GlgAWT.SetObjectSensitivity( this, (((int)((GlgDDataPoint)handler_disabled).xf_value) == 0) );
                disabled_change = false;
            }
      
            attr_change = false;
        }

        if( force_change != 0 ) {
	    
            // Turns the two corner points, which may be given in any order, into a top-left corner
            // and an inclusive size. With corners (110,70) and (10,20): dxx is 100 and dyy is 50,
            // so w is 101 and h is 51, and the top-left corner is (10,20).
            int dxx = (int)((GlgGDataPoint)point1_obj).xf_value.x - (int)((GlgGDataPoint)point2_obj).xf_value.x;
            int dyy = (int)((GlgGDataPoint)point1_obj).xf_value.y - (int)((GlgGDataPoint)point2_obj).xf_value.y;
            if( dxx < 0 ) dxx = -dxx;
            if( dyy < 0 ) dyy = -dyy;
            int w = 1 + dxx;
            int h = 1 + dyy;
            int x0 = (int)((GlgGDataPoint)point1_obj).xf_value.x < (int)((GlgGDataPoint)point2_obj).xf_value.x ?
	             (int)((GlgGDataPoint)point1_obj).xf_value.x : (int)((GlgGDataPoint)point2_obj).xf_value.x;
            int y0 = (int)((GlgGDataPoint)point1_obj).xf_value.y < (int)((GlgGDataPoint)point2_obj).xf_value.y ?
	             (int)((GlgGDataPoint)point1_obj).xf_value.y : (int)((GlgGDataPoint)point2_obj).xf_value.y;

	    x = x0; 
	    y = y0; 
	    width = w; 
	    height = h; 

	    int bw = 0;
	    GlgObject line_attr = background_obj;

	    // A border is counted only when bit 1 of the fill type is set. Its width is the line
	    // width, treated as 0 when not positive, and limited to half of each dimension rounded up.
	    // For w of 101 and h of 51 a line width of 40 becomes 26.
	    if( ((int)((GlgDDataPoint)((GlgLineAttr)line_attr).fill_type_obj).xf_value & 1) != 0 ) {

		bw = (int)(((GlgDDataPoint)((GlgLineAttr)line_attr).line_width_obj).xf_value > 0. ?
		    ((GlgDDataPoint)((GlgLineAttr)line_attr).line_width_obj).xf_value : 0);
	    
		if( bw > ( w+1 ) / 2 )
		    bw = ( w+1 ) / 2;

		if( bw > ( h+1 ) / 2 )
		    bw = ( h+1 ) / 2;
	    }

	    // Signed shadow thickness and its absolute value, both clamped to the available size.
	    int shadow_thickness = (int)((GlgDDataPoint)shadow_thickness_obj).xf_value;
	    // Fits the shadow inside what is left after the border, keeping its sign. With h of 51, bw
	    // of 3 and a thickness of -30, the limit h/2 - bw is 22, so the thickness becomes -22.
	    int shadow_abs = 0;
	    if( shadow_thickness != 0 ) {
		shadow_abs = shadow_thickness < 0 ? -shadow_thickness : shadow_thickness;
		if( shadow_abs > w/2 - bw ) {
		    shadow_abs = w/2 - bw;
		    shadow_thickness = ( shadow_thickness < 0 ? -1 : shadow_thickness > 0 ? 1 : 0 ) * shadow_abs;
		}
		if( shadow_abs > h/2 - bw )
		{
		    shadow_abs = h/2 - bw;
		    shadow_thickness = ( shadow_thickness < 0 ? -1 : shadow_thickness > 0 ? 1 : 0 ) * shadow_abs;
		}
	    }

	    border_width = bw;
	    shadow_width = shadow_thickness;

	    // The client area is inset by border plus shadow on every side and never drops below 1
	    // pixel. With x of 10, w of 101, bw of 3 and a shadow of 5, client_x is 18 and
	    // client_width is 85; with h of 51, client_height is 35.
	    client_x = x + bw + shadow_abs;
	    client_y = y + bw + shadow_abs;
	    client_width = w - 2 * ( bw + shadow_abs );
	    client_width = client_width > 1 ? client_width : 1;
	    client_height = h - 2 * ( bw + shadow_abs );
	    client_height = client_height > 1 ? client_height : 1;
            
	    // The screen transformation is rebuilt only after the client rectangle is final, because
	    // it is derived from this viewport's geometry.
	    GlgScreen.obSetupScreenXform( this );
        
	    // Geometry events are sent only when the geometry was recomputed: code 1 before the
	    // children are set up and code 4 after the whole setup.
	    GlgXScreen.SendGLGEvent( owner_vp, this, 4002, 1 );
        }

        // Sets the drawing up with include_drawn off and restores the caller's flag afterwards.
        prev_x = ((GlgDISetupMessage)msg).include_drawn ? 1 : 0;
        ((GlgDISetupMessage)msg).include_drawn = false;
        drawn_obj.obSendMessage( msg );
        ((GlgDISetupMessage)msg).include_drawn = prev_x != 0;
    
	if( back_array != null && ! back_array_hidden )
	   GlgObject.obTraverseArray( msg, back_array );

        if( handler != null )
            handler.obSendMessage( msg );
    
        // Rebuilds lv_array only after the drawing has been set up, because a child light
        // viewport's hierarchy setup sets this flag on its parent.
        if (update_lv_order) {
          vlCreateLVArray( this );
          update_lv_order = false;
        }
  
        if( force_change != 0 ) {
	    GlgXScreen.SendGLGEvent( owner_vp, this, 4002, 4 );
        }
    
        return 0;
    }

// Object drawing
    int lvDraw( GlgMessage msg )
    {
        // bw holds the border width, fl the background fill type and fi the gradient type.
        int bw, fl, fi;
        GlgDouble save_dvalue = null;
        Object save_alpha = null;
        double save_alpha_value = 0.;
    
        // Drawing uses the screen of the owning viewport, which must be a GlgViewport for this
        // cast to work.
        GlgObject owner = (GlgObject)( type == 13 ? this : owner_vp );
        GlgObject screen = ((GlgViewport)owner).screen;

	// A static-draw pass (message type 39 with static_draw set) skips background, border and
	// shadow and draws only the grid and children.
	if( msg.type != 39 ||
	    ! ((GlgStaticDrawMessage)msg).static_draw ) {

	    double alpha = ((GlgDDataPoint)((GlgLineAttr)background_obj).alpha_obj).xf_value;
        
	    // The background is not drawn when it is fully transparent.
	    if( !( alpha <= 0. ) ) {
        
		bw = border_width;
		fl = (int)((GlgDDataPoint)(((GlgLineAttr)background_obj).fill_type_obj)).xf_value;
        
		if( alpha != 1. )
		    save_dvalue = (GlgDouble)GlgUtil.GetCacheObject( 4 );
        
		// Bit 2 of the fill type enables the background. A gradient is used only when the low byte
		// of the gradient type is non-zero and the screen supports Java 2D; in every other case a
		// plain rectangle is filled.
		if( ( fl & 2 ) != 0 ) {
        
		    fi = 0;
		    if( render_attr != null )
			fi = (int)((GlgDDataPoint)((GlgRenderingAttr)render_attr).grad_type_obj).xf_value;

		    if( ! ( ( ( fi & 0xFF ) != 0 ) &&
			    GlgJava2D.IsGraphics2D( screen ) ) ) {
			GlgXDraw.DrawRectWithAttrs( screen, msg, x, y, width, height, background_obj, 1, this, false, 0 );
		    } else {
			// The gradient is clipped to the outer rectangle. When no clip can be set, the
			// gradient fill is skipped.
			GlgClipInfo clip_info = GlgXDraw.scSetClipToRect( screen, msg, x, y, width, height );

			if( clip_info != null ) {
    
			    if( alpha != 1. ) {
				save_alpha = GlgObject.PushAlpha( screen, msg, alpha, save_dvalue );
				save_alpha_value = save_dvalue.dvalue;
			    }

			    boolean use_cached = ( msg.type == 38 &&
						   ((GlgDrawMessage)msg).use_cache );

			    // Gradient types 4 and 5 get their own clip setup around the fill, which is reset
			    // in the reverse order afterwards.
			    boolean supports_clip = ( fi == 4 || fi == 5 );

			    if( supports_clip )
				GlgXGradient.InitClip( screen, this, use_cached );

			    GlgXGradient.GradientFill( screen, this, null, true, 0, 0, 0, 0, 0 );

			    if( supports_clip )
				GlgXGradient.ResetClip( screen, use_cached, true );

			    GlgXDraw.scResetClipToRect( screen, msg, clip_info );

			    if( alpha != 1. )
				GlgObject.PopAlpha( screen, msg, save_alpha_value, save_alpha );
			}
		    }
		}
    
		// The border is drawn as a stroke centred on a rectangle inset by half its width, so it
		// stays inside the viewport. With x of 10, width of 101 and bw of 3: xx is 11 and ww is
		// 99. The line width is set to the clamped border width just for this call and then
		// restored.
		if( bw != 0 && ( fl & 1 ) != 0 ) {
		    GlgObject line_attr = background_obj;
		    int xx = x + bw/2;
		    int yy = y + bw/2;
		    int ww = width - bw + 1;
		    int hh = height - bw + 1;
		    double line_width = ((GlgDDataPoint)((GlgLineAttr)line_attr).line_width_obj).xf_value;
		    ((GlgDDataPoint)((GlgLineAttr)line_attr).line_width_obj).xf_value = bw;
		    GlgXDraw.DrawRectWithAttrs( screen, msg, xx, yy, ww, hh, line_attr, 0, this, true, 0 );
		    ((GlgDDataPoint)((GlgLineAttr)line_attr).line_width_obj).xf_value = line_width;
		}
        
		// The shadow is drawn inside the border using the background fill color, with its own
		// alpha push and pop.
		if( shadow_width != 0 ) {
    
		    if( alpha != 1. ) {
			save_alpha = GlgObject.PushAlpha( screen, msg, alpha, save_dvalue );
			save_alpha_value = save_dvalue.dvalue;
		    }
        
		    GlgXDraw.Draw3DRectangle( screen, x + bw, y + bw, width - 2 * bw, height - 2 * bw,
					      ((GlgGDataPoint)((GlgLineAttr)background_obj).fill_color_obj).xf_value,
					      shadow_width, false, false, true );
        
		    if( alpha != 1. )
			GlgObject.PopAlpha( screen, msg, save_alpha_value, save_alpha );
		}
        
		if( save_dvalue != null ) {
		    GlgUtil.FreeCacheObject( save_dvalue, 4 );
		    save_dvalue = (GlgDouble)null;
		}
	    }
	}

	// create clip mask to avoid drawing objects outside of viewport
	GlgClipInfo clip_info = GlgXDraw.scSetClipToRect( screen, msg, client_x, client_y, client_width, client_height );

	if( clip_info != null ) {
	    boolean save_clip_enabled = false;
	    byte save_clip_mode = 0;

	    // Disable message clipping while the children are drawn.
	    if( ((GlgBaseDrawMessage)msg).draw_pass == 0 ) {
		save_clip_enabled = ((GlgDrawMessage)msg).clip_enabled;
		save_clip_mode = ((GlgDrawMessage)msg).clip_mode;
		((GlgDrawMessage)msg).clip_enabled = false;
		((GlgDrawMessage)msg).clip_mode = 0;
	    }

	    // The grid is drawn before the children, so child objects are painted over it.
	    GlgXDraw.vlDrawGrid( this, msg );

	    drawn_obj.obSendMessage( msg );

	    // Restore the previous clip
	    GlgXDraw.scResetClipToRect( screen, msg, clip_info );

	    if( ((GlgBaseDrawMessage)msg).draw_pass == 0 ) {
		((GlgDrawMessage)msg).clip_enabled = save_clip_enabled;
		((GlgDrawMessage)msg).clip_mode = save_clip_mode;
	    }
	}

        return 0;
    }

    /**
     * Tears down runtime links. The resetting flag makes lvChange ignore the change messages the
     * reset causes, and it stays set until hierarchy setup or lvInit clears it.
     */
    int lvReset( GlgMessage msg )
    {
        resetting = true;
    
        // Stops any tooltip in progress for this viewport before its children are reset.
        GlgXTooltip.AbortTooltipGen( this, null, true, true, true, null );
    
        if( handler != null )
            handler.obSendMessage( msg );
    
        drawn_obj.obSendMessage( msg );
        screen_xform.obSendMessage( msg );
    
        lvTraverseUpperSet( msg );
    
        // Clears the input callback only when it was inherited. A callback this viewport holds
        // itself survives the reset.
        if( input_callback_vl != this ) {
	    input_callback = null;
	    input_callback_vl = null;
	}

        zoom_mode = 0;
        custom_zoom = false;
    
        // The zoom outline is a temporary object inside the drawing, so it is removed on reset.
        if( zoom_rect != null ) {
            GlgUtil.cpDeleteObject( drawn_obj, zoom_rect );
            zoom_rect = null;
        }
    
        GlgObject my_array;
        // Removes this viewport from the parent's lv_array unless the parent is resetting too.
        // When it is the only entry, the whole array is dropped instead of being emptied.
        // lv_array_parent is cleared in every case.
        if (lv_array_parent != null )
        {
          boolean res = (lv_array_parent.type == 13 ?
	                       ((GlgViewport)lv_array_parent).resetting : 
	                       ((GlgLightViewport)lv_array_parent).resetting);
	  if ( !res) 
          {
            my_array  = ( lv_array_parent.type == 13 ?
	                  ((GlgViewport)lv_array_parent).lv_array :
	                  ((GlgLightViewport)lv_array_parent).lv_array );
            int size = my_array == null ? 0 : my_array.type == 10 ?
	               ((GlgList)my_array).size :
	               ((GlgDynArray)my_array).size;
            if (size == 1)
		if( lv_array_parent.type == 13 )
                  ((GlgViewport)lv_array_parent).lv_array = null;
		else
                  ((GlgLightViewport)lv_array_parent).lv_array = null;
	    else if (my_array != null)
              GlgUtil.cpDeleteObject( my_array, this);
          }
	  lv_array_parent = null;
        }
	lv_array = null;
        concat_xf0 = null;
    
        // Clears the static pointers to this viewport that mouse and hover handling keep, so they
        // do not point at a viewport that has been reset.
        if( this == GlgXScreen.LastMouseGrabLV )
            GlgXScreen.LastMouseGrabLV = null;
    
        if( this == GlgXScreen.LastLV )
            GlgXScreen.LastLV = null;
    
        return 0;
    }

    /**
     * Turns a child change into pending flags for the next display setup. It returns 1 and ignores
     * the change while a reset is running, and tells the handler only when a changed child is
     * named.
     */
    int lvChange( GlgMessage msg )
    {
        GlgObject cl_child;
        
        cl_child = ((GlgBaseChangeMessage)msg).changed_obj;
    
	if( resetting )
	    return 1;

	if( cl_child != null && handler != null )
	    ((GlgFunction)handler).fnChangeCall( msg );
        
        // Changes inside the drawing stop here: propagation is turned off and no attribute refresh
        // is flagged.
        if( cl_child == drawn_obj ) {
	    ((GlgChangeMessage)msg).propagate = false;
            return 0;
        }
        
        attr_change = true;
        
        if( cl_child == null )
            return 0;
        
        // Moved corners force the rectangle to be recomputed. Background changes count as size
        // changes only when they touch line width or fill type, the two values that make up
        // border_width.
        if( cl_child == point1_obj || cl_child == point2_obj ) {
            point_changed = true;
            size_changed = true;
            
        } else if( cl_child == background_obj ) {
            GlgObject sub_obj = ((GlgBaseChangeMessage)msg).changed_sub_obj;
            if( sub_obj != null &&
                ( sub_obj == ((GlgDataPoint)(((GlgLineAttr)cl_child).line_width_obj)).data_obj ||
                  sub_obj == ((GlgDataPoint)(((GlgLineAttr)cl_child).fill_type_obj)).data_obj ) )
                size_changed = true;
            
        } else if( cl_child == shadow_thickness_obj ) {
            size_changed = true;
            
        } else if( cl_child == base_size ) {
            size_changed = true;
            
        } else if( cl_child == handler_disabled ) {
            // Marks the sensitivity for reapplication at the next display setup. If this viewport
            // is the active button, the button state is released at once.
            disabled_change = true;
	    if( this == GlgButtonHandler.ActiveButton )
		GlgButtonHandler.FixStuckButton( null, false, false );
        }
        
        return 0;
    }

    /**
     * Always reports the viewport itself as selected, with no hit test.
     */
    int lvIsSelected( GlgMessage msg )
    {
        return 1;
    }

    /**
     * Sends the selection test into the drawing with this viewport as selected_obj, then restores
     * the caller's value. It always returns 1.
     */
    int lvDrawingIsSelected( GlgMessage msg )
    {
        GlgObject cl_child = ((GlgIsSelectedMessage)msg).selected_obj;
        ((GlgIsSelectedMessage)msg).selected_obj = (GlgObject)this;
        
        drawn_obj.obSendMessage( msg );
        
        ((GlgIsSelectedMessage)msg).selected_obj = cl_child;
    
        return 1;
    }

    /**
     * Only the two corner points are visited by the control-point message types 24 to 26.
     */
    int lvTraverseCP( GlgMessage msg )
    {
        point1_obj.obSendMessage( msg );
        point2_obj.obSendMessage( msg );
        return 0;
    }
  
    /**
     * Operation 5 adds this viewport to the lv_array of the message's parent, creating the array
     * on first use. It does not go on into its own drawing, so light viewports nested here are
     * collected into this viewport's own lv_array. Other operations are passed to the drawing.
     */
    int lvUpdateViewports( GlgMessage msg1 )
    {
      switch( ((GlgUpdateViewportsMessage)msg1).op )
      {
         case 5:
         GlgObject my_array;
         GlgObject vp_parent = ((GlgUpdateViewportsMessage)msg1).lv_array_parent;
         lv_array_parent = vp_parent;
	 my_array = vp_parent.type == 13 ?
	            ((GlgViewport)vp_parent).lv_array :
	            ((GlgLightViewport)vp_parent).lv_array;
         
    	 if ( my_array == null)
    	 {
             my_array = new GlgDynArray( 1, 0, 0 );

             if( vp_parent.type == 13 )
                ((GlgViewport)vp_parent).lv_array = my_array;
	     else
                ((GlgLightViewport)vp_parent).lv_array = my_array;
    	 }
    	 ((GlgContainer)my_array).Add( this, 0, 0, null, null );
         break;
    
         default: 
         drawn_obj.obSendMessage( msg1);
         break;
       }
       return 0;
    }

    /**
     * Rebuilds lv_array of vp1 from scratch by sending operation 5 through its drawing, so entries
     * end up in the order the drawing delivers them. The message is returned to cache slot 14
     * afterwards.
     */
    static void vlCreateLVArray( GlgObject vp1 )
    {
      if( vp1.type == 13 )
	   ((GlgViewport)vp1).lv_array = null;
      else
	   ((GlgLightViewport)vp1).lv_array = null;
      GlgMessage msg = GlgUtil.NewMessage( 40 );
    
      ((GlgUpdateViewportsMessage)msg).op = 5;
      ((GlgUpdateViewportsMessage)msg).lv_array_parent = vp1;
         // Collect the child light viewports into the lv_array of vp1
      ( vp1.type == 13 ? 
        ((GlgViewport)vp1).drawn_obj :
        ((GlgLightViewport)vp1).drawn_obj ).obSendMessage( msg );
      GlgUtil.FreeCacheObject( msg, 14 );
      msg = null;
    }

    /**
     * Finds the light viewport under a point in the lv_array of the given viewport, or returns
     * null. Entries are checked from last to first, and the first visible one whose bounds include
     * the point (edges inclusive) that also passes the tooltip visibility check wins. The search
     * then goes down into that entry's own lv_array and returns the innermost match.
     */
    static GlgObject obSelectLV( GlgObject viewport, double x_pos, double y_pos )
    {
        int lv_size;
        GlgObject my_array = viewport.type == 13 ?
	                     ((GlgViewport)viewport).lv_array :
	                     ((GlgLightViewport)viewport).lv_array;
        if( my_array == null ||
	    ( lv_size = my_array.type == 10 ?
	      ((GlgList)my_array).size :
	      ((GlgDynArray)my_array).size ) == 0 )
            return null;
    
	// Moves the iteration cursor past the last element, so that each step reads the previous
	// entry.
	if( my_array.type == 10 )
	    ((GlgList)my_array).current_index = ((GlgList)my_array).end;
	else
	    ((GlgDynArray)my_array).current_index = ((GlgDynArray)my_array).size;

        // Search from the last (topmost) light viewport down.
        for( int i = 0; i < lv_size; i++ ) {
            GlgObject light_viewport = ( GlgObject ) (my_array.type == 10 ?
	                               ((GlgList)my_array).lsGetElemSetPrev() :
	                               ((GlgDynArray)my_array).array[--((GlgDynArray)my_array).current_index] );

            if( light_viewport.visible 			 && 
		x_pos >= ((GlgDrawable)light_viewport).bounds.p1.x  && 
		x_pos <= ((GlgDrawable)light_viewport).bounds.p2.x	 &&
		y_pos >= ((GlgDrawable)light_viewport).bounds.p1.y  && 
		y_pos <= ((GlgDrawable)light_viewport).bounds.p2.y ) {

		if( ! GlgXTooltip.obIsVisible( light_viewport ) )
		    continue;

	    GlgObject topmost_light_viewport = obSelectLV( light_viewport, x_pos, y_pos );        
	    if ( topmost_light_viewport != null)
	      return topmost_light_viewport;
	    return light_viewport;
            }
        }
        return null;
    }

    /**
     * Reads an attribute by code. Boolean and byte settings come back as new double values (1.0 or
     * 0.0 for flags), object attributes come back as the stored objects, and some codes are
     * answered by the background, drawing or rendering attributes.
     */
    public Object GetSpecAttribute( int attr_name )
    {
        switch( attr_name ) {
        
        case 34:
            return( handler );
        
        case 38:
            return( drawn_obj );
        
        case 40:
            return( point1_obj );
        
        case 41:
            return( point2_obj );

        case 43:
        case 45:
        case 46:
        case 48:
        case 49:
        case 280:
        case 382:
            return( ( ( GlgInterface )background_obj ).GetSpecAttribute( attr_name ) );
        
        case 77:
            return( ( ( GlgInterface )drawn_obj ).GetSpecAttribute( attr_name ) );
        
        case 101:
            return( GlgUtil.NewDoubleValue( stretch ) );
        
        case 102:
            return( GlgUtil.NewDoubleValue( push_in ? 1. : 0. ) );
        
        case 126:
        case 407:
            return( handler_disabled );
        
        case 127:
            return( GlgUtil.NewDoubleValue( no_scale_z ? 1. : 0. ) );
        
        case 128:
            return( GlgUtil.NewDoubleValue( screen_coord ) );
        
        case 150:
            return( shadow_thickness_obj );

        case 152:
            return( GlgUtil.NewDoubleValue( grid_value ) );
        
        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
	    // With no rendering attributes, the rendering codes return null instead of failing.
	    if( render_attr == null )
		return null;
            return( ( ( GlgInterface )render_attr ).GetSpecAttribute( attr_name ) );
        
        case 195:
            return( render_attr );
        
        case 206:
            return( GlgUtil.NewDoubleValue( zoom_enabled ? 1. : 0. ) );
        
        case 207:
            return( GlgUtil.NewDoubleValue( coord_span_x ) );
        
        case 208:
            return( GlgUtil.NewDoubleValue( coord_span_y ) );
        
        case 210:
            return( GlgUtil.NewDoubleValue( process_mouse ) );
        
        case 211:
            return( GlgUtil.NewDoubleValue( zoom_mode ) );
        
        case 212:
            return( zoom_factor );
        
        case 252:
            return( xy_ratio );
        
        case 304:
            return( background_obj );
        
        case 406:
            return( GlgUtil.NewDoubleValue( keep_edit_ratio ? 1.: 0. ) );

        case 436:
	    return GlgUtil.NewDoubleValue( has_input_cb ? 1. : 0. );
        
        case 439:
            return( base_size );
        
        case 463:
            return( inner_width );
        
        case 464:
            return( inner_height );

        // An unknown code is reported through the error handler and returns null.
        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
        }
        return null;
    }

    /**
     * Writes an attribute by code. Numeric settings are taken from a GlgDouble and truncated to
     * int, for example 2.7 becomes 2, and flags are true when that int is non-zero. The call
     * returns false only for unknown codes or failing forwarded calls.
     */
    public boolean SetSpecAttribute( int attr_name, Object attr )
    {
        switch( attr_name ) {
        
        case 34: 
            handler = (GlgObject)attr;
            break;
        
        case 38: 
            drawn_obj = (GlgObject)attr;
            break;
        
        case 40:
            // A missing point, or one whose type is not 3, is replaced by the passed object, and
            // the result says whether it is non-null. Otherwise the value is copied into the
            // existing point with SetAttr.
            if( point1_obj == null || point1_obj.type != 3 ) {
                point1_obj = (GlgObject)attr; 
                return point1_obj != null;
            }
            else
                return GlgAttribute.SetAttr( point1_obj, attr );
        
        case 41: 
            if( point2_obj == null || point2_obj.type != 3 ) {
                point2_obj = (GlgObject)attr; 
                return point2_obj != null;
            }
            else
                return GlgAttribute.SetAttr( point2_obj, attr );
        
        case 43:
        case 45:
        case 46:
        case 48:
        case 49:
        case 280:
        case 382:
            return( ( ( GlgInterface )background_obj ).SetSpecAttribute( attr_name, attr ) );
        
        case 77:
            return( ( ( GlgInterface )drawn_obj ).SetSpecAttribute( attr_name, attr ) );
        
        case 101:
            stretch = (byte)(int)((GlgDouble)attr).dvalue;
            break;
        
        case 102: 
            push_in = (int)((GlgDouble)attr).dvalue != 0;
            break;
        
        case 126: 
        case 407: 
            handler_disabled = (GlgObject)attr;
            break;
        
        case 127: 
            no_scale_z = (int)((GlgDouble)attr).dvalue != 0;
            break;
        
        case 128: 
            screen_coord = (byte)(int)((GlgDouble)attr).dvalue;
            break;
        
        case 150: 
            shadow_thickness_obj = (GlgObject)attr;
            break;
        
        case 152: 
            grid_value = (int)((GlgDouble)attr).dvalue;
	    break;
        
        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
	    // Rendering codes are accepted and ignored, returning true, when no rendering attributes
	    // exist.
	    if( render_attr == null )
		return true;
            return( ( ( GlgInterface )render_attr ).SetSpecAttribute( attr_name, attr ) );
        
        case 195: 
            render_attr = (GlgObject)attr;
            break;
        
        case 206: 
            zoom_enabled = (int)((GlgDouble)attr).dvalue != 0;
            break;
        
        case 207: 
            coord_span_x = (int)((GlgDouble)attr).dvalue;
            break;
        
        case 208: 
            coord_span_y = (int)((GlgDouble)attr).dvalue;
            break;
        
        case 210: 
            process_mouse = (byte)(int)((GlgDouble)attr).dvalue;
            break;
        
        case 211: 
            zoom_mode = (byte)(int)((GlgDouble)attr).dvalue;
            break;
        
        case 212: 
            zoom_factor = (GlgObject)attr;
            break;
        
        case 252: 
            xy_ratio = (GlgObject)attr;
            break;
        
        case 304: 
            background_obj = (GlgObject)attr;
            break;
        
        case 406: 
            keep_edit_ratio = (int)((GlgDouble)attr).dvalue != 0;
            break;
        
        case 436: 
            has_input_cb = (int)((GlgDouble)attr).dvalue != 0;
            break;
        
        case 439: 
            base_size = (GlgObject)attr;
            break;
        
        case 463: 
            inner_width = (GlgObject)attr;
            break;
        
        case 464: 
            inner_height = (GlgObject)attr;
            break;
        
        default: 
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return false;
        }
        
        return true;
    } 

    /**
     * Sends each message type to its handler. Types 38 and 39 both draw, and types with no handler
     * return 0 without doing anything.
     */
    public int SendMessage( GlgMessage msg )
    {
        switch( msg.type ) {
        case 5:
            return lvHISetup( msg );
        case 6:
            return lvDISetup( msg );
        case 7:
            return lvReset( msg );
        case 16:
            return obAddToDrawList( msg );
        case 17:
            return obDeleteFromDrawList( msg );
        case 19:
            return lvChange( msg );
        case 22:
            return lvIsSelected( msg );
        case 23:
            return lvDrawingIsSelected( msg );
        case 24:
        case 25:
        case 26:
            return lvTraverseCP( msg );
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 41:
            return lvTraverseAll( msg );
        case 36:
            return lvReadWrite( msg );
        case 38:
	case 39:
            return lvDraw( msg );
        case 40:
            return lvUpdateViewports( msg );
        }
        
        return 0;
    }
}
