package com.syrilor;

/**
 * Passed to HierarchyCallback.
 */
public
class GlgHierarchyData
{
    public int condition;              // Callback type
    public GlgObject object;           // Reference object
    public GlgObject subobject;        // Its instance
    boolean busy;                      // The shared instance is in use
}
