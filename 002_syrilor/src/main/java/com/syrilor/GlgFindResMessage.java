package com.syrilor;

class GlgFindResMessage extends GlgMessage {

    /* Search string.  Can include a pattern: * and ? */
    String res_name;

    GlgObject res_obj;
    Object res_value;
    GlgObject found_ptr;
    GlgObject found_parent;
    boolean match_all;
    boolean match_case;
    boolean search_lib;

    GlgFindResMessage(int message_type) {
        super(message_type);
    }

    /**
     * Resets every search field so a reused message carries nothing over from the last search.
     */
    GlgMessage init() {
        res_name = null;
        res_obj = null;
        res_value = null;
        found_ptr = null;
        found_parent = null;
        match_all = false;
        match_case = false;
        search_lib = false;
        return super.init();
    }

};
