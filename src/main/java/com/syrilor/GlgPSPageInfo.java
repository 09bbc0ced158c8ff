/*
 * Holds eight page placement and scaling values for PostScript output, all set at once by the
 * constructor.
 */
package com.syrilor;

/**
*	Page placement and scaling parameters used for PostScript output.
*/
class GlgPSPageInfo
{
    double
	print_x,
	print_y,
	print_width,
	print_height,
	x_scale,
	y_scale,
	delta_x,
	delta_y;

    /**
     * Each field takes the argument of the same position, with no checks on the values.
     */
    GlgPSPageInfo( double p_print_x, double p_print_y, double p_print_width,
		   double p_print_height, double p_x_scale, double p_y_scale,
		   double p_delta_x, double p_delta_y )
    {
	print_x = p_print_x;
	print_y = p_print_y;
	print_width = p_print_width;
	print_height = p_print_height;
	x_scale = p_x_scale;
	y_scale = p_y_scale;
	delta_x = p_delta_x; 
	delta_y = p_delta_y;
    }
}
