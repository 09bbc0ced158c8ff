/*
 * Message wrapping a child message with reverse and until flags; init clears them before the base
 * init.
 */
package com.syrilor;

class GlgTraverseMessage extends GlgMessage {
    GlgMessage childMessage;
    boolean reverse;
    boolean until;

    GlgTraverseMessage(int class_id) {
	super(class_id);
    }

    @Override
    GlgMessage init() {
	childMessage = null;
	reverse = false;
	until = false;

	return super.init();
    }
}
