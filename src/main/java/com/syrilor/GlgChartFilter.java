/*
 * Callback set for a custom chart filter; each method receives the filter data and a
 * caller-supplied object.
 */
package com.syrilor;

public interface GlgChartFilter {
    public int Start( GlgChartFilterData fd, Object add_data );

    public void AddSample( GlgChartFilterData fd, Object add_data );

    public int Flush( GlgChartFilterData fd, Object add_data );

    public void Finish( GlgChartFilterData fd, Object add_data );
}
