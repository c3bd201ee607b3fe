/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: a bar chart — each entry a bar of
 * the data's bar width centred on its x, in its data set's colour; a highlighted bar is darkened.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = py(Math.max(e.getY(), 0f));
                float bottom = py(Math.min(e.getY(), 0f));
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), bottom, mPaint);
                if (isHighlighted(e.getX(), s)) {
                    // The highlight is a fixed translucent black overlay in this stub. The library
                    // paints a highlighted bar in the data set's own highlight colour and alpha.
                    mPaint.setColor(0x40000000);
                    canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), bottom, mPaint);
                }
            }
            drawValues(canvas, set);
            mPaint.setStyle(Paint.Style.FILL);
        }
    }

    private boolean isHighlighted(float x, int dataSet) {
        if (mIndicesToHighlight != null) {
            for (Highlight high : mIndicesToHighlight) {
                if (high.getX() == x && high.getDataSetIndex() == dataSet) {
                    return true;
                }
            }
        }
        return false;
    }
}
