/*
 * Callback receiving alarms with viewport, object, names, message and argument.
 */
package com.syrilor;

public interface GlgAlarmHandler {

public void Alarm( GlgObject viewport, GlgObject object, String object_name,
                   String data_name, String message, Object arg );

}
