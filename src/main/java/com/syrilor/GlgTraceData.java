package com.syrilor;

import java.awt.AWTEvent;

/**
 * Used by the GlgTraceListener class to pass trace data.
 */
public class GlgTraceData {
    /** Viewport that shows trace data. */
    public GlgObject viewport;
    /** Toolkit widget of the viewport. */
    public Object widget; /* (AWT) */
    /** Reference to trace event. */
    public AWTEvent event; /* (AWT) */
    /** Trace2 flag. */
    public boolean trace2;

    /**
     * Constructs the GlgTraceData.
     * 
     * @param viewport
     *            Viewport that shows trace data.
     * @param widget
     *            Toolkit widget of the viewport.
     * @param event
     *            Reference to trace event.
     */
    public GlgTraceData(GlgObject viewport, Object widget, AWTEvent event) {
	// trace2 is not a constructor argument and stays false until a caller assigns the field.
	this.viewport = viewport;
	this.widget = widget;
	this.event = event; /* (AWT) */
    }
}
