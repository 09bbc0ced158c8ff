package com.syrilor;

/** Implement this interface to be notified when a subdrawing of a
 reference object is set up or reset. */

public
interface GlgHierarchyListener
{
    /** Called with the viewport whose listener it is and the data of the
     event. */
    public void HierarchyCallback( GlgObject viewport, GlgHierarchyData data );
}
