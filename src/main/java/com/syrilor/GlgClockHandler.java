package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

class GlgClockHandler implements GlgHandler, Runnable, ActionListener
{
  GlgObject viewport;
  Object thread_object;

  public GlgHandler Clone()
  {
    return new GlgClockHandler();
  }

  public void EntryPoint( GlgCallEvent call_event )
  {
    // Every case ends with break OUTER, so the loop body runs exactly once per event.
    OUTER: while( true )
    {
      switch( call_event.type )
      {
       case 1:
       {
        // The viewport is kept in a field because run() and actionPerformed() take no arguments
        // and need it to update the display.
        viewport = call_event.object;

        if( viewport.type != 13 )
        {
          GlgGlobal.ErrorHandler( "Invalid viewport of the handler.", true );
          break OUTER;
        }

        // Obtain the resources of all of the objects we are interested in.
        // There are two possible types of clock: analog and digital.

        GlgObject ValueHour, ValueMin, ValueSec, // Analog: hands of the clock
        Hour, Min, Sec, // Digital: numeric clock
        TimeString, TimerState;

        // Each element is optional. A missing one comes back as null and is skipped everywhere
        // below.
        ValueHour = GlgResUtil.obGetTypedResource( viewport, "ValueHour",
          2, 2, false, true );
        ValueMin = GlgResUtil.obGetTypedResource( viewport, "ValueMin",
          2, 2, false, true );
        ValueSec = GlgResUtil.obGetTypedResource( viewport, "ValueSec",
          2, 2, false, true );
        Hour = GlgResUtil.obGetTypedResource( viewport, "Hour",
          2, 2, false, true );
        Min = GlgResUtil.obGetTypedResource( viewport, "Min", 2,
          2, false, true );
        Sec = GlgResUtil.obGetTypedResource( viewport, "Sec", 2,
          2, false, true );
        TimeString = GlgResUtil.obGetTypedResource( viewport, "TimeString",
          2, 1, false, true );
        TimerState = GlgResUtil.obGetTypedResource( viewport, "TimerState",
          2, 2, false, true );

        // Only a warning. The handler still attaches, and TimerState alone does not count as a
        // clock element.
        if( ValueHour == null && ValueMin == null && ValueSec == null &&
         Hour == null && Min == null && Sec == null &&
         TimeString == null )
        {
          GlgGlobal.ErrorHandler( "No clock elements are found.", false );
        }

        GlgObject TimerStart = null, StopTime = null, LastStopTime = null;

        // The timer starts stopped. TimerStart and LastStopTime both hold the attach time and
        // StopTime is 0, so the first Start adds the time spent waiting before it to StopTime.
        if( TimerState != null )
        {
          // Initialize the timer on first attach, if TimerState object
          // is present in the scene file.

          ( (GlgDDataValue) TimerState ).value = 0.0;
          GlgMessage.msChange( TimerState );

          TimerStart = new GlgDDataValue( null );
          TimerStart.name = "TimerStart";
          StopTime = new GlgDDataValue( null );
          StopTime.name = "StopTime";
          LastStopTime = new GlgDDataValue( null );
          LastStopTime.name = "LastStopTime";

          long cur_time_ms = System.currentTimeMillis();

          ( (GlgDDataValue) TimerStart ).value = cur_time_ms;
          ( (GlgDDataValue) StopTime ).value = 0.0;
          ( (GlgDDataValue) LastStopTime ).value = cur_time_ms;
        }

        /*
         * To continuously update time, keep the thread object and Calendar
         * instance in the array.
         */

        GlgObject TimeOut = new GlgVector( 10, 2 );
        TimeOut.name = "TimeOut";

        // The thread is only started after hdata is fully built, so the first tick finds the
        // TimeOut array and all elements in place.
        Object thread = GlgBeanComponent.CreateThread( 10, this );

        // Kept for actionPerformed(), which resets the timer delay. Slot 0 of TimeOut holds the
        // same object so that detach can stop it.
        thread_object = thread;

        ( (GlgVector) TimeOut ).array[ 0 ] = thread;
        ( (GlgVector) TimeOut ).array[ 1 ] = Calendar.getInstance();

        GlgObject hdata = GlgIHUtil.CreateMessage( viewport );
        // Use the IHUtil function to create the message structure.

        ( (GlgViewport) viewport ).hdata = hdata;
        // Store hdata in the viewport.

        // Set the format and the origin of the message.

        GlgResUtil.obSetTypedResourceGen( hdata, "Format", 1,
         "Clock", false, false );

        // The origin always corresponds to the viewport name.
        GlgResUtil.obSetTypedResourceGen( hdata, "Origin", 1,
         viewport.name, false, false );

        // Keep the found clock elements in the message structure.

        if( ValueHour != null )
        {
          ( (GlgContainer) hdata ).Add( ValueHour, 0, 0, null, null );
        }
        if( ValueMin != null )
        {
          ( (GlgContainer) hdata ).Add( ValueMin, 0, 0, null, null );
        }
        if( ValueSec != null )
        {
          ( (GlgContainer) hdata ).Add( ValueSec, 0, 0, null, null );
        }
        if( Hour != null )
        {
          ( (GlgContainer) hdata ).Add( Hour, 0, 0, null, null );
        }
        if( Min != null )
        {
          ( (GlgContainer) hdata ).Add( Min, 0, 0, null, null );
        }
        if( Sec != null )
        {
          ( (GlgContainer) hdata ).Add( Sec, 0, 0, null, null );
        }
        if( TimeString != null )
        {
          ( (GlgContainer) hdata ).Add( TimeString, 0, 0, null, null );
        }

        if( TimerState != null )
          // If TimerState object is present, add TimerState
          ( (GlgContainer) hdata ).Add( TimerState, 0, 0, null, null );

        if( TimerStart != null )
          // Add TimerStart object, if TimerState is present.
          ( (GlgContainer) hdata ).Add( TimerStart, 0, 0, null, null );

        if( StopTime != null )
          // Add StopTime object, if TimerState is present.
          ( (GlgContainer) hdata ).Add( StopTime, 0, 0, null, null );

        if( LastStopTime != null )
          // Add LastStopTime object, if TimerState is present.
          ( (GlgContainer) hdata ).Add( LastStopTime, 0, 0, null,
              null );

        if( TimeOut != null )
          // Add TimeOut array.
          ( (GlgContainer) hdata ).Add( TimeOut, 0, 0, null, null );

        // Display the initial time.
        AddTimeOut( viewport, false );

        // A stopped timer is not redrawn by AddTimeOut, so the display is zeroed here explicitly.
        if( TimerState != null )
        {
          // Sets the clock values to 0.
          SetTime( viewport, 0, 0, 0, false );
        }

        GlgBeanComponent.StartThread( thread );

        break OUTER;
       }

       case 4:
       {
        // Dispose of the message structure.

        if( viewport == null )
          break OUTER; // Already detached.

        GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;

        // hdata is null if the handler was already detached.
        if( hdata == null )
        {
          break OUTER;
        }

        /*
         * Get a thread for this function and terminate it.
         */

        Object thread = GlgResUtil.obGetTypedResourceGen( hdata, "TimeOut",
          4, true, false, false );

        // The thread is stopped before hdata and viewport are cleared.
        GlgBeanComponent.StopThread( ( (GlgVector) thread ).array[ 0 ] );

        ( (GlgViewport) viewport ).hdata = null;
        // A null viewport makes later input callbacks return early.
        viewport = null;
        break OUTER;
       }

       case 5:
       {
        if( viewport == null )
          break OUTER; // Spurious callback after termination.
        GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
        if( hdata == null )
          break OUTER; // Spurious callback after termination.

        GlgIHUtil.ProcessAbortButton( call_event.event, viewport, hdata );

        break OUTER;
       }

       case 6:
       {
        if( viewport == null )
          break OUTER; // Spurious callback after termination.
        GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;
        if( hdata == null )
          break OUTER; // Spurious callback after termination.

        GlgObject message = call_event.message; // Message structure received.

        // Obtain the action type.

        String action = (String) GlgResUtil.obGetTypedResourceGen( message,
          "Action", 1, true, false, false );

        // Process the standard actions.

        if( GlgIHUtil.ProcessStandardActions( action, viewport, hdata ) )
        {
          break OUTER;
        }

        /*
         * The clock only handles the Activate action. All other actions are
         * forwarded to the parent.
         */

        if( !( "Activate".equals( action ) ) )
        {
          GlgIHUtil.SendParentMessage( viewport, message );
          break OUTER;
        }

        // Start, stop or reset the stop watch depending on the origin.

        GlgObject TimerState = (GlgObject) GlgResUtil.obGetTypedResourceGen(
          hdata, "TimerState", 4, false, false, false );
        String Origin = (String) GlgResUtil.obGetTypedResourceGen( message,
          "Origin", 1, true, false, false );
        GlgObject TimerStart = (GlgObject) GlgResUtil.obGetTypedResourceGen(
          hdata, "TimerStart", 4, false, false, false );

        // Without a stop watch, or with no origin, Activate is not handled here.
        if( TimerState == null || Origin == null || TimerStart == null )
        {
          GlgIHUtil.SendParentMessage( viewport, message );
          break OUTER;
        }

        GlgObject StopTime = (GlgObject) GlgResUtil.obGetTypedResourceGen(
          hdata, "StopTime", 4, true, false, false );
        GlgObject LastStopTime = (GlgObject) GlgResUtil.obGetTypedResourceGen(
          hdata, "LastStopTime", 4, true, false, false );

        if( StopTime == null || LastStopTime == null )
        {
          GlgGlobal.ErrorHandler( "Reset the handler before running if " +
           "resource names changed!", false );
          break OUTER;
        }

        boolean flg = false;
        long cur_time_ms;

        // StopTime collects the time spent stopped. For example, stopped at 10,000 ms and started
        // again at 14,000 ms adds 4,000 to StopTime. flg is true only if the state actually
        // changed.
        if( "Start".equals( Origin ) )
        {
          if( ( (GlgDDataValue) TimerState ).value == 0 )
          {
            // TimerState is 0 if currently stopped.

            cur_time_ms = System.currentTimeMillis();

            ( (GlgDDataValue) StopTime ).value +=
             ( cur_time_ms - ( (GlgDDataValue) LastStopTime ).value );
            ( (GlgDDataValue) TimerState ).value = 1;
            TimerState.obChangeLocalVP( viewport );
            flg = true;
          }

          GlgIHUtil.UpdateSendMessage( viewport, hdata, "Start", null, flg );
        }
        else if( "Stop".equals( Origin ) )
        {
          // Stopping records when the pause began, and Start later measures the pause from that
          // time.
          if( ( (GlgDDataValue) TimerState ).value == 1 )
          {
            // TimerState is 1 if currently running.

            cur_time_ms = System.currentTimeMillis();

            ( (GlgDDataValue) LastStopTime ).value = cur_time_ms;
            ( (GlgDDataValue) TimerState ).value = 0;
            TimerState.obChangeLocalVP( viewport );
            flg = true;
          }

          GlgIHUtil.UpdateSendMessage( viewport, hdata, "Stop", null, flg );
        }
        else if( "Reset".equals( Origin ) )
        {
          // Reset the timer.

          cur_time_ms = System.currentTimeMillis();

          ( (GlgDDataValue) TimerStart ).value = cur_time_ms;
          ( (GlgDDataValue) LastStopTime ).value = cur_time_ms;
          ( (GlgDDataValue) StopTime ).value = 0;

          // Reset leaves TimerState unchanged, so a running watch keeps running from 0.
          SetTime( viewport, 0, 0, 0, true );

          GlgIHUtil.UpdateSendMessage( viewport, hdata, "Reset", null, false );
        }
        else
        {
          // For any other origin, just forward the message to the parent.
          GlgIHUtil.SendParentMessage( viewport, message );
        }
        break OUTER;
       }
      }
      break OUTER;
    }
  }

  // Updates the clock with the current time, or with the elapsed time of a
  // running stop watch, and returns the delay until the next update in msec.
  int AddTimeOut( GlgObject viewport, boolean is_run_by_timer )
  {
    GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;

    // After detach, the thread just polls again one second later.
    if( hdata == null )
      return 1000;

    long cur_time_ms = System.currentTimeMillis();

    GlgObject ValueSec, Sec, TimerState;

    ValueSec = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
      "ValueSec", 4, false, false, false );
    Sec = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "Sec",
      4, false, false, false );

    TimerState = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
      "TimerState", 4, false, false, false );

    GlgObject CallbackData;

    CallbackData = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
      "TimeOut", 4, true, false, false );

    Calendar AppTime = (Calendar) ( (GlgVector) CallbackData ).array[ 1 ];

    AppTime.setTime( new Date( cur_time_ms ) );

    int RedisplayInterval = 1000; // in msec

    // With no seconds element, the next update is at the next minute. At second 45 the wait is
    // 15,000 ms.
    if( ( ValueSec == null ) && ( Sec == null ) )
    {
      // Without a seconds display, redisplay at the start of the next minute.
      RedisplayInterval = ( 60 - AppTime.get( Calendar.SECOND ) ) * 1000;
    }

    // Calendar.HOUR is 0 to 11, so the wall clock never shows 12 or more.
    if( TimerState == null )
    {
      /*
       * If the timer is not present, update the clock time with the current
       * system time.
       */

      SetTime( viewport, AppTime.get( Calendar.HOUR ),
        AppTime.get( Calendar.MINUTE ), AppTime.get( Calendar.SECOND ),
        is_run_by_timer );
    }
    else if( ( (GlgDDataValue) TimerState ).value == 1 )
    {
      // For Stop Watch Clock, display elapsed time.

      GlgObject TimerStart;

      TimerStart = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata,
        "TimerStart", 4, true, false, false );

      // Elapsed = now - TimerStart - StopTime. With TimerStart 0, StopTime 4,000 and now
      // 3,725,000, this gives 3,721 s, shown as 1 h 2 min 1 s.
      long CurrentTimeInSec = ( cur_time_ms -
       ( (long) ( (GlgDDataValue) TimerStart ).value ) -
       ( (long) ( (GlgDDataValue) ( (GlgObject) GlgResUtil
        .obGetTypedResourceGen( hdata, "StopTime", 4, true,
            false, false ) ) ).value ) ) / 1000;

      int Hours = (int) CurrentTimeInSec / 3600;
      int Mins = ( (int) CurrentTimeInSec - ( Hours * 3600 ) ) / 60;
      int Secs = (int) CurrentTimeInSec - ( Hours * 3600 ) - ( Mins * 60 );

      SetTime( viewport, Hours, Mins, Secs, is_run_by_timer );
    }

    return RedisplayInterval;
  }

  // Sets the clock elements to the given time. An Update message is sent
  // if the display has changed and is_run_by_timer is set.
  static void SetTime( GlgObject viewport, int OrigHours, int OrigMins,
    int OrigSecs, boolean is_run_by_timer )
  {
    GlgObject hdata = (GlgObject) ( (GlgViewport) viewport ).hdata;

    if( hdata == null )
      return;
    String Name;
    double value = 0.0;

    boolean flg = false;
    GlgObject Item;

    int Hours = OrigHours, Mins = OrigMins, Secs = OrigSecs;

    // 12 is subtracted only once, so an elapsed 25 h shows as 13.
    if( Hours >= 12 )
      Hours -= 12;

    // Analog values are fractions of a full turn. At 3:30, dMins is 0.5 and dHours is (3 + 0.5) /
    // 12, about 0.29. Seconds do not move the minute hand.
    double dSecs = (double) Secs / 60.0;
    double dMins = (double) Mins / 60.0;
    double dHours = ( (double) Hours + dMins ) / 12.0;

    // The order Hour, Min, Sec matters. A missing Hour is folded into Mins before Min is written,
    // and a missing Min into Secs. The analog values were computed before this loop and are not
    // affected.
    for( int ii = 0; ii < 6; ii++ )
    {
      switch( ii )
      {
       case 0 : // ValueHour
        Name = "ValueHour";
        value = dHours;
        break;
       case 1 : // ValueMin
        Name = "ValueMin";
        value = dMins;
        break;
       case 2 : // ValueSec
        Name = "ValueSec";
        value = dSecs;
        break;
       case 3 : // Hour
        Name = "Hour";
        value = (double) ( Hours );
        break;
       case 4 : // Min
        Name = "Min";
        value = (double) ( Mins );
        break;
       case 5 : // Sec
        Name = "Sec";
        value = (double) ( Secs );
        break;
       default :
        GlgGlobal.ErrorHandler( "Invalid default case.", true );
        Name = null;
        break;
      }

      Item = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, Name,
        4, false, false, false );

      if( Item != null )
      {
        // Writing only on change avoids redundant redraws and keeps flg true only when the display
        // really changed.
        if( ( (GlgDDataValue) Item ).value != value )
        {
          ( (GlgDDataValue) Item ).value = value;
          Item.obChangeLocalVP( viewport );
          flg = true;
        }
      }
      else
      {
        // A missing element's value is carried over into the next smaller unit.
        switch( ii )
        {
         case 3 : // Hour
          // With no Hour element, 1:05 shows 65 in Min.
          Mins += ( 60 * Hours );
          break;
         case 4 : // Min
          Secs += ( 60 * Mins );
          break;

         default :
          break;
        }
      }
    }

    Item = (GlgObject) GlgResUtil.obGetTypedResourceGen( hdata, "TimeString",
      4, false, false, false );

    if( Item != null )
    {
      // Uses Hours after the 12-hour wrap and the unfolded minutes. For example, 15:07 gives
      // "3:7".
      String NewText = Integer.toString( Hours ) + ":" +
       Integer.toString( OrigMins );
      // Update the digital clock TimeString with the new text, if it has
      // changed.

      if( ( (GlgSDataValue) Item ).value == null ? NewText != null :
        !( (GlgSDataValue) Item ).value.equals( NewText ) )
      {
        ( (GlgSDataValue) Item ).value = NewText;
        Item.obChangeLocalVP( viewport );
        flg = true;
      }
    }

    // Update messages are sent only for timer-driven changes, never for the initial display or
    // explicit sets.
    if( flg && is_run_by_timer )
    {
      GlgIHUtil.UpdateSendMessage( viewport, hdata, "Update", null, true );
    }
  }

  // Thread body: periodically updates the clock.
  public void run()
  {
    int cb_time;

    for( ; ; )
    {
      // AddTimeOut touches scene objects, so it runs under the scene lock. The sleep happens
      // outside it.
      GlgObject.Lock( 8, false );

      cb_time = AddTimeOut( viewport, true );

      GlgObject.Unlock();

      // It's OK to sleep outside of the scene lock.

      try
      {
        // An interrupt is ignored and the loop continues.
        Thread.sleep( cb_time );
      }
      catch( InterruptedException ex )
      {
      }
    }
  }

  // Timer callback: updates the clock and sets the delay of the next call.
  public void actionPerformed( ActionEvent e )
  {
    GlgObject.Lock( 8, false );

    int cb_time = AddTimeOut( viewport, true );

    GlgObject.Unlock();

    // The delay is reset on every tick because the interval changes between 1 s and the time left
    // until the next minute.
    GlgSwing.SetTimerDelay( thread_object, cb_time );
  }
}
