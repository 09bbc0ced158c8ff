/*
 * Holds the PostScript writer, target viewport and current line, dash, color, font and translation
 * attributes; CopyFrom overwrites every field from another instance.
 */
package com.syrilor;

import java.io.PrintWriter;

/**
* A temporary structure used during generating of the PostScript stream. 
* Contains current PS graphics attributes.
*/
class GlgPSStreamData
{
    GlgObject viewport; // Current viewport to render to
    PrintWriter file;

    int line_width;
    int line_cap;
    int line_join;

    final static int DASH_ARRAY_SIZE=5;        
    /**
     * Always DASH_ARRAY_SIZE long, allocated in the constructor; dash_length tracks the used count
     * separately.
     */
    float dash_list[];            
    int dash_length;
    int dash_offset;

    GlgPoint color=new GlgPoint();

    String font_name;
    int font_size;

    int translate_x,translate_y;

    GlgPSStreamData()
    {
	dash_list = new float[DASH_ARRAY_SIZE];
    }

    void CopyFrom( GlgPSStreamData ps )
    {
	// The viewport and writer are shared references, not duplicated.
	viewport = ps.viewport;
	file = ps.file;

	line_width = ps.line_width;
	line_cap = ps.line_cap;
	line_join = ps.line_join;
	// Copies all five slots into this instance's own array, regardless of dash_length.
	for( int i=0; i<DASH_ARRAY_SIZE; i++ )
	    dash_list[i] = ps.dash_list[i];
	dash_length = ps.dash_length;
	dash_offset = ps.dash_offset;
	
	// Copies into this instance's existing point instead of sharing the other's.
	color.CopyFrom( ps.color );

	font_name = ps.font_name;
	font_size = ps.font_size;
	
	translate_x = ps.translate_x;
	translate_y = ps.translate_y;
    }
}
