/*
 * Traversal callback that strips tags matching the bit mask passed as a GlgInteger in client_data
 * from data values and data points, always returning true.
 */
package com.syrilor;

class GlgDeleteTagFunction implements GlgTraverseFunction {

    @Override
    public boolean
    Action( GlgObject obj, Object client_data, GlgMessage msg )
    {
        int tag_type = ((GlgInteger)client_data).ivalue;

        switch ( obj.kind ) {

        case 2:    /* data value */
            // Data values lose their tag whenever bit 1 is in the mask, whatever the tag's own
            // type.
            if ( ( tag_type & 1 ) != 0 &&
                 ((GlgDataValue)obj).tag_obj != null ) {
                ((GlgDataValue)obj).tag_obj = null;
            }
            break;

        case 3:    /* data point */
            GlgObject dp_to = ((GlgDataPoint)obj).tag_obj;

            // A point's tag is touched only when it overlaps the mask and lacks no_delete; bits 2
            // and 4 then decide: tag type 6 with mask 2 differs in those bits, so the type becomes
            // 4 and the tag stays, while mask 6 removes it.
            if ( dp_to != null && ( ((GlgTag)dp_to).tag_type & tag_type ) != 0 &&
                 ! dp_to.no_delete ) {

                /*  Check if this object only contains tags of the requested
                 *  tag_type
                 */

                if ( ( ((GlgTag)dp_to).tag_type & 6 ) ==
                     ( tag_type & 6 ) )

                    ((GlgDataPoint)obj).tag_obj = null;

                else
                    ((GlgTag)dp_to).tag_type &= ~( tag_type & 6 );
            }
            break;

        default:
            break;
        }

        return true;
    }
};
