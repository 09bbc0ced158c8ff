package com.syrilor;

//--------------------------------------------------------------------------

// Data used while transforming points.
class XformPointData
{
GlgObject object;
GlgObject reset_array;
boolean got_offset_xform;
/**
 * Which pass of the transformation is running.
 */
int pass_number;
}
