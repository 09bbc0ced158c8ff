/*
 * Holds the geometry for one tick: two end points, a label point, an angle and an anchoring value.
 * The constructor allocates the points once; init resets them and the numbers in place and returns
 * the same object, so one instance can be reused.
 */
package com.syrilor;

//--------------------------------------------------------------------------
public class GlgTickData
{
    public GlgPoint point1;
    public GlgPoint point2;
    public GlgPoint label_point;
    public double angle;
    public int anchoring;

/*----------------------------------------------------------------------*/

    GlgTickData() {
       point1 = new GlgPoint();
       point2 = new GlgPoint();
       label_point = new GlgPoint();
    }

/*----------------------------------------------------------------------*/

    GlgTickData init() {
       point1.init();
       point2.init();
       label_point.init();
       angle = 0.;
       anchoring = 0;
       return this;
    }
}
