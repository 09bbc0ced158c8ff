/*
 * Selection message with two object slots that init clears before each reuse.
 */
package com.syrilor;

class GlgIsSelectedMessage extends GlgBaseSelectionMessage
{
  GlgObject first_obj;
  GlgObject second_obj;

  GlgIsSelectedMessage( int msg_type_sp ) {
    super( msg_type_sp );
  }

  GlgMessage init()
  {
    first_obj = null;
    second_obj = null;
    return super.init();
  }
}
