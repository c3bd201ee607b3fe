package com.solsarex.smart_platform.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Colours part of a TextView's current text; call after setting the text.
 */
object SpanUtil {

    /** Colours the first occurrence of [sub]; text without it is left as it is. */
    fun setTextColorSpan(textView: TextView?, color: Int, sub: String?) {
        val text = textView?.text?.toString() ?: return
        if (sub.isNullOrEmpty()) return
        val start = text.indexOf(sub)
        if (start < 0) return
        setSpan(textView, text, color, start, start + sub.length)
    }

    /** Colours what follows the first occurrence of [sub] up to the end of the text. */
    fun setTextColorSpanAfter(textView: TextView?, color: Int, sub: String?) {
        val text = textView?.text?.toString() ?: return
        if (sub.isNullOrEmpty()) return
        val start = text.indexOf(sub)
        if (start < 0) return
        setSpan(textView, text, color, start + sub.length, text.length)
    }

    private fun setSpan(textView: TextView, text: String, color: Int, start: Int, end: Int) {
        val span = SpannableString(text)
        span.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span
    }
}
