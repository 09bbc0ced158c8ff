/*
 * Message carrying an object to rebind and a done flag, both reset by init.
 */
package com.syrilor;

class GlgRebindMessage extends GlgMessage
{
  GlgRebindMessage( int msg_type )
  {
    super( msg_type );
  }

  GlgObject rebind_obj;
  boolean done;

  GlgMessage init()
  {
    rebind_obj = null;
    done = false;
    return super.init();
  }
}
