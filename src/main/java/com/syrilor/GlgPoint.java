package com.syrilor;

/// <summary> Structure used for storing point coordinates.
/// 
/// </summary>
public class GlgPoint
{
	public	double	x,
					y,
					z;

GlgPoint init()
{
	x = 0.0D; y = 0.0D; z = 0.0D;
	return this;
}
	
/// <summary> Creates an empty GlgPoint.  </summary>
public GlgPoint()
{
}

/// <summary> Creates a GlgPoint with the given point coordinates.
/// 
/// </summary>
/// <param name="x, y, z">Point coordinates as 3 separate values.
/// </param>
public GlgPoint( double x, double y, double z )
{
	this.x = x;
	this.y = y;
	this.z = z;
}

/// <summary> Creates a new point as a copy of the given point.  </summary>
public GlgPoint( GlgPoint o )
{
	// A null source leaves the point at the origin.
	if( o != null )
	{
		x = o.x;
		y = o.y;
		z = o.z;
	}
}

public void CopyFrom( GlgPoint p )

{
    // p must not be null.
    x = p.x;
    y = p.y;
    z = p.z;
}

public static GlgPoint GetFromCache()
{
	return ((GlgDynArray) GlgGlobal.j_point_array).size == 0 ? new GlgPoint() :
	  (GlgPoint) GlgUtil.GetCacheObjectFast( GlgGlobal.j_point_array );
}

public static void ReleaseToCache( GlgPoint p )
{
	if( p != null )
	{
		GlgUtil.FreeCacheObject( GlgGlobal.j_point_array, p );
		// This clears only the local parameter. The caller's reference still points at the cached
		// object and must not be used after release.
		p = null;
	}
}

}
