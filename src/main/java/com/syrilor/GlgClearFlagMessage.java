/*
 * Message with no fields of its own; init only delegates to GlgMessage.
 */
package com.syrilor;

class GlgClearFlagMessage extends GlgMessage {
	GlgClearFlagMessage(int msgType) {
		super(msgType);
	}

	GlgMessage init() {
		return super.init();
	}
}
