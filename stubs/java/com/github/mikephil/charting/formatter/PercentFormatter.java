/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: formats a pie chart's values as percentages with one decimal, e.g. "12.5 %".
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");
    public PercentFormatter(PieChart chart) {
        // The chart gives the values already as percentages when it uses percent values.
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
