/*
 * Tests inspection tasks through PartTest's helpers, which read only the screen in front. openList
 * reaches InspectionListActivity from the staff home; filter always opens the filter panel and
 * resets it before its block runs, so each block applies only its own condition and an empty block
 * clears them all. Tests switch between the routine and temporary tabs, since each task kind is
 * listed on its own side, and then check rows with onTop, text and inRow.
 */
package com.solsarex.smart_platform.inspection

import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.ui.module.inspection.AddInspectionActivity
import com.solsarex.smart_platform.ui.module.inspection.FeebackActivity
import com.solsarex.smart_platform.ui.module.inspection.InspectionActivity
import com.solsarex.smart_platform.ui.module.inspection.InspectionListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Inspection tasks (menu 74): lists with filter, detail, reassign, delete, feedback with photos. */
class InspectionJobsTest : PartTest() {

    private fun openList() {
        // Logs in and closes the update prompt before the menu is clicked.
        staffHome()
        phone.click("巡检管理")
        phone.activity(InspectionListActivity::class.java)
    }

    /** Opens the filter, resets it, lets [edit] change it and applies it. */
    private fun filter(edit: () -> Unit) {
        phone.click("tv_filter")
        // Reset runs before the edit, so conditions from earlier calls never accumulate.
        phone.click("tv_reset")
        edit()
        phone.click("tv_confirm")
    }

    @Test
    fun routineAndTemporaryListsWithSearchAndFilter() {
        openList()
        // Tasks are added on the temporary side only.
        assertNull(phone.find("img_add"))
        assertTrue(onTop("A2水果区巡检点卫生巡检"))
        assertFalse(onTop("B2干货区巡检点消防巡检"))
        phone.click("临时任务")
        assertTrue(onTop("B2干货区巡检点消防巡检"))
        assertFalse(onTop("A2水果区巡检点卫生巡检"))
        phone.click("日常巡检")

        phone.type("et_search", "卫生")
        // Waits out the search delay before the list is read.
        afterTyping()
        assertTrue(onTop("A2水果区巡检点卫生巡检"))
        assertFalse(onTop("B1冻品区巡检点安全巡检"))
        phone.type("et_search", "")
        afterTyping()

        filter {
            phone.click("view_type")
            phone.click("卫生巡检")
            assertEquals("卫生巡检", text("tv_type"))
        }
        assertTrue(onTop("A2水果区巡检点卫生巡检"))
        assertFalse(onTop("B1冻品区巡检点安全巡检"))

        filter {
            phone.click("view_stall")
            // The stall checkbox reacts only to a touch, so a down-and-up tap is sent instead of a
            // click.
            tap(inRow("A2水果区", "checkbox"))
            assertTrue((inRow("A2水果区", "checkbox") as CheckBox).isChecked)
            // tv_ok closes the stall picker; the filter itself is applied by tv_confirm
            // afterwards.
            phone.click("tv_ok")
            assertEquals("A2水果区", text("tv_stall_name"))
        }
        assertTrue(onTop("A2水果区巡检点卫生巡检"))
        assertFalse(onTop("B1冻品区巡检点安全巡检"))

        filter {
            phone.click("view_user_name")
            phone.click("李装卸")
            // The staff picker has its own confirm, which runs before the filter's.
            phone.click("tv_confirm")
            assertEquals("李装卸", text("tv_user_name"))
        }
        // With another executor chosen, this task drops out.
        assertFalse(onTop("A2水果区巡检点卫生巡检"))

        // A start date of today leaves out the tasks planned in 2024; the reset brings them back.
        filter {
            phone.click("view_start_date")
            // last picks the date picker's confirm, drawn over the filter panel that has a
            // tv_confirm too.
            phone.click(last("tv_confirm"))
            assertTrue(text("tv_start_date").isNotEmpty())
        }
        assertFalse(onTop("A2水果区巡检点卫生巡检"))
        filter { }
        assertTrue(onTop("A2水果区巡检点卫生巡检"))
    }

    @Test
    fun addTemporaryTask() {
        openList()
        phone.click("临时任务")
        phone.click("img_add")
        phone.activity(AddInspectionActivity::class.java)
        phone.type("etv_name", "夜间消防检查")
        phone.click("view_region")
        phone.click("A1蔬菜区巡检点")
        phone.click("view_user_name")
        phone.click("孙维修")
        phone.click("tv_confirm")
        phone.click("view_start_time")
        // Each time picker is confirmed with its preset value.
        phone.click(last("tv_confirm"))
        phone.click("view_end_time")
        phone.click(last("tv_confirm"))
        // The form's own confirm, once the pickers are closed.
        phone.click("tv_confirm")
        assertEquals("添加成功", toast())
        // Under the default region filter, with the point and executor it was given.
        assertEquals("巡检点名称: A1蔬菜区巡检点", (inRow("夜间消防检查", "tv_factory") as android.widget.TextView).text.toString())
        assertEquals("执行人: 孙维修", (inRow("夜间消防检查", "tv_operator") as android.widget.TextView).text.toString())
    }

    @Test
    fun reassignAndDeleteFromListAndDetail() {
        openList()
        // The row's edit button opens reassignment; confirming with nobody chosen is refused.
        phone.click(inRow("A1蔬菜区巡检点消防巡检", "tv_edit"))
        phone.click("tv_confirm")
        assertEquals("请选择指派员工", toast())
        phone.click("孙维修")
        phone.click("tv_confirm")
        assertTrue(onTop("确定将此任务重新指派给【孙维修】吗？"))
        phone.click("tv_complete")
        assertEquals("操作成功", toast())
        assertTrue(onTop("执行人: 孙维修"))

        phone.click("A1蔬菜区巡检点消防巡检")
        phone.activity(InspectionActivity::class.java)
        assertEquals("孙维修", text("tv_user_name"))
        assertEquals("待处理", text("tv_state"))
        // In the detail, tv_reset leads to the same choose-and-confirm steps and the executor
        // shown changes.
        phone.click("tv_reset")
        phone.click("张管理")
        phone.click("tv_confirm")
        phone.click("tv_complete")
        assertEquals("张管理", text("tv_user_name"))
        phone.click("tv_delete")
        phone.click("tv_complete")
        assertEquals("删除成功", toast())
        // Deleting from the detail returns to the list.
        assertTrue(phone.top is InspectionListActivity)

        // A task not started yet is deleted from its row.
        phone.click("未开始")
        // Delete from the row, then confirm in the dialog.
        phone.click(inRow("A2水果区巡检点安全巡检", "iv_delete"))
        phone.click("tv_complete")
        assertEquals("删除成功", toast())
        assertFalse(onTop("A2水果区巡检点安全巡检"))
        // Switching the kind of task reloads every tab.
        phone.click("临时任务")
        phone.click("日常巡检")
        // After both tabs reload, the task deleted from the detail is gone.
        assertFalse(onTop("A1蔬菜区巡检点消防巡检"))
    }

    @Test
    fun feedbackWithPhoto() {
        openList()
        phone.click("临时任务")
        phone.click(inRow("B2干货区巡检点消防巡检", "tv_feedback"))
        phone.activity(FeebackActivity::class.java)
        assertEquals("B2干货区巡检点消防巡检", text("tv_name"))
        phone.click("tv_confirm")
        // Checks run in order: the description first, then the photo.
        assertEquals("请输入任务反馈", toast())
        phone.type("edit_des", "灭火器齐全")
        phone.click("tv_confirm")
        assertEquals("请拍照上传", toast())
        phone.click("iv_add")
        // Supplies the picture for the picker opened by iv_add.
        phone.pickPicture()
        phone.click("tv_confirm")
        assertEquals("提交成功", toast())

        // The list reloads: the task is done, and its detail shows the feedback and the photo.
        assertTrue(phone.top is InspectionListActivity)
        // The feedback button is hidden once the task is done.
        assertFalse(inRow("B2干货区巡检点消防巡检", "tv_feedback").isShown)
        phone.click("B2干货区巡检点消防巡检")
        assertEquals("超时完成", text("tv_state"))
        // last reads the detail's copy now in front.
        assertEquals("灭火器齐全", (last("edit_des") as EditText).text.toString())
        assertEquals(1, (last("rcy_pic") as RecyclerView).adapter!!.itemCount)
    }
}
