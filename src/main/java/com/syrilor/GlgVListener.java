package com.syrilor;

/** Interface that can be implemented by classes of objects interested
 * in being notified with message data from the GLG objects.
 */

public interface GlgVListener {

/** Called to deliver the message data object to the listener.
 */
public void VCallback( GlgObject message_data );
}
