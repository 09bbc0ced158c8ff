/*
 * Holds the parameters of one GIS map request; the extent and center start as new points.
 */
package com.syrilor;

public class GlgGISRequestData
{
    public GlgPoint extent;
    public GlgPoint center;
    public double   angle;
    public int      projection;
    public String   layers;
    public int      flags;

    public GlgGISRequestData()
    {
	extent = new GlgPoint();
	center = new GlgPoint();
    }
}
