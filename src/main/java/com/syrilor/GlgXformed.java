/*
 * Holds one extra GlgObject reference, xformed_obj, on top of GlgObject.
 */
package com.syrilor;

class GlgXformed extends GlgObject {

GlgObject xformed_obj;

}
