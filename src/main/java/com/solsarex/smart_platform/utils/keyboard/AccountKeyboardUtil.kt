/*
 * Drives a number keypad drawn by a KeyboardView that types into whichever field is current. init
 * installs the layout and one action listener. onKey deletes, hides, forwards previous, next and
 * done to the OnClickListener, or inserts the key's character. insert and delete edit the field's
 * selection, and they fall back to rewriting the whole text when the field has no editable text.
 * Call attachTo before moving to another field; until then every key goes to the constructor's
 * editText.
 */
package com.solsarex.smart_platform.utils.keyboard

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.solsarex.smart_platform.R

/**
 * A number keyboard on [keyboardView] (layout [xml], by default `R.xml.keyboard_number`) typing into
 * one field at a time: [editText] first, then whichever field [attachTo] names. Its previous, next
 * and done keys go to the [OnClickListener]; a decimal point is typed at most once per field.
 */
@Suppress("DEPRECATION")
class AccountKeyboardUtil @JvmOverloads constructor(
    private val activity: Activity,
    editText: EditText,
    private val keyboardView: KeyboardView,
    xml: Int = R.xml.keyboard_number
) {
    /** The keys of the keyboard xml files besides Keyboard's own codes. */
    companion object {
        /**
         * onKey matches these before its else branch, so they are never typed as characters; the
         * keyboard xml keys must carry the same codes.
         */
        const val KEYCODE_NEXT = -100
        const val KEYCODE_PREVIOUS = -101
    }

    interface OnClickListener {
        fun previous()
        fun onNext()
        fun onFinish()
    }

    /**
     * The field all keys act on; attachTo replaces it.
     */
    private var target: TextView = editText
    private var listener: OnClickListener? = null

    private val actionListener = object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            when (primaryCode) {
                Keyboard.KEYCODE_DELETE -> delete()
                Keyboard.KEYCODE_CANCEL -> hideKeyboard()
                // Done only notifies the listener; the keypad stays visible unless the listener
                // hides it, whereas KEYCODE_CANCEL hides it directly.
                Keyboard.KEYCODE_DONE -> listener?.onFinish()
                KEYCODE_NEXT -> listener?.onNext()
                KEYCODE_PREVIOUS -> listener?.previous()
                else -> {
                    // Any other code is typed as its character, so the xml gives digit keys their
                    // character codes.
                    val c = primaryCode.toChar()
                    // Checks the whole text, so with "1.5" a second '.' is ignored even when the
                    // existing dot is selected.
                    if (c == '.' && target.text.contains('.')) return
                    insert(c.toString())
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
        keyboardView.keyboard = Keyboard(activity, xml)
        keyboardView.isEnabled = true
        keyboardView.isPreviewEnabled = false
        keyboardView.setOnKeyboardActionListener(actionListener)
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /** Makes [textView] the field the keys type into, focused, with the cursor at its end. */
    fun attachTo(textView: TextView) {
        target = textView
        // Stops the system input method from opening when this field takes focus.
        textView.showSoftInputOnFocus = false
        textView.requestFocus()
        // Puts the cursor at the end, so the next key appends.
        if (textView is EditText) textView.setSelection(textView.text.length)
    }

    /** Keeps the system input method away from the current field. */
    fun hideSoftInputMethod() {
        // Keeps the window's system keyboard hidden whenever the window gains focus.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        target.showSoftInputOnFocus = false
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    }

    fun showKeyboard() {
        keyboardView.visibility = View.VISIBLE
    }

    fun hideKeyboard() {
        keyboardView.visibility = View.GONE
    }

    fun isShowing(): Boolean = keyboardView.visibility == View.VISIBLE

    private fun insert(s: String) {
        val editable = target.editableText
        // A plain TextView has no editable text: the character is appended to a copy of the text,
        // ignoring the cursor.
        if (editable == null) {
            target.text = target.text.toString() + s
            return
        }
        // selectionStart can exceed selectionEnd after a backward selection, and both are -1
        // without a cursor, in which case the character is appended.
        val start = minOf(target.selectionStart, target.selectionEnd)
        val end = maxOf(target.selectionStart, target.selectionEnd)
        if (start < 0) editable.append(s) else editable.replace(start, end, s)
    }

    private fun delete() {
        val editable = target.editableText
        if (editable == null) {
            target.text = target.text.toString().dropLast(1)
            return
        }
        val start = minOf(target.selectionStart, target.selectionEnd)
        val end = maxOf(target.selectionStart, target.selectionEnd)
        // With no cursor the last character goes. A selection is removed whole. Otherwise the
        // character before the cursor is removed, so cursor 3 in "1234" leaves "124". A cursor at
        // 0 deletes nothing.
        when {
            start < 0 -> if (editable.isNotEmpty()) editable.delete(editable.length - 1, editable.length)
            start != end -> editable.delete(start, end)
            start > 0 -> editable.delete(start - 1, start)
        }
    }
}
