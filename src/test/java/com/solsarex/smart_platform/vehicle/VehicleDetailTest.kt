/*
 * Drives VehicleDetailActivity through the app's screens for fixed entry numbers and checks what
 * the detail offers: printing, collecting a fee, cancelling, reporting wrong info, refunds, fee
 * history, editing and the driver's info. Every test first logs in as STAFF and then opens the
 * detail through openDetail or a start() call. The tests that check a printout connect the printer
 * and clear its record before they act, so printed() can only match their own output.
 */
package com.solsarex.smart_platform.vehicle

import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.enter_register.AddVehicleInfoActivity
import com.solsarex.smart_platform.ui.module.enter_register.EditPrepareInfoActivity
import com.solsarex.smart_platform.ui.module.enter_register.FeeModifyRecordActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.fee.CashierActivity
import com.solsarex.smart_platform.ui.module.fee.FeeCheckActivity
import com.solsarex.smart_platform.ui.module.fee.RefundActivity
import com.solsarex.smart_platform.ui.module.fee.RefundRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import woyou.aidlservice.jiuiv5.PrinterService

/**
 * The vehicle entry's detail and what it offers. Its routes (the entry list, a new entry, the fee
 * list) are covered elsewhere; here it opens by its own start() or startFromFee().
 */
class VehicleDetailTest : AppTest() {

    /**
     * The detail is started from whatever activity is on top. With fromFee set it goes through
     * startFromFee instead of start. settle() runs before any check reads the new screen.
     */
    private fun openDetail(orderNo: String, fromFee: Boolean = false) {
        if (fromFee) VehicleDetailActivity.startFromFee(phone.top, orderNo) else VehicleDetailActivity.start(phone.top, orderNo)
        phone.settle()
    }

    @Test
    fun printsVehicleCode() {
        login(STAFF)
        phone.connectPrinter()
        // Clearing the record keeps an earlier test's print from satisfying printed(), which polls
        // until its text appears.
        PrinterService.clearPrinted()
        openDetail("JC202405200002")
        phone.click("view_print")
        // printed() waits up to 100 rounds of 20 ms, about two seconds, for the plate. It returns
        // whatever was printed even if the plate never came, so the assertion's message shows that
        // text.
        val text = printed("苏B67890")
        assertTrue(text, text.contains("车辆进场凭证") && text.contains("进场编号:JC202405200002"))
    }

    @Test
    fun collectsTheFeeAndPrintsReceipt() {
        login(STAFF)
        phone.connectPrinter()
        PrinterService.clearPrinted()
        // It is opened from the fee list, the route that shows tv_pay_fee for this entry.
        openDetail("JC202405200003", fromFee = true)
        phone.click("tv_pay_fee")
        assertTrue(phone.top is FeeCheckActivity)
        // For this entry the check screen totals ¥70.00 before the test goes on to the cashier.
        assertEquals("¥70.00", phone.text("tv_total_amount"))
        phone.click("tv_confirm")
        assertTrue(phone.top is CashierActivity)
        // An account must be picked, here cash, before the cashier's confirm returns to the
        // detail.
        phone.click("ll_account")
        phone.click("现金")
        phone.click("tv_confirm")
        assertTrue(phone.top is VehicleDetailActivity)
        assertNotNull(phone.findText("缴费成功"))
        // Once paid, the pay button is gone and the refund button takes its place.
        assertNull(phone.find("tv_pay_fee"))
        assertNotNull(phone.find("tv_refund"))
        val text = printed("缴费小票")
        assertTrue(text, text.contains("缴费小票") && text.contains("鲁G54321") && text.contains("进场费"))
    }

    @Test
    fun cancelsWithReason() {
        login(STAFF)
        openDetail("JC202405200033", fromFee = true)
        phone.click("tv_cancel")
        phone.type("edit", "车辆未卸货离场")
        phone.click("tv_submit")
        // Submitting the reason closes the detail, so none is left anywhere in the stack.
        assertFalse(phone.activities.any { it is VehicleDetailActivity })
        // Reopened through plain start(), the cancelled entry shows its reason as the note.
        openDetail("JC202405200033")
        assertEquals("车辆未卸货离场", phone.text("tv_note"))
    }

    @Test
    fun reportsWrongInfo() {
        login(STAFF)
        openDetail("JC202405200007", fromFee = true)
        phone.click("view_commit_error")
        phone.click("tv_submit")
        // Submitting with an empty content only raises a toast and sends nothing.
        assertEquals("请输入错误信息反馈", ShadowToast.getTextOfLatestToast())
        phone.type("etv_content", "车型应为冷藏车")
        phone.click("tv_submit")
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertEquals("修改说明: 车型应为冷藏车", phone.text("tv_error_content"))
        // After a report, the report button is removed from the detail.
        assertNull(phone.find("view_commit_error"))
        // Until the auditor has mended it, the fee can't be collected.
        phone.click("tv_pay_fee")
        assertEquals("有错误信息待审核员修改，当前不可收费", ShadowToast.getTextOfLatestToast())
        assertTrue(phone.top is VehicleDetailActivity)
        // Opened to collect its fee, as the fee list's scan opens it, the detail stays too.
        VehicleDetailActivity.start(phone.top, "JC202405200007", "action_pay")
        phone.settle()
        assertTrue(phone.top is VehicleDetailActivity)
    }

    @Test
    fun refundsAndTheirRecords() {
        login(STAFF)
        openDetail("JC202405200033", fromFee = true)
        phone.click("tv_refund")
        assertTrue(phone.top is RefundActivity)
        assertEquals("鲁K86420", phone.text("tv_car_number"))
        // back() returns from the refund screen to the detail, where the refund record link is
        // clicked.
        phone.back()
        phone.click("view_refund_record")
        assertTrue(phone.top is RefundRecordActivity)
        // This entry's refund record shows an amount of 6.
        assertEquals("退款金额：6", phone.text("tv_amount"))
    }

    @Test
    fun showsFeeChangeHistory() {
        login(STAFF)
        openDetail("JC202405200003")
        phone.click("view_fee_modify_record")
        assertTrue(phone.top is FeeModifyRecordActivity)
        // Both reasons must be listed, so the history holds at least two changes for this entry.
        assertNotNull(phone.findText("修改原因: 称重有误"))
        assertNotNull(phone.findText("修改原因: 协商减免"))
    }

    @Test
    fun editsSellerPrepareInfo() {
        login(STAFF)
        openDetail("JC202405200032")
        phone.click("tv_modify")
        assertTrue(phone.top is EditPrepareInfoActivity)
        phone.type("edit_plate", "鲁H24680")
        phone.click("rl_shope")
        // rl_shope opens the merchant picker, and the click picks by the shown name.
        phone.click("老王菜行")
        phone.click("btn_commit")
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(phone.top is VehicleDetailActivity)
        // Saving returns to the detail, which shows the new plate and merchant.
        assertEquals("鲁H24680", phone.text("tv_car_number"))
        assertEquals("老王菜行", phone.text("tv_shope_name"))
    }

    @Test
    fun showsDriverAndCompanions() {
        login(STAFF)
        openDetail("JC202405200003")
        phone.click("view_vehicle_member_info")
        assertTrue(phone.top is AddVehicleInfoActivity)
        assertEquals("刘师傅", phone.text("etv_driver_name"))
        // Opened from the detail, the driver's fields are read-only. find() must find the field,
        // or the !! throws.
        assertFalse(phone.find("etv_driver_name")!!.isEnabled)
    }
}
