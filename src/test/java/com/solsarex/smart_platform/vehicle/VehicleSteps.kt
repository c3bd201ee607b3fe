package com.solsarex.smart_platform.vehicle

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.testing.Phone
import woyou.aidlservice.jiuiv5.PrinterService

// Steps the vehicle-entry tests share: what a user's fingers and the phone's other hosts do.

/** The text of the shown view with this id (the top window's first). */
fun Phone.text(id: String): String = (find(id) as? TextView)?.text?.toString()
    ?: throw AssertionError("no #$id\n" + texts().joinToString("\n"))

/** Clicks the view showing this text inside the view with this id (a list, a dialog...). */
fun Phone.clickIn(parentId: String, text: String) {
    val parent = find(parentId) ?: throw AssertionError("no #$parentId\n" + texts().joinToString("\n"))
    fun walk(v: View): View? {
        if (v.isShown && v is TextView && v.text?.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
        return null
    }
    click(walk(parent) ?: throw AssertionError("no $text in #$parentId\n" + texts().joinToString("\n")))
}

/** The number of rows the list with this id holds. */
fun Phone.rows(id: String): Int = (find(id) as RecyclerView).adapter!!.itemCount


/** What the printer has got, once it holds this text (printing runs on the app's own thread). */
fun printed(expected: String): String {
    var text = PrinterService.getPrintedText()
    for (i in 0 until 100) {
        if (text.contains(expected)) break
        Thread.sleep(20)
        text = PrinterService.getPrintedText()
    }
    return text
}
