package com.syrilor;

/**
 * GlgLabelData is an auxiliary class that holds data for labels.
 */
@SuppressWarnings("unused")
public class GlgLabelData
{

public GlgTextDrawData text_draw; /**<  temporary text data. */
public double time;               /**<  time when label was added */
public boolean filled;            /**<  true if was filled */

/**
 * Resets for reuse; text_draw is reinitialized rather than reallocated.
 */
GlgLabelData init()
{
    text_draw.init();
    time = 0.;
    filled = false;
    return this;
}

GlgLabelData()
{
    text_draw = new GlgTextDrawData();
}
	
}
