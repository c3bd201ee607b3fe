/*
 * Stand-in for Android-PickerView's CustomListener, which Maven Central does not serve: given the
 * picker's custom layout, once inflated, to find its views and set their listeners.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
