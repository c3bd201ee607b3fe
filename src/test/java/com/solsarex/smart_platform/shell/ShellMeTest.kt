/*
 * Drives the staff's personal centre through Phone: it opens each setting from the account page,
 * acts on it, and checks the toast and the values read back after reopening or logging in again.
 * The backend keeps its data across the tests of one class. So each saved change is checked by
 * reopening its screen, and the tests that change or close an account use accounts no other test
 * here logs in with.
 */
package com.solsarex.smart_platform.shell

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.CheckBox
import android.widget.CompoundButton
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.module.allowance.Apply4SubsidiesActivity
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import com.solsarex.smart_platform.ui.module.user_center.CancellationActivity
import com.solsarex.smart_platform.ui.module.user_center.ModifyPwdActivity
import com.solsarex.smart_platform.ui.module.user_center.UserInfoActivity
import com.solsarex.smart_platform.ui.module.weighbridge.SetWeighbridgeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.io.FileOutputStream

/** The personal centre (我的) of the staff home. */
class ShellMeTest : ShellTest() {

    /**
     * staffHome expects MainActivity and dismisses the update dialog, so the tab can then be
     * tapped by its label.
     */
    private fun me(mobile: String = STAFF) {
        staffHome(mobile)
        phone.click("我的")
    }

    @Test
    fun avatarPickedFromTheAlbumIsUploadedAndShown() {
        me()
        phone.click("rl_user_info")
        assertEquals(UserInfoActivity::class.java, phone.top.javaClass)
        assertEquals("市场管理部", text("tv_department"))
        phone.click("img_avatar")
        phone.click("tv_galley")
        // The album hands back the photo the user picked.
        val photo = File(phone.app.cacheDir, "face.png")
        FileOutputStream(photo).use {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val media = LocalMedia.generateLocalMedia(phone.app, photo.path)
        val picker = phone.top
        // The top activity must belong to PictureSelector; otherwise the result set below would go
        // to the wrong screen.
        assertTrue(picker.javaClass.name, picker.javaClass.name.startsWith("com.luck.picture.lib"))
        // Finishing the picker with a result lets settle hand the result back to the user-info
        // screen below, which uploads the file.
        picker.setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
        picker.finish()
        phone.settle()
        assertEquals("修改成功", toast())
        // The uploaded face URL is read from the UserInfo in the user-info screen's "data" extra.
        val face = (phone.top.intent.getSerializableExtra("data") as UserInfo).face!!
        close()
        // The personal centre hands the new face on, and the server keeps it for the next login.
        phone.click("rl_user_info")
        assertEquals(face, (phone.top.intent.getSerializableExtra("data") as UserInfo).face)
        // The face must be a file the backend serves under files/, ending in the .png of the
        // upload.
        assertTrue(face, face.startsWith(backend!!.url + "files/") && face.endsWith(".png"))
        close()
        // Back leaves the home and me() logs in again from the launcher, so the face checked next
        // is the one the server returns after a fresh login.
        phone.back()
        me()
        phone.click("rl_user_info")
        assertEquals(face, (phone.top.intent.getSerializableExtra("data") as UserInfo).face)
    }

    @Test
    fun changePasswordWithTheSmsCodeThenLogInWithTheNewOne() {
        // Account 13800000007 is used only here, because the backend keeps the new password for
        // the rest of the class.
        me("13800000007")
        phone.click("修改密码")
        assertEquals(ModifyPwdActivity::class.java, phone.top.javaClass)
        // 13800000007 is shown with its middle digits masked.
        assertEquals("13****0007", text("tv_phone"))
        phone.click("tv_confirm")
        assertEquals("请输入手机验证码", toast())
        phone.click("tv_get_code")
        // The countdown ticks in real time.
        Thread.sleep(1500)
        phone.settle()
        assertTrue(text("tv_get_code"), text("tv_get_code").endsWith("秒后重新获取"))
        phone.type("edit_code", "123456")
        phone.type("edit_old_pwd", "111111")
        phone.type("edit_new_pwd", "654321")
        phone.click("tv_confirm")
        // The account's password is login's default 123456, so 111111 is refused; the code and new
        // password stay typed for the retry.
        assertEquals("原密码不正确", toast())
        phone.type("edit_old_pwd", "123456")
        phone.click("tv_confirm")
        assertEquals("修改成功", toast())
        // A successful change returns to the login screen, and only the new password then reaches
        // the staff home.
        assertEquals(LoginActivity::class.java, phone.top.javaClass)
        assertEquals(MainActivity::class.java, login("13800000007", "654321").javaClass)
    }

    @Test
    fun cancelTheAccountWithPictureAndSmsCodes() {
        // Account 13800000006 lands on the cold storage home, so login is called directly instead
        // of staffHome, which requires MainActivity.
        assertEquals(ColdStorageMainActivity::class.java, login("13800000006").javaClass)
        phone.click("我的")
        phone.click("rl_user_info")
        phone.click("rl_cancellation")
        assertEquals(CancellationActivity::class.java, phone.top.javaClass)
        assertEquals("13****0006", text("tv_phone"))
        phone.click("tv_confirm")
        assertEquals("请输入短信验证码", toast())
        phone.click("tv_get_code")
        phone.type("edit_code", "123456")
        phone.type("edit_pic_code", "8k2m")
        // After tv_confirm, the tap on tv_cancel is what brings the success toast and the login
        // screen.
        phone.click("tv_confirm")
        phone.click("tv_cancel")
        assertEquals("注销成功", toast())
        assertEquals(LoginActivity::class.java, phone.top.javaClass)
        // The cancelled account logs in no more.
        assertEquals(LoginActivity::class.java, login("13800000006").javaClass)
    }

    @Test
    fun printSettingsAndPayeeAccountsAreSaved() {
        me()
        phone.click("打印设置")
        assertTrue((phone.find("sv_print1") as CompoundButton).isChecked)
        assertFalse((phone.find("sv_print2") as CompoundButton).isChecked)
        // No save button is tapped; closing the screen is all that follows the switch.
        phone.click("sv_print2")
        close()
        phone.click("收款账户设置")
        // The switch is looked up inside the row showing that label, because every row of the list
        // has its own sw_used.
        val alipay = row("recycler_view", "支付宝").findViewById<CompoundButton>(com.solsarex.smart_platform.R.id.sw_used)
        assertFalse(alipay.isChecked)
        phone.click(alipay)
        close()

        // Read back from the server.
        phone.click("打印设置")
        assertTrue((phone.find("sv_print2") as CompoundButton).isChecked)
        // Turning sv_print2 on leaves sv_print1 on, so the two settings do not exclude each other.
        assertTrue((phone.find("sv_print1") as CompoundButton).isChecked)
        close()
        phone.click("收款账户设置")
        assertTrue(row("recycler_view", "支付宝").findViewById<CompoundButton>(com.solsarex.smart_platform.R.id.sw_used).isChecked)
    }

    @Test
    fun commonRegionsAreSavedAndShownTicked() {
        me()
        phone.click("常用区域设置")
        assertTrue(box("A1蔬菜区").isChecked)
        assertFalse(box("B1冻品区").isChecked)
        // tap instead of click, because the checkbox's listener acts only on a pressed view, and
        // tap presses it with a touch down and up.
        phone.tap(box("B1冻品区"))
        phone.tap(box("A2水果区"))
        phone.click("tv_ok")
        assertEquals("设置成功", toast())
        // Reopening reloads the regions, so these ticks are the saved ones; A1, never touched,
        // stays ticked.
        phone.click("常用区域设置")
        assertTrue(box("B1冻品区").isChecked)
        assertFalse(box("A2水果区").isChecked)
        assertTrue(box("A1蔬菜区").isChecked)
    }

    @Test
    fun bindAWeighbridgeAndPickOneForASubsidy() {
        me()
        phone.click("地磅设置")
        // Clicking the row view selects that weighbridge, and tv_ok saves the binding.
        phone.click(row("recycler_view", "3号地磅"))
        phone.click("tv_ok")
        assertEquals("设置成功", toast())

        // v1: the subsidy registration shows the bound one and picks another from the list.
        phone.click("应用")
        phone.click("采购登记")
        assertEquals(Apply4SubsidiesActivity::class.java, phone.top.javaClass)
        // The registration screen starts with the weighbridge bound above.
        assertEquals("当前地磅：3号地磅", text("tv_bw"))
        phone.click("ll_to_set_bw")
        assertEquals(SetWeighbridgeActivity::class.java, phone.top.javaClass)
        // The pick is made by its text; the tap climbs to the clickable row, and the registration
        // screen then shows the new choice.
        phone.click("2号地磅")
        assertEquals("当前地磅：2号地磅", text("tv_bw"))
    }

    /**
     * row throws an AssertionError when no row of recycler_view shows that region.
     */
    private fun box(region: String): CheckBox =
        row("recycler_view", region).findViewById(com.solsarex.smart_platform.R.id.checkbox)
}
