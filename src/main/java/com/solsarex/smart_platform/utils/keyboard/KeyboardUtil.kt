/*
 * Runs a plate-number keypad that switches between two Keyboard layouts by the state of the text.
 * init picks the layout, installs one action listener and a touch listener. Touching the field
 * calls showKeyboard, which focuses it, moves the cursor to the end and shows the view. onKey
 * edits the selection, then sets the layout: letters after any typed character, provinces once the
 * text becomes empty.
 */
package com.solsarex.smart_platform.utils.keyboard

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.app.ActivityCompat
import com.solsarex.smart_platform.R

/**
 * The plate-number keyboard for [editText], drawn by the KeyboardView `R.id.keyboard_view` of
 * [activity]'s layout. It opens on the provinces while the text is empty and on letters and digits
 * after the first character; the ABC/省份 key switches by hand.
 */
@Suppress("DEPRECATION")
class KeyboardUtil(private val activity: Activity, private val editText: EditText) {

    /**
     * Throws IllegalArgumentException when the activity's layout has no keyboard_view.
     */
    private val keyboardView: KeyboardView = ActivityCompat.requireViewById(activity, R.id.keyboard_view)
    private val provinceKeyboard = Keyboard(activity, R.xml.keyboard_province)
    private val letterKeyboard = Keyboard(activity, R.xml.keyboard_letter_number)

    private val actionListener = object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            val editable = editText.text
            // A missing cursor (-1) is treated as position 0, so edits then happen at the start of
            // the text.
            val start = minOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
            val end = maxOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0)
            when (primaryCode) {
                Keyboard.KEYCODE_DELETE -> {
                    if (start != end) editable.delete(start, end)
                    else if (start > 0) editable.delete(start - 1, start)
                    // Emptying the field goes back to the provinces, so the first character typed
                    // again is a province.
                    if (editable.isEmpty()) keyboardView.keyboard = provinceKeyboard
                }
                // Compares by identity, so any layout other than the province keyboard switches to
                // provinces.
                Keyboard.KEYCODE_MODE_CHANGE -> keyboardView.keyboard =
                    if (keyboardView.keyboard === provinceKeyboard) letterKeyboard else provinceKeyboard
                Keyboard.KEYCODE_DONE -> hideKeyboard()
                else -> {
                    // Replaces any selection with the character; after the first character the
                    // letters and digits layout follows.
                    editable.replace(start, end, primaryCode.toChar().toString())
                    keyboardView.keyboard = letterKeyboard
                }
            }
        }

        override fun onPress(primaryCode: Int) {}
        override fun onRelease(primaryCode: Int) {}
        override fun onText(text: CharSequence?) {}
        override fun swipeLeft() {}
        override fun swipeRight() {}
        override fun swipeDown() {}
        override fun swipeUp() {}
    }

    init {
        keyboardView.keyboard = if (editText.text.isNullOrEmpty()) provinceKeyboard else letterKeyboard
        keyboardView.isEnabled = true
        keyboardView.isPreviewEnabled = false
        keyboardView.setOnKeyboardActionListener(actionListener)
        // A tap on the field brings the keyboard back after 完成 hid it.
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) showKeyboard()
            // Returning false leaves the touch to the EditText itself, so focus and cursor
            // placement still happen.
            false
        }
    }

    /** Keeps the system input method away from [editText], which this keyboard fills instead. */
    fun hideSoftInputMethod() {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        editText.showSoftInputOnFocus = false
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showKeyboard() {
        editText.requestFocus()
        // Moves the cursor to the end, so keys append after the existing plate text.
        editText.setSelection(editText.text.length)
        keyboardView.visibility = View.VISIBLE
    }

    fun hideKeyboard() {
        keyboardView.visibility = View.GONE
    }

    fun isShowing(): Boolean = keyboardView.visibility == View.VISIBLE
}
