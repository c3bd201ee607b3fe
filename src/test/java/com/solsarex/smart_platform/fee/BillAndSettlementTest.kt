/*
 * Drives the bill list, central settlement and the entry form's fee screens through AppTest's
 * `phone`, always after logging in as STAFF. Each test clicks by id or visible text, uses
 * phone.activity to check which screen is in front, and reads results back through the two private
 * helpers. The last test depends on its order of steps: the modified batch fee and the chosen
 * other fee both feed the total shown on the entry form.
 */
package com.solsarex.smart_platform.fee

import android.widget.TextView
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.bill.BillDetailActivity
import com.solsarex.smart_platform.ui.module.bill.BillFilterActivity
import com.solsarex.smart_platform.ui.module.central_settlement.OrderDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.EnterRegistActivity
import com.solsarex.smart_platform.ui.module.fee.ModifyFeeActivity
import com.solsarex.smart_platform.ui.module.fee.OtherFeeEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Bills and central settlement (the first commit's demo data), and the entry form's fee screens. */
class BillAndSettlementTest : AppTest() {

    /**
     * The cast makes a missing id or a non-text view fail with an exception rather than an
     * assertion message.
     */
    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    /**
     * Accepts an entry equal to the text or one that starts with it followed by two spaces and
     * "#", so rows carrying such a suffix still match.
     */
    private fun shows(text: String) = phone.texts().any { it.startsWith("$text  #") || it == text }

    @Test
    fun billsListFilterAndDetail() {
        login(STAFF)
        // The bill and settlement modules are reached from the apps entry on home, then by their
        // labels.
        phone.click("tv_app")
        phone.click("账单管理")
        assertTrue(shows("8月份水费") && shows("逾期2天"))
        phone.click("筛选")
        // Only checks that the filter screen came to the front before going back to the list.
        phone.activity(BillFilterActivity::class.java)
        phone.back()
        phone.click("8月份水费")
        phone.activity(BillDetailActivity::class.java)
        assertEquals("¥50", text("tv_amount"))
        assertEquals("逾期2天", text("tv_delay"))
    }

    @Test
    fun settlementMonitorSearchDetailCancelAuthorise() {
        login(STAFF)
        phone.click("tv_app")
        phone.click("集中结算")
        assertTrue(shows("XS202307020000001"))
        // A partial order number narrows the list, so the first order must drop out.
        phone.type("et_search", "0000002")
        assertFalse(shows("XS202307020000001"))
        phone.click("XS202307020000002")
        phone.activity(OrderDetailActivity::class.java)
        assertEquals("销售单号：XS202307020000002", text("tv_order_no"))
        // Confirm and then the dialog's complete authorise the order; afterwards the whole
        // operator bar is hidden, which is checked on the container itself.
        phone.click("tv_confirm")
        phone.click("tv_complete")
        assertEquals(android.view.View.GONE, phone.activity(OrderDetailActivity::class.java)
            .findViewById<android.view.View>(com.solsarex.smart_platform.R.id.ll_operator).visibility)
        phone.back()
        // Clicks the first cancel button found on the list and confirms it in the dialog.
        phone.click("tv_cancel")
        phone.click("tv_complete")
        // The row left its cancel button (the 交易异常 tab holds its own copy of the order).
        assertEquals(1, phone.texts().count { it.startsWith("取消交易") })
        // The search box belongs to the 称头监控 tab and carries a hint of its own.
        phone.click("称头监控")
        assertEquals("搜索编号/名称", (phone.find("et_search") as TextView).hint.toString())
    }

    @Test
    fun modifiesFeesAndEditsOtherFeesOfAnEntry() {
        val home = login(STAFF)
        // Opens the entry form directly with type 2 and an entry number instead of going through
        // menus; settle lets it load before it is read.
        EnterRegistActivity.start(home, 2, "JC202405200034")
        phone.settle()
        assertEquals("¥60.00", text("tv_batch_amount"))
        phone.click("tv_modify_fee")
        phone.activity(ModifyFeeActivity::class.java)
        phone.type("edit_amount", "45")
        phone.click("tv_confirm")
        // The modified fee replaces the batch amount, so 60 becomes 45.
        assertEquals("¥45.00", text("tv_batch_amount"))
        phone.click("rl_other_fee")
        phone.activity(OtherFeeEditActivity::class.java)
        phone.click("container_fee_type")
        phone.click("停车费")
        phone.type("edit_amount", "5")
        phone.click("tv_confirm")
        assertTrue(phone.top is EnterRegistActivity)
        assertEquals("¥5.00", text("tv_other_fee"))
        // The total is the batch fee plus the other fees: 45 + 5 = 50.
        assertEquals("¥50.00", text("tv_total_fee"))
    }
}
