/*
 * Box given by two corner points; the copy constructor makes new points, while CopyFrom copies
 * values into the existing ones.
 */
package com.syrilor;

public class GlgCube
{
  public GlgPoint p1;
  public GlgPoint p2;

  GlgCube init()
  {
    p1.init();
    p2.init();
    return this;
  }

  public GlgCube()
  {
    p1 = new GlgPoint();
    p2 = new GlgPoint();
  }

  public GlgCube( GlgCube s )
  {
    p1 = new GlgPoint( s.p1 );
    p2 = new GlgPoint( s.p2 );
  }

  public void CopyFrom( GlgCube s )
  {
    this.p1.CopyFrom( s.p1 );
    this.p2.CopyFrom( s.p2 );
  }
}
