/*
 * Carries clone options; init clears rebind_array, then resets the base message.
 */
package com.syrilor;

class GlgCloneMessage
 extends GlgMessage
{
  GlgObject rebind_array;
  int clone_type;
  boolean rebind;

  GlgCloneMessage( int code )
  {
    super( code );
  }

  GlgMessage init()
  {
    rebind_array = null;
    return super.init();
  }
}
