package com.solsarex.smart_platform.vehicle

import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.enter_register.EnterRegistActivity
import com.solsarex.smart_platform.ui.module.enter_register.VegetableEnterRegistActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleEntryOperationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import woyou.aidlservice.jiuiv5.PrinterService

/** Vehicle entry: registering, confirming a reservation, auditing and modifying entries. */
class VehicleEntryTest : AppTest() {

    /** The detail's route (menu list, new entry) is covered elsewhere; here it opens by its start(). */
    private fun openDetail(orderNo: String) {
        VehicleDetailActivity.start(phone.top, orderNo)
        phone.settle()
    }

    /** A product from the common products, with its quantity and unit, into the batch on screen. */
    private fun addApples() {
        phone.click("ll_product")
        phone.clickIn("recycler_common", "苹果")
        phone.type("etv_product_number", "30")
        phone.click("view_unit")
        phone.click("公斤")
        phone.click("view_confirm")
    }

    @Test
    fun registerEntryFromMenu() {
        login(STAFF)
        phone.connectPrinter()
        PrinterService.clearPrinted()
        phone.click("进场登记")
        // The plate, typed on the plate screen's keyboard tab.
        phone.click("view_car_number")
        phone.click("tv_tab_input")
        phone.type("etv_no", "鲁A88888")
        phone.click("tv_confirm")
        phone.click("view_car_type")
        phone.click("6.8米厢式货车")
        phone.click("view_good_type")
        phone.click("水果")
        phone.click("view_region")
        phone.click("A区")
        phone.clickIn("rv_left", "A2水果区")
        phone.clickIn("recycler_view", "A2水果区")
        phone.click("view_xiehuo")
        // The batch: stall, merchant and a product.
        phone.click("btn_stall")
        phone.click("A1-03")
        phone.click("ll_merchant")
        phone.click("鲜果坊")
        addApples()
        phone.click("view_vehicle_member_info")
        phone.type("etv_driver_name", "陈师傅")
        phone.type("etv_driver_mobile", "13711112222")
        phone.click("tv_check")
        // A voucher picture from the gallery.
        phone.click("iv_add")
        phone.click("tv_galley")
        phone.pickPicture()
        phone.click("tv_confirm")
        phone.click("tv_complete")

        // The detail opens on the new entry, over the success dialog.
        assertTrue(phone.top is VehicleDetailActivity)
        assertNotNull(phone.findText("登记成功"))
        assertEquals("鲁A88888", phone.text("tv_car_number"))
        assertEquals("6.8米厢式货车", phone.text("tv_car_type"))
        assertEquals("待审核", phone.text("tv_state"))
        assertEquals("卸货", phone.text("tv_mode"))
        // The merchant picked last brings its own stall.
        assertEquals("A2-01", phone.text("tv_stall"))
        assertEquals("鲜果坊", phone.text("tv_merchant"))
        assertNotNull(phone.findText("苹果"))
        assertEquals(1, phone.rows("rcy_voucher"))
        phone.click("tv_print")
        assertTrue(printed("鲁A88888").contains("登记人: 张管理"))
        phone.click("view_vehicle_member_info")
        assertEquals("陈师傅", phone.text("etv_driver_name"))
    }

    @Test
    fun confirmWithoutPlateShowsMessage() {
        login(STAFF)
        phone.click("进场登记")
        phone.click("tv_confirm")
        phone.click("tv_complete")
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast())
        assertTrue(phone.top is EnterRegistActivity)
    }

    @Test
    fun picturesGoWhereTheyWerePicked() {
        login(STAFF)
        phone.click("进场登记")
        addApples()
        // The product's dialog on the form: a quarantine certificate picture goes to the dialog.
        phone.click("苹果")
        phone.click("view_quarantine_certificate_img_container")
        phone.click("tv_galley")
        phone.pickPicture("certificate.png")
        assertNotNull(phone.find("iv_delete1"))
        assertEquals(1, phone.rows("rcy_voucher"))  // only the add cell
        phone.click("view_confirm")
        // A voucher picture goes to the grid.
        phone.click("iv_add")
        phone.click("tv_galley")
        phone.pickPicture()
        assertEquals(2, phone.rows("rcy_voucher"))
    }

    @Test
    fun confirmReservationThenAudit() {
        login(STAFF)
        phone.connectPrinter()
        PrinterService.clearPrinted()
        openDetail("JC202405200001")
        assertEquals("待登记", phone.text("tv_state"))
        phone.click("去登记")
        phone.click("view_good_type")
        phone.click("水果")
        phone.click("tv_confirm")
        phone.click("tv_complete")
        assertNotNull(phone.findText("登记成功"))
        phone.click("img_close")
        assertEquals("待审核", phone.text("tv_state"))

        phone.click("立即审核")
        // Charging by car: the entry's own loading rate is preselected; the auditor picks another.
        phone.click("sv_car_fee")
        phone.click("满载")
        // Another fee for the batch.
        phone.click("rl_other_fee")
        phone.click("container_fee_type")
        phone.click("停车费")
        phone.type("edit_amount", "5")
        phone.click("tv_confirm")
        assertEquals("¥5.00", phone.text("tv_other_fee"))
        assertEquals("¥55.00", phone.text("tv_total_fee"))
        phone.type("etv_note", "核对无误")
        phone.click("tv_check")
        phone.click("tv_complete")
        assertEquals("已审核", phone.text("tv_state"))
        assertEquals("100%", phone.text("tv_load_rate"))
        assertEquals("核对无误", phone.text("tv_note"))
        // The audit's dialog prints the payment notice.
        assertTrue(printed("缴费通知单").contains("鲁A12345"))
    }

    @Test
    fun auditChargedByCarNeedsLoadingRate() {
        login(STAFF)
        openDetail("JC202405200034")
        phone.click("立即审核")
        // The switch's listener builds the data at once, before any rate is picked.
        phone.click("sv_car_fee")
        phone.click("tv_check")
        phone.click("tv_complete")
        assertEquals("请选择实际装载率", ShadowToast.getTextOfLatestToast())
        assertTrue(phone.top is EnterRegistActivity)
        phone.click("八成")
        phone.click("tv_check")
        phone.click("tv_complete")
        assertEquals("已审核", phone.text("tv_state"))
        assertEquals("80%", phone.text("tv_load_rate"))
    }

    @Test
    fun modifyEntryWithFeeChange() {
        login(STAFF)
        openDetail("JC202405200003")
        phone.click("tv_modify")
        assertEquals("修改订单信息", phone.text("toolbar_title"))
        phone.click("btn_stall")
        phone.click("A1-02")
        phone.click("tv_modify_fee")
        phone.type("edit_amount", "65")
        phone.click("tv_confirm")
        assertEquals("¥65.00", phone.text("tv_total_fee"))
        phone.type("etv_note", "改档口")
        phone.click("tv_check")
        assertNotNull(phone.findText("单据费用已发生变化，提交后将覆盖原来的费用明细，是否继续提交？"))
        phone.click("tv_complete")
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertTrue(phone.top is VehicleDetailActivity)
        assertEquals("A1-02", phone.text("tv_stall"))
        assertEquals("改档口", phone.text("tv_note"))
    }

    @Test
    fun vegetableEntryAuditAndModify() {
        login(STAFF)
        // Auditing from the detail hands the entry to the weighing step, whose 确定 sends the audit.
        openDetail("JC202405200031")
        phone.click("立即审核")
        assertTrue(phone.top is VegetableEnterRegistActivity)
        assertNotNull(phone.findText("菠菜"))
        phone.click("tv_check")
        assertTrue(phone.top is VehicleEntryOperationActivity)
        assertEquals("苏C24681", phone.text("tv_car_number"))
        phone.click("btn_commit")
        phone.click("tv_complete")
        assertTrue(phone.top is VehicleDetailActivity)
        assertEquals("已审核", phone.text("tv_state"))
        // The weighed entry's sums: its fees as 应收 and, not yet paid, as 实收; nothing refunded.
        assertEquals("应收:60", phone.text("tv_price"))
        assertEquals("实收:60", phone.text("tv_amount"))
        assertEquals("应退:0", phone.text("tv_refund_form"))
        openDetail("JC202405200007")
        phone.click("tv_modify")
        assertEquals("修改订单信息", phone.text("toolbar_title"))
        phone.click("view_yache")
        phone.click("tv_check")
        phone.click("tv_complete")
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("押车", phone.text("tv_mode"))
        // Deleting one of its two products leaves the other.
        phone.click("tv_modify")
        phone.click("iv_del")
        assertEquals(1, phone.rows("recycler"))
        assertNotNull(phone.findText("冻猪肉"))
    }
}
