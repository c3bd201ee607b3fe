/*
 * Drives the approval screens through the UI as a staff user would, then checks tab counts, list
 * contents and states after each action. ApprovalJobs holds the shared steps, and openApprovals
 * must run first, because page, list and nos all look up the live ManageListActivity and pick its
 * ApprovalFragment by state number: 1 is the to-approve tab, 2 the approved tab and 3 my requests,
 * as the tests use them. The steps inside a test depend on their order, since later counts and
 * states reflect the approvals, rejections and revocations made before them.
 */
package com.solsarex.smart_platform.agreement

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.agreement.AgreementDetailActivity
import com.solsarex.smart_platform.ui.module.agreement.approval.ApprovalDetailActivity
import com.solsarex.smart_platform.ui.module.agreement.approval.ApprovalFragment
import com.solsarex.smart_platform.ui.module.agreement.approval.FilterActivity
import com.solsarex.smart_platform.ui.module.agreement.approval.ManageListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Approvals (menu 87, 电子合同): my requests / to approve / approved. Each class below has a backend
 * of its own.
 */
abstract class ApprovalJobs : AppTest() {
    /**
     * Created on first access rather than at construction, so it wraps the phone of the test that
     * is already running.
     */
    protected val f by lazy { Fingers(phone) }

    protected fun openApprovals() {
        login(STAFF)
        // The prompt after login is not always shown, so it is tapped only when it is found.
        phone.findText("以后再说")?.let { phone.click(it) }
        phone.click("电子合同")
        phone.activity(ManageListActivity::class.java)
    }

    /**
     * Needs ManageListActivity already open; first throws NoSuchElementException if no tab
     * fragment has this state.
     */
    protected fun page(state: Int): ApprovalFragment = phone.activity(ManageListActivity::class.java)
        .supportFragmentManager.fragments.filterIsInstance<ApprovalFragment>().first { it.state == state }

    /**
     * The fragment's view must already exist, or the !! throws.
     */
    protected fun list(state: Int) = page(state).view!!.findViewById<RecyclerView>(f.id("recycler_view"))

    /**
     * Reads the adapter's data, not the screen, so rows scrolled out of view are still counted and
     * their order is the adapter's order.
     */
    protected fun nos(state: Int) = page(state).adapter.data.map { it.approveNo }

    protected fun shown(title: String) = assertTrue("no tab $title", phone.findText(title) != null)

}

class ApprovalListTest : ApprovalJobs() {
    @Test
    fun approvesRejectsFiltersAndRevokesWithCounts() {
        openApprovals()
        // The tab titles carry the counts, so checking the title text checks the number of
        // requests in each tab.
        shown("我的申请(2)"); shown("待我审批(3)"); shown("已审批(2)")
        phone.click("待我审批(3)")
        assertEquals(listOf("SP202405200001", "SP202405200002", "SP202405200007"), nos(1))

        // Approve: a remark is required (a harmless slip first).
        f.clickInRow(list(1), "审批编号：SP202405200001", "同意")
        assertEquals("同意说明", f.text("tv_title"))
        // Saving with an empty remark is refused with a toast and the dialog stays open for the
        // remark.
        phone.click("tv_save")
        assertEquals("请输入原因", f.toast())
        phone.type("edit", "同意签订")
        phone.click("tv_save")
        assertEquals("操作成功", f.toast())
        // The approved request leaves the to-approve list and the counts shift by one: 3 becomes 2
        // and 2 becomes 3.
        assertEquals(listOf("SP202405200002", "SP202405200007"), nos(1))
        shown("待我审批(2)"); shown("已审批(3)")

        // Reject.
        f.clickInRow(list(1), "审批编号：SP202405200002", "拒绝")
        assertEquals("拒绝原因", f.text("tv_title"))
        phone.type("edit", "资料不全")
        phone.click("tv_save")
        // The rejection also moves a request across, so the to-approve tab falls to 1 and the
        // approved tab rises to 4.
        shown("待我审批(1)"); shown("已审批(4)")
        // The approved tab is pulled so that it reloads before its data is read; in that data
        // state "1" marks the agreed request and "2" the refused one.
        f.pull(list(2))
        val done = page(2).adapter.data.associate { it.approveNo to it.state }
        assertEquals("1", done["SP202405200001"])
        assertEquals("2", done["SP202405200002"])

        // Filter by type, then reset.
        phone.click("tv_filter")
        phone.activity(FilterActivity::class.java)
        phone.click("view_type")
        phone.click("合同签订审批")
        phone.click("tv_confirm")
        // Only SP202405200007 is left to approve, and it is not of the chosen type, so the
        // filtered list is empty; the reset brings it back.
        assertEquals(emptyList<String>(), nos(1))
        phone.click("tv_filter")
        phone.click("tv_reset")
        phone.click("tv_confirm")
        assertEquals(listOf("SP202405200007"), nos(1))

        // Revoke one of my requests: it stays among them, revoked.
        phone.click("我的申请(2)")
        // After the revoke the request stays in my requests with state "4", so the tab count stays
        // at 2.
        f.clickInRow(list(3), "审批编号：SP202405200005", "撤销")
        phone.click("tv_complete")
        assertEquals("撤销成功", f.toast())
        assertEquals(mapOf("SP202405200005" to "4", "SP202405200006" to "2"), page(3).adapter.data.associate { it.approveNo to it.state })
        shown("我的申请(2)")
    }

}

class ApprovalDetailTest : ApprovalJobs() {
    @Test
    fun rebindsTheSellerAndApprovesFromTheContract() {
        openApprovals()
        phone.click("待我审批(3)")
        // A merchant's request: bind it to a seller.
        phone.click(f.row(list(1), "审批编号：SP202405200007"))
        phone.activity(ApprovalDetailActivity::class.java)
        // A merchant's request starts with no shop bound, which is why the shop name is empty
        // before the pick.
        assertEquals("", f.text("tv_shop_name"))
        phone.click("rl_shope")
        phone.click("鲜果坊")
        // Picking a shop first asks for confirmation; the binding happens only after tv_complete.
        assertTrue(phone.findText("确定同意该商家绑定您的市场？") != null)
        phone.click("tv_complete")
        assertEquals("操作成功", f.toast())
        assertEquals("鲜果坊", f.text("tv_shop_name"))
        // Back returns to the to-approve list, so list(1) finds the next row.
        phone.back()

        // A contract's request: open the contract, and approve it from there.
        phone.click(f.row(list(1), "审批编号：SP202405200001"))
        // The contract number row leads from the approval detail to the contract it concerns.
        phone.click("view_contract_no")
        phone.activity(AgreementDetailActivity::class.java)
        assertEquals("HT20240009", f.text("tv_order_no"))
        // From the contract, 签订审批 opens the same approval detail again, now reached through the
        // contract.
        phone.click("签订审批")
        phone.activity(ApprovalDetailActivity::class.java)
        assertEquals("待审批", f.text("tv_state"))
        // The flow: the initiator refused nothing, the approver waits.
        val flow = { phone.find("recycler")!! }
        assertTrue(f.inside(flow(), "待审核") != null)
        assertTrue(f.inside(flow(), "已拒绝") == null)
        phone.click("tv_yes")
        phone.type("edit", "同意")
        phone.click("tv_save")
        assertEquals("已同意", f.text("tv_state"))
        // Once the request is decided, the approve button is hidden so it cannot be approved
        // twice.
        assertEquals(View.GONE, phone.activity(ApprovalDetailActivity::class.java).findViewById<View>(f.id("tv_yes")).visibility)
        // The approver's row now shows the consent and its remark.
        assertTrue(f.inside(flow(), "已同意") != null)
        assertTrue(f.inside(flow(), "同意") != null)
        assertTrue(f.inside(flow(), "待审核") == null)
        // Back on the contract: approved, it is in force and no longer waits for approval.
        phone.back()
        phone.activity(AgreementDetailActivity::class.java)
        // Approving the signing moves the contract to 正常执行 and removes the 签订审批 entry from its
        // detail.
        assertEquals("正常执行", f.text("tv_state"))
        assertTrue(phone.findText("签订审批") == null)
    }
}
