/*
 * Casts plain Object arguments to Swing types (Timer, JComponent, JList, RootPaneContainer) and
 * calls the matching Swing method, so callers can hold these objects as Object. A wrong argument
 * type throws ClassCastException, and the Is... tests let a caller check the type first.
 */
package com.syrilor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

/* Swing-specific helpers that take plain Object arguments. */

class GlgSwing
{
static Timer
CreateTimer( int delay, boolean repeats, ActionListener action_listener )
{
    Timer timer = new Timer( delay, action_listener );
    timer.setRepeats( repeats );
    return timer;
}

static void
StartTimer( Object timer, int delay, boolean set_delay )
{
    // The delay is applied before start() so that the first firing already uses it.
    if( set_delay )
        SetTimerDelay( timer, delay );

    ( ( Timer ) timer ).start();
}

static void
StopTimer( Object timer )
{
    ( ( Timer ) timer ).stop();
}

/**
 * Sets both the initial delay and the repeat delay to the same value, and changes each only when
 * it differs from the current one.
 */
static void
SetTimerDelay( Object timer, int delay )
{
    Timer t = (Timer) timer;
    if( t.getInitialDelay() != delay )
        t.setInitialDelay( delay );

    if( t.getDelay() != delay )
        t.setDelay( delay );
}

static void
SetTimerRepeats( Object timer, boolean repeats )
{
    ( ( Timer ) timer ).setRepeats( repeats );
}

static boolean
IsJComponent( Object obj )
{
    return ( obj instanceof JComponent );
}

static boolean
IsJScrollBar( Object obj )
{
    return ( obj instanceof JScrollBar );
}

static void
SetOpaque( Object obj, boolean is_opaque )
{
    ( ( JComponent ) obj ).setOpaque( is_opaque );
}

static void
SetToolTipText( Object obj, String text )
{
    ( ( JComponent ) obj ).setToolTipText( text );
}

/**
 * JList returns the index of the cell nearest the point, or -1 when the list has no cells.
 */
static int
LocationToIndex( Object list, MouseEvent event )
{
    return ( ( JList ) list ).locationToIndex( event.getPoint() );
}

static boolean
IsRootPaneContainer( Object obj )
{
    return obj instanceof RootPaneContainer;
}

static Container
GetContentPane( Object obj )
{
    return ( ( RootPaneContainer ) obj ).getContentPane();
}

static void
RootPaneRemoveAll( Object obj )
{
    ( ( RootPaneContainer ) obj ).getContentPane().removeAll();
}

/**
 * A time of 0 asks Swing to repaint the rectangle as soon as it can.
 */
static void
JComponentRepaint( Object obj, int x, int y, int width, int height )
{
    ( ( JComponent ) obj ).repaint( 0, x, y, width, height );
}

static boolean
HitClip( Graphics g, int x, int y, int width, int height )
{
    return g.hitClip( x, y, width, height );
}
}
