/*
 * Callback contract for ordering two GlgObject values during a sort.
 */
package com.syrilor;

public interface GlgSortInterface
{
    public static final int  type  =  0;

    int compare( GlgObject val1, GlgObject val2 );
}
