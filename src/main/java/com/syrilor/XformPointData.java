package com.syrilor;

/**
 * Class XformPointData.
 * @invisible
 */
class XformPointData
{
/**
 * Plain field holder with no behaviour of its own.
 */
GlgObject reset_array;
boolean got_offset_xform;
int pass_number;
}
