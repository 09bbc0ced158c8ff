/*
 * Timer listener that flags the timer data as busy and stamps the fire time, runs glProcessTimer
 * only when run_mode is 0, and clears the flag. It then restarts the timer unless glPurgeTimer
 * removed it.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgTimerCallback implements ActionListener
{
    GlgTimerData timer_data;

    GlgTimerCallback( GlgTimerData timer_data )
    {
        this.timer_data = timer_data;
    }


    public void actionPerformed( ActionEvent e )
    {
        /* Mark the timer data as busy while it is processed. */
        timer_data.lock = true;
        timer_data.time = System.currentTimeMillis();

        if( GlgGlobal.run_mode == 0 )
        {
            GlgXScreen.glProcessTimer( timer_data, false );
        }

        timer_data.lock = false;

        if( !GlgXScreen.glPurgeTimer( timer_data ) )
            /* start next timeout */
            GlgXScreen.glStartTimer( timer_data, true );

    }
}
