package com.syrilor;

/** Structure used for storing data from the GlgMatrix objects. */

public class GlgMatrixData {	
	/** Matrix type. */
	public int	type;
	/** Matrix data stored as a 4x4 matrix. */
	public double	matrix[][] = new double[4][4];

/** Creates an empty GlgMatrixData object. */
public GlgMatrixData()
{
}

/** Creates a duplicate copy of the GlgMatrixData object. */
public GlgMatrixData( GlgMatrixData o )
{
	// A null source leaves type 0 and an all-zero matrix.
	if( o != null )
		CopyFrom( o );
}

/* Create from a GlgMatrix object by copying its type and matrix values.
*/
GlgMatrixData( GlgMatrix o )
{
	if( o != null )
		CopyFrom( o );
}

/**
* Copies data from the GlgMatrixData object to this object.
*
* @param o
*		Object to copy data from.
*/
public void CopyFrom( GlgMatrixData o )
{
    // No null check here, unlike the constructors, so o must not be null. Values are copied
    // element by element, so the two objects never share an array.
    type = o.type;
    for( int i = 0; i < 4; i++ )
		for( int j = 0; j < 4; j++ )
			matrix[i][j] = o.matrix[i][j];
}

/*
* Copies data from the GlgMatrix object to this object.
*
* @param o
*		Object to copy data from.
*/
void CopyFrom( GlgMatrix o )
{
    type = o.type;
    for( int i = 0; i < 4; i++ )
		for( int j = 0; j < 4; j++ )
			matrix[i][j] = o.array[i][j];
}

/* Update the arrays within the existing GlgMatrix object, do not
** reallocate.
*/
void SetToMatrix( GlgMatrix o )
{
    // The cast is needed because the target's type field is narrower; values outside the byte
    // range wrap.
    o.type = (byte) type;
    for( int i = 0; i < 4; i++ )
		for( int j = 0; j < 4; j++ )
			o.array[i][j] = matrix[i][j];
}

}
