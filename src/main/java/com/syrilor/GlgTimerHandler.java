/*
 * Drives a periodic value generator attached to a viewport. On setup it reads the timer parameters
 * from the viewport's resources and builds a message holding them, a tick counter and the thread
 * handle. It stores that message in the viewport's hdata and starts a thread. On each tick, run or
 * actionPerformed takes the lock and calls TimerAddTimeOut, which advances the counter, computes a
 * value between Low and High, writes it to Value and returns the next delay in milliseconds.
 * Teardown stops the thread and clears hdata.
 */
package com.syrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GlgTimerHandler implements GlgHandler, Runnable, ActionListener {
    /**
     * Set by the type 1 event and nulled by the type 4 event; every tick reads its hdata.
     */
    GlgObject viewport;
    Object thread_object;

    static final double PI2 = 2.0 * Math.PI;

    // Handler Interface
    @Override
    public GlgHandler Clone() {
	return new GlgTimerHandler();
    }

    @Override
    public void EntryPoint(GlgCallEvent event) {
	switch (event.type) {
	case 1:
	    viewport = event.object;

	    // Any object other than type 13 is reported and no timer state is built.
	    if (viewport.type != 13) {
		GlgGlobal.ErrorHandler("Invalid viewport of the handler.", true);
		break;
	    }

	    // Query the timer parameters defined in the viewport
	    GlgObject o_interval = GlgResUtil.obGetTypedResource(viewport, "Interval",
		    2, 2, false, true);
	    GlgObject o_value = GlgResUtil.obGetTypedResource(viewport, "Value",
		    2, 2, false, true);
	    GlgObject o_low = GlgResUtil.obGetTypedResource(viewport, "Low", 2,
		    2, false, true);
	    GlgObject o_high = GlgResUtil.obGetTypedResource(viewport, "High", 2,
		    2, false, true);
	    GlgObject o_period = GlgResUtil.obGetTypedResource(viewport, "Period",
		    2, 2, false, true);
	    GlgObject o_active_state = GlgResUtil.obGetTypedResource(viewport, "ActiveState",
		    2, 2, false, true);

	    GlgObject o_timer_type = GlgResUtil.obGetTypedResource(viewport, "TimerType",
		    2, 1, false, true);

	    // Each parameter becomes a named data object, with the last argument as its fallback value
	    // (Interval 1 second, Period 2 ticks, type SawTooth).
	    GlgObject p_interval = GlgIHUtil.CreateDefaultDObject(o_interval, "Interval", 1.);
	    GlgObject p_value = GlgIHUtil.CreateDefaultDObject(o_value, "Value", 0.);
	    GlgObject p_low = GlgIHUtil.CreateDefaultDObject(o_low, "Low", 0.);
	    GlgObject p_high = GlgIHUtil.CreateDefaultDObject(o_high, "High", 1.);
	    GlgObject p_period = GlgIHUtil.CreateDefaultDObject(o_period, "Period", 2.);
	    GlgObject p_active_state = GlgIHUtil.CreateDefaultDObject(o_active_state, "ActiveState",
		    1.);
	    GlgObject p_timer_type = GlgIHUtil.CreateDefaultSObject(o_timer_type, "TimerType",
		    "SawTooth");
	    // Tick counter, always starting at 0 and never read from the viewport.
	    GlgObject p_timer_state = GlgIHUtil.CreateDefaultDObject(null, "TimerState", 0.);

	    // Slot 0 keeps the thread handle so teardown can find it through the message.
	    GlgObject timeout_list = new GlgVector(10, 1);
	    timeout_list.name = "TimeOut";

	    Object thread_object = GlgBeanComponent.CreateThread(10, this);
	    this.thread_object = thread_object;
	    ((GlgVector) timeout_list).array[0] = thread_object;

	    // This message in hdata is the only state shared between setup, ticks and teardown.
	    GlgObject timer_msg = GlgIHUtil.CreateMessage(viewport);
	    ((GlgViewport) viewport).hdata = timer_msg;

	    GlgResUtil.obSetTypedResourceGen(timer_msg, "Format", 1, "Timer",
		    false, false);
	    GlgResUtil.obSetTypedResourceGen(timer_msg, "Origin", 1,
		    viewport.name, false, false);

	    if (p_interval != null)
		((GlgContainer) timer_msg).Add(p_interval, 0, 0, null, null);

	    if (p_value != null)
		((GlgContainer) timer_msg).Add(p_value, 0, 0, null, null);

	    if (p_low != null)
		((GlgContainer) timer_msg).Add(p_low, 0, 0, null, null);

	    if (p_high != null)
		((GlgContainer) timer_msg).Add(p_high, 0, 0, null, null);

	    if (p_period != null)
		((GlgContainer) timer_msg).Add(p_period, 0, 0, null, null);

	    if (p_active_state != null)
		((GlgContainer) timer_msg).Add(p_active_state, 0, 0, null, null);

	    if (p_timer_type != null)
		((GlgContainer) timer_msg).Add(p_timer_type, 0, 0, null, null);

	    if (p_timer_state != null)
		((GlgContainer) timer_msg).Add(p_timer_state, 0, 0, null, null);

	    if (timeout_list != null)
		((GlgContainer) timer_msg).Add(timeout_list, 0, 0, null, null);

	    // The first tick runs before the thread starts, without an Update message, and its
	    // returned delay is dropped.
	    TimerAddTimeOut(viewport, false);
	    GlgBeanComponent.StartThread(thread_object);
	    break;
	case 4:
	    GlgObject timer_data = (GlgObject) ((GlgViewport) viewport).hdata;

	    if (timer_data == null)
		break;

	    timeout_list = (GlgObject) GlgResUtil.obGetTypedResourceGen(timer_data, "TimeOut",
		    4, true, false, false);
	    // The handle stored at setup is looked up again here, so the TimeOut entry must stay in
	    // the message.
	    GlgBeanComponent.StopThread(((GlgVector) timeout_list).array[0]);

	    ((GlgViewport) viewport).hdata = null;
	    viewport = null;
	    break;
	case 6:
	    // Messages are forwarded unchanged to the parent.
	    GlgIHUtil.SendParentMessage(viewport, event.message);
	    break;
	}
    }

    int TimerAddTimeOut(GlgObject viewport, boolean req_update) {
	GlgDDataValue p_interval, p_value, p_low, p_high, p_period, p_active_state, p_timer_state;
	GlgSDataValue p_timer_type;
	double delay, inc;
	double value = 0., low, high, active_state;
	int period = 0;
	String timer_type;
	boolean active;

	// Without hdata (after teardown, for example) no value is changed and the caller waits 1000
	// ms.
	GlgObject top_msg = (GlgObject) ((GlgViewport) viewport).hdata;
	if (top_msg == null)
	    return 1000;

	p_interval = (GlgDDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "Interval",
		4, true, false, false);
	p_value = (GlgDDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "Value",
		4, true, false, false);
	p_low = (GlgDDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "Low",
		4, true, false, false);
	p_high = (GlgDDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "High",
		4, true, false, false);
	p_period = (GlgDDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "Period",
		4, true, false, false);
	p_active_state = (GlgDDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "ActiveState",
		4, true, false, false);
	p_timer_type = (GlgSDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "TimerType",
		4, true, false, false);
	p_timer_state = (GlgDDataValue) GlgResUtil.obGetTypedResourceGen(top_msg, "TimerState",
		4, true, false, false);

	// If any parameter is missing, the tick does nothing and again returns 1000 ms.
	if (p_interval == null || p_value == null || p_low == null || p_high == null
		|| p_period == null || p_active_state == null || p_timer_type == null
		|| p_timer_state == null)
	    return 1000;

	// When di_setup is true, the transformed xf_value is used instead of the raw value.
	delay = p_interval.di_setup ? p_interval.xf_value : p_interval.value;
	low = p_low.di_setup ? p_low.xf_value : p_low.value;
	high = p_high.di_setup ? p_high.xf_value : p_high.value;
	period = (int) (p_period.di_setup ? p_period.xf_value : p_period.value);
	active_state = p_active_state.di_setup ? p_active_state.xf_value : p_active_state.value;
	timer_type = p_timer_type.di_setup ? p_timer_type.xf_value : p_timer_type.value;
	inc = (int) p_timer_state.value;

	if (delay < 0.)
	    delay = 0.;

	// ActiveState is treated as on when its magnitude exceeds 0.5, so 1 and -1 are on and 0.3 is
	// off.
	active = Math.abs(active_state) > 0.5;

	if (period < 2)
	    period = 2;

	inc += 1.;

	// Circular counts 0 to period-2 and all other types count 0 to period-1; with period 4 that
	// gives 0,1,2,0 against 0,1,2,3,0.
	if ("Circular".equals(timer_type)) {
	    if (inc >= period - 1)
		inc = 0.;
	} else if (period > 0) {
	    if (inc >= period)
		inc = 0.;
	}

	if (active) {
	    if ("Sine".equals(timer_type)) {
		if (period == 0) {
		    GlgGlobal.ErrorHandler("Invalid period.", false);
		    return 1000;
		}

		// Low 0, High 1, period 4: inc 0,1,2,3 yields 0, 0.5, 1, 0.5.
		value = (low + high) / 2 - (high - low) / 2 * Math.cos(PI2 * inc / period);
	    } else if ((!"Increment2".equals(timer_type))
		    && (!"Triangle".equals(timer_type))) {
		if (period - 1 == 0) {
		    GlgGlobal.ErrorHandler("Invalid period.", false);
		    return 1000;
		}

		// Sawtooth: low 0, high 1, period 2 alternates between 1 and 0.
		value = low + (high - low) * inc / (period - 1);
	    } else {
		double p2 = (double) period / 2.;

		if (p2 == 0.) {
		    GlgGlobal.ErrorHandler("Invalid period.", false);
		    return 1000;
		}

		// Low 0, High 1, period 4, p2 2: inc 0,1 rises to 0, 0.5; inc 2,3 gives 2-1=1 and
		// 2-1.5=0.5.
		if (inc < p2)
		    value = low + (high - low) * inc / p2;
		else
		    value = 2 * high - (low + (high - low) * inc / p2);
	    }
	}

	// The counter advances even while inactive, but Value is only written while active.
	p_timer_state.value = inc;

	if (active) {
	    p_value.value = value;
	    p_value.obChangeLocalVP(viewport);

	    if (req_update) {
		// Only thread and timer ticks pass req_update, which sends the Update message after the
		// local change.
		GlgIHUtil.UpdateSendMessage(viewport, top_msg, "Update", null, true);
	    }
	}

	// Delay until the next tick, in milliseconds
	return (int) (delay * 1000. + .5);
    }

    // Runnable Interface
    @Override
    public void run() {
	// The update runs under the lock, but the sleep happens outside it; an interrupt only shortens
	// the current sleep.
	while (true) {
	    GlgObject.Lock(9, false);
	    int delay = TimerAddTimeOut(viewport, true);
	    GlgObject.Unlock();
	    try {
		java.lang.Thread.sleep(delay);
	    } catch (java.lang.InterruptedException exception) {
	    }
	}
    }

    // ActionListener Interface
    @Override
    public void actionPerformed(ActionEvent e) {
	GlgObject.Lock(9, false);
	int delay = TimerAddTimeOut(viewport, true);
	GlgObject.Unlock();
	// The next timer delay is reset on every tick, so changes to Interval take effect on the next
	// tick.
	GlgSwing.SetTimerDelay(thread_object, delay);
    }
}
