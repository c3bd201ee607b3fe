/*
 * Stand-in for Android-PickerView's TimePickerBuilder, which Maven Central does not serve. Written
 * from the app's callers: collects the options of a TimePickerView (which wheels, custom layout,
 * listeners, range, first date) and builds it.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    /** The options a TimePickerView is built from. */
    public static class Options {
        public final Context context;
        public final OnTimeSelectListener timeSelectListener;
        public OnTimeSelectChangeListener timeSelectChangeListener;
        /** Wheels shown: year, month, day, hour, minute, second. */
        public boolean[] type = {true, true, true, false, false, false};
        public int layoutRes;
        public CustomListener customListener;
        public boolean outSideCancelable = true;
        public Calendar startDate;
        public Calendar endDate;
        public Calendar date;

        Options(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }
    }

    private final Options options;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options = new Options(context, listener);
    }

    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    /** The picker shows this layout; customListener gets it once inflated. */
    public TimePickerBuilder setLayoutRes(int res, CustomListener customListener) {
        options.layoutRes = res;
        options.customListener = customListener;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        options.timeSelectChangeListener = listener;
        return this;
    }

    /** Whether a tap outside the picker closes it. */
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        options.outSideCancelable = cancelable;
        return this;
    }

    /** The earliest and latest time the wheels offer; null keeps the default bound. */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    /** The time the wheels show first (default: now). */
    public TimePickerBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
