/*
 * Holds one timer's Swing Timer, interval, xform_array, last fire time and busy flag.
 */
package com.syrilor;

import javax.swing.Timer;

class GlgTimerData
{
    Timer timer_id;
    int interval;
    GlgObject xform_array;
    long time;
    boolean lock;

    GlgTimerData()
    {
    }
}
