/*
 * Implements a viewport: an object that owns a drawing (drawn_obj), a screen object, two corner
 * points, border thickness, edge and fill color data points, and an optional light, handler and
 * set of pan scrollbars. SendMessage is the single entry point; it routes each message index to a
 * method for hierarchy setup, drawing setup, drawing, static drawing and printing, reset, change
 * handling, selection, traversal or serialization. Hierarchy setup (vpHISetup) has to run before
 * drawing setup and drawing, which is the order vpInitialDraw and vpUpdateDraw follow; vpReset
 * clears what setup built. Container calls are forwarded to the drawing, so children of a viewport
 * live in drawn_obj. Flags such as attr_change, something_to_update, region_pending and
 * draw_pending are set by change handling and setup so that later passes know what to redo.
 */
package com.syrilor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A viewport node in the object hierarchy that answers container, attribute and message calls for
 * the drawing, screen and attribute objects it owns.
 */
public class GlgViewport extends GlgDrawable implements GlgInterface,
        GlgContainer {
    /**
     * drawn_obj holds the viewport's contents, and the setup, draw, reset and selection passes are
     * forwarded to it. screen carries the widget, geometry hints and screen xform. The colors,
     * thickness and light are data or light objects whose data_obj or sub-objects carry the
     * values.
     */
    GlgObject drawn_obj, screen, edge_color_obj, fill_color_obj, thick_obj,
            light_obj;
    /**
     * Corner points of the viewport. Their transformed values give the window's position and size
     * in vpDISetup, and a change to either sets draw_pending and region_pending in vpChange.
     */
    GlgObject boundary_point1, boundary_point2;
    /**
     * Optional object that receives the same setup, reset, traversal and change messages as the
     * viewport. vpChange casts it to GlgFunction, and vpCreateScrollbar installs one for slider
     * scrollbars.
     */
    GlgObject handler;
    /**
     * Readable as attribute 223; SetSpecAttribute refuses to set it.
     */
    Object hdata;
    /**
     * Concatenated transform built in vpHISetup and handed to the light and the drawing as
     * parent_xforms; vpReset drops it.
     */
    GlgObject concat_xf0;
    GlgObject update_region;
    /**
     * Allocated anew by each vpHISetup and dropped by vpReset.
     */
    GlgCube update_box;
    /**
     * Kept by a parent viewport. On reset, an embedded child removes itself from its parent's list
     * when the parent's some_child_vp_update is set.
     */
    GlgObject child_update_array;
    /**
     * Cloned with the viewport, reached only by vpTraverseAll and exposed as attribute 3;
     * vpReadWrite does not store it.
     */
    GlgObject adata;
    /**
     * comm_name, comm_active and handler_disabled are stored as a string and two bytes by
     * vpReadWrite. handler_disabled also sets the viewport's sensitivity during vpHISetup.
     */
    String comm_name;
    boolean comm_active;
    boolean handler_disabled;
    /**
     * pan asks for scrollbars, and vpHISetup creates or removes pan_x, pan_y and patch to match
     * it. pan_active records whether pan_x got hierarchy setup.
     */
    boolean pan, pan_active;
    /**
     * vpReset clears zoom_mode and custom_zoom. zoom_mode is also exposed as attribute 198.
     */
    boolean zoom_mode, custom_zoom;
    boolean zoom_enabled;
    /**
     * Stored as a plain int in the stream and exposed as attribute 197 through a double value.
     */
    int tooltip;
    /**
     * Scrollbar viewports made by vpCreateScrollbar with widget types 14 and 15. They are children
     * of the drawing, so they are set up and drawn with it.
     */
    GlgObject pan_x, pan_y;
    /**
     * Spacer viewport made with widget type 0; it is created and removed together with the two
     * scrollbars.
     */
    GlgObject patch;
    /**
     * Data point whose value defaults to 1.0; vpSetZoomFactor sets it or multiplies it.
     */
    GlgObject zoom_factor;
    /**
     * Data point defaulting to 1.0. It is in the stream only for index 36 data of version 62 or
     * later, or for other indexes.
     */
    GlgObject xy_ratio;
    /**
     * For an embedded viewport, vpHISetup copies this from the parent viewport.
     */
    Object Glg_widget;
    /**
     * Viewports that handle each callback kind. A viewport that points at itself keeps the role;
     * otherwise vpHISetup copies the parent's choice and vpReset clears it.
     */
    GlgObject select_callback_vp, input_callback_vp, trace_callback_vp,
            trace2_callback_vp;
    GlgSelectListener select_callback;
    GlgInputListener input_callback;
    GlgTraceListener trace_callback, trace2_callback;
    GlgObject h_callback_vp;
    GlgHierarchyListener h_callback;
    int update_region_count;
    /**
     * vpReset clears all three; zoom_rect is also deleted from the drawing there.
     */
    GlgObject record_array, active_record, zoom_rect;
    /**
     * vpReset resets region_created and update_region_empty together with the region itself.
     */
    boolean region_created;
    /**
     * Set when a corner changes and by vpMarkWholeVP when it erases.
     */
    boolean region_pending;
    boolean update_region_empty;
    /**
     * True once vpHISetup found a parent viewport. It selects the pixel-based geometry branch in
     * vpDISetup and is cleared by vpReset.
     */
    boolean is_embedded;
    /**
     * Set by construction, vpReset and vpMarkWholeVP to ask for the whole viewport to be updated.
     */
    boolean something_to_update;
    /**
     * When set, vpUpdateDraw updates the child viewports, and a resetting child leaves this
     * viewport's child_update_array.
     */
    boolean some_child_vp_update;
    /**
     * attr_change makes the next vpDISetup redo the viewport's own attributes, screen, light and
     * background, and only the end of that block clears it. bg_change is set by vpHISetup and by a
     * fill color change.
     */
    boolean bg_change, border_change, attr_change, resetting;
    /**
     * Reached only through attribute 216.
     */
    GlgObject gis_obj;

    /**
     * A non-null value is what lets the global custom draw callback run for this viewport during
     * vpDraw and vpStaticDraw.
     */
    GlgCustomDrawListener custom_draw_callback;

    ////////////////////////////////////////////////////////////////////////////
    GlgViewport(GlgMessage glg_msg) {
        // Builds a viewport from a stream. vpReadWrite fills the saved fields in stream order, and
        // the two flags make the first drawing setup and update cover everything.
        super();
        // Type code 13 is the value that vpUpdateOrder and obGetViewport test to recognize a
        // viewport.
        type = 13;
        class_level = 3;
        vpReadWrite(glg_msg);
        attr_change = true;
        something_to_update = true;
    }

    ////////////////////////////////////////////////////////////////////////////
    public GlgViewport(GlgObject drawn_obj) {
        // Creates a viewport around the given drawing, or around a new empty GlgDynArray when the
        // drawing is null. Both colors and both corners are new data points, the border thickness
        // is 1.0, and the zoom factor and xy ratio are 1.0. No light, handler or scrollbars exist
        // until they are set or created by setup.
        super();
        type = 13;
        class_level = 3;
        obCreate();

        if (drawn_obj != null) {
            this.drawn_obj = drawn_obj;
        } else {
            // An empty array keeps the container methods working, because they cast drawn_obj to
            // GlgContainer.
            this.drawn_obj = new GlgDynArray(1, 0, 0);
        }

        // Make sure the drawing has a transformation.
        if (this.drawn_obj.xform == null) {
            this.drawn_obj.xform = new GlgXform(1, 5, null, null);
        }

        screen = new GlgScreen(null, null, null, null);

        edge_color_obj = new GlgGDataPoint(2, null);
        fill_color_obj = new GlgGDataPoint(2, null);
        thick_obj = new GlgDDataPoint(3, null);
        ((GlgDDataValue) ((GlgDataPoint) thick_obj).data_obj).value = 1.0;
        boundary_point1 = new GlgGDataPoint(1, null);
        boundary_point2 = new GlgGDataPoint(1, null);
        // These defaults of 1.0 match the values vpReadWrite creates for data saved before these
        // attributes existed.
        zoom_factor = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) zoom_factor).data_obj).value = 1.0;
        xy_ratio = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) xy_ratio).data_obj).value = 1.0;
        something_to_update = true;
        attr_change = true;
    }

    ////////////////////////////////////////////////////////////////////////////
    GlgViewport(GlgObject src_obj, GlgMessage glg_msg) {
        // Copy constructor used by Clone. Each owned object is cloned with the same message and
        // null fields stay null, while the flags and comm_name are copied as they are. hdata,
        // gis_obj, the listeners and all runtime state (callback viewports, regions, embedding,
        // concat_xf0) are not copied, so the copy needs its own hierarchy setup. src_obj must be a
        // GlgViewport, or the casts fail.
        super();
        type = 13;
        class_level = 3;
        drawn_obj = ((GlgViewport) src_obj).drawn_obj == null ? null
                : ((GlgViewport) src_obj).drawn_obj.obClone(glg_msg);
        screen = ((GlgViewport) src_obj).screen == null ? null
                : ((GlgViewport) src_obj).screen.obClone(glg_msg);
        edge_color_obj = ((GlgViewport) src_obj).edge_color_obj == null ? null
                : ((GlgViewport) src_obj).edge_color_obj.obClone(glg_msg);
        fill_color_obj = ((GlgViewport) src_obj).fill_color_obj == null ? null
                : ((GlgViewport) src_obj).fill_color_obj.obClone(glg_msg);
        thick_obj = ((GlgViewport) src_obj).thick_obj == null ? null
                : ((GlgViewport) src_obj).thick_obj.obClone(glg_msg);
        light_obj = ((GlgViewport) src_obj).light_obj == null ? null
                : ((GlgViewport) src_obj).light_obj.obClone(glg_msg);
        boundary_point1 = ((GlgViewport) src_obj).boundary_point1 == null ? null
                : ((GlgViewport) src_obj).boundary_point1.obClone(glg_msg);
        boundary_point2 = ((GlgViewport) src_obj).boundary_point2 == null ? null
                : ((GlgViewport) src_obj).boundary_point2.obClone(glg_msg);
        handler = ((GlgViewport) src_obj).handler == null ? null
                : ((GlgViewport) src_obj).handler.obClone(glg_msg);
        comm_active = ((GlgViewport) src_obj).comm_active;
        comm_name = ((GlgViewport) src_obj).comm_name;
        handler_disabled = ((GlgViewport) src_obj).handler_disabled;
        adata = ((GlgViewport) src_obj).adata == null ? null
                : ((GlgViewport) src_obj).adata.obClone(glg_msg);
        pan = ((GlgViewport) src_obj).pan;
        zoom_enabled = ((GlgViewport) src_obj).zoom_enabled;
        tooltip = ((GlgViewport) src_obj).tooltip;
        pan_x = ((GlgViewport) src_obj).pan_x == null ? null
                : ((GlgViewport) src_obj).pan_x.obClone(glg_msg);
        pan_y = ((GlgViewport) src_obj).pan_y == null ? null
                : ((GlgViewport) src_obj).pan_y.obClone(glg_msg);
        patch = ((GlgViewport) src_obj).patch == null ? null
                : ((GlgViewport) src_obj).patch.obClone(glg_msg);
        zoom_factor = ((GlgViewport) src_obj).zoom_factor == null ? null
                : ((GlgViewport) src_obj).zoom_factor.obClone(glg_msg);
        xy_ratio = ((GlgViewport) src_obj).xy_ratio == null ? null
                : ((GlgViewport) src_obj).xy_ratio.obClone(glg_msg);
        // The copy starts with its attributes and update flagged as pending, like a freshly read
        // viewport.
        something_to_update = true;
        attr_change = true;
    }

    ////////////////////////////////////////////////////////////////////////////
    public GlgObject Clone(GlgMessage glg_msg) {
        // Delegates to the copy constructor, so a clone of a viewport is a new GlgViewport.
        return new GlgViewport(this, glg_msg);
    }

    ////////////////////////////////////////////////////////////////////////////
    public boolean Add(Object list, int at_type, int c_flags, Object key,
                       Object ref_obj) {
        // The container methods forward their arguments unchanged to drawn_obj, so objects added
        // to a viewport become children of its drawing.
        return ((GlgContainer) drawn_obj).Add(list, at_type, c_flags, key,
                ref_obj);
    }

    public boolean Delete(Object list, int at_type, int c_flags, Object key,
                          Object ref_obj) {
        return ((GlgContainer) drawn_obj).Delete(list, at_type, c_flags, key,
                ref_obj);
    }

    public Object Find(Object list, int at_type, int c_flags, Object key,
                       int c_mode) {
        return ((GlgContainer) drawn_obj).Find(list, at_type, c_flags, key,
                c_mode);
    }

    public Object FindBy(int at_type, int c_flags, Object key) {
        return ((GlgContainer) drawn_obj).FindBy(at_type, c_flags, key);
    }

    /**
     * The count is the drawing's, so it includes the pan scrollbars and spacer while they exist.
     */
    public int GetSize() {
        return ((GlgContainer) drawn_obj).GetSize();
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpReadWrite(GlgMessage ob_msg) {
        // One routine serves both directions: stream_type 35 writes each field, and any other
        // value reads into it. Because of this, fields and version gates come in the same order
        // for both directions, and that order is the saved format. Only the fields gated on index
        // 36 and the version depend on the data; the rest are in every stream. It always returns
        // 0.
        GlgStream stream = ((GlgSLMessage) ob_msg).stream;

        // The object fields come first: handler, drawing, screen, the two colors, thickness and
        // the two corners.
        if (stream.stream_type == 35) {
            stream.WriteObject(handler);
        } else {
            handler = stream.ReadObject();
        }
        if (stream.stream_type == 35) {
            stream.WriteObject(drawn_obj);
        } else {
            drawn_obj = stream.ReadObject();
        }
        if (stream.stream_type == 35) {
            stream.WriteObject(screen);
        } else {
            screen = stream.ReadObject();
        }
        if (stream.stream_type == 35) {
            stream.WriteObject(edge_color_obj);
        } else {
            edge_color_obj = stream.ReadObject();
        }
        if (stream.stream_type == 35) {
            stream.WriteObject(fill_color_obj);
        } else {
            fill_color_obj = stream.ReadObject();
        }
        if (stream.stream_type == 35) {
            stream.WriteObject(thick_obj);
        } else {
            thick_obj = stream.ReadObject();
        }
        if (stream.stream_type == 35) {
            stream.WriteObject(boundary_point1);
        } else {
            boundary_point1 = stream.ReadObject();
        }
        if (stream.stream_type == 35) {
            stream.WriteObject(boundary_point2);
        } else {
            boundary_point2 = stream.ReadObject();
        }

        // For index 36 data older than version 43, the light is stored as five separate
        // attributes. They are read into locals and converted. In write mode these locals are
        // null.
        if (ob_msg.index == 36 && ((GlgSLMessage) ob_msg).version < 43) {
            // These are locals, so the five old attributes never stay on the viewport; they end up
            // inside a GlgLight or are dropped.
            GlgObject light_type = null, light_point = null, light_direction = null;
            GlgObject light_coeff = null, ambient_coeff = null;

            if (stream.stream_type == 35) {
                stream.WriteObject(light_type);
            } else {
                light_type = stream.ReadObject();
            }
            if (stream.stream_type == 35) {
                stream.WriteObject(light_point);
            } else {
                light_point = stream.ReadObject();
            }
            if (stream.stream_type == 35) {
                stream.WriteObject(light_direction);
            } else {
                light_direction = stream.ReadObject();
            }
            if (stream.stream_type == 35) {
                stream.WriteObject(light_coeff);
            } else {
                light_coeff = stream.ReadObject();
            }
            if (stream.stream_type == 35) {
                stream.WriteObject(ambient_coeff);
            } else {
                ambient_coeff = stream.ReadObject();
            }

            //
            // Old format: convert the separate light attributes into a light object.
            //

            if (!GlgUtil.dtIsSpecial(light_type)
                    && !GlgUtil.dtIsSpecial(light_coeff)
                    && !GlgUtil.dtIsSpecial(ambient_coeff)
                    && (int) ((GlgDDataValue) ((GlgDataPoint) light_type).data_obj).value == 0
                    && (((GlgDDataValue) ((GlgDataPoint) light_coeff).data_obj).value
                    + ((GlgDDataValue) ((GlgDataPoint) ambient_coeff).data_obj).value == 1.0
                    ||
                    ((GlgSLMessage) ob_msg).version < 18
                            && ((GlgDDataValue) ((GlgDataPoint) light_coeff).data_obj).value == 1.
                            && ((GlgDDataValue) ((GlgDataPoint) ambient_coeff).data_obj).value == 0.6666666666666666)) {
                // The old light is dropped in two cases. First, when none of type, light
                // coefficient and ambient coefficient is special, the type is 0, and the two
                // coefficients add to exactly 1.0, for example 0.5 and 0.5. Second, independently
                // of that first group, when the version is below 18 and the coefficients are
                // exactly 1.0 and 0.6666666666666666. A null light_obj means no light, and later
                // passes skip it.
                light_obj = null;
            } else {
                // In every other case a GlgLight takes over all five objects as they were read.
                light_obj = new GlgLight();
                ((GlgLight) light_obj).light_type_obj = light_type;
                ((GlgLight) light_obj).light_point_obj = light_point;
                ((GlgLight) light_obj).light_direction_obj = light_direction;
                ((GlgLight) light_obj).light_coeff_obj = light_coeff;
                ((GlgLight) light_obj).ambient_coeff_obj = ambient_coeff;
            }
        } else {
            // For other indexes and newer data, the light is a single object in the stream.
            if (stream.stream_type == 35) {
                stream.WriteObject(light_obj);
            } else {
                light_obj = stream.ReadObject();
            }
        }

        // Data from versions 43 to 46 already holds a light object, which is dropped by the same
        // no-effect test used for older data, without the version-18 case.
        if (ob_msg.index == 36 && ((GlgSLMessage) ob_msg).version < 47
                && ((GlgSLMessage) ob_msg).version >= 43) {
            GlgObject light_obj = this.light_obj;

            // If the light has no effect, discard it.
            if (light_obj != null
                    && !GlgUtil.dtIsSpecial(((GlgLight) light_obj).light_type_obj)
                    && !GlgUtil
                    .dtIsSpecial(((GlgLight) light_obj).light_coeff_obj)
                    && !GlgUtil
                    .dtIsSpecial(((GlgLight) light_obj).ambient_coeff_obj)
                    && ((int) ((GlgDDataValue) ((GlgDataPoint) ((GlgLight) light_obj).light_type_obj).data_obj).value == 0
                    && ((GlgDDataValue) ((GlgDataPoint) ((GlgLight) light_obj).light_coeff_obj).data_obj).value
                    + ((GlgDDataValue) ((GlgDataPoint) ((GlgLight) light_obj).ambient_coeff_obj).data_obj).value == 1.0))
                this.light_obj = null;
        }

        // Booleans take one byte each, 1 for true; any nonzero byte reads back as true.
        if (stream.stream_type == 35) {
            stream.WriteByte(comm_active ? (byte) 1 : 0);
        } else {
            comm_active = (stream.ReadByte() != 0);
        }
        if (stream.stream_type == 35) {
            stream.WriteString(comm_name);
        } else {
            comm_name = stream.ReadString();
        }

        // world_shading exists only in index 36 data before version 44. When writing such data a 0
        // byte is written, and a value that is read goes to the light if one survived the tests
        // above.
        boolean world_shading;

        if (ob_msg.index == 36 && ((GlgSLMessage) ob_msg).version < 44) {
            world_shading = false;

            if (stream.stream_type == 35) {
                stream.WriteByte(world_shading ? (byte) 1 : 0);
            } else {
                world_shading = (stream.ReadByte() != 0);
            }

            if (light_obj != null) {
                ((GlgLight) light_obj).world_shading = world_shading;
            }
        }

        // Stored for every data version, between comm_name and the pan block.
        if (stream.stream_type == 35) {
            stream.WriteByte(handler_disabled ? (byte) 1 : 0);
        } else {
            handler_disabled = (stream.ReadByte() != 0);
        }

        // Pan, zoom, tooltip and the three scrollbar objects exist in the stream only when
        // index is not 36 or the version is 43 or later. Older data keeps the field defaults.
        if (ob_msg.index != 36 || ((GlgSLMessage) ob_msg).version >= 43) {
            if (stream.stream_type == 35) {
                stream.WriteByte(pan ? (byte) 1 : 0);
            } else {
                pan = (stream.ReadByte() != 0);
            }
            if (stream.stream_type == 35) {
                stream.WriteByte(zoom_enabled ? (byte) 1 : 0);
            } else {
                zoom_enabled = (stream.ReadByte() != 0);
            }
            if (stream.stream_type == 35) {
                stream.WriteInt(tooltip);
            } else {
                tooltip = stream.ReadInt();
            }

            if (stream.stream_type == 35) {
                stream.WriteObject(pan_x);
            } else {
                pan_x = stream.ReadObject();
            }
            if (stream.stream_type == 35) {
                stream.WriteObject(pan_y);
            } else {
                pan_y = stream.ReadObject();
            }
            if (stream.stream_type == 35) {
                stream.WriteObject(patch);
            } else {
                patch = stream.ReadObject();
            }
        }

        // Index 36 data before version 45 has no zoom factor in the stream, so a new data point
        // holding 1.0 takes its place.
        if (ob_msg.index == 36 && ((GlgSLMessage) ob_msg).version < 45) {
            zoom_factor = new GlgDDataPoint(0, null);
            ((GlgDDataValue) ((GlgDataPoint) zoom_factor).data_obj).value = 1.0;
        } else {
            if (stream.stream_type == 35) {
                stream.WriteObject(zoom_factor);
            } else {
                zoom_factor = stream.ReadObject();
            }
        }

        // Same rule for the xy ratio, with version 62 as the limit.
        if (ob_msg.index == 36 && ((GlgSLMessage) ob_msg).version < 62) {
            xy_ratio = new GlgDDataPoint(0, null);
            ((GlgDDataValue) ((GlgDataPoint) xy_ratio).data_obj).value = 1.0;
        } else {
            if (stream.stream_type == 35) {
                stream.WriteObject(xy_ratio);
            } else {
                xy_ratio = stream.ReadObject();
            }
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpTraverseAll(GlgMessage ob_msg) {
        // Traverses everything that vpTraverseSaved reaches, plus adata. SendMessage routes
        // indexes 33, 34 and 40 here.
        vpTraverseSaved(ob_msg);
        if (adata != null) {
            adata.obSendMessage(ob_msg);
        }
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpTraverseSaved(GlgMessage ob_msg) {
        // Sends the message to every owned object. drawn_obj, screen, zoom_factor, xy_ratio, the
        // corners, the thickness and both colors are used without null checks, so they must be
        // set; the handler, scrollbars and light are optional. SendMessage routes indexes 29 to 32
        // here.
        drawn_obj.obSendMessage(ob_msg);
        if (handler != null) {
            handler.obSendMessage(ob_msg);
        }
        screen.obSendMessage(ob_msg);
        if (pan_x != null) {
            pan_x.obSendMessage(ob_msg);
        }
        if (pan_y != null) {
            pan_y.obSendMessage(ob_msg);
        }
        if (patch != null) {
            patch.obSendMessage(ob_msg);
        }
        if (light_obj != null) {
            light_obj.obSendMessage(ob_msg);
        }
        zoom_factor.obSendMessage(ob_msg);
        xy_ratio.obSendMessage(ob_msg);
        boundary_point1.obSendMessage(ob_msg);
        boundary_point2.obSendMessage(ob_msg);
        thick_obj.obSendMessage(ob_msg);
        edge_color_obj.obSendMessage(ob_msg);
        fill_color_obj.obSendMessage(ob_msg);
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpHISetup(GlgMessage ob_msg) {
        // Hierarchy setup, message index 5. The order matters: the own attributes are set up with
        // the caller's context, then the screen with this viewport as parent_vp, then the
        // concatenated transform, the light, the scrollbars and the drawing, so that children
        // inherit this viewport's transform and screen. The message's parent fields are restored
        // at the end, so siblings see the caller's context.
        GlgObject screen = this.screen;
        // A fresh update box is made on each setup. bg_change and attr_change make the next
        // drawing setup redo the background and attributes.
        update_box = new GlgCube();
        bg_change = true;
        attr_change = true;

        // For widget type 29, the global default fill color replaces the viewport's fill value
        // unless any of its components is -1. For example, a default of (-1, 0.5, 0.5) keeps the
        // viewport's own color.
        if (((GlgScreen) screen).widget_type == 29
                && ((GlgGDataValue) GlgGlobal.DefaultFillColor).value.x != -1.
                && ((GlgGDataValue) GlgGlobal.DefaultFillColor).value.y != -1.
                && ((GlgGDataValue) GlgGlobal.DefaultFillColor).value.z != -1.) {
            GlgObject fill_color_obj = ((GlgDataPoint) this.fill_color_obj).data_obj;
            ((GlgGDataValue) fill_color_obj).value = ((GlgGDataValue) GlgGlobal.DefaultFillColor).value;
            // A fill value that already had hierarchy setup gets a change message so the new color
            // takes effect.
            if (fill_color_obj.hi_setup)
                GlgMessage.msChange(fill_color_obj);
        }

        // The own attributes are set up before parent_vp is switched, so they see the caller's
        // viewport as their parent.
        boundary_point1.obSendMessage(ob_msg);
        boundary_point2.obSendMessage(ob_msg);
        thick_obj.obSendMessage(ob_msg);
        edge_color_obj.obSendMessage(ob_msg);
        fill_color_obj.obSendMessage(ob_msg);

        GlgObject temp_xform = null;
        GlgObject temp_parent = null;

        // The caller's parent context is saved here and restored at the end. In between, the
        // screen and children see this viewport as parent_vp, and the screen is set up with a null
        // xformed_obj.
        temp_xform = ((GlgHISetupMessage) ob_msg).parent_xforms;
        temp_parent = ((GlgHISetupMessage) ob_msg).parent_vp;
        ((GlgHISetupMessage) ob_msg).parent_xforms = null;
        ((GlgHISetupMessage) ob_msg).parent_vp = this;

        // An embedded viewport links its screen to the parent's screen, shares the parent's widget
        // reference, and takes over each callback viewport it has not claimed for itself. For
        // example, a viewport whose input_callback_vp is itself keeps it, while the others take
        // the parent's value, which may be null.
        if (temp_parent != null) {
            is_embedded = true;
            ((GlgScreen) screen).parent_screen = ((GlgViewport) temp_parent)
                    .screen;
            Glg_widget = ((GlgViewport) temp_parent).Glg_widget;
            if (input_callback_vp != this) {
                input_callback_vp = ((GlgViewport) temp_parent).input_callback_vp;
            }
            if (select_callback_vp != this) {
                select_callback_vp = ((GlgViewport) temp_parent).select_callback_vp;
            }
            if (trace_callback_vp != this) {
                trace_callback_vp = ((GlgViewport) temp_parent).trace_callback_vp;
            }
            if (trace2_callback_vp != this) {
                trace2_callback_vp = ((GlgViewport) temp_parent).trace2_callback_vp;
            }
        } else {
            ((GlgScreen) screen).parent_screen = null;
        }

        // A viewport's own viewport field refers to itself, which is why obGetViewport reads the
        // parent's field for type 13 objects.
        viewport = this;

        // The screen is set up before the concatenation is built, because the next step removes
        // the screen's xform from that concatenation.
        screen.obSendMessage(ob_msg);

        // The concatenation is built from the inherited xformed_obj field, not from the saved
        // message value. The screen's xform is passed to Delete, and the result becomes the
        // xformed_obj seen by the light and the drawing.
        concat_xf0 = GlgVector.vcCreateConcat(null, xformed_obj);
        ((GlgContainer) concat_xf0).Delete(((GlgScreen) screen).xform, 4, 0,
                new Integer(1), null);
        ((GlgHISetupMessage) ob_msg).parent_xforms = concat_xf0;

        // The light receives the message after parent_xforms points at concat_xf0.
        if (light_obj != null) {
            light_obj.obSendMessage(ob_msg);
        }

        // The scrollbars are created only when pan is on and pan_x is null, and then they are
        // added to the drawing. pan_y and patch are created and removed together with pan_x, so
        // only pan_x is tested. Turning pan off deletes all three from the drawing and clears the
        // fields.
        if (pan) {
            if (pan_x == null) {
                pan_x = vpCreateScrollbar(this, "GlgPanX", 14);
                pan_y = vpCreateScrollbar(this, "GlgPanY", 15);
                patch = vpCreateScrollbar(this, "GlgPanSpacer", 0);
                ((GlgContainer) drawn_obj).Add(pan_x, 0, 0, null, null);
                ((GlgContainer) drawn_obj).Add(pan_y, 0, 0, null, null);
                ((GlgContainer) drawn_obj).Add(patch, 0, 0, null, null);
            }
        } else {
            if (pan_x != null) {
                GlgUtil.cpDeleteObject(drawn_obj, pan_x);
                GlgUtil.cpDeleteObject(drawn_obj, pan_y);
                GlgUtil.cpDeleteObject(drawn_obj, patch);
                pan_x = null;
                pan_y = null;
                patch = null;
            }
        }

        // The drawing is set up after the scrollbars are added, so they get hierarchy setup along
        // with it.
        drawn_obj.obSendMessage(ob_msg);
        // pan_active records whether pan_x actually got set up; vpDISetup updates the pan only
        // when it is true.
        if (pan) {
            pan_active = pan_x.hi_setup;
        }

        if (aliases != null) {
            GlgObject.obTraverseArray(ob_msg, aliases);
        }

        // Custom data is skipped when no_custom_data_setup is set.
        if (custom_data != null && !no_custom_data_setup) {
            GlgObject.obTraverseArray(ob_msg, custom_data);
        }

        // Sensitivity is set from handler_disabled before the handler receives the setup.
        if (handler != null) {
            GlgAWT.SetObjectSensitivity(this, !handler_disabled);
            handler.obSendMessage(ob_msg);
        }

        //
        // Restore state of the message.
        //

        ((GlgHISetupMessage) ob_msg).parent_xforms = temp_xform;
        ((GlgHISetupMessage) ob_msg).parent_vp = temp_parent;
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    static void vpUpdateOrder(GlgObject object, GlgObject parent,
                              boolean to_top) {
        // Sends message 39 with op 1, the op that vpUpdateViewports handles, to an object or to
        // its top ancestor inside the enclosing viewport. Nothing is sent for objects without
        // hierarchy setup, or when the parent is not of type 1, 13, 20 or 21, or of type 9 or 10
        // with class level 3.
        if (!object.hi_setup) {
            return;
        }

        switch (parent.type) {
            case 1:
            case 13:
            case 20:
            case 21:
                break;
            case 9:
            case 10:
                if (parent.class_level != 3) {
                    return;
                }
                break;
            default:
                return;
        }

        GlgObject vp;

        vp = object;

        // Find the topmost object below the enclosing viewport.
        if (to_top) {
            // With to_top set, the walk climbs until the next parent is a viewport or there is
            // none. For an object A in a group G inside viewport V: parent(A) is G, so vp becomes
            // G; parent(G) is V, so the walk stops and the message goes to G. Without to_top, the
            // message goes to the object itself.
            while ((object = GlgHUtil.obGetParent(object)) != null
                    && object.type != 13) {
                vp = object;
            }
        }

        // The message comes from the cache and goes back to it, reinitialized, after use.
        GlgMessage lower_msg = GlgUtil.NewMessage(39);
        ((GlgUpdateViewportsMessage) lower_msg).op = 1;
        vp.obSendMessage(lower_msg);
        if (lower_msg != null) {
            GlgUtil.FreeCacheObject(GlgGlobal.message_array[lower_msg.index], lower_msg);
            lower_msg.init();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    static GlgObject vpCreateScrollbar(GlgObject parent_vp, String name,
                                       int widget_type) {
        // Builds one pan child for parent_vp: a viewport with an empty drawing, kept out of
        // resources and selection, with no border thickness, no geometry hint and no double
        // buffering.
        final double slider_size = 0.5;
        GlgObject scrollbar = new GlgViewport((GlgObject) null);

        // The scrollbar's fill data point also takes the parent's fill value object itself, so
        // both show the same fill.
        scrollbar.name = name;
        scrollbar.is_not_resource = true;

        ((GlgDataPoint) ((GlgViewport) scrollbar).fill_color_obj).data_obj = ((GlgDataPoint) ((GlgViewport) parent_vp).fill_color_obj).data_obj;

        scrollbar.is_not_selectable = 2;
        ((GlgScreen) ((GlgViewport) scrollbar).screen).widget_type = (byte) widget_type;
        ((GlgScreen) ((GlgViewport) scrollbar).screen).no_geometry_hint = true;
        ((GlgDDataValue) ((GlgDataPoint) ((GlgViewport) scrollbar).thick_obj).data_obj).value = 0.0;

        ((GlgScreen) ((GlgViewport) scrollbar).screen).double_buffering_hint = false;

        // Widget type 0, used for the spacer patch, gets no shadow and no handler. Any other type
        // gets a shadow of 2, a GlgNSlider handler and four custom properties, of which only
        // SliderSize has a value, 0.5.
        if (widget_type == 0) {
            ((GlgDDataValue) ((GlgDataPoint) ((GlgScreen) ((GlgViewport) scrollbar).screen).shadow_thickness_obj).data_obj).value = 0.0;
        } else {
            ((GlgDDataValue) ((GlgDataPoint) ((GlgScreen) ((GlgViewport) scrollbar).screen).shadow_thickness_obj).data_obj).value = 2.0;
            ((GlgViewport) scrollbar).handler = new GlgFunction("GlgNSlider", null, null);
            GlgUtil.AddCustomProperty(scrollbar, null, "Value", 2, null);
            GlgUtil.AddCustomProperty(scrollbar, null, "SliderSize", 2, slider_size);
            GlgUtil.AddCustomProperty(scrollbar, null, "PageIncrement", 2, null);
            GlgUtil.AddCustomProperty(scrollbar, null, "Increment", 2, null);
        }

        return scrollbar;
    }

    ///////////////////////////////////////////////////////////////////////////
    int vpDISetup(GlgMessage ob_msg) {
        // Drawing setup, message index 6. The viewport's own attributes, geometry hints, screen,
        // light and background are redone only when attr_change is set or the message forces
        // attributes. The drawing, custom data and handler are set up on every call.
        GlgObject screen = this.screen;
        final boolean saved_draw_custom;
        // The caller's force_attr is put back after the drawing pass, because that pass may have
        // xform_changed OR'd into it.
        final boolean saved_force_attr = ((GlgDISetupMessage) ob_msg).force_attr;
        boolean xform_changed = false;

        if (((GlgDISetupMessage) ob_msg).force_attr) {
            attr_change = true;
        }

        if (attr_change) {
            //
            // Set up the viewport's own attributes first.
            //

            int saved_draw_mode = ((GlgDISetupMessage) ob_msg).draw_mode;

            ((GlgDISetupMessage) ob_msg).draw_mode = 1;
            // The attributes are set up with draw_mode 1 whatever the caller's mode is, and the
            // caller's mode is restored right after.
            boundary_point1.obSendMessage(ob_msg);
            boundary_point2.obSendMessage(ob_msg);
            thick_obj.obSendMessage(ob_msg);
            edge_color_obj.obSendMessage(ob_msg);
            fill_color_obj.obSendMessage(ob_msg);

            ((GlgDISetupMessage) ob_msg).draw_mode = saved_draw_mode;

            // Only a nested viewport with no parent widget and top_shell_type 0 uses its border
            // thickness as the screen's thickness hint, truncated (3.7 gives 3). All other
            // viewports use 0.
            if (((GlgScreen) screen).parent_widget == null
                    && ((GlgScreen) screen).parent_screen != null
                    && ((GlgScreen) screen).top_shell_type == 0) {
                ((GlgScreen) screen).thickness_hint = (int) ((GlgDDataPoint) thick_obj).xf_value;
            } else {
                ((GlgScreen) screen).thickness_hint = 0;
            }

            int width, height;
            int min_x, min_y, double_thickness;

            //
            // Bounding box of the window from the corner points.
            //
            min_x = (int) ((((GlgGDataPoint) boundary_point1).xf_value.x <
                    ((GlgGDataPoint) boundary_point2).xf_value.x)
                    ? ((GlgGDataPoint) boundary_point1).xf_value.x
                    : ((GlgGDataPoint) boundary_point2).xf_value.x);
            min_y = (int) ((((GlgGDataPoint) boundary_point1).xf_value.y <
                    ((GlgGDataPoint) boundary_point2).xf_value.y)
                    ? ((GlgGDataPoint) boundary_point1).xf_value.y
                    : ((GlgGDataPoint) boundary_point2).xf_value.y);

            // Each coordinate is truncated before the difference is taken, and 1 is added. For
            // example, corners at x 10.7 and -5.2 give 10 - (-5) = 15, so the width is 16, and
            // min_x is (int) -5.2, which is -5.
            width = 1 + (((int) ((GlgGDataPoint) boundary_point1).xf_value.x -
                    (int) ((GlgGDataPoint) boundary_point2).xf_value.x) >= 0
                    ? (int) ((GlgGDataPoint) boundary_point1).xf_value.x - (int) ((GlgGDataPoint) boundary_point2).xf_value.x :
                    -((int) ((GlgGDataPoint) boundary_point1).xf_value.x
                            - (int) ((GlgGDataPoint) boundary_point2).xf_value.x));

            height = 1 + (((int) ((GlgGDataPoint) boundary_point1).xf_value.y -
                    (int) ((GlgGDataPoint) boundary_point2).xf_value.y) >= 0
                    ? (int) ((GlgGDataPoint) boundary_point1).xf_value.y - (int) ((GlgGDataPoint) boundary_point2).xf_value.y :
                    -((int) ((GlgGDataPoint) boundary_point1).xf_value.y
                            - (int) ((GlgGDataPoint) boundary_point2).xf_value.y));

            // Both borders are subtracted when the size hint is compared, e.g. a hint of 2 takes 4
            // pixels off the width.
            double_thickness = 2 * ((GlgScreen) screen).thickness_hint;

            // An embedded viewport takes its corners as pixels. The origin is set when geometry is
            // not suppressed and the viewport is a child window (top_shell_type 0) or has never
            // been mapped.
            if (is_embedded) {
                if (!((GlgScreen) screen).no_geometry
                        && (((GlgScreen) screen).top_shell_type == 0 || !((GlgScreen) screen).was_mapped_once)) {
                    ((GlgScreen) screen).x_orig_hint = min_x;
                    ((GlgScreen) screen).y_orig_hint = min_y;

                    // The size is replaced only when precise_size is set or the hint differs from
                    // the inner size by more than 1. With width 101 and double_thickness 4, the
                    // inner size is 97: a hint of 96 is kept, while 95 is replaced by the full
                    // width of 101. Negative sizes become 0.
                    if (((GlgScreen) screen).precise_size
                            || ((((GlgScreen) screen).width_hint -
                            (width - double_thickness)) >= 0
                            ? ((GlgScreen) screen).width_hint -
                            (width - double_thickness) :
                            -(((GlgScreen) screen).width_hint -
                                    (width - double_thickness))) > 1
                            || ((((GlgScreen) screen).height_hint -
                            (height - double_thickness)) >= 0
                            ? ((GlgScreen) screen).height_hint -
                            (height - double_thickness) :
                            -(((GlgScreen) screen).height_hint -
                                    (height - double_thickness))) > 1) {
                        ((GlgScreen) screen).width_hint = width > 0 ? width : 0;
                        ((GlgScreen) screen).height_hint = height > 0 ? height
                                : 0;
                    }
                }
            } else {
                // A top-level viewport that has never been mapped and has no parent widget maps
                // its corners from a -1000 to 1000 range onto the screen size. Corners that are
                // all at 0 leave the hints untouched.
                if (((GlgScreen) screen).parent_widget == null
                        && !((GlgScreen) screen).was_mapped_once) {
                    if (((GlgGDataPoint) boundary_point1).xf_value.x != 0.
                            || ((GlgGDataPoint) boundary_point1).xf_value.y != 0.
                            || ((GlgGDataPoint) boundary_point2).xf_value.x != 0.
                            || ((GlgGDataPoint) boundary_point2).xf_value.y != 0.) {
                        // This only reports a non-fatal error; the screen-size mapping below still
                        // runs.
                        if (GlgGlobal.display_setup) {
                            GlgGlobal.ErrorHandler("For servlet usage, use SetImageSize() method to set image's width and height before invoking SetupHierarchy().",
                                    false);
                        }

                        Dimension resolution = GlgGlobal.toolkit.getScreenSize();
                        final double y;

                        ((GlgScreen) screen).x_orig_hint = (int) ((min_x + 1000) / 2000.0
                                * resolution.width);
                        // The origin uses the larger y, flipped. On a 1920 by 1080 screen, min_x
                        // -500 gives 500 / 2000 * 1920 = 480, y 800 gives (-800 + 1000) / 2000 *
                        // 1080 = 108, and width 1001 gives 960.
                        y = (((GlgGDataPoint) boundary_point1).xf_value.y >
                                ((GlgGDataPoint) boundary_point2).xf_value.y)
                                ? ((GlgGDataPoint) boundary_point1).xf_value.y :
                                ((GlgGDataPoint) boundary_point2).xf_value.y;
                        ((GlgScreen) screen).y_orig_hint = (int) (((int) -y + 1000)
                                / 2000.0 * resolution.height);

                        ((GlgScreen) screen).width_hint = (int) (width /
                                2000.0 * resolution.width > 0. ? width / 2000.0 * resolution.width : 0.);
                        ((GlgScreen) screen).height_hint = (int) (height /
                                2000.0 * resolution.height > 0. ? height / 2000.0 * resolution.height : 0.);
                    }
                }
            }

            // A changed screen xform, as after a resize, moves everything drawn in this viewport.
            xform_changed = !((GlgScreen) screen).xform.setup_valid;
            // xform_changed was sampled before this call, so it reflects the screen xform's state
            // before this setup.
            screen.obSendMessage(ob_msg);

            // On a failed open the method returns with attr_change still set, so the next drawing
            // setup retries the whole block.
            if (((GlgScreen) screen).open_failed) {
                return 0;
            }

            if (light_obj != null) {
                light_obj.obSendMessage(ob_msg);
            }

            // The background is applied only after the screen setup succeeded, and attr_change is
            // cleared after it.
            GlgXDraw.vpSetBG(this);
            attr_change = false;
        }

        // Custom drawing is turned off while the drawing is set up. After a change of the screen
        // xform the child viewports and GIS objects of the drawing set up their pixel geometry again.
        saved_draw_custom = ((GlgDISetupMessage) ob_msg).draw_custom;
        ((GlgDISetupMessage) ob_msg).draw_custom = false;
        ((GlgDISetupMessage) ob_msg).force_attr |= xform_changed;

        // Restoring draw_custom and force_attr afterwards keeps this viewport's choices from
        // reaching whoever receives the message next.
        drawn_obj.obSendMessage(ob_msg);

        ((GlgDISetupMessage) ob_msg).draw_custom = saved_draw_custom;
        ((GlgDISetupMessage) ob_msg).force_attr = saved_force_attr;

        if (custom_data != null && !no_custom_data_setup) {
            GlgObject.obTraverseArray(ob_msg, custom_data);
        }

        if (handler != null) {
            handler.obSendMessage(ob_msg);
        }

        // After a drawing change with active scrollbars, the pan is updated with true and then
        // with false.
        if (pan_active && drawn_obj.draw_pending) {
            GlgXScreen.vpUpdatePan(this, true);
            GlgXScreen.vpUpdatePan(this, false);
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpDraw(GlgMessage ob_msg) {
        // Draws the viewport for message index 37. Nothing is drawn while the screen is marked as
        // having failed to open.
        GlgObject screen = this.screen;

        if (((GlgScreen) screen).open_failed) {
            return 0;
        }

        // Outer test: update_pending, and either not forced or at depth 0. A forced draw at a nested
        // depth falls through to the visibility branch below. An unforced draw at a nested depth
        // only sends the message to the screen.
        if (((GlgDrawMessage) ob_msg).update_pending
                && (!((GlgDrawMessage) ob_msg).force_draw || ((GlgBaseDrawMessage) ob_msg).draw_depth == 0)) {
            screen.obSendMessage(ob_msg);

            if (((GlgDrawMessage) ob_msg).force_draw || ((GlgBaseDrawMessage) ob_msg).draw_depth == 0) {
                // The order is background, grid, drawable init, and then the drawing with
                // draw_depth raised by one, so nested viewports see a nonzero depth. The custom
                // callback and the border come last. The border is drawn only for a viewport with
                // a parent widget, or a nested one with top_shell_type 0.
                GlgXDraw.vpDraw(this, ob_msg);
                GlgXDraw.vpDrawGrid(this, ob_msg);

                GlgXScreen.scInitDrawable(screen, null);

                ((GlgBaseDrawMessage) ob_msg).draw_depth++;

                drawn_obj.obSendMessage(ob_msg);

                ((GlgBaseDrawMessage) ob_msg).draw_depth--;

                // The global callback runs only when this viewport also has a custom draw callback
                // set.
                if (GlgGlobal.custom_draw_cb != null
                        && custom_draw_callback != null) {
                    GlgGlobal.custom_draw_cb.Callback(this, ob_msg, 0);
                }

                if (((GlgScreen) screen).parent_widget != null
                        || (((GlgScreen) screen).parent_screen != null &&
                        ((GlgScreen) screen).top_shell_type == 0)) {
                    GlgXDraw.vpDrawBorder(this, ob_msg);
                }
            }
        } else {
            final double xf_value;
            boolean visible;
            final boolean was_visible;
            //
            // Handle visibility object. This provides a way to make the
            // viewport visible/invisible by modifying the visibility attribute.
            //
            was_visible = this.visible && ((GlgScreen) screen).visible;

            if (!visibility.setup_valid) {
                GlgMessage.msDISetup(visibility);
            }

            xf_value = ((GlgDDataPoint) visibility).xf_value;

            // A value below 0 or above 0.499999 counts as visible. For example, 0.5 and -1 show
            // the viewport, while 0 and 0.3 hide it.
            visible = xf_value < .0 || xf_value > 0.499999;
            // The visible field stores the visibility just computed and is read as the previous state on
            // the next pass.
            this.visible = visible;

            screen.obSendMessage(ob_msg);

            // A viewport that stays visible and is not waiting for an exposure has its graphics
            // drawn straight from the screen and its draw_pending cleared.
            if (visible && was_visible && !((GlgScreen) screen).wait_for_exposure) {
                GlgXScreen.scDrawGraphics(screen, true, null);
                draw_pending = false;
                return 0;
            }

            // Without a pending update, a viewport whose setup is invalid gets drawing setup now.
            if (!((GlgDrawMessage) ob_msg).update_pending && !setup_valid) {
                GlgMessage.msDISetup(this);
            }

            // A hidden viewport still has its child viewports updated.
            if (!visible) {
                GlgXScreen.vpUpdateChildren(this, null);
            }
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpStaticDraw(GlgMessage ob_msg) {
        // Static drawing for message index 38, as sent by both print paths. It returns 0 only when
        // the screen failed to open, and 1 otherwise. That includes a nested viewport with its own
        // window, which is skipped: nonzero depth, no parent widget, and either no parent screen
        // or a top_shell_type other than 0.
        GlgObject screen = this.screen;
        boolean static_pass_saved;

        if (((GlgScreen) screen).open_failed) {
            return 0;
        }

        if (((GlgBaseDrawMessage) ob_msg).draw_depth != 0
                && ((GlgScreen) screen).parent_widget == null
                && (((GlgScreen) screen).parent_screen == null || ((GlgScreen) screen).top_shell_type != 0)) {
            return 1;
        }

        // The drawing receives the message twice, first with static_pass false and then with true,
        // with the custom callback between the two. The caller's static_pass is restored at the
        // end.
        static_pass_saved = ((GlgStaticDrawMessage) ob_msg).static_pass;
        ((GlgStaticDrawMessage) ob_msg).static_pass = false;

        screen.obSendMessage(ob_msg);

        GlgXDraw.vpDraw(this, ob_msg);
        GlgXDraw.vpDrawGrid(this, ob_msg);

        ((GlgBaseDrawMessage) ob_msg).draw_depth++;

        drawn_obj.obSendMessage(ob_msg);

        if (GlgGlobal.custom_draw_cb != null && custom_draw_callback != null) {
            GlgGlobal.custom_draw_cb.Callback(this, ob_msg, 0);
        }

        ((GlgStaticDrawMessage) ob_msg).static_pass = true;

        drawn_obj.obSendMessage(ob_msg);

        ((GlgStaticDrawMessage) ob_msg).static_pass = false;

        ((GlgBaseDrawMessage) ob_msg).draw_depth--;

        // draw_depth is already back to the caller's value here, so a nonzero depth means this
        // viewport is nested. In draw_mode 1 the border is drawn unless a custom size is used at
        // the top level. PostScript output uses draw_mode 2 and gets no border here.
        if (((GlgBaseDrawMessage) ob_msg).draw_mode == 1
                && (!((GlgStaticDrawMessage) ob_msg).custom_size || ((GlgBaseDrawMessage) ob_msg).draw_depth != 0)) {
            GlgXDraw.vpDrawBorder(this, ob_msg);
        }

        ((GlgStaticDrawMessage) ob_msg).border_pass = true;
        // The screen is sent the message once more with border_pass set, and the flag is cleared
        // again afterwards.
        screen.obSendMessage(ob_msg);
        ((GlgStaticDrawMessage) ob_msg).border_pass = false;
        ((GlgStaticDrawMessage) ob_msg).static_pass = static_pass_saved;
        return 1;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpReset(GlgMessage ob_msg) {
        // Undoes hierarchy setup, message index 7. It cancels tooltips, detaches the viewport from
        // its parent, resets the owned objects and clears the runtime fields that vpHISetup and
        // the draw passes set, so the next vpHISetup starts over.
        GlgXTooltip.AbortTooltip(this, true, true, true);
        update_box = null;

        // The parent is looked up while is_embedded still holds, since it is cleared further down.
        GlgObject parent_vp = is_embedded ? ((GlgViewported) parent).viewport : null;

        // Remove this viewport from the parent's list of children to update.
        if (parent_vp != null && ((GlgViewport) parent_vp).some_child_vp_update) {
            Object result;
            do {
                // The loop ends only when Find no longer returns this viewport, so every entry for
                // it is removed.
                if ((result = ((GlgContainer) ((GlgViewport) parent_vp).child_update_array).Find(
                        this, 0, 0, null, 0)) != null) {
                    ((GlgContainer) ((GlgViewport) parent_vp).child_update_array).Delete(null,
                            3, 0, null, null);
                }
            } while (result != null);
        }

        // The handler is reset first, then the drawing, light, attributes and screen.
        if (handler != null) {
            handler.obSendMessage(ob_msg);
        }

        drawn_obj.obSendMessage(ob_msg);
        if (light_obj != null) {
            light_obj.obSendMessage(ob_msg);
        }
        boundary_point1.obSendMessage(ob_msg);
        boundary_point2.obSendMessage(ob_msg);
        thick_obj.obSendMessage(ob_msg);
        edge_color_obj.obSendMessage(ob_msg);
        fill_color_obj.obSendMessage(ob_msg);
        screen.obSendMessage(ob_msg);
        // concat_xf0 is rebuilt by the next vpHISetup.
        concat_xf0 = null;

        // The update region is destroyed and something_to_update is set, so the next draw after
        // setup covers the whole viewport.
        GlgXDraw.DestroyRegion(this);
        region_created = false;
        update_region = null;
        update_region_empty = true;
        something_to_update = true;
        is_embedded = false;
        some_child_vp_update = false;
        child_update_array = null;
        ((GlgScreen) screen).parent_screen = null;
        // Callback roles inherited from a parent are dropped, while roles this viewport holds
        // itself stay.
        if (input_callback_vp != this) {
            input_callback_vp = null;
        }
        if (select_callback_vp != this) {
            select_callback_vp = null;
        }
        if (trace_callback_vp != this) {
            trace_callback_vp = null;
        }
        if (trace2_callback_vp != this) {
            trace2_callback_vp = null;
        }
        record_array = null;
        active_record = null;
        zoom_mode = false;
        custom_zoom = false;
        // The zoom rectangle is removed from the drawing so it does not survive the reset.
        if (zoom_rect != null) {
            GlgUtil.cpDeleteObject(drawn_obj, zoom_rect);
            zoom_rect = null;
        }
        // pan_active is cleared, but the scrollbars stay in the drawing; the next vpHISetup keeps
        // or removes them according to pan.
        pan_active = false;
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpChange(GlgMessage ob_msg) {
        // Handles a change notification, message index 19. It returns 1 only for a thickness or
        // edge color change, and 0 otherwise. A change of the drawing returns before attr_change
        // is set, so by itself it does not make the own attributes be redone.
        GlgObject changed_obj = ((GlgBaseChangeMessage) ob_msg).changed_obj;
        GlgObject screen = this.screen;
        // vp_array is read only from index 19 messages, the index that SendMessage routes here.
        GlgObject vp_array = ob_msg.index == 19 ? ((GlgChangeMessage) ob_msg).vp_array : null;

        // A timer's change collects each viewport it reaches once, to update it afterwards.
        if (vp_array != null && ((GlgContainer) vp_array).Find(this, 0, 0, null, 0) == null) {
            ((GlgContainer) vp_array).Add(this, 0, 0, null, null);
        }

        // The handler is told about every change that names a changed object.
        if (changed_obj != null && handler != null) {
            ((GlgFunction) handler).fnChangeCall(ob_msg);
        }

        if (changed_obj == drawn_obj) {
            // An invalid drawing xform marks the screen as resized.
            if (!drawn_obj.xform.setup_valid) {
                ((GlgScreen) screen).was_resized = true;
            }
            return 0;
        }

        // Every other case, including a null changed object, marks the attributes for the next
        // drawing setup.
        attr_change = true;

        if (changed_obj == null) {
            return 0;
        } else if (changed_obj == boundary_point1 || changed_obj == boundary_point2) {
            // Moving a corner needs a redraw and a new update region.
            draw_pending = true;
            region_pending = true;
            return 0;
        } else if (changed_obj == thick_obj) {
            return 1;
        } else if (changed_obj == edge_color_obj) {
            return 1;
        } else if (changed_obj == fill_color_obj) {
            // A fill color change marks the background for an update.
            bg_change = true;
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpIsSelected(GlgMessage ob_msg) {
        // Always reports 1 without testing the selection area; vpDrawingIsSelected does the test
        // for the drawing.
        return 1;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpDrawingIsSelected(GlgMessage ob_msg) {
        // Translates the selection box from the selecting viewport's screen into this viewport's
        // screen, runs the selection on the drawing with this viewport as first_obj, and then
        // restores the message. first_obj must be a GlgViewport and the screen's widget a
        // Component.
        GlgCube saved_cube = ((GlgBaseSelectionMessage) ob_msg).sel_box;
        GlgObject selector = ((GlgIsSelectedMessage) ob_msg).first_obj;
        // The cube comes from the global cache, or is new when the cache is empty; either way it
        // goes into the cache at the end.
        GlgCube vp_cube = ((GlgDynArray) GlgGlobal.cube_array).size == 0 ? new GlgCube()
                : (GlgCube) GlgUtil.GetCacheObjectFast(GlgGlobal.cube_array);

        vp_cube.p1.x = saved_cube.p1.x;
        vp_cube.p1.y = saved_cube.p1.y;
        vp_cube.p2.x = saved_cube.p2.x;
        vp_cube.p2.y = saved_cube.p2.y;

        // Convert the selection area into this viewport's coordinates.
        if (((Component) ((GlgScreen) screen).widget).isVisible()) {
            // A visible widget lets the screen code translate both corners.
            GlgXScreen.scTranslate(((GlgViewport) selector).screen, screen,
                    vp_cube.p1);
            GlgXScreen.scTranslate(((GlgViewport) selector).screen, screen,
                    vp_cube.p2);
        } else {
            GlgObject dst_screen = screen, src_screen = ((GlgViewport) selector).screen;

            // Otherwise the origin difference is added. With a source x_orig of 100, a destination
            // x_orig of 40 and p1.x of 10, p1.x becomes 70.
            vp_cube.p1.x += ((GlgScreen) src_screen).x_orig
                    - ((GlgScreen) dst_screen).x_orig;
            vp_cube.p1.y += ((GlgScreen) src_screen).y_orig
                    - ((GlgScreen) dst_screen).y_orig;

            vp_cube.p2.x += ((GlgScreen) src_screen).x_orig
                    - ((GlgScreen) dst_screen).x_orig;
            vp_cube.p2.y += ((GlgScreen) src_screen).y_orig
                    - ((GlgScreen) dst_screen).y_orig;
        }

        ((GlgBaseSelectionMessage) ob_msg).sel_box = vp_cube;
        ((GlgIsSelectedMessage) ob_msg).first_obj = this;
        // The drawing sees the translated box; both message fields are restored afterwards for the
        // caller.
        drawn_obj.obSendMessage(ob_msg);
        ((GlgBaseSelectionMessage) ob_msg).sel_box = saved_cube;
        ((GlgIsSelectedMessage) ob_msg).first_obj = selector;

        if (vp_cube != null) {
            GlgUtil.FreeCacheObject(GlgGlobal.cube_array, vp_cube);
            vp_cube.init();
        }
        return 1;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpTraverseCP(GlgMessage ob_msg) {
        // Visits only the two corners, for message indexes 24 to 26.
        boundary_point1.obSendMessage(ob_msg);
        boundary_point2.obSendMessage(ob_msg);
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    int vpUpdateViewports(GlgMessage msg) {
        // Handles message index 39, branching on op. Op 0 redraws, op 1 collects viewports, op 2
        // hides screens, and op 3 paints under Swing.
        switch (((GlgUpdateViewportsMessage) msg).op) {
            case 0:
                // Redraw type 0 marks the whole viewport without erasing, and type 1 marks it with
                // erasing; both send a change and forward the message to the drawing. Type 2 only
                // clears hi_valid and sends a change, without forwarding.
                switch (((GlgUpdateViewportsMessage) msg).redraw_type) {
                    case 0:
                        vpMarkWholeVP(false);
                        GlgMessage.msChange(this);
                        drawn_obj.obSendMessage(msg);
                        break;

                    case 1:
                        vpMarkWholeVP(true);
                        GlgMessage.msChange(this);
                        drawn_obj.obSendMessage(msg);
                        break;

                    case 2:
                        hi_valid = false;
                        GlgMessage.msChange(this);
                        break;

                    default:
                        GlgGlobal.ErrorHandler("Invalid default case.", true);
                }
                break;

            case 1:
                // With mode_flag 1 the message only goes on to the drawing. Otherwise a
                // child-window viewport (top_shell_type 0) adds itself to vp_list, which is
                // created on first use, and the message stops here.
                if (((GlgUpdateViewportsMessage) msg).mode_flag == 1) {
                    drawn_obj.obSendMessage(msg);
                    break;
                }
                if (((GlgScreen) screen).top_shell_type == 0) {
                    if (((GlgUpdateViewportsMessage) msg).vp_list == null) {
                        ((GlgUpdateViewportsMessage) msg).vp_list = new GlgDynArray(1, 0, 0);
                    }
                    ((GlgContainer) ((GlgUpdateViewportsMessage) msg).vp_list).Add(this,
                            0, 0, null, null);
                }
                break;

            // The screen is marked invisible, and the drawing passes the message on so nested
            // viewports do the same.
            case 2:
                ((GlgScreen) screen).visible = false;

                drawn_obj.obSendMessage(msg);
                break;

            case 3: {
                // Op 3 paints only under Swing, and only once the screen has had its first
                // exposure and the viewport is visible.
                if (!GlgGlobal.use_swing) {
                    break;
                }

                GlgObject screen = this.screen;
                Rectangle rect = null;
                Graphics vp_graphics;
                Rectangle vp_clip_rect;

                if (((GlgScreen) screen).got_first_exposure && visible) {
                    if (((GlgScreen) screen).top_shell_type == 0) {
                        vp_graphics = ((GlgUpdateViewportsMessage) msg).vp_graphics;
                        // The rectangle comes from the cache or is new, and goes back to the cache
                        // after painting.
                        rect = ((GlgDynArray) GlgGlobal.rect_array).size == 0 ? new Rectangle()
                                : (Rectangle) GlgUtil.GetCacheObjectFast(GlgGlobal.rect_array);

                        ((Component) ((GlgScreen) screen).widget).getBounds(rect);

                        int clip_success;
                        // Painting happens only when the widget's bounds intersect the current
                        // clip.
                        clip_success = GlgSwing.HitClip(vp_graphics, rect.x, rect.y, rect.width, rect.height) ? 1 : 0;

                        if (clip_success != 0) {
                            // The graphics are moved to the widget's origin and clipped to its
                            // size. The new clip is stored in the message so that child viewports
                            // clip against it.
                            vp_graphics.translate(rect.x, rect.y);

                            vp_clip_rect = ((GlgUpdateViewportsMessage) msg).vp_clip_rect;

                            vp_graphics.clipRect(0, 0, rect.width, rect.height);

                            ((GlgUpdateViewportsMessage) msg).vp_clip_rect = vp_graphics.getClipBounds();

                            //
                            // Paint the widget itself, then its children.
                            //

                            ((GlgPaintComponent) ((GlgScreen) screen).widget).PaintComponent(vp_graphics);
                            // The widget paints itself first, then its children through the
                            // drawing.
                            drawn_obj.obSendMessage(msg);
                            // Translation and clip are undone in reverse order, and the caller's
                            // clip rectangle is put back into the message.
                            vp_graphics.translate(-rect.x, -rect.y);
                            vp_graphics.setClip(vp_clip_rect);

                            ((GlgUpdateViewportsMessage) msg).vp_clip_rect = vp_clip_rect;
                        }
                        if (rect != null) {
                            GlgUtil.FreeCacheObject(GlgGlobal.rect_array, rect);
                            GlgUtil.InitRect(rect);
                        }
                    }
                } else {
                    // A viewport that has not had its first exposure, or is not visible, paints
                    // nothing and skips its children.
                    return 0;
                }
            }
            break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
        }
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    void vpMarkWholeVP(boolean erase) {
        // Marks the whole viewport for update by dropping its update region. With erase set,
        // region_pending is also raised and setup_valid cleared, so the next vpUpdateDraw runs a
        // full forced draw.
        if (erase) {
            region_pending = true;
            setup_valid = false;
        }
        GlgXDraw.DestroyRegion(this);
        something_to_update = true;
    }

    ////////////////////////////////////////////////////////////////////////////
    void vpForceRedraw() {
        // Same marking as redraw type 0 of op 0, but the message is not forwarded to the drawing.
        vpMarkWholeVP(false);
        GlgMessage.msChange(this);
    }

    ////////////////////////////////////////////////////////////////////////////
    void vpUpdateDraw() {
        // Brings the display up to date. It does nothing before hierarchy setup. With an invalid
        // setup, drawing setup runs first if it was never done or the screen is invalid, and then
        // a forced draw (message 37) is sent. With a valid setup, only pending child viewports are
        // updated.
        if (!hi_setup) {
            return;
        }

        if (!setup_valid) {
            if (!di_setup || !screen.setup_valid) {
                GlgMessage.msDISetup(this);
            }
            GlgMessage draw_msg = GlgUtil.NewMessage(37);
            ((GlgDrawMessage) draw_msg).force_draw = true;
            obSendMessage(draw_msg);
            if (draw_msg != null) {
                GlgUtil.FreeCacheObject(GlgGlobal.message_array[draw_msg.index], draw_msg);
                draw_msg.init();
            }
        } else {
            if (some_child_vp_update) {
                GlgXScreen.vpUpdateChildren(this, null);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    void vpInitialDraw() {
        // Runs hierarchy setup if needed, then the same update as vpUpdateDraw.
        if (!hi_setup) {
            GlgMessage.msHISetup(this);
        }
        vpUpdateDraw();
    }

    ///////////////////////////////////////////////////////////////////////////
    void vpReset() {
        // A soft reset applies only to a viewport that was set up; otherwise a non-fatal error is
        // reported.
        if (hi_setup) {
            obSoftResetLong(false);
        } else {
            GlgGlobal.ErrorHandler("Viewport was not setup.", false);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    boolean vpPrint(int print_mode, Object dst, double x, double y,
                    double width, double height, boolean portrait, boolean stretch) {
        // The portrait and stretch flags are stored globally for both modes. Mode 1 prints to a
        // Graphics through the widget's printAll. Mode 2 writes PostScript to the file named by
        // dst. Other modes report an error and return false.
        GlgGlobal.ps_portrait = portrait;
        GlgGlobal.ps_stretch = stretch;
        switch (print_mode) {
            case 1:
                return vpWindowsPrint((Graphics) dst, false, null, false);
            case 2: {
                // The layout rectangle runs from (x, y) to (x + width, y + height); for example x
                // 0.5, y 1, width 7 and height 9 give corners (0.5, 1) and (7.5, 10).
                GlgGlobal.ps_layout.p1.x = x;
                GlgGlobal.ps_layout.p1.y = y;
                GlgGlobal.ps_layout.p2.x = x + width;
                GlgGlobal.ps_layout.p2.y = y + height;

                if (vpStaticDraw((String) dst) != 0) {
                    return true;
                } else {
                    return false;
                }
            }
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////
    boolean vpWindowsPrint(Graphics gc, boolean all_flag, Rectangle region,
                           boolean custom_size) {
        // Prints through a Graphics, and needs both hierarchy and drawing setup. With all_flag, a
        // locked static draw (message 38) goes through vpStaticDraw in draw_mode 1, clipped to
        // region when one is given. Without it, the widget component prints itself.
        int status = 1;

        if (!hi_setup || !di_setup) {
            GlgGlobal.ErrorHandler("Viewport has to be realized before printing.", false);
            return false;
        }

        if (GlgGlobal.graphics2D && gc != null)
            GlgJava2D.SetRenderingHints(gc, screen);

        if (all_flag) {
            GlgObject.Lock(10, false);
            GlgMessage print_msg = GlgUtil.NewMessage(38);
            ((GlgStaticDrawMessage) print_msg).graphics = gc;
            ((GlgStaticDrawMessage) print_msg).static_pass = true;
            ((GlgBaseDrawMessage) print_msg).draw_mode = 1;
            ((GlgStaticDrawMessage) print_msg).custom_size = custom_size;

            if (region != null) {
                ((GlgStaticDrawMessage) print_msg).pixmap_x = region.x;
                ((GlgStaticDrawMessage) print_msg).pixmap_y = region.y;
                ((GlgStaticDrawMessage) print_msg).pixmap_width = region.width;
                ((GlgStaticDrawMessage) print_msg).pixmap_height = region.height;
            }

            status = obSendMessage(print_msg);

            if (print_msg != null) {
                GlgUtil.FreeCacheObject(GlgGlobal.message_array[print_msg.index], print_msg);
                print_msg.init();
            }
            GlgObject.Unlock();
            // Any nonzero result of the static draw counts as success.
            if (status != 0) {
                status = 1;
            } else {
                status = 0;
            }
        } else {
            Object widget_obj = ((GlgScreen) screen).widget;
            // A missing widget, or one that is not an AWT Component, reports an error and fails.
            if (widget_obj == null || !(widget_obj instanceof Component)) {
                GlgGlobal.ErrorHandler("Can't print a viewport with no graphics.", false);
                status = 0;
            } else {
                ((Component) widget_obj).printAll(gc);
            }
        }
        return status == 1;
    }

    ///////////////////////////////////////////////////////////////////////////
    int vpStaticDraw(final String filename) {
        // Writes the viewport to a PostScript file, which needs both hierarchy and drawing setup.
        // draw_mode 2 makes vpStaticDraw skip the border. The draw result is not checked, so the
        // status comes only from closing the file.
        GlgObject file_obj;
        int status = 1;

        if (!hi_setup || !di_setup) {
            GlgGlobal.ErrorHandler("Viewport has to be realized before printing.", false);
            return 0;
        }

        file_obj = GlgPostScript.PSCreate(filename);
        if (file_obj == null) {
            return 0;
        }

        GlgMessage print_msg = GlgUtil.NewMessage(38);

        ((GlgStaticDrawMessage) print_msg).ps_stream = file_obj;

        ((GlgStaticDrawMessage) print_msg).static_pass = true;
        ((GlgBaseDrawMessage) print_msg).draw_mode = 2;
        obSendMessage(print_msg);

        if (print_msg != null) {
            GlgUtil.FreeCacheObject(GlgGlobal.message_array[print_msg.index], print_msg);
            print_msg.init();
        }

        if (!GlgPostScript.PSDestroy(file_obj)) {
            status = 0;
        }

        return status;
    }

    ///////////////////////////////////////////////////////////////////////////
    GlgObject vpGetZoomXform() {
        // Follows obj1 through type 18 xforms until it reaches a type 5 xform, starting at the
        // drawing's xform. Any other type reports a fatal error and returns null.
        GlgObject xform = drawn_obj.xform;
        while (true) {
            switch (((GlgXform) xform).type) {
                case 5:
                    break;
                case 18:
                    xform = ((GlgXform) xform).obj1;
                    continue;
                default:
                    GlgGlobal.ErrorHandler("Invalid zoom xform.", true);
                    return null;
            }
            break;
        }
        return xform;
    }

    ///////////////////////////////////////////////////////////////////////////
    static GlgObject obGetViewport(GlgObject object) {

        // Finds the viewport an object belongs to. Type 2 has none. Type 3 takes the viewport of
        // its first ancestor with class level 2 or higher. A viewport takes its parent's viewport,
        // and any other type takes its own viewport field. When nothing is found, the global
        // drawing_area_vp is used.
        GlgObject parent_vp;

        switch (object.type) {
            case 2:
                parent_vp = null;
                break;
            case 3:
                parent_vp = null;
                while ((object = GlgHUtil.obGetParent(object)) != null) {
                    if (object.class_level >= 2) {
                        parent_vp = ((GlgViewported) object).viewport;
                        break;
                    }
                }
                break;
            case 13:
                parent_vp = GlgHUtil.obGetParent(object);
                if (parent_vp != null) {
                    parent_vp = ((GlgViewported) parent_vp).viewport;
                }
                break;
            default:
                parent_vp = ((GlgViewported) object).viewport;
        }

        if (parent_vp == null) {
            parent_vp = GlgGlobal.drawing_area_vp;
        }

        return parent_vp;
    }

    ////////////////////////////////////////////////////////////////////////////
    static void vpSetZoomFactor(GlgObject viewport, double value,
                                boolean absolute) {
        // Sets the zoom factor outright or multiplies it; for example, 1.5 followed by a relative
        // 2 gives 3.0. A change message then marks the value as modified.
        GlgObject obj = ((GlgDataPoint) ((GlgViewport) viewport).zoom_factor).data_obj;

        if (absolute) {
            ((GlgDDataValue) obj).value = value;
        } else {
            ((GlgDDataValue) obj).value *= value;
        }
        GlgMessage.msChange(obj);
    }

    /**
     * Returns the attribute object or value for an attribute code. Screen attributes go to the
     * screen and attribute 64 goes to the drawing. Light attributes give null when there is no
     * light, and flags come back as new double values of 1 or 0. An unknown code reports a fatal
     * error and returns null.
     */
    @Override
    public Object GetSpecAttribute(int attr) {
        switch (attr) {
            case 3:
                return adata;
            case 21:
                return handler;
            case 25:
                return drawn_obj;
            case 27:
                return boundary_point1;
            case 28:
                return boundary_point2;
            case 31:
            case 87:
            case 88:
            case 89:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 114:
            case 115:
            case 128:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
            case 137:
            case 138:
            case 139:
            case 141:
            case 142:
            case 145:
            case 147:
            case 167:
            case 194:
            case 195:
            case 240:
            case 241:
                return ((GlgInterface) screen).GetSpecAttribute(attr);
            case 32:
                return edge_color_obj;
            case 33:
                return fill_color_obj;
            case 35:
                return thick_obj;
            case 37:
                return screen;
            case 64:
                return ((GlgInterface) drawn_obj).GetSpecAttribute(attr);
            case 90:
            case 91:
            case 92:
            case 109:
            case 110:
            case 112:
                if (light_obj == null) {
                    return null;
                }
                return ((GlgInterface) light_obj).GetSpecAttribute(attr);
            case 111:
                return GlgUtil.NewDoubleValue(comm_active ? 1 : 0);
            case 113:
                return GlgUtil.NewDoubleValue(handler_disabled ? 1 : 0);
            case 125:
                return comm_name;
            case 189:
                return GlgUtil.NewDoubleValue(pan ? 1 : 0);
            case 190:
                return pan_x;
            case 191:
                return pan_y;
            case 192:
                return patch;
            case 193:
                return GlgUtil.NewDoubleValue(zoom_enabled ? 1 : 0);
            case 197:
                return GlgUtil.NewDoubleValue(tooltip);
            case 198:
                return GlgUtil.NewDoubleValue(zoom_mode ? 1 : 0);
            case 199:
                return zoom_factor;
            case 216:
                return gis_obj;
            case 223:
                return hdata;
            case 239:
                return xy_ratio;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                return null;
        }
    }

    /**
     * Sets an attribute by code. For the corners, colors and thickness, a current object of type 3
     * takes the value through SetAttr; otherwise the value replaces the object, and success means
     * it is not null. Light attributes are accepted and ignored when there is no light, and
     * attribute 223 is refused.
     */
    @Override
    public boolean SetSpecAttribute(int attr, Object value) {
        switch (attr) {
            case 3:
                adata = (GlgObject) value;
                return true;
            case 21:
                handler = (GlgObject) value;
                return true;
            case 25:
                drawn_obj = (GlgObject) value;
                return true;
            case 27:
                if (boundary_point1 != null && boundary_point1.type == 3) {
                    return GlgAttribute.SetAttr(boundary_point1, value);
                }
                boundary_point1 = (GlgObject) value;
                return boundary_point1 != null;
            case 28:
                if (boundary_point2 != null && boundary_point2.type == 3) {
                    return GlgAttribute.SetAttr(boundary_point2, value);
                }
                boundary_point2 = (GlgObject) value;
                return boundary_point2 != null;
            case 31:
            case 87:
            case 88:
            case 89:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 114:
            case 115:
            case 128:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
            case 137:
            case 138:
            case 139:
            case 141:
            case 142:
            case 145:
            case 147:
            case 167:
            case 194:
            case 195:
            case 240:
            case 241:
                return ((GlgInterface) screen).SetSpecAttribute(attr, value);
            case 32:
                if (edge_color_obj != null && edge_color_obj.type == 3) {
                    return GlgAttribute.SetAttr(edge_color_obj, value);
                }
                edge_color_obj = (GlgObject) value;
                return edge_color_obj != null;
            case 33:
                if (fill_color_obj != null && fill_color_obj.type == 3) {
                    return GlgAttribute.SetAttr(fill_color_obj, value);
                }
                fill_color_obj = (GlgObject) value;
                return fill_color_obj != null;
            case 35:
                if (thick_obj != null && thick_obj.type == 3) {
                    return GlgAttribute.SetAttr(thick_obj, value);
                }
                thick_obj = (GlgObject) value;
                return thick_obj != null;
            case 37:
                screen = (GlgObject) value;
                return true;
            case 64:
                return ((GlgInterface) drawn_obj).SetSpecAttribute(attr, value);
            case 90:
            case 91:
            case 92:
            case 109:
            case 110:
            case 112:
                if (light_obj == null) {
                    return true;
                }
                return ((GlgInterface) light_obj).SetSpecAttribute(attr, value);
            // Flag values are GlgDouble numbers truncated to int, so 0.7 gives false and -1 gives
            // true.
            case 111:
                comm_active = ((int) ((GlgDouble) value).dvalue) != 0;
                return true;
            case 113:
                handler_disabled = ((int) ((GlgDouble) value).dvalue) != 0;
                return true;
            case 125:
                comm_name = (String) value;
                return true;
            case 189:
                pan = ((int) ((GlgDouble) value).dvalue) != 0;
                return true;
            case 190:
                pan_x = (GlgObject) value;
                return true;
            case 191:
                pan_y = (GlgObject) value;
                return true;
            case 192:
                patch = (GlgObject) value;
                return true;
            case 193:
                zoom_enabled = ((int) ((GlgDouble) value).dvalue) != 0;
                return true;
            case 197:
                tooltip = (int) ((GlgDouble) value).dvalue;
                return true;
            case 198:
                zoom_mode = ((int) ((GlgDouble) value).dvalue) != 0;
                return true;
            case 199:
                zoom_factor = (GlgObject) value;
                return true;
            case 216:
                gis_obj = (GlgObject) value;
                return true;
            case 223:
                return false;
            case 239:
                xy_ratio = (GlgObject) value;
                return true;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                return false;
        }
    }

    /**
     * Routes each message index to its handler. Indexes 16 and 17 use the inherited draw list
     * methods, and any index not listed is ignored and returns 0.
     */
    public int SendMessage(GlgMessage msg) {
        switch (msg.index) {
            case 5:
                return vpHISetup(msg);
            case 6:
                return vpDISetup(msg);
            case 7:
                return vpReset(msg);
            case 16:
                return obAddToDrawList(msg);
            case 17:
                return obDeleteFromDrawList(msg);
            case 19:
                return vpChange(msg);
            case 22:
                return vpIsSelected(msg);
            case 23:
                return vpDrawingIsSelected(msg);

            case 24:
            case 25:
            case 26:
                return vpTraverseCP(msg);

            case 29:
            case 30:
            case 31:
            case 32:
                return vpTraverseSaved(msg);

            case 33:
            case 34:
            case 40:
                return vpTraverseAll(msg);
            case 35:
                return vpReadWrite(msg);
            case 37:
                return vpDraw(msg);
            case 38:
                return vpStaticDraw(msg);
            case 39:
                return vpUpdateViewports(msg);
            default:
                return 0;
        }
    }
}
