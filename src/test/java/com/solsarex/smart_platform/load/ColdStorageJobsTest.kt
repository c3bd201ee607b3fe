/*
 * Logs in as the cold storage role and checks the figures and lists its screens read against the
 * seeded orders LK01 to LK06. The helpers reach into the live activities. home() and tab() pull
 * fragments from the fragment manager and read their adapters, and tabs() collects the codes of
 * all five order tabs at once, so a direction switch or a filter is compared in one assertion.
 * tickRegion() taps a region checkbox by its label. Each test moves from the home screen through
 * the list, filter and detail screens in the order a user would, so later steps rely on the screen
 * the earlier ones left on top.
 */
package com.solsarex.smart_platform.load

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageDetailActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.module.cold_storage.HomeFragment
import com.solsarex.smart_platform.ui.module.cold_storage.OrderFilterActivity
import com.solsarex.smart_platform.ui.module.cold_storage.OrderFragment
import com.solsarex.smart_platform.ui.module.cold_storage.OrderListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar

/** Cold storage (role 5), what it reads: the to-do home, the order lists and detail, the statistics. */
class ColdStorageJobsTest : AppTest() {

    /**
     * Reads the text of the view found by this id; a view that is not a TextView fails the cast.
     */
    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    /**
     * single() fails unless exactly one HomeFragment is attached, so the home screen must be
     * showing.
     */
    private fun home(): HomeFragment = phone.activity(ColdStorageMainActivity::class.java)
        .supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    /**
     * i is a position among the attached OrderFragments, taken as the tab order listed for tabs();
     * an index past the attached fragments throws.
     */
    private fun tab(i: Int): OrderFragment = phone.activity(OrderListActivity::class.java)
        .supportFragmentManager.fragments.filterIsInstance<OrderFragment>()[i]

    /** The order codes of each tab: 全部, 待指派, 待完成, 已完成, 已取消. */
    private fun tabs() = (0..4).map { i -> tab(i).adapter.data.map { it.code } }

    /** Ticks the region of this name in the region picker, as a finger does. */
    private fun tickRegion(name: String) {
        // Climbs from the label's view through its parents until one holds a checkbox, then taps
        // the first checkbox in that group. The label must be on screen and some ancestor must
        // hold a checkbox; otherwise the !! or the cast throws.
        var row = phone.findText(name)!!.parent as ViewGroup
        while (row.findViewById<CheckBox>(R.id.checkbox) == null) row = row.parent as ViewGroup
        phone.tap(row.findViewById<CheckBox>(R.id.checkbox)!!)
    }

    @Test
    fun homeShowsTheToDoFiguresAndTheOrdersToAssignOrToComplete() {
        login(COLD)
        assertEquals("6", text("tv_today_order_count"))
        assertEquals("2", text("tv_to_assign_order_count"))
        assertEquals("2", text("tv_to_complete_order_count"))
        assertEquals("待指派订单(2)", text("tv_state1"))
        // The to-assign list holds LK01 and LK04, which matches the count of 2 shown above it.
        assertEquals(listOf("LK01", "LK04"), home().adapter.data.map { it.code })
        assertEquals("指派配送员", text("tv_appointment_deliver"))

        phone.click("ll_state2")
        assertEquals(listOf("LK02", "LK05"), home().adapter.data.map { it.code })
        // Keeps the entries of texts() that end with the tv_regist id and cuts each one before its
        // two-space separator, which leaves only the label of each row's register button.
        assertEquals(listOf("登记入库", "登记出库"), phone.texts().filter { it.endsWith("#tv_regist") }.map { it.substringBefore("  #") })
        assertNull(phone.find("tv_appointment_deliver"))

        phone.click("B1冻品区 LK02")
        phone.activity(ColdStorageDetailActivity::class.java)
        assertEquals("入库单详情", text("toolbar_title"))
        assertEquals("待完成", text("tv_state"))
        assertEquals("已预约${SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)} 11:00:00入库", text("tv_appointment_time"))
        assertEquals("重新指派", text("tv_appoint"))
    }

    @Test
    fun ordersListByDirectionAndStateAndNarrowByFilter() {
        login(COLD)
        phone.click("tv_order_list")
        // Before tv_exit, the tabs hold LK01 to LK03, each in exactly one state tab, with none
        // cancelled. After it, they hold LK04 to LK06.
        assertEquals(listOf(listOf("LK01", "LK02", "LK03"), listOf("LK01"), listOf("LK02"), listOf("LK03"), listOf()), tabs())
        phone.click("tv_exit")
        assertEquals(listOf(listOf("LK04", "LK05", "LK06"), listOf("LK04"), listOf("LK05"), listOf(), listOf("LK06")), tabs())

        phone.click("tv_filter")
        phone.activity(OrderFilterActivity::class.java)
        phone.click("view_stall")
        tickRegion("A2水果区")
        phone.click("tv_ok")
        assertEquals("A2水果区", text("tv_stall_name"))
        phone.click("tv_confirm")
        // Among these orders, only LK04 lies in A2水果区, and it is still waiting to be assigned.
        assertEquals(listOf(listOf("LK04"), listOf("LK04"), listOf(), listOf(), listOf()), tabs())

        phone.click("tv_enter")
        phone.click("tv_filter")
        phone.click("view_stall")
        tickRegion("A2水果区") // untick
        tickRegion("B1冻品区")
        phone.click("tv_ok")
        phone.click("view_pay_state")
        phone.click("待缴费")
        assertEquals("待缴费", text("tv_pay_state"))
        phone.click("tv_confirm")
        // The region and the pay state combine: unpaid orders in B1冻品区 leave only LK02, and paid
        // ones leave only LK03.
        assertEquals(listOf(listOf("LK02"), listOf(), listOf("LK02"), listOf(), listOf()), tabs())
        phone.click("tv_filter")
        phone.click("view_pay_state")
        phone.click("已缴费")
        phone.click("tv_confirm")
        assertEquals(listOf(listOf("LK03"), listOf(), listOf(), listOf("LK03"), listOf()), tabs())

        phone.click("B1冻品区 LK03")
        phone.activity(ColdStorageDetailActivity::class.java)
        assertEquals("已完成", text("tv_state"))
        assertEquals("入库仓: 1号冷库A01库位", text("tv_warehouse"))
        assertEquals("搬运费", text("tv_service"))
        assertEquals("修改单据", text("tv_modify"))
        assertNull(phone.find("ll_operator"))
    }

    @Test
    fun courierFeeStatisticsByMonthOpenTheOrdersOfADay() {
        login(COLD)
        phone.click("统计")
        // Formats with the default locale at call time. For 上月, Calendar's month arithmetic rolls
        // back into December of the previous year when the current month is January.
        val month = SimpleDateFormat("yyyy年MM月")
        assertEquals(month.format(Calendar.getInstance().time), text("tv_month"))
        // Today's completed record: 20 packages stored, its service 20.
        assertEquals("20", text("tv_in_package"))
        assertEquals("20", text("tv_amount"))
        phone.click("上月")
        assertEquals(month.format(Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time), text("tv_month"))
        assertEquals("0", text("tv_in_package"))

        phone.click("本月")
        val day = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
        // Tapping today's date opens the order list, with every one of its five tabs limited to
        // that single day.
        phone.click(day)
        phone.activity(OrderListActivity::class.java)
        assertTrue((0..4).all { tab(it).mSearchParam.startDate == day && tab(it).mSearchParam.endDate == day })
    }
}
