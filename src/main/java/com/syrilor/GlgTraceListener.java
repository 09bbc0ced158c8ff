package com.syrilor;

/**
 * Listener interface for trace events.
 */
public interface GlgTraceListener {
    /**
     * Implement this method to process trace events.
     * 
     * @param viewport
     *            Reference to the viewport that is an origin for the trace
     *            event.
     * @param trace_data
     *            Trace data of the event.
     */
    public void TraceCallback(GlgObject viewport, GlgTraceData trace_data);
}
