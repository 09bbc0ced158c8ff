/*
 * Selection message with object, parent, enabled flag and count; init clears all four, then resets
 * the base.
 */
package com.syrilor;

class GlgCreateCPSelectionMessage
 extends GlgBaseSelectionMessage
{
  GlgObject object, parent;
  boolean enabled;
  int count;

  GlgCreateCPSelectionMessage( int code )
  {
    super( code );
  }

  GlgMessage init()
  {
    object = null;
    parent = null;
    enabled = false;
    count = 0;
    return super.init();
  }
}
