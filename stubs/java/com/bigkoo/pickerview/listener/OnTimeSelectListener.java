/*
 * Stand-in for Android-PickerView's OnTimeSelectListener, which Maven Central does not serve: told
 * the picked time when the picker returns its data (TimePickerView.returnData / submit).
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
