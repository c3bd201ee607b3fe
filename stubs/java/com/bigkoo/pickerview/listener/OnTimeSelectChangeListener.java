/*
 * Stand-in for Android-PickerView's OnTimeSelectChangeListener, which Maven Central does not
 * serve: told the time the wheels show each time the user turns one.
 */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
