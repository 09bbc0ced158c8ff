/*
 * Container of filter settings and running state: sample count and accumulated values, min and max
 * extents, two end points with their marker visibility and samples, and the plot. The custom
 * filter and its data are protected, and the constructor is package-private, so instances and
 * filter hookup come from code in com.syrilor or subclasses.
 */
package com.syrilor;

// This class is used to pass the various parameters and data related to the
// custom filter.

public class GlgChartFilterData
{
    public int filter_type;
    public int total_points;
    public int num_accum;

    public double filter_interval;
    protected double last_added_x;
    protected double last_drawn_x;

    public double accum_x;
    public double accum_y;
    public double accum_y_low;

    public double min_x, min_y;
    public double max_x, max_y;

    public double x1, y1;
    public double y1_low;
    public double x2, y2;

    public float marker_vis_acc;
    public float marker_vis_min;
    public float marker_vis_max;
    public float marker_vis1;
    public float marker_vis2;

    public GlgDataSample data_sample_min;
    public GlgDataSample data_sample_max;
    public GlgDataSample data_sample1;
    public GlgDataSample data_sample2;

    public boolean draw_markers;

    public boolean y1_low_set;

    public boolean disable_attributes;

    public GlgObject plot;
    public GlgDataSample data_sample;

    protected GlgChartFilter custom_filter;
    protected Object custom_filter_data;

    GlgChartFilterData() {}

}
