/*
 * Plain data holder grouping boolean flags, a top parent object and an object action, with no
 * methods.
 */
package com.syrilor;

class GlgTraceObjectData
{
    boolean state, is_widget;
    GlgObject top_parent;
    GlgObjectActionInterface action;
    boolean rval;
}
