/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: a chart with an x axis and left
 * and right y axes (LineChart, BarChart). The axes' ranges come from the data unless set; labels,
 * axis and grid lines are drawn as the axes say; when a visible x range smaller than the data is
 * set, a window of that width is shown and a horizontal drag moves it. There is no pinch zoom: the
 * scale switches are kept as plain values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean drawGridBackground;
    private float visibleXRangeMaximum;
    /** x value at the left edge of the window. */
    private float viewportLeft = Float.NaN;
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;
    protected float mVisibleWidth;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Shows at most maxXRange x units at a time (the data's minimum range is not enforced). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        viewportLeft = Float.NaN;
        super.notifyDataSetChanged();
    }

    /** x value to pixel. */
    protected float px(float x) {
        return mContent.left + (x - viewportLeft) / mVisibleWidth * mContent.width();
    }

    /** y value to pixel. */
    protected float py(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    private void computeRanges() {
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mData.getXMin();
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax();
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1;
        }
        // Both y axes use the left axis's range in this stub: the minimum is never above zero and
        // the top is padded by scaling the maximum by 1.1. The library gives the right axis its
        // own range from the data sets bound to it, and pads both ends by a share of the range.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, mData.getYMin());
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mData.getYMax() * 1.1f;
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
        float total = mXMax - mXMin;
        mVisibleWidth = visibleXRangeMaximum > 0 && visibleXRangeMaximum < total ? visibleXRangeMaximum : total;
        if (Float.isNaN(viewportLeft)) {
            viewportLeft = mXMin;
        }
        viewportLeft = Math.max(mXMin, Math.min(viewportLeft, mXMax - mVisibleWidth));
    }

    @Override
    protected boolean onDrag(float dx) {
        if (mVisibleWidth >= mXMax - mXMin || mContent.width() <= 0) {
            return false;
        }
        viewportLeft = Math.max(mXMin, Math.min(viewportLeft - dx / mContent.width() * mVisibleWidth, mXMax - mVisibleWidth));
        return true;
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return dp(8);
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float widest = 0;
        for (float v : yLabelValues(axis)) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return widest + dp(8);
    }

    private float[] yLabelValues(YAxis axis) {
        // Y labels here always split the range into evenly spaced, unrounded values, as if the
        // label count were forced. By default the library rounds the step to a tidy number.
        int count = axis.getLabelCount();
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = mYMin + (mYMax - mYMin) * i / (count - 1);
        }
        return values;
    }

    private float[] xLabelValues() {
        if (mXAxis.isForceLabelsEnabled()) {
            int count = mXAxis.getLabelCount();
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = mXMin + (mXMax - mXMin) * i / (count - 1);
            }
            return values;
        }
        float step = Math.max(mXAxis.getGranularity(), mVisibleWidth / mXAxis.getLabelCount());
        if (mXAxis.getGranularity() > 0) {
            step = (float) Math.ceil(step / mXAxis.getGranularity()) * mXAxis.getGranularity();
        }
        float first = (float) Math.ceil(viewportLeft / step) * step;
        int count = (int) Math.floor((viewportLeft + mVisibleWidth - first) / step) + 1;
        float[] values = new float[Math.max(0, count)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        computeRanges();
        float xLabelHeight = 0;
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        if (xLabels) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            float widest = 0;
            for (float v : xLabelValues()) {
                widest = Math.max(widest, mTextPaint.measureText(mXAxis.getFormattedLabel(v)));
            }
            double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
            xLabelHeight = (float) (Math.abs(Math.sin(angle)) * widest + Math.abs(Math.cos(angle)) * mTextPaint.getTextSize()) + dp(6);
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP && mXAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE;
        mContent.set(area.left + labelWidth(mAxisLeft), area.top + dp(8) + (top ? xLabelHeight : 0),
                area.right - labelWidth(mAxisRight), area.bottom - dp(4) - (bottom ? xLabelHeight : 0));
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        // The grid and axis-line colours below are fixed in this stub. The library draws each
        // axis's lines in that axis's own grid and axis-line colours, grey by default.
        mPaint.setStrokeWidth(dp(1));
        // Grid lines and axis lines.
        mPaint.setColor(Color.rgb(220, 220, 220));
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : xLabelValues()) {
                canvas.drawLine(px(v), mContent.top, px(v), mContent.bottom, mPaint);
            }
        }
        // Only the left axis gets horizontal grid lines here. In the library an enabled right axis
        // draws its own grid lines too.
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            for (float v : yLabelValues(mAxisLeft)) {
                canvas.drawLine(mContent.left, py(v), mContent.right, py(v), mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            if (bottom) {
                canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
            }
            if (top) {
                canvas.drawLine(mContent.left, mContent.top, mContent.right, mContent.top, mPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mPaint);
        }
        drawYLabels(canvas, mAxisLeft, mContent.left - dp(4), Paint.Align.RIGHT);
        drawYLabels(canvas, mAxisRight, mContent.right + dp(4), Paint.Align.LEFT);
        if (xLabels) {
            if (bottom) {
                drawXLabels(canvas, mContent.bottom + dp(4), false);
            }
            if (top) {
                drawXLabels(canvas, mContent.top - dp(4), true);
            }
        }
        int saved = canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restoreToCount(saved);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(align);
        for (float v : yLabelValues(axis)) {
            canvas.drawText(axis.getFormattedLabel(v), x, py(v) - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    private void drawXLabels(Canvas canvas, float y, boolean above) {
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        float angle = mXAxis.getLabelRotationAngle();
        for (float v : xLabelValues()) {
            float x = px(v);
            if (x < mContent.left - dp(1) || x > mContent.right + dp(1)) {
                continue;
            }
            String text = mXAxis.getFormattedLabel(v);
            if (angle == 0) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, above ? y : y - mTextPaint.ascent(), mTextPaint);
            } else {
                // Rotated labels hang from their end at the axis.
                int saved = canvas.save();
                canvas.rotate(angle, x, y);
                mTextPaint.setTextAlign(angle < 0 == !above ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(text, x, y - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
                canvas.restoreToCount(saved);
            }
        }
    }

    /** Draws the data sets (clipped to mContent). */
    protected abstract void drawData(Canvas canvas);

    /** Draws a data set's values above its entries, when it wants them. */
    protected void drawValues(Canvas canvas, IDataSet<? extends Entry> set) {
        // Values are drawn however many entries there are. The library skips them once the data
        // has more entries than the chart's maximum visible count, 100 by default.
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(e.getY())
                    : formatValue(e.getY());
            mTextPaint.setColor(set.getValueTextColor(i));
            canvas.drawText(text, px(e.getX()), py(e.getY()) - dp(4), mTextPaint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!mContent.contains(x, y)) {
            return null;
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(px(e.getX()) - x);
                float distance = dx * 1000 + Math.abs(py(e.getY()) - y) / 1000;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), s, -1);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight high, Entry e) {
        return new float[]{px(e.getX()), py(e.getY())};
    }

    /** Default text of a value: whole numbers without decimals. */
    protected static String formatValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
