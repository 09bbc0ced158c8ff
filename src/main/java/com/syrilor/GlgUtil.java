/*
 * Static helpers for the graphics object model. They cover pooled allocation of points, doubles,
 * integers, messages, cubes and matrices through stack-like GlgDynArray caches in GlgGlobal, plane
 * geometry (angles, normals, circles through three points), conversion of points and xforms
 * between coordinate systems and zoom installation, and text tools that include a C-style printf
 * and a string export/import file format. Containers come in two shapes: a linked GlgList when the
 * object type is 10, and a GlgDynArray otherwise. Both are walked by resetting and advancing their
 * own current_index cursor, so a walk here moves that cursor for any other user of the container.
 * Scratch objects are taken with GetCacheObject or GetCacheObjectFast and usually given back with
 * FreeCacheObject, followed by init() or a zeroed value. Matrices read from an object (drawing,
 * screen, zoom) are used in place, while most inverses and products made here are released to
 * matrix_array by the method that made them.
 */
package com.syrilor;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

/**
 * Holds only static members; the one static field, number_format, is shared by every printf call.
 */
class GlgUtil {

    /**
     * Pops the top of a cache that is used as a stack, so the most recently freed object is handed
     * out first. Returns null on an empty cache, and each New... helper below then allocates a
     * fresh object instead.
     */
    static Object GetCacheObject(GlgObject cache) {
        Object obj;

        // size counts the live entries. After the decrement the slot still holds its old
        // reference, which a later push overwrites.
        if (((GlgDynArray) cache).size != 0) {
            obj = ((GlgDynArray) cache).array[((GlgDynArray) cache).size - 1];
            --((GlgDynArray) cache).size;
            return obj;
        }
        return null;
    }

    /**
     * Same pop without the empty check. Callers must test size != 0 first, as the `size == 0 ? new
     * ... : GetCacheObjectFast(...)` pattern used throughout this class does. On an empty cache
     * the index is -1 and Java throws ArrayIndexOutOfBoundsException.
     */
    static Object GetCacheObjectFast(GlgObject cache) {
        Object obj;

        obj = ((GlgDynArray) cache).array[((GlgDynArray) cache).size - 1];
        --((GlgDynArray) cache).size;
        return obj;
    }

    /**
     * Pushes obj back onto the cache; a null obj is ignored. Callers in this class then reset the
     * object (init() or dvalue = 0.0) and drop their own reference, because the cache now owns it
     * and will hand it out again.
     */
    static void FreeCacheObject(GlgObject cache, Object obj) {
        if (obj == null)
            return;

        // While preallocated slots remain, size is incremented first and the object is stored at
        // the new top index. Once n_slots is reached, the container's general Add takes the object
        // instead.
        if (((GlgDynArray) cache).size < ((GlgDynArray) cache).n_slots) {
            ++((GlgDynArray) cache).size;
            ((GlgDynArray) cache).array[((GlgDynArray) cache).size - 1] = obj;
        } else {
            ((GlgContainer) cache).Add(obj, 0, 0, null, null);
        }
    }


    /**
     * Returns a point holding (x, y, z), reusing one from j_point_array when the cache is not
     * empty. All three coordinates are overwritten, so no stale value from an earlier user
     * survives.
     */
    static GlgPoint NewPointValue(double x, double y, double z) {
        GlgPoint p;

        p = (GlgPoint) GetCacheObject(GlgGlobal.j_point_array);

        if (p != null) {
            p.x = x;
            p.y = y;
            p.z = z;
            return (p);
        }

        return new GlgPoint(x, y, z);
    }

    /**
     * Like NewPointValue, but fills the point from value with CopyFrom. obGetArrowMaxDimension
     * uses it for a scratch copy and returns it to j_point_array afterwards.
     */
    static GlgPoint NewPointCopy(GlgPoint value) {
        GlgPoint p;

        p = (GlgPoint) GetCacheObject(GlgGlobal.j_point_array);

        if (p != null) {
            p.CopyFrom(value);
            return (p);
        }

        return new GlgPoint(value);
    }

    /**
     * Pooled GlgDouble from double_array holding value. Release sites in this class return it with
     * FreeCacheObject and then set dvalue back to 0.0.
     */
    static GlgDouble NewDoubleValue(double value) {
        GlgDouble ptr;

        ptr = (GlgDouble) GetCacheObject(GlgGlobal.double_array);

        if (ptr != null) {
            ptr.dvalue = value;
            return (ptr);
        }

        return new GlgDouble(value);
    }


    /**
     * Boxed variant. value must be non-null, because the reuse path unboxes it with doubleValue().
     */
    static GlgDouble NewDoubleValue(Double value) {
        GlgDouble ptr;

        ptr = (GlgDouble) GetCacheObject(GlgGlobal.double_array);

        if (ptr != null) {
            ptr.dvalue = value.doubleValue();
            return (ptr);
        }

        return new GlgDouble(value);
    }


    /**
     * GlgInteger objects are pooled in misc_array.
     */
    static GlgInteger NewIntegerValue(int value) {
        GlgInteger ptr;

        // An empty misc_array gives null, and a fresh GlgInteger is built below. On reuse only
        // ivalue is overwritten.
        ptr = (GlgInteger) GetCacheObject(GlgGlobal.misc_array);

        if (ptr != null) {
            ptr.ivalue = value;
            return (ptr);
        }

        return new GlgInteger(value);
    }


    /**
     * message_array holds one cache per message type, indexed by type. On a cache miss
     * GlgMessage.NewTypedMessage builds a message of that type.
     */
    static GlgMessage NewMessage(int type) {
        GlgMessage msg;

        msg = (GlgMessage) GetCacheObject(GlgGlobal.message_array[type]);
        if (msg == null)
            msg = GlgMessage.NewTypedMessage(type);

        // Set on reused messages too. Release code passes message_array[index] to FreeCacheObject,
        // so the message returns to its own type's cache.
        msg.index = type;
        return msg;
    }


    /**
     * Appends every element of cont2 to cont1 and returns cont1; cont2 keeps its elements. If
     * either argument is null the other is returned as is, so two nulls give null.
     */
    static GlgObject cpCreateConcat(GlgObject cont1, GlgObject cont2) {
        int i;
        int size;
        GlgObject elem;

        if (cont1 == null)
            return (cont2);
        if (cont2 == null)
            return (cont1);

        // A container of type 10 is a GlgList of linked nodes; any other type is read as a
        // GlgDynArray. This two-way dispatch recurs in every container walk in this class.
        size = (cont2.type == 10) ?
                ((GlgList) cont2).size : ((GlgDynArray) cont2).size;

        // The cursor is reset before iterating. A list starts at its start node; an array starts
        // at -1 so that the pre-increment in the loop reads index 0 first.
        if (cont2.type == 10)
            ((GlgList) cont2).current_index = ((GlgList) cont2).start;
        else
            ((GlgDynArray) cont2).current_index = -1;

        for (i = 0; i < size; i++) {
            if (cont2.type == 10)
                elem = (GlgObject) ((GlgList) cont2).lsGetElemSetNext();
            else
                elem = (GlgObject) ((GlgDynArray) cont2).array[++((GlgDynArray) cont2).current_index];

            ((GlgContainer) cont1).Add(elem, 0, 0, null, null);
        }
        return cont1;
    }


    /**
     * Clones a container with obCloneTop(1, ...) while the element-type value read through the
     * GlgList/GlgDynArray cast is temporarily changed, then writes the saved value back onto ob.
     */
    static GlgObject cpFlatClone(GlgObject ob, boolean shallow_copy) {
        byte type;
        GlgObject clone;

        type = (ob.type == 10) ? ((GlgList) ob).type :
                ((GlgDynArray) ob).type;

        // An element-type value of 1 is presented as 3 only for the duration of the clone call
        // below. The original is restored afterwards.
        if (type == 1) {
            if (ob.type == 10)
                ((GlgList) ob).type = 3;
            else
                ((GlgDynArray) ob).type = 3;
        }

        clone = (ob == null) ? null : ob.obCloneTop(1, null);

        // With shallow_copy, the clone's element-type value is set to 1 whatever the source held.
        if (shallow_copy) {
            if (clone.type == 10)
                ((GlgList) clone).type = 1;
            else
                ((GlgDynArray) clone).type = 1;
        }

        // Restores ob's saved value so the source container looks unchanged after cloning.
        if (ob.type == 10)
            ((GlgList) ob).type = type;
        else
            ((GlgDynArray) ob).type = type;

        return clone;
    }


    /**
     * Reverses element order in place. All elements are copied into a scratch GlgVector, then the
     * container is walked backward from its end, writing the saved elements in forward order.
     * Example: [a, b, c] is saved as a, b, c; positions 2, 1, 0 then receive a, b, c, giving [c,
     * b, a]. Containers of 0 or 1 elements return at once.
     */
    static void cpReverse(GlgObject cont) {
        int i;
        GlgVector obj_store;
        int size;

        size = (cont.type == 10) ? ((GlgList) cont).size :
                ((GlgDynArray) cont).size;

        if (size <= 1)
            return;

        // The scratch vector has exactly size slots and is filled by index, not through Add.
        obj_store = new GlgVector(3, size);

        if (cont.type == 10)
            ((GlgList) cont).current_index = ((GlgList) cont).start;
        else
            ((GlgDynArray) cont).current_index = -1;

        for (i = 0; i < size; i++) {
            obj_store.array[i] = (cont.type == 10) ?
                    ((GlgList) cont).lsGetElemSetNext() :
                    ((GlgDynArray) cont).array[++((GlgDynArray) cont).current_index];
        }

        // The cursor is placed one past the last element: the list's end node, or index size for
        // an array. The loop steps back before each write, so the first write lands on the last
        // element.
        if (cont.type == 10)
            ((GlgList) cont).current_index = ((GlgList) cont).end;
        else
            ((GlgDynArray) cont).current_index = ((GlgDynArray) cont).size;

        for (i = 0; i < size; i++) {
            if (cont.type == 10)
                ((GlgList) cont).current_index = ((GlgList) cont).current_index.prev;
            else
                --((GlgDynArray) cont).current_index;
            if (cont.type == 10)
                ((GlgList) cont).current_index.data = obj_store.array[i];
            else
                ((GlgDynArray) cont).array[((GlgDynArray) cont).current_index] = obj_store.array[i];
        }
    }


    /**
     * Builds a container of n_dots new data points, each made by GlgDataPoint.dpCreate(z_coord,
     * geom_type, null). cont_type 9 gives a GlgDynArray and 10 a GlgList; any other value is
     * reported through ErrorHandler.
     */
    static GlgObject CreateDefPtArray(int cont_type, int z_coord,
                                      int geom_type, int n_dots) {
        int i;
        GlgObject data_point;
        GlgObject data_ptr = null;

        switch (cont_type) {
            case 9:
                // The array is created with room for n_dots slots, matching the number of Adds
                // that follow.
                data_ptr = new GlgDynArray(6, n_dots, 0);
                break;
            case 10:
                data_ptr = new GlgList(6);
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                break;
        }

        for (i = 0; i < n_dots; i++) {
            data_point = GlgDataPoint.dpCreate(z_coord, geom_type, null);
            ((GlgContainer) data_ptr).Add(data_point, 0, 0, null,
                    null);
        }
        return data_ptr;
    }

    /**
     * Writes unconstr into constraint of each point, or into the data object of type 3 elements. A null
     * array is ignored.
     */
    static void MarkArrayUnconstrained(GlgObject pt_array, int unconstr) {
        int i;
        int size;
        GlgObject obj;

        if (pt_array == null)
            return;

        size = (pt_array.type == 10) ?
                ((GlgList) pt_array).size : ((GlgDynArray) pt_array).size;
        // The cursor is reset, as in every container walk here; the pre-increment form below reads
        // array index 0 first.
        if (pt_array.type == 10)
            ((GlgList) pt_array).current_index = ((GlgList) pt_array).start;
        else
            ((GlgDynArray) pt_array).current_index = -1;

        for (i = 0; i < size; i++) {
            obj = (pt_array.type == 10) ? (GlgObject) ((GlgList) pt_array).lsGetElemSetNext() :
                    (GlgObject) ((GlgDynArray) pt_array).array[++((GlgDynArray) pt_array).current_index];
            // A data point wrapper is replaced by its data_obj before the write.
            if (obj.type == 3)
                obj = ((GlgDataPoint) obj).data_obj;
            // unconstr is narrowed to a byte, so only its low 8 bits are stored.
            obj.constraint = (byte) unconstr;
        }
    }


    /**
     * Stores inv_value and mirrors it into xf_value only when hi_setup is false, then lets an attached
     * xform derive from it. The change notice is sent last so listeners see the final values.
     */
    static void SetInversedValue(GlgObject ptr, double inv_value) {
        ((GlgDDataValue) ptr).value = inv_value;
        if (!ptr.hi_setup)
            ((GlgDDataValue) ptr).xf_value = inv_value;
        if (ptr.xform != null)
            ((GlgXform) ptr.xform).xfInverseDVValue(ptr);
        GlgMessage.msChange(ptr);
    }


    /**
     * Direction of the vector from dat_ptr1 to dat_ptr2 in degrees, using only x and y of each
     * transformed value. acos of the normalized x component gives 0 to 180, and the result is
     * negated when the vector points toward negative y, so results run from -180 to 180.
     * Coincident points return 0. Example: (0,0) to (0,-2) gives acos(0) = 90, negated to -90.
     */
    static double GetFlatAngle(GlgObject dat_ptr1, GlgObject dat_ptr2) {
        double angle;
        double delta_x;
        double delta_y;
        double from_x;
        double from_y;
        double to_x;
        double to_y;

        // A type 2 object is read as GlgGDataValue and anything else as GlgGDataPoint. Both expose
        // a GlgPoint xf_value.
        from_x = (dat_ptr1.type == 2) ?
                ((GlgGDataValue) dat_ptr1).xf_value.x :
                ((GlgGDataPoint) dat_ptr1).xf_value.x;
        from_y = (dat_ptr1.type == 2) ?
                ((GlgGDataValue) dat_ptr1).xf_value.y :
                ((GlgGDataPoint) dat_ptr1).xf_value.y;
        to_x = (dat_ptr2.type == 2) ?
                ((GlgGDataValue) dat_ptr2).xf_value.x :
                ((GlgGDataPoint) dat_ptr2).xf_value.x;
        to_y = (dat_ptr2.type == 2) ?
                ((GlgGDataValue) dat_ptr2).xf_value.y :
                ((GlgGDataPoint) dat_ptr2).xf_value.y;

        delta_x = to_x - from_x;
        delta_y = to_y - from_y;

        // A zero-length vector would divide by zero below, so it is given angle 0 instead.
        if (delta_x * delta_x + delta_y * delta_y == 0.0)
            angle = 0.0;
        else {
            angle = (to_x - from_x) / Math.sqrt(delta_x * delta_x +
                    delta_y * delta_y);
            // The clamp keeps rounding from pushing the ratio just outside [-1, 1], where
            // Math.acos returns NaN.
            if (angle <= -1.0)
                angle = -1.0;
            else if (angle > 1.0)
                angle = 1.0;

            angle = Math.acos(angle);
            if (to_y - from_y < 0.0)
                angle = -angle;
        }
        return ((angle / Math.PI) * 180.0);
    }


    /**
     * Same computation as GetFlatAngle on plain GlgPoints. Example: src (1,1) and dst (2,2) give
     * ratio 1/sqrt(2) and acos of 45 degrees; delta y is positive, so 45 is returned.
     */
    static double GetFlatAngle1(GlgPoint src, GlgPoint dst) {
        double angle;
        double delta_x;
        double delta_y;
        double from_x;
        double from_y;
        double to_x;
        double to_y;

        from_x = src.x;
        from_y = src.y;
        to_x = dst.x;
        to_y = dst.y;

        delta_x = (to_x - from_x);
        delta_y = (to_y - from_y);

        if (delta_x * delta_x + delta_y * delta_y == 0.0)
            angle = 0.0;
        else {
            angle = (to_x - from_x) / Math.sqrt(delta_x * delta_x + delta_y * delta_y);
            if (angle <= -1.0)
                angle = -1.0;
            else if (angle > 1.0)
                angle = 1.0;

            angle = Math.acos(angle);
            if (to_y - from_y < 0.0)
                angle = -angle;
        }
        return (angle / Math.PI) * 180.0;
    }


    /**
     * Cosine of the angle between two 3D vectors, where len1_sq and len2_sq hold squared lengths.
     * Returns 0 when either vector has zero length. Example: (1,0,0) and (1,1,0) give about 0.707.
     */
    static double GetVectorsCos2(GlgPoint point1, GlgPoint point2) {
        double dot;
        double len1_sq;
        double len2_sq;

        len1_sq = point1.x * point1.x + point1.y * point1.y +
                point1.z * point1.z;
        len2_sq = point2.x * point2.x + point2.y * point2.y +
                point2.z * point2.z;
        dot = point1.x * point2.x + point1.y * point2.y +
                point1.z * point2.z;
        // The product of the squared lengths is tested once, so one sqrt gives |a|·|b|. Unlike
        // GetVectorsAngle2, the result is not clamped to [-1, 1].
        return (len1_sq * len2_sq == 0.0) ? 0.0 :
                dot / Math.sqrt(len1_sq * len2_sq);
    }


    /**
     * Unsigned angle in degrees, from 0 to 180, between two 3D vectors taken from the transformed
     * values of ptr1 and ptr2. Type 2 is read as GlgGDataValue and others as GlgGDataPoint. A
     * zero-length vector gives cosine 0 and so 90 degrees. Example: (1,0,0) and (0,1,0) give dot 0
     * and acos(0) = 90.
     */
    static double GetVectorsAngle2(GlgObject ptr1, GlgObject ptr2) {
        double angle;

        double x1;
        double y1;
        double z1;
        double x2;
        double y2;
        double z2;
        double len1_sq;
        double len2_sq;
        double dot;

        x1 = (ptr1.type == 2) ? ((GlgGDataValue) ptr1).xf_value.x :
                ((GlgGDataPoint) ptr1).xf_value.x;
        y1 = (ptr1.type == 2) ? ((GlgGDataValue) ptr1).xf_value.y :
                ((GlgGDataPoint) ptr1).xf_value.y;
        z1 = (ptr1.type == 2) ? ((GlgGDataValue) ptr1).xf_value.z :
                ((GlgGDataPoint) ptr1).xf_value.z;

        x2 = (ptr2.type == 2) ? ((GlgGDataValue) ptr2).xf_value.x :
                ((GlgGDataPoint) ptr2).xf_value.x;
        y2 = (ptr2.type == 2) ? ((GlgGDataValue) ptr2).xf_value.y :
                ((GlgGDataPoint) ptr2).xf_value.y;
        z2 = (ptr2.type == 2) ? ((GlgGDataValue) ptr2).xf_value.z :
                ((GlgGDataPoint) ptr2).xf_value.z;

        len1_sq = x1 * x1 + y1 * y1 + z1 * z1;
        len2_sq = x2 * x2 + y2 * y2 + z2 * z2;
        dot = x1 * x2 + y1 * y2 + z1 * z2;

        angle = (len1_sq * len2_sq == 0.0) ? 0.0 : dot / Math.sqrt(len1_sq * len2_sq);
        // The clamp keeps acos defined when rounding makes the cosine slightly exceed 1 in
        // magnitude.
        if (angle <= -1.0)
            angle = -1.0;
        else if (angle > 1.0)
            angle = 1.0;
        angle = Math.acos(angle);
        return ((angle / Math.PI) * 180.0);
    }


    /**
     * Euclidean distance in the xy plane; z is ignored. Example: (0,0,5) to (3,4,0) gives 5.
     */
    static double GetFlatPointDistance(GlgPoint point1, GlgPoint point2) {
        return (Math.sqrt((point2.x - point1.x) * (point2.x - point1.x) +
                (point2.y - point1.y) * (point2.y - point1.y)));
    }

    /**
     * Reads the GlgPickResolution resource from config_array as a double (resource type 2) and
     * truncates it to int. Returns 0 when the resource is absent.
     */
    static int GetPickDelta() {
        Object value;
        int pick_delta;

        value = GlgResUtil.obGetTypedResourceGen(GlgGlobal.config_array, "GlgPickResolution",
                2, true, false, false);

        if (value != null) {
            // The cast truncates toward zero: 2.9 gives 2 and -1.5 gives -1. The value is copied
            // out before the wrapper is returned to double_array on the next line.
            pick_delta = (int) ((GlgDouble) value).dvalue;
            FreeCacheObject(GlgGlobal.double_array, value);
            ((GlgDouble) value).dvalue = 0.0;
            value = null;
            return pick_delta;
        }
        return 0;
    }


    /**
     * Fills rectangle with a square of half-side pick_delta centered on the event point's
     * transformed xy. A negative pick_delta means the global pick_resolution value is used,
     * truncated to int. Example: point (100, 50) with delta 3 gives p1 (97, 47) and p2 (103, 53).
     * The z of both corners is not touched.
     */
    static void GetPickRectangle(GlgObject event_point, GlgCube rectangle, int pick_delta) {
        if (pick_delta < 0)
            pick_delta = (int) ((GlgDDataValue) GlgGlobal.pick_resolution).value;
        rectangle.p1.x = ((GlgGDataValue) event_point).xf_value.x - pick_delta;
        rectangle.p1.y = ((GlgGDataValue) event_point).xf_value.y - pick_delta;
        rectangle.p2.x = ((GlgGDataValue) event_point).xf_value.x + pick_delta;
        rectangle.p2.y = ((GlgGDataValue) event_point).xf_value.y + pick_delta;
    }


    /**
     * Sends an is-selected query for rectangle and returns the viewport given in the reply
     * (second_obj).
     * Returns null at once when class_level < 3 or is_not_selectable != 0.
     */
    static GlgObject obCreateSelection(GlgObject ptr, GlgCube rectangle,
                                       GlgObject event_vp) {
        GlgIsSelectedMessage query_msg;
        GlgCube selection;
        GlgObject established_vp;

        if (ptr.class_level < 3 || ptr.is_not_selectable != 0)
            return null;

        // When the event came from a different viewport, the rectangle is copied into a cube from
        // cube_array. Each corner is translated from the event viewport's screen into the screen
        // of the object's viewport, so the query is posed in the object's own viewport. The
        // caller's rectangle is never modified.
        established_vp = event_vp;
        if (event_vp != ((GlgViewported) ptr).viewport) {
            selection = (((GlgDynArray) GlgGlobal.cube_array).size == 0 ?
                    new GlgCube() :
                    (GlgCube) GetCacheObjectFast(GlgGlobal.cube_array));

            selection.p1.x = rectangle.p1.x;
            selection.p1.y = rectangle.p1.y;

            selection.p2.x = rectangle.p2.x;
            selection.p2.y = rectangle.p2.y;

            GlgXScreen.scTranslate(((GlgViewport) event_vp).screen,
                    ((GlgViewport) ((GlgViewported) ptr).viewport).screen,
                    selection.p1);
            GlgXScreen.scTranslate(((GlgViewport) event_vp).screen,
                    ((GlgViewport) ((GlgViewported) ptr).viewport).screen,
                    selection.p2);

            established_vp = ((GlgViewported) ptr).viewport;
        } else
            selection = rectangle;
        // Type 23 is the message type requested here; the cast requires NewMessage to produce a
        // GlgIsSelectedMessage for it.
        query_msg = (GlgIsSelectedMessage) GlgUtil.NewMessage(23);
        (query_msg).sel_box = selection;
        (query_msg).first_obj = established_vp;
        ptr.obSendMessage(query_msg);

        // Only the pooled copy goes back to cube_array; the caller's rectangle is not released.
        if ((selection != rectangle) && selection != null) {
            FreeCacheObject(GlgGlobal.cube_array, selection);
            selection.init();
        }
        selection = null;

        // second_obj is read before the message is returned to its type's cache and reinitialized.
        established_vp = query_msg.second_obj;
        if (query_msg != null) {
            FreeCacheObject(GlgGlobal.message_array[query_msg.index],
                    query_msg);
            query_msg.init();
        }
        query_msg = null;
        return established_vp;
    }


    /**
     * Cross product of edges p1 - p0 and p2 - p0, written into normal_vector; returns whether the
     * three points span a plane, judged against 0.001. With normalize true the vector is scaled to
     * unit length when nonzero. Example: p0 (0,0,0), p1 (1,0,0), p2 (0,1,0) give a = 1, d = 1 and
     * the rest 0, so the normal is (0,0,1).
     */
    static boolean GetPlaneNormalVector(GlgPoint p0_pt, GlgPoint p1_pt,
                                        GlgPoint p2_pt, GlgPoint normal_vector,
                                        boolean normalize) {
        double a, b, c;
        double d, e, f;
        double length;

        // a, c and e are the x, y and z components of p1 - p0; b, d and f are those of p2 - p0.
        a = p1_pt.x - p0_pt.x;
        b = p2_pt.x - p0_pt.x;
        c = p1_pt.y - p0_pt.y;
        d = p2_pt.y - p0_pt.y;
        e = p1_pt.z - p0_pt.z;
        f = p2_pt.z - p0_pt.z;

        normal_vector.x = c * f - d * e;
        normal_vector.y = b * e - a * f;
        normal_vector.z = a * d - b * c;


        // Without normalizing, returns true only when at least one component has a magnitude
        // greater than 0.001.
        if (!normalize) return (Math.abs(normal_vector.x) > 0.001 ||
                Math.abs(normal_vector.y) > 0.001 ||
                Math.abs(normal_vector.z) > 0.001);

        length = Math.sqrt(normal_vector.x * normal_vector.x +
                normal_vector.y * normal_vector.y +
                normal_vector.z * normal_vector.z);
        if (length != 0.0) {
            normal_vector.x /= length;
            normal_vector.y /= length;
            normal_vector.z /= length;
        }

        // The threshold applies to the length before normalizing. A tiny nonzero normal is still
        // scaled to unit length but reported as false.
        if (length > 0.001)
            return true;
        else
            return false;
    }


    /**
     * Finds a plane normal for a polygon (type 8 is replaced by its pt_array) from its first three
     * transformed points. While they give no normal, p0 is replaced by the next point if it
     * coincides with p1 or p2, otherwise p1 is, and the test repeats. The loop ends once a normal
     * is found or the array is used up. On failure normal_vector keeps the last cross product,
     * whose components are all within 0.001 of zero. The array needs at least three points.
     */
    static void GetPolygonNormalVector(GlgObject vec_pt,
                                       GlgPoint normal_vector) {
        GlgObject p0;
        GlgObject p1;
        GlgObject p2;
        GlgPoint p0_pt;
        GlgPoint p1_pt;
        GlgPoint p2_pt;
        int point_count;
        boolean stop;

        if (vec_pt.type == 8)
            vec_pt = ((GlgPolygon) vec_pt).pt_array;

        ((GlgDynArray) vec_pt).current_index = -1;
        // The array's own current_index is the read cursor, so this method leaves it on the last
        // point it read.
        p0 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
        p1 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
        p2 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
        p0_pt = ((GlgGDataPoint) p0).xf_value;
        p1_pt = ((GlgGDataPoint) p1).xf_value;
        p2_pt = ((GlgGDataPoint) p2).xf_value;

        point_count = 3;
        for (stop = !GetPlaneNormalVector(p0_pt, p1_pt, p2_pt,
                normal_vector, false);
             stop && point_count < ((GlgDynArray) vec_pt).size;
             stop = (!(GetPlaneNormalVector(p0_pt, p1_pt, p2_pt,
                     normal_vector, false))))
        {
            point_count += 1;
            // Because && binds tighter than ||, this reads as (p0 equals p1) or (p0 equals p2),
            // each within 1e-3 on every axis.
            if ((Math.abs(p0_pt.x - p1_pt.x) < 1.0e-3) &&
                    (Math.abs(p0_pt.y - p1_pt.y) < 1.0e-3) &&
                    (Math.abs(p0_pt.z - p1_pt.z) < 1.0e-3) ||
                    (Math.abs(p0_pt.x - p2_pt.x) < 1.0e-3) &&
                            (Math.abs(p0_pt.y - p2_pt.y) < 1.0e-3) &&
                            (Math.abs(p0_pt.z - p2_pt.z) < 1.0e-3)) {
                p0 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
                p0_pt = ((GlgGDataPoint) p0).xf_value;
            } else {
                p1 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
                p1_pt = ((GlgGDataPoint) p1).xf_value;
            }
        }
    }


    /**
     * Tries FindCircleGen with all six orderings of the points and returns the first nonzero
     * result, or 0 if none succeeds. Its solvability test depends on the differences between
     * consecutive points, so one ordering can fail where another works.
     */
    static int FindCircle(GlgPoint p1_pt, GlgPoint p2_pt,
                          GlgPoint p3_pt, GlgPoint circle_vec) {
        int result;

        if ((result = FindCircleGen(p1_pt, p2_pt, p3_pt,
                circle_vec)) != 0)
            return (result);
        if ((result = FindCircleGen(p1_pt, p3_pt, p2_pt,
                circle_vec)) != 0)
            return (result);
        if ((result = FindCircleGen(p2_pt, p1_pt, p3_pt,
                circle_vec)) != 0)
            return (result);
        if ((result = FindCircleGen(p2_pt, p3_pt, p1_pt,
                circle_vec)) != 0)
            return (result);
        if ((result = FindCircleGen(p3_pt, p1_pt, p2_pt,
                circle_vec)) != 0)
            return (result);
        if ((result = FindCircleGen(p3_pt, p2_pt, p1_pt,
                circle_vec)) != 0)
            return (result);

        return 0;
    }


    /**
     * Fits x² + y² + w·x + v·y + u = 0 through three points in the xy plane. Returns 1 with the
     * center in circle_vec x, y and the radius in z, 2 for the degenerate cases handled below, and
     * 0 when this ordering cannot be solved. Example: (1,0), (0,1), (-1,0) give A1 = 1, A2 = -2, v
     * = w = 0 and pC = 4, so the center is (0,0) with radius 1.
     */
    static int FindCircleGen(GlgPoint p1_pt, GlgPoint p2_pt,
                             GlgPoint p3_pt, GlgPoint circle_vec) {
        double A1, B1, C1, D1;
        double A2, B2, C2, D2;
        double pA, pB, pC, pD;
        double v, w, t;

        A1 = p1_pt.x - p2_pt.x;
        B1 = p2_pt.x - p3_pt.x;
        C1 = p1_pt.y - p2_pt.y;
        D1 = p2_pt.y - p3_pt.y;

        A2 = C1 * B1 - D1 * A1;
        B2 = p1_pt.x * p1_pt.x + p1_pt.y * p1_pt.y;
        C2 = p2_pt.x * p2_pt.x + p2_pt.y * p2_pt.y;
        D2 = p3_pt.x * p3_pt.x + p3_pt.y * p3_pt.y;

        // The general solution divides by A1 and A2, so both must be at least 1e-3 in magnitude.
        if (Math.abs(A1) >= 1.0e-3 && Math.abs(A2) >= 1.0e-3) {
            v = (((C2 - D2) * A1 + (C2 - B2) * B1) / A2);
            w = ((C2 - B2 - v * C1) / A1);

            pA = -w / 2.0;
            pB = -v / 2.0;

            // pC equals w² + v² - 4u with u = -(B2 + w·x1 + v·y1), which is four times the squared
            // radius. A negative value means there is no real circle.
            pC = w * w + v * v - 4 * (-(B2 + w * p1_pt.x + v * p1_pt.y));

            if (pC < 0.0) return (0);
            pD = Math.sqrt(pC) / 2.0;

            circle_vec.x = pA;
            circle_vec.y = pB;
            circle_vec.z = pD;
            return (1);
        }

        // A2 near zero means the points are collinear. If all differences are below 1e-6 the three
        // points coincide, and a zero-radius circle at p1 is returned.
        if (Math.abs(A2) < 1.0e-3) {
            if (Math.abs(A1 - 0.0) < 1.0e-6 && Math.abs(B1 - 0.0) < 1.0e-6 &&
                    Math.abs(C1 - 0.0) < 1.0e-6 && Math.abs(D1 - 0.0) < 1.0e-6) {
                circle_vec.x = p1_pt.x;
                circle_vec.y = p1_pt.y;
                circle_vec.z = 0.0;
                return (2);
            }
            // Otherwise the center is pushed 1e6 times |p1 - p3| away from the midpoint of p1 and
            // p3 along the perpendicular (w, -v). The radius equals that distance, so the midpoint
            // lies exactly on this very large circle.
            v = p1_pt.x - p3_pt.x;
            w = p1_pt.y - p3_pt.y;
            t = Math.sqrt(v * v + w * w);
            circle_vec.x = (p1_pt.x + p3_pt.x) / 2.0;
            circle_vec.y = (p1_pt.y + p3_pt.y) / 2.0;
            circle_vec.x += w / 1.0e-6;
            circle_vec.y += -v / 1.0e-6;
            circle_vec.z = t / 1.0e-6;
            return (2);
        }
        // Reached when A2 is usable but A1 is below 1e-3; FindCircle then tries another ordering.
        return (0);
    }


    /**
     * Same search as GetPolygonNormalVector. Here each point's inner data_obj xf_value is
     * transformed by a matrix reached through the first point's xformed_obj and its obj1, so the
     * normal is found in that matrix's space.
     */
    static void GetPolygonWorldNormalVector(GlgObject vec_pt,
                                            GlgPoint normal_vector) {
        GlgObject p0;
        GlgObject p1;
        GlgObject p2;
        GlgPoint p0_pt;
        GlgPoint p1_pt;
        GlgPoint p2_pt;
        int point_count;
        boolean stop;
        GlgObject obj_matrix;

        // The three working points come from j_point_array when it is not empty and are returned
        // to it at the end, whatever the loop's outcome.
        p0_pt = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ?
                new GlgPoint() :
                (GlgPoint) GetCacheObjectFast(GlgGlobal.j_point_array);
        p1_pt = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ?
                new GlgPoint() :
                (GlgPoint) GetCacheObjectFast(GlgGlobal.j_point_array);
        p2_pt = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ?
                new GlgPoint() :
                (GlgPoint) GetCacheObjectFast(GlgGlobal.j_point_array);


        if (vec_pt.type == 8)
            vec_pt = ((GlgPolygon) vec_pt).pt_array;

        ((GlgDynArray) vec_pt).current_index = -1;
        p0 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
        p1 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
        p2 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];

        // The matrix found through p0 is also applied to every point read later in the loop.
        obj_matrix = ((GlgXform) ((GlgXform) ((GlgXformed) p0).xformed_obj).obj1).matrix;
        ((GlgMatrix) obj_matrix).mtTransformGPoint(((GlgGDataValue) ((GlgDataPoint) p0).data_obj).xf_value, p0_pt);
        ((GlgMatrix) obj_matrix).mtTransformGPoint(((GlgGDataValue) ((GlgDataPoint) p1).data_obj).xf_value, p1_pt);
        ((GlgMatrix) obj_matrix).mtTransformGPoint(((GlgGDataValue) ((GlgDataPoint) p2).data_obj).xf_value, p2_pt);

        point_count = 3;
        for (stop = !GetPlaneNormalVector(p0_pt, p1_pt, p2_pt,
                normal_vector, false);
             stop && point_count < ((GlgDynArray) vec_pt).size;
             stop = (!(GetPlaneNormalVector(p0_pt, p1_pt, p2_pt,
                     normal_vector, false))))
        {
            point_count += 1;
            if ((Math.abs(p0_pt.x - p1_pt.x) < 1.0e-3) &&
                    (Math.abs(p0_pt.y - p1_pt.y) < 1.0e-3) &&
                    (Math.abs(p0_pt.z - p1_pt.z) < 1.0e-3) ||
                    (Math.abs(p0_pt.x - p2_pt.x) < 1.0e-3) &&
                            (Math.abs(p0_pt.y - p2_pt.y) < 1.0e-3) &&
                            (Math.abs(p0_pt.z - p2_pt.z) < 1.0e-3)) {
                p0 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
                ((GlgMatrix) obj_matrix).mtTransformGPoint(((GlgGDataValue) ((GlgDataPoint) p0).data_obj).xf_value, p0_pt);
            } else {
                p1 = (GlgObject) ((GlgDynArray) vec_pt).array[++((GlgDynArray) vec_pt).current_index];
                ((GlgMatrix) obj_matrix).mtTransformGPoint(((GlgGDataValue) ((GlgDataPoint) p1).data_obj).xf_value, p1_pt);
            }
        }

        if (p0_pt != null) {
            FreeCacheObject(GlgGlobal.j_point_array, p0_pt);
            p0_pt.init();
        }
        p0_pt = null;
        if (p1_pt != null) {
            FreeCacheObject(GlgGlobal.j_point_array, p1_pt);
            p1_pt.init();
        }
        p1_pt = null;
        if (p2_pt != null) {
            FreeCacheObject(GlgGlobal.j_point_array, p2_pt);
            p2_pt.init();
        }
        p2_pt = null;
    }


    /**
     * Returns the z where the vertical through (point.x, point.y) meets the polygon's plane, as a
     * GlgDouble from NewDoubleValue. Returns null when the stored normal's z is below 1e-6 in
     * magnitude, that is, when the plane is nearly vertical. The plane A·x + B·y + C·z + D = 0
     * passes through the first point of pt_array. Example: normal (0,0,1) and a first point at z =
     * 5 give D = -5, so z = 5 for any x and y.
     */
    static GlgDouble ProjectPointZ(GlgObject polygon, GlgPoint point) {
        double A;
        double B;
        double C;
        double D;
        GlgPoint n_vec;
        GlgObject pt;

        n_vec = ((GlgPolygon) polygon).normal_vector;
        if (Math.abs(n_vec.z) < 1.0e-6)
            return null;
        pt = (GlgObject) ((GlgDynArray) ((GlgPolygon) polygon).pt_array).array[0];
        A = n_vec.x;
        B = n_vec.y;
        C = n_vec.z;
        D = -A * ((GlgGDataPoint) pt).xf_value.x - B *
                ((GlgGDataPoint) pt).xf_value.y - C *
                ((GlgGDataPoint) pt).xf_value.z;
        return (NewDoubleValue(-(A * point.x + B * point.y + D) / C));
    }


    /**
     * Only containers with class_level equal to 3 change: their visibility is dropped and class_level is set to
     * 0.
     */
    static void cpStripToSimple(GlgObject cont) {
        if (cont.class_level == 3) {
            ((GlgDrawable) cont).visibility = null;
            cont.class_level = 0;
        }
    }


    /**
     * Longest xf_value string among the container's elements, each read as a GlgSDataPoint; an
     * empty container gives 0. Example: "ab", "" and "xyz" give 3.
     */
    static int cpMaxStrLength(GlgObject cont) {
        int i;
        int max_len = 0;
        int len;
        int size;
        GlgObject obj;

        size = (cont.type == 10) ? ((GlgList) cont).size :
                ((GlgDynArray) cont).size;
        if (cont.type == 10)
            ((GlgList) cont).current_index = ((GlgList) cont).start;
        else
            ((GlgDynArray) cont).current_index = -1;
        for (i = 0; i < size; i++) {
            obj = (cont.type == 10) ?
                    (GlgObject) ((GlgList) cont).lsGetElemSetNext() :
                    (GlgObject) ((GlgDynArray) cont).array[++((GlgDynArray) cont).current_index];
            len = ((GlgSDataPoint) obj).xf_value.length();
            max_len = (max_len > len) ? max_len : len;
        }

        return max_len;
    }


    /**
     * Looks obj up with Find first. If it is absent an error is reported and false is returned.
     * Otherwise Delete is called with a null object and 3 as its second argument, and its result
     * is returned.
     */
    static boolean cpDeleteObject(GlgObject filter_ptr,
                                  Object obj) {
        if (((GlgContainer) filter_ptr).Find(obj, 0, 0, null, 0)
                == null) {
            GlgGlobal.ErrorHandler("Can't delete from a group.", true);
            return false;
        }

        return ((GlgContainer) filter_ptr).Delete(null, 3,
                0, null, null);
    }


    /**
     * Matrix of the xform at index 1 of the xformed_obj vector of the viewport's drawn object.
     * This is the object's live matrix, not a copy.
     */
    static GlgObject GetDrawingMatrix(GlgObject viewport) {
        return ((GlgXform) (GlgObject) ((GlgVector) ((GlgXformed)
                ((GlgViewport) viewport).drawn_obj).xformed_obj).array[1]).matrix;
    }


    /**
     * Returns a new inverse made by mtCreateInversed; the drawing matrix itself is left unchanged.
     */
    static GlgObject CreateDrawingInversedMatrix(GlgObject viewport) {
        GlgObject matrix;

        matrix = GetDrawingMatrix(viewport);
        return ((GlgMatrix) matrix).mtCreateInversed();
    }


    /**
     * Maps a shape to the polygon holding its points. Type 8 is returned itself, types 18, 19, 24
     * and 31 return their polygon_obj, and type 30 recurses into its drawn_obj. Null or any other
     * type gives null.
     */
    static GlgObject obPolygon(GlgObject obj) {
        if (obj != null)
            switch (obj.type) {
                case 8:
                    return obj;
                case 18:
                    return ((GlgArc) obj).polygon_obj;
                case 19:
                    return ((GlgParallelogram) obj).polygon_obj;
                case 24:
                    return ((GlgPolyline) obj).polygon_obj;
                case 30:
                    return obPolygon(((GlgEdge) obj).drawn_obj);
                case 31:
                    return ((GlgSpline) obj).polygon_obj;
            }
        return (null);
    }


    /**
     * Sets visibility to 0 or 1, with any nonzero vis_value counting as 1, and returns true only
     * if this changes it. Because both sides are normalized, an old value of 2 and a request of 1
     * count as equal, and no change notice is sent. The change spreads through msChange, or
     * through obChangeUntil(bypass_obj) when a bypass object is given.
     */
    static boolean obSetVisibility(GlgObject graphics_ptr, int vis_value,
                                   GlgObject bypass_obj) {
        GlgObject visibility;
        int old_value;

        if (vis_value != 0) vis_value = 1;

        visibility = ((GlgDataPoint) ((GlgDrawable) graphics_ptr).visibility).data_obj;
        old_value = (int) (((GlgDDataValue) visibility).value);
        if (old_value != 0) old_value = 1;

        if (old_value == vis_value) return false;

        ((GlgDDataValue) visibility).value = vis_value;

        if (bypass_obj == null)
            GlgMessage.msChange(visibility);
        else
            visibility.obChangeUntil(bypass_obj);

        return true;
    }


    /**
     * True only when the GlgCompressFormat string resource (type 1) equals "compressed", ignoring
     * case. An absent resource or any other value gives false.
     */
    static boolean GetCompressFormat() {
        String value_ptr;
        boolean compressed;

        compressed = false;
        value_ptr = (String) GlgResUtil.obGetTypedResourceGen(GlgGlobal.config_array,
                "GlgCompressFormat", 1, true,
                false, false);

        if (value_ptr != null) {
            if (value_ptr.equalsIgnoreCase("compressed")) {
                compressed = true;
            }
        }

        return compressed;
    }


    /**
     * The default 2 is the code SaveFormatToString names "ASCII". A GlgSaveFormat resource of
     * "binary", in any case, selects 1.
     */
    static int GetSaveFormat() {
        String value_ptr;
        int format;

        format = 2;
        value_ptr = (String) GlgResUtil.obGetTypedResourceGen(GlgGlobal.config_array,
                "GlgSaveFormat", 1, true,
                false, false);
        if (value_ptr != null) {
            if (value_ptr.equalsIgnoreCase("binary")) {
                format = 1;
            }
        }

        return format;
    }


    /**
     * Matching is case-sensitive, unlike GetSaveFormat, so "ascii" does not match and yields 0, as
     * does any other unknown string.
     */
    static int StringToSaveFormat(String value, int def_format) {
        if (value.equals("ASCII"))
            return 2;
        else if (value.equals("BINARY"))
            return 1;
        else if (value.equals("EXTENDED"))
            return 5;
        else
            return 0;
    }

    /**
     * Inverse of StringToSaveFormat for the codes 2, 1 and 5. Any other code is reported and gives
     * null.
     */
    static String SaveFormatToString(int format) {
        switch (format) {
            case 2:
                return "ASCII";
            case 1:
                return "BINARY";
            case 5:
                return "EXTENDED";
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                return null;
        }
    }

    /**
     * Accepts only save formats 1 and 2. A version above GlgStream.save_version is rejected.
     * Version 22 passes only in format 1, and any other version not above save_version passes.
     * Example: version 22 fails with format 2 and passes with format 1. A rejected version reports
     * the mismatch error and returns false.
     */
    static boolean CheckSavedVersion(int save_format, int version) {
        boolean result = false;

        if (save_format != 1 && save_format != 2) {
            GlgGlobal.ErrorHandler("Only BINARY and ASCII save formats are supported for Java.", false);
            return (false);
        }

        if (version <= GlgStream.save_version) {
            switch (version) {
                case 22:
                    if (save_format != 2)
                        result = true;
                    break;
                default:
                    result = true;
                    break;
            }
        }

        if (!result)
            GlgGlobal.ErrorHandler("Versions mismatch. Use EXTENDED format to import files into the older versions, then save using the ASCII format.", false);
        return (result);
    }


    /**
     * Runs hierarchy setup (msHISetup) only if obj is not yet set up, then always runs msDISetup.
     * Returns whether obj was already set up. Callers such as CreateXformMatrix use a false result
     * to undo the setup with obSoftResetLong(false).
     */
    static boolean SetupObject(GlgObject obj) {
        boolean result;

        result = true;
        if (obj.hi_setup == false) {
            result = false;
            GlgMessage.msHISetup(obj);
        }

        GlgMessage.msDISetup(obj);
        return (result);
    }


    /**
     * Sets up xform only long enough to read its matrix, then soft-resets it if it was not set up
     * before. The returned matrix belongs to the xform; it is not a copy.
     */
    static GlgObject CreateXformMatrix(GlgObject xform) {
        GlgObject matrix;
        boolean was_setup;

        was_setup = SetupObject(xform);
        matrix = ((GlgXform) xform).matrix;

        if (!was_setup)
            xform.obSoftResetLong(false);

        return (matrix);
    }


    /**
     * Picks the matrix for the coordinate system chosen by coord_system. 1 returns the screen
     * matrix and 2 the drawing matrix of src_obj directly. 3 uses obj_at_coords as the anchor, and
     * 4 keeps obj_at_anchor but returns the drawing area's drawing matrix when the anchor is type
     * 11. After that, the anchor's type decides the result.
     */
    static GlgObject CreateObjectDrawingMatrix(GlgObject src_obj,
                                               GlgObject obj_at_anchor,
                                               GlgObject obj_at_coords,
                                               int coord_system) {
        GlgObject src_parent;
        GlgObject parent_matrix;
        GlgObject dst_matrix;

        switch (coord_system) {
            case 1:
                return (GetScreenMatrix(src_obj));
            case 2:
                return (GetDrawingMatrix(src_obj));
            case 3:
                obj_at_anchor = obj_at_coords;
                break;
            case 4:
                if (obj_at_anchor.type == 11)
                    return (GetDrawingMatrix(GlgGlobal.drawing_area_vp));
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                break;
        }

        // With no anchor, an error is reported and the result falls back to the drawing matrix of
        // src_obj, or of the drawing area viewport if src_obj is also null.
        if (obj_at_anchor == null) {
            GlgGlobal.ErrorHandler("No object for obj/parent coord. system.", true);
            if (src_obj == null)
                src_obj = GlgGlobal.drawing_area_vp;
            return (GetDrawingMatrix(src_obj));
        }

        switch (obj_at_anchor.type) {
            // For type 2 the parent xform is read from obj_at_coords, not from the anchor; when
            // there is none, the drawing matrix is found by recursing with system 2. When the
            // anchor has its own xform, CreateMatrix(18, ...) combines that xform's matrix with
            // the parent matrix; otherwise the parent matrix is returned unchanged.
            case 2:
                src_parent = ((GlgXformed) obj_at_coords).xformed_obj;
                if (src_parent != null)
                    parent_matrix = ((GlgXform) src_parent).matrix;
                else {
                    if (src_obj == null) src_obj = GlgGlobal.drawing_area_vp;
                    parent_matrix = CreateObjectDrawingMatrix(src_obj, null, null,
                            2);
                }

                if (obj_at_anchor.xform != null)
                    dst_matrix = GlgMatrix.CreateMatrix(18,
                            ((GlgXform) obj_at_anchor.xform).matrix, parent_matrix, null);
                else
                    dst_matrix = parent_matrix;
                break;
            case 3:
                src_parent = ((GlgXformed) obj_at_anchor).xformed_obj;
                if (src_parent != null)
                    dst_matrix = ((GlgXform) src_parent).matrix;
                else {
                    if (src_obj == null) src_obj = GlgGlobal.drawing_area_vp;
                    dst_matrix = CreateObjectDrawingMatrix(src_obj, null, null,
                            2);
                }
                break;
            default:
                // Any other type uses the second xform of the anchor's xformed_obj vector, as
                // GetDrawingMatrix does for a viewport.
                dst_matrix = (GlgObject) ((GlgVector)
                        ((GlgXformed) obj_at_anchor).xformed_obj).array[1];
                dst_matrix = ((GlgXform) dst_matrix).matrix;

        }

        return (dst_matrix);
    }


    /**
     * Inverse of the matrix chosen by CreateObjectDrawingMatrix. Its users in this class release
     * it to matrix_array.
     */
    static GlgObject CreateObjectInversedMatrix(GlgObject src_obj,
                                                GlgObject obj_at_anchor,
                                                GlgObject obj_at_coords,
                                                int coord_system) {
        GlgObject matrix;

        matrix = CreateObjectDrawingMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);
        return ((GlgMatrix) matrix).mtCreateInversed();
    }


    /**
     * Converts the point's transformed position back into the chosen coordinate system and stores
     * it as the data object's value. The point's own xf_value is left as it was.
     */
    static void ScreenPointToPoint(GlgObject point_obj,
                                   GlgObject src_obj,
                                   GlgObject obj_at_anchor, GlgObject obj_at_coords,
                                   int coord_system) {
        GlgMatrix matrix;
        GlgPoint old_value;
        GlgPoint new_value;

        old_value = ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ?
                new GlgPoint() :
                (GlgPoint) GetCacheObjectFast(GlgGlobal.j_point_array);
        matrix = (GlgMatrix) CreateObjectInversedMatrix(
                src_obj, obj_at_anchor, obj_at_coords, coord_system);

        // new_value is the same object as old_value, so the copy at the end restores the saved
        // position.
        old_value.CopyFrom(((GlgGDataPoint) point_obj).xf_value);
        new_value = old_value;

        ((GlgGDataValue) ((GlgDataPoint) point_obj).data_obj).xf_value.CopyFrom(((GlgGDataPoint) point_obj).xf_value);

        // The next line takes the converted result from point_obj's xf_value, which is why the
        // original was saved above.
        matrix.mtTransformGData(point_obj);
        ((GlgGDataValue) ((GlgDataPoint) point_obj).data_obj).value.CopyFrom(((GlgGDataPoint) point_obj).xf_value);

        ((GlgGDataPoint) point_obj).xf_value.CopyFrom(new_value);

        if (old_value != null) {
            FreeCacheObject(GlgGlobal.j_point_array, old_value);
            old_value.init();
        }
        old_value = null;
        // The inverse was made here, so it goes back to matrix_array, unlike the drawing matrices
        // that are used in place.
        if (matrix != null) {
            FreeCacheObject(GlgGlobal.matrix_array, matrix);
            matrix.init();
        }
        matrix = null;
    }


    /**
     * When the data object has no xform, its xf_value is first synced from value so that the
     * matrix transforms the current value. A data object with its own xform must already be set
     * up, or an error is reported. The matrix is not released, because CreateObjectDrawingMatrix
     * can return an object's own matrix.
     */
    static void PointToScreenPoint(GlgObject point_obj,
                                   GlgObject src_obj,
                                   GlgObject obj_at_anchor, GlgObject obj_at_coords,
                                   int coord_system) {
        GlgObject matrix;
        GlgObject point_data;

        matrix = CreateObjectDrawingMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);
        point_data = ((GlgDataPoint) point_obj).data_obj;

        if (point_data.xform == null)
            ((GlgGDataValue) point_data).xf_value.CopyFrom(((GlgGDataValue) point_data).value);

        else {
            if (point_data.di_setup == false)
                GlgGlobal.ErrorHandler("Shared point is not set.", true);
        }

        ((GlgMatrix) matrix).mtTransformGData(point_obj);
    }

    /**
     * coord_system 0 means no conversion, so point is copied as it is. Otherwise the new inverse
     * maps point into xf_point and is then released.
     */
    static void ScreenPointToPoint(GlgObject src_obj, GlgObject obj_at_anchor,
                                   GlgObject obj_at_coords, int coord_system,
                                   GlgPoint point, GlgPoint xf_point) {
        GlgMatrix doc_matrix;

        if (coord_system == 0) {
            xf_point.CopyFrom(point);
            return;
        }

        doc_matrix = (GlgMatrix) CreateObjectInversedMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);
        doc_matrix.mtTransformGPoint(point, xf_point);

        if (doc_matrix != null) {
            FreeCacheObject(GlgGlobal.matrix_array, doc_matrix);
            doc_matrix.init();
        }
        doc_matrix = null;
    }


    /**
     * Forward counterpart of the method above. The drawing matrix is used in place and not
     * released.
     */
    static void PointToScreenPoint(GlgObject src_obj, GlgObject obj_at_anchor,
                                   GlgObject obj_at_coords, int coord_system,
                                   GlgPoint xf_point, GlgPoint point) {
        GlgMatrix doc_matrix;

        if (coord_system == 0) {
            point.CopyFrom(xf_point);
            return;
        }

        doc_matrix = (GlgMatrix) CreateObjectDrawingMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);
        doc_matrix.mtTransformGPoint(xf_point, point);
    }

    /**
     * Matrix of the xform on the viewport's screen, read live.
     */
    static GlgObject GetScreenMatrix(GlgObject vp) {
        return ((GlgXform) ((GlgScreen) ((GlgViewport) vp).screen).xform).matrix;
    }


    /**
     * New inverse of the screen matrix; the screen matrix itself is unchanged.
     */
    static GlgObject CreateScreenInversedMatrix(GlgObject vp) {
        GlgObject matrix;

        matrix = GetScreenMatrix(vp);
        return ((GlgMatrix) matrix).mtCreateInversed();
    }


    /**
     * Normalizes the global ps_layout so that p1 holds the smaller and p2 the larger coordinate on
     * each axis, and writes it back. It then maps -1000..1000 to 0..1 and fills output_layout with
     * an origin and a size, with y flipped. Example: x from -1000 to 0 and y from 0 to 1000 become
     * 0..0.5 and 0.5..1, so output p1 = (0, 0) and p2 = (0.5, 0.5).
     */
    static void GetPrintInfo(GlgCube output_layout) {
        GlgCube ps_layout;

        ps_layout = ((GlgDynArray) GlgGlobal.cube_array).size == 0 ?
                new GlgCube() :
                (GlgCube) GetCacheObjectFast(GlgGlobal.cube_array);
        if (GlgGlobal.ps_layout.p1.x < GlgGlobal.ps_layout.p2.x) {
            ps_layout.p1.x = GlgGlobal.ps_layout.p1.x;
            ps_layout.p2.x = GlgGlobal.ps_layout.p2.x;
        } else {
            ps_layout.p1.x = GlgGlobal.ps_layout.p2.x;
            ps_layout.p2.x = GlgGlobal.ps_layout.p1.x;
        }

        if (GlgGlobal.ps_layout.p1.y < GlgGlobal.ps_layout.p2.y) {
            ps_layout.p1.y = GlgGlobal.ps_layout.p1.y;
            ps_layout.p2.y = GlgGlobal.ps_layout.p2.y;
        } else {
            ps_layout.p1.y = GlgGlobal.ps_layout.p2.y;
            ps_layout.p2.y = GlgGlobal.ps_layout.p1.y;
        }

        GlgGlobal.ps_layout.p1.CopyFrom(ps_layout.p1);
        GlgGlobal.ps_layout.p2.CopyFrom(ps_layout.p2);

        // The constants are int, but the coordinates are double, so the division is still floating
        // point.
        ps_layout.p1.x = (ps_layout.p1.x + 1000) / 2000;
        ps_layout.p2.x = (ps_layout.p2.x + 1000) / 2000;
        ps_layout.p1.y = (ps_layout.p1.y + 1000.0) / 2000.0;
        ps_layout.p2.y = (ps_layout.p2.y + 1000.0) / 2000.0;

        output_layout.p1.x = ps_layout.p1.x;
        output_layout.p1.y = 1 - ps_layout.p2.y;
        // output p2 holds width and height, not a second corner. p1.y is 1 minus the upper edge.
        output_layout.p2.x = ps_layout.p2.x - ps_layout.p1.x;
        output_layout.p2.y = ps_layout.p2.y - ps_layout.p1.y;

        if (ps_layout != null) {
            FreeCacheObject(GlgGlobal.cube_array, ps_layout);
            ps_layout.init();
        }
        ps_layout = null;
    }


    /**
     * With a data_id, the viewport resource of that name (type 4) under viewport is used instead.
     * A failed lookup or a null viewport does nothing. Otherwise the screen's was_mapped_once flag
     * is set to persistent_state.
     */
    static void SetInitialSizePersistent(GlgObject viewport, String data_id,
                                         boolean persistent_state) {
        GlgObject screen;

        if (data_id != null) {
            viewport = (GlgObject) GlgResUtil.obGetTypedResourceGen(viewport, data_id,
                    4, true, false, false);
        }

        if (viewport != null) {
            screen = ((GlgViewport) viewport).screen;
            ((GlgScreen) screen).was_mapped_once = persistent_state;
        }
    }


    /**
     * Attaches xform to ptr. With no existing xform, xform simply becomes ptr's xform. Otherwise
     * system 0 places xform after the existing one and system 1 before it, either in a new type 18
     * node or, when merging, by multiplying its matrix into a type 5 xform already in the chain.
     */
    static void obAddXform(GlgObject ptr, GlgObject xform,
                           int coord_system, boolean try_merge) {
        GlgObject top_xform;

        // The caller's try_merge is only a request. It is replaced by the answer from
        // obAddXformMerging, so merging happens only when the chain has a compatible type 5 end.
        if (try_merge)
            try_merge = obAddXformMerging(ptr,
                    ((GlgXform) xform).type,
                    ((GlgXform) xform).special,
                    coord_system);

        top_xform = ptr.xform;
        if (top_xform != null) {
            switch (coord_system) {
                case 0:
                    // System 0 folds xform's matrix into the top of the chain: the top xform
                    // itself if it is type 5, else the xform reached through obj2 by FindTopXform.
                    if (!try_merge)
                        ptr.xform =
                                (GlgObject) new GlgXform(1,
                                        18,
                                        top_xform, xform);
                    else if (((GlgXform) top_xform).type == 5)
                        FillFirstMatrixWithConcat(((GlgXform) top_xform).obj1,
                                ((GlgXform) xform).obj1);
                    else
                        FillFirstMatrixWithConcat(
                                ((GlgXform) FindTopXform(top_xform)).obj1,
                                ((GlgXform) xform).obj1);
                    break;
                case 1:
                    // System 1 folds into the bottom instead, reached through obj1 by
                    // FindBottomXform, with xform's matrix as the first factor.
                    if (!try_merge)
                        ptr.xform =
                                (GlgObject) new GlgXform(1,
                                        18,
                                        xform, top_xform);
                    else if (((GlgXform) top_xform).type == 5)
                        FillSecondMatrixWithConcat(((GlgXform) xform).obj1,
                                ((GlgXform) top_xform).obj1);
                    else {
                        top_xform = FindBottomXform(top_xform);
                        FillSecondMatrixWithConcat(((GlgXform) xform).obj1,
                                ((GlgXform) top_xform).obj1);
                    }
                    break;
                default:
                    GlgGlobal.ErrorHandler("Invalid default case.", true);
                    break;
            }
        } else
            ptr.xform = xform;
    }


    /**
     * Decides whether a new xform of xform_type with special flag xf_special can be merged into
     * ptr's existing xform. Only type 5 merges, and only into a type 5 xform with the same special
     * flag: the top xform itself or, for a type 18 chain, the end found for coord_system. No
     * existing xform, or any other type, gives false.
     */
    static boolean obAddXformMerging(GlgObject ptr, int xform_type,
                                     boolean xf_special, int coord_system) {
        GlgObject top_xform;

        if (xform_type == 5) {
            top_xform = ptr.xform;
            if (top_xform != null) {
                if (((GlgXform) top_xform).type != 5 &&
                        ((GlgXform) top_xform).type != 18)
                    return false;

                if (((GlgXform) top_xform).type == 5) {
                    if (((GlgXform) top_xform).special != xf_special)
                        return false;
                    return true;
                }

                switch (coord_system) {
                    case 0:
                        top_xform = FindTopXform(top_xform);
                        break;
                    case 1:
                        top_xform = FindBottomXform(top_xform);
                        break;
                    default:
                        GlgGlobal.ErrorHandler("Invalid default case.", true);
                        break;
                }

                if (((GlgXform) top_xform).type != 5 ||
                        (((GlgXform) top_xform).special != xf_special))
                    return false;
            } else
                return false;
        } else
            return false;

        return true;
    }


    /**
     * Follows obj2 through type 18 nodes and returns the first node of another type, or null if
     * the chain runs out. Example: a type 18 node whose obj2 is another type 18 node whose obj2 is
     * a type 5 xform returns that type 5 xform.
     */
    static GlgObject FindTopXform(GlgObject ptr) {
        for (; ptr != null && (((GlgXform) ptr).type ==
                18);
             ptr = ((GlgXform) ptr).obj2)
            ;
        return ptr;
    }


    /**
     * Mirror of FindTopXform that follows obj1.
     */
    static GlgObject FindBottomXform(GlgObject ptr) {
        for (; ptr != null && ((GlgXform) ptr).type == 18;
             ptr = ((GlgXform) ptr).obj1)
            ;
        return ptr;
    }


    /**
     * Replaces to_matrix with the product CreateMatrix(18, to_matrix, from_matrix) and sends a
     * change notice. The temporary product goes back to matrix_array; from_matrix is unchanged.
     */
    static void FillFirstMatrixWithConcat(GlgObject to_matrix,
                                          GlgObject from_matrix) {
        GlgMatrix new_matrix;

        new_matrix =
                (GlgMatrix.CreateMatrix(18,
                        to_matrix, from_matrix, null));
        ((GlgMatrix) to_matrix).CopyMatrix(new_matrix);

        GlgMessage.msChange(to_matrix);

        if (new_matrix != null) {
            FreeCacheObject(GlgGlobal.matrix_array, new_matrix);
            new_matrix.init();
        }
        new_matrix = null;
    }

    /**
     * Same product with the same factor order, but the result is stored into from_matrix, and
     * to_matrix is unchanged. The two helpers differ only in which argument receives the product.
     */
    static void FillSecondMatrixWithConcat(GlgObject to_matrix,
                                           GlgObject from_matrix) {
        GlgMatrix new_matrix;

        new_matrix =
                (GlgMatrix.CreateMatrix(18,
                        to_matrix, from_matrix, null));
        ((GlgMatrix) from_matrix).CopyMatrix(new_matrix);
        GlgMessage.msChange(from_matrix);

        if (new_matrix != null) {
            FreeCacheObject(GlgGlobal.matrix_array, new_matrix);
            new_matrix.init();
        }
        new_matrix = null;
    }

    /**
     * Systems 3 and 4 need no conversion, so xform is returned as it is. For 0, 1 and 2 it is
     * converted to screen terms in its own system and then from screen terms into system 3.
     */
    static GlgObject XformToObjectDrawingXform(GlgObject xform,
                                               GlgObject src_obj,
                                               GlgObject obj_at_anchor,
                                               GlgObject obj_at_coords,
                                               int coord_system) {
        switch (coord_system) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                return (xform);
            case 4:
                return xform;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                break;
        }

        /* For other coords do a bit more work. */
        return (ScreenXformToXform(
                XformToScreenXform(xform, src_obj, obj_at_anchor, obj_at_coords,
                        coord_system), src_obj, obj_at_anchor, obj_at_coords,
                3));
    }


    /**
     * Returns a type 5 xform holding one matrix equivalent to xform. A type 5 xform is returned
     * itself, not copied. Any other xform is set up, its matrix is cloned with obCloneTop(2, ...)
     * and wrapped, and the setup is undone if this call did it.
     */
    static GlgObject CreateXformMatrixXform(GlgObject xform) {
        GlgXform matrix_xform;
        GlgObject new_matrix;
        boolean was_setup;

        if (((GlgXform) xform).type == 5)
            matrix_xform = (GlgXform) xform;
        else {
            was_setup = SetupObject(xform);

            new_matrix = ((GlgXform) xform).matrix == null ? null :
                    ((GlgXform) xform).matrix.obCloneTop(2, null);
            matrix_xform =
                    new GlgXform(1,
                            5, new_matrix,
                            null);

            if (!was_setup)
                xform.obSoftResetLong(false);
        }
        return ((GlgObject) matrix_xform);
    }

    /**
     * Collapses xform into a single-matrix xform and applies it through AddXform.
     */
    static boolean AddMatrixXform(GlgObject xform,
                                  GlgObject src_obj, GlgObject obj_at_anchor,
                                  int coord_system, boolean test_only) {
        return (AddXform(CreateXformMatrixXform(xform),
                src_obj, obj_at_anchor, coord_system, test_only));
    }


    /**
     * Applies xform to src_obj in the given coordinate system. Returns true when a new xform was
     * attached, and false when it was merged into an existing matrix or absorbed into a
     * reference's origin and matrix.
     */
    static boolean AddXform(GlgObject xform, GlgObject src_obj,
                            GlgObject obj_at_anchor, int coord_system,
                            boolean test_only) {
        GlgObject doc_xform;
        boolean top_coord;
        boolean try_merge;
        GlgObject ob;
        GlgPoint old_pos;
        GlgObject parent;

        // System 4 merges at the bottom of the chain (obAddXform system 1); all others merge at
        // the top (system 0).
        top_coord = false;
        switch (coord_system) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                top_coord = true;
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                break;
        }

        ob = GlgGlobal.selected_object;

        if (((GlgXform) xform).type == 5 &&
                src_obj.type == 1) {
            doc_xform = XformToScreenXform(xform, GlgGlobal.drawing_area_vp,
                    src_obj, obj_at_anchor,
                    coord_system);

            old_pos = (((GlgDynArray) GlgGlobal.j_point_array).size == 0 ?
                    new GlgPoint() :
                    (GlgPoint) GetCacheObjectFast(GlgGlobal.j_point_array));
            ob = ((GlgReference) src_obj).point_obj;
            old_pos.CopyFrom(((GlgGDataValue) ((GlgDataPoint) ob).data_obj).xf_value);
            // A type 5 xform on a type 1 object moves its point_obj, then partially re-sets it up
            // under its parent so that its xf_value shows the move before the difference is
            // measured.
            ScreenXformPoint(ob, doc_xform, null);

            GlgHUtil.obPartialDISetup(ob, GlgHUtil.obGetParent(ob));

            ((GlgGDataValue) ((GlgDataPoint) ((GlgReference) src_obj).coord_origin_obj).data_obj).value.x
                    += old_pos.x - ((GlgGDataValue) ((GlgDataPoint) ob).data_obj).xf_value.x;
            ((GlgGDataValue) ((GlgDataPoint) ((GlgReference) src_obj).coord_origin_obj).data_obj).value.y
                    += old_pos.y - ((GlgGDataValue) ((GlgDataPoint) ob).data_obj).xf_value.y;
            ((GlgGDataValue) ((GlgDataPoint) ((GlgReference) src_obj).coord_origin_obj).data_obj).value.z
                    += old_pos.z - ((GlgGDataValue) ((GlgDataPoint) ob).data_obj).xf_value.z;

            // The coord origin moves by old position minus new position, opposite to the point.
            // Example: a point moved from (0,0,0) to (5,0,0) lowers the origin's x by 5. The rest
            // of the xform is then folded into the matrix of src_obj's own xform.
            GlgMessage.msChange(((GlgDataPoint) ((GlgReference) src_obj).coord_origin_obj).data_obj);

            if (old_pos != null) {
                FreeCacheObject(GlgGlobal.j_point_array, old_pos);
                old_pos.init();
            }
            old_pos = null;

            doc_xform = ScreenXformToXform(doc_xform, GlgGlobal.drawing_area_vp,
                    ((GlgReference) src_obj).holder_obj, src_obj, 4);
            FillSecondMatrixWithConcat(((GlgXform) doc_xform).obj1,
                    ((GlgXform) ((GlgReference) src_obj).xform).obj1);
            return false;
        } else {
            doc_xform = XformToObjectDrawingXform(xform,
                    GlgGlobal.drawing_area_vp, src_obj,
                    obj_at_anchor,
                    coord_system);

            // test_only marks the converted xform special, so it merges only with an existing
            // xform whose special flag matches.
            if (test_only)
                ((GlgXform) doc_xform).special = true;
            try_merge = obAddXformMerging(src_obj, ((GlgXform) doc_xform).type,
                    ((GlgXform) doc_xform).special,
                    top_coord ? 1 : 0);
            if (try_merge) {
                obAddXform(src_obj, doc_xform, top_coord ? 1 : 0, try_merge);
                return false;
            } else {
                GlgMessage.msChange(src_obj);

                switch (src_obj.type) {
                    // A type 2 data value with an xform has that xform reset first, so the setup
                    // after the addition starts from a clean state.
                    case 2:
                        if (src_obj.xform != null)
                            GlgHUtil.obResetFromParent(src_obj.xform, src_obj);
                        obAddXform(src_obj, doc_xform, top_coord ? 1 : 0,
                                try_merge);
                        GlgHUtil.obPartialSetup(src_obj.xform, src_obj);
                        break;
                    default:
                        // When src_obj is the drawn object of a type 13 anchor, the anchor is
                        // reset and set up again under its own parent. Otherwise src_obj itself is
                        // reset and set up under obj_at_anchor.
                        if ((obj_at_anchor != null) &&
                                obj_at_anchor.type == 13 &&
                                (src_obj == ((GlgViewport) obj_at_anchor).drawn_obj)) {
                            parent = GlgHUtil.obGetParent(obj_at_anchor);
                            obj_at_anchor.obSoftResetLong(false);
                            obAddXform(src_obj, doc_xform, top_coord ? 1 : 0,
                                    try_merge);
                            GlgHUtil.obPartialSetup(obj_at_anchor, parent);
                        } else {
                            src_obj.obSoftResetLong(false);
                            obAddXform(src_obj, doc_xform, top_coord ? 1 : 0,
                                    try_merge);
                            GlgHUtil.obPartialSetup(src_obj, obj_at_anchor);
                        }
                        break;
                }
            }
        }
        return (true);
    }


    /**
     * Applies obj's xform by moving geometry. obj is read as a GlgXform, and its matrix is cloned
     * into a type 5 xform. That xform is converted to screen terms in the viewport of src_obj, or
     * of obj_at_anchor when src_obj is type 2, and pushed through ref_obj by
     * ScreenXformObjectRecursive.
     */
    static void ScreenXformObject(GlgObject obj, GlgObject src_obj,
                                  GlgObject obj_at_anchor, int coord_system) {
        GlgObject obj_matrix;
        GlgObject xform;
        GlgObject doc_xform;
        GlgObject ref_obj;
        GlgObject doc_ref_xform;
        GlgObject vp;
        boolean was_setup;
        GlgObject dup_points;

        // The setup is there only so a current matrix can be read; it is undone below if obj was
        // not set up before.
        was_setup = SetupObject(obj);
        obj_matrix = ((GlgXform) obj).matrix == null ? null :
                ((GlgXform) obj).matrix.obCloneTop(2, null);
        xform = (GlgObject) new GlgXform(1, 5,
                obj_matrix, null);
        if (!was_setup)
            obj.obSoftResetLong(false);

        vp = (src_obj.type == 2) ?
                GlgViewport.obGetViewport(obj_at_anchor) :
                GlgViewport.obGetViewport(src_obj);
        doc_xform = XformToScreenXform(xform,
                vp, src_obj, obj_at_anchor,
                coord_system);

        // doc_xform is set up so its matrix is valid during the walk. It is soft-reset afterwards
        // whatever was_setup holds.
        was_setup = SetupObject(doc_xform);
        // doc_ref_xform combines doc_xform with the inverse of the anchor's system-4 matrix. It is
        // released to matrix_array once the walk ends.
        doc_ref_xform = CreateAppliedXform(doc_xform, src_obj, obj_at_anchor);

        ref_obj = (src_obj.type != 2) ? src_obj : obj_at_anchor;
        ScreenXformObjectRecursive(ref_obj, doc_xform, doc_ref_xform);

        if (doc_ref_xform != null) {
            FreeCacheObject(GlgGlobal.matrix_array, doc_ref_xform);
            ((GlgMatrix) doc_ref_xform).init();
        }
        doc_ref_xform = null;

        doc_xform.obSoftResetLong(false);

        // Clears the visited flag that ScreenXformObjectPoints sets on every control point, so the
        // next transform treats them as not yet moved.
        dup_points = ref_obj.obCPCreate();
        if (dup_points == null) return;

        int i;
        int size;

        size = (dup_points.type == 10) ? ((GlgList) dup_points).size :
                ((GlgDynArray) dup_points).size;
        for (i = 0; i < size; i++) {
            ((GlgDataPoint) (((GlgDynArray) dup_points).array[i])).data_obj.visited = false;
        }
    }


    /**
     * Objects with xform_mt set take a whole-object matrix xform instead of having their points moved.
     */
    static void ScreenXformObjectRecursive(GlgObject obj, GlgObject doc_xform,
                                           GlgObject doc_ref_xform) {
        GlgObject matrix;
        GlgListNode index = null;
        int dindex = 0;
        int size;
        int i;
        GlgObject next_obj;

        if (obj.xform_mt) {
            AddMatrixXform(doc_xform == null ? null : doc_xform.obCloneTop(1, null),
                    obj, GlgHUtil.obGetParent(obj), 0, false);
            return;
        }

        switch (obj.type) {
            case 3:
                // A data point is moved directly.
                ScreenXformPoint(obj, doc_xform, doc_ref_xform);
                break;
            case 1:
            // Types 1 and 18: if the matrix is only a translation (within 1e-6), the points are
            // moved. Any other matrix is attached to the object as a cloned matrix xform through
            // AddMatrixXform.
            case 18:
                matrix = ((GlgXform) doc_xform).matrix;
                if (!((GlgMatrix) matrix).mtIsTranslate(1.0e-6))
                    AddMatrixXform(doc_xform == null ? null : doc_xform.obCloneTop(1, null),
                            obj, GlgHUtil.obGetParent(obj), 0, false);
                else
                    ScreenXformObjectPoints(obj, doc_xform, doc_ref_xform);
                break;
            case 10:
            case 9:
                if (obj.type == 10)
                    ((GlgList) obj).current_index = ((GlgList) obj).start;
                else
                    ((GlgDynArray) obj).current_index = -1;

                // The cursor is saved after each read and restored before the next, because the
                // recursive call can move this container's current_index.
                if (obj.type == 9)
                    dindex = ((GlgDynArray) obj).current_index;
                else
                    index = ((GlgList) obj).current_index;

                size = (obj.type == 10) ? ((GlgList) obj).size :
                        ((GlgDynArray) obj).size;
                for (i = 0; i < size; i++) {
                    if (obj.type == 9)
                        ((GlgDynArray) obj).current_index = dindex;
                    else
                        ((GlgList) obj).current_index = index;
                    next_obj = (obj.type == 10) ?
                            (GlgObject) ((GlgList) obj).lsGetElemSetNext() :
                            (GlgObject) ((GlgDynArray) obj).array[++((GlgDynArray) obj).current_index];
                    if (obj.type == 9)
                        dindex = ((GlgDynArray) obj).current_index;
                    else
                        index = ((GlgList) obj).current_index;

                    // A child with its own xform needs an applied matrix relative to this
                    // container. That matrix is built for the child and released after the
                    // recursion.
                    if (next_obj.xform != null) {
                        GlgObject new_xf = CreateAppliedXform(doc_xform, next_obj,
                                obj);
                        ScreenXformObjectRecursive(next_obj, doc_xform, new_xf);
                        if (new_xf != null) {
                            FreeCacheObject(GlgGlobal.matrix_array, new_xf);
                            ((GlgMatrix) new_xf).init();
                        }
                        new_xf = null;
                    } else
                        ScreenXformObjectRecursive(next_obj, doc_xform, doc_ref_xform);
                }
                break;
            default:
                ScreenXformObjectPoints(obj, doc_xform, doc_ref_xform);
                break;
        }
    }


    /**
     * Product of xform's matrix with the inverse of the system-4 matrix that has src_obj as anchor
     * and obj_at_anchor as coordinates object. The result is a new matrix, and each caller in this
     * class releases it to matrix_array.
     */
    static GlgObject CreateAppliedXform(GlgObject xform,
                                        GlgObject src_obj, GlgObject obj_at_anchor) {
        int coord_system;
        GlgObject matrix;
        GlgObject inv_matrix;
        GlgObject appl_xf;

        coord_system = 4;
        matrix = ((GlgXform) xform).matrix;
        inv_matrix = CreateObjectInversedMatrix(null,
                src_obj, obj_at_anchor, coord_system);
        appl_xf = (GlgObject)
                ((GlgMatrix.CreateMatrix(18, matrix,
                        inv_matrix, null)));

        if (inv_matrix != null) {
            FreeCacheObject(GlgGlobal.matrix_array, inv_matrix);
            ((GlgMatrix) inv_matrix).init();
        }
        inv_matrix = null;

        return appl_xf;
    }


    /**
     * Moves each control point of obj at most once. A point whose data object is already visited
     * is skipped, so a data object shared by several points is transformed only once.
     * ScreenXformObject clears these flags afterwards.
     */
    static void ScreenXformObjectPoints(GlgObject obj, GlgObject doc_xform,
                                        GlgObject doc_ref_xform) {
        GlgObject dup_points;
        GlgObject next_point;
        GlgObject data_ptr;
        int i;
        int size;

        dup_points = obj.obCPCreate();
        if (dup_points == null) return;

        size = ((GlgDynArray) dup_points).size;

        for (i = 0; i < size; i++) {
            next_point = (GlgObject) (((GlgDynArray) dup_points).array[i]);
            data_ptr = ((GlgDataPoint) next_point).data_obj;
            if (data_ptr.visited == false) {
                ScreenXformPoint(next_point, doc_xform, doc_ref_xform);
                data_ptr.visited = true;
            }
        }
    }


    /**
     * Starts from the current xf_value, transforms it, and stores the result as value. A point
     * with no xformed_obj is left alone. parent_matrix is used directly only when neither the point
     * nor its data carries an xform.
     */
    static void ScreenXformPoint(GlgObject point, GlgObject doc_xform,
                                 GlgObject parent_matrix) {
        GlgObject is_special;
        boolean was_setup;
        GlgObject point_data;
        GlgObject applied_xform;

        is_special = ((GlgXformed) point).xformed_obj;
        if (is_special == null)
            return;

        // doc_xform is set up for the duration and soft-reset at the end only if this call set it
        // up.
        was_setup = SetupObject(doc_xform);
        point_data = ((GlgDataPoint) point).data_obj;
        ((GlgGDataValue) point_data).value.CopyFrom(((GlgGDataPoint) point).xf_value);

        if (parent_matrix != null && point.xform == null && point_data.xform == null)
            ((GlgMatrix) parent_matrix).mtTransformGData(point_data);
        else {
            // Otherwise an applied matrix for this data object is built, used once and released.
            applied_xform = CreateAppliedXform(doc_xform, point_data, point);
            ((GlgMatrix) applied_xform).mtTransformGData(point_data);
            if (applied_xform != null) {
                FreeCacheObject(GlgGlobal.matrix_array, applied_xform);
                ((GlgMatrix) applied_xform).init();
            }
            applied_xform = null;
        }

        ((GlgGDataValue) point_data).value.CopyFrom(((GlgGDataValue) point_data).xf_value);
        GlgMessage.msChange(point_data);

        if (!was_setup) doc_xform.obSoftResetLong(false);
    }


    /**
     * Rewrites left_xf as the equivalent xform on the other side of a shift. The result computes
     * shift · left · inverse(shift) in CreateMatrix(18, ...) order, so shift_xf and inv_shift_xf
     * must be matrix inverses. A type 5 xform has both factors folded into its own matrix in place
     * and is returned itself.
     */
    static GlgObject LeftXformToRightXform(GlgObject left_xf,
                                           GlgObject shift_xf, GlgObject inv_shift_xf) {
        GlgObject right_xf;
        GlgObject top_xf;
        GlgObject bottom_xf;
        GlgObject t_matrix;
        GlgXform match_matrix_xform;
        GlgXform matrix_xform;

        switch (((GlgXform) left_xf).type) {
            case 5:
                FillSecondMatrixWithConcat(shift_xf,
                        ((GlgXform) left_xf).obj1);
                FillFirstMatrixWithConcat(((GlgXform) left_xf).obj1,
                        inv_shift_xf);
                right_xf = left_xf;
                break;
            case 18:
                top_xf = FindTopXform(left_xf);
                bottom_xf = FindBottomXform(left_xf);

                // For a type 18 chain, the shift is folded into a type 5 bottom end and the
                // inverse into a type 5 top end. When only one end is type 5, the missing factor
                // is added as a new wrapping node that refers to shift_xf or inv_shift_xf
                // directly.
                if (((GlgXform) top_xf).type == 5 ||
                        ((GlgXform) bottom_xf).type == 5) {
                    if (((GlgXform) top_xf).type == 5 &&
                            ((GlgXform) bottom_xf).type == 5) {
                        FillSecondMatrixWithConcat(shift_xf, ((GlgXform) bottom_xf).obj1);
                        FillFirstMatrixWithConcat(((GlgXform) top_xf).obj1, inv_shift_xf);
                        right_xf = left_xf;
                    } else if (((GlgXform) top_xf).type == 5) {
                        FillFirstMatrixWithConcat(((GlgXform) top_xf).obj1,
                                inv_shift_xf);
                        match_matrix_xform = new GlgXform(1,
                                5, shift_xf, null);
                        right_xf = (GlgObject)
                                (new GlgXform(1,
                                        18,
                                        match_matrix_xform, left_xf));
                    } else {
                        FillSecondMatrixWithConcat(shift_xf, ((GlgXform) bottom_xf).obj1);
                        matrix_xform = new GlgXform(1,
                                4, inv_shift_xf, null);
                        right_xf = (GlgObject)
                                (new GlgXform(1,
                                        18,
                                        left_xf, matrix_xform));
                    }
                    break;
                }
                /* Neither end can absorb the shift: fall through. */
            default:
                // Any other type, or a chain with no type 5 end, is reported and wrapped as
                // concat(concat(shift, left), inverse). left_xf itself is not modified in this
                // case.
                GlgGlobal.ErrorHandler("Making a pie of xforms!", true);
                t_matrix = (GlgObject) new GlgXform(1,
                        5, shift_xf, null);
                t_matrix = (GlgObject)
                        (new GlgXform(1,
                                18,
                                t_matrix, left_xf));
                bottom_xf = (GlgObject)
                        (new GlgXform(1,
                                4, inv_shift_xf, null));
                right_xf = (GlgObject)
                        (new GlgXform(1,
                                18,
                                t_matrix, bottom_xf));
                break;
        }

        return (right_xf);
    }


    /**
     * The same conjugation with the shift and its inverse swapped, giving inverse(shift) · right ·
     * shift.
     */
    static GlgObject RightXformToLeftXform(GlgObject right_xf,
                                           GlgObject shift_xf, GlgObject inv_shift_xf) {
        GlgObject left_xf;

        left_xf = LeftXformToRightXform(right_xf, inv_shift_xf,
                shift_xf);
        return (left_xf);
    }


    /**
     * System 0 needs no conversion. Otherwise xform is conjugated with the system's drawing matrix
     * and its inverse. A type 5 xform is modified in place. Only the inverse is released, since
     * the drawing matrix can be an object's own.
     */
    static GlgObject XformToScreenXform(GlgObject xform,
                                        GlgObject src_obj, GlgObject obj_at_anchor,
                                        GlgObject obj_at_coords, int coord_system) {
        GlgObject doc_matrix;
        GlgObject inv_matrix;
        GlgObject matrix_xform;

        if (coord_system == 0)
            return xform;

        doc_matrix = CreateObjectDrawingMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);
        inv_matrix = CreateObjectInversedMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);

        matrix_xform = RightXformToLeftXform(xform, doc_matrix, inv_matrix);

        if (inv_matrix != null) {
            FreeCacheObject(GlgGlobal.matrix_array, inv_matrix);
            ((GlgMatrix) inv_matrix).init();
        }
        inv_matrix = null;

        return matrix_xform;
    }

    /**
     * Reverse of XformToScreenXform, using LeftXformToRightXform with the same matrix pair.
     */
    static GlgObject ScreenXformToXform(GlgObject xform,
                                        GlgObject src_obj, GlgObject obj_at_anchor,
                                        GlgObject obj_at_coords, int coord_system) {
        GlgObject doc_matrix;
        GlgObject inv_matrix;
        GlgObject matrix_xform;

        if (coord_system == 0)
            return xform;

        doc_matrix = CreateObjectDrawingMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);
        inv_matrix = CreateObjectInversedMatrix(src_obj, obj_at_anchor,
                obj_at_coords, coord_system);

        matrix_xform = LeftXformToRightXform(xform, doc_matrix, inv_matrix);

        if (inv_matrix != null) {
            FreeCacheObject(GlgGlobal.matrix_array, inv_matrix);
            ((GlgMatrix) inv_matrix).init();
        }
        inv_matrix = null;

        return matrix_xform;
    }


    /**
     * Expresses to_xform relative to from_xform: from_xform's matrix is the shift, and mode 0 or 1
     * picks the direction of the conjugation. When to_xform is type 5, it is itself modified,
     * because CreateXformMatrixXform returns it without copying. Only the inverse made here is
     * released.
     */
    static GlgObject ConvertXform(GlgObject to_xform,
                                  GlgObject from_xform, int convert_mode) {
        GlgObject match_xf;
        GlgObject result;
        GlgObject shift_xf;
        GlgObject inv_shift_xf;

        match_xf = CreateXformMatrixXform(to_xform);

        shift_xf = CreateXformMatrix(from_xform);
        inv_shift_xf = ((GlgMatrix) shift_xf).mtCreateInversed();

        switch (convert_mode) {
            case 0:
                result = LeftXformToRightXform(match_xf, shift_xf, inv_shift_xf);
                break;
            case 1:
                result = RightXformToLeftXform(match_xf, shift_xf, inv_shift_xf);
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                result = null;
                break;
        }

        if (inv_shift_xf != null) {
            FreeCacheObject(GlgGlobal.matrix_array, inv_shift_xf);
            ((GlgMatrix) inv_shift_xf).init();
        }
        inv_shift_xf = null;

        return (result);
    }


    /**
     * Returns coord unchanged. InstallZoomXform passes coordinate systems through it before
     * switching on them.
     */
    static int CoordToUseIfNoObject(int coord) {
        return (coord);
    }


    /**
     * coord_type 1 turns xform into a drawing-space xform, combines it with the current zoom
     * matrix and installs the product. System 1 is converted relative to the drawn object's xform,
     * system 2 becomes a matrix xform directly, and other systems go through screen conversion.
     * coord_type 2 installs the xform's matrix as the zoom matrix itself.
     */
    static boolean InstallZoomXform(GlgObject viewport, GlgObject xform,
                                    int coord_type, int coord_system,
                                    int doc_orig_mode, double pan_step_pct)
    {
        GlgObject dst_matrix;
        GlgObject help_xf;
        boolean result;

        switch (coord_type) {
            case 1:
                switch (CoordToUseIfNoObject(coord_system)) {
                    case 1:
                        help_xf = ConvertXform(xform,
                                ((GlgViewport) viewport).drawn_obj.xform,
                                0);
                        break;
                    case 2:
                        help_xf = CreateXformMatrixXform(xform);
                        break;
                    default:
                        help_xf = CreateXformMatrixXform(xform);
                        // System 0 skips the screen step but is still converted with system 2.
                        if (CoordToUseIfNoObject(coord_system) != 0) {
                            help_xf = XformToScreenXform(help_xf, viewport, null,
                                    null, coord_system);
                        }
                        help_xf = ScreenXformToXform(help_xf, viewport, null, null,
                                2);
                        break;
                }

                // The new xform's matrix is the first factor and the current zoom matrix the
                // second. The product is released after installing, since SetZoomMatrix copies it
                // rather than keeping it.
                dst_matrix = (GlgObject)
                        ((GlgMatrix.CreateMatrix(18,
                                CreateXformMatrix(help_xf),
                                GetZoomMatrix(viewport), null)));

                result = InstallZoomMatrix(viewport, dst_matrix,
                        doc_orig_mode, pan_step_pct);

                if (dst_matrix != null) {
                    FreeCacheObject(GlgGlobal.matrix_array, dst_matrix);
                    ((GlgMatrix) dst_matrix).init();
                }
                dst_matrix = null;

                return (result);
            case 2:
                return InstallZoomMatrix(viewport, CreateXformMatrix(xform),
                        doc_orig_mode, pan_step_pct);
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                return false;
        }
    }


    /**
     * obj1 of the viewport's zoom xform. This is the live matrix that SetZoomMatrix overwrites.
     */
    static GlgObject GetZoomMatrix(GlgObject vp) {
        GlgObject zoom_xform;

        zoom_xform = ((GlgViewport) vp).vpGetZoomXform();
        return (((GlgXform) zoom_xform).obj1);
    }


    /**
     * Copies matrix into the live zoom matrix and sends a change notice. With a nonzero
     * doc_orig_mode it also updates the zoom factor from pan_step_pct, passing true for mode 2.
     * Returns false only when the zoom limit check rolls the change back.
     */
    static boolean SetZoomMatrix(GlgObject vp, GlgObject matrix,
                                 int doc_orig_mode, double pan_step_pct) {
        GlgObject old_matrix;
        GlgObject old_matrix_copy;
        double old_zoom_factor;

        old_matrix = GetZoomMatrix(vp);
        // Snapshot of the old matrix for rollback. It is released on both exits.
        old_matrix_copy =
                old_matrix == null ? null :
                        (old_matrix.obCloneTop(2, null));
        // The old zoom factor is saved for the same rollback.
        old_zoom_factor = ((GlgDDataValue) ((GlgDataPoint) ((GlgViewport) vp).zoom_factor).data_obj).value;

        ((GlgMatrix) old_matrix).CopyMatrix(matrix);

        GlgMessage.msChange(old_matrix);

        if (doc_orig_mode != 0) {
            GlgViewport.vpSetZoomFactor(vp, pan_step_pct,
                    doc_orig_mode == 2);
        }

        // With LimitZoom on and the viewport set up, the viewport is set up again to test the new
        // zoom. If the drawn object's box is too big, the old matrix and zoom factor are restored.
        if ((((GlgDDataValue) GlgGlobal.LimitZoom).value != 0) &&
                vp.hi_setup) {
            GlgMessage.msDISetup(vp);
            if (GlgXDraw.obBoxTooBig(((GlgDrawable) ((GlgViewport) vp).
                    drawn_obj).box)) {
                GlgGlobal.UserErrorNoThrow("Zoom is too big, cancelling to prevent overflow.");

                ((GlgMatrix) old_matrix).CopyMatrix(old_matrix_copy);

                GlgMessage.msChange(old_matrix);
                if (doc_orig_mode != 0) {
                    GlgViewport.vpSetZoomFactor(vp, old_zoom_factor, true);
                }

                if (old_matrix_copy != null) {
                    FreeCacheObject(GlgGlobal.matrix_array, old_matrix_copy);
                    ((GlgMatrix) old_matrix_copy).init();
                }
                old_matrix_copy = null;
                return (false);
            }

            // After a trial setup that passed, setup_valid is cleared on the viewport.
            vp.setup_valid = false;
        }

        if (old_matrix_copy != null) {
            FreeCacheObject(GlgGlobal.matrix_array, old_matrix_copy);
            ((GlgMatrix) old_matrix_copy).init();
        }
        old_matrix_copy = null;
        return (true);
    }


    /**
     * A null matrix leaves the zoom unchanged and counts as success. In run_mode 1 the drawing
     * area viewport is set up again after every call, even when nothing changed.
     */
    static boolean InstallZoomMatrix(GlgObject vp, GlgObject matrix,
                                     int doc_orig_mode, double pan_step_pct) {
        boolean result;

        if (matrix != null)
            result = SetZoomMatrix(vp, matrix, doc_orig_mode, pan_step_pct);
        else
            result = true;

        if (GlgGlobal.run_mode == 1)
            if (vp == GlgGlobal.drawing_area_vp)
                SetupObject(vp);

        return (result);
    }


    /**
     * True when the value object (the data_obj of a type 3 point, or the object itself) carries an
     * xform or a name. Null is not special.
     */
    static boolean dtIsSpecial(GlgObject point) {
        if (point == null)
            return false;
        if (point.type == 3)
            point = ((GlgDataPoint) point).data_obj;
        if (point.xform != null || point.name != null)
            return true;

        return false;
    }


    /**
     * The double goes into a pooled wrapper, which can return to the cache right after because
     * the Object overload copies dvalue out rather than keeping the wrapper.
     */
    static GlgObject AddCustomProperty(GlgObject obj,
                                       GlgObject property, String name, int data_type,
                                       double value) {
        GlgObject result;
        GlgDouble data_ptr;

        data_ptr = GlgUtil.NewDoubleValue(value);
        result = AddCustomProperty(obj, property, name, data_type, (Object) data_ptr);
        if (data_ptr != null) {
            FreeCacheObject(GlgGlobal.double_array, data_ptr);
            data_ptr.dvalue = 0.0;
        }
        data_ptr = null;
        return result;
    }


    /**
     * Adds a property to obj's custom data and returns it. A custom_data that is not a container
     * is first wrapped in a new array along with the new entry. With property null, a
     * string (data_type 1) or double (data_type 2) point named name is created from data_ptr. Each
     * added object is set up at once when obj is set up and custom data setup is allowed.
     */
    static GlgObject AddCustomProperty(GlgObject obj,
                                       GlgObject property, String name, int data_type,
                                       Object data_ptr) {
        GlgObject cd;
        GlgObject dpoint_obj;

        cd = ((GlgDrawable) obj).custom_data;
        if (cd == null || (cd.type != 9 &&
                cd.type != 10)) {
            dpoint_obj = new GlgDynArray(1, 0, 0);
            ((GlgDrawable) obj).custom_data = dpoint_obj;
            // The previous single custom_data object becomes element 0 of the new array, before
            // the new property is added. It is set up under obj only when obj is set up and custom
            // data setup is allowed.
            if (cd != null) {
                ((GlgContainer) dpoint_obj).Add(cd, 0, 0, null,
                        null);
                if (obj.hi_setup == true && (((GlgDrawable) obj).no_custom_data_setup == false))
                    GlgHUtil.obPartialSetup(cd, obj);
            }
            cd = dpoint_obj;
        }

        if (property == null) {
            switch (data_type) {
                case 1:
                    property = (GlgObject) new GlgSDataPoint(0, null);
                    // data_ptr is cast to String here and to GlgDouble below, so it must match
                    // data_type. A null data_ptr keeps the new point's default value.
                    if (data_ptr != null)
                        ((GlgSDataValue) ((GlgDataPoint) property).data_obj).value =
                                (String) data_ptr;
                    break;
                case 2:
                    property = (GlgObject) new GlgDDataPoint(0, null);
                    if (data_ptr != null)
                        ((GlgDDataValue) ((GlgDataPoint) property).data_obj).value =
                                ((GlgDouble) data_ptr).dvalue;
                    break;
                default:
                    GlgGlobal.ErrorHandler("Invalid default case.", true);
                    break;
            }
            ((GlgDataPoint) property).data_obj.name = name;
        }

        ((GlgContainer) cd).Add(property, 0, 0, null, null);

        if ((obj.hi_setup == true) && (((GlgDrawable) obj).no_custom_data_setup == false))
            GlgHUtil.obPartialSetup(property, obj);
        return (property);
    }


    /**
     * Sets black or white on obj's color_id resource by comparing a reference color. bg_ptr is
     * def_obj, or its def_id child looked up as a type 4 resource. Its color, read as a point,
     * counts as dark when x² + y² + z² < 1, which gives 1 (white); otherwise 0 (black). invert
     * flips the choice, and the chosen 0 or 1 is returned. Example: (0.5,0.5,0.5) sums to 0.75 and
     * gives white; (0.6,0.6,0.6) sums to 1.08 and gives black.
     */
    static double obSetDistinctColor(GlgObject def_obj, String def_id,
                                     GlgObject obj, String color_id, boolean invert) {
        double solid_color;
        GlgObject bg_ptr;
        String color_resource_id;
        GlgPoint xf_value;

        bg_ptr = (def_id == null) ? def_obj :
                (GlgObject) GlgResUtil.obGetTypedResourceGen(def_obj, def_id,
                        4, false, false, false);
        color_resource_id = (bg_ptr != null && (bg_ptr.hi_setup == true)) ?
                "XfValue" : null;

        solid_color = 0.0;
        xf_value = (bg_ptr == null) ? null :
                (GlgPoint) GlgResUtil.obGetTypedResourceGen(bg_ptr,
                        color_resource_id, 3, true, false, false);
        if (xf_value != null) {
            if ((xf_value.x * xf_value.x + xf_value.y *
                    xf_value.y + xf_value.z * xf_value.z) <
                    1.0)
                solid_color = 1.0;
        }

        if (invert) {
            if (solid_color != 0.0)
                solid_color = 0.0;
            else
                solid_color = 1.0;
        }

        if (obj != null)
            GlgResUtil.obSetTypedResourceGen(obj, color_id,
                    3,
                    (solid_color == 0.0) ?
                            (Object) ((GlgGDataValue) (GlgGlobal.black_color)).value :
                            (Object) ((GlgGDataValue) (GlgGlobal.white_color)).value,
                    false, false);

        return (solid_color);
    }


    /**
     * Sets color_id on obj to whichever of black and white contrasts with the drawing area
     * viewport's fill color.
     */
    static void SetBlackColor(GlgObject obj, String color_id) {
        obSetDistinctColor(((GlgViewport) GlgGlobal.drawing_area_vp).fill_color_obj,
                null, obj, color_id, false);
    }


    /**
     * Same with invert: white on a light fill, black on a dark one.
     */
    static void SetWhiteColor(GlgObject obj, String color_id) {
        obSetDistinctColor(((GlgViewport) GlgGlobal.drawing_area_vp).fill_color_obj,
                null, obj, color_id, true);
    }


    /**
     * Scales a copy of the arrow shape by the thickness of attr_obj's polygon through
     * GetArrowDimensions and returns the larger of its x and y, truncated to int. Returns 0 when
     * attr_obj has no polygon.
     */
    static int obGetArrowMaxDimension(GlgObject attr_obj, GlgObject geom) {
        GlgPoint arrow_size;
        GlgObject polygon_obj;
        int max_size;

        arrow_size = NewPointCopy(((GlgGDataPoint) ((GlgRenderingAttr) geom).arrow_shape_obj).xf_value);

        polygon_obj = obPolygon(attr_obj);
        if (polygon_obj == null)
            return (0);
        GetArrowDimensions(((GlgDDataPoint) ((GlgPolygon) polygon_obj).thickness).xf_value,
                arrow_size);

        max_size = (int) (arrow_size.x > arrow_size.y ? arrow_size.x : arrow_size.y);

        if (arrow_size != null) {
            FreeCacheObject(GlgGlobal.j_point_array, arrow_size);
            arrow_size.init();
        }
        arrow_size = null;
        return (max_size);
    }

    /**
     * Zero components take the global default arrow shape. If thickness minus y (both truncated)
     * is below 2, y grows by thickness / 2 in integer division; otherwise y becomes 1.2 ×
     * thickness. x is scaled by the same ratio. Example: size (4, 10) with thickness 6 gives y =
     * 13 and x = 5.2; with thickness 20 it gives y = 24 and x = 9.6.
     */
    static void GetArrowDimensions(double arrow_thickness, GlgPoint arrow_size) {
        int scale;
        double orig_size;

        if (arrow_size.y == 0.0)
            arrow_size.y = ((GlgGDataValue) GlgGlobal.arrow_shape).value.y;
        if (arrow_size.x == 0.0)
            arrow_size.x = ((GlgGDataValue) GlgGlobal.arrow_shape).value.x;

        scale = (int) arrow_thickness;
        orig_size = arrow_size.y;
        if (((scale - (int) arrow_size.y) < 2))
            arrow_size.y += (double) (scale / 2);
        else
            arrow_size.y = 1.2 * ((int) arrow_thickness);

        arrow_size.x *= arrow_size.y / orig_size;
    }

    /**
     * Adds a number to a name. A null name gives just the number, a name without '%' gets the
     * number appended, and otherwise the first '%' is replaced by the digits. Example: ("Pt%_a",
     * 12) gives "Pt12_a", and ("Pt", 12) gives "Pt12".
     */
    static String CreateIndexedName(String name, int number) {
        if (name == null)
            return Integer.toString(number);

        char f_char;
        f_char = '%';
        int pos = name.indexOf(f_char);
        if (pos == -1)
            return new StringBuffer(name).append(number).toString();

        int name_len = name.length();
        int dig_len;
        int cur_pos;
        // The buffer has 20 spare chars for the digits that replace the single '%'; a non-negative
        // int needs at most 10.
        char[] new_char_arr = new char[name_len + 20];

        name.getChars(0, pos, new_char_arr, 0);

        cur_pos = pos;
        dig_len = WriteIndex(new_char_arr, cur_pos, number);

        cur_pos += dig_len;

        name.getChars(pos + 1, name_len, new_char_arr, cur_pos);
        cur_pos += (name_len - (pos + 1));
        return new String(new_char_arr, 0, cur_pos);
    }

    /**
     * Writes the decimal digits of a non-negative number at pos and returns how many were written.
     * div first rises to the smallest power of ten above number and then steps back one power.
     * Example: 305 takes div to 1000 and then 100, writes 3, 0 and 5, and returns 3; 0 writes "0"
     * and returns 1.
     */
    static int WriteIndex(char[] new_char_arr, int pos, int number) {
        int dig_len = 0;
        int dig;
        int div = 1;

        do {
            div *= 10;
        } while (div <= number);
        div /= 10;
        do {
            dig = number / div;
            number %= div;
            div /= 10;
            new_char_arr[pos + dig_len] = (char) ('0' + dig);
            dig_len++;
        } while (div != 0);
        return (dig_len);
    }


    /**
     * Joins the names with sep unless name1 already ends with it; a null side returns the other
     * name. Example: ("a/", "b", "/") and ("a", "b", "/") both give "a/b".
     */
    static String ConcatSeparatedNames(String name1, String name2,
                                       String sep) {
        if (name1 == null)
            return (name2);
        if (name2 == null)
            return (name1);

        if (name1.endsWith(sep))
            return new StringBuffer(name1).append(name2).toString();
        return new StringBuffer(name1).append(sep).append(name2).toString();
    }


    /**
     * Wraps value in a pooled GlgDouble for the Object overload, which reads only dvalue, and
     * returns the wrapper to double_array afterwards.
     */
    static String printf(String format, double value) {
        String result;
        GlgDouble db;

        db = GlgUtil.NewDoubleValue(value);
        result = printf(format, (Object) db);
        if (db != null) {
            FreeCacheObject(GlgGlobal.double_array, db);
            db.dvalue = 0.0;
        }
        db = null;
        return result;
    }

    /**
     * Created on the first %f that has a precision, with grouping off so that large numbers print
     * without separators. Its fraction digits are set again on every use.
     */
    static NumberFormat number_format;


    /**
     * Formats value_ptr with a C-style format holding one conversion: %d or %f (value a GlgDouble)
     * or %s (value a String), with optional '-' and '+' flags, width, .precision and an ignored
     * 'l'. Text around the conversion is kept and "%%" becomes "%". A format with no conversion is
     * returned unchanged; an unsupported spec is reported and the format is returned. Example:
     * "T=%5.1f C" with 21.26 gives "T= 21.3 C" where '.' is the decimal separator.
     */
    static String printf(String format, Object value_ptr) {

        String result = format;
        int pos;
        int conv_pos;
        char conv = '\0';
        int field_width = 0;
        int precision = 0;
        char sign = ' ';
        boolean flags_pos;
        boolean found_dot;
        boolean use_field_width;
        boolean use_precision;
        boolean left_justified;
        boolean print_sign;
        boolean padded_with_zero;
        boolean use_double_percent;
        boolean found_conversion;
        boolean use_sign;
        int sign_len;

        char[] new_char_arr;
        int format_len;
        int cur_pos;
        char f_char;

        found_conversion = false;
        flags_pos = true;
        left_justified = false;
        print_sign = false;
        padded_with_zero = false;
        found_dot = false;
        use_field_width = false;
        use_precision = false;
        use_double_percent = false;
        f_char = '%';
        format_len = format.length();
        cur_pos = 0;

        /* Skip escaped "%%" pairs to find the conversion spec. */
        while (true) {
            pos = format.indexOf(f_char, cur_pos);
            if (pos == -1)
                return (format);
            // A '%' followed by another '%' is literal. The pair is skipped here, and the flag
            // makes the output collapse it later.
            if (pos < format_len - 1 && format.charAt(pos + 1) == f_char) {
                use_double_percent = true;
                cur_pos = pos + 2;
            } else
                break;
        }

        conv_pos = pos + 1;

        // Reads the spec one character at a time until d, f or s. Running off the end of the
        // format is reported as an error.
        while (!found_conversion) {
            if (conv_pos >= format_len) {
                GlgGlobal.ErrorHandler(new StringBuffer().append("Invalid format <").append(format).append(">.").toString(), false);
                return result;
            }
            conv = format.charAt(conv_pos);
            switch (conv) {
                case 'l':
                    break;
                case '.':
                    if (found_dot) {
                        GlgGlobal.ErrorHandler(new StringBuffer("Invalid format: <").append(format).append(">.").toString(), false);
                        return result;
                    }
                    found_dot = true;
                    break;
                case '+':
                case '-':
                    // '+' and '-' are flags only before the first digit or dot; flags_pos is
                    // cleared at the end of the loop body by the first other character.
                    if (flags_pos) {
                        if (conv == '-')
                            left_justified = true;
                        else
                            print_sign = true;
                    } else {
                        GlgGlobal.ErrorHandler(new StringBuffer("Not supported format: <").append(format).append(">.").toString(), false);
                        return result;
                    }
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (found_dot) {
                        use_precision = true;
                        // Digits after the dot go into precision and digits before it into
                        // field_width. Example: "%08.3f" gives padded_with_zero, field_width 8 and
                        // precision 3.
                        precision = precision * 10 + (conv - '0');
                    } else {
                        use_field_width = true;
                        field_width = field_width * 10 + (conv - '0');
                        // A leading 0 leaves field_width at 0, which is how the zero-pad flag is
                        // detected. Only %f uses it.
                        if (field_width == 0)
                            padded_with_zero = true;
                    }
                    break;
                case 'd':
                case 'f':
                case 's':
                    found_conversion = true;
                    break;
                default:
                    GlgGlobal.ErrorHandler(new StringBuffer("Not supported format: <").append(format).append(">.").toString(), false);
                    return result;
            }
            if (conv != '+' && conv != '-')
                flags_pos = false;
            conv_pos++;
        }

        String str;
        String sval;
        int ival;
        int i;
        int len;
        int actual_len;
        int max_width;
        int pad;
        double dval;
        double round;
        switch (conv) {
            case 'd':
                // %d truncates the double toward zero. A negative value or the '+' flag adds a
                // one-character sign outside the digits.
                ival = (int) ((GlgDouble) value_ptr).dvalue;

                if (!print_sign && ival >= 0) {
                    sign_len = 0;
                    use_sign = false;
                } else {
                    sign_len = 1;
                    use_sign = true;
                    if (ival < 0) {
                        sign = '-';
                        ival = -ival;
                    } else
                        sign = '+';
                }

                str = Integer.toString(ival);

                len = str.length();
                actual_len = len + sign_len;

                // Precision is the minimum digit count. Width is dropped when precision covers it,
                // precision is dropped when the digits already meet it, and width is dropped when
                // the signed digits fill it. Example: %6.4d with 42 gives "  0042".
                if (use_precision && use_field_width && (precision >= field_width)) {
                    use_field_width = false;
                    field_width = 0;
                }

                if (use_precision && len >= precision) {
                    use_precision = false;
                    precision = 0;
                }

                if (use_field_width && (actual_len >= field_width)) {
                    use_field_width = false;
                    field_width = 0;
                }

                max_width = (precision > field_width) ? precision : field_width;
                // format_len plus the widest field leaves room for the text before and after the
                // spec, since the spec itself is not copied.
                new_char_arr = new char[format_len + ((actual_len > max_width) ? actual_len : max_width)];

                format.getChars(0, pos, new_char_arr, 0);
                cur_pos = pos;

                // Left-justified output is sign, zero padding, digits, then spaces up to the width
                // counted over everything written. Example: %-5d with 7 gives "7    ".
                if (left_justified) {
                    actual_len = 0;
                    if (use_sign) {
                        new_char_arr[cur_pos] = sign;
                        cur_pos++;
                        actual_len++;
                    }
                    if (use_precision)
                        for (i = 0; i < precision - len; i++) {
                            new_char_arr[cur_pos] = '0';
                            cur_pos++;
                            actual_len++;
                        }
                    str.getChars(0, len, new_char_arr, cur_pos);
                    cur_pos += len;
                    actual_len += len;

                    if (use_field_width)
                        for (i = 0; i < field_width - actual_len; i++) {
                            new_char_arr[cur_pos] = ' ';
                            cur_pos++;
                        }
                } else {
                    // Right-justified output pads with spaces for the width minus the digit block
                    // (precision or digits) and the sign.
                    if (use_field_width) {
                        if (use_precision)
                            pad = field_width - precision - sign_len;
                        else
                            pad = field_width - len - sign_len;

                        for (i = 0; i < pad; i++) {
                            new_char_arr[cur_pos] = ' ';
                            cur_pos++;
                        }
                    }
                    if (use_sign) {
                        new_char_arr[cur_pos] = sign;
                        cur_pos++;
                    }
                    if (use_precision) {
                        for (i = 0; i < precision - len; i++) {
                            new_char_arr[cur_pos] = '0';
                            cur_pos++;
                        }
                    }
                    str.getChars(0, len, new_char_arr, cur_pos);
                    cur_pos += len;
                }
                break;
            // With '+', the sign is handled separately and the value made positive. Without it, a
            // minus sign stays inside the formatted string and counts in len.
            case 'f':
                dval = ((GlgDouble) value_ptr).dvalue;

                if (print_sign) {
                    sign_len = 1;
                    use_sign = true;
                    if (dval < 0.0) {
                        sign = '-';
                        dval = -dval;
                    } else
                        sign = '+';
                } else {
                    sign_len = 0;
                    use_sign = false;
                }

                // Without a precision, Double.toString is used, so very small or large values come
                // out in scientific form, for example 1.0E-5.
                if (!use_precision)
                    str = Double.toString(dval);
                else {

                    if (number_format == null) {
                        number_format = NumberFormat.getInstance();
                        number_format.setGroupingUsed(false);
                    }
                    number_format.setMinimumFractionDigits(precision);
                    number_format.setMaximumFractionDigits(precision);

                    // When GlgGlobal.Rounding is false, half a unit of the last kept digit is
                    // added before formatting (0.499 at precision 0); precision 2 adds 0.005. When
                    // it is true, NumberFormat rounds the raw value on its own.
                    round = (GlgGlobal.Rounding ? 0.0
                            : (precision == 0 ? 0.499 : 0.5) * Math.pow(10.0, -precision));

                    str = number_format.format(dval + round);
                }

                len = str.length();
                new_char_arr = new char[format_len + ((len > field_width) ? len : field_width)];

                format.getChars(0, pos, new_char_arr, 0);
                cur_pos = pos;

                // Padding happens only when the signed text is shorter than the width. With zero
                // padding the sign goes before the zeros; otherwise it follows the spaces.
                // Example: with Rounding true, %+08.2f and 3.14159 give "+0003.14".
                if (use_field_width && len + sign_len < field_width) {
                    if (left_justified) {
                        if (use_sign) {
                            new_char_arr[cur_pos] = sign;
                            cur_pos++;
                        }
                        str.getChars(0, len, new_char_arr, cur_pos);
                        cur_pos += len;
                        for (i = 0; i < field_width - (len + sign_len); i++) {
                            new_char_arr[cur_pos + i] = ' ';
                        }
                        cur_pos += i;
                    } else {
                        if (padded_with_zero && use_sign) {
                            new_char_arr[cur_pos] = sign;
                            cur_pos++;
                        }
                        for (i = 0; i < field_width - (len + sign_len); i++)
                            new_char_arr[cur_pos + i] =
                                    (padded_with_zero) ?
                                            '0' : ' ';
                        cur_pos += i;
                        if ((!padded_with_zero) && use_sign) {
                            new_char_arr[cur_pos] = sign;
                            cur_pos++;
                        }

                        str.getChars(0, len, new_char_arr, cur_pos);
                        cur_pos += len;
                    }
                } else {
                    if (use_sign) {
                        new_char_arr[cur_pos] = sign;
                        cur_pos++;
                    }
                    str.getChars(0, len, new_char_arr, cur_pos);
                    cur_pos += len;
                }

                break;
            case 's':
                // %s: precision cuts the string to that many chars, and width pads it with spaces.
                // Example: %.3s with "abcdef" gives "abc", and %5s with "ab" gives "   ab". A
                // precision below the width is reported through ErrorHandler.
                sval = (String) value_ptr;

                len = sval.length();

                actual_len = len;

                if (use_precision && use_field_width && (precision < field_width))
                    GlgGlobal.ErrorHandler(new StringBuffer().append("Format precision is less then field_width, field width ignored: <").append(format).append(">.").toString(), false);

                max_width = (precision > field_width) ? precision : field_width;
                new_char_arr = new char[format_len + ((actual_len > max_width) ? actual_len : max_width)];
                format.getChars(0, pos, new_char_arr, 0);
                cur_pos = pos;

                if (use_precision && (actual_len > precision)) {
                    actual_len = precision;
                }

                if (use_field_width && (actual_len < field_width)) {
                    if (left_justified) {
                        sval.getChars(0, actual_len, new_char_arr, cur_pos);
                        cur_pos += actual_len;
                        for (i = 0; i < field_width - actual_len; i++) {
                            new_char_arr[cur_pos + i] = ' ';
                        }
                        cur_pos += i;
                    } else {
                        for (i = 0; i < field_width - actual_len; i++)
                            new_char_arr[cur_pos + i] = ' ';

                        cur_pos += i;

                        sval.getChars(0, actual_len, new_char_arr, cur_pos);
                        cur_pos += actual_len;
                    }
                } else {
                    sval.getChars(0, actual_len, new_char_arr, cur_pos);
                    cur_pos += actual_len;
                }

                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                return (result);
        }

        // Copies the text after the spec and notes whether it contains '%', so that "%%" there is
        // collapsed too. A single '%' after the spec is kept literally.
        if (conv_pos < format_len) {
            use_double_percent =
                    use_double_percent ||
                            (format.indexOf(f_char, conv_pos) !=
                                    -1);
            format.getChars(conv_pos, format_len, new_char_arr, cur_pos);
            cur_pos += (format_len - conv_pos);
        }

        if (use_double_percent) {
            // The output length shrinks by the number of pairs collapsed.
            cur_pos -= filter_double_char(new_char_arr, cur_pos, f_char);
        }

        return new String(new_char_arr, 0, cur_pos);
    }


    /**
     * Collapses each "cc" pair into one c within the first len chars and returns how many chars
     * were removed. Example: "a%%b%%" becomes "a%b%" and 2 is returned; "%%%%" becomes "%%". A c
     * in the last position ends the scan.
     */
    static int filter_double_char(char[] new_char_arr, int len,
                                  int c) {
        int chars_removed;
        int cur_pos;

        chars_removed = 0;
        cur_pos = 0;
        do {
            cur_pos = array_index_of(new_char_arr, cur_pos,
                    len - chars_removed, c);
            if (cur_pos != -1) {
                if (cur_pos == len - chars_removed - 1)
                    break;
                cur_pos += 1;
                // The second char of a pair is removed by shifting the tail left. The scan then
                // resumes at the char that followed the pair, now at cur_pos.
                if (new_char_arr[cur_pos] == c) {

                    array_delete_char(new_char_arr, len - chars_removed, cur_pos);
                    chars_removed++;
                } else
                    cur_pos++;

                if (cur_pos == len - chars_removed - 1)
                    break;
            } else
                break;
        }
        while (true);
        return chars_removed;
    }


    /**
     * First index in [start, stop) whose char matches any char of delim, or -1.
     */
    static int array_index_of(char[] new_char_arr, int start, int stop,
                              String delim) {
        int i;
        int j;
        int delim_count;
        char c1;
        delim_count = delim.length();

        for (i = start; i < stop; i++) {
            c1 = new_char_arr[i];
            for (j = 0; j < delim_count; j++)
                if (c1 == delim.charAt(j))
                    return i;
        }
        return -1;
    }


    /**
     * Same search over a String instead of a char array.
     */
    static int array_index_of(String format, int start, int stop,
                              String delim) {
        int i;
        int j;
        int delim_count;
        char c1;
        delim_count = delim.length();

        for (i = start; i < stop; i++) {
            c1 = format.charAt(i);
            for (j = 0; j < delim_count; j++)
                if (c1 == delim.charAt(j))
                    return i;
        }
        return -1;
    }


    /**
     * Single-char form used by filter_double_char. Returns the first index in [start, stop)
     * holding delim, or -1.
     */
    static int array_index_of(char[] new_char_arr, int start, int stop,
                              int delim) {
        int i;
        char c1;
        for (i = start; i < stop; i++) {
            c1 = new_char_arr[i];
            if (c1 == delim)
                return i;
        }
        return -1;
    }


    /**
     * Shifts chars pos + 1 through len one place left. It reads index len, so the array must be
     * longer than len.
     */
    static void array_delete_char(char[] new_char_arr, int len,
                                  int pos) {
        int i;

        if (pos >= len)
            GlgGlobal.ErrorHandler("Invalid array_delete index.", true);
        for (i = pos; i < len; i++) {
            new_char_arr[i] = new_char_arr[i + 1];
        }
    }


    /**
     * Drops one trailing separator, but never from a one-char path, so "/" stays "/". Example:
     * "dir/" gives "dir", and "dir//" gives "dir/".
     */
    static String RemoveTrailingSeparator(String path, char separator) {
        if (path == null)
            return (null);
        int plen = path.length();

        if (plen > 1) {
            if (path.charAt(plen - 1) == separator)
                return path.substring(0, plen - 1);
        }
        return (path);
    }


    /**
     * Parses an optional sign and the decimal digits after it, stopping at the first non-digit.
     * Returns 0 when start is at or past the end or no digit follows. Example: ("x-42px", 1) gives
     * -42. Character.digit also accepts non-ASCII decimal digits, and runs beyond the int range
     * wrap around under int arithmetic.
     */
    static int ScanInt(String string, int start) {
        int digit, index, begin, sign = 1, value = 0;
        int length = string.length();
        if (length - start <= 0)
            return (0);
        switch (string.charAt(start)) {
            case '-':
                sign = -1;
                begin = start + 1;
                break;
            case '+':
                sign = 1;
                begin = start + 1;
                break;
            default:
                begin = start;
                break;
        }

        for (index = begin; index < length; index++) {
            digit = Character.digit(string.charAt(index), 10);
            if (digit == -1)
                break;
            value = value * 10 + digit;
        }
        return value * sign;
    }


    /**
     * Returns null instead of throwing when path is not a well-formed URL.
     */
    static URL CreateURL(String path) {
        URL url;
        try {
            url = new URL(path);
        } catch (MalformedURLException mue) {
            url = null;
        }
        return url;
    }


    /**
     * Directory part of filepath, keeping the trailing separator. With '/' as file_separator,
     * "a/b/c.txt" gives "a/b/", a path ending in '/' is returned whole, a separator only at index
     * 0 gives "/", and a path with no separator gives null.
     */
    static String GetPath(String filepath) {
        if (filepath == null)
            return (null);
        String path = null;
        int last_index = filepath.lastIndexOf(GlgGlobal.file_separator);
        if (last_index == -1)
            return (null);
        if (last_index == 0)
            path = "/";
        else if (last_index == (filepath.length() - 1))
            path = filepath;
        else
            path = filepath.substring(0, last_index + 1);
        return (path);
    }


    /**
     * Zeroes the rectangle in place and returns the same object.
     */
    static Rectangle InitRect(Rectangle r) {
        r.width = 0;
        r.height = 0;
        r.x = 0;
        r.y = 0;
        return r;
    }


    /**
     * Zeroes the point in place and returns the same object.
     */
    static Point InitJPoint(Point p) {
        p.x = 0;
        p.y = 0;
        return p;
    }

    /**
     * Collects strings by traversing obj with mode 29 and a GlgExportStringObject into
     * exp_data.array. Each string is then written twice, as the old and new columns read back by
     * ImportStrings. Returns the number of strings, 0 when none were found (no file is opened), or
     * -1 on an open, encoding or write error.
     */
    static int obExportStrings(GlgObject obj, int export_mode, Object file_name_obj,
                               int input_type, char separator, char line_separator, String encoding) {
        GlgExportStruct exp_data;
        GlgExportStringObject traverse_obj;
        OutputStream os;
        PrintStream ps;
        String str;
        int errors_occurred;
        int i;
        int size;

        exp_data = new GlgExportStruct();
        traverse_obj = new GlgExportStringObject();
        exp_data.type = export_mode;
        obj.obTraverseObjects(29, traverse_obj, exp_data);

        if (exp_data.array == null)
            return (0);

        if ((os = OpenOutputStream(file_name_obj, input_type)) == null)
            return (-1);

        try {
            if (encoding != null)
                ps = new PrintStream(os, true, encoding);
            else
                ps = new PrintStream(os, true);
        } catch (UnsupportedEncodingException uee) {
            GlgGlobal.ErrorHandler(
                    new StringBuffer().append("Unsupported encoding: <").append(encoding).append(">").toString(), false);
            try {
                os.close();
            } catch (IOException ioe) {
            }
            return (-1);
        }

        // Every field is preceded and followed by separator then line_separator, and println ends
        // the record with a newline. Example with '|' and '\n' as the pair:
        // "|\nGlgStringConverter|\n1 |\n". ImportStrings takes its separator pair from the first
        // two chars written here.
        ps.println(new StringBuffer().append(separator).append(line_separator).append("GlgStringConverter")
                .append(separator).append(line_separator).append("1 ")
                .append(separator).append(line_separator).toString());
        ps.println("");

        errors_occurred = 0;

        size = ((GlgDynArray) exp_data.array).size;

        for (i = 0; i < size; i++) {
            str = (String) ((GlgDynArray) exp_data.array).array[i];
            ps.println(new StringBuffer().append(separator).append(line_separator).append(str)
                    .append(separator).append(line_separator).append(str)
                    .append(separator).append(line_separator).toString());

            if (ps.checkError()) {
                errors_occurred = 1;
                break;
            }
        }

        ps.close();

        // checkError after close also reports a failure of the final flush.
        if (ps.checkError())
            errors_occurred = 1;

        if (errors_occurred != 0) {
            GlgGlobal.ErrorHandler("Error writing export file", false);
            return (-1);
        }

        return (size);
    }


    /**
     * Reads old/new string pairs with ImportStrings, then traverses obj with mode 29 and a
     * GlgImportStringObject that applies them. Returns the counter the traversal leaves in
     * import_data, 0 when the file holds no pairs, or -1 on a read failure.
     */
    static int obImportStrings(GlgObject obj, int import_mode, Object file_name_obj,
                               int input_type, boolean add_strings, String encoding) {
        GlgExportStruct import_data;
        GlgImportStringObject traverse_obj;

        import_data = new GlgExportStruct();
        import_data.type = import_mode;

        if (!ImportStrings(file_name_obj, input_type, import_data, encoding))
            return (-1);
        if (import_data.array == null)
            return (0);

        import_data.counter = 0;

        traverse_obj = new GlgImportStringObject();
        obj.obTraverseObjects(29, traverse_obj,
                (Object) import_data);
        return import_data.counter;
    }


    /**
     * input_type 0 opens a local file, 1 a class-path resource (name starting with '/') or else a
     * URL, and 2 takes file_name_obj as an InputStream that is already open. Failures are reported
     * and return null.
     */
    static InputStream OpenInputStream(Object file_name_obj, int input_type) {
        InputStream is;
        String file_name;

        switch (input_type) {
            case 0:
                file_name = (String) file_name_obj;

                try {
                    is = new FileInputStream(file_name);
                } catch (FileNotFoundException fnfe) {
                    GlgGlobal.ErrorHandler(
                            new StringBuffer("Can't open <").append(file_name).append("> file for reading.").toString(), false);
                    return (null);
                } catch (SecurityException se) {
                    GlgGlobal.ErrorHandler(
                            new StringBuffer("Security Exception opening <").append(file_name).append("> file.").toString(), false);
                    return (null);
                }
                break;
            case 1:
                URL url;
                file_name = (String) file_name_obj;

                // getResourceAsStream resolves a name with a leading '/' from the class-path root.
                if (file_name.startsWith("/")) {
                    is = GlgStream.class.getResourceAsStream(file_name);
                    if (is == null) {
                        GlgGlobal.ErrorHandler(
                                new StringBuffer("Bad jar resource: <").append(file_name).append(">.").toString(), false);
                        return (null);
                    }
                } else {
                    try {
                        url = new URL(file_name);
                    } catch (MalformedURLException e) {
                        GlgGlobal.ErrorHandler(
                                new StringBuffer("Bad URL: ").append(file_name).toString(), false);
                        return (null);
                    }

                    try {
                        is = url.openStream();
                    } catch (IOException ie) {
                        GlgGlobal.ErrorHandler(
                                new StringBuffer("Can't open URL <").append(file_name).append("> for reading.").toString(), false);
                        return (null);
                    }

                    if (is == null) {
                        GlgGlobal.ErrorHandler(
                                new StringBuffer("Bad URL: ").append(file_name).toString(), false);
                        return (null);
                    }
                }
                break;
            case 2:
                is = (InputStream) file_name_obj;
                if (is == null) {
                    GlgGlobal.ErrorHandler("Null InputStream", false);
                    return (null);
                }
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                is = null;
                break;
        }

        return is;
    }

    /**
     * output_type 0 opens a file for writing, creating or truncating it, and 2 uses the given
     * stream. Other types, including 1, are reported and return null.
     */
    static OutputStream OpenOutputStream(Object file_name_obj, int output_type) {
        OutputStream os;
        String file_name;

        os = null;
        switch (output_type) {
            case 0:
                file_name = (String) file_name_obj;
                try {
                    os = new FileOutputStream(file_name);
                } catch (IOException e) {
                    GlgGlobal.ErrorHandler(
                            new StringBuffer("Can't open file <").append(file_name).append("> for writing.").toString(), false);
                    return (null);
                }
                break;
            case 2:
                os = (OutputStream) file_name_obj;
                if (os == null) {
                    GlgGlobal.ErrorHandler("Null OutputStream.", false);
                    return (null);
                }
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true);
                break;
        }
        return os;
    }


    /**
     * Parses the export format. The first two chars of the stream are taken as the separator pair,
     * so the file defines its own. The header tokens must be "GlgStringConverter" and "1 ". Each
     * record is a skipped token followed by old and new strings, stored in the parallel arrays
     * import_data.array and new_array. End of input where a record would start returns true; a bad
     * header or a short record reports an error and returns false.
     */
    static boolean ImportStrings(Object file_name_obj, int input_type,
                                 GlgExportStruct import_data, String encoding) {
        InputStream is;
        BufferedReader isr;
        String old_string;
        String new_string;
        StringBuffer token_sb;
        int c1;
        int c2;
        int header_error = 1;

        c1 = c2 = -1;

        is = OpenInputStream(file_name_obj, input_type);
        if (is == null) return false;

        try {
            if (encoding != null)
                isr = new BufferedReader(new InputStreamReader(is, encoding));
            else
                isr = new BufferedReader(new InputStreamReader(is));
        } catch (UnsupportedEncodingException uee) {
            GlgGlobal.ErrorHandler(
                    new StringBuffer("Unsupported encoding: <").append(encoding).append(">").toString(), false);
            try {
                is.close();
            } catch (IOException ioe) {
            }
            return (false);
        }

        token_sb = new StringBuffer();

        try {
            if ((c1 = isr.read()) != -1 && (c2 = isr.read()) != -1) {
                if ((old_string = ReadSeparatedToken(isr, token_sb, c1, c2)) != null &&
                        old_string.equals("GlgStringConverter") &&
                        (old_string = ReadSeparatedToken(isr, token_sb, c1, c2)) != null &&
                        old_string.equals("1 ")) {
                    header_error = 0;
                    while (true) {
                        // The skip consumes everything up to the separator pair that opens a
                        // record, including the newlines left by println. A null result here
                        // therefore means a clean end of input.
                        if (ReadSeparatedToken(isr, null, c1, c2) != null) {
                            if ((old_string = ReadSeparatedToken(isr, token_sb, c1, c2)) != null &&
                                    (new_string = ReadSeparatedToken(isr, token_sb, c1, c2)) != null) {

                                // The arrays are created on the first record, so a file with only
                                // a header leaves array null and the caller returns 0.
                                if (import_data.array == null) {
                                    import_data.array = new GlgDynArray(2, 0, 0);
                                    import_data.new_array = new GlgDynArray(2, 0, 0);
                                }

                                ((GlgContainer) import_data.array).Add(old_string, 0, 0, null, null);
                                ((GlgContainer) import_data.new_array).Add(new_string, 0, 0, null, null);
                            } else
                                break;
                        } else {
                            try {
                                isr.close();
                                return (true);
                            } catch (IOException ioe) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IOException ie) {
        }

        try {
            isr.close();
        } catch (IOException ioe) {
        }

        GlgGlobal.ErrorHandler(
                new StringBuffer(header_error != 0 ?
                        "Invalid string file header: first line should not be modified." :
                        "Error reading strings stream.").
                        append((file_name_obj instanceof String) ? new StringBuffer(" File/URL: ").append(file_name_obj).toString() : "").toString(), false);

        return (false);
    }


    /**
     * Reads chars until separator is followed directly by line_separator and returns the text
     * before the separator. With sb null it only skips and returns "". Returns null at end of
     * input or on a read error. Example with '|' and '\n': "abc|\n" gives "abc", and "a|b|\n"
     * gives "a|b".
     */
    static String ReadSeparatedToken(BufferedReader isr, StringBuffer sb,
                                     int separator, int line_separator) {
        int need_separator = 1;
        int c;

        try {
            if (sb != null) sb.setLength(0);

            do {
                if ((c = isr.read()) != -1) {
                    switch (need_separator) {
                        case 1:
                            if (c == separator) need_separator = 2;
                            break;
                        case 2:
                            if (c == line_separator) {
                                if (sb != null) {
                                    // The separator was appended on the previous step, so deleting
                                    // the last char drops it from the token.
                                    sb.deleteCharAt(sb.length() - 1);
                                    return (sb.toString());
                                }
                                return "";
                            } else
                                need_separator = 1;
                            break;
                        default:
                            GlgGlobal.ErrorHandler("Invalid default case.", true);
                            break;
                    }
                    if (sb != null) sb.append((char) c);
                } else break;
            } while (true);
        } catch (IOException ie) {
            GlgGlobal.ErrorHandler("Error reading stream", false);
        }
        return null;
    }


}
