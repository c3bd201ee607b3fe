package com.solsarex.smart_platform.inspection

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.solsarex.smart_platform.testing.AppTest
import org.robolectric.shadows.ShadowToast

/**
 * What the tests of inspection, repair, products and statistics share: the staff's home after
 * login, and reading and touching the screen in front (the screens below stay attached under
 * Robolectric, so lookups here keep to the top activity and the windows over it).
 */
abstract class PartTest : AppTest() {

    /** Logs the staff in and closes the update dialog the newer version on the stand-in opens. */
    fun staffHome(mobile: String = STAFF): Activity {
        val home = login(mobile)
        phone.click("以后再说")
        return home
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun topViews(): List<View> {
        val ws = phone.windows()
        return ws.subList(ws.indexOf(phone.top.window.decorView).coerceAtLeast(0), ws.size)
    }

    private fun <T : View> collect(v: View, cls: Class<T>, out: MutableList<T>) {
        if (!v.isShown) return
        if (cls.isInstance(v)) out.add(cls.cast(v)!!)
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), cls, out)
    }

    /** The shown views of this class on the screen in front, in drawing order. */
    fun <T : View> shown(cls: Class<T>): List<T> = ArrayList<T>().also { out -> topViews().forEach { collect(it, cls, out) } }

    /** True when the screen in front shows this exact text. */
    fun onTop(text: String): Boolean = shown(TextView::class.java).any { it.text?.toString() == text }

    /** The text of the (first) shown view [id] on the screen in front. */
    fun text(id: String): String = shown(TextView::class.java).firstOrNull { idName(it) == id }?.text?.toString()
        ?: throw AssertionError("no #$id on the screen in front")

    /** The last shown view [id] on the screen in front (a picker laid over a form that has one too). */
    fun last(id: String): View = shown(View::class.java).lastOrNull { idName(it) == id }
        ?: throw AssertionError("no #$id on the screen in front")

    private fun idName(v: View): String? = if (v.id == View.NO_ID) null else try {
        v.resources.getResourceEntryName(v.id)
    } catch (e: Exception) {
        null
    }

    /** The view [id] in the list row (on the screen in front) that shows [label]. */
    fun inRow(label: String, id: String): View {
        var row: View = shown(TextView::class.java).firstOrNull { it.text?.toString() == label }
            ?: throw AssertionError("no row \"$label\" on the screen in front")
        while (row.parent !is RecyclerView) row = row.parent as View
        return row.findViewById(row.resources.getIdentifier(id, "id", phone.app.packageName))
            ?: throw AssertionError("no #$id in the row \"$label\"")
    }


    /** A finger's tap (down, up), for views that act only while pressed. */
    fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        phone.settle()
    }

    /** Drags the [index]th shown wheel of the picker in front by [steps] items (negative: back). */
    fun turnWheel(steps: Int, index: Int = 0) {
        val wheel = shown(WheelView::class.java)[index]
        val h = WheelView::class.java.getDeclaredField("itemHeight").apply { isAccessible = true }.getFloat(wheel)
        val t = SystemClock.uptimeMillis()
        val y = 200f - steps * h
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f, y, 0))
        phone.settle()
    }

    /** Waits out a search box's debounce, then lets the app settle. */
    fun afterTyping(ms: Long = 1200) {
        Thread.sleep(ms)
        phone.settle()
    }
}
