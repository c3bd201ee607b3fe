/*
 * Stand-in for Android-PickerView's TimePickerView, which Maven Central does not serve. Written
 * from the app's callers. show() lays the picker over the bottom of the activity's screen, on a dim
 * backdrop (a tap on it closes the picker when outSideCancelable). The picker is the builder's custom
 * layout, or a plain cancel / submit bar when none is given. Its wheels (WheelView) for year, month,
 * day, hour, minute and second are the layout's views with the ids year, month, day, hour, min and
 * second, or, when it has none, a row of wheels added to its view with the id timepicker (else to
 * its root). Only the wheels the builder's type asks for are shown. They offer the times in the
 * builder's range. Turning one tells the OnTimeSelectChangeListener the time they show.
 * returnData() (and the plain layout's submit) tells the OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder.Options options;
    private final Activity activity;
    private final FrameLayout backdrop;
    private final View content;
    private final WheelView[] wheels = new WheelView[6];
    private final int[] base = new int[6];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(TimePickerBuilder.Options options) {
        this.options = options;
        this.activity = activityOf(options.context);
        start = copyOr(options.startDate, 1900, 0, 1, 0, 0, 0);
        end = copyOr(options.endDate, 2100, 11, 31, 23, 59, 59);

        backdrop = new FrameLayout(activity);
        backdrop.setBackgroundColor(0x60000000);
        backdrop.setOnClickListener(v -> {
            if (options.outSideCancelable) {
                dismiss();
            }
        });
        content = options.layoutRes != 0
                ? LayoutInflater.from(activity).inflate(options.layoutRes, backdrop, false) : plainLayout();
        // Taps on the picker itself must not reach the backdrop.
        content.setClickable(true);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        FrameLayout.LayoutParams params = lp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) lp
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        backdrop.addView(content, params);

        bindWheels();
        if (options.layoutRes != 0 && options.customListener != null) {
            options.customListener.customLayout(content);
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup screen = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        screen.addView(backdrop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return backdrop.getParent() != null;
    }

    public void dismiss() {
        if (backdrop.getParent() instanceof ViewGroup) {
            ((ViewGroup) backdrop.getParent()).removeView(backdrop);
        }
    }

    /** Turns the wheels to `date` (kept within the range) without telling the listeners. */
    public void setDate(Calendar date) {
        Calendar c = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        if (c.before(start)) {
            c = (Calendar) start.clone();
        } else if (c.after(end)) {
            c = (Calendar) end.clone();
        }
        fill(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** Hands the time the wheels show to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(getTime(), content);
        }
    }

    /** The time the wheels show. */
    private Date getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
        return c.getTime();
    }

    private int value(int wheel) {
        return base[wheel] + wheels[wheel].getCurrentItem();
    }

    private void onWheelTurned() {
        fill(value(0), value(1), value(2), value(3), value(4), value(5));
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(getTime());
        }
    }

    /** Gives each wheel the values the range allows around the given time and selects them. */
    private void fill(int year, int month, int day, int hour, int minute, int second) {
        int startYear = start.get(Calendar.YEAR);
        int endYear = end.get(Calendar.YEAR);
        year = set(0, startYear, endYear, year);
        int startMonth = start.get(Calendar.MONTH) + 1;
        int endMonth = end.get(Calendar.MONTH) + 1;
        month = set(1, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12, month);
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        int days = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        set(2, year == startYear && month == startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                year == endYear && month == endMonth ? Math.min(days, end.get(Calendar.DAY_OF_MONTH)) : days, day);
        set(3, 0, 23, hour);
        set(4, 0, 59, minute);
        set(5, 0, 59, second);
    }

    private int set(int wheel, int min, int max, int value) {
        value = Math.max(min, Math.min(max, value));
        base[wheel] = min;
        wheels[wheel].setAdapter(new NumericWheelAdapter(min, max));
        wheels[wheel].setCurrentItem(value - min);
        return value;
    }

    private void bindWheels() {
        Resources res = activity.getResources();
        String pkg = activity.getPackageName();
        boolean found = false;
        for (int i = 0; i < wheels.length; i++) {
            int id = res.getIdentifier(WHEEL_IDS[i], "id", pkg);
            View view = id != 0 ? content.findViewById(id) : null;
            if (view instanceof WheelView) {
                wheels[i] = (WheelView) view;
                found = true;
            }
        }
        if (!found) {
            int holderId = res.getIdentifier("timepicker", "id", pkg);
            View holder = holderId != 0 ? content.findViewById(holderId) : null;
            ViewGroup parent = holder instanceof ViewGroup ? (ViewGroup) holder
                    : content instanceof ViewGroup ? (ViewGroup) content : null;
            LinearLayout row = new LinearLayout(activity);
            for (int i = 0; i < wheels.length; i++) {
                wheels[i] = new WheelView(activity);
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            if (parent != null) {
                parent.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] == null) {
                // Not in the layout: it still holds its part of the time, unseen.
                wheels[i] = new WheelView(activity);
            }
            boolean shown = options.type == null || (i < options.type.length && options.type[i]);
            wheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            wheels[i].setLabel(LABELS[i]);
            wheels[i].setCyclic(false);
            wheels[i].setOnItemSelectedListener(index -> onWheelTurned());
        }
    }

    private View plainLayout() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = barButton("取消");
        TextView submit = barButton("确定");
        bar.addView(cancel);
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        root.addView(bar);
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        return root;
    }

    private TextView barButton(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.parseColor("#0062ff"));
        int padding = Math.round(14 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static Activity activityOf(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) {
            throw new IllegalArgumentException("TimePickerView needs an Activity context");
        }
        return (Activity) c;
    }

    private static Calendar copyOr(Calendar given, int year, int month, int day, int hour, int minute, int second) {
        if (given != null) {
            return (Calendar) given.clone();
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, second);
        return c;
    }
}
