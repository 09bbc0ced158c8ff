/*
 * Records the computed layout of one legend item: its data group, text drawing data, icon and
 * label positions, bounding box, sizes and visibility flags. The constructor allocates the text
 * data, two points and a box once; init only resets the text data and returns the same object.
 */
package com.syrilor;

class GlgLegendItemData
{
GlgObject data_group;

GlgTextDrawData text_draw;
GlgPoint icon_position;
GlgPoint label_position;
GlgCube item_box; /* Item bounding box. */

double marker_position;

int item_height;
int icon_length;
int icon_width;
int line_width;
int cap_offset;
int marker_size;

int label_width;
int label_height;
int row_width;
int col_height; /* Col height for vertical layout. */
int col_width;  /* Col width for vertical layout.   */
int row;
int row_height;

boolean visible;
char draw_line;
boolean draw_marker;

GlgLegendItemData init()
{
    text_draw.init();
    return this;
}

GlgLegendItemData()
{
    text_draw = new GlgTextDrawData();
    icon_position = ( GlgPoint ) GlgUtil.GetCacheObject( 3 );
    label_position = ( GlgPoint ) GlgUtil.GetCacheObject( 3 );
    item_box = ( GlgCube ) GlgUtil.GetCacheObject( 2 );
}

}
