/*
 * Paints a highlight over each done key after KeyboardView has drawn the keyboard: for every key
 * whose first code is Keyboard.KEYCODE_DONE, it fills an inset rounded rectangle and centres the
 * label on it in white.
 */
package com.solsarex.smart_platform.ui.view.keyboard_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.solsarex.smart_platform.R

/**
 * The app's KeyboardView for its own keyboards (see AccountKeyboardUtil): draws the done key
 * (Keyboard.KEYCODE_DONE) in the primary colour with a white label so it stands out.
 */
@Suppress("DEPRECATION")
class KeyBoardView_Base : KeyboardView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val keyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // Runs first, so the highlight is painted over the default key.
        super.onDraw(canvas)
        val keys = keyboard?.keys ?: return
        keyPaint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        // A 2dp inset in px: at density 3 it is 6px, which gives a 12px corner radius.
        val inset = resources.displayMetrics.density * 2
        for (key in keys) {
            if (key.codes.firstOrNull() != Keyboard.KEYCODE_DONE) continue
            // Key positions are relative to the keyboard, so the view's padding is added to place
            // them in the view.
            val left = (key.x + paddingLeft).toFloat()
            val top = (key.y + paddingTop).toFloat()
            rect.set(left + inset, top + inset, left + key.width - inset, top + key.height - inset)
            canvas.drawRoundRect(rect, inset * 2, inset * 2, keyPaint)
            val label = key.label ?: continue
            // Centres the glyphs vertically: ascent is negative, so with ascent -40 and descent 10
            // the baseline sits 15px below the rectangle's centre.
            val baseline = rect.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2
            canvas.drawText(label.toString(), rect.centerX(), baseline, labelPaint)
        }
    }
}
