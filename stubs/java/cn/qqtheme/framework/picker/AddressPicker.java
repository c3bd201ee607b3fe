/*
 * Stand-in for qqtheme WheelPicker's AddressPicker, which Maven Central does not serve. Written from
 * the app's caller (EditPurchaseInfoActivity): a bottom dialog with a cancel / submit bar over one
 * wheel (android.widget.NumberPicker) each for province, city and, unless hidden, county; the city
 * and county wheels follow the province and city chosen. Submit reports the chosen areas to the
 * OnAddressPickListener (county is null when hidden or when the city has none).
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

/**
 * Builds a bottom dialog on each show() with three NumberPicker wheels whose lists cascade:
 * turning the province wheel refills the cities and then the counties, and turning the city wheel
 * refills the counties. On submit, the wheel indexes are turned back into the chosen Province,
 * City and County objects.
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final List<Province> provinces;
    private OnAddressPickListener listener;
    private boolean hideCounty;
    private int titleTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private int topLineColor = Color.LTGRAY;
    private int textColor = Color.BLACK;
    private Dialog dialog;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker countyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces == null ? new ArrayList<>() : provinces;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Only styles the real wheels' separator lines; NumberPicker draws its own. */
    public void setDividerColor(int color) {
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消", cancelTextColor);
        TextView title = barText("", titleTextColor);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText("确定", submitTextColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout wheels = new LinearLayout(activity);
        provinceWheel = wheel(wheels);
        cityWheel = wheel(wheels);
        countyWheel = wheel(wheels);
        countyWheel.setVisibility(hideCounty ? View.GONE : View.VISIBLE);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

        fill(provinceWheel, provinces);
        fillCities();
        provinceWheel.setOnValueChangedListener((p, oldVal, newVal) -> fillCities());
        cityWheel.setOnValueChangedListener((p, oldVal, newVal) -> fillCounties());

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null && !provinces.isEmpty()) {
                Province province = provinces.get(provinceWheel.getValue());
                City city = pick(province.getCities(), cityWheel);
                County county = hideCounty || city == null ? null : pick(city.getCounties(), countyWheel);
                listener.onAddressPicked(province, city, county);
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void fillCities() {
        Province province = provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
        fill(cityWheel, province == null ? null : province.getCities());
        fillCounties();
    }

    private void fillCounties() {
        Province province = provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
        City city = province == null ? null : pick(province.getCities(), cityWheel);
        fill(countyWheel, city == null ? null : city.getCounties());
    }

    private static <T> T pick(List<T> items, NumberPicker wheel) {
        return items == null || items.isEmpty() ? null : items.get(Math.min(wheel.getValue(), items.size() - 1));
    }

    private static void fill(NumberPicker wheel, List<? extends Area> items) {
        String[] names = new String[items == null || items.isEmpty() ? 1 : items.size()];
        names[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) {
            names[i] = items.get(i).toString();
        }
        // The displayed values must be swapped while the range fits both old and new lists.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Text colour reaches the wheels only on API 29 and up, where NumberPicker.setTextColor
        // exists, so older devices keep the platform colour. The library's own wheels take
        // setTextColor's colour on any version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
        }
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return wheel;
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(dp(16), 0, dp(16), 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
