/*
 * Checks the home, sign-in, order history and pushed-order screens against seeded orders, for the
 * loading role (LOADER) and the short-haul driver role (DRIVER). tabs() gathers the goods names of
 * the three history tabs, so a search or a filter is checked on all tabs in one assertion, and
 * tickRegion() ticks a region in the picker by its label. pushOrder() feeds the app a dispatched
 * order as a push message, and the two push tests then either accept it before its deadline or let
 * time run past it. Signing in adds a record, so the record test reads its time back from the list
 * rather than expecting a fixed one.
 */
package com.solsarex.smart_platform.load

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import cn.jpush.android.service.JPushMessageReceiver
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.MainLoadActivity
import com.solsarex.smart_platform.ui.module.load.LoadDetailActivity
import com.solsarex.smart_platform.ui.module.load.LoadFragment
import com.solsarex.smart_platform.ui.module.load.LoadListActivity
import com.solsarex.smart_platform.ui.module.load.SignRecordListActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Loading and short-haul crews (roles 2 and 3): home, sign-in, orders, a pushed order. */
class LoadJobsTest : AppTest() {

    /**
     * Returns null until a toast is shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    /**
     * i is a position among the attached LoadFragments, taken as the tab order; an index past them
     * throws.
     */
    private fun tab(i: Int): LoadFragment = phone.activity(LoadListActivity::class.java)
        .supportFragmentManager.fragments.filterIsInstance<LoadFragment>()[i]

    /** The goods of each tab: 全部, 待完成, 已完成. */
    private fun tabs() = (0..2).map { i -> tab(i).adapter.data.map { it.productName } }

    /** Ticks the region of this name in the region picker, as a finger does. */
    private fun tickRegion(name: String) {
        // Climbs from the label to the first ancestor that holds a checkbox and taps that
        // checkbox; the label must be on screen.
        var row = phone.findText(name)!!.parent as ViewGroup
        while (row.findViewById<CheckBox>(R.id.checkbox) == null) row = row.parent as ViewGroup
        phone.tap(row.findViewById<CheckBox>(R.id.checkbox)!!)
    }

    /** A dispatched order pushed to the driver, accepted until [stopAt]. */
    private fun pushOrder(orderId: String, stopAt: Long) {
        // The order fields go into a JSON object that is itself stored as a string under
        // orderInfo, beside the message type TOS1. Callers pass stopAt as an epoch time in
        // milliseconds: now plus a margin.
        val info = JSONObject().put("orderId", orderId).put("stallArea", "A1蔬菜区").put("contactName", "绿源蔬菜")
            .put("licensePlate", "鲁A12345").put("takeOrderStopTime", stopAt)
        val extra = JSONObject().put("type", "TOS1").put("orderInfo", info.toString()).toString()
        // Sends the payload as a broadcast built by customMessageIntent with an empty message,
        // then lets pending work run, so the dialog is up before the caller checks it.
        phone.app.sendBroadcast(JPushMessageReceiver.customMessageIntent(phone.app, "", extra))
        phone.settle()
    }

    @Test
    fun loaderHomeShowsHandlingFiguresAndItsOrdersOpenAsHandlingOrders() {
        login(LOADER)
        phone.activity(MainLoadActivity::class.java)
        assertEquals("2", text("tv_not_complete_count"))
        assertEquals("24.00", text("tv_tobe_collected_amount"))
        assertEquals("今日接单: 3", text("tv_today_count"))
        assertEquals("已收款金额: 0.00", text("tv_receive_amount"))
        // The count in the tab label matches tv_not_complete_count.
        assertEquals("待完成订单(2)", text("tv_no_pay_count"))
        // Role 2 has no shift to sign in to.
        assertNull(phone.find("ll_scheduling"))

        phone.click("商品: 萝卜")
        phone.activity(LoadDetailActivity::class.java)
        assertEquals("装卸单详情", text("toolbar_title"))
        assertEquals("待装卸", text("tv_state"))
        assertEquals("装卸完成", text("tv_confirm"))
        // The transfer type is the short-haul crew's choice only.
        assertNull(phone.find("ll_zy_type"))
    }

    @Test
    fun driverSignsInForTheShiftAndTheSignInIsRecorded() {
        login(DRIVER)
        assertEquals("我的班次(00:00 ~ 23:59)", text("tv_scheduling_title"))
        assertEquals("今日未签到", text("tv_sign_state"))

        phone.click("上班签到")
        assertEquals("签到成功", toast())
        // The state text starts with the sign-in time, so only its ending is fixed.
        assertTrue(text("tv_sign_state").endsWith("已签到"))
        assertNull(phone.find("tv_sign"))
        // Signed in, the order under way shows.
        assertEquals("田园鲜蔬/苏B67890", text("tv_car_number"))

        phone.click("签到记录")
        val records = phone.activity(SignRecordListActivity::class.java).adapter.data
        // Row 0 is the header of the current month, so row 1 is the newest record, which is the
        // sign-in just made.
        val signedAt = records[1].signRecord!!.signTime!!
        assertTrue(phone.findText("$signedAt 已签到") != null)
        assertEquals("早班 00:00 ~ 23:59", records[1].signRecord!!.let { "${it.shiftType} ${it.officeHours} ~ ${it.closingTime}" })
        // Grouped by month, newest first; only this driver's records.
        val month = signedAt.substring(0, 4) + "年" + signedAt.substring(5, 7) + "月"
        assertEquals(listOf(month, "2024年05月"), records.filter { it.isHeader }.map { it.title })
        // There are three records in all, across both months.
        assertEquals(3, records.count { !it.isHeader })
    }

    @Test
    fun ordersListByStateAndNarrowBySearchAndRegion() {
        login(DRIVER)
        phone.click("历史订单")
        assertEquals("短运历史", text("toolbar_title"))
        // All five goods appear in 全部 and are split by state between 待完成 and 已完成.
        assertEquals(listOf(listOf("白菜", "菠菜", "生菜", "土豆", "萝卜"), listOf("白菜", "菠菜", "萝卜"), listOf("生菜", "土豆")), tabs())
        // Made anew (as after a change of configuration), the screen's search and filter still
        // reach the tabs that it shows.
        phone.recreate()

        phone.type("et_search", "苏")
        Thread.sleep(700) // the search waits for typing to pause
        phone.settle()
        assertEquals(listOf(listOf("菠菜", "萝卜"), listOf("菠菜", "萝卜"), listOf()), tabs())
        // Clearing the search and waiting again restores the full lists before the region filter
        // is applied.
        phone.type("et_search", "")
        Thread.sleep(700)
        phone.settle()

        phone.click("筛选")
        phone.click("view_stall")
        tickRegion("A2水果区")
        phone.click("tv_ok")
        assertEquals("A2水果区", text("tv_stall_name"))
        phone.click("确定")
        // Only 土豆 and 萝卜 lie in A2水果区, and each stays in its own state tab.
        assertEquals(listOf(listOf("土豆", "萝卜"), listOf("萝卜"), listOf("土豆")), tabs())
    }

    @Test
    fun loaderNarrowsHistoryByPayState() {
        login(LOADER)
        phone.click("历史订单")
        phone.click("筛选")
        phone.click("view_pay_state")
        phone.click("已付款")
        assertEquals("已付款", text("tv_pay_state"))
        phone.click("确定")
        // Paid orders appear only among the completed ones, so 待完成 is empty.
        assertEquals(listOf(listOf("生菜", "土豆"), listOf(), listOf("生菜", "土豆")), tabs())
    }

    @Test
    fun loaderNarrowsHistoryToAMerchant() {
        login(LOADER)
        phone.click("历史订单")
        phone.click("筛选")
        phone.click("view_merchant")
        phone.click("鲜果坊")
        phone.click("确定")
        assertEquals(listOf(listOf("土豆"), listOf(), listOf("土豆")), tabs())
    }

    @Test
    fun driverAcceptsAPushedOrderInTime() {
        login(DRIVER)
        // A 30 s margin leaves ample time to tap accept.
        pushOrder("1", System.currentTimeMillis() + 30000)
        assertEquals("您有一笔待接短运单，请在有效时间内接单，逾期将重新分配！", text("tv_title"))
        assertEquals("鲁A12345", text("tv_car_number"))
        phone.click("tv_accept")
        assertEquals("接单成功", toast())
        phone.activity(LoadDetailActivity::class.java)
        assertEquals("短运单号: ZX202405200001", text("tv_order_no"))
        assertEquals("待短运", text("tv_state"))
    }

    @Test
    fun aPushedOrderNotAcceptedInTimeGoesAway() {
        login(DRIVER)
        // The deadline is 2.5 s ahead, so passing 3500 ms leaves the order 1 s overdue. By then
        // the dialog must be gone and the main screen back on top.
        pushOrder("1", System.currentTimeMillis() + 2500)
        assertTrue(phone.find("tv_accept") != null)
        phone.pass(3500)
        assertNull(phone.find("tv_accept"))
        assertTrue(phone.top is MainLoadActivity)
    }
}
