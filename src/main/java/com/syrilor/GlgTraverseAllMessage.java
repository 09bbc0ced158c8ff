/*
 * Message carrying a traverse callback, its argument and a reverse flag; init clears all three,
 * then calls the base init.
 */
package com.syrilor;

class GlgTraverseAllMessage extends GlgMessage {
    GlgTraverseFunction function;
    Object functionArg;
    boolean reverse;

    GlgTraverseAllMessage(int class_id) {
	super(class_id);
    }

    @Override
    GlgMessage init() {
	function = null;
	functionArg = null;
	reverse = false;

	return super.init();
    }
}
