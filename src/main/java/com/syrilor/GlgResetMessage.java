/*
 * Setup message for a reset that carries two flags and a delay array, all reset by init.
 */
package com.syrilor;

class GlgResetMessage extends GlgSetupMessage
{
  GlgResetMessage( int msg_type )
  {
    super( msg_type );
  }

  boolean sd_delay;
  boolean resetFromParent;
  GlgObject delay_sd_array;

  GlgMessage init()
  {
    sd_delay = false;
    resetFromParent = false;
    delay_sd_array = null;
    return super.init();
  }
}
