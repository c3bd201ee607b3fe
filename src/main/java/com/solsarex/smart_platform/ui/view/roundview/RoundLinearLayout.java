/*
 * Hands its rounded-background settings to a RoundViewDelegate that each constructor creates,
 * which builds the background from the rv_* attributes and sets it right away. The colour
 * accessors forward to the delegate, while onMeasure and onLayout apply its two size flags: a
 * square size and a corner radius of half the height.
 */
package com.solsarex.smart_platform.ui.view.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a rounded background and border; see {@link RoundViewDelegate} and the
 * {@code rv_*} attributes of {@code R.styleable.RoundView}.
 */
public class RoundLinearLayout extends LinearLayout {
    private final RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
        // Runs after super, so it replaces any android:background the XML set.
        delegate.setBgSelector();
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
        delegate.setBgSelector();
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    public int getRvBackgroundColor() {
        return delegate.getBackgroundColor();
    }

    public void setRvBackgroundColor(int color) {
        delegate.setBackgroundColor(color);
    }

    /** Sets the fill and the border colour at once. */
    public void setRvBackgroundColor(int color, int strokeColor) {
        delegate.setColors(color, strokeColor);
    }

    public int getRvStrokeColor() {
        return delegate.getStrokeColor();
    }

    public void setRvStrokeColor(int color) {
        delegate.setStrokeColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (delegate.isWidthHeightEqual()) {
            // Measures again with the larger side as an exact size for both, so 120x80 becomes
            // 120x120.
            int spec = MeasureSpec.makeMeasureSpec(Math.max(getMeasuredWidth(), getMeasuredHeight()), MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only on a layout change; a height of 91px gives a radius of 45px, which is drawn only
        // while no per-corner radius is above 0.
        if (delegate.isRadiusHalfHeight() && changed) {
            delegate.setCornerRadius(getHeight() / 2);
        }
    }
}
