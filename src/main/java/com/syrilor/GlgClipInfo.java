/*
 * Holds clip state: a cube, a saved AWT clip shape and a creation flag; init resets all three and
 * returns this, reusing the cube.
 */
package com.syrilor;

import java.awt.Shape;

class GlgClipInfo
{
    boolean region_created;
    GlgCube cube;
    Shape saved_clip;

    GlgClipInfo() 
    {
	cube = new GlgCube();
    }

    GlgClipInfo init()
    {
	region_created = false;
	cube.init();
	saved_clip = null;
	return this;
    }

}
