/*
 * Holds a font as nine attribute objects (six font name strings plus a charset and two hint
 * values), together with fields for the loaded font and its metrics. A font is made with built-in
 * default names, copied attribute by attribute from another font, or read from a stream message,
 * and each path finishes in foInit. SendMessage routes by message index: setup and reset forward
 * the message to every attribute and then load or unload the font through GlgXText, a change to
 * the Java name object clears hi_valid, and stream messages run foReadWrite. Attributes are read
 * or replaced by numeric id.
 */
package com.syrilor;

import java.awt.Font;
import java.awt.FontMetrics;

public class GlgFont extends GlgObject implements GlgInterface {

    /**
     * As built by the public constructor, each name attribute is a data point holding a string
     * value in its data_obj, and the charset and hint attributes hold a double value.
     */
    GlgObject x_name_obj;
    GlgObject xft_name_obj;
    GlgObject win_name_obj;
    GlgObject java_name_obj;
    GlgObject js_name_obj;
    GlgObject ps_name_obj;
    GlgObject multi_byte_hint_obj;
    GlgObject xft_hint_obj;
    GlgObject charset_obj;
    /**
     * foInit sets this true, and foHISetup loads the font through GlgXText only while it is false,
     * whereas foReset unloads whatever its value.
     */
    boolean is_reference;
    /**
     * These runtime fields are neither cloned nor streamed; of them only usage_count and
     * pixel_size are reset, by foInit.
     */
    String full_name;
    String ps_name;
    GlgObject real_font;
    int usage_count;
    boolean is_monospaced;
    int pixel_size;
    int descent;
    int ascent;
    int width;
    int height;
    Font font_object;
    FontMetrics font_metrics;

    /**
     * Gives every attribute a default value. The X, xft, Windows, JS and charset values are always
     * set. The Java name comes from java_name, or is Monospaced-plain-12 when that is null. The ps
     * name is set only when ps_name_param is non-null; otherwise its data value is left unset.
     */
    public GlgFont(String java_name, String ps_name_param) {
        type = 27;
        class_level = 0;

        // obCreate runs once, before any attribute is built; the copying constructor calls super()
        // instead.
        obCreate();

        x_name_obj = new GlgSDataPoint(0, null);
        ((GlgSDataValue) ((GlgDataPoint) x_name_obj).data_obj).value =
                "-adobe-courier-bold-r-normal--12-120-75-75-m-70-" + "iso8859-1";

        xft_name_obj = new GlgSDataPoint(0, null);
        ((GlgSDataValue) ((GlgDataPoint) xft_name_obj).data_obj).value =
                "Serif-12";

        win_name_obj = new GlgSDataPoint(0, null);
        ((GlgSDataValue) ((GlgDataPoint) win_name_obj).data_obj).value =
                "Courier New 12";

        java_name_obj = new GlgSDataPoint(0, null);

        if (java_name != null)
            ((GlgSDataValue) ((GlgDataPoint) java_name_obj).data_obj).value =
                    java_name;
        else
            ((GlgSDataValue) ((GlgDataPoint) java_name_obj).data_obj).value =
                    "Monospaced-plain-12";

        js_name_obj = new GlgSDataPoint(0, null);
        ((GlgSDataValue) ((GlgDataPoint) js_name_obj).data_obj).value =
                "12px Courier";

        ps_name_obj = new GlgSDataPoint(0, null);
        if (ps_name_param != null)
            ((GlgSDataValue) ((GlgDataPoint) ps_name_obj).data_obj).value =
                    ps_name_param;

        charset_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) charset_obj).data_obj).value = 1.;

        // The multi-byte hint gets no value here, so it keeps whatever its new data point starts
        // with.
        multi_byte_hint_obj = new GlgDDataPoint(0, null);

        // The xft hint defaults to 1 here but to 0 when read from files older than version 65.
        xft_hint_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) xft_hint_obj).data_obj).value = 1.;

        foInit();
    }

    /**
     * Each of the three constructors ends here, so a new font starts with is_reference true and
     * foHISetup will not load it unless that is later set false.
     */
    void foInit() {
        is_reference = true;
        usage_count = 0;
        pixel_size = 0;
    }

    /**
     * Returns a new font built by the copying constructor, with the same message passed to each
     * attribute's obClone.
     */
    public GlgObject Clone(GlgMessage message) {
        return new GlgFont(this, message);
    }

    /**
     * Copies only the nine attributes, keeping null where the source has null. full_name,
     * real_font, the metrics and the font object are not copied, and foInit resets the counters
     * and is_reference.
     */
    GlgFont(GlgObject in_obj, GlgMessage message) {
        super();

        type = 27;

        class_level = 0;

        x_name_obj = ((GlgFont) in_obj).x_name_obj == null ? null :
                ((GlgFont) in_obj).x_name_obj.obClone(message);

        xft_name_obj = ((GlgFont) in_obj).xft_name_obj == null ? null :
                ((GlgFont) in_obj).xft_name_obj.obClone(message);

        win_name_obj = ((GlgFont) in_obj).win_name_obj == null ? null :
                ((GlgFont) in_obj).win_name_obj.obClone(message);

        java_name_obj = ((GlgFont) in_obj).java_name_obj == null ? null :
                ((GlgFont) in_obj).java_name_obj.obClone(message);

        js_name_obj = ((GlgFont) in_obj).js_name_obj == null ? null :
                ((GlgFont) in_obj).js_name_obj.obClone(message);

        ps_name_obj = ((GlgFont) in_obj).ps_name_obj == null ? null :
                ((GlgFont) in_obj).ps_name_obj.obClone(message);

        charset_obj = ((GlgFont) in_obj).charset_obj == null ? null :
                ((GlgFont) in_obj).charset_obj.obClone(message);

        multi_byte_hint_obj = ((GlgFont) in_obj).multi_byte_hint_obj == null ?
                null : ((GlgFont) in_obj).multi_byte_hint_obj.obClone(message);

        xft_hint_obj = ((GlgFont) in_obj).xft_hint_obj == null ? null :
                ((GlgFont) in_obj).xft_hint_obj.obClone(message);

        foInit();
    }

    /**
     * Reads a font from a stream message, which must be a GlgSLMessage because foReadWrite casts
     * it. foReadWrite sets every attribute before foInit runs.
     */
    GlgFont(GlgMessage message) {
        type = 27;
        class_level = 0;

        foReadWrite(message);
        foInit();
    }

    // Attributes missing in older file versions get default values on read.
    int foReadWrite(GlgMessage message) {
        // The field order is the stream format, so reads and writes must keep the same order.
        // Version checks apply only to type 36 messages; other types always use the current
        // layout.
        GlgStream stream = ((GlgSLMessage) message).stream;

        // A type 36 message below version 39 carries only the X name, and the Windows and Java
        // names are then replaced with new defaults, in write mode too. Example: version 38
        // transfers x_name_obj and sets java_name_obj to Monospaced-plain-12.
        if (message.index == 36 &&
                ((GlgSLMessage) message).version < 39) {
            // Stream type 35 writes the field, and any other stream type reads into it; every
            // attribute below follows this pattern.
            if (stream.stream_type == 35)
                stream.WriteObject(x_name_obj);
            else
                x_name_obj = stream.ReadObject();

            win_name_obj = new GlgSDataPoint(0, null);
            ((GlgSDataValue) ((GlgDataPoint) win_name_obj).data_obj).value =
                    "Courier New 12";

            java_name_obj = new GlgSDataPoint(0, null);
            ((GlgSDataValue) ((GlgDataPoint) java_name_obj).data_obj).value =
                    "Monospaced-plain-12";
        } else {
            // From version 39, and for every other message type, the X, Windows and Java names are
            // transferred in that order.
            if (stream.stream_type == 35)
                stream.WriteObject(x_name_obj);
            else
                x_name_obj = stream.ReadObject();

            if (stream.stream_type == 35)
                stream.WriteObject(win_name_obj);
            else
                win_name_obj = stream.ReadObject();

            if (stream.stream_type == 35)
                stream.WriteObject(java_name_obj);
            else
                java_name_obj = stream.ReadObject();
        }

        // Thresholds for type 36 messages: the JS name from 65, the charset from 57, the
        // multi-byte hint object from 64, and the xft hint and xft name from 65, while the ps name
        // is always transferred. Example: version 60 transfers the X, Windows and Java names, the
        // charset, the ps name and a hint byte; the JS name, xft hint and xft name get defaults.
        if (message.index != 36 ||
                ((GlgSLMessage) message).version >= 65) {
            if (stream.stream_type == 35)
                stream.WriteObject(js_name_obj);
            else
                js_name_obj = stream.ReadObject();
        } else {
            // Files before version 65 have no JS name.
            js_name_obj = new GlgSDataPoint(0, null);
            ((GlgSDataValue) ((GlgDataPoint) js_name_obj).data_obj).value =
                    "12px Courier";
        }

        if (message.index != 36 ||
                ((GlgSLMessage) message).version >= 57) {
            if (stream.stream_type == 35)
                stream.WriteObject(charset_obj);
            else
                charset_obj = stream.ReadObject();
        } else {
            // Before version 57 the charset defaults to 1, the same value the public constructor
            // uses.
            charset_obj = new GlgDDataPoint(0, null);
            ((GlgDDataValue) ((GlgDataPoint) charset_obj).data_obj).value = 1.;
        }

        if (stream.stream_type == 35)
            stream.WriteObject(ps_name_obj);
        else
            ps_name_obj = stream.ReadObject();

        if (message.index != 36 ||
                ((GlgSLMessage) message).version >= 64) {
            if (stream.stream_type == 35)
                stream.WriteObject(multi_byte_hint_obj);
            else
                multi_byte_hint_obj = stream.ReadObject();
        } else {
            // Versions 56 to 63 store the hint as one signed byte, and older versions store
            // nothing, so it stays 0. Either way it is wrapped in a new double data point, so a
            // byte of 2 becomes 2.0 and a byte above 127 reads as a negative value.
            byte multi_byte_hint = 0;

            if (((GlgSLMessage) message).version >= 56) {
                if (stream.stream_type == 35)
                    stream.WriteByte(multi_byte_hint);
                else
                    multi_byte_hint = stream.ReadByte();
            }

            multi_byte_hint_obj = new GlgDDataPoint(0, null);
            ((GlgDDataValue) ((GlgDataPoint) multi_byte_hint_obj).data_obj).value = multi_byte_hint;
        }

        if (message.index != 36 ||
                ((GlgSLMessage) message).version >= 65) {
            if (stream.stream_type == 35)
                stream.WriteObject(xft_hint_obj);
            else
                xft_hint_obj = stream.ReadObject();
        } else {
            xft_hint_obj = new GlgDDataPoint(0, null);
            ((GlgDDataValue) ((GlgDataPoint) xft_hint_obj).data_obj).value = 0.;
        }

        // The xft name uses the same version 65 check as the xft hint. Older files get a name
        // object with no value set.
        if (message.index != 36 ||
                ((GlgSLMessage) message).version >= 65) {
            if (stream.stream_type == 35)
                stream.WriteObject(xft_name_obj);
            else
                xft_name_obj = stream.ReadObject();
        } else
            xft_name_obj = new GlgSDataPoint(0, null);

        return 0;
    }

    /**
     * Forwards the message to all nine attributes in a fixed order and ignores their results; each
     * attribute must be non-null, or a NullPointerException is thrown.
     */
    int foTraverse(GlgMessage message) {
        x_name_obj.obSendMessage(message);
        xft_name_obj.obSendMessage(message);
        win_name_obj.obSendMessage(message);
        java_name_obj.obSendMessage(message);
        js_name_obj.obSendMessage(message);
        ps_name_obj.obSendMessage(message);
        charset_obj.obSendMessage(message);
        multi_byte_hint_obj.obSendMessage(message);
        xft_hint_obj.obSendMessage(message);

        return 0;
    }

    /**
     * Attributes are set up first; GlgXText.foLoad is then called with a null second argument,
     * only when is_reference is false.
     */
    int foHISetup(GlgMessage message) {
        foTraverse(message);

        if (!this.is_reference) {
            GlgXText.foLoad(this, null);
        }

        return 0;
    }

    /**
     * Unloads through GlgXText after forwarding, whatever is_reference holds.
     */
    int foReset(GlgMessage message) {
        foTraverse(message);
        GlgXText.foUnload(this);

        return 0;
    }

    /**
     * The message must be a GlgBaseChangeMessage, and the test is by identity, so an equal but
     * distinct object does not clear hi_valid.
     */
    int foChange(GlgMessage message) {
        // Only a change to java_name_obj marks the font out of date. Changes to other names leave
        // hi_valid as is.
        if (((GlgBaseChangeMessage) message).changed_obj == java_name_obj)
            hi_valid = false;

        return 0;
    }

    /**
     * Ids 102 and 188 both return java_name_obj. An unknown id reports an error and returns null.
     */
    public Object GetSpecAttribute(int attr_id) {
        Object value_obj = null;

        switch (attr_id) {
            case 102:
                value_obj = java_name_obj;
                break;
            case 103:
                value_obj = ps_name_obj;
                break;
            case 186:
                value_obj = x_name_obj;
                break;
            case 187:
                value_obj = win_name_obj;
                break;
            case 188:
                value_obj = java_name_obj;
                break;
            case 224:
                value_obj = multi_byte_hint_obj;
                break;
            case 225:
                value_obj = charset_obj;
                break;
            case 436:
                value_obj = xft_hint_obj;
                break;
            case 439:
                value_obj = xft_name_obj;
                break;
            case 459:
                value_obj = js_name_obj;
                break;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true );
                break;
        }

        return value_obj;
    }

    // Sets the value of an existing attribute object of type 3,
    // otherwise replaces the attribute object itself.
    public boolean SetSpecAttribute(int attr_id, Object value) {
        // Returns SetAttr's result when the old object has type 3; otherwise returns whether the
        // new object is non-null. A null value clears the field and returns false, and a value
        // that is not a GlgObject throws ClassCastException. Ids 102 and 188 both target
        // java_name_obj. Replacing the object directly leaves hi_valid untouched.
        switch (attr_id) {
            case 102:
                return java_name_obj != null && java_name_obj.type == 3 ?
                        GlgAttribute.SetAttr(java_name_obj, value) :
                        (java_name_obj = (GlgObject) value) != null;
            case 103:
                return ps_name_obj != null && ps_name_obj.type == 3 ?
                        GlgAttribute.SetAttr(ps_name_obj, value) :
                        (ps_name_obj = (GlgObject) value) != null;
            case 186:
                return x_name_obj != null && x_name_obj.type == 3 ?
                        GlgAttribute.SetAttr(x_name_obj, value) :
                        (x_name_obj = (GlgObject) value) != null;
            case 187:
                return win_name_obj != null && win_name_obj.type == 3 ?
                        GlgAttribute.SetAttr(win_name_obj, value) :
                        (win_name_obj = (GlgObject) value) != null;
            case 188:
                return java_name_obj != null && java_name_obj.type == 3 ?
                        GlgAttribute.SetAttr(java_name_obj, value) :
                        (java_name_obj = (GlgObject) value) != null;
            case 224:
                return multi_byte_hint_obj != null && multi_byte_hint_obj.type == 3 ?
                        GlgAttribute.SetAttr(multi_byte_hint_obj, value) :
                        (multi_byte_hint_obj = (GlgObject) value) != null;
            case 225:
                return charset_obj != null && charset_obj.type == 3 ?
                        GlgAttribute.SetAttr(charset_obj, value) :
                        (charset_obj = (GlgObject) value) != null;
            case 436:
                return xft_hint_obj != null && xft_hint_obj.type == 3 ?
                        GlgAttribute.SetAttr(xft_hint_obj, value) :
                        (xft_hint_obj = (GlgObject) value) != null;
            case 439:
                return xft_name_obj != null && xft_name_obj.type == 3 ?
                        GlgAttribute.SetAttr(xft_name_obj, value) :
                        (xft_name_obj = (GlgObject) value) != null;
            case 459:
                return js_name_obj != null && js_name_obj.type == 3 ?
                        GlgAttribute.SetAttr(js_name_obj, value) :
                        (js_name_obj = (GlgObject) value) != null;
            default:
                GlgGlobal.ErrorHandler("Invalid default case.", true );
                return false;
        }
    }

    /**
     * Type 35 dispatches to foReadWrite with the current layout. Unlisted message types are
     * ignored and return 0.
     */
    public int SendMessage(GlgMessage message) {
        // Index 5 sets up, 7 resets and 19 applies a change, while indexes 6, 29 to 34 and 40 are
        // only forwarded to the attributes.
        switch (message.index) {
            case 5:
                return foHISetup(message);
            case 6:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 40:
                return foTraverse(message);
            case 7:
                return foReset(message);
            case 19:
                return foChange(message);
            case 35:
                return foReadWrite(message);
            default:
                return 0;
        }
    }

}
