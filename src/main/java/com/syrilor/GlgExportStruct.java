/*
 * Holds the state shared across GlgExportStringObject calls: what to collect and the array it
 * fills.
 */
package com.syrilor;

class GlgExportStruct
{
    int type;
    GlgObject array;	// GlgDynArray
    GlgObject new_array;
    int counter;
    boolean verbose;
}
