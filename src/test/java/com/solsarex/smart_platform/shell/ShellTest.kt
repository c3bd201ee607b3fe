package com.solsarex.smart_platform.shell

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.testing.AppTest
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast

/** What the shell's tests share: the staff home after login, and reading the screen. */
abstract class ShellTest : AppTest() {

    /** Logs the staff in and closes the update dialog the newer version on the stand-in opens. */
    fun staffHome(mobile: String = STAFF): MainActivity {
        val home = login(mobile)
        assertEquals(MainActivity::class.java, home.javaClass)
        phone.click("以后再说")
        return home as MainActivity
    }

    fun text(id: String): String = (phone.find(id) as? TextView)?.text?.toString()
        ?: throw AssertionError("no #$id on the screen:\n" + phone.texts().joinToString("\n"))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The row of the list [rvId] that shows [label]. */
    fun row(rvId: String, label: String): View {
        val rv = phone.find(rvId) as RecyclerView
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            if (has(child, label)) return child
        }
        throw AssertionError("no row \"$label\" in #$rvId")
    }

    private fun has(v: View, label: String): Boolean = when (v) {
        is TextView -> v.text?.toString() == label
        is android.view.ViewGroup -> (0 until v.childCount).any { has(v.getChildAt(it), label) }
        else -> false
    }

    /** How many views with the id [idName] are shown. */
    fun shown(idName: String): Int {
        val id = phone.app.resources.getIdentifier(idName, "id", phone.app.packageName)
        fun count(v: View): Int = (if (v.id == id && v.isShown) 1 else 0) +
            if (v is android.view.ViewGroup) (0 until v.childCount).sumOf { count(v.getChildAt(it)) } else 0
        return phone.windows().sumOf { count(it) }
    }

    /** Closes the screen on top (as its back arrow would) and comes back to the one below. */
    fun close() {
        phone.top.finish()
        phone.settle()
    }
}
