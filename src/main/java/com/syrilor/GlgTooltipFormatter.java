/*
 * Callback interface: GetString returns a string for a viewport, message and object at position x,
 * y.
 */
package com.syrilor;

public interface GlgTooltipFormatter
{
  public String GetString( GlgObject viewport, GlgObject message, 
                           GlgObject object, int x, int y );

}
