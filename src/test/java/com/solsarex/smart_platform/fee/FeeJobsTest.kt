/*
 * Tests the entry fee list and the collect, print, write-off, revoke and refund flows reached from
 * it. openFees logs in, connects the test printer and clears what it printed, so each test's
 * printer checks see only its own output. The list's tab fragments are read by reflection from the
 * activity; plates reads a tab's adapter data, while row scrolls that tab's RecyclerView to the
 * plate and walks up to the row view, which tapIn then searches for a button. printed polls
 * because the printer runs on its own thread.
 */
package com.solsarex.smart_platform.fee

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.fee.CashierActivity
import com.solsarex.smart_platform.ui.module.fee.FeeCheckActivity
import com.solsarex.smart_platform.ui.module.fee.FeeFragment
import com.solsarex.smart_platform.ui.module.fee.FeeRecordListActivity
import com.solsarex.smart_platform.ui.module.fee.RefundActivity
import com.solsarex.smart_platform.ui.module.fee.RefundRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import woyou.aidlservice.jiuiv5.PrinterService

/** Entry fees from the "进场收费" list: records, printing, collecting, revoking, refunds. */
class FeeJobsTest : AppTest() {

    private fun openFees() {
        login(STAFF)
        phone.connectPrinter()
        // Cleared after connecting and before any click, so text left from earlier tests cannot
        // satisfy printed().
        PrinterService.clearPrinted()
        phone.click("进场收费")
    }

    /** The list's tabs in order: 全部, 待缴费, 部分缴费, 已缴费, 待核销, 已核销. */
    @Suppress("UNCHECKED_CAST")
    private fun page(i: Int): FeeFragment = (FeeRecordListActivity::class.java.getDeclaredField("fragmentList")
        .apply { isAccessible = true }.get(phone.activity(FeeRecordListActivity::class.java)) as List<FeeFragment>)[i]

    /**
     * Reads the adapter's data, so it also covers rows that are not laid out on screen.
     */
    private fun plates(i: Int) = page(i).adapter.data.map { it.carNumber }

    /** The row of the first tab that shows this plate. */
    private fun row(plate: String, tab: Int = 0): View {
        val list = withType(page(tab).requireView())
        // Scrolling first makes the plate's row bound; if no view shows the plate, the
        // AssertionError lists the tab's plates.
        list.scrollToPosition(plates(tab).indexOf(plate))
        phone.settle()
        var v: View = withText(list, plate) ?: throw AssertionError("no row $plate: ${plates(tab)}")
        // Climbs from the matching text view until its parent is the list, so v ends as the whole
        // row item.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * Depth-first search returning the first TextView whose text matches exactly, or null.
     */
    private fun withText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) withText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Returns v itself when it is a list; otherwise it searches child groups depth-first,
     * runCatching turning branches without a list into null. When no branch has one,
     * firstNotNullOf throws.
     */
    private fun withType(v: View): RecyclerView = v as? RecyclerView
        ?: (0 until (v as android.view.ViewGroup).childCount).firstNotNullOf { i -> (v.getChildAt(i) as? android.view.ViewGroup)?.let { runCatching { withType(it) }.getOrNull() } }

    /** The printer works on its own thread: waits until it got this text. */
    private fun printed(text: String): String {
        // Polls every 50 ms for up to 5 s; on timeout it still returns what was printed, so the
        // caller's assertion fails and shows it.
        val end = System.currentTimeMillis() + 5000
        while (!PrinterService.getPrintedText().contains(text) && System.currentTimeMillis() < end) Thread.sleep(50)
        return PrinterService.getPrintedText()
    }

    /**
     * Looks the id up inside the row only, so the button belongs to that plate's record.
     */
    private fun tapIn(row: View, id: Int) = phone.click(row.findViewById<View>(id))

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun recordsByStateSearchAndFilter() {
        openFees()
        assertTrue(plates(0).containsAll(listOf("苏E88990", "京C11223")))
        // By the tab order, 苏E88990 is partly paid and 京C11223 fully paid.
        assertTrue("苏E88990" in plates(2) && "京C11223" !in plates(2))
        assertTrue("京C11223" in plates(3) && "苏E88990" !in plates(3))

        phone.type("et_search", "苏E")
        // Lets 1000 ms pass so the search applies before the list is read.
        phone.pass(1000)
        assertEquals(listOf("苏E88990"), plates(0))
        // Clearing the search restores the full list before the filter is tried.
        phone.type("et_search", "")
        phone.pass(1000)

        phone.click("筛选")
        phone.click("view_car_type")
        phone.click("小型面包车")
        assertEquals("小型面包车", (phone.find("tv_car_type_name") as TextView).text.toString())
        phone.click("view_fee_type")
        phone.click("进场费")
        phone.click("tv_confirm")
        // Car type and fee type together leave a single record.
        assertEquals(listOf("京C11223"), plates(0))
        assertEquals("查询到1条包含进场费的单据", (page(0).requireView().findViewById<TextView>(R.id.tv_fee_type)).text.toString())

        // Amounts compare as numbers: 90 is below 100.
        phone.click("筛选")
        // Reset drops the car and fee type chosen earlier, so only the minimum amount applies.
        phone.click("tv_reset")
        phone.type("edit_min", "100")
        phone.click("tv_confirm")
        assertTrue("苏A13579" in plates(0) && "苏E88990" !in plates(0))
    }

    @Test
    fun printsReceiptOfPaidAndNoticeOfUnpaid() {
        openFees()
        // On a paid row the print button prints a receipt with payment method and amount; on the
        // unpaid row below, only the plate is checked.
        tapIn(row("鲁K86420"), R.id.tv_prepayment)
        assertTrue(printed("鲁K86420").contains("现金 60"))
        // Cleared between the two prints so the second check sees only the second output.
        PrinterService.clearPrinted()
        tapIn(row("鲁G54321"), R.id.tv_prepayment)
        assertTrue(printed("鲁G54321").contains("鲁G54321"))
    }

    @Test
    fun collectsByAccountThenShowsPaidAndPrints() {
        openFees()
        tapIn(row("鲁G54321"), R.id.tv_collect)
        phone.activity(FeeCheckActivity::class.java)
        phone.click("tv_confirm")
        phone.activity(CashierActivity::class.java)
        phone.click("tv_confirm")
        // The cashier refuses to confirm until an account is chosen.
        assertEquals("请选择收款账户", toast())
        phone.click("ll_account")
        phone.click("现金")
        phone.click("tv_confirm")
        assertTrue(phone.findText("缴费成功") != null)
        val receipt = printed("鲁G54321")
        // The receipt is the assertion message, so a failure shows what was printed.
        assertTrue(receipt, receipt.contains("鲁G54321") && receipt.contains("70.00"))
        phone.click("继续收费")
        // The paid tab is refreshed explicitly before its row is read.
        page(3).refresh()
        phone.settle()
        assertEquals("已缴费", row("鲁G54321", 3).findViewById<TextView>(R.id.tv_pay_status).text.toString())
    }

    @Test
    fun collectsByQrCodePollingUntilPaid() {
        openFees()
        tapIn(row("苏A13579"), R.id.tv_collect)
        phone.click("tv_confirm")
        phone.click("扫码支付")
        phone.click("tv_confirm")
        assertTrue(phone.findText("110.00") != null)
        // Advances 3500 ms so the app's payment polling reports the QR payment as paid.
        phone.pass(3500)
        assertTrue(phone.findText("缴费成功") != null)
        assertTrue(printed("苏A13579").contains("扫码支付 110"))
    }

    @Test
    fun zeroAmountIsWrittenOff() {
        openFees()
        val r = row("皖K20000")
        // A zero-amount entry waits for write-off; collecting and confirming writes it off.
        assertEquals("待核销", r.findViewById<TextView>(R.id.tv_pay_status).text.toString())
        tapIn(r, R.id.tv_collect)
        phone.click("tv_complete")
        assertEquals("已核销", row("皖K20000").findViewById<TextView>(R.id.tv_pay_status).text.toString())
    }

    @Test
    fun revokesAnEntryWithAReason() {
        openFees()
        // On this row tv_print_bill_new leads to the revoke dialog, which needs a reason.
        tapIn(row("鲁F97531"), R.id.tv_print_bill_new)
        phone.type("edit", "收费错误")
        phone.click("确定撤销")
        assertEquals("操作成功", toast())
        // After revoking, the entry is back to unpaid.
        assertEquals("待缴费", row("鲁F97531").findViewById<TextView>(R.id.tv_pay_status).text.toString())
    }

    @Test
    fun refundsAnEntryFeeThenCancelsTheRefund() {
        openFees()
        phone.click(row("京C11223"))
        phone.activity(VehicleDetailActivity::class.java)
        phone.click("tv_refund")
        phone.activity(RefundActivity::class.java)
        // Three tries in turn: no amount, an amount over the refundable one, then a valid 20 with
        // account and reason.
        phone.click("tv_refund")
        phone.click("确定")
        assertEquals("请至少输入一个退款条目", toast())
        phone.type("etv_amount", "200")
        phone.click("tv_refund")
        phone.click("确定")
        assertEquals("实退金额不能大于可退金额", toast())
        phone.type("etv_amount", "20")
        phone.click("view_account")
        phone.click("现金")
        phone.type("etv_refund_reason", "多收费用")
        phone.click("tv_refund")
        phone.click("确定")
        assertEquals("退款成功", toast())
        // A successful refund returns to the vehicle detail.
        phone.activity(VehicleDetailActivity::class.java)

        phone.click("view_refund_record")
        phone.activity(RefundRecordActivity::class.java)
        phone.click("已退款")
        assertTrue(phone.findText("多收费用") != null)
        assertTrue(phone.findText("小计：¥20.00") != null)
        // Cancel on the refunded record and the dialog's complete undo the refund.
        phone.click("tv_cancel")
        phone.click("tv_complete")
        assertEquals("撤销成功", toast())
    }
}
