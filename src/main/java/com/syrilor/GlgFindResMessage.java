/*
 * Message carrying a resource search: a name pattern, case and parent options, an attribute
 * creation flag and result fields. init resets every field it declares to null or false, then
 * returns the base init result.
 */
package com.syrilor;

class GlgFindResMessage extends GlgMessage {

    /* Search string.  Can include a pattern: * and ? */
    String res_name;

    GlgObject res_obj;
    Object res_value;
    GlgObject found_ptr;
    GlgObject attr_list;
    boolean create_attrs;
    boolean match_case;
    boolean searchParents;

    GlgFindResMessage(int message_type) {
        super(message_type);
    }

    GlgMessage init() {
        res_name = null;
        res_obj = null;
        res_value = null;
        found_ptr = null;
        attr_list = null;
        create_attrs = false;
        match_case = false;
        searchParents = false;
        return super.init();
    }

};
