/*
 * Keeps a clear icon in the end drawable slot in step with focus and text. The constructor picks
 * the drawable once. Focus and text callbacks both go through updateClearIcon, and a touch
 * released over the icon's column empties the field. Slot 2 holding the icon is the state the
 * touch handler tests, so any other end drawable set on this view is replaced on the next focus or
 * text change.
 */
package cn.solsarex.android.common.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cn.solsarex.android.common.R;

/**
 * An EditText with a clear button at its end, shown while it has focus and text.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Slot 2 of the relative drawables is the end slot: an end drawable set in XML becomes the
        // clear icon, otherwise the library's default is used.
        Drawable end = getCompoundDrawablesRelative()[2];
        clearDrawable = end != null ? end : ContextCompat.getDrawable(context, R.drawable.base_ic_clear);
        if (clearDrawable != null) {
            // setCompoundDrawablesRelative draws with the bounds already set, unlike the
            // WithIntrinsicBounds variant, and the touch handler reads getBounds().width(), so the
            // icon needs its size here.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        // A new view has no focus, so this takes the icon out of slot 2 at first.
        updateClearIcon();
    }

    private void updateClearIcon() {
        // TextView calls onTextChanged from its own constructor, before the drawable is set.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawablesRelative();
        // Only the end slot changes; the start, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawablesRelative(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on release and only while the icon is shown; comparing slot 2 by identity
        // tells whether it is visible.
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null
                && getCompoundDrawablesRelative()[2] == clearDrawable) {
            // The icon's column is counted from the view's right edge, e.g. width 600, paddingEnd
            // 20 and icon 48 give start 532, so a release at x 540 clears.
            int start = getWidth() - getPaddingEnd() - clearDrawable.getBounds().width();
            if (event.getX() >= start) {
                setText("");
                // Returning true consumes the release, so the text view does not handle it as
                // well.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
