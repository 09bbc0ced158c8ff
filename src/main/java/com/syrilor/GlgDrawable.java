/*
 * Extends the viewported base with object-reference fields, a cube, an untyped slot, a double
 * starting at 1 and a flag.
 */
package com.syrilor;

class GlgDrawable extends GlgViewported

{
 GlgObject visibility;
 GlgObject history;
 GlgObject draw_list;
 GlgCube box;
 Object data_slot;
 GlgObject custom_data;
 GlgObject aliases;
 GlgObject extensions;
 GlgObject tag_array;
 double dim_coeff = 1.;
 boolean no_custom_data_setup;
}
