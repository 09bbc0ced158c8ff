/*
 * Traversal callback that tests each visited object against the search settings in a
 * GlgFindMatchingObjectsData and returns true or false to the traversal; when first is true, the
 * starting object is skipped.
 */
package com.syrilor;

class GlgFindChildrenFunction implements GlgTraverseFunction {

    boolean first;

    public boolean Action(GlgObject ptr, Object data) {
        GlgFindMatchingObjectsData find_obj_data =
                (GlgFindMatchingObjectsData) data;

        if (first) {
            // Ignore the object the traversal starts at.
            first = false;
            return true;
        }

        if (find_obj_data.find_first_match && find_obj_data.found_object != null)
            return false;

        if (find_obj_data.search_drawable_only &&
                ptr.class_level < 3)
            return false;

        if (!GlgObject.obMatchObject(ptr, find_obj_data))
            return true;

        // A match returns search_inside, while a non-match that passes the earlier checks returns
        // true.
        if (find_obj_data.search_inside)
            return true;

        return false;
    }

}
