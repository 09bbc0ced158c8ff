/*
 * Holds one attribute's type number together with its data type, flag and browse setting.
 */
package com.syrilor;

class GlgAttributeRecord
{
    int attr_type;  /* the attribute type number */
    byte attr_data_type;
    byte attr_flag;
    byte browse;

    GlgAttributeRecord (int atype, int adata_type, int flag, int abrowse)
    {
      attr_type = atype;  /* the attribute's type */
      // These three ints are narrowed to bytes, so a value outside -128..127 wraps around.
      attr_data_type = (byte)adata_type;
      attr_flag = (byte)flag;
      browse = (byte)abrowse;
    }

}
