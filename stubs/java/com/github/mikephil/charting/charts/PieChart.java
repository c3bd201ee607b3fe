/*
 * Stand-in for MPAndroidChart, which Maven Central does not serve: a pie chart — slices clockwise
 * from the top in the data set's colours, an optional hole in the middle, values (as percentages
 * when set) and entry labels inside the slices; a highlighted slice is drawn larger. A highlight's
 * x is the slice's index.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * Lays out slices clockwise from 270°, each sized by its entry's absolute y over the sum of
 * absolute values, and maps touches and marker positions back through the same angles. Unlike
 * MPAndroidChart, it draws no translucent ring around the hole and no centre text.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private float entryLabelTextSize = 13f;
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private boolean rotationEnabled = true;
    private float centerX;
    private float centerY;
    private float radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Kept for the callers; this pie is not turned by touch. */
    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    private float total(IPieDataSet set) {
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        return total;
    }

    private boolean isHighlighted(int index) {
        // Only the first highlight is checked, whereas MPAndroidChart enlarges every highlighted
        // slice.
        return mIndicesToHighlight != null && (int) mIndicesToHighlight[0].getX() == index;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        mContent.set(area);
        float shift = dp(12);
        centerX = area.centerX();
        centerY = area.centerY();
        radius = Math.min(area.width(), area.height()) / 2f - shift;
        if (radius <= 0) {
            return;
        }
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            float r = isHighlighted(i) ? radius + shift : radius;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), angle, sweep, true, mPaint);
            angle += sweep;
        }
        float hole = drawHole ? radius * holeRadiusPercent / 100f : 0;
        if (drawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, hole, mPaint);
        }
        // Values and labels sit midway between the hole and the rim.
        float textRadius = (hole + radius) / 2f;
        angle = 270f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = centerX + (float) Math.cos(mid) * textRadius;
            float y = centerY + (float) Math.sin(mid) * textRadius;
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
                String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(value)
                        : String.format("%.1f", value);
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor(i));
                canvas.drawText(text, x, y, mTextPaint);
            }
            if (drawEntryLabels && e.getLabel() != null && !e.getLabel().isEmpty()) {
                mTextPaint.setTextSize(dp(entryLabelTextSize));
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(e.getLabel(), x, y + mTextPaint.getTextSize(), mTextPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        double distance = Math.hypot(x - centerX, y - centerY);
        float hole = drawHole ? radius * holeRadiusPercent / 100f : 0;
        if (total <= 0 || distance < hole || distance > radius + dp(12)) {
            return null;
        }
        // Angle clockwise from the top, where the first slice starts.
        double angle = (Math.toDegrees(Math.atan2(y - centerY, x - centerX)) + 90 + 360) % 360;
        float start = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            start += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle < start) {
                return new Highlight(i, 0, -1);
            }
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight high, Entry e) {
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        float angle = 270f;
        for (int i = 0; i < (int) high.getX() && i < set.getEntryCount(); i++) {
            angle += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
        }
        double mid = Math.toRadians(angle + Math.abs(e.getY()) / total * 180f);
        return new float[]{centerX + (float) Math.cos(mid) * radius, centerY + (float) Math.sin(mid) * radius};
    }
}
