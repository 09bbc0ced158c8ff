package com.syrilor;

class GlgResetMessage extends GlgSetupMessage
{
  GlgResetMessage( int msg_type )
  {
    super( msg_type );
  }

  boolean keep_state;
  boolean force;
  GlgObject target_obj;

  /**
   * Clears this class's fields before the superclass init runs.
   */
  GlgMessage init()
  {
    keep_state = false;
    force = false;
    target_obj = null;
    return super.init();
  }
}
