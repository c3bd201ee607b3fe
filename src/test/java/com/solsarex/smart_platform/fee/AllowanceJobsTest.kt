/*
 * Walks the subsidy menus through the UI, from a vehicle's registration at the weighbridge through
 * application, audit and payout, and checks toasts, shown fields and what the printer received.
 * openMenu must start each test: it logs in, connects the printer and clears its record, so each
 * printed check sees only that test's output. page reads the list activity's private fragmentList
 * by reflection, and plates maps a tab's adapter rows to their plate numbers. Printing runs on
 * another thread, so printed polls for the text instead of reading it once.
 */
package com.solsarex.smart_platform.fee

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.allowance.AllowanFragment
import com.solsarex.smart_platform.ui.module.allowance.AllowanceDetailActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceListActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceReceiveDetailActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceReceiveListActivity
import com.solsarex.smart_platform.ui.module.allowance.AuditSubsidiesActivity
import com.solsarex.smart_platform.ui.module.allowance.EditPurchaseInfoActivity
import com.solsarex.smart_platform.ui.module.allowance.SettlementAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import woyou.aidlservice.jiuiv5.PrinterService

/** Purchase and small subsidies: registration, application, history, detail, audit, payout. */
class AllowanceJobsTest : AppTest() {

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    private fun openMenu(name: String) {
        login(STAFF)
        // The printer is connected before its record is cleared, so nothing printed during the
        // connection is left in it.
        phone.connectPrinter()
        PrinterService.clearPrinted()
        phone.click("tv_app")
        phone.click(name)
    }

    @Suppress("UNCHECKED_CAST")
    private fun page(i: Int): AllowanFragment = (AllowanceListActivity::class.java.getDeclaredField("fragmentList")
        .apply { isAccessible = true }.get(phone.activity(AllowanceListActivity::class.java)) as List<AllowanFragment>)[i]

    /** The shown view with this id on the top window (a grid may hold hidden ones before it). */
    private fun shown(id: String): android.view.View {
        // The last window is the one on top; the walk goes depth first and returns the first match
        // that is shown, skipping hidden views with the same id.
        val root = phone.windows().last()
        val want = root.resources.getIdentifier(id, "id", phone.app.packageName)
        fun walk(v: android.view.View): android.view.View? {
            if (v.id == want && v.isShown) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return walk(root) ?: throw AssertionError("no shown $id")
    }

    /** The printer works on its own thread: waits until it got this text. */
    private fun printed(text: String): String {
        // Polls every 50 ms for up to 5 seconds and returns the whole printed text even on
        // timeout, so a missing print fails the caller's contains check instead of throwing here.
        val end = System.currentTimeMillis() + 5000
        while (!PrinterService.getPrintedText().contains(text) && System.currentTimeMillis() < end) Thread.sleep(50)
        return PrinterService.getPrintedText()
    }

    /**
     * A row with no plate maps to an empty string, so the lists never hold null.
     */
    private fun plates(i: Int) = page(i).adapter.data.map { it.carNumber.orEmpty() }


    @Test
    fun registersAVehicleAtTheWeighbridge() {
        openMenu("采购登记")
        phone.click("tv_ok")
        // Confirming before a plate has been read is refused with a toast.
        assertEquals("请先获取车牌号", toast())
        phone.click("btn_plat")
        // btn_plat fills the plate, and its first character appears in tv_1.
        assertEquals("苏", text("tv_1"))
        phone.type("edit_phone", "13755559999")
        phone.click("tv_ok")
        phone.activity(AllowanceDetailActivity::class.java)
        assertTrue(text("tv_order_no").startsWith("补贴单号 CG"))
        assertEquals("13755559999", text("edit_phone"))
        // The print is waited for by the plate and must also carry the registrant's line.
        assertTrue(printed("苏B67890").contains("登记人: 张管理"))
    }

    @Test
    fun appliesForASmallSubsidyWithExitPhotos() {
        openMenu("小额补贴")
        phone.click("iv_add")
        phone.click("tv_galley")
        phone.pickPicture()
        phone.type("edit_phone", "13755557777")
        phone.click("tv_ok")
        assertEquals("提交成功", toast())
        phone.activity(AllowanceDetailActivity::class.java)
        // Ready to be paid out: the unit price 20 at the preselected 100%.
        assertEquals("待领取", text("tv_state"))
        assertEquals("¥ 20.00", text("tv_bottom_money"))
    }

    @Test
    fun historyByStateSearchAndFilter() {
        openMenu("采购补贴")
        assertTrue(plates(0).containsAll(listOf("鲁G54321", "京C11223")))
        // The second tab holds 苏A13579 but not 鲁G54321, which is only in the first one.
        assertTrue("苏A13579" in plates(1) && "鲁G54321" !in plates(1))
        phone.type("et_search", "苏B")
        // The clock is advanced so the search from typing has run before the list is read.
        phone.pass(1000)
        assertEquals(listOf("苏B67890"), plates(0))
        phone.click("筛选")
        // Ticking the first filter checkbox leaves no row in the first tab.
        phone.click(phone.find("checkbox") as CheckBox)
        phone.click("tv_ok")
        assertEquals(emptyList<String>(), plates(0))
        // Two backs leave the filter screen and the history list, so the 小额补贴记录 menu entry can be
        // tapped.
        phone.back()
        phone.back()
        phone.click("小额补贴记录")
        assertTrue(plates(0).containsAll(listOf("苏A13579", "鲁F97531", "鲁A12345")) && "鲁G54321" !in plates(0))
    }

    @Test
    fun detailBindsBuyerUploadsPhotosAndPrints() {
        openMenu("采购补贴")
        phone.click("鲁G54321")
        phone.activity(AllowanceDetailActivity::class.java)
        phone.type("edit_phone", "13755558888")
        phone.click("tv_save")
        assertEquals("保存成功", toast())
        // The picture count is taken before the upload so the upload can be checked as adding
        // exactly one.
        val pictures = (phone.find("rcy_pic") as RecyclerView).adapter!!.itemCount
        phone.click("tv_right_upload")
        // shown is used because the grid may hold hidden iv_add views before the visible one.
        phone.click(shown("iv_add"))
        phone.click("tv_galley")
        phone.pickPicture()
        phone.click("tv_ok")
        assertEquals("保存成功", toast())
        assertEquals(pictures + 1, (phone.find("rcy_pic") as RecyclerView).adapter!!.itemCount)
        phone.click("tv_print")
        assertTrue(printed("鲁G54321").contains("鲁G54321"))
    }

    @Test
    fun auditsAPurchaseSubsidyOrMarksNoSubsidy() {
        openMenu("采购补贴")
        phone.click("苏B67890")
        phone.click("立即审核")
        phone.activity(AuditSubsidiesActivity::class.java)
        phone.click("btn_get_weight")
        // The fetched weight is 5800; entering 6000 is refused because it is above the net weight,
        // and 5800 is then accepted.
        assertEquals("5800", text("edit_weight"))
        phone.type("edit_weight", "6000")
        phone.click("tv_ok")
        assertEquals("核定净重不可大于净重", toast())
        phone.type("edit_weight", "5800")
        phone.click("tv_ok")
        phone.click("tv_complete")
        assertEquals("审核成功", toast())
        phone.activity(AllowanceDetailActivity::class.java)
        assertEquals("待领取", text("tv_state"))
        assertTrue(printed("苏B67890").contains("苏B67890"))
        phone.back()

        phone.click("京C11223")
        // With the checkbox ticked the request is sent as a case with no subsidy, which answers
        // 提交成功 instead of 审核成功.
        phone.click(phone.find("checkbox") as CheckBox)
        phone.click("立即审核")
        phone.click("tv_complete")
        assertEquals("提交成功", toast())
    }

    @Test
    fun paysOutSubsidiesThenRevokesAndReprints() {
        openMenu("补贴发放")
        phone.click("img_scan")
        (phone.find("zxingview") as ZXingView).deliverScanResult("http://127.0.0.1/s?id=CG202405200006")
        // The scan result is handed straight to the scanner view, and settling lets the app react
        // and open the edit screen.
        phone.settle()
        phone.activity(EditPurchaseInfoActivity::class.java)
        phone.click("tv_confirm")
        phone.click("tv_input")
        phone.type("et_search", "CG202405200003")
        phone.pass(1000)
        phone.click("tv_car_type")
        phone.click("tv_confirm")
        // Settling without a payout code is refused; the code is fetched and then typed.
        assertEquals("请输入领款码", toast())
        phone.click("tv_get_code")
        phone.type("edit_code", "123456")
        phone.click("tv_confirm")
        // The scanned order and the one found by search are both selected, so the button shows 2
        // to settle.
        assertEquals("结算(2)", text("tv_confirm"))
        phone.click("tv_confirm")
        phone.activity(SettlementAccountActivity::class.java)
        phone.click("tv_confirm")
        phone.activity(AllowanceReceiveDetailActivity::class.java)
        // The payout receipt number starts with FF, and the same text is then looked for in the
        // print.
        assertTrue(text("tv_receive_no").startsWith("领款单号： FF"))
        phone.click("tv_print")
        assertTrue(printed("FF").contains("FF"))
        phone.click("tv_cancel")
        phone.click("tv_complete")
        // Confirming the cancel revokes the payout, and its state then reads 已撤销.
        assertEquals("已撤销", text("tv_state"))
        phone.back()
        phone.click("img_record")
        phone.activity(AllowanceReceiveListActivity::class.java)
        // The revoked payout is still listed among the payout records.
        assertTrue(phone.texts().any { "FF202405200001" in it })
    }
}
