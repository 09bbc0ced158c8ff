/*
 * Holds one table row: three byte-sized states, an int event label, three new states and a message
 * flag, all set once by the constructor.
 */
package com.syrilor;

class GlgTableEntry
{
    byte on_state;
    byte in_state;
    byte pressed_state;
    int ev_label;
    byte on_state_new;
    byte in_state_new;
    byte pressed_state_new;
    boolean send_message;

    GlgTableEntry( int on_state, int in_state, int pressed_state, int ev_label,
		   int on_state_new, int in_state_new, int pressed_state_new, boolean send_message )
    {
	// Casting the int arguments to byte keeps only values from -128 to 127 unchanged.
	this.on_state = (byte) on_state;
	this.in_state = (byte) in_state;
	this.pressed_state = (byte) pressed_state;
	this.ev_label = ev_label;
	this.on_state_new = (byte) on_state_new;
	this.in_state_new = (byte) in_state_new;
	this.pressed_state_new = (byte) pressed_state_new;
	this.send_message = send_message;
    }
}
