package com.syrilor;

/**
 * Implemented to receive selection callbacks.
 **/

public interface GlgSelectListener
{
    /**
     * Receives the viewport and the selection array, with array_size passed alongside the array.
     */
    public abstract void SelectCallback( GlgObject viewport,
                                         Object[] sel_array, int array_size );
}
