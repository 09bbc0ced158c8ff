/*
 * Holds the parts of an action as separate data objects (its type, trigger, armed state, double
 * click, mouse button, enabled flag, tooltip, state, label, input action and subaction, and
 * optional action data) and routes messages to them. It can be built with defaults, cloned part by
 * part, or read from a stream. A single method both reads and writes the parts in a fixed order.
 * Numeric attribute codes pick a part for getting or setting, and traversal messages are forwarded
 * to every part.
 */
package com.syrilor;

public class GlgAction extends GlgObject implements GlgInterface {
    GlgObject action_type;
    GlgObject trigger;
    GlgObject armed;
    GlgObject double_click;
    GlgObject mouse_button;
    GlgObject enabled_obj;
    GlgObject tooltip_string;
    GlgObject state_obj;
    GlgObject input_action;
    GlgObject input_subaction;
    GlgObject label_obj;
    /**
     * This is the only part the default constructor leaves null; acTraverse skips it when null,
     * while every other part is used there without a null check.
     */
    GlgObject action_data;

    public GlgAction() {
        // The clone and stream constructors set the same type and class level themselves because
        // they do not chain to this one; only this constructor calls obCreate.
        type = 45;
        class_level = 0;
        obCreate();
        // Numeric parts get their defaults through the inner GlgDDataValue: action type 3, and
        // trigger, mouse button and enabled 1; armed, double click and state keep the data point's
        // own initial value.
        action_type = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) action_type).data_obj).value = 3.0;
        trigger = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) trigger).data_obj).value = 1.0;
        armed = new GlgDDataPoint(0, null);
        double_click = new GlgDDataPoint(0, null);
        mouse_button = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) mouse_button).data_obj).value = 1.0;
        enabled_obj = new GlgDDataPoint(0, null);
        ((GlgDDataValue) ((GlgDataPoint) enabled_obj).data_obj).value = 1.0;
        // Tooltip, label and the two input parts are string data points rather than numeric ones.
        tooltip_string = new GlgSDataPoint(0, null);
        state_obj = new GlgDDataPoint(0, null);
        label_obj = new GlgSDataPoint(0, null);
        input_action = new GlgSDataPoint(0, null);
        input_subaction = new GlgSDataPoint(0, null);
    }

    GlgAction(final GlgObject source, final GlgMessage message) {
        type = 45;
        class_level = 0;
        // Each part is replaced by its own obClone with the same message, and a null part stays
        // null, so a source without action data yields a copy without it.
        action_type = ((GlgAction) source).action_type == null ? null : ((GlgAction) source).action_type.obClone(message);
        trigger = ((GlgAction) source).trigger == null ? null : ((GlgAction) source).trigger.obClone(message);
        armed = ((GlgAction) source).armed == null ? null : ((GlgAction) source).armed.obClone(message);
        double_click = ((GlgAction) source).double_click == null ? null : ((GlgAction) source).double_click.obClone(message);
        mouse_button = ((GlgAction) source).mouse_button == null ? null : ((GlgAction) source).mouse_button.obClone(message);
        enabled_obj = ((GlgAction) source).enabled_obj == null ? null : ((GlgAction) source).enabled_obj.obClone(message);
        tooltip_string = ((GlgAction) source).tooltip_string == null ? null : ((GlgAction) source).tooltip_string.obClone(message);
        state_obj = ((GlgAction) source).state_obj == null ? null : ((GlgAction) source).state_obj.obClone(message);
        input_action = ((GlgAction) source).input_action == null ? null : ((GlgAction) source).input_action.obClone(message);
        input_subaction = ((GlgAction) source).input_subaction == null ? null : ((GlgAction) source).input_subaction.obClone(message);
        label_obj = ((GlgAction) source).label_obj == null ? null : ((GlgAction) source).label_obj.obClone(message);
        action_data = ((GlgAction) source).action_data == null ? null : ((GlgAction) source).action_data.obClone(message);
    }

    public GlgObject Clone(final GlgMessage message) {
        return new GlgAction(this, message);
    }

    GlgAction(final GlgMessage message) {
        type = 45;
        class_level = 0;
        // Through SendMessage, acReadWrite is only reached with index 36, so its checks for index
        // 37 can only apply when it is called directly, as here.
        this.acReadWrite(message);
    }

    /**
     * Serves both directions: stream.stream_type of 36 writes each part, anything else reads it.
     * The field order is the stream layout and must stay identical both ways.
     */
    int acReadWrite(final GlgMessage message) {
        // A stream of type 36 stores each part; any other type replaces the field with the object
        // read. When message.index is not 37, all twelve parts pass through the stream in this
        // order.
        final GlgStream stream = ((GlgSLMessage) message).stream;
        if (stream.stream_type == 36) {
            stream.WriteObject(action_type);
        } else {
            action_type = stream.ReadObject();
        }
        if (stream.stream_type == 36) {
            stream.WriteObject(trigger);
        } else {
            trigger = stream.ReadObject();
        }
        if (stream.stream_type == 36) {
            stream.WriteObject(armed);
        } else {
            armed = stream.ReadObject();
        }
        // For a version below 108, a stored armed value of 2 becomes 3. This runs after armed is read,
        // and armed must already be a numeric data point.
        if (message.index == 37 && ((GlgSLMessage) message).version < 108 && ((GlgDDataValue) ((GlgDataPoint) armed).data_obj).value == 2.0) {
            ((GlgDDataValue) ((GlgDataPoint) armed).data_obj).value = 3.0;
        }
        // For index 37 with a version below 119, the stream holds no double-click part: nothing is
        // read or written and a fresh numeric data point is used, which keeps the stream position
        // aligned with the next part. Example: version 110 skips it, version 119 reads it.
        if (message.index == 37 && ((GlgSLMessage) message).version < 119) {
            double_click = new GlgDDataPoint(0, null);
        } else if (stream.stream_type == 36) {
            stream.WriteObject(double_click);
        } else {
            double_click = stream.ReadObject();
        }
        if (stream.stream_type == 36) {
            stream.WriteObject(mouse_button);
        } else {
            mouse_button = stream.ReadObject();
        }
        if (stream.stream_type == 36) {
            stream.WriteObject(enabled_obj);
        } else {
            enabled_obj = stream.ReadObject();
        }
        if (stream.stream_type == 36) {
            stream.WriteObject(tooltip_string);
        } else {
            tooltip_string = stream.ReadObject();
        }
        if (stream.stream_type == 36) {
            stream.WriteObject(state_obj);
        } else {
            state_obj = stream.ReadObject();
        }
        // Likewise, below version 102 both input parts are absent from the stream and are
        // recreated as new string data points; at 102 and above both go through the stream,
        // input_action first.
        if (message.index == 37 && ((GlgSLMessage) message).version < 102) {
            input_action = new GlgSDataPoint(0, null);
            input_subaction = new GlgSDataPoint(0, null);
        } else {
            if (stream.stream_type == 36) {
                stream.WriteObject(input_action);
            } else {
                input_action = stream.ReadObject();
            }
            if (stream.stream_type == 36) {
                stream.WriteObject(input_subaction);
            } else {
                input_subaction = stream.ReadObject();
            }
        }
        if (stream.stream_type == 36) {
            stream.WriteObject(label_obj);
        } else {
            label_obj = stream.ReadObject();
        }
        // action_data goes through the stream even when it is null, as the default constructor
        // leaves it.
        if (stream.stream_type == 36) {
            stream.WriteObject(action_data);
        } else {
            action_data = stream.ReadObject();
        }
        return 0;
    }

    /**
     * Forwards the message to each part in declaration order. Every part except action_data must
     * be non-null here or the call throws NullPointerException, and SetSpecAttribute can replace a
     * part with null.
     */
    int acTraverse(final GlgMessage message) {
        action_type.obSendMessage(message);
        trigger.obSendMessage(message);
        armed.obSendMessage(message);
        double_click.obSendMessage(message);
        mouse_button.obSendMessage(message);
        enabled_obj.obSendMessage(message);
        tooltip_string.obSendMessage(message);
        state_obj.obSendMessage(message);
        input_action.obSendMessage(message);
        input_subaction.obSendMessage(message);
        label_obj.obSendMessage(message);
        if (action_data != null) {
            action_data.obSendMessage(message);
        }
        return 0;
    }

    /**
     * Accepts the change message without acting on it and reports 0.
     */
    int acChange(final GlgMessage message) {
        return 0;
    }

    /**
     * Several codes share one part: 419 to 421 give action_type, 422 to 425 trigger, and 431 and
     * 432 action_data. Example: GetSpecAttribute(424) returns trigger. A null result can mean an
     * unknown code, which is also reported to GlgGlobal.ErrorHandler, or a part that is currently
     * null.
     */
    public Object GetSpecAttribute(final int attr_type) {
        switch (attr_type) {
            case 427: {
                return enabled_obj;
            }
            case 419:
            case 420:
            case 421: {
                return action_type;
            }
            case 422:
            case 423:
            case 424:
            case 425: {
                return trigger;
            }
            case 426: {
                return armed;
            }
            case 459: {
                return double_click;
            }
            case 413: {
                return mouse_button;
            }
            case 430: {
                return state_obj;
            }
            case 428: {
                return tooltip_string;
            }
            case 429: {
                return label_obj;
            }
            case 431:
            case 432: {
                return action_data;
            }
            case 433: {
                return input_action;
            }
            case 434: {
                return input_subaction;
            }
            default: {
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                return null;
            }
        }
    }

    /**
     * If the field holds an object whose type is 3, the value is set into that object. Otherwise o
     * replaces the field, and the result is whether o is non-null.
     */
    public boolean SetSpecAttribute(final int attr_type, final Object o) {
        // Uses the same code groups as GetSpecAttribute. Example: for code 426, if armed is an
        // object of type 3 the result is whatever GlgAttribute.SetAttr returns; otherwise o
        // becomes the new armed, so passing null clears it and returns false. A non-null o that is
        // not a GlgObject throws ClassCastException in that branch.
        switch (attr_type) {
            case 427: {
                return (enabled_obj != null && enabled_obj.type == 3) ? GlgAttribute.SetAttr(enabled_obj, o) : ((enabled_obj = (GlgObject) o) != null);
            }
            case 419:
            case 420:
            case 421: {
                return (action_type != null && action_type.type == 3) ? GlgAttribute.SetAttr(action_type, o) : ((action_type = (GlgObject) o) != null);
            }
            case 422:
            case 423:
            case 424:
            case 425: {
                return (trigger != null && trigger.type == 3) ? GlgAttribute.SetAttr(trigger, o) : ((trigger = (GlgObject) o) != null);
            }
            case 426: {
                return (armed != null && armed.type == 3) ? GlgAttribute.SetAttr(armed, o) : ((armed = (GlgObject) o) != null);
            }
            case 459: {
                return (double_click != null && double_click.type == 3) ? GlgAttribute.SetAttr(double_click, o) : ((double_click = (GlgObject) o) != null);
            }
            case 413: {
                return (mouse_button != null && mouse_button.type == 3) ? GlgAttribute.SetAttr(mouse_button, o) : ((mouse_button = (GlgObject) o) != null);
            }
            case 430: {
                return (state_obj != null && state_obj.type == 3) ? GlgAttribute.SetAttr(state_obj, o) : ((state_obj = (GlgObject) o) != null);
            }
            case 428: {
                return (tooltip_string != null && tooltip_string.type == 3) ? GlgAttribute.SetAttr(tooltip_string, o) : ((tooltip_string = (GlgObject) o) != null);
            }
            case 429: {
                return (label_obj != null && label_obj.type == 3) ? GlgAttribute.SetAttr(label_obj, o) : ((label_obj = (GlgObject) o) != null);
            }
            case 431:
            case 432: {
                return (action_data != null && action_data.type == 3) ? GlgAttribute.SetAttr(action_data, o) : ((action_data = (GlgObject) o) != null);
            }
            case 433: {
                return (input_action != null && input_action.type == 3) ? GlgAttribute.SetAttr(input_action, o) : ((input_action = (GlgObject) o) != null);
            }
            case 434: {
                return (input_subaction != null && input_subaction.type == 3) ? GlgAttribute.SetAttr(input_subaction, o) : ((input_subaction = (GlgObject) o) != null);
            }
            default: {
                // An unknown code changes no part and returns false.
                GlgGlobal.ErrorHandler("Invalid default case.", 1, null);
                return false;
            }
        }
    }

    /**
     * Dispatches on message.index: 19 goes to acChange, 36 to acReadWrite, the listed traversal
     * codes to acTraverse, and any other index is ignored. Every path returns 0.
     */
    public int SendMessage(final GlgMessage message) {
        switch (message.index) {
            case 19: {
                return this.acChange(message);
            }
            case 36: {
                return this.acReadWrite(message);
            }
            case 5:
            case 6:
            case 7:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 41: {
                return this.acTraverse(message);
            }
            default: {
                return 0;
            }
        }
    }
}
