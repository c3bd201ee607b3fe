/*
 * Stand-in for Android-PickerView's WheelView (com.contrarywind.view), which Maven Central does not
 * serve. Written from the app's callers (YearSelectPop) and the TimePickerView stand-in: a vertical
 * wheel that draws its adapter's items around the selected one in the middle (with an optional
 * label after it), turns when dragged or when an item above or below the middle is tapped, and then
 * tells the OnItemSelectedListener the index it settled on. setCurrentItem selects without telling.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter<?> adapter;
    private int currentItem;
    private boolean cyclic = true;
    private String label;
    private OnItemSelectedListener listener;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float itemHeight;
    private float downY;
    private float offset;
    private int itemAtDown;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the base View reads attrs in this stub, so the wheel's text colours and sizes stay
        // fixed. The library's WheelView reads its own styled attributes from the layout, such as
        // the centre and outer text colours.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.parseColor("#2a2a2a"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize * 0.9f);
        outerPaint.setColor(Color.parseColor("#a8a8a8"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#d5d5d5"));
        itemHeight = textSize * 2.2f;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        currentItem = Math.max(0, Math.min(index, count() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Text drawn after the selected item, e.g. a unit. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String text(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (centerPaint.getTextSize() * 4) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float top = middle - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        int n = count();
        if (n == 0) {
            return;
        }
        int half = (int) Math.ceil(getHeight() / itemHeight / 2f);
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            float y = middle + i * itemHeight + offset;
            boolean center = i == 0 && Math.abs(offset) < itemHeight / 2f;
            Paint paint = center ? centerPaint : outerPaint;
            String text = text(index);
            if (center && label != null) {
                text = text + label;
            }
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                itemAtDown = currentItem;
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float moved = event.getY() - downY;
                if (Math.abs(moved) > itemHeight / 4f) {
                    dragged = true;
                }
                // Dragging down brings earlier items to the middle.
                int steps = Math.round(moved / itemHeight);
                // The wheel follows the finger one item at a time and stops when the finger lifts.
                // The library's WheelView also keeps turning after a fling and eases onto the
                // nearest item with an animation.
                moveTo(itemAtDown - steps);
                offset = currentItem == itemAtDown - steps || cyclic ? moved - steps * itemHeight : 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                offset = 0;
                if (!dragged) {
                    // A tap above or below the middle turns the wheel to that item.
                    moveTo(currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                invalidate();
                if (currentItem != itemAtDown && listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int index) {
        int n = count();
        currentItem = cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
    }
}
