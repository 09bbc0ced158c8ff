/*
 * Declares a public handler interface whose implementations accept GlgCallEvent objects and
 * produce another GlgHandler through Clone.
 */
package com.syrilor;

public
interface GlgHandler
{
void EntryPoint( GlgCallEvent ce );
GlgHandler Clone();
}
