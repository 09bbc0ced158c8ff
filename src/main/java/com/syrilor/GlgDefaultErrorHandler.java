/*
 * Beeps when a toolkit is available and prints the error to standard output; when
 * throw_exception_on_error is set it also dumps the stack, without throwing.
 */
package com.syrilor;

class GlgDefaultErrorHandler implements GlgErrorHandler
{
    public void Error( String error )
    {
	if( GlgGlobal.toolkit != null ) GlgGlobal.toolkit.beep();
	System.out.println( error );
	if( GlgGlobal.throw_exception_on_error ) {
	    System.out.println( "Stack trace for diagnostics (no exception thrown):" );
	    Thread.dumpStack();
	}
    }
}
