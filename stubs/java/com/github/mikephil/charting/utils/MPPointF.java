/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: a point (x, y) in pixels, used for a marker's offset.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
