/*
 * Exercises the staff home reached through staffHome: dashboard figures and to-do counts, every
 * all-apps route, the workbench editor, going on and off duty, messages, and code scanning. Tests
 * click and read views by id or text through phone and call close after each opened screen.
 * Several tests log in again to check that the server kept a change. The private helpers at the
 * end find a list item by its tv_title, scrolling the RecyclerView when needed. They also list the
 * titles laid out and replay a long-press drag with raw touch events.
 */
package com.solsarex.smart_platform.shell

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.ui.MainLoadActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageDetailActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.module.load.LoadDetailActivity
import com.solsarex.smart_platform.ui.module.repair.RepairDetailActivity
import com.solsarex.smart_platform.ui.module.agreement.AgreementListActivity
import com.solsarex.smart_platform.ui.module.agreement.approval.ManageListActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceDetailActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceListActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceReceiveActivity
import com.solsarex.smart_platform.ui.module.allowance.Apply4SSubsidiesActivity
import com.solsarex.smart_platform.ui.module.allowance.Apply4SubsidiesActivity
import com.solsarex.smart_platform.ui.module.bill.BillListActivity
import com.solsarex.smart_platform.ui.module.central_settlement.CentralSettlementMonitorActivity
import com.solsarex.smart_platform.ui.module.electricity.ElectricityActivity
import com.solsarex.smart_platform.ui.module.electricity.MeterReadingActivity
import com.solsarex.smart_platform.ui.module.enter_register.EnterRegistActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleListActivity
import com.solsarex.smart_platform.ui.module.fee.FeeRecordListActivity
import com.solsarex.smart_platform.ui.module.inspection.InspectionListActivity
import com.solsarex.smart_platform.ui.module.repair.RepairRecordList
import com.solsarex.smart_platform.ui.module.scan.ScanActivity
import com.solsarex.smart_platform.ui.module.statistics.StatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The staff home: dashboard, menus and their routes, the workbench, duty, scanning a code. */
class ShellHomeTest : ShellTest() {

    @Test
    fun dashboardShowsFiguresAndEachPlanOpensItsList() {
        staffHome()
        // Today's entries, counted by the server: the eight delivered and those purchased (another
        // test of this class may register one).
        assertEquals("送货车辆 8", text("tv_two"))
        // tv_one is the total, so it must equal the eight deliveries plus the purchase count
        // parsed from tv_three; with 采购车辆 3 it must read 11. Parsing the count keeps the check
        // true whatever purchases another test registered.
        assertEquals(8 + text("tv_three").removePrefix("采购车辆 ").toInt(), text("tv_one").toInt())
        // The switch moves from today's figures to the month's; the label changes while the
        // delivered count stays 8.
        phone.click("img_switch")
        assertEquals("本月进场车辆", text("tv_name"))
        assertEquals("送货车辆 8", text("tv_two"))
        // The eye button hides the figure behind asterisks. It toggles, so the next press shows it
        // again.
        phone.click("img_see")
        assertEquals("****", text("tv_one"))
        // The second figure page: the trade volume, of the month as switched.
        phone.click("img_see")
        (phone.find("view_pager_data") as ViewPager).currentItem = 1
        phone.settle()
        assertEquals("本月交易量(吨)", text("tv_name"))

        // linkedMapOf keeps insertion order, and the list of expected counts below follows that
        // order position by position.
        val plans = linkedMapOf(
            "待审核车辆" to VehicleListActivity::class.java, "待收费" to FeeRecordListActivity::class.java,
            "待处理报修" to RepairRecordList::class.java, "待缴账单" to BillListActivity::class.java,
            "逾期账单" to BillListActivity::class.java, "待生效合同" to AgreementListActivity::class.java)
        // Each to-do counts what its list shows (the bills are the app's own samples).
        assertEquals(listOf("4", "4", "1", "4", "1", "1"),
            plans.keys.map { row("rv_single_plan", it).findViewById<android.widget.TextView>(com.solsarex.smart_platform.R.id.tv_num).text.toString() })
        // Both bill to-dos open BillListActivity. The name is the assertion message, so a failure
        // says which to-do went wrong.
        for ((name, screen) in plans) {
            phone.click(name)
            assertEquals(name, screen, phone.top.javaClass)
            close()
        }
        // Back from the to-dos, the reloaded figure pages follow the eye.
        phone.click("img_see")
        assertEquals("****", text("tv_one"))
        // A workbench item of the home opens its screen.
        phone.click("报事报修")
        // The workbench item opens the same list as the repair to-do.
        assertEquals(RepairRecordList::class.java, phone.top.javaClass)
    }

    /** Every menu id MainActivity.appClick lists, tapped in the all-apps tab, opens its screen. */
    @Test
    fun allAppsListEveryMenuAndEachOpensItsScreen() {
        staffHome()
        phone.click("应用")
        val routes = linkedMapOf(
            "进场登记" to EnterRegistActivity::class.java, "进场记录" to VehicleListActivity::class.java,
            "进场收费" to FeeRecordListActivity::class.java, "采购登记" to Apply4SubsidiesActivity::class.java,
            "采购补贴" to AllowanceListActivity::class.java, "小额补贴" to Apply4SSubsidiesActivity::class.java,
            "小额补贴记录" to AllowanceListActivity::class.java, "补贴发放" to AllowanceReceiveActivity::class.java,
            "报事报修" to RepairRecordList::class.java, "数据统计" to StatisticsActivity::class.java,
            "用电统计" to ElectricityActivity::class.java, "合同管理" to AgreementListActivity::class.java,
            "账单管理" to BillListActivity::class.java, "巡检管理" to InspectionListActivity::class.java,
            "抄表" to MeterReadingActivity::class.java, "电子合同" to ManageListActivity::class.java,
            "集中结算" to CentralSettlementMonitorActivity::class.java)
        // The adapter's count must equal the map's 17 routes, so a menu added or removed fails
        // here before any route is tapped.
        assertEquals(routes.size, (phone.find("rv") as RecyclerView).adapter!!.itemCount)
        for ((name, screen) in routes) {
            // item scrolls the list first, so entries below the first screen can be tapped too.
            phone.click(item("rv", name))
            assertEquals(name, screen, phone.top.javaClass)
            close()
        }
    }

    @Test
    fun workbenchEditAddsRemovesReordersAndTheHomeShowsIt() {
        staffHome()
        phone.click("img_edit")
        // The same tv_delete view drops 抄表 from the workbench list rv_common and brings 用电统计 in
        // from the full list rv. The expected order lacks 抄表 and ends with 用电统计.
        phone.click(item("rv_common", "抄表").findViewById<View>(com.solsarex.smart_platform.R.id.tv_delete))
        phone.click(item("rv", "用电统计").findViewById<View>(com.solsarex.smart_platform.R.id.tv_delete))
        // Dragging 合同管理 onto 进场登记 moves it to the front.
        drag(item("rv_common", "合同管理"), item("rv_common", "进场登记"))
        assertEquals(listOf("合同管理", "进场登记", "进场记录", "进场收费", "报事报修", "电子合同", "巡检管理", "用电统计"),
            titles("rv_common"))
        phone.click("完成")
        assertEquals("设置成功", toast())
        // After saving, the home's rv_single must show exactly the order set in the editor.
        assertEquals(listOf("合同管理", "进场登记", "进场记录", "进场收费", "报事报修", "电子合同", "巡检管理", "用电统计"),
            titles("rv_single"))
    }

    @Test
    fun onAndOffDutyFromTheHomeButtonAndTheAskToStartWork() {
        staffHome()
        // tv_state shows the action the button will take. 下班 means the user is on duty, and after
        // pressing it the label reads 上班.
        assertEquals("下班", text("tv_state"))
        phone.click("view_state")
        assertEquals("下班成功", toast())
        assertEquals("上班", text("tv_state"))
        // Kept by the server: the next login shows the user off duty.
        phone.back()
        staffHome()
        assertEquals("上班", text("tv_state"))
        phone.click("view_state")
        assertEquals("上班成功", toast())
        assertEquals("下班", text("tv_state"))
        // This press ends work again, leaving the user off duty for the purchase below.
        phone.click("view_state")

        // Off duty, registering a purchase is refused (409) with the offer to start work.
        phone.click("应用")
        phone.click("采购登记")
        phone.click("btn_plat")
        // The first tv_ok is refused while off duty and offers 立即上班. After starting work, the same
        // tv_ok succeeds.
        phone.click("tv_ok")
        phone.click("立即上班")
        assertEquals("上班成功", toast())
        phone.click("tv_ok")
        assertEquals("登记成功", toast())
        assertEquals(AllowanceDetailActivity::class.java, phone.top.javaClass)
        close()
        phone.click("首页")
        // Back on the home, the user shows as on duty, because the dialog started work.
        assertEquals("下班", text("tv_state"))
    }

    @Test
    fun messagesOpenTheDetailOfTheirTypeAndAreMarkedRead() {
        staffHome()
        // Two unread at first. Each unread message opened lowers the badge by one, and at zero the
        // badge is no longer shown.
        assertEquals("2", text("tv_msg_num"))
        phone.click("消息")
        assertEquals(listOf("车辆待审核", "新的报修单", "待收费提醒", "车辆待登记"), messageTitles())
        assertEquals(2, shown("v_unread"))
        assertEquals(1, shown("tv_end_unread"))
        phone.click("车辆待审核")
        assertEquals(VehicleDetailActivity::class.java, phone.top.javaClass)
        // The message's order number reaches the detail screen through its intent.
        assertEquals("JC202405200002", phone.top.intent.getStringExtra("orderNo"))
        close()
        assertEquals("1", text("tv_msg_num"))
        phone.click("新的报修单")
        assertEquals(RepairDetailActivity::class.java, phone.top.javaClass)
        close()
        assertEquals(0, shown("tv_msg_num"))
        phone.click("待收费提醒")
        assertEquals(VehicleDetailActivity::class.java, phone.top.javaClass)
        // A fee reminder opens the same detail screen, flagged as coming from the fee record.
        assertTrue(phone.top.intent.getBooleanExtra("from_fee_record", false))
        close()
        // Read, as the server now tells the next login.
        phone.back()
        staffHome()
        phone.click("消息")
        assertEquals(0, shown("tv_end_unread"))
        assertEquals(0, shown("v_unread"))

        // The loading crew's and the cold store's messages.
        assertEquals(MainLoadActivity::class.java, login(LOADER).javaClass)
        phone.click("消息")
        phone.click("新的装卸订单")
        assertEquals(LoadDetailActivity::class.java, phone.top.javaClass)
        assertEquals(ColdStorageMainActivity::class.java, login(COLD).javaClass)
        phone.click("消息")
        phone.click("新的入库预约")
        assertEquals(ColdStorageDetailActivity::class.java, phone.top.javaClass)
    }

    /**
     * Takes the texts tagged with the id tv_project_code and keeps the part before two spaces and
     * #, which relies on the format of phone.texts.
     */
    private fun messageTitles() = phone.texts().filter { it.endsWith("#tv_project_code") }.map { it.substringBefore("  #") }

    @Test
    fun scanADocumentCodeOpensItsDetail() {
        staffHome()
        phone.click("img_scan")
        phone.click("tv_scan")
        assertEquals(ScanActivity::class.java, phone.top.javaClass)
        (phone.find("zxingview") as ZXingView).deliverScanResult("CG202405200002")
        phone.settle()
        assertEquals(AllowanceDetailActivity::class.java, phone.top.javaClass)
        assertTrue(phone.texts().any { it.contains("京C11223") })
        close()

        // Typed in, from the fee list's scan button.
        FeeRecordListActivity.start(phone.top, 1)
        phone.settle()
        phone.click("iv_scan")
        phone.click("tv_tab_input")
        phone.click("tv_confirm")
        // Confirming an empty code is refused.
        assertEquals("请输入进场编号", toast())
        phone.type("etv_code", "JC202405200004")
        phone.click("tv_confirm")
        assertEquals(VehicleDetailActivity::class.java, phone.top.javaClass)
        assertTrue(phone.texts().any { it.contains("京C11223") })
        close()

        phone.click("iv_scan")
        (phone.find("zxingview") as ZXingView).deliverScanResult("AB20240520")
        phone.settle()
        assertEquals("请扫描正确的单号！", toast())
        assertFalse(phone.top is ScanActivity)
    }

    /** The item of the list [rvId] that shows [label], scrolled into view. */
    private fun item(rvId: String, label: String): View {
        val rv = phone.find(rvId) as RecyclerView
        fun shownItem() = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { titleOf(it) == label }
        // The laid-out children are tried first, so a visible item needs no scrolling.
        shownItem()?.let { return it }
        // Otherwise the list scrolls one position at a time, settling after each so new children
        // get laid out, and the helper fails after the last position.
        for (p in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(p)
            phone.settle()
            shownItem()?.let { return it }
        }
        throw AssertionError("no \"$label\" in #$rvId")
    }

    /**
     * Null for children without a tv_title, so they never match a label.
     */
    private fun titleOf(v: View): String? =
        v.findViewById<android.widget.TextView>(com.solsarex.smart_platform.R.id.tv_title)?.text?.toString()

    private fun titles(rvId: String): List<String> {
        val rv = phone.find(rvId) as RecyclerView
        // Only the children laid out at present are listed, in view order.
        return (0 until rv.childCount).mapNotNull { titleOf(rv.getChildAt(it)) }
    }

    /** A long press on [from], then the finger moves onto [to] and lifts, as a drag to sort. */
    private fun drag(from: View, to: View) {
        // from must be a direct child of the RecyclerView.
        val rv = from.parent as RecyclerView
        val x0 = from.left + from.width / 2f
        val y0 = from.top + from.height / 2f
        // A little past the target's centre, so that the drag crosses its edge.
        val x1 = to.left + to.width / 2f + (to.left - from.left) * 0.2f
        // The overshoot is a fifth of the distance between the two items' edges. With from at top
        // 0 and to at top 300 and height 100, the drag ends at 350 + 60 = 410.
        val y1 = to.top + to.height / 2f + (to.top - from.top) * 0.2f
        fun touch(action: Int, x: Float, y: Float) {
            // Both downTime and metaState are 0. Each event comes from MotionEvent's pool, so it
            // is recycled after dispatch.
            val e = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0)
            rv.dispatchTouchEvent(e)
            e.recycle()
        }
        touch(android.view.MotionEvent.ACTION_DOWN, x0, y0)
        // The long click starts the drag while the finger is still down at the start point.
        from.performLongClick()
        // No time passes while the finger is down: the drag's auto-scroll repeats every frame.
        for (i in 1..10) touch(android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        touch(android.view.MotionEvent.ACTION_UP, x1, y1)
        // settle lets the adapter rebind the new order before titles are read.
        phone.settle()
    }
}
