/*
 * A traversal callback that gathers distinct strings from data objects of type 2 into the
 * GlgExportStruct passed as data: type 0 takes the values of string data, type 1 takes tags. It
 * returns true on every path.
 */
package com.syrilor;

class GlgExportStringObject implements GlgTraverseFunction
{
    public boolean Action( GlgObject obj, Object data )
    {
	if( obj.type != 2 )
	    return true;

	GlgExportStruct export_struct = (GlgExportStruct) data;
	String s = null;

	switch( export_struct.type ) {
	case 0:
	    if( ((GlgDataValue) obj).type != 1 )
		return true;
	    s = ((GlgSDataValue) obj).value;
	    break;
	case 1:
	    if( ((GlgDataValue) obj).tag == null )
		return true;
	    s = ((GlgDataValue) obj).tag;
	    break;
	default:
	    GlgGlobal.ErrorHandler( "Invalid default case.", true );
	    break;
	}

	if( export_struct.array == null )
	    export_struct.array = new GlgDynArray( 2, 0, 0 );

	// A string is added only if Find does not already locate it, so each string appears once.
	if( ((GlgContainer) export_struct.array ).Find( s, 0, 0, null, 4 ) == null )
	    ((GlgContainer) export_struct.array ).Add( s, 0, 0, null, null );

	return true;
    }
}
