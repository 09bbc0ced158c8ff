/*
 * Holds a 4x4 homogeneous transform whose kind byte (unit, translate, scale, rotate, general)
 * selects cheaper code for multiplying, transforming points, inverting and taking determinants.
 * CreateMatrix reuses a free instance from the shared GlgGlobal.matrix_array pool when there is
 * one, then fills it through the subtype switch in CreateMatrix2. Temporary matrices made along
 * the way are handed back with FreeCacheObject. Products go through mt_mult_array, which maps the
 * two operand kinds to one of the specialised multiply routines, and pivot-centred scales,
 * rotations and shears are wrapped as T(d)·M·T(-d) by AroundPoint. Points are mapped with
 * mtTransformGPoint, and mtReadWrite writes or reads the kind byte and then the array, in that
 * order.
 */
package com.syrilor;

/**
 * This class is used to store and manipulate homogeneous four-by-four
 * Matrices, which can be used for linear transformation of
 * three-dimensional points and vectors.
 */

public class GlgMatrix extends GlgObject implements GlgInterface {

    /* If FALSE, Z coordinate is divided by the perspective factor
    * just like X and Y coordinates.  If TRUE, Z is not divided.
    */
    public static boolean KeepZ = true;


    /**
     * Matrix kind that selects the fast path in each operation. It hides GlgObject's own type
     * field, which the constructors set through super.type and which mtTransformGData and
     * mtSetPointToTranslate read on other objects. Code that edits the array by hand must keep
     * this byte in line with the entries, because a lower kind makes transforms skip entries
     * outside that kind's pattern.
     */
    byte type; /* Matrix type: 1 unit, 2 translate, 3 scale, 4 rotate, 5 general */
    /**
     * Indexed [row][column]; column 3 holds the translation and row 3 the perspective terms, which
     * mtTransformGPoint reads only for kinds other than 1 to 4.
     */
    double[][] array; /* The matrix itself */


/* First index is the type of first matrix in a multiplication,
   second index is the type of second matrix.  The type of the
   resulting matrix is assigned in the corresponding MT-function.
   Case configurations that never occur have 0 in the respective
   entry. */

    static int[][] mt_mult_array =
	{
    /*  U X TR SC RT SH */
	{0,0,0, 0, 0, 0, /* U */},
	{0,1,2, 2, 2, 2, /* X */},
	{0,1,3, 3, 3, 3, /* TR */},
	{0,1,4, 5, 6,10, /* SC */},
	{0,1,7, 8, 9,10, /* RT */},
	{0,1,10,10,10,10, /* SH */}
	};



    /**
     * Used directly only when the pool is empty. The array starts at all zeros and the kind at 0,
     * so callers must fill it, as LoadMatrix and CreateMatrix do right after.
     */
    protected GlgMatrix() {

	// Object kind within the GlgObject hierarchy, separate from the matrix kind byte declared
	// above.
	super.type = 4;
	class_level = 0;

	array = new double[4][4];
    }

    /**
     * Allocates a fresh array rather than a pooled instance, then builds it by the same subtype
     * rules as CreateMatrix, with the three data arguments in the places of data1 to data3.
     */
    public GlgMatrix(int subtype, GlgObject data1, GlgObject data2, GlgObject data3) {

	super.type = 4;
	class_level = 0;

	array = new double[4][4];
	CreateMatrix2(subtype, data1, data2, data3);
    }

    /**
     * Matrices expose no attributes by code, so any lookup is reported through ErrorHandler and
     * yields null.
     */
    public Object GetSpecAttribute(int code)
    {
        GlgGlobal.ErrorHandler("Invalid default case.", true); /* Invalid default case.  */
	return null;
    }

    /**
     * Same as the getter: every code is reported and the set returns false.
     */
    public boolean SetSpecAttribute(int code, Object value)
    {
        GlgGlobal.ErrorHandler("Invalid default case.", true); /* Invalid default case.  */
	return false;
    }

    /**
     * Returns the same object unchanged. A matrix handed back to the pool keeps its array and kind
     * until the next creation path overwrites them.
     */
    GlgMatrix init() {
	return this;
    }

/* This function sets the array to unit and the type of the matrix
   to unit. */

    void InitMatrix()

{
    // Sets all sixteen entries, because a pooled matrix still holds the values of its previous
    // use; the creation paths that fill only some cells call this first.
    type = 1; /* Set the type of the matrix to unit */
    array[0][0] = array[1][1] = array[2][2] = array[3][3] = 1.0;
    array[0][1] = array[0][2] = array[0][3] = 0.0;
    array[1][0] = array[1][2] = array[1][3] = 0.0;
    array[2][0] = array[2][1] = array[2][3] = 0.0;
    array[3][0] = array[3][1] = array[3][2] = 0.0;
}


/* The matrixB is copied into this matrix, including its type. */

    void CopyMatrix(GlgObject matrixB)

{
    // Copies element by element into this object's own array, so the two matrices stay independent
    // afterwards; matrixB must be a GlgMatrix or the cast throws.
    int i,j;

    for(i=0;i<4;i++)
	for(j=0;j<4;j++) {
	    array[i][j] = ((GlgMatrix) matrixB).array[i][j];
	}
    type = ((GlgMatrix) matrixB).type;
}


    /**
     * Builds the copy through CreateMatrix subtype 5, so it may reuse a pooled instance; the
     * message is not consulted.
     */
    public GlgObject Clone(GlgMessage message) {
	return CreateMatrix(5, this, null, null);
    }


/* Load matrix when opening the file.
*/
    static GlgMatrix LoadMatrix(GlgMessage message)
{
    // Takes a pooled matrix when one is free, otherwise allocates one, then lets mtReadWrite fill
    // both the kind and the array from the stream.
    GlgMatrix matrix;

    if( ((GlgDynArray)GlgGlobal.matrix_array).size == 0) {
	matrix = new GlgMatrix();
    }
    else {
	matrix = (GlgMatrix)
	    GlgUtil.GetCacheObjectFast(GlgGlobal.matrix_array);
    }
    matrix.mtReadWrite(message);

    return matrix;
}

    int mtReadWrite(GlgMessage message)
{
    GlgStream stream;

    // The message must be a GlgSLMessage, and its stream decides the direction.
    stream = ((GlgSLMessage) message).stream;

    // Stream type 35 means writing and any other value means reading. The kind byte comes before
    // the sixteen doubles, and both directions must keep this order or stored matrices would be
    // misread.
    if( stream.stream_type == 35 )
	stream.WriteByte(type);
    else type = stream.ReadByte();

    if( stream.stream_type == 35 )
	stream.WriteArray2(array,4,4,4 /* Second dimension */);
    else {
	// The array reference is replaced by whatever ReadArray2 returns; the current array is passed
	// in for it to use.
	array = (double[][]) stream.ReadArray2(array,4,4,4 /* Second dimension */);
    }

    return 0;
}


/* Constructs matrices according to the subtype that is given. The
   parameters count must correspond to the chosen subtype.

   1. Unit matrix

   2. Translation:   A' = dA
   The data value describes the new position of the centroid

   3. Scale:         A' = cAs  c=center of scale
   s = diag(s_x, s_y, s_z)

   4. Rotate:           A' = dAR   d = rotation center
   R = R(axis, angle)

   5  Assign: just copies the matrix

   7.  X_Translate: A' = (A)x

   8.  Y_Translate: A' = (A)y

   9.  Z_Translate: A' = (A)z

   10. Translate by products of xform parameters

   11-14. Scale along X, Y, Z or uniformly   A' = cAs

   15. Rotate X         A' = dAR
   R = R(angle, x_rotation)

   16. Rotate Y         A' = dAR
   R = R(angle, y_rotation)

   17. Rotate Z         A' = dAR
   R = R(angle, z_rotation)

   18. Product of two matrices

   27. Scale with center A' = sA   s = diag(s_x, s_y, s_z)

   28. Scale 2D         A' = cAs    c=center
   s = diag(s_x, s_y, s_z)

   30-32. Shear: two off-diagonal terms of the X, Y or Z column,
   both multiplied by a common factor, around d = center

   34. Translate by 2 Vectors A' = (V)   Translate by difference of 2
   vectors.(for use when only
   two centroids are given)
*/


    static GlgMatrix CreateMatrix(int subtype,GlgObject old_matrix,
		      GlgObject data1,GlgObject data2)
{
    // A free instance from the shared pool is reused when there is one; CreateMatrix2 then
    // overwrites its old contents.
    GlgMatrix matrix;

    if( ((GlgDynArray)GlgGlobal.matrix_array).size == 0) {
	matrix = new GlgMatrix();
    }
    else {
	matrix = (GlgMatrix)
	    GlgUtil.GetCacheObjectFast(GlgGlobal.matrix_array);
    }
    // The arguments shift by one slot: old_matrix becomes data1, data1 becomes data2 and data2
    // becomes data3. For example, CreateMatrix(18, a, b, null) yields the product b·a, and
    // CreateMatrix(2, null, p, null) yields a pure translation by p's value.
    matrix.CreateMatrix2(subtype, old_matrix, data1, data2);

    return matrix;
}


    /**
     * Rebuilds this matrix in place from the subtype and data, setting both the array and the kind
     * byte. Point and scalar inputs are read from each data point's data_obj xf_value, a
     * GlgGDataValue for 3D points and a GlgDDataValue for single numbers.
     */
    void CreateMatrix2(int subtype, GlgObject data1,
		       GlgObject data2, GlgObject data3) {
        double value, angle;
	double g_value;
	GlgObject data4, old_matrix;

	// data4 stays null unless an xform is unpacked below.
	data4 = null;

    obCreate();

    /* Unpack xform parameters when an xform is passed */
    switch(subtype) {
    // For these subtypes data1 may be a GlgXform whose first four parameters become data1 to
    // data4. Subtypes 11 to 17 take this route only when data2 is null, so callers may also pass
    // loose parameters; subtypes 28 and 30 to 32 always unpack.
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
	if( data2 != null ) break;
    case 28:
    case 30:
    case 31:
    case 32:
	// data1 is overwritten last, because the three lines above still read the xform through it.
	data2 = ((GlgXform)data1).obj2;
	data3 = ((GlgXform)data1).obj3;
	data4 = ((GlgXform)data1).obj4;
	data1 = ((GlgXform)data1).obj1;
	break;
    default:
	break;
    }


    switch(subtype) {

	/* Build unit matrix */
    case 1:
	InitMatrix();
	break;


	/* Build a translation matrix */
    case 2:
	InitMatrix();

	// Translation by (data2 - data1) times an optional factor from data3, which defaults to 1. For
	// example, data1 (1,2,3), data2 (4,6,3) and factor 2 give the column (6,8,0).
	if( data3 == null ) {
	    value = 1.0;
	}
	else {
	    value = ((GlgDDataValue)((GlgDataPoint)data3).data_obj).xf_value;
	}
	if( data1 != null ) {
	    array[0][3] = (((GlgGDataValue)((GlgDataPoint)data2).
			    data_obj).xf_value.x -
		((GlgGDataValue)((GlgDataPoint)data1).data_obj).
		xf_value.x) * value;
	    array[1][3] = (((GlgGDataValue)((GlgDataPoint)data2).
			    data_obj).xf_value.y -
		((GlgGDataValue)((GlgDataPoint)data1).data_obj).
		xf_value.y) * value;
	    array[2][3] = (((GlgGDataValue)((GlgDataPoint)data2).
			    data_obj).xf_value.z -
		((GlgGDataValue)((GlgDataPoint)data1).data_obj).
		xf_value.z) * value;
	}
	else {
	    // Without data1, data2 itself is the offset; move_xf_move_back relies on this when it
	    // builds T(d).
	    array[0][3] = ((GlgGDataValue)((GlgDataPoint)data2).
			   data_obj).xf_value.x * value;
	    array[1][3] = ((GlgGDataValue)((GlgDataPoint)data2).
			   data_obj).xf_value.y * value;
	    array[2][3] = ((GlgGDataValue)((GlgDataPoint)data2).
			   data_obj).xf_value.z * value;
	}
	type = 2;
	break;

	/* Build a scale matrix */
    case 3:
	InitMatrix();

	// The diagonal is data2's x, y and z times the optional factor, which defaults to 1.
	// AroundPoint then moves the pivot to data1, so a factor-2 scale about (1,0,0) maps x = 3 to
	// 5.
	if( data3 == null ) {
	    value = 1.0;
	}
	else {
	    value = ((GlgDDataValue)((GlgDataPoint)data3).data_obj).xf_value;
	}

	array[0][0] = ((GlgGDataValue)((GlgDataPoint)data2).
		       data_obj).xf_value.x*value;
	array[1][1] = ((GlgGDataValue)((GlgDataPoint)data2).
		       data_obj).xf_value.y*value;
	array[2][2] = ((GlgGDataValue)((GlgDataPoint)data2).
		       data_obj).xf_value.z*value;
	type = 3;
	AroundPoint(data1);
	break;

	/*  Build a rotation matrix */
    case 4:
	// Aligns the direction from data1 to data2 with the Z axis, pivoting at data1. The pooled
	// result is copied in and handed back, so this object keeps no reference to it.
	old_matrix= GetRotationMatrix(data1,data2, data1, 122 /* Axis */);
	CopyMatrix(old_matrix);

	if( old_matrix != null ) {
	    GlgUtil.FreeCacheObject(GlgGlobal.matrix_array, old_matrix);
	    ((GlgMatrix)old_matrix).init();
	    old_matrix = null;
	}
	break;


    case 5:
	// A null source gives the unit matrix instead of a copy.
	if( data1 != null ) {
	    CopyMatrix(data1);
	    break; /* Copy matrix */
	}
	InitMatrix();
	break;

	/* X translate */
    case 7:
	InitMatrix();

	// data1 gives the X offset and data2 an optional multiplier; the other two offsets stay 0.
	// Subtypes 8 and 9 do the same for Y and Z.
	if( data2 == null ) {
	    value = 1.0;
	}
	else
	    value = ((GlgDDataValue)((GlgDataPoint)data2).data_obj).xf_value;

	array[0][3] = ((GlgDDataValue)((GlgDataPoint)data1).data_obj).
	    xf_value*value;
	array[1][3] = 0.0;
	array[2][3] = 0.0;
	type = 2;
	break;


	/* Y translate */
    case 8:
	InitMatrix();

	if( data2 == null ) {
	    value = 1.0;
	}
	else
	    value = ((GlgDDataValue)((GlgDataPoint)data2).data_obj).xf_value;

	array[0][3] = 0.0;
	array[1][3] = ((GlgDDataValue)((GlgDataPoint)data1).data_obj).
	    xf_value*value;
	array[2][3] = 0.0;
	type = 2;
	break;


	/* Z translate */
    case 9:
	InitMatrix();

	if( data2 == null ) {
	    value = 1.0;
	}
	else
	    value = ((GlgDDataValue)((GlgDataPoint)data2).data_obj).xf_value;

	array[0][3] = 0.0;
	array[1][3] = 0.0;
	array[2][3] = ((GlgDDataValue)((GlgDataPoint)data1).data_obj).
	    xf_value*value;
	type = 2;
	break;


	/* Translate by products of xform parameters */
    case 10:
	{
	    // The six xform parameters are paired so that the X offset is obj1·obj4, Y is obj2·obj5
	    // and Z is obj3·obj6.
	    GlgObject x_state,x_rotation,y_state,y_rotation,z_state,z_rotation;

	    x_state = ((GlgXform)data1).obj2;
	    x_rotation = ((GlgXform)data1).obj3;
	    y_state = ((GlgXform)data1).obj4;
	    y_rotation = ((GlgXform)data1).obj5;
	    z_state = ((GlgXform)data1).obj6;
	    z_rotation = ((GlgXform)data1).obj1;

	    InitMatrix();

	    array[0][3] = (((GlgDDataValue) ((GlgDataPoint) z_rotation).
		data_obj).xf_value) * (((GlgDDataValue) ((GlgDataPoint)
					     y_state).data_obj).xf_value);
	    array[1][3] = (((GlgDDataValue) ((GlgDataPoint) x_state).
		data_obj).xf_value) * (((GlgDDataValue) ((GlgDataPoint)
					     y_rotation).data_obj).xf_value);
	    array[2][3] = (((GlgDDataValue) ((GlgDataPoint) x_rotation).
		data_obj).xf_value) * (((GlgDDataValue) ((GlgDataPoint)
					     z_state).data_obj).xf_value);
	    type = 2;
	}
	break;


	/* Scale along X by interpolated factor */
    case 11:
	// The factor is interpolated from data4 toward data2 by data3, as data4 + data3·(data2 -
	// data4). With data4 = 1, data2 = 3 and data3 = 0.5 the X scale is 2; the local named angle
	// holds this factor.
	InitMatrix();
	type = 3;
	g_value = ((GlgDDataValue)((GlgDataPoint) data3).data_obj).xf_value;
	value = ((GlgDDataValue)((GlgDataPoint) data4).data_obj).xf_value;
	angle = value + g_value * (((GlgDDataValue)((GlgDataPoint)data2).
				    data_obj).xf_value - value);
	array[0][0] = angle;
	array[1][1] = array[2][2] = 1;
	AroundPoint(data1);
	break;


 	/* Scale along Y by interpolated factor */
    case 12:
	// Same interpolation as subtype 11, applied to Y only.
	InitMatrix();
	type = 3;
	g_value = ((GlgDDataValue)((GlgDataPoint) data3).data_obj).xf_value;
	value = ((GlgDDataValue)((GlgDataPoint) data4).data_obj).xf_value;
	angle = value + g_value * (((GlgDDataValue)((GlgDataPoint) data2).
				    data_obj).xf_value - value);
	array[0][0] = array[2][2] = 1;
	array[1][1] = angle;
	AroundPoint(data1);
	break;


	/* Scale along Z by interpolated factor */
    case 13:
	// Same interpolation, applied to Z only.
	InitMatrix();
	type = 3;
	g_value = ((GlgDDataValue)((GlgDataPoint) data3).data_obj).xf_value;
	value = ((GlgDDataValue)((GlgDataPoint) data4).data_obj).xf_value;
	angle = value + g_value * (((GlgDDataValue)((GlgDataPoint) data2).
				    data_obj).xf_value - value);
	array[0][0] = array[1][1] = 1;
	array[2][2] = angle;
	AroundPoint(data1);
	break;


	/* Uniform scale by interpolated factor */
    case 14:
	// Same interpolation, with the factor placed in all three diagonal cells.
	InitMatrix();
	type = 3;
	g_value = ((GlgDDataValue)((GlgDataPoint) data3).data_obj).xf_value;
	value = ((GlgDDataValue)((GlgDataPoint) data4).data_obj).xf_value;
	angle =  value + g_value * (((GlgDDataValue)((GlgDataPoint) data2).
				     data_obj).xf_value - value);
	array[0][0] = angle;
	array[1][1] = angle;
	array[2][2] = angle;
	AroundPoint(data1);
	break;


	/* Rotate along X-axis */
    case 15:
	InitMatrix();
	type = 4;
	// The angle in degrees is data3·data2 + data4, converted to radians. With data2 = 90, data3 =
	// 1 and data4 = 0 the sine is 1, so array[1][2] becomes -1 and array[2][1] becomes 1, which
	// takes +Y to +Z.
	g_value = ((GlgDDataValue)((GlgDataPoint) data3).data_obj).xf_value;
	angle = g_value * ((GlgDDataValue)
            ((GlgDataPoint) data2).data_obj).xf_value;
	angle += ((GlgDDataValue)((GlgDataPoint) data4).data_obj).xf_value;
	angle = angle/180.0 * 3.141592653589793;
	array[1][1] = array[2][2] = Math.cos(angle);
	array[1][2] = - Math.sin(angle);
	array[2][1] = - array[1][2];
	AroundPoint(data1);
	break;


	/* Rotate along Y-axis */
    case 16:
	InitMatrix();
	type = 4;
	// For Y the sine sits at [0][2] and its negation at [2][0], so a positive angle turns +Z
	// toward +X.
	g_value = ((GlgDDataValue)((GlgDataPoint) data3).data_obj).xf_value;
	angle = g_value * ((GlgDDataValue)
            ((GlgDataPoint) data2).data_obj).xf_value;
	angle += ((GlgDDataValue)((GlgDataPoint) data4).data_obj).xf_value;
	angle = angle/180.0 * 3.141592653589793;
	array[0][0] = array[2][2] = Math.cos(angle);
	array[0][2] = Math.sin(angle);
	array[2][0] = - array[0][2];
	AroundPoint(data1);
	break;

	/* Rotate along Z-axis */
    case 17:
	InitMatrix();
	type = 4;
	// For Z a positive angle turns +X toward +Y, since [1][0] holds the positive sine.
	g_value = ((GlgDDataValue)((GlgDataPoint) data3).data_obj).xf_value;
	angle = g_value * ((GlgDDataValue)
            ((GlgDataPoint) data2).data_obj).xf_value;
	angle += ((GlgDDataValue)((GlgDataPoint) data4).data_obj).xf_value;
	angle = angle/180.0 * 3.141592653589793;
	array[0][0] = array[1][1] = Math.cos(angle);
	array[0][1] = -Math.sin(angle);
	array[1][0] = - array[0][1];
	AroundPoint(data1);
	break;


	/* Create product of two matrices */
    case 18:
	// mt_mult_array is indexed first by data2's kind and then by data1's, and the chosen routine
	// computes data2·data1, with data2 as the left factor. For example, a scale data2 (kind 3) and
	// a translation data1 (kind 2) select entry 4, SC_TR. A unit on either side selects a copy of
	// the other operand.
	if( data1 != null && data2 != null ) {
	    /* N1 x N2 or N2 x N1  */
	    switch(mt_mult_array[((GlgMatrix)data2).type][((GlgMatrix)data1).type]) {
	    case 0: /* Invalid combination */
		break;
	    case 1:
		X_U(data2,data1);
		break;
	    case 2:
		U_X(data2,data1);
		break;
	    case 3:
		TR_X(data2,data1);
		break;
	    case 4:
		SC_TR(data2,data1);
		break;
	    case 5:
		SC_SC(data2,data1);
		break;
	    case 6:
		SC_RT(data2,data1);
		break;
	    case 7:
		RT_TR(data2,data1);
		break;
	    case 8:
		RT_SC(data2,data1);
		break;
	    case 9:
		RT_RT(data2,data1);
		break;
	    case 10:
		SH_SH(data2,data1);
		break;
	    default:
		GlgGlobal.ErrorHandler("Invalid default case.", true); /* Invalid default case.  */
		break;
	    }
	}
	else if( data1 == null && data2 == null ) {
	    InitMatrix();
	}
	else if( data1 == null ) {
	    CopyMatrix(data2);
	}
	else  {
	    CopyMatrix(data1);
	}
	break;


	/* Scale by data2 with center data1 */
    case 27:
	// Unlike subtype 3, the pivot is not wrapped. data1 goes straight into the translation column
	// and data2 is a single scale factor, so a point maps to x·s + c; with s = 2 and c = (1,0,0),
	// x = 3 goes to 7.
	InitMatrix();

	array[0][3] = (((GlgGDataValue)((GlgDataPoint)data1).data_obj)).xf_value.x;
	array[1][3] = (((GlgGDataValue)((GlgDataPoint)data1).data_obj)).xf_value.y;
	array[2][3] = (((GlgGDataValue)((GlgDataPoint)data1).data_obj)).xf_value.z;
        array[2][2] = array[1][1] = array[0][0] =
            ((GlgDDataValue)((GlgDataPoint)data2).data_obj).xf_value;
	type = 3;
	break;


	/* Scale 2D	A' = cAs    c=center of scale  s = diag(s_x, s_y, s_z) */
    case 28:
	{
	    // The center data1 is also written straight into the translation column; data2, data3 and
	    // data4, taken from the xform, are the X, Y and Z factors.
	    InitMatrix();

	    array[0][3] = ((GlgGDataValue)((GlgDataPoint)data1).data_obj).
		xf_value.x;
	    array[1][3] = ((GlgGDataValue)((GlgDataPoint)data1).data_obj).
		xf_value.y;
	    array[2][3] = ((GlgGDataValue)((GlgDataPoint)data1).data_obj).
		xf_value.z;

	    array[0][0] = ((GlgDDataValue)((GlgDataPoint)data2).data_obj).
		xf_value;
	    array[1][1] = ((GlgDDataValue)((GlgDataPoint)data3).data_obj).
		xf_value;
	    array[2][2] = ((GlgDDataValue)((GlgDataPoint)data4).data_obj).
		xf_value;
	    type = 3;
	}
	break;


	/* Shear: X column off-diagonal terms */
    case 30:

	// data2 and data3 are the two off-diagonal terms of the X column, both multiplied by data4.
	// The kind is set to 4 so that transforms use the full 3x3 block. With data2 = 0.5, data3 = 0
	// and data4 = 2, the point (1,0,0) maps to (1,1,0) before the pivot shift.
	InitMatrix();
	type = 4;
	g_value = ((GlgDDataValue)((GlgDataPoint)data2).data_obj).xf_value;
	value = ((GlgDDataValue)((GlgDataPoint)data3).data_obj).xf_value;
	angle = ((GlgDDataValue)((GlgDataPoint)data4).data_obj).xf_value;
	g_value *= angle;
	value *= angle;
	array[1][0] = g_value;
	array[2][0] = value;
	AroundPoint(data1);
	break;


	/* Shear: Y column off-diagonal terms */
    case 31:

	// As subtype 30, but the terms go into the Y column at [0][1] and [2][1].
	InitMatrix();
	type = 4;
	g_value = ((GlgDDataValue)((GlgDataPoint)data2).data_obj).xf_value;
	value = ((GlgDDataValue)((GlgDataPoint)data3).data_obj).xf_value;
	angle = ((GlgDDataValue)((GlgDataPoint)data4).data_obj).xf_value;
	g_value *= angle;
	value *= angle;
	array[0][1] = g_value;
	array[2][1] = value;
	AroundPoint(data1);
	break;

	/* Shear: Z column off-diagonal terms */
    case 32:

	// As subtype 30, but the terms go into the Z column at [0][2] and [1][2].
	InitMatrix();
	type = 4;
	g_value = ((GlgDDataValue)((GlgDataPoint)data2).data_obj).xf_value;
	value = ((GlgDDataValue)((GlgDataPoint)data3).data_obj).xf_value;
	angle = ((GlgDDataValue)((GlgDataPoint)data4).data_obj).xf_value;
	g_value *= angle;
	value *= angle;
	array[0][2] = g_value;
	array[1][2] = value;
	AroundPoint(data1);
	break;


	/* Translate by difference of 2 vectors */
    case 34:
	{
	    // The offset is (obj2 + obj5 - obj1 - obj4) times obj3, and obj3 defaults to 1 when
	    // absent. For example, obj2 (5,0,0), obj5 (1,0,0), obj1 (2,0,0), obj4 (1,0,0) and no obj3
	    // give an X offset of 3.
	    GlgObject x_state,x_rotation,y_state,y_rotation,z_state;

	    x_state = ((GlgXform)data1).obj2;
	    x_rotation = ((GlgXform)data1).obj3;
	    y_state = ((GlgXform)data1).obj4;
	    y_rotation = ((GlgXform)data1).obj5;
	    z_state = ((GlgXform)data1).obj1;

	    if( x_rotation == null ) {
		value = 1.0;
	    }
	    else
		value = ((GlgDDataValue)((GlgDataPoint)x_rotation).
			 data_obj).xf_value;

	    InitMatrix();
	    array[0][3] =
		(((GlgGDataValue)((GlgDataPoint)x_state).data_obj).
		 xf_value.x +
		 ((GlgGDataValue)((GlgDataPoint)y_rotation).data_obj).
		 xf_value.x - 
		 ((GlgGDataValue)((GlgDataPoint)z_state).data_obj).
		 xf_value.x -
		 ((GlgGDataValue)((GlgDataPoint)y_state).data_obj).
		 xf_value.x)*value;

	    array[1][3] =
		(((GlgGDataValue)((GlgDataPoint)x_state).data_obj).
		 xf_value.y +
		 ((GlgGDataValue)((GlgDataPoint)y_rotation).data_obj).
		 xf_value.y - 
		 ((GlgGDataValue)((GlgDataPoint)z_state).data_obj).
		 xf_value.y -
		 ((GlgGDataValue)((GlgDataPoint)y_state).data_obj).
		 xf_value.y)*value;

	    array[2][3] =
		(((GlgGDataValue)((GlgDataPoint)x_state).data_obj).
		 xf_value.z +
		 ((GlgGDataValue)((GlgDataPoint)y_rotation).data_obj).
		 xf_value.z - 
		 ((GlgGDataValue)((GlgDataPoint)z_state).data_obj).
		 xf_value.z -
		 ((GlgGDataValue)((GlgDataPoint)y_state).data_obj).
		 xf_value.z)*value;

	    type = 2;
	}
	break;

    // An unknown subtype is reported and still leaves a valid unit matrix behind.
    default:
        GlgGlobal.ErrorHandler("Invalid matrix creation subtype", true);
	InitMatrix();
	break;
    }
}


/* Function to move transformation and then perform moving back to get
   correct result of transformation around some pivot point
*/
    void AroundPoint(GlgObject data)
{
    // Rewrites this matrix as T(d)·M·T(-d), where d is data's transformed value. A null data or a
    // pivot at the origin leaves it unchanged; otherwise the composed matrix is copied in and
    // returned to the pool.
    GlgObject help;

    if( data != null ) {
	help = move_xf_move_back(data);
	// move_xf_move_back returns this object itself for a pivot at the origin, and that case needs
	// no copy and must not be pooled.
	if( help != this ) {
	    CopyMatrix(help);

	    if( help != null ) {
		GlgUtil.FreeCacheObject(GlgGlobal.matrix_array, help);
		((GlgMatrix)help).init();
		help = null;
	    }
	}
    }
}


/* This function returns composite transformation matrix that has the
   same effect as 1) moving objects by -value, 2) applying this
   transformation, 3) moving objects back by value.
*/

    GlgObject move_xf_move_back(GlgObject data1)
{

    GlgObject pre_move, move_back, result, help;

    // An exact zero pivot needs no wrapping, and returning this object tells AroundPoint to skip
    // the copy.
    if( ((GlgGDataValue)((GlgDataPoint)data1).data_obj).xf_value.x == 0.0
	&& ((GlgGDataValue)((GlgDataPoint)data1).data_obj).xf_value.y == 0.0
	&& ((GlgGDataValue)((GlgDataPoint)data1).data_obj).xf_value.z == 0.0 )
	return this;

    // One pooled translation serves both directions. Its column is negated to form T(-d) for the
    // first product, then negated back to T(d) for the second, so the sign flips in each block
    // must stay paired.
    pre_move = CreateMatrix(2,null,data1,null);
    ((GlgMatrix)pre_move).array[0][3] = - ((GlgMatrix)pre_move).array[0][3];
    ((GlgMatrix)pre_move).array[1][3] = - ((GlgMatrix)pre_move).array[1][3];
    ((GlgMatrix)pre_move).array[2][3] = - ((GlgMatrix)pre_move).array[2][3];
    // Subtype 18 puts its second matrix argument on the left, so this computes M·T(-d).
    help = CreateMatrix(18,pre_move,this,null);
    ((GlgMatrix)pre_move).array[0][3] = - ((GlgMatrix)pre_move).array[0][3];
    ((GlgMatrix)pre_move).array[1][3] = - ((GlgMatrix)pre_move).array[1][3];
    ((GlgMatrix)pre_move).array[2][3] = - ((GlgMatrix)pre_move).array[2][3];
    // This computes T(d)·(M·T(-d)). For a scale by 2 about d = (1,0,0), x = 3 becomes 2·(3-1)+1 =
    // 5.
    result = CreateMatrix(18,help,pre_move,null);
    // Both temporaries go back to the pool, and only result belongs to the caller.
    if( pre_move != null ) {
	GlgUtil.FreeCacheObject(GlgGlobal.matrix_array, pre_move);
	((GlgMatrix)pre_move).init();
	pre_move = null;
    }

    if( help != null ) {
	GlgUtil.FreeCacheObject(GlgGlobal.matrix_array, help);
	((GlgMatrix)help).init();
	help = null;
    }

    return result;
}


/* Transforms the point "from" with this matrix and stores the result
   in "to". Values very close to zero are set to zero. */

    void mtTransformGPoint(GlgPoint from,GlgPoint to)
{
    double value;

    // Each kind uses only the entries it can change. Unit copies the point, translate adds column
    // 3, scale multiplies by the diagonal and adds column 3, and rotate applies the 3x4 block, so
    // results hold only while the kind byte matches the array.
    switch(type) {
    case 1:
	to.x = from.x;
	to.y = from.y;
	to.z = from.z;
	break;
    case 2:
	to.x = from.x + array[0][3];
	to.y = from.y + array[1][3];
	to.z = from.z + array[2][3];
	break;
    case 3:
	to.x = from.x*array[0][0] + array[0][3];
	to.y = from.y*array[1][1] + array[1][3];
	to.z = from.z*array[2][2] + array[2][3];
	break;
    case 4:
	to.x = from.x*array[0][0] + from.y*array[0][1] + from.z*array[0][2]
	+ array[0][3];

	to.y = from.x*array[1][0] + from.y*array[1][1] + from.z*array[1][2]
	+ array[1][3];

	to.z = from.x*array[2][0] + from.y*array[2][1] + from.z*array[2][2]
	+ array[2][3];
	break;

    // Any other kind, including 5, also computes the homogeneous w from row 3.
    default:
	to.x = from.x*array[0][0] + from.y*array[0][1] + from.z*array[0][2]
	+ array[0][3];

	to.y = from.x*array[1][0] + from.y*array[1][1] + from.z*array[1][2]
	+ array[1][3];

	to.z = from.x*array[2][0] + from.y*array[2][1] + from.z*array[2][2]
	+ array[2][3];


	value = from.x*array[3][0] + from.y*array[3][1] + from.z*array[3][2]
	+ array[3][3];

	// x and y are divided by w, and z is divided too only when KeepZ is false; with w = 2 a
	// computed x of 4 becomes 2.
	if( value != 1.0 ) {
	    to.x /= value;
	    to.y /= value;
	    if( !KeepZ ) {
		to.z /= value;
	    }
	}
	break;
    }

    // Magnitudes below 1e-10 snap to exactly 0 for every kind, so a point rotated by 90 degrees
    // shows 0 rather than a residue such as 6e-17.
    if(to.x < 1e-10 && to.x > -1e-10) to.x = 0;
    if(to.y < 1e-10 && to.y > -1e-10) to.y = 0;
    if(to.z < 1e-10 && to.z > -1e-10) to.z = 0;
}



/* Transforms the data's value into its xf_value */

    void mtTransformGData(GlgObject data)
{
    // Object kind 3 is a data point: its data_obj's xf_value is read and its own xf_value receives
    // the result. Any other object is treated as a GlgGDataValue and mapped from value to
    // xf_value.
    if( data.type == 3 )
	mtTransformGPoint(((GlgGDataValue)((GlgDataPoint)data).data_obj).
		      xf_value,((GlgGDataPoint)data).xf_value);
    else
	mtTransformGPoint(((GlgGDataValue)data).value,
		      ((GlgGDataValue) data).xf_value);
}



    /**
     * With a unit left factor the product is the right factor, matrix2, copied along with its
     * kind.
     */
    void U_X(GlgObject matrix1,GlgObject matrix2)

{
    CopyMatrix(matrix2);
}


    /**
     * With a unit right factor the product is the left factor, matrix1.
     */
    void X_U(GlgObject matrix1,GlgObject matrix2)

{
    CopyMatrix(matrix1);
}


    /**
     * The left factor is a translation, so the result is matrix2 with matrix1's offset added to
     * its translation column, keeping matrix2's kind. A translation by (1,0,0) times a scale of 2
     * gives x·2 + 1.
     */
    void TR_X(GlgObject matrix1,GlgObject matrix2)

{

    CopyMatrix(matrix2);
    array[0][3] += ((GlgMatrix)matrix1).array[0][3];
    array[1][3] += ((GlgMatrix)matrix1).array[1][3];
    array[2][3] += ((GlgMatrix)matrix1).array[2][3];
}


    /**
     * Scale times translation keeps the scale and its kind, and the offset becomes t_s + s·t. A
     * scale of 2 with offset 1 times a translation by 3 gives offset 1 + 2·3 = 7.
     */
    void SC_TR(GlgObject matrix1,GlgObject matrix2)

{
    /* copy scale matrix to resulting matrix */
    CopyMatrix(matrix1);
    array[0][3] += ((GlgMatrix)matrix1).array[0][0] *
	((GlgMatrix)matrix2).array[0][3];

    array[1][3] += ((GlgMatrix)matrix1).array[1][1] * 
	((GlgMatrix)matrix2).array[1][3];

    array[2][3] += ((GlgMatrix)matrix1).array[2][2] * 
	((GlgMatrix)matrix2).array[2][3];
}


    /**
     * The diagonals multiply, and the right factor's offset is scaled by the left diagonal before
     * it is added. That diagonal is read from matrix1, not from the copy already multiplied above.
     */
    void SC_SC(GlgObject matrix1,GlgObject matrix2)

{
    /* copy scale matrix to result */
    CopyMatrix(matrix1);

    array[0][0] *= ((GlgMatrix)matrix2).array[0][0];
    array[1][1] *= ((GlgMatrix)matrix2).array[1][1];
    array[2][2] *= ((GlgMatrix)matrix2).array[2][2];
    array[0][3] += ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][3];
    array[1][3] += ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][3];
    array[2][3] += ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][3];
}


    /**
     * Rotation times translation: the 3x3 block is copied from matrix1 and the offset becomes R·t
     * + t_r.
     */
    void RT_TR(GlgObject matrix1,GlgObject matrix2)
{

    /* copy rotate matrix to result */
    array[0][0] = ((GlgMatrix)matrix1).array[0][0];
    array[0][1] = ((GlgMatrix)matrix1).array[0][1];
    array[0][2] = ((GlgMatrix)matrix1).array[0][2];
    array[0][3] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[0][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[0][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[0][3];
    array[1][0] = ((GlgMatrix)matrix1).array[1][0];
    array[1][1] = ((GlgMatrix)matrix1).array[1][1];
    array[1][2] = ((GlgMatrix)matrix1).array[1][2];
    array[1][3] = ((GlgMatrix)matrix1).array[1][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[1][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[1][3];
    array[2][0] = ((GlgMatrix)matrix1).array[2][0];
    array[2][1] = ((GlgMatrix)matrix1).array[2][1];
    array[2][2] = ((GlgMatrix)matrix1).array[2][2];
    array[2][3] = ((GlgMatrix)matrix1).array[2][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[2][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[2][3];
    // Row 3 is reset to 0 0 0 1 because a pooled matrix may still hold another matrix's values
    // there.
    array[3][0] = array[3][1] = array[3][2] = 0.0;
    array[3][3] = 1.0;
    type = ((GlgMatrix)matrix1).type;
}


    /**
     * Scale times rotation: row i of matrix2 is multiplied by s_i, and its offset becomes s_i·t_i
     * plus matrix1's offset. The result takes matrix2's kind, which is 4 on the only path that
     * calls this.
     */
    void SC_RT(GlgObject matrix1, GlgObject matrix2)
{
    /* scale the rows of the rotate matrix */
    array[0][0] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][0];
    array[0][1] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][1];
    array[0][2] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][2];
    array[0][3] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[0][3];
    array[1][0] = ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][0];
    array[1][1] = ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][1];
    array[1][2] = ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][2];
    array[1][3] = ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[1][3];
    array[2][0] = ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][0];
    array[2][1] = ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][1];
    array[2][2] = ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][2];
    array[2][3] = ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[2][3];
    array[3][0] = array[3][1] = array[3][2] = 0.0;
    array[3][3] = 1.0;
    type = ((GlgMatrix)matrix2).type;
}


    /**
     * Rotation times scale: column j of matrix1's 3x3 block is multiplied by s_j, and the offset
     * is R·t_s + t_r; the kind stays matrix1's.
     */
    void RT_SC(GlgObject matrix1, GlgObject matrix2)
{
    /* copy rotate matrix to result */
    array[0][0] = ((GlgMatrix)matrix1).array[0][0]
    * ((GlgMatrix)matrix2).array[0][0];
    array[0][1] = ((GlgMatrix)matrix1).array[0][1] * 
    ((GlgMatrix)matrix2).array[1][1];
    array[0][2] = ((GlgMatrix)matrix1).array[0][2] * 
    ((GlgMatrix)matrix2).array[2][2];
    array[0][3] = ((GlgMatrix)matrix1).array[0][0] * 
    ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[0][1] * 
    ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[0][2] * 
    ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[0][3];
    array[1][0] = ((GlgMatrix)matrix1).array[1][0] *
    ((GlgMatrix)matrix2).array[0][0];
    array[1][1] = ((GlgMatrix)matrix1).array[1][1] * 
    ((GlgMatrix)matrix2).array[1][1];
    array[1][2] = ((GlgMatrix)matrix1).array[1][2] *
    ((GlgMatrix)matrix2).array[2][2];
    array[1][3] = ((GlgMatrix)matrix1).array[1][0] * 
    ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[1][1] *
    ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[1][2] *
    ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[1][3];
    array[2][0] = ((GlgMatrix)matrix1).array[2][0] * 
    ((GlgMatrix)matrix2).array[0][0];
    array[2][1] = ((GlgMatrix)matrix1).array[2][1] *
    ((GlgMatrix)matrix2).array[1][1];
    array[2][2] = ((GlgMatrix)matrix1).array[2][2] * 
    ((GlgMatrix)matrix2).array[2][2];
    array[2][3] = ((GlgMatrix)matrix1).array[2][0] * 
    ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[2][1] *
    ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[2][2] *
    ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[2][3];

    array[3][0] = array[3][1] = array[3][2] = 0.0;
    array[3][3] = 1.0;
    type = ((GlgMatrix)matrix1).type;
}


    /**
     * Affine product of two 3x4 blocks with an implied bottom row of 0 0 0 1. Result entries are
     * written while both operands are still being read, so this object must be neither operand.
     */
    void RT_RT(GlgObject matrix1, GlgObject matrix2)

{
    /* product of the two rotate matrices */
    array[0][0] = ((GlgMatrix)matrix1).array[0][0] 
    * ((GlgMatrix)matrix2).array[0][0] 
    + ((GlgMatrix)matrix1).array[0][1] 
    * ((GlgMatrix)matrix2).array[1][0] 
    + ((GlgMatrix)matrix1).array[0][2] 
    * ((GlgMatrix)matrix2).array[2][0];
    array[0][1] = ((GlgMatrix)matrix1).array[0][0] 
    * ((GlgMatrix)matrix2).array[0][1] 
    + ((GlgMatrix)matrix1).array[0][1] *
    ((GlgMatrix)matrix2).array[1][1] 
    + ((GlgMatrix)matrix1).array[0][2] 
    * ((GlgMatrix)matrix2).array[2][1];
    array[0][2] = ((GlgMatrix)matrix1).array[0][0] 
    * ((GlgMatrix)matrix2).array[0][2] 
    + ((GlgMatrix)matrix1).array[0][1] *
    ((GlgMatrix)matrix2).array[1][2] 
    + ((GlgMatrix)matrix1).array[0][2] 
    * ((GlgMatrix)matrix2).array[2][2];
    array[0][3] = ((GlgMatrix)matrix1).array[0][0] 
    * ((GlgMatrix)matrix2).array[0][3] 
    + ((GlgMatrix)matrix1).array[0][1] *
    ((GlgMatrix)matrix2).array[1][3] 
    + ((GlgMatrix)matrix1).array[0][2] 
    * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[0][3];
    array[1][0] = ((GlgMatrix)matrix1).array[1][0] 
    * ((GlgMatrix)matrix2).array[0][0] 
    + ((GlgMatrix)matrix1).array[1][1] *
    ((GlgMatrix)matrix2).array[1][0] 
    + ((GlgMatrix)matrix1).array[1][2] 
    * ((GlgMatrix)matrix2).array[2][0];
    array[1][1] = ((GlgMatrix)matrix1).array[1][0] 
    * ((GlgMatrix)matrix2).array[0][1] 
    + ((GlgMatrix)matrix1).array[1][1] 
    * ((GlgMatrix)matrix2).array[1][1] 
    + ((GlgMatrix)matrix1).array[1][2] 
    * ((GlgMatrix)matrix2).array[2][1];
    array[1][2] = ((GlgMatrix)matrix1).array[1][0] 
    * ((GlgMatrix)matrix2).array[0][2] 
    + ((GlgMatrix)matrix1).array[1][1] 
    * ((GlgMatrix)matrix2).array[1][2] 
    + ((GlgMatrix)matrix1).array[1][2] 
    * ((GlgMatrix)matrix2).array[2][2];
    array[1][3] = ((GlgMatrix)matrix1).array[1][0] *
    ((GlgMatrix)matrix2).array[0][3] 
    + ((GlgMatrix)matrix1).array[1][1] *
    ((GlgMatrix)matrix2).array[1][3] 
    + ((GlgMatrix)matrix1).array[1][2] *
    ((GlgMatrix)matrix2).array[2][3] 
    + ((GlgMatrix)matrix1).array[1][3];
    array[2][0] = ((GlgMatrix)matrix1).array[2][0] 
    * ((GlgMatrix)matrix2).array[0][0] 
    + ((GlgMatrix)matrix1).array[2][1] 
    * ((GlgMatrix)matrix2).array[1][0] 
    + ((GlgMatrix)matrix1).array[2][2] 
    * ((GlgMatrix)matrix2).array[2][0];
    array[2][1] = ((GlgMatrix)matrix1).array[2][0] 
    * ((GlgMatrix)matrix2).array[0][1] 
    + ((GlgMatrix)matrix1).array[2][1] 
    * ((GlgMatrix)matrix2).array[1][1] 
    + ((GlgMatrix)matrix1).array[2][2] 
    * ((GlgMatrix)matrix2).array[2][1];
    array[2][2] = ((GlgMatrix)matrix1).array[2][0] 
    * ((GlgMatrix)matrix2).array[0][2] 
    + ((GlgMatrix)matrix1).array[2][1] 
    * ((GlgMatrix)matrix2).array[1][2] 
    + ((GlgMatrix)matrix1).array[2][2] 
    * ((GlgMatrix)matrix2).array[2][2];
    array[2][3] = ((GlgMatrix)matrix1).array[2][0] 
    * ((GlgMatrix)matrix2).array[0][3] 
    + ((GlgMatrix)matrix1).array[2][1] 
    * ((GlgMatrix)matrix2).array[1][3] 
    + ((GlgMatrix)matrix1).array[2][2] 
    * ((GlgMatrix)matrix2).array[2][3] 
    + ((GlgMatrix)matrix1).array[2][3];

    array[3][0] = array[3][1] = array[3][2] = 0.0;
    array[3][3] = 1.0;
    type = ((GlgMatrix)matrix1).type;
}


    /**
     * Full 4x4 product, chosen for a kind-5 left factor and for scale or rotate left factors with
     * a kind-5 right factor, so the perspective rows survive. Like RT_RT, it needs this object to
     * differ from both operands.
     */
    void SH_SH(GlgObject matrix1, GlgObject matrix2)

{
    /* full matrix multiplication */
    array[0][0] = ((GlgMatrix)matrix1).array[0][0] * 
    ((GlgMatrix)matrix2).array[0][0]
    + ((GlgMatrix)matrix1).array[0][1] * ((GlgMatrix)matrix2).array[1][0]
    + ((GlgMatrix)matrix1).array[0][2] * ((GlgMatrix)matrix2).array[2][0]
    + ((GlgMatrix)matrix1).array[0][3] * ((GlgMatrix)matrix2).array[3][0];
    array[0][1] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][1]
    + ((GlgMatrix)matrix1).array[0][1] * ((GlgMatrix)matrix2).array[1][1]
    + ((GlgMatrix)matrix1).array[0][2] * ((GlgMatrix)matrix2).array[2][1]
    + ((GlgMatrix)matrix1).array[0][3] * ((GlgMatrix)matrix2).array[3][1];
    array[0][2] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][2]
    + ((GlgMatrix)matrix1).array[0][1] * ((GlgMatrix)matrix2).array[1][2]
    + ((GlgMatrix)matrix1).array[0][2] * ((GlgMatrix)matrix2).array[2][2]
    + ((GlgMatrix)matrix1).array[0][3] * ((GlgMatrix)matrix2).array[3][2];
    array[0][3] = ((GlgMatrix)matrix1).array[0][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[0][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[0][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[0][3] * ((GlgMatrix)matrix2).array[3][3];
    array[1][0] = ((GlgMatrix)matrix1).array[1][0] * ((GlgMatrix)matrix2).array[0][0]
    + ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][0]
    + ((GlgMatrix)matrix1).array[1][2] * ((GlgMatrix)matrix2).array[2][0]
    + ((GlgMatrix)matrix1).array[1][3] * ((GlgMatrix)matrix2).array[3][0];
    array[1][1] = ((GlgMatrix)matrix1).array[1][0] * ((GlgMatrix)matrix2).array[0][1]
    + ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][1]
    + ((GlgMatrix)matrix1).array[1][2] * ((GlgMatrix)matrix2).array[2][1]
    + ((GlgMatrix)matrix1).array[1][3] * ((GlgMatrix)matrix2).array[3][1];
    array[1][2] = ((GlgMatrix)matrix1).array[1][0] * ((GlgMatrix)matrix2).array[0][2]
    + ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][2]
    + ((GlgMatrix)matrix1).array[1][2] * ((GlgMatrix)matrix2).array[2][2]
    + ((GlgMatrix)matrix1).array[1][3] * ((GlgMatrix)matrix2).array[3][2];
    array[1][3] = ((GlgMatrix)matrix1).array[1][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[1][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[1][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[1][3] * ((GlgMatrix)matrix2).array[3][3];
    array[2][0] = ((GlgMatrix)matrix1).array[2][0] * ((GlgMatrix)matrix2).array[0][0]
    + ((GlgMatrix)matrix1).array[2][1] * ((GlgMatrix)matrix2).array[1][0]
    + ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][0]
    + ((GlgMatrix)matrix1).array[2][3] * ((GlgMatrix)matrix2).array[3][0];
    array[2][1] = ((GlgMatrix)matrix1).array[2][0] * ((GlgMatrix)matrix2).array[0][1]
    + ((GlgMatrix)matrix1).array[2][1] * ((GlgMatrix)matrix2).array[1][1]
    + ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][1]
    + ((GlgMatrix)matrix1).array[2][3] * ((GlgMatrix)matrix2).array[3][1];
    array[2][2] = ((GlgMatrix)matrix1).array[2][0] * ((GlgMatrix)matrix2).array[0][2]
    + ((GlgMatrix)matrix1).array[2][1] * ((GlgMatrix)matrix2).array[1][2]
    + ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][2]
    + ((GlgMatrix)matrix1).array[2][3] * ((GlgMatrix)matrix2).array[3][2];
    array[2][3] = ((GlgMatrix)matrix1).array[2][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[2][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[2][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[2][3] * ((GlgMatrix)matrix2).array[3][3];
    array[3][0] = ((GlgMatrix)matrix1).array[3][0] * ((GlgMatrix)matrix2).array[0][0]
    + ((GlgMatrix)matrix1).array[3][1] * ((GlgMatrix)matrix2).array[1][0]
    + ((GlgMatrix)matrix1).array[3][2] * ((GlgMatrix)matrix2).array[2][0]
    + ((GlgMatrix)matrix1).array[3][3] * ((GlgMatrix)matrix2).array[3][0];
    array[3][1] = ((GlgMatrix)matrix1).array[3][0] * ((GlgMatrix)matrix2).array[0][1]
    + ((GlgMatrix)matrix1).array[3][1] * ((GlgMatrix)matrix2).array[1][1]
    + ((GlgMatrix)matrix1).array[3][2]	* ((GlgMatrix)matrix2).array[2][1]
    + ((GlgMatrix)matrix1).array[3][3] * ((GlgMatrix)matrix2).array[3][1];
    array[3][2] = ((GlgMatrix)matrix1).array[3][0] * ((GlgMatrix)matrix2).array[0][2]
    + ((GlgMatrix)matrix1).array[3][1] * ((GlgMatrix)matrix2).array[1][2]
    + ((GlgMatrix)matrix1).array[3][2] * ((GlgMatrix)matrix2).array[2][2]
    + ((GlgMatrix)matrix1).array[3][3]	* ((GlgMatrix)matrix2).array[3][2];
    array[3][3] = ((GlgMatrix)matrix1).array[3][0] * ((GlgMatrix)matrix2).array[0][3]
    + ((GlgMatrix)matrix1).array[3][1] * ((GlgMatrix)matrix2).array[1][3]
    + ((GlgMatrix)matrix1).array[3][2] * ((GlgMatrix)matrix2).array[2][3]
    + ((GlgMatrix)matrix1).array[3][3] * ((GlgMatrix)matrix2).array[3][3];
    // The result is always marked general, even when both factors were simpler.
    type = 5;
}


    GlgObject mtCreateInversed()
{
    GlgMatrix matrix;
    double t;

    // Starts from a pooled copy, so any entry a case does not overwrite keeps this matrix's value;
    // for kind 1 that copy is already the inverse. The other cases divide cofactors by the
    // determinant and place them transposed, so entry [r][c] takes GOmtAMinor(c, r).
    matrix = CreateMatrix(5, this, null, null);
    t = GOmtDeterminant();
    switch(type) {
    case 1:
	break;
    // Undoing a pure translation only negates its column.
    case 2:
	matrix.array[0][3] = -array[0][3];
	matrix.array[1][3] = -array[1][3];
	matrix.array[2][3] = -array[2][3];
	break;
    // A scale needs only the diagonal and row-3 cofactors. With scale 2 and offset 4 on every
    // axis, the determinant is 8, cofactor (0,0) is 4 and cofactor (3,0) is -16. That gives 0.5
    // and -2, so x = 2y + 4 inverts to y = 0.5x - 2.
    case 3:
	matrix.array[0][0] = GOmtAMinor(0, 0) / t;
	matrix.array[0][1] = 0.0;
	matrix.array[0][2] = 0.0;
	matrix.array[0][3] = GOmtAMinor(3, 0) / t;

	matrix.array[1][0] = 0.0;
	matrix.array[1][1] = GOmtAMinor(1, 1) / t;
	matrix.array[1][2] = 0.0;
	matrix.array[1][3] = GOmtAMinor(3, 1) / t;

	matrix.array[2][0] = 0.0;
	matrix.array[2][1] = 0.0;
	matrix.array[2][2] = GOmtAMinor(2, 2) / t;
	matrix.array[2][3] = GOmtAMinor(3, 2) / t;

	matrix.array[3][0] = matrix.array[3][1] =
	matrix.array[3][2] = 0.0;
	matrix.array[3][3] = 1.0;
	break;
    // Kind 4 keeps row 3 as 0 0 0 1 and inverts the 3x4 block through its cofactors.
    case 4:
	matrix.array[0][0] = GOmtAMinor(0, 0) / t;
	matrix.array[0][1] = GOmtAMinor(1, 0) / t;
	matrix.array[0][2] = GOmtAMinor(2, 0) / t;
	matrix.array[0][3] = GOmtAMinor(3, 0) / t;

	matrix.array[1][0] = GOmtAMinor(0, 1) / t;
	matrix.array[1][1] = GOmtAMinor(1, 1) / t;
	matrix.array[1][2] = GOmtAMinor(2, 1) / t;
	matrix.array[1][3] = GOmtAMinor(3, 1) / t;

	matrix.array[2][0] = GOmtAMinor(0, 2) / t;
	matrix.array[2][1] = GOmtAMinor(1, 2) / t;
	matrix.array[2][2] = GOmtAMinor(2, 2) / t;
	matrix.array[2][3] = GOmtAMinor(3, 2) / t;

	matrix.array[3][0] = matrix.array[3][1] =
	matrix.array[3][2] = 0.0;
	matrix.array[3][3] = 1.0;
	break;
    // Other kinds need all sixteen cofactors, row 3 included.
    default:
	matrix.array[0][0] = GOmtAMinor(0, 0) / t;
	matrix.array[0][1] = GOmtAMinor(1, 0) / t;
	matrix.array[0][2] = GOmtAMinor(2, 0) / t;
	matrix.array[0][3] = GOmtAMinor(3, 0) / t;

	matrix.array[1][0] = GOmtAMinor(0, 1) / t;
	matrix.array[1][1] = GOmtAMinor(1, 1) / t;

	matrix.array[1][2] = GOmtAMinor(2, 1) / t;
	matrix.array[1][3] = GOmtAMinor(3, 1) / t;
	matrix.array[2][0] = GOmtAMinor(0, 2) / t;
	matrix.array[2][1] = GOmtAMinor(1, 2) / t;
	matrix.array[2][2] = GOmtAMinor(2, 2) / t;
	matrix.array[2][3] = GOmtAMinor(3, 2) / t;
	matrix.array[3][0] = GOmtAMinor(0, 3) / t;
	matrix.array[3][1] = GOmtAMinor(1, 3) / t;
	matrix.array[3][2] = GOmtAMinor(2, 3) / t;
	matrix.array[3][3] = GOmtAMinor(3, 3) / t;
	break;
    }
    return matrix;

}


    double GOmtDeterminant()

{
    double value;

    // Kinds 1 and 2 have determinant 1. Kinds 3 and 4 have a bottom row of 0 0 0 1, so their
    // determinant is the cofactor of [3][3], the determinant of the 3x3 block. The rest expand
    // along column 3.
    switch(type) {
    case 1:
    case 2:
	value = 1.0;
	break;
    case 3:
    case 4:
	value = GOmtAMinor(3, 3);
	break;
    default:
	value = array[0][3] * GOmtAMinor(0, 3) + array[1][3] * GOmtAMinor(1, 3) +
	      array[2][3] * GOmtAMinor(2, 3) + array[3][3] * GOmtAMinor(3, 3);
	break;
    }

    // A zero determinant is reported without throwing and replaced by 1e-6, so mtCreateInversed
    // divides by a nonzero value and returns very large entries rather than infinities.
    if( value == 0.0 ) {
	GlgGlobal.UserErrorNoThrow("Xform matrix has determinant equal to 0!");
	value = 1e-6;
    }
    return value;
}


    /**
     * Returns the signed cofactor of entry [i][j]: the determinant of the 3x3 matrix left after
     * deleting row i and column j, negated when i + j is odd. Any index above 2 is treated as 3.
     */
    double GOmtAMinor(int i, int j)

{
    int r1, r2, r3/* row */, c1, c2, c3 /* column             */;
    double result;

    /* rows remaining after removing row i */
    switch(i) {
    case 0:
	r1=1;
	r2=2;
	r3=3;
	break;
    case 1:
	r1=0;
	r2=2;
	r3=3;
	break;
    case 2:
	r1=0;
	r2=1;
	r3=3;
	break;
    default:
	r1=0;
	r2=1;
	r3=2;
	break;
    }

    /* columns remaining after removing column j */
    switch(j) {
    case 0:
	c1=1;
	c2=2;
	c3=3;
	break;
    case 1:
	c1=0;
	c2=2;
	c3=3;
	break;

    case 2:
	c1=0;
	c2=1;
	c3=3;
	break;
    default:
	c1=0;
	c2=1;
	c3=2;
	break;
    }

    /*4x4 matrix minors */
    switch(type) {
    // For a scale, a diagonal cofactor is the product of the remaining diagonal terms. The other
    // branch gives closed forms for the row-3 cofactors, which are the only off-diagonal ones
    // mtCreateInversed asks for. They are pre-signed so that after the i + j flip each equals
    // minus the offset times the other two scales, for example -t_x·s_y·s_z for j = 0.
    case 3:
	if( i == j ) result = (array[r1][c1])*(array[r2][c2])*(array[r3][c3]);
	else {
	    switch(j) {
	    case 0:
		result = array[0][3]*array[1][1]*array[2][2];
		break;
	    case 1:
		result = -array[1][3]*array[0][0]*array[2][2];
		break;
	    default:
		result = array[2][3]*array[0][0]*array[1][1];
		break;
	    }
	}
	break;

    case 4:
	if( j == 3 ) {
	    result =
		array[0][0] * array[1][1] * array[2][2] +
		array[0][1] * array[1][2] * array[2][0] +
		array[0][2] * array[1][0] * array[2][1] -
		array[0][0] * array[1][2] * array[2][1] -
		array[0][1] * array[1][0] * array[2][2] -
		array[0][2] * array[1][1] * array[2][0];
	    break;
	}
	else if (i == 3) {
	    result =
		array[0][c1] * array[1][c2] * array[2][3] +
		array[0][c2] * array[1][3] * array[2][c1] +
		array[0][3] * array[1][c1] * array[2][c2] -
		array[0][c1] * array[1][3] * array[2][c2] -
		array[0][c2] * array[1][c1] * array[2][3] -
		array[0][3] * array[1][c2] * array[2][c1];
	}
	else {
	    result =
		array[r1][c1] * array[r2][c2] * array[3][3] -
		array[r1][c2] * array[r2][c1] * array[3][3];
	}
	/* Falls through: the general minor below is used */

    default:
	// Rule of Sarrus over the selected rows r1 to r3 and columns c1 to c3.
	result =
	    array[r1][c1] * array[r2][c2] * array[r3][c3] +
	    array[r1][c2] * array[r2][c3] * array[r3][c1] +
	    array[r1][c3] * array[r2][c1] * array[r3][c2] -
	    array[r1][c1] * array[r2][c3] * array[r3][c2] -
	    array[r1][c2] * array[r2][c1] * array[r3][c3] -
	    array[r1][c3] * array[r2][c2] * array[r3][c1];
	break;

    }

    // Applies the checkerboard sign, which turns the minor into a cofactor.
    if ( (i + j)%2 != 0 )
	result = - result;
    return result;
}

/* This function checks whether the array of the given matrix is the same
   as in this (within the given precision).
*/
    boolean mtEqual(GlgObject matrixB, double precision)
{
    int i,j;

    // Compares all sixteen entries regardless of kind, so a unit-kind and a general-kind matrix
    // with equal values count as equal. A difference exactly equal to precision still passes.
    for(i=0;i<4;i++)
	for(j=0;j<4;j++)
	    if( Math.abs(array[i][j] - ((GlgMatrix) matrixB).array[i][j]) > precision )
		return false;
    return true;
}


    boolean GOmtIsUnit()
{
    // Kind 1 returns true without reading the array. Other kinds need every entry to match
    // exactly, with no tolerance.
    switch(type) {
    case 1:
	return true;
    default:
	if( array[0][0] == 1.0 && array[0][1] == 0.0 &&
	    array[0][2] == 0.0 && array[0][3] == 0.0 &&
	    array[1][0] == 0.0 && array[1][1] == 1.0 &&
	    array[1][2] == 0.0 && array[1][3] == 0.0 &&
	    array[2][0] == 0.0 && array[2][1] == 0.0 &&
	    array[2][2] == 1.0 && array[2][3] == 0.0 &&
	    array[3][0] == 0.0 && array[3][1] == 0.0 &&
	    array[3][2] == 0.0 && array[3][3] == 1.0 )
	    return true;
	return false;
    }
}



    boolean mtIsTranslate(double precision)
{
    // Kind 2 is a translation outright. Kind 3 qualifies when its diagonal, and kind 4 when its
    // whole 3x3 block, is within precision of the identity, whatever the offset. Kinds 1 and 5
    // return false.
    switch(type) {
    case 2:
	return true;
    case 3:
	if( Math.abs(array[0][0]-1.0) < precision &&
	    Math.abs(array[1][1]-1.0) < precision &&
	    Math.abs(array[2][2]-1.0) < precision &&
	    Math.abs(array[2][2]-1.0) < precision ) return true;
	else return false;
    case 4:
	if( Math.abs(array[0][0]-1.0) < precision &&
	    Math.abs(array[1][1]-1.0) < precision &&
	    Math.abs(array[2][2]-1.0) < precision &&
	    Math.abs(array[2][2]-1.0) < precision &&
	    Math.abs(array[0][1]-0.0) < precision &&
	    Math.abs(array[0][2]-0.0) < precision &&
	    Math.abs(array[1][0]-0.0) < precision &&
	    Math.abs(array[1][2]-0.0) < precision &&
	    Math.abs(array[2][0]-0.0) < precision &&
	    Math.abs(array[2][1]-0.0) < precision )
	{
	    return true;
	}
	else return false;
    default:
	return false;
    }
}



    /**
     * Copies the translation column into dest's untransformed value. Object kind 2 is a
     * GlgGDataValue written directly, kind 3 is a data point written through its data_obj, and
     * other kinds are reported.
     */
    void mtSetPointToTranslate(GlgObject dest, boolean reset)
{
    /* set x translation */
    switch(dest.type) {
    case 2:
	((GlgGDataValue)dest).value.x = array[0][3];
	((GlgGDataValue)dest).value.y = array[1][3];
	((GlgGDataValue)dest).value.z = array[2][3];
	break;
    case 3:
	((GlgGDataValue)(((GlgDataPoint)dest).data_obj)).value.x = array[0][3];

	((GlgGDataValue)(((GlgDataPoint)dest).data_obj)).value.y = array[1][3];

	((GlgGDataValue)(((GlgDataPoint)dest).data_obj)).value.z = array[2][3];

	break;
    default:
	GlgGlobal.ErrorHandler("Invalid default case.", true); /* Invalid default case.  */
	break;
    }

    // With reset, the offset is moved out of the matrix: the point now holds it and this matrix
    // becomes unit.
    if( reset ) {
	InitMatrix();
    }
}


/* Creates a matrix that rotates the vector from data1 to data2 so that it
   coincides with the given axis, rotating around the given center point.
*/

    static GlgObject GetRotationMatrix(GlgObject data1, GlgObject data2,
            GlgObject center, int axis)
{
    // Rotates about the normal of the plane through data1, data2 and a point one unit from data1
    // along the axis. The angle is the one GetVectorsAngle2 returns for the axis and the
    // data1-to-data2 direction, negated, and the result is then pivoted about center.
    GlgPoint c1,c2,to;
    GlgMatrix rotation_matrix;
    double angle;

    GlgPoint vector,help;

    // vector comes from the shared point pool, as do help, c1 and c2 below. Each of them is
    // returned with FreeCacheObject before the method exits, on both exit paths.
    if( ((GlgDynArray)GlgGlobal.j_point_array).size == 0) {
	vector = new GlgPoint();
    }
    else {
	vector = (GlgPoint)
	    GlgUtil.GetCacheObjectFast(GlgGlobal.j_point_array);
    }
    
    // Starts as a unit matrix, which is what the early return below hands back.
    rotation_matrix = CreateMatrix(5,null,null,null);

    // help is data1 shifted by one along the chosen axis, giving the third point of the plane.
    help = GlgUtil.NewPointCopy(((GlgGDataValue)((GlgDataPoint)data1).data_obj).
			    xf_value);

    switch(axis) {
    case	120:		/* X */
	help.x += 1;
	break;
    case	121:		/* Y */
	help.y += 1;
	break;
    case	122:		/* Z */
	help.z += 1;
	break;
    default:
	GlgGlobal.ErrorHandler("Invalid default case.", true); /* Invalid default case.  */
	break;
    }

    if( !GlgUtil.GetPlaneNormalVector(((GlgGDataValue)((GlgDataPoint)data1).
					  data_obj).xf_value,
				  ((GlgGDataValue)((GlgDataPoint)data2).
				   data_obj).xf_value,help,vector,true) )
    {
	/* No normal vector: the vector is parallel to the axis */
	if( ((GlgGDataValue)((GlgDataPoint)data2).data_obj).xf_value.z -
	    ((GlgGDataValue)((GlgDataPoint)data1).data_obj).xf_value.z >= 0 )
	{
	    // When the z difference from data1 to data2 is zero or positive, the unit matrix is
	    // returned with no rotation.
	    if( vector != null ) {
		GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, vector);
		vector.init();
		vector = null;
	    }

	    if( help != null ) {
		GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, help);
		help.init();
		help = null;
	    }

	    return rotation_matrix;
	}

	// Otherwise the turn axis is set to a fixed perpendicular, Z for the X and Y axes and Y for
	// the Z axis, and the computed angle does the rest.
	vector.x = vector.y = vector.z = 0;
	switch(axis) {
	case 120: vector.z = 1; break; /* X */
	case 121: vector.z = 1; break; /* Y */
	case 122: vector.y = 1; break; /* Z */
	default:
	    GlgGlobal.ErrorHandler("Invalid default case.", true); /* Invalid default case.  */
	    break;
	}
    }

    /* initialize resulting matrix */
    rotation_matrix.type = 4;

    /* Save the points' transformed values, then put the vector from data1
       to data2 and the axis vector into them to get the rotation angle */
    c1 = GlgUtil.NewPointCopy(((GlgGDataPoint)data1).xf_value);
    // The data points' own xf_value fields are borrowed as scratch vectors for GetVectorsAngle2
    // and restored from c1 and c2 right after. Code reading those fields in between would see the
    // direction and axis vectors instead.
    c2 = GlgUtil.NewPointCopy(((GlgGDataPoint)data2).xf_value);


    ((GlgGDataPoint)data2).xf_value.x =
	((GlgGDataValue)((GlgDataPoint)data2).data_obj).xf_value.x -
	((GlgGDataValue)((GlgDataPoint)data1).data_obj).xf_value.x;

    ((GlgGDataPoint)data2).xf_value.y =
	((GlgGDataValue)((GlgDataPoint)data2).data_obj).xf_value.y -
	((GlgGDataValue)((GlgDataPoint)data1).data_obj).xf_value.y;

    ((GlgGDataPoint)data2).xf_value.z =
	((GlgGDataValue)((GlgDataPoint)data2).data_obj).xf_value.z -
	((GlgGDataValue)((GlgDataPoint)data1).data_obj).xf_value.z;

    switch(axis) {
    case 120: ((GlgGDataPoint)data1).xf_value.x = 1;
        ((GlgGDataPoint)data1).xf_value.y = 0;
        ((GlgGDataPoint)data1).xf_value.z = 0;
        break;
    case 121: ((GlgGDataPoint)data1).xf_value.x = 0;
        ((GlgGDataPoint)data1).xf_value.y = 1;
        ((GlgGDataPoint)data1).xf_value.z = 0;
        break;
    case 122: ((GlgGDataPoint)data1).xf_value.x = 0;
        ((GlgGDataPoint)data1).xf_value.y = 0;
        ((GlgGDataPoint)data1).xf_value.z = 1;
        break;
    default:
	GlgGlobal.ErrorHandler("Invalid default case.", true); /* Invalid default case.  */
	break;
    }

    // The angle is in degrees; it is negated here and converted to radians below.
    angle = (-1) * GlgUtil.GetVectorsAngle2(data1,data2);

    ((GlgGDataPoint)data1).xf_value.CopyFrom(c1);

    ((GlgGDataPoint)data2).xf_value.CopyFrom(c2);

    if( c1 != null ) {
	GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, c1);
	c1.init();
	c1 = null;
    }

    if( c2!= null ) {
	GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, c2);
	c2.init();
	c2 = null;
    }

    /* set up rotation matrix */
    angle = angle/180.0 * 3.141592653589793;

    // to is the same pooled point as vector, not a copy.
    to = vector;
    {
	double local_cos;
	double sin, times, nx, ny, nz;

	local_cos = Math.cos(angle);
	times = 1 - local_cos;
	sin =  Math.sin(angle);
	nx=to.x;
	ny=to.y;
	nz=to.z;

	// Rodrigues' rotation formula about the axis (nx, ny, nz), which must be of unit length; the
	// fallback axes are unit vectors. For the axis (0,0,1) and 90 degrees it yields [0][1] = -1
	// and [1][0] = 1, the plain Z rotation.
	rotation_matrix.array[0][0] = local_cos + times*nx*nx;
	rotation_matrix.array[0][1] = times*nx*ny - nz*sin;
	rotation_matrix.array[0][2] = times*nx*nz + ny*sin;
	rotation_matrix.array[1][0] = times*ny*nx + nz*sin;
	rotation_matrix.array[1][1] = local_cos + times*ny*ny;
	rotation_matrix.array[1][2] = times*ny*nz - nx*sin;
	rotation_matrix.array[2][0] = times*nz*nx - ny*sin;
	rotation_matrix.array[2][1] = times*nz*ny + nx*sin;
	rotation_matrix.array[2][2] = local_cos + times*nz*nz;
    }

    // Pivoting about center makes the rotation T(c)·R·T(-c), which gives it a nonzero offset when
    // center is off the origin.
    rotation_matrix.AroundPoint(center);
    if( vector != null ) {
	/* "to" is the same point as "vector", so it is freed here */
	GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, vector);
	vector.init();
	vector = null;
    }
    if( help != null ) {
	GlgUtil.FreeCacheObject(GlgGlobal.j_point_array, help);
	help.init();
	help = null;
    }

    return rotation_matrix;
}

    /**
     * Only message index 35 is handled, by delegating to mtReadWrite and returning its 0; any
     * other index returns 1.
     */
    public int SendMessage(GlgMessage message)
{
    switch( message.index ) {
    case 35:
	return mtReadWrite(message);
    default:
	break;
    }
    return 1;
}

}
