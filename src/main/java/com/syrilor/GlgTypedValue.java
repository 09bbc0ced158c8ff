/*
 * Pairs an int type tag with a value; init clears both and returns this.
 */
package com.syrilor;

class GlgTypedValue {
    int type;
    Object value;

    GlgTypedValue init() {
	type = 0;
	value = null;

	return this;
    }
}
