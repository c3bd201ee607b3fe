/*
 * Drives the login flow on a simulated phone: the privacy prompt on first launch, each rejected
 * login, a good login for each of four roles with every tab checked and a logout, an expired
 * token, and a password reset. Each test acts through clicks and typing. It then checks the latest
 * toast, the texts on screen, the top activity, and the values SpUtils keeps under sp_auth,
 * sp_user_type and sp_login_phone. shown and assertShows read the visible view tree, so texts
 * inside dialogs count too, and loginScreen fails unless LoginActivity is on top.
 */
package com.solsarex.smart_platform.login

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.solsarex.android.common.util.SpUtils
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.MainLoadActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.module.login.ForgetPwdActivity
import com.solsarex.smart_platform.ui.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The first start, logging in to each role's home, the session's end, and a forgotten password. */
class LoginJobsTest : AppTest() {

    /**
     * Returns null when no toast has appeared. A later toast replaces the earlier one, so each
     * check must come straight after the click that raised it.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The texts shown by the top activity and the dialogs over it. */
    private fun shown(): List<String> {
        val out = ArrayList<String>()
        fun collect(v: View) {
            // A view that is not shown is skipped along with all of its children, so hidden
            // layouts add no texts.
            if (!v.isShown) return
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        val top = phone.top.window.decorView
        // Windows are read from the top activity's decor view onward. Dialogs opened over it
        // count, while windows listed before it do not. If the top's view is not in the list at
        // all, nothing is collected.
        phone.windows().dropWhile { it !== top }.forEach { collect(it) }
        return out
    }

    private fun assertShows(vararg texts: String) {
        // Each text must equal a shown TextView's text exactly. On failure, the message names the
        // top activity and lists everything it shows.
        val on = shown()
        for (t in texts) assertTrue("\"$t\" is not on ${phone.top.javaClass.simpleName}:\n" + on.joinToString("\n"), t in on)
    }

    /**
     * Returns the top activity cast to LoginActivity, or fails and names the class actually on
     * top. The tests use it both as a check and for the cast.
     */
    private fun loginScreen() = phone.top as? LoginActivity
        ?: throw AssertionError("on ${phone.top.javaClass.simpleName}, not on the login screen")

    @Test
    fun firstStartAsksForThePrivacyTermsAndAgreeingStartsThePushSdk() {
        phone.launch()
        loginScreen()
        assertNotNull(phone.findText("服务协议和隐私政策"))
        assertEquals("", JPushInterface.getRegistrationID(phone.app))

        // Agreeing is stored under sp_private_agree, which is checked before the permission step.
        phone.click("同意")
        assertTrue(SpUtils.getBoolean("sp_private_agree", false))
        // The permissions it asks for next; granting them starts the SDKs.
        phone.click("去授权")
        assertTrue(JPushInterface.getRegistrationID(phone.app).isNotEmpty())

        // Agreed once: the next start asks no more.
        phone.launch()
        assertNull(phone.find("tv_agree"))
    }

    @Test
    fun eachMistakeAtLoginGivesItsMessageAndACancelledAccountItsDialog() {
        phone.launch()
        phone.click("同意")
        phone.type("et_phone", STAFF)
        phone.type("et_psd", "123456")
        // Each step fixes only the field the previous toast complained of, so each toast tests one
        // rule. The unticked agreement box is refused first, even with both fields filled.
        phone.click("tv_login")
        assertEquals("请先同意用户协议", toast())
        phone.click("cb_agreement")
        phone.type("et_phone", "")
        phone.click("tv_login")
        assertEquals("请输入手机号", toast())
        phone.type("et_phone", STAFF)
        phone.type("et_psd", "")
        phone.click("tv_login")
        assertEquals("请输入密码", toast())
        phone.type("et_psd", "654321")
        phone.click("tv_login")
        assertEquals("用户名或密码错误", toast())
        loginScreen()
        // No token is stored after any of the rejected attempts.
        assertTrue(SpUtils.getString("sp_auth").isNullOrEmpty())

        // A cancelled account (seeded) gets the server's message and the code's dialog.
        phone.type("et_phone", "13800000008")
        phone.type("et_psd", "123456")
        phone.click("tv_login")
        assertEquals("该账号已注销", toast())
        assertShows("该账户已注销，如需继续使用\n请联系管理员申请恢复?")
        loginScreen()
    }

    @Test
    fun aGoodLoginOpensTheHomeOfItsRoleWithItsTabsFilledAndLoggingOutFromItEndsTheSession() {
        // Each case pairs a mobile number with the role code the app stores, the home activity
        // expected, and the texts to find per tab. A null tab means the home's first page as it
        // opens. Tabs are visited in order, so the last one must hold the logout item.
        class Case(val mobile: String, val role: String, val home: Class<*>, val tabs: List<Pair<String?, List<String>>>)
        val cases = listOf(
            Case(STAFF, "1", MainActivity::class.java, listOf(
                null to listOf("今日进场车辆", "送货车辆 8", "进场登记", "待审核车辆"),
                "应用" to listOf("集中结算"),
                "统计" to listOf("车辆统计"),
                "消息" to listOf("待收费提醒"),
                "我的" to listOf("张管理"))),
            Case(LOADER, "2", MainLoadActivity::class.java, listOf(
                null to listOf("待完成订单(2)", "商品: 白菜"),
                "消息" to listOf("新的装卸订单"),
                "我的" to listOf("李装卸"))),
            Case(DRIVER, "3", MainLoadActivity::class.java, listOf(
                null to listOf("今日接单", "上班签到"),
                "消息" to listOf("新的转运订单"),
                "我的" to listOf("王转运"))),
            Case(COLD, "5", ColdStorageMainActivity::class.java, listOf(
                null to listOf("6", "待指派订单(2)", "葡萄"),
                "统计" to listOf("20"),
                "消息" to listOf("新的入库预约"),
                "我的" to listOf("赵冷库"))))
        // All four roles run in one test, each logging in after the previous case's logout.
        for (c in cases) {
            val home = login(c.mobile)
            /**
             * The mobile number is the assertion message, so a failure names its case.
             */
            assertEquals(c.mobile, c.home, home.javaClass)
            assertTrue(c.mobile, SpUtils.getString("sp_auth")!!.isNotEmpty())
            assertEquals(c.role, SpUtils.getString("sp_user_type"))
            assertEquals(c.mobile, SpUtils.getString("sp_login_phone"))
            // The staff home also offers the stand-in's newer version.
            phone.findText("以后再说")?.let { phone.click(it) }
            for ((tab, texts) in c.tabs) {
                tab?.let { phone.click(it) }
                assertShows(*texts.toTypedArray())
            }
            // Logging out from the personal centre (the last tab) ends the session.
            phone.click("退出登录")
            assertShows("是否退出登录？")
            phone.click("确定")
            loginScreen()
            /**
             * Only the login screen remains, so logging out clears the whole back stack and not
             * just the home.
             */
            assertEquals(1, phone.activities.size)
            assertEquals("", SpUtils.getString("sp_auth"))
            // The number that last logged in is offered again.
            assertEquals(c.mobile, (phone.find("et_phone") as TextView).text.toString())
        }
    }

    @Test
    fun anExpiredSessionOnALaterCallReturnsToLogin() {
        login(STAFF)
        phone.click("以后再说")
        // The server no longer knows the token the app holds.
        SpUtils.put("sp_auth", "expired")
        // Any call made with the stale token returns the user to login; opening the messages tab
        // triggers such a call.
        phone.click("消息")
        loginScreen()
        assertEquals(1, phone.activities.size)
        assertEquals("", SpUtils.getString("sp_auth"))
    }

    @Test
    fun aForgottenPasswordIsResetWithAnSmsCodeAndTheNewOneLogsIn() {
        val mobile = "13800000007"
        phone.launch()
        phone.click("同意")
        phone.click("tv_forget_psd")
        assertTrue(phone.top is ForgetPwdActivity)
        phone.click("tv_get_code")
        // Asking for a code before typing a number is refused by the app.
        assertEquals("请输入手机号码", toast())
        phone.type("et_phone", mobile)
        phone.click("tv_get_code")
        // Once the request succeeds, the button turns into a 60-second countdown.
        assertEquals("重新获取(60s)", (phone.find("tv_get_code") as TextView).text.toString())
        // The stand-in sends no SMS and checks no code: the code the user read is typed in.
        phone.type("et_code", "482916")
        phone.type("et_psd", "newpass")
        phone.click("tv_complete")
        // newpass has seven characters, below the 8-to-20 range in the toast; newpass88 has nine
        // and is accepted.
        assertEquals("请输入8至20位的新密码", toast())
        phone.type("et_psd", "newpass88")
        phone.click("tv_complete")
        assertEquals("设置成功", toast())
        loginScreen()

        // login without a password argument now stays on LoginActivity, so the old password no
        // longer works.
        assertTrue(login(mobile) is LoginActivity)
        assertEquals("用户名或密码错误", toast())
        assertEquals(MainActivity::class.java, login(mobile, "newpass88").javaClass)
    }
}
