package com.syrilor;

class GlgTraverseMessage extends GlgMessage {
    GlgMessage childMessage;
    boolean isRecursive;
    boolean isFinished;

    GlgTraverseMessage(int class_id) {
	super(class_id);
    }

    /**
     * Drops the child message and resets both flags to false before the base reset.
     */
    @Override
    GlgMessage init() {
	childMessage = null;
	isRecursive = false;
	isFinished = false;

	return super.init();
    }
}
