/*
 * Represents a marker drawable whose draw type, size, point, edge and fill colors, scaling and
 * anchor offset are each held as a child data-point object. SendMessage dispatches each message
 * type to a handler that forwards it to the children. ptChange sets the dirty flag that ptDISetup
 * checks before it recomputes the pixel size and shifts the extent. When abs_xform is set,
 * ptHISetup builds the xformObj that ptReset later resets and drops, so a reset must follow a
 * hierarchy setup.
 */
package com.syrilor;

public class GlgMarker extends GlgDrawable implements GlgInterface
{
    /**
     * Default value is 24; ptDISetup truncates its evaluated value to an int and tests it as bit
     * flags to decide which colors to evaluate.
     */
    GlgObject draw_type_obj;
    /**
     * Default value is 9; the evaluated value is the marker size before any scaling.
     */
    GlgObject size_obj;
    /**
     * The marker's point; it is the only child that receives the marker's own transform and the
     * size level.
     */
    GlgObject pdata_obj;
    /**
     * Evaluated only when the draw type has one of the edge-color bits.
     */
    GlgObject edge_color_obj;
    /**
     * Evaluated only when the draw type has one of the fill-color bits.
     */
    GlgObject fill_color_obj;
    /**
     * An evaluated value of zero means no scaling, so the scale stays 1.
     */
    GlgObject scaling_obj;
    /**
     * Offset that ptDISetup adds to the extent after multiplying it by the scale.
     */
    GlgObject anchor_offset_obj;

    /**
     * A non-null abs_xform switches ptHISetup, ptReset and ptChange onto the path that builds and
     * tracks xformObj.
     */
    GlgObject abs_xform, cp;
    /**
     * Holds the scale used for the anchor offset, or 0 when no offset was applied.
     */
    float zoom_factor;

    /**
     * Last size computed by ptDISetup, after scaling.
     */
    short size;
    /**
     * Stored as a byte and reported through attribute 253 as a double; 15 is also the default for
     * files older than version 100.
     */
    byte anti_aliasing;

    public GlgMarker()
    {
        MarkerCreate( null );
    }

    public GlgMarker( GlgObject parent )
    {
        MarkerCreate( parent );
    }

    /**
     * Sets the type codes before obCreate, then gives every child a default object; the message
     * handlers send to each child without a null check, so each must exist.
     */
    void MarkerCreate( GlgObject parent )
    {
        type = 14;
        ptKind = 3;

        obCreate();

        // Only the point is created with the parent.
        pdata_obj = new GlgGDataPoint( 1, parent );
        edge_color_obj = new GlgGDataPoint( 2, null );
        fill_color_obj = new GlgGDataPoint( 2, null );

        anti_aliasing = 15;

        // Writes the default straight into the value of the wrapped data object.
        draw_type_obj = new GlgDDataPoint( 0, null );
        ( ( GlgDDataValue ) ( ( GlgDataPoint ) draw_type_obj ).data_obj ).value = 24.;
        size_obj = new GlgDDataPoint( 8, null );
        ( ( GlgDDataValue ) ( ( GlgDataPoint ) size_obj ).data_obj ).value = 9.;

        scaling_obj = new GlgDDataPoint( 0, null );
        anchor_offset_obj = new GlgGDataPoint( 0, null );
    }

    /**
     * Copy constructor: each non-null child is cloned with cmsg, and a null child stays null.
     */
    GlgMarker( GlgObject irobj, GlgMessage cmsg )
    {
        type = 14;
        ptKind = 3;

        pdata_obj = ( ( GlgMarker ) irobj ).pdata_obj == null ? null :
                    ( ( GlgMarker ) irobj ).pdata_obj.obClone( cmsg );
        draw_type_obj = ( ( GlgMarker ) irobj ).draw_type_obj == null ? null :
                        ( ( GlgMarker ) irobj ).draw_type_obj.obClone( cmsg );
        size_obj = ( ( GlgMarker ) irobj ).size_obj == null ? null :
                        ( ( GlgMarker ) irobj ).size_obj.obClone( cmsg );
        scaling_obj = ( ( GlgMarker ) irobj ).scaling_obj == null ? null :
                        ( ( GlgMarker ) irobj ).scaling_obj.obClone( cmsg );
        anchor_offset_obj =
           ( ( GlgMarker ) irobj ).anchor_offset_obj == null ? null :
                        ( ( GlgMarker ) irobj ).anchor_offset_obj.obClone( cmsg );

        edge_color_obj = ( ( GlgMarker ) irobj ).edge_color_obj == null ? null :
                         ( ( GlgMarker ) irobj ).edge_color_obj.obClone( cmsg );
        fill_color_obj = ( ( GlgMarker ) irobj ).fill_color_obj == null ? null :
                         ( ( GlgMarker ) irobj ).fill_color_obj.obClone( cmsg );

        anti_aliasing = ( ( GlgMarker ) irobj ).anti_aliasing;

        // These are assigned, not cloned, so the copy refers to the same objects as the source.
        abs_xform = ( ( GlgMarker ) irobj ).abs_xform;
        cp = ( ( GlgMarker ) irobj ).cp;
    }

    @Override public GlgObject Clone( GlgMessage cmsg )
    { return new GlgMarker( this, cmsg ); }

    /**
     * All fields are filled by ptReadWrite from the stream.
     */
    GlgMarker( GlgMessage io_msg )
    {
        type = 14;
        ptKind = 3;

        ptReadWrite( io_msg );
    }

    /**
     * One routine serves both directions: mode 36 writes and any other mode reads, so the order of
     * the steps is the stream layout, and both directions must keep it the same.
     */
    int ptReadWrite( GlgMessage smsg )
    {
        GlgStream io_stream = ( ( GlgSLMessage ) smsg ).stream;

        if ( io_stream.mode == 36 )
            io_stream.WriteObject( draw_type_obj );
        else
            draw_type_obj = io_stream.ReadObject();

        if ( io_stream.mode == 36 )
            io_stream.WriteObject( size_obj );
        else
            size_obj = io_stream.ReadObject();

        if ( io_stream.mode == 36 )
            io_stream.WriteObject( edge_color_obj );
        else
            edge_color_obj = io_stream.ReadObject();

        if ( io_stream.mode == 36 )
            io_stream.WriteObject( fill_color_obj );
        else
            fill_color_obj = io_stream.ReadObject();

        if ( io_stream.mode == 36 )
            io_stream.WriteObject( pdata_obj );
        else
            pdata_obj = io_stream.ReadObject();

        // Files of older versions store the marker size one less.
        if ( smsg.type == 37 &&
             ( ( GlgSLMessage ) smsg ).version < 27 &&
             ( ( GlgObject ) ( ( GlgDataPoint ) size_obj ).data_obj ).child == null &&
             ( ( GlgDDataValue ) ( ( GlgDataPoint ) size_obj ).data_obj ).xf_value != -1. )
        {
            ( ( GlgDDataValue ) ( ( GlgDataPoint ) size_obj ).data_obj ).value += 1.;
            ( ( GlgDDataValue ) ( ( GlgDataPoint ) size_obj ).data_obj ).xf_value = -1.;
        }

        // For message type 37 below version 128 nothing is read or written and a zero scaling is
        // created; a version 120 file, for example, gets default scaling and anchor offset but
        // still reads anti_aliasing.
        if ( smsg.type == 37 && ( ( GlgSLMessage ) smsg ).version < 128 )
            scaling_obj = new GlgDDataPoint( 0, null );
        else if ( io_stream.mode == 36 )
            io_stream.WriteObject( scaling_obj );
        else
            scaling_obj = io_stream.ReadObject();

        // The anchor offset is only in the stream from version 145; older files get a zero offset.
        if ( smsg.type == 37 && ( ( GlgSLMessage ) smsg ).version < 145 )
            anchor_offset_obj = new GlgGDataPoint( 0, null );
        else if ( io_stream.mode == 36 )
            io_stream.WriteObject( anchor_offset_obj );
        else
            anchor_offset_obj = io_stream.ReadObject();

        // Files below version 100 have no anti-aliasing byte, so the default 15 is used.
        if ( smsg.type == 37 && ( ( GlgSLMessage ) smsg ).version < 100 )
            anti_aliasing = 15;
        else if ( io_stream.mode == 36 )
            io_stream.WriteByte( anti_aliasing );
        else
            anti_aliasing = io_stream.ReadByte();

        return 0;
    }

    /**
     * Sets up the non-point children with the message unchanged, then the point, which gets the
     * marker's own transform when abs_xform is set.
     */
    int ptHISetup( GlgMessage hmsg )
    {
        ptTraverseNoCP( hmsg );

        if ( abs_xform != null )
        {
            GlgObject vector = ( ( GlgXformed ) abs_xform ).xformObj;
            // Type 7 is a vector; its second element is used rather than the vector itself.
            if ( vector.type == 7 )
                vector = ( GlgObject ) ( ( GlgVector ) vector ).array[ 1 ];

            xformObj = GlgVector.vcCreateConcat( null, null,
                ( byte ) 0, null );

            ( ( GlgVector ) xformObj ).array[ 1 ] = vector;
            // The caller's transform is saved and restored afterwards so that objects set up later
            // with the same message still see it.
            GlgObject saved_xform = ( ( GlgHISetupMessage ) hmsg ).xformObj;
            ( ( GlgHISetupMessage ) hmsg ).xformObj = null;
            // The new vector is set up while the message carries no transform, and the point is
            // then set up with the new vector as its transform.
            xformObj.obSendMessage( hmsg );
            ( ( GlgHISetupMessage ) hmsg ).xformObj = xformObj;
            pdata_obj.obSendMessage( hmsg );
            ( ( GlgHISetupMessage ) hmsg ).xformObj = saved_xform;
        }
        else
        {
            // Without abs_xform the point is set up under the caller's transform.
            pdata_obj.obSendMessage( hmsg );
        }

        return 0;
    }

    /**
     * The point is reset before xformObj; clearing xformObj afterwards makes the next ptHISetup
     * build a fresh vector.
     */
    int ptReset( GlgMessage rmsg )
    {
        ptTraverseNoCP( rmsg );

        pdata_obj.obSendMessage( rmsg );

        if ( abs_xform != null )
        {
            xformObj.obSendMessage( rmsg );
            xformObj = null;
        }

        return 0;
    }

    /**
     * Every call evaluates draw type, size, scaling and anchor offset; the size, the point's setup
     * and the extent shift run only when the object is dirty.
     */
    int ptDISetup( GlgMessage dmsg )
    {
        short size;
        double scale;
        int saved_scale_level;
        int draw_type;

        draw_type_obj.obSendMessage( dmsg );
        size_obj.obSendMessage( dmsg );
        scaling_obj.obSendMessage( dmsg );
        anchor_offset_obj.obSendMessage( dmsg );

        // With the default 24 (0x18), 0x18 & 0x94 is 0x10 and 0x18 & 0x76b is 0x08, so both colors
        // are evaluated.
        draw_type = ( int ) ( ( GlgDDataPoint ) draw_type_obj ).xf_value;

        // Draw types that use the fill color.
        if ( ( draw_type & 0x94 ) != 0 )
            fill_color_obj.obSendMessage( dmsg );

        // Draw types that use the edge color.
        if ( ( draw_type & 0x76b ) != 0 )
            edge_color_obj.obSendMessage( dmsg );

        // Set by ptChange when the point, draw type, size, scaling, anchor offset or transform
        // changes.
        if ( dirty )
        {
            size = ( short ) ( ( GlgDDataPoint ) size_obj ).xf_value;
            this.size = size;

            scale = 1.;
            int scaling = ( int ) ( ( GlgDDataPoint ) scaling_obj ).xf_value;
            if ( scaling != 0 )
            {
                // Only called when scaling is non-zero; the result scales the size and the anchor
                // offset.
                scale = GlgText.obGetScalingFactor( this, scaling, 0.05, false );
                if ( scale != 1. )
                {
                    // Rounded to the nearest integer: size 9 at scale 1.5 gives 13.5 and then 14,
                    // and at scale 0.05 gives 0.45 and then 1, while size 0 stays 0.
                    double sz = size * scale;
                    int scaled_size;
                    // A non-zero size never shrinks below one pixel.
                    if ( sz < 1. )
                        scaled_size = size != 0 ? 1 : 0;
                    else
                        scaled_size = sz < 0. ? ( int ) ( sz - 0.5 ) : ( int ) ( sz + 0.5 );
                    size = ( short ) scaled_size;
                    this.size = size;
                }
            }

            // The size level, size plus one (15 for size 14), is set only while the point is set
            // up, and the caller's value is then restored.
            saved_scale_level = ( ( GlgDISetupMessage ) dmsg ).sizeLevel;
            ( ( GlgDISetupMessage ) dmsg ).sizeLevel = size + 1;

            pdata_obj.obSendMessage( dmsg );

            ( ( GlgDISetupMessage ) dmsg ).sizeLevel = saved_scale_level;

            // Reset on each dirty pass, so it stays 0 unless an offset is applied below.
            zoom_factor = 0.f;

            if ( scale != 0. )
            {
                double dx = ( ( GlgGDataPoint ) anchor_offset_obj ).xf_value.x;
                double dy = ( ( GlgGDataPoint ) anchor_offset_obj ).xf_value.y;

                if ( dx != 0. || dy != 0. )
                {
                    zoom_factor = ( float ) scale;

                    // Both corners of the extent are moved in place after the point's setup:
                    // offset (4, -2) at scale 1.5 shifts them by (6, -3).
                    GlgCube extent = this.extent;
                    GlgPoint p1 = extent.p1, p2 = extent.p2;

                    dx *= scale;
                    dy *= scale;
                    p1.x += dx;
                    p2.x += dx;
                    p1.y += dy;
                    p2.y += dy;
                }
            }
        }

        return 0;
    }

    /**
     * Sends to every child except the point, in a fixed order.
     */
    int ptTraverseNoCP( GlgMessage tmsg )
    {
        draw_type_obj.obSendMessage( tmsg );
        size_obj.obSendMessage( tmsg );
        edge_color_obj.obSendMessage( tmsg );
        fill_color_obj.obSendMessage( tmsg );
        scaling_obj.obSendMessage( tmsg );
        anchor_offset_obj.obSendMessage( tmsg );
        return 0;
    }

    int ptTraverseCP( GlgMessage tmsg )
    {
        pdata_obj.obSendMessage( tmsg );
        return 0;
    }

    /**
     * Non-point children go first, then the point.
     */
    int ptTraverseSaved( GlgMessage tmsg )
    {
        ptTraverseNoCP( tmsg );
        ptTraverseCP( tmsg );
        return 0;
    }

    /**
     * A point change also marks the transform dirty when abs_xform is set; edge and fill colors
     * are not matched, so changing them sets neither flag.
     */
    int ptChange( GlgMessage cmsg )
    {
        GlgObject changed_obj = ( ( GlgBaseChangeMessage ) cmsg ).changed;

        if ( changed_obj == pdata_obj )
        {
            dirty = true;
            if ( abs_xform != null ) dirtyXform = true;
        }
        else if ( changed_obj == draw_type_obj ||
                  changed_obj == size_obj || changed_obj == scaling_obj ||
                  changed_obj == anchor_offset_obj )
        {
            dirty = true;
        }
        else if ( abs_xform != null && changed_obj == xformObj )
        {
            dirty = true;
            dirtyXform = true;
        }

        return 0;
    }

    /**
     * Any selection test (message types 22 and 23) reports the marker as selected.
     */
    int ptIsSelected( GlgMessage msg )
    {
        return 1;
    }

    /**
     * Maps attribute codes to the child objects; codes 184 to 194, except 190, go to innerObj, or
     * give null when it is absent.
     */
    @Override public Object GetSpecAttribute( int attr )
    {
        switch( attr )
        {
        case 36:
            return  draw_type_obj;

        case 37:
            return  size_obj;

        case 39:
            return  pdata_obj;

        case 45:
            return  edge_color_obj;

        case 46:
            return  fill_color_obj;

        case 195:
            return  innerObj;

        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
        case 191:
        case 192:
        case 193:
        case 194:
            return  innerObj == null ? null : 
                    ( ( GlgInterface ) innerObj ).GetSpecAttribute( attr );

        case 253:
            return  GlgUtil.NewDoubleValue( anti_aliasing );

        case 442:
            return  anchor_offset_obj;

        case 467:
            return  scaling_obj;

        default:
            // Unknown codes are reported to the error handler and return null.
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return  null;
        }
    }

    /**
     * When the current child has type 3 the value is passed to GlgAttribute.SetAttr; otherwise the
     * value replaces the child, and the result tells whether the new child is non-null.
     */
    @Override public boolean SetSpecAttribute( int attr, Object value )
    {
        switch( attr )
        {
        case 36:
            if ( draw_type_obj != null &&
                 draw_type_obj.type == 3 )
                return GlgAttribute.SetAttr( draw_type_obj, value );
            draw_type_obj = ( GlgObject ) value;
            return draw_type_obj != null;

        case 37:
            if ( size_obj != null && size_obj.type == 3 )
                return GlgAttribute.SetAttr( size_obj, value );
            size_obj = ( GlgObject ) value;
            return size_obj != null;

        case 39:
            if ( pdata_obj != null && pdata_obj.type == 3 )
                return GlgAttribute.SetAttr( pdata_obj, value );
            pdata_obj = ( GlgObject ) value;
            return pdata_obj != null;

        case 45:
            if ( edge_color_obj != null && edge_color_obj.type == 3 )
                return GlgAttribute.SetAttr( edge_color_obj, value );
            edge_color_obj = ( GlgObject ) value;
            return edge_color_obj != null;

        case 46:
            if ( fill_color_obj != null && fill_color_obj.type == 3 )
                return GlgAttribute.SetAttr( fill_color_obj, value );
            fill_color_obj = ( GlgObject ) value;
            return fill_color_obj != null;

        case 195:
            innerObj = ( GlgObject ) value;
            return true;

        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
        case 191:
        case 192:
        case 193:
        case 194:
            // With no innerObj the forwarded codes are accepted and true is returned.
            return  innerObj == null ? true : 
                    ( ( GlgInterface ) innerObj ).SetSpecAttribute( attr, value );

        case 253:
            // The value must be a GlgDouble; it is truncated to an int and then to a byte.
            anti_aliasing = ( byte ) ( int ) ( ( GlgDouble ) value ).dvalue;
            return  true;

        case 442:
            if ( anchor_offset_obj != null && anchor_offset_obj.type == 3 )
                return GlgAttribute.SetAttr( anchor_offset_obj, value );
            anchor_offset_obj = ( GlgObject ) value;
            return anchor_offset_obj != null;

        case 467:
            if ( scaling_obj != null && scaling_obj.type == 3 )
                return GlgAttribute.SetAttr( scaling_obj, value );
            scaling_obj = ( GlgObject ) value;
            return scaling_obj != null;

        default:
            GlgGlobal.ErrorHandler( "Invalid default case.", 1, null );
            return  false;
        }
    }

    /**
     * Routes each message type to its handler; any type not listed returns 0 and does nothing.
     */
    @Override public int SendMessage( GlgMessage msg )
    {
        switch( msg.type )
        {
        case 5:
            return  ptHISetup( msg );

        case 6:
            return  ptDISetup( msg );

        case 7:
            return  ptReset( msg );

        case 16:
            return obAddToDrawList( msg );

        case 17:
            return obDeleteFromDrawList( msg );

        case 19:
            return ptChange( msg );

        case 22:
        case 23:
            return ptIsSelected( msg );

        case 24:
        case 25:
        case 26:
            // These types reach only the point.
            return ptTraverseCP( msg );

        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 41:
            // These types reach all children, the point last.
            return ptTraverseSaved( msg );

        case 36:
            return ptReadWrite( msg );

        // Drawing is done by GlgXDraw.ptDraw with this marker.
        case 38:
        case 39:
            return  GlgXDraw.ptDraw( this, msg );

        default:
            return 0;
        }
    }
}
