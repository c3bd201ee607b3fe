/*
 * Feeds push intents to the app's receiver as broadcasts and checks what each role sees: order
 * dialogs with countdowns, an overlay from a started service, a floating bubble on the home, and
 * the screen a tapped notification opens. message builds a custom message whose extra holds a type
 * and the order fields. notification builds one that either arrives or is opened. Both settle, so
 * the receiver and the screens it starts have run before the checks.
 */
package com.solsarex.smart_platform.shell

import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.service.AlertWindowService
import com.solsarex.smart_platform.ui.MainLoadActivity
import com.solsarex.smart_platform.ui.module.allowance.AllowanceDetailActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageDetailActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.load.LoadDetailActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Push messages delivered to the app's receiver as JPush delivers them. */
class ShellPushTest : ShellTest() {

    private fun message(type: String, vararg info: Pair<String, Any>) {
        // orderInfo is JSON inside a string, not a nested object: message("ZX01", "orderId" to
        // "2") sends {"type":"ZX01","orderInfo":"{\"orderId\":\"2\"}"}.
        val extra = JSONObject().put("type", type).put("orderInfo", JSONObject(mapOf(*info)).toString())
        phone.app.sendBroadcast(JPushMessageReceiver.customMessageIntent(phone.app, "", extra.toString()))
        phone.settle()
    }

    private fun notification(opened: Boolean, vararg msg: Pair<String, String>) {
        // The fields are likewise a JSON string under "msg"; opened false is a notification
        // arriving, and true is the user tapping it.
        val extras = JSONObject().put("msg", JSONObject(mapOf(*msg)).toString()).toString()
        phone.app.sendBroadcast(JPushMessageReceiver.notificationIntent(phone.app, opened, "通知", "", extras))
        phone.settle()
    }

    @Test
    fun newShortHaulOrderCountsDownAndAcceptingTakesTheOrder() {
        assertEquals(MainLoadActivity::class.java, login(DRIVER).javaClass)
        // The deadline lies 30.5 s ahead, so the countdown still reads 00:30 after the real time
        // spent before the dialog shows.
        message("TOS1", "orderId" to "1", "contactName" to "绿源蔬菜", "stallArea" to "A1蔬菜区",
            "licensePlate" to "鲁A12345", "takeOrderStopTime" to System.currentTimeMillis() + 30_500)
        assertEquals("您有一笔待接短运单，请在有效时间内接单，逾期将重新分配！", text("tv_title"))
        assertEquals("鲁A12345", text("tv_car_number"))
        assertEquals("00:30", text("tv_second"))
        // pass moves the main looper's clock 5000 ms in steps of at most 500 ms, so the countdown
        // drops to 00:25.
        phone.pass(5000)
        assertEquals("00:25", text("tv_second"))
        phone.click("tv_accept")
        assertEquals("接单成功", toast())
        assertEquals(LoadDetailActivity::class.java, phone.top.javaClass)
        assertEquals("1", phone.top.intent.getStringExtra("orderId"))
    }

    @Test
    fun loadingCrewNewOrderDialogsOpenTheOrder() {
        assertEquals(MainLoadActivity::class.java, login(LOADER).javaClass)
        message("ZX01", "orderId" to "2", "contactName" to "田园鲜蔬", "stallArea" to "A1蔬菜区",
            "placeOrderTime" to "2024-05-20 09:30:00")
        assertEquals("地点: A1蔬菜区 田园鲜蔬", text("tv_shop"))
        assertEquals("2024-05-20 09:30:00", text("tv_time"))
        phone.click("tv_see_detail")
        assertEquals(LoadDetailActivity::class.java, phone.top.javaClass)
        assertEquals("2", phone.top.intent.getStringExtra("orderId"))

        // This second message arrives while the first order's LoadDetailActivity is on top, and it
        // still brings up its own dialog.
        message("ZX02", "orderId" to "1", "contactName" to "绿源蔬菜", "stallArea" to "A1蔬菜区",
            "placeOrderTime" to "2024-05-20 10:00:00")
        assertEquals("您有一笔预约装卸单已入场，请及时处理", text("tv_title"))
        phone.click("tv_see_detail")
        assertEquals("1", phone.top.intent.getStringExtra("orderId"))
    }

    @Test
    fun coldStorageOrderShowsAnOverlayThatOpensTheOrder() {
        assertEquals(ColdStorageMainActivity::class.java, login(COLD).javaClass)
        message("LKPSY01", "title" to "新的入库预约", "content" to "绿源蔬菜预约入库", "docNo" to "LK202405200001")
        // The system starts the service the receiver asked for, with the overlay allowed.
        val started: Intent = generateSequence { shadowOf(phone.app).nextStartedService }
            .first { it.component?.className == AlertWindowService::class.java.name }
        // The overlay permission is granted before the service is built and started by hand.
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildService(AlertWindowService::class.java, started).create().startCommand(0, 1)
        phone.settle()
        assertEquals("新的入库预约", text("tv_title"))
        assertEquals("绿源蔬菜预约入库", text("tv_content"))
        phone.click("ll_content")
        assertEquals(ColdStorageDetailActivity::class.java, phone.top.javaClass)
        assertEquals("LK202405200001", phone.top.intent.getStringExtra("orderNo"))
        // Opening the order also removes the overlay.
        assertNull(phone.find("ll_content"))
    }

    @Test
    fun subsidyWeighedNotificationShowsABubbleOnTheHome() {
        staffHome()
        // An arriving, unopened notification shows a bubble on the home; its text spans two lines,
        // hence the replace below.
        notification(false, "type" to "5", "docNo" to "1", "content" to "鲁G54321")
        assertEquals("鲁G54321已上磅 立即审核->", text("float_tv").replace('\n', ' '))
        phone.click("float_tv")
        assertEquals(AllowanceDetailActivity::class.java, phone.top.javaClass)
        // The detail screen loads the subsidy order for docNo 1 and shows the number the backend
        // holds for it.
        assertTrue(phone.texts().any { it.contains("CG202405200001") })
    }

    @Test
    fun openingANotificationRoutesByRole() {
        staffHome()
        // Each tapped notification opens its detail screen above the home of the role logged in,
        // and that home stays on the stack below it.
        notification(true, "type" to "1", "docNo" to "JC202405200002", "id" to "2")
        assertEquals(VehicleDetailActivity::class.java, phone.top.javaClass)
        assertTrue(phone.texts().any { it.contains("JC202405200002") })
        assertTrue(phone.activities.any { it is MainActivity })

        // The next role logs in from the launcher before its notification is opened.
        login(LOADER)
        notification(true, "type" to "103", "docNo" to "2", "id" to "6")
        assertEquals(LoadDetailActivity::class.java, phone.top.javaClass)
        assertTrue(phone.activities.any { it is MainLoadActivity })

        login(COLD)
        notification(true, "type" to "201", "docNo" to "LK202405200001", "id" to "9")
        assertEquals(ColdStorageDetailActivity::class.java, phone.top.javaClass)
        assertTrue(phone.activities.any { it is ColdStorageMainActivity })
    }
}
