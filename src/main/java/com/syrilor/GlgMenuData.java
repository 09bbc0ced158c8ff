/*
 * Menu record: message objects, selected string, value and index, buttons, scroller, indices,
 * flags.
 */
package com.syrilor;

// Not a part of the API.
//
class GlgMenuData {
	GlgObject message_obj;
	GlgObject child_message_obj;
	GlgObject selected_string;
	GlgObject selected_value;
	GlgObject selected_index;
	GlgObject button_array;
	GlgObject scroll_object;
	boolean is_radiobox;
	int start_index;
	int previous_index;
	boolean valid;
}
