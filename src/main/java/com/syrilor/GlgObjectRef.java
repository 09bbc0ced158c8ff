/*
 * Holds two object references and an int; init() resets them and returns this.
 */
package com.syrilor;

class GlgObjectRef {
	
	Object ptr;
	Object ptr2;
	int lvalue;

	GlgObjectRef init() {
		this.ptr = null;
		this.ptr2 = null;
		this.lvalue = 0;
		return this;
	}
}
