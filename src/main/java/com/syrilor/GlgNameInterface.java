/*
 * Lets an implementing object supply a name string through one method.
 */
package com.syrilor;

public interface GlgNameInterface
{
    public String GetSearchName();
}
