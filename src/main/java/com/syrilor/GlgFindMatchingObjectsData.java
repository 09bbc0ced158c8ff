package com.syrilor;

/**
 * Input and output of a match search. For a first-only search, found_object must start null,
 * because GlgFindChildrenFunction stops once it is set.
 */
public class GlgFindMatchingObjectsData {

    /**
     * Must be set by the calling method / function.
     */
    public int match_type;
    public boolean find_parents;
    public boolean find_first_match = true;
    public boolean search_inside = false;
    public boolean search_drawable_only = true;
    public int object_type;
    public String object_name;
    public String resource_name;
    public GlgObject object_id;
    public GlgObjectActionInterface custom_match;

    /**
     * Returned by the matching function.
     */
    public GlgObject found_object;
    /**
     * Set to true if multiple objects found.
     */
    public boolean found_multiple;

}
