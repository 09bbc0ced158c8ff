/*
 * Plain field holder with no methods: position, slider size, increments, visible and sample
 * ranges, inversion.
 */
package com.syrilor;

/**
 * Pan parameters for one dimension.
 */

public class GlgPanInfo
{
    double value;

    double slider_size;

    double page_increment;

    double increment;

    double pan_distance;

    boolean small_gap;

    double vis_min, vis_max;

    double samples_min, samples_max;

    boolean inversed;
}
