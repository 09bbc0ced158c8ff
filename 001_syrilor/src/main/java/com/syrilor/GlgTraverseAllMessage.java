/*
 * Holds a traversal message's callbacks, argument, start object and started flag; init clears them
 * all before the base reset, so a reused message carries no earlier traversal state.
 */
package com.syrilor;

class GlgTraverseAllMessage extends GlgMessage
{
    GlgTraverseFunction enter_function;
    GlgTraverseFunctionExt enter_function_ext;
    Object enter_argument;
    GlgObject start_object;
    boolean started;

    GlgTraverseAllMessage( int message_type )
    {
        super( message_type );
    }

    @Override
    GlgMessage init()
    {
        enter_function = null;
        enter_function_ext = null;
        enter_argument = null;
        start_object = null;
        started = false;
        return super.init();
    }
}
