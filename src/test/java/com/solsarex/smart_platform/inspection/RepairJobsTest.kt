/*
 * Tests repair orders from RepairRecordList for the staff account and, in one test, for a
 * repairer's account. openList reaches the list from the staff home; the default tab holds orders
 * assigned to the user and 工单管理 holds all managed ones. Row buttons are reached with inRow, and
 * steps reads the detail's progress list as pairs of step text and operator.
 */
package com.solsarex.smart_platform.inspection

import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.ui.module.repair.CreateRepairActivity
import com.solsarex.smart_platform.ui.module.repair.FeedbackActivity
import com.solsarex.smart_platform.ui.module.repair.RepairDetailActivity
import com.solsarex.smart_platform.ui.module.repair.RepairRecordList
import com.solsarex.smart_platform.ui.module.repair.ServiceEvaluationActivity
import com.solsarex.smart_platform.ui.module.repair.SetRepairerActivity
import com.solsarex.smart_platform.ui.widget.RepairDynamicAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Repair (menu 15): my and managed orders, create and edit, detail and cancel, assign, handle, evaluation. */
class RepairJobsTest : PartTest() {

    private fun openList() {
        staffHome()
        phone.click("报事报修")
        phone.activity(RepairRecordList::class.java)
    }

    /** The detail's 工单动态: each step's text and operator. */
    private fun steps() = ((last("rv_step") as RecyclerView).adapter as RepairDynamicAdapter).data.map { it.progressContent to it.operator }

    @Test
    fun myAndManagedOrdersWithFilterAndEvaluation() {
        openList()
        // My orders are those assigned to me; the unassigned one is only managed.
        assertTrue(onTop("内容：下水道堵塞"))
        assertFalse(onTop("内容：水管漏水"))
        // The managed tab also lists orders with no repairer.
        phone.click("工单管理")
        assertTrue(onTop("内容：水管漏水"))

        phone.click("tv_filter")
        phone.click("view_stall")
        phone.click("A1-03")
        // The stall filter shows region and stall together.
        assertEquals("A1蔬菜区-A1-03", text("tv_stall_name"))
        phone.click("tv_confirm")
        assertTrue(onTop("内容：卷帘门损坏"))
        assertFalse(onTop("内容：水管漏水"))

        phone.click(inRow("内容：卷帘门损坏", "tv_evaluation"))
        phone.activity(ServiceEvaluationActivity::class.java)
        // The evaluation screen shows the comment and satisfaction level left on the order.
        assertEquals("维修及时", text("tv_comment"))
        assertEquals("非常满意", text("tv_level"))
    }

    @Test
    fun createAndEditOrderWithPhoto() {
        openList()
        phone.click("img_add")
        phone.activity(CreateRepairActivity::class.java)
        phone.click("tv_ok")
        // Region is checked first when submitting.
        assertEquals("请选择区域", toast())
        phone.click("view_region")
        phone.click("A1-02")
        assertEquals("A1-02-田园鲜蔬", text("tv_region"))
        phone.type("edit_name", "田园鲜蔬老板")
        phone.type("edit_phone", "13911112222")
        phone.type("edit_des", "屋顶漏雨")
        phone.click("iv_add")
        // The photo comes from the take-photo choice, fed by pickPicture.
        phone.click("tv_take_photo")
        phone.pickPicture()
        phone.click("tv_ok")
        assertEquals("提交成功", toast())

        phone.click("工单管理")
        assertTrue(onTop("内容：屋顶漏雨"))
        // tv_exchange opens the edit form prefilled with the order's description.
        phone.click(inRow("内容：屋顶漏雨", "tv_exchange"))
        assertEquals("屋顶漏雨", text("edit_des"))
        phone.type("edit_des", "屋顶漏雨，需防水")
        // The edit form opens the repair-info section, which asks for a repairer; it is left out.
        phone.click("tv_delete_repair_info")
        phone.click("tv_ok")
        assertEquals("修改成功", toast())

        phone.click("内容：屋顶漏雨，需防水")
        phone.activity(RepairDetailActivity::class.java)
        // The detail shows region and stall, while the form showed stall and shop name.
        assertEquals("A1蔬菜区-A1-02", text("tv_region"))
        assertEquals("未指派", text("tv_state"))
        assertEquals(1, (last("rcy_pic") as RecyclerView).adapter!!.itemCount)
        // A new order has one step: its submission by the logged-in staff.
        assertEquals(listOf("提交报修" to "张管理"), steps())
    }

    @Test
    fun assignAndCancel() {
        openList()
        phone.click("工单管理")
        // On an unassigned order tv_feedback opens the assign screen.
        phone.click(inRow("内容：水管漏水", "tv_feedback"))
        phone.activity(SetRepairerActivity::class.java)
        phone.click("tv_confirm")
        assertEquals("请指派维修人员", toast())
        phone.click("view_repair")
        phone.click("孙维修")
        assertEquals("孙维修", text("tv_repair"))
        phone.click("tv_confirm")
        assertEquals("指派成功", toast())
        // The row shows the assigned repairer.
        assertEquals("孙维修", (inRow("内容：水管漏水", "tv_maintainer") as android.widget.TextView).text.toString())

        phone.click("内容：电灯不亮")
        phone.activity(RepairDetailActivity::class.java)
        phone.click("tv_cancel")
        phone.click("tv_complete")
        assertEquals("已撤销", text("tv_progress"))
        // Cancelling adds a second step by the staff who cancelled.
        assertEquals(listOf("提交报修" to "田园鲜蔬", "撤销报修" to "张管理"), steps())
        phone.back()
        // Back on the list, the cancelled order no longer shows.
        assertFalse(onTop("内容：电灯不亮"))
    }

    @Test
    fun progressFeedbackFromMyOrderDetail() {
        // The repairer's own order.
        staffHome("13800000007")
        phone.click("报事报修")
        phone.click("内容：冷柜不制冷")
        phone.activity(RepairDetailActivity::class.java)
        // For the repairer's own order the detail's main button reads 进度反馈 and opens the feedback
        // screen.
        assertEquals("进度反馈", text("tv_ok"))
        phone.click("tv_ok")
        phone.activity(FeedbackActivity::class.java)
    }

    @Test
    fun handleWithProgressAndPhoto() {
        openList()
        // On an assigned order the same row button opens FeedbackActivity instead.
        phone.click(inRow("内容：下水道堵塞", "tv_feedback"))
        phone.activity(FeedbackActivity::class.java)
        phone.click("tv_ok")
        // A repair item is required before submitting.
        assertEquals("请选择维修项目", toast())
        phone.click("已完成")
        phone.click("view_select_subject")
        phone.click("电脑维修")
        phone.type("edit_des", "疏通完毕")
        phone.click("iv_add")
        phone.click("tv_take_photo")
        phone.pickPicture()
        phone.click("tv_ok")
        assertEquals("提交成功", toast())
        // The row's state follows the progress chosen in the feedback.
        assertEquals("已完成", (inRow("内容：下水道堵塞", "round_tv_state") as android.widget.TextView).text.toString())
    }
}
