/*
 * Timer action that recenters the viewport held in GlgSliderHandler.CenterSliderTimerVP, then
 * clears that field so each request is handled once.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgCenterSliderTimerClass implements ActionListener {

    public void actionPerformed( ActionEvent e ) {
	if( GlgSliderHandler.CenterSliderTimerVP != null )
	{
	    GlgSliderHandler.CenterSlider( GlgSliderHandler.CenterSliderTimerVP,
					   true );
	    GlgSliderHandler.CenterSliderTimerVP = null;
	}
    }

}
