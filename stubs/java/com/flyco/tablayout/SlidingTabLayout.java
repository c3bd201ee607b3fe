/*
 * Stand-in for FlycoTabLayout's SlidingTabLayout, which Maven Central does not serve. Written from
 * the app's callers (setViewPager after the pager's adapter is set): a horizontally scrolling row of
 * tab TextViews titled by the adapter's page titles. Tapping a tab shows its page; the current tab
 * follows the pager and is marked by its colour and an indicator line under it.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#0062ff");
    private static final int UNSELECTED_COLOR = Color.parseColor("#666666");

    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentTab;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** Binds to the pager; its adapter must be set already, since the tab titles come from it. */
    public void setViewPager(ViewPager vp) {
        setViewPager(vp, null);
    }

    /** Binds to the pager with the given titles (the adapter's page titles where null). */
    public void setViewPager(ViewPager vp, String[] titles) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter can not be null");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = vp.getAdapter();
        tabs.removeAllViews();
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = titles != null && i < titles.length ? titles[i] : adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(vp.getCurrentItem());
    }

    /** Marks the tab of the given page as current. */
    public void onPageSelected(int position) {
        select(position);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void select(int position) {
        currentTab = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(currentTab);
        if (tab != null && tab.getWidth() > 0) {
            float inset = tab.getWidth() / 4f;
            canvas.drawRect(tab.getLeft() + inset, getHeight() - dp(2), tab.getRight() - inset, getHeight(), indicatorPaint);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
