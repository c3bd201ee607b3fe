/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: one bar (x, height).
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
