/*
 * Logs in as staff, opens a menu from the app list, and checks meter reading and electricity
 * usage. Readings are typed through the app's on-screen keyboard. press() finds a key by its label
 * and sends a touch down and up at the key's centre, and readingOf() finds a meter's reading field
 * by climbing the view tree from its property code. The reading tests save through the keyboard's
 * next and previous keys, then reopen 抄表 to check the value kept. The records test accepts rows
 * that earlier tests left behind, so it checks only for inclusion. The usage test walks through
 * the list, the detail, a single check and a batch check.
 */
package com.solsarex.smart_platform.load

import android.inputmethodservice.KeyboardView
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.electricity.BatchCheckActivity
import com.solsarex.smart_platform.ui.module.electricity.DetailActivity
import com.solsarex.smart_platform.ui.module.electricity.ElectricityActivity
import com.solsarex.smart_platform.ui.module.electricity.MeterReadingActivity
import com.solsarex.smart_platform.ui.module.electricity.MeterReadingRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Electricity: meter reading with its keyboard (menu 80) and electricity usage (menu 67). */
@Suppress("DEPRECATION") // the app's keyboard is a KeyboardView
class ElectricityJobsTest : AppTest() {

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    /**
     * Every test starts here, so each one begins logged in as STAFF on the app list.
     */
    private fun openMenu(name: String) {
        login(STAFF)
        phone.click("tv_app")
        phone.click(name)
    }

    /**
     * Returns the meter rows as the adapter of the MeterReadingActivity holds them.
     */
    private fun meters() = phone.activity(MeterReadingActivity::class.java).adapter.data

    /** The reading field of the meter with this property code. */
    private fun readingOf(code: String): EditText {
        // Climbs from the code's view to the first ancestor that holds et_reading; the code must
        // be shown on screen.
        var row = phone.findText(code)!!.parent as ViewGroup
        while (row.findViewById<EditText>(R.id.et_reading) == null) row = row.parent as ViewGroup
        return row.findViewById(R.id.et_reading)!!
    }

    /** A finger on the key of the meter-reading keyboard that shows this label. */
    private fun press(label: String) {
        val keyboard = phone.find("keyboard_view") as KeyboardView
        // first throws if no key carries the label.
        val key = keyboard.keyboard.keys.first { it.label == label }
        // Key coordinates are relative to the keyboard's content, so the padding is added to hit
        // the key's centre in view coordinates.
        val x = keyboard.paddingLeft + key.x + key.width / 2f
        val y = keyboard.paddingTop + key.y + key.height / 2f
        val t = SystemClock.uptimeMillis()
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // UP comes 50 ms after DOWN at the same point, so the keyboard reads the pair as a tap on
        // that key.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        phone.settle()
    }

    @Test
    fun readsMetersOnItsKeyboardAndTheReadingIsKept() {
        openMenu("抄表")
        phone.activity(MeterReadingActivity::class.java)
        assertEquals("4", text("tv_meter"))
        assertEquals("2", text("tv_month_amount"))
        assertEquals(listOf("A1-01", "A1-02", "A1-03", "A2-01"), meters().map { it.proCode })
        phone.click("rl_device_type")
        phone.click("电表")
        // Choosing 电表 leaves only the A1 meters, because A2-01 is of another type.
        assertEquals(listOf("A1-01", "A1-02", "A1-03"), meters().map { it.proCode })

        phone.tap(readingOf("A1-01"))
        "1250".forEach { press(it.toString()) }
        assertEquals("1250", readingOf("A1-01").text.toString())
        assertTrue(phone.findText("用量：50.00") != null)
        // 下一个 saves this meter and moves focus to the next field; 收起 then hides the keyboard.
        press("下一个")
        assertEquals("保存成功", toast())
        assertTrue(readingOf("A1-02").isFocused)
        press("收起")
        assertNull(phone.find("keyboard_view"))

        // Read again later, the meter shows the reading saved for the day.
        phone.back()
        phone.click("抄表")
        assertEquals("1250", readingOf("A1-01").text.toString())
        assertEquals("", readingOf("A1-02").text.toString())
        // The month's read count has risen from 2 to 3.
        assertEquals("3", text("tv_month_amount"))
        // It is among this month's reading records.
        phone.click("抄表记录")
        assertTrue(phone.findText("本次：1250") != null)
    }

    @Test
    fun aReadingBelowTheLastIsSavedOnlyOnceConfirmed() {
        openMenu("抄表")
        phone.tap(readingOf("A2-01"))
        "900".forEach { press(it.toString()) }
        // Past the maximum: (99999 - 1500) + 900
        assertTrue(phone.findText("用量：99399.00") != null)
        press("上一个")
        // Saving a reading lower than the last one first asks for confirmation, and the reading is
        // saved only after 确定.
        assertEquals("本次读数小于上次读数，对应的设备会被视为已走完最大读数，将重新开始计数！确定保存抄表数据？", text("tv_content"))
        phone.click("确定")
        assertEquals("保存成功", toast())
        phone.back()
        phone.click("抄表")
        assertEquals("900", readingOf("A2-01").text.toString())
    }

    @Test
    fun readingRecordsWithFilterAndSearch() {
        openMenu("抄表")
        phone.click("抄表记录")
        val records = phone.activity(MeterReadingRecordActivity::class.java)
        // This month's: the meters read today (and any a test before read), not those of April 2024.
        assertTrue(records.adapter.data.map { it.proCode }.containsAll(listOf("A1-03", "A2-01")))
        assertTrue("A1-02" !in records.adapter.data.map { it.proCode })
        phone.click("tv_filter")
        phone.click("view_type")
        phone.click("水表")
        assertEquals("水表", text("tv_type"))
        phone.click("tv_confirm")
        // The water meter filter leaves only A2-01, and one of its records shows 1500 as the
        // current reading.
        assertEquals(setOf("A2-01"), records.adapter.data.map { it.proCode }.toSet())
        assertTrue(phone.findText("本次：1500") != null)

        phone.click("tv_filter")
        // Reset and confirm clear the type filter before the search narrows the list by code.
        phone.click("tv_reset")
        phone.click("tv_confirm")
        phone.type("et_search", "A1-03")
        Thread.sleep(700)
        phone.settle()
        assertEquals(listOf("A1-03"), records.adapter.data.map { it.proCode })
        phone.click("tv_time_des")
        phone.click("上月")
        // Last month holds no record for A1-03.
        assertEquals(emptyList<String>(), records.adapter.data.map { it.proCode })
    }

    @Test
    fun electricityUsageListDetailCheckAndBatchCheck() {
        openMenu("用电统计")
        val usage = phone.activity(ElectricityActivity::class.java)
        assertEquals(listOf("C1-24档口表1", "C1-24档口表2", "C1-24档口表3"), usage.adapter.data.map { it.name })
        phone.click("tv_type_3")
        assertEquals(listOf("C1-24档口表3"), usage.adapter.data.map { it.name })

        phone.click("tv_detail")
        phone.activity(DetailActivity::class.java)
        phone.back()
        phone.click("tv_check")
        phone.click("tv_random")
        // The random button fills in an amount between 100 and 999.
        assertTrue(text("etv_amount").toInt() in 100..999)
        phone.click("tv_cancel")

        phone.click("批量抄表")
        val batch = phone.activity(BatchCheckActivity::class.java)
        assertEquals("共10条抄表数据", text("tv_total"))
        phone.click("view_check")
        // The batch check fills in every row, each with an amount between 100 and 199.
        assertTrue(batch.adapter.data.all { it.amount!!.toInt() in 100..199 })
        phone.click("tv_confirm")
        // Confirming returns to the usage list.
        assertTrue(phone.top is ElectricityActivity)

        phone.click("筛选")
        phone.click("tv_confirm")
        assertTrue(phone.top is ElectricityActivity)
    }
}
