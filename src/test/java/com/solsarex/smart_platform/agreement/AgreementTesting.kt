package com.solsarex.smart_platform.agreement

import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.contrarywind.view.WheelView
import com.solsarex.smart_platform.testing.Phone
import org.robolectric.shadows.ShadowToast

/** A finger's moves on the contract and approval screens that Phone has no word for. */
class Fingers(private val phone: Phone) {

    fun id(name: String) = phone.app.resources.getIdentifier(name, "id", phone.app.packageName)

    fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    fun text(id: String) = (phone.find(id) as TextView).text.toString()

    /** The shown view inside [root] whose text is exactly [text]. */
    fun inside(root: View, text: String): View? {
        if (!root.isShown) return null
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) inside(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The row of [list] that shows [text], scrolled to as a finger would. */
    fun row(list: RecyclerView, text: String): View {
        fun attached() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { inside(it, text) != null }
        attached()?.let { return it }
        for (p in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(p)
            phone.settle()
            attached()?.let { return it }
        }
        throw AssertionError("no row with $text")
    }

    /** Taps [text] inside the row of [list] that shows [rowText]. */
    fun clickInRow(list: RecyclerView, rowText: String, text: String) {
        phone.click(inside(row(list, rowText), text) ?: throw AssertionError("no $text in the row of $rowText"))
    }

    /** A real touch (down, up), for views that only answer a pressed finger. */
    fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(t, t, action, v.width / 2f, v.height / 2f, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
        phone.settle()
    }

    /** The end of a pull on the list: the SwipeRefreshLayout tells its refresh listener. */
    fun pull(list: RecyclerView) {
        val layout = list.parent as SwipeRefreshLayout
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener
        layout.isRefreshing = true
        listener.onRefresh()
        phone.settle()
    }

    /** The date picker on the screen: its wheels turned to the date as a finger drags them. */
    fun turnPicker(year: Int, month: Int, day: Int): View {
        val yearWheel = phone.windows().asReversed().mapNotNull { it.findViewById<WheelView>(id("year")) }
            .firstOrNull { it.isShown } ?: throw AssertionError("no date picker on the screen")
        var picker: View = yearWheel
        while (picker.findViewById<View>(id("tv_confirm")) == null) picker = picker.parent as View
        for ((wheel, value) in listOf("year" to year, "month" to month, "day" to day)) {
            drag(picker.findViewById(id(wheel)), value)
        }
        return picker
    }

    /** Turns the picker on the screen to the date and confirms it. */
    fun pickDate(year: Int, month: Int, day: Int) {
        phone.click(turnPicker(year, month, day).findViewById<View>(id("tv_confirm")))
    }

    private fun drag(wheel: WheelView, value: Int) {
        val now = wheel.adapter.getItem(wheel.currentItem).toString().toInt()
        if (now == value) return
        val item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, wheel.resources.displayMetrics) * 2.2f
        val y = wheel.height / 2f
        val t = SystemClock.uptimeMillis()
        for ((action, to) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + (now - value) * item,
            MotionEvent.ACTION_UP to y + (now - value) * item)) {
            val e = MotionEvent.obtain(t, t, action, wheel.width / 2f, to, 0)
            wheel.dispatchTouchEvent(e)
            e.recycle()
        }
        phone.settle()
    }

}
