/*
 * Holds a segment's two endpoints, as objects and as points, with a bounding box and a factor;
 * init clears the references and resets the box for reuse.
 */
package com.syrilor;

class GlgSegment
{
    GlgObject p1;
    GlgObject p2;

    GlgPoint point1;
    GlgPoint point2;
    GlgCube box = new GlgCube();
    double factor;

    GlgSegment init()
    {
	p1 = null;
	p2 = null;

	point1 = null;
	point2 = null;

	box.init();

	return this;
    }
}
