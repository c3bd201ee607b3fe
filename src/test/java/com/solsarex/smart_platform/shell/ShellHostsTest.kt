/*
 * Checks the app's hand-offs outside its own screens: the plate keyboard and OCR camera of
 * CarNumberScanActivity, the receipt sent to PrinterService, and a newer APK downloaded and handed
 * to the system installer. Keys are tapped with raw touch events at each key's centre, computed
 * from the KeyboardView layout. The camera is fed a picture directly, and the printer's output is
 * read back from PrinterService. The printer and download checks poll until the expected result
 * appears or five seconds pass.
 */
package com.solsarex.smart_platform.shell

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.inputmethodservice.KeyboardView
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import com.baidu.ocr.ui.camera.CameraView
import com.solsarex.smart_platform.testing.Backend
import com.solsarex.smart_platform.ui.module.enter_register.EnterRegistActivity
import com.solsarex.smart_platform.ui.module.scan.CarNumberScanActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import woyou.aidlservice.jiuiv5.PrinterService
import java.io.File

/** The hosts beside the backend: the plate keyboard and OCR, the printer, the app installer. */
class ShellHostsTest : ShellTest() {

    @Test
    fun plateByTypingOrByOcrGoesBackToTheScreenThatAsked() {
        staffHome()
        phone.click("进场登记")
        phone.click("view_car_number")
        assertEquals(CarNumberScanActivity::class.java, phone.top.javaClass)
        // Six keys give 苏A1234, one character short, so confirming is refused. The seventh key
        // completes 苏A12345.
        for (key in listOf("苏", "A", "1", "2", "3", "4")) press(key)
        phone.click("tv_confirm")
        assertEquals("请输入正确的车牌号", toast())
        press("5")
        // The first key fills the province field.
        assertEquals("苏", text("tv_province"))
        phone.click("tv_confirm")
        assertEquals(EnterRegistActivity::class.java, phone.top.javaClass)
        assertEquals("苏A12345", text("tv_car_number"))

        phone.click("view_car_number")
        phone.click("tv_tab_take")
        phone.click("take_photo_button")
        // The picture is a plain blue 320×120 bitmap. The plate returned is only checked to be one
        // of the four listed.
        val picture = Bitmap.createBitmap(320, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        (phone.find("camera_view") as CameraView).deliverPicture(picture)
        phone.settle()
        assertEquals(EnterRegistActivity::class.java, phone.top.javaClass)
        assertTrue(text("tv_car_number") in listOf("鲁A12345", "苏B67890", "京C11223", "粤B2D034"))
    }

    @Test
    fun printTheEntryReceiptOnThePrinter() {
        staffHome()
        phone.connectPrinter()
        // Earlier output is cleared so that only this receipt's text is searched.
        PrinterService.clearPrinted()
        phone.click("img_scan")
        phone.click("tv_scan")
        phone.click("tv_tab_input")
        phone.type("etv_code", "JC202405200002")
        phone.click("tv_confirm")
        phone.click("view_print")
        val end = System.currentTimeMillis() + 5000
        // Polls every 50 ms until the order number appears or five seconds pass. The asserts below
        // print the text on failure.
        while (!PrinterService.getPrintedText().contains("JC202405200002") && System.currentTimeMillis() < end) Thread.sleep(50)
        val printed = PrinterService.getPrintedText()
        assertTrue(printed, printed.contains("车辆进场凭证"))
        assertTrue(printed, printed.contains("进场编号:JC202405200002"))
        assertTrue(printed, printed.contains("苏B67890"))
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        login(STAFF)
        assertEquals("V1.0.2", text("tv_version_name"))
        phone.click("立即更新")
        val end = System.currentTimeMillis() + 5000
        // Waits, at most five seconds, for the intent leaving the app, moving the phone's clock
        // 100 ms per round.
        while (phone.outside.isEmpty() && System.currentTimeMillis() < end) phone.pass(100)
        val install = phone.outside.single()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.solsarex.smart_platform.fileProvider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file, named by the URI's last segment in the app's external Downloads directory,
        // must hold exactly the bytes seed.json serves as app.apk.
        val apk = File(phone.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.data!!.lastPathSegment!!).readBytes()
        val served = org.json.JSONObject(File(Backend.projectDir(), "stubs/backend/seed.json").readText())
            .getJSONObject("files").getString("app.apk")
        assertArrayEquals(served.toByteArray(), apk)
        // The update prompt is gone once the download is handed over.
        assertEquals(null, phone.find("tv_version_name"))
    }

    /** A tap on the plate keyboard's key [label]. */
    private fun press(label: String) {
        val kv = phone.find("keyboard_view") as KeyboardView
        // If no key has this label, first throws.
        val key = kv.keyboard.keys.first { it.label?.toString() == label }
        // Key positions are relative to the keyboard's content, so padding is added. With
        // paddingLeft 8, key.x 100 and width 60, x = 138.
        val x = kv.paddingLeft + key.x + key.width / 2f
        val y = kv.paddingTop + key.y + key.height / 2f
        // Down and up share one timestamp, so no time passes between them.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(t, t, action, x, y, 0)
            kv.dispatchTouchEvent(e)
            e.recycle()
        }
        phone.settle()
    }
}
