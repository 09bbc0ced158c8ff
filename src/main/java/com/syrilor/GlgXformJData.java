/*
 * Holds one compiled script with its context, data and compile-status flags.
 */
package com.syrilor;

import javax.script.CompiledScript;

class GlgXformJData
{
GlgScriptContext script_context;
GlgScriptData script_data;
CompiledScript script_exe;
boolean compiled;
boolean compile_error;
boolean empty;
}
