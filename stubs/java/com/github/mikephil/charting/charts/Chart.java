/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve. The base of the chart views the
 * app's screens use (LineChart, BarChart, PieChart): holds the data, legend, description, marker,
 * highlight and selection listener the screens give it and draws them plainly on a Canvas (no
 * animation; styling setters that the drawing does not need are kept as plain values). A tap
 * highlights the nearest value and tells the OnChartValueSelectedListener; the marker is drawn at
 * the highlighted value.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final Legend mLegend = new Legend();
    protected Description mDescription = new Description();
    protected IMarker mMarker;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected boolean mLogEnabled;
    /** Where the data is drawn; set before each drawChart. */
    protected final RectF mContent = new RectF();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private boolean moved;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        if (mLogEnabled && data != null) {
            Log.i("MPAndroidChart", "data set: " + data.getDataSetCount() + " data sets, " + data.getEntryCount() + " entries");
        }
        notifyDataSetChanged();
    }

    /** Drops the data and any highlight; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Redraws with the data as it now is. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description == null ? new Description() : description;
        invalidate();
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public boolean isLogEnabled() {
        return mLogEnabled;
    }

    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    /** Highlights these values (null or empty: none), without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /** Highlights one value (null: none), without telling the listener. */
    public void highlightValue(Highlight high) {
        highlightValue(high, false);
    }

    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null || mData == null ? null : mData.getEntryForHighlight(high);
        mIndicesToHighlight = e == null ? null : new Highlight[]{high};
        if (callListener && mSelectionListener != null) {
            if (e == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, high);
            }
        }
        invalidate();
    }

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The value under a tap at (x, y), or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where, in pixels, the marker of this highlighted entry points. */
    protected abstract float[] getMarkerPosition(Highlight high, Entry e);

    /** Sets mContent within the view's area (less the legend) and draws the data. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        area.bottom -= drawLegend(canvas, area);
        drawChart(canvas, area);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    /** Draws the legend along the bottom of the area; returns the height it takes. */
    private float drawLegend(Canvas canvas, RectF area) {
        if (!mLegend.isEnabled() || mLegend.getForm() == Legend.LegendForm.NONE) {
            return 0;
        }
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8);
        float gap = dp(6);
        float width = 0;
        // The legend here is always one row along the bottom, with one item per labelled data set
        // in that set's first colour. The library can also place it at the top or centre, stack it
        // vertically or wrap it, and lists one item per colour of a data set.
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                width += box + gap / 2 + mTextPaint.measureText(set.getLabel()) + gap * 2;
            }
        }
        if (width == 0) {
            return 0;
        }
        float height = mTextPaint.getTextSize() + dp(8);
        float x = area.left + gap;
        if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
            x = area.centerX() - width / 2;
        } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = area.right - width - gap;
        }
        float mid = area.bottom - height / 2;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + box / 2, mid, box / 2, mPaint);
            } else if (mLegend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, mid - dp(1), x + box, mid + dp(1), mPaint);
            } else if (mLegend.getForm() != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, mid - box / 2, x + box, mid + box / 2, mPaint);
            }
            x += box + gap / 2;
            canvas.drawText(set.getLabel(), x, mid - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + gap * 2;
        }
        return height;
    }

    private void drawDescription(Canvas canvas) {
        String text = mDescription.getText();
        if (!mDescription.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(dp(mDescription.getTextSize()));
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4), mTextPaint);
    }

    private void drawMarkers(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null) {
            return;
        }
        for (Highlight high : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(high);
            if (e == null) {
                continue;
            }
            // Markers are drawn wherever the value falls. The library skips a marker whose point
            // lies outside the chart's content area.
            float[] pos = getMarkerPosition(high, e);
            mMarker.refreshContent(e, high);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }

    /** A horizontal drag of dx pixels (for charts that pan); returns whether it was used. */
    protected boolean onDrag(float dx) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = dp(8);
                if (moved || Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    if (!moved && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    moved = true;
                    // Panning stops as the finger lifts in this stub. By default the library keeps
                    // a flung chart sliding and slowing down.
                    if (onDrag(event.getX() - downX)) {
                        downX = event.getX();
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && mHighlightPerTapEnabled) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        Highlight high = getHighlightByTouchPoint(x, y);
        // A tap on the value already highlighted, or on no value, clears the highlight.
        if (high == null || (mIndicesToHighlight != null && high.equalTo(mIndicesToHighlight[0]))) {
            highlightValue(null, true);
        } else {
            highlightValue(high, true);
        }
    }
}
