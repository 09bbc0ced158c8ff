/*
 * Change message carrying a changed object, a vp_array and a flag; init clears all three before
 * the base init.
 */
package com.syrilor;

class GlgChangeMessage extends GlgBaseChangeMessage {
	GlgObject changedObject;
	GlgObject vp_array;
	boolean flag;

	GlgChangeMessage(int msgType) {
		super(msgType);
	}

	GlgMessage init() {
		changedObject = null;
		vp_array = null;
		flag = false;

		return super.init();
	}
}
