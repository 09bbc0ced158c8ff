package com.syrilor;

/**
 * A supporting class for generating and parsing XML files.
 */

class GlgXMLTag
{

    /**
     * type holds one of these three values, name holds the tag name and value holds its text.
     */
    final static int OPEN_TAG    = 0x1;
    final static int CLOSE_TAG   = 0x2;
    final static int DATA_TAG    = 0x3;

    
    int type;
    String name;
    String value;
    
}
