/*
 * Change message naming a child object; init clears it before the base init.
 */
package com.syrilor;

class GlgChildChangeMessage extends GlgBaseChangeMessage {
	GlgObject childObject;

	GlgChildChangeMessage(int msgType) {
		super(msgType);
	}

	GlgMessage init() {
		childObject = null;

		return super.init();
	}
}
