/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: what a chart draws at a highlighted value.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {
    MPPointF getOffset();

    /** Called with the highlighted entry before each draw, to update the content. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the point (posX, posY), in the chart's pixels. */
    void draw(Canvas canvas, float posX, float posY);
}
