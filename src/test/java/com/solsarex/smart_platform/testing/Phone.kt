package com.solsarex.smart_platform.testing

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import woyou.aidlservice.jiuiv5.PrinterService
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Plays the part of the phone for the app under Robolectric: it starts the activities the app asks
 * for (Robolectric only records them), finishes them, hands results back, follows NEW_TASK /
 * CLEAR_TASK and singleTask launches, lets time pass for the main looper while the app's network
 * calls run, and acts as a user's fingers on what the screen shows. It replaces nothing of the app.
 */
class Phone(val app: Application = RuntimeEnvironment.getApplication()) {
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent) {
        val activity: Activity get() = controller.get()
        var paused = false
    }

    private val stack = ArrayList<Entry>()

    /** Intents for activities outside the app (camera, viewer, dialer...), newest last. */
    val outside = ArrayList<Intent>()

    val top: Activity get() = stack.last().activity
    val activities: List<Activity> get() = stack.map { it.activity }

    /** Starts the launcher activity of the manifest, as the home screen would. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw IllegalStateException("no launcher activity")
        start(intent)
        settle()
        return top
    }

    /** Starts an activity of the app from outside, as a notification or the launcher would. */
    fun launch(intent: Intent): Activity {
        start(intent)
        settle()
        return top
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
            ?.activityInfo?.let { ComponentName(it.packageName, it.name) }
        val cls = component?.className?.let {
            try {
                Class.forName(it) as Class<out Activity>
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        if (cls == null) {
            outside.add(intent)
            return
        }
        val flags = intent.flags
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0) {
            while (stack.isNotEmpty()) destroy(stack.removeAt(stack.size - 1))
        } else {
            val singleTask = launchMode(component) == ActivityInfo.LAUNCH_SINGLE_TASK
            val existing = stack.indexOfLast { it.activity.javaClass == cls }
            if (existing >= 0 && (singleTask || flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)) {
                while (stack.size > existing + 1) destroy(stack.removeAt(stack.size - 1))
                val entry = stack.last()
                entry.controller.newIntent(intent)
                resume(entry)
                return
            }
        }
        stack.lastOrNull()?.let { if (!it.paused) { it.controller.pause(); it.paused = true } }
        val controller = Robolectric.buildActivity(cls, Intent(intent).setComponent(component))
        stack.add(Entry(controller, intent))
        controller.setup()
    }

    private fun launchMode(component: ComponentName): Int = try {
        app.packageManager.getActivityInfo(component, PackageManager.GET_META_DATA).launchMode
    } catch (e: PackageManager.NameNotFoundException) {
        ActivityInfo.LAUNCH_MULTIPLE
    }

    private fun resume(entry: Entry) {
        if (entry.paused) {
            entry.controller.resume()
            entry.paused = false
        }
    }

    private fun destroy(entry: Entry) {
        val c = entry.controller
        if (!entry.paused) c.pause()
        c.stop().destroy()
    }

    /** One round of what the system does between two looper turns; true when something changed. */
    private fun step(): Boolean {
        var changed = false
        val started = ArrayList<Intent>()
        while (true) started.add(shadowOf(app).nextStartedActivity ?: break)
        // Robolectric hands them newest first.
        for (intent in started.asReversed()) {
            start(intent)
            changed = true
        }
        for (i in stack.indices.reversed()) {
            if (i >= stack.size) continue
            val entry = stack[i]
            if (!entry.activity.isFinishing) continue
            stack.removeAt(i)
            val below = if (i > 0) stack[i - 1] else null
            val shadow = shadowOf(entry.activity)
            destroy(entry)
            if (below != null && i == stack.size) {
                try {
                    shadowOf(below.activity).receiveResult(entry.intent, shadow.resultCode, shadow.resultIntent)
                } catch (e: RuntimeException) {
                    // Not started for a result.
                }
                resume(below)
            }
            changed = true
        }
        return changed
    }

    /**
     * Lets the app run until it is idle: its main looper has nothing due, no activity is being
     * started or finished and no network call is on its way, for [quietMs] in a row. Time passes for
     * the main looper as it passes for the calls.
     */
    fun settle(quietMs: Long = 300, timeoutMs: Long = 20000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (true) {
            looper.idle()
            val busy = step() || !looper.isIdle || networkBusy()
            val now = System.currentTimeMillis()
            if (busy) quietSince = now
            if (now - quietSince >= quietMs) return
            if (now > end) throw AssertionError("the app did not settle within $timeoutMs ms")
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(20))
        }
    }

    /** Lets [ms] of the main looper's time pass (timers, countdowns, polling), then settles. */
    fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val d = minOf(left, 500L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
            step()
            left -= d
        }
        settle()
    }

    private fun networkBusy(): Boolean = Thread.getAllStackTraces().keys.any { t ->
        (t.name.startsWith("RxCachedThreadScheduler") || t.name.startsWith("OkHttp")) &&
            t.state == Thread.State.RUNNABLE
    }

    // ---- what the screen shows ----

    /** The windows on the screen, bottom first (activities, dialogs, popups), with their params. */
    private fun windowsWithParams(): List<Pair<View, WindowManager.LayoutParams?>> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        fun list(name: String) = ArrayList(global.getDeclaredField(name).apply { isAccessible = true }.get(instance) as List<*>)
        val views = list("mViews")
        val params = list("mParams")
        return views.indices.map { i -> views[i] as View to params.getOrNull(i) as? WindowManager.LayoutParams }
            .filter { (v, _) -> v.isAttachedToWindow && v.visibility == View.VISIBLE && v.width > 0 }
    }

    fun windows(): List<View> = windowsWithParams().map { it.first }

    /** The visible texts of the screen, one line each, with the id of the view where it has one. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        for (w in windows()) {
            collect(w, out)
        }
        ShadowToast.getTextOfLatestToast()?.let { out.add("toast: $it") }
        return out
    }

    private fun collect(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView) {
            val text = v.text?.toString().orEmpty()
            val shown = if (text.isEmpty() && v is EditText) v.hint?.let { "($it)" } ?: "" else text
            if (shown.isNotBlank()) out.add(shown.replace('\n', ' ') + idSuffix(v))
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }

    private fun idSuffix(v: View): String = if (v.id == View.NO_ID) "" else try {
        "  #" + v.resources.getResourceEntryName(v.id)
    } catch (e: Exception) {
        ""
    }

    /** Draws the windows into a PNG, each placed by its gravity, dimming what lies under a dialog. */
    fun shoot(file: File) {
        val root = top.window.decorView
        val width = root.width.coerceAtLeast(1)
        val height = root.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for ((w, lp) in windowsWithParams()) {
            var x = 0
            var y = 0
            if (w !== root && lp != null) {
                if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val g = lp.gravity
                x = when (g and Gravity.HORIZONTAL_GRAVITY_MASK) {
                    Gravity.CENTER_HORIZONTAL -> (width - w.width) / 2
                    Gravity.RIGHT, Gravity.END -> width - w.width
                    Gravity.LEFT, Gravity.START -> 0
                    else -> if (lp.type == WindowManager.LayoutParams.TYPE_APPLICATION) (width - w.width) / 2 else lp.x
                } + if (g and Gravity.HORIZONTAL_GRAVITY_MASK != 0) lp.x else 0
                y = when (g and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.CENTER_VERTICAL -> (height - w.height) / 2
                    Gravity.BOTTOM -> height - w.height
                    Gravity.TOP -> 0
                    else -> if (lp.type == WindowManager.LayoutParams.TYPE_APPLICATION) (height - w.height) / 2 else lp.y
                } + if (g and Gravity.VERTICAL_GRAVITY_MASK != 0) lp.y else 0
            }
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // ---- fingers ----

    /** The view with this id name, looked for from the top window down. */
    fun find(idName: String): View? {
        for (w in windows().asReversed()) {
            val id = w.resources.getIdentifier(idName, "id", app.packageName)
            if (id != 0) w.findViewById<View>(id)?.takeIf { it.isShown }?.let { return it }
        }
        return null
    }

    /** The shown view whose text is exactly this, from the top window down. */
    fun findText(text: String): View? {
        for (w in windows().asReversed()) {
            withText(w, text)?.let { return it }
        }
        return null
    }

    private fun withText(v: View, text: String): View? {
        if (!v.isShown) return null
        if (v is TextView && v.text?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) withText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    fun type(idName: String, text: String) {
        val v = find(idName) as? TextView ?: throw AssertionError("no text field #$idName on the screen")
        v.requestFocus()
        v.text = text
        settle()
    }

    /** Clicks the view with this id name, or else the view showing this text. */
    fun click(target: String) {
        val v = find(target) ?: findText(target) ?: throw AssertionError("nothing to click: $target\n" + texts().joinToString("\n"))
        click(v)
    }

    fun click(v: View) {
        var c: View? = v
        // A label inside a clickable row or button passes the tap to it.
        while (c != null && !c.isClickable && c.parent is View && c.parent !is RecyclerView) c = c.parent as View
        (c ?: v).performClick()
        settle()
    }

    /**
     * A finger's tap on the view: touch down and up at its centre, so the view is pressed while its
     * click runs (some listeners act only on a pressed view, e.g. a CheckBox's change listener).
     */
    fun tap(v: View) {
        val t = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            val e = android.view.MotionEvent.obtain(t, t, action, v.width / 2f, v.height / 2f, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
        settle()
    }

    /** The picker in front (camera or gallery) hands back one picture, as PictureSelector does. */
    fun pickPicture(name: String = "photo${android.os.SystemClock.uptimeMillis()}.png") {
        val file = File(app.cacheDir, name)
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/png" }
        val picker = top
        picker.setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        picker.finish()
        settle()
    }

    /** Back: closes the dialog on top, else goes back from the top activity. */
    fun back() {
        val windows = windows()
        val topWindow = windows.lastOrNull()
        if (topWindow != null && topWindow !== top.window.decorView) {
            topWindow.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
            topWindow.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
        } else {
            top.onBackPressed()
        }
        settle()
    }

    /** The top activity is made anew from its saved state, as after a change of configuration. */
    fun recreate() {
        stack.last().controller.recreate()
        settle()
    }

    // ---- the other hosts ----

    /** The printer service comes up: the app's pending connection gets the printer's binder. */
    fun connectPrinter() {
        val cn = ComponentName(app, PrinterService::class.java)
        for (c in ArrayList(shadowOf(app).boundServiceConnections)) c.onServiceConnected(cn, PrinterService.binder())
        settle()
    }

    /** The latest activity of this class on the stack. */
    fun <T : Activity> activity(cls: Class<T>): T =
        cls.cast(stack.lastOrNull { cls.isInstance(it.activity) }?.activity
            ?: throw AssertionError("no ${cls.simpleName}; on screen: ${stack.map { it.activity.javaClass.simpleName }}"))
}
