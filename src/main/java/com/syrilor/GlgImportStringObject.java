/*
 * Traversal callback that renames string data values through a lookup table: for each data value
 * it takes its exact string (mode 0) or its tag (mode 1), finds it in the source array, and
 * replaces it with the entry at the same index in the new array. Substitutions are counted in
 * es.counter, and misses are reported only in verbose mode. Returning true keeps traversal going.
 */
package com.syrilor;

/*----------------------------------------------------------------------*/

/*
  Functions for importing string objects.
 */
class GlgImportStringObject implements GlgTraverseFunction
{
  public boolean Action( GlgObject comp, Object client_data )
  {
    GlgExportStruct es;
    GlgDataValue dvalue;
    boolean verbose;
    String entry;
    String old_value, new_value;

    old_value = null;

    if( comp.type != 2 )
      return true;

    es = (GlgExportStruct) client_data;
    dvalue = ((GlgDataValue) comp);

    verbose = es.verbose;

    switch( es.type )
    {
     /* Match exact original strings. */
     case 0:
      // In mode 0, only string values (type 1) are matched.
      if( dvalue.type != 1 )
        return true;
      old_value = ((GlgSDataValue) comp).value;
      break;

    /* Match tags. */
    case 1:
      if( ((GlgDataValue) comp).tag == null )
        return true;
      old_value = ((GlgDataValue) comp).tag;
      break;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
    }

  /* Now find new value. */
    entry = (String) ((GlgContainer) es.array).Find( old_value, 0, 0, null, 4 );

  /* If not found in the array, print an error message (in verbose mode). */
    if( entry == null )
    {
      if( verbose )
        GlgGlobal.ErrorHandler( "Can't find conversion entry for <" + old_value + ">" + ".", false );
      return true;
    }

    // Reads the index left by Find, so the two arrays must stay parallel.
    new_value =
      (String) ((GlgDynArray) es.new_array).array[ ((GlgDynArray) es.array).current_index ];

    /* Substitute with the new value. */
    switch( es.type )
    {
    case 0:
      ((GlgSDataValue) comp).value = new_value;
      GlgMessage.msChange( comp );
      break;

    case 1:
      GlgResUtil.obSetTypedResourceGen( comp, "Tag",
          1, new_value, false, true );
      break;

    default:
      GlgGlobal.ErrorHandler( "Invalid default case.", true );
      break;
    }

    es.counter++;

    return true;
  }
}
