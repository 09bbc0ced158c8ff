package com.syrilor;

/**
 * Receives error messages for reporting.
 */
public interface GlgErrorHandler
{
    /**
    * Handles an error.
    * @param error_message The error description.
    */
    public void Error( String error_message );
}
