package com.syrilor;

/**
 * Objects of this class are used internally to pass parameters between
 * the tag search traversal and its traversal functions.
 */
class GlgFindTagsMessage extends GlgFindResMessage {
    boolean clear_flags;
    boolean set_flags;
    boolean added_tag;
    boolean find_in_lib;
    boolean find_in_list;
    boolean find_in_all;
    int tag_level;
    int tag_count;
    GlgObject tag_obj;

    GlgFindTagsMessage(int message_type) {
        super(message_type);
    }

    /**
     * Clears the tag fields, then chains to GlgFindResMessage.init so the inherited fields are
     * reset too. Any new field must be cleared here.
     */
    GlgMessage init() {
        clear_flags = false;
        set_flags = false;
        added_tag = false;
        find_in_lib = false;
        find_in_list = false;
        find_in_all = false;
        tag_level = 0;
        tag_count = 0;
        tag_obj = null;

        return super.init();
    }

}
