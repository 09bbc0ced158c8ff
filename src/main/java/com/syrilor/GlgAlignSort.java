/*
 * Orders drawable objects by the center of their bounding boxes, horizontally when type is 3 and
 * vertically when it is 6. Any pair in which either object has a class_level below 3 compares as
 * equal.
 */
package com.syrilor;

class GlgAlignSort implements GlgSortInterface
{
    int type;

    public int compare( GlgObject obj1, GlgObject obj2 )
    {
	double d  = 0.0;

	if
	 ( obj1.class_level >= 3 && obj2.class_level >= 3 )  /* drawable objects */
	  {
	    GlgCube box1 = ((GlgDrawable)obj1).box;
	    GlgCube box2 = ((GlgDrawable)obj2).box;
	    switch( type )
	    {
	      case 3:
		// Comparing the sums p1 + p2 orders boxes by their centers without dividing by two. For
		// example, boxes spanning 0..10 and 4..8 give 10 versus 12, so the result is -1.
		d = (box1.p2.x + box1.p1.x) - (box2.p2.x + box2.p1.x);
		break;

	      case 6:
		d = (box1.p2.y + box1.p1.y) - (box2.p2.y + box2.p1.y);
		break;

	      default:
		GlgGlobal.ErrorHandler("Invalid default case.", true);
		break;
	    }
	    return  d < 0.0 ? -1 : d > 0.0 ? 1 : 0;
	  }

	return  0;
    }
}
