/*
 * A GlgHandler whose EntryPoint ignores every call event.
 */
package com.syrilor;

class GlgXftFontBrowserHandler
implements
    GlgHandler
{
/**
 * Shares this instance instead of copying it.
 */
public GlgHandler Clone()
{
    return this;
}

public void EntryPoint(
    GlgCallEvent call_data )
{
}
}
