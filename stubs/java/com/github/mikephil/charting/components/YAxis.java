/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: a y axis (left or right of the chart).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
