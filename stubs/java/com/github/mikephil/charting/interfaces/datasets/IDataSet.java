/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: a data set as a chart reads it —
 * its entries, label, colours and how its values are written.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    /** The first colour. */
    int getColor();

    /** The colour of the index-th entry (the colours repeat). */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    float getValueTextSize();

    void setValueTextSize(float sizeDp);

    int getValueTextColor(int index);

    void setValueTextColor(int color);

    void setValueTextColors(List<Integer> colors);

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);
}
