package com.solsarex.smart_platform.load

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.SpUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.load.LoadDetailActivity
import com.solsarex.smart_platform.ui.module.load.LoadEditActivity
import com.solsarex.smart_platform.ui.module.load.LoadFragment
import com.solsarex.smart_platform.ui.module.load.LoadListActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * A short-haul crew's work on its orders: completion with the fee collected by QR code, and an
 * edit of products, transfer type, photos and remark (each on its own order of the seed).
 */
class LoadOrderWorkTest : AppTest() {

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    private fun tab(i: Int): LoadFragment = phone.activity(LoadListActivity::class.java)
        .supportFragmentManager.fragments.filterIsInstance<LoadFragment>()[i]

    /** The goods of each tab: 全部, 待完成, 已完成. */
    private fun tabs() = (0..2).map { i -> tab(i).adapter.data.map { it.productName } }


    /** The text a QR code image shows. */
    private fun qrText(id: String): String {
        val bitmap = ((phone.find(id) as ImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /** The customer pays through the payment platform, which tells the backend (order state 4). */
    private fun customerPays(orderId: String) {
        val call = URL(backend!!.url + "zmd-admin/app/stevedoresHistory/edit").openConnection() as HttpURLConnection
        call.requestMethod = "POST"
        call.doOutput = true
        call.setRequestProperty("Content-Type", "application/json")
        call.setRequestProperty("Authorization", "Bearer " + SpUtils.getString("sp_auth"))
        call.outputStream.use { it.write("""{"orderId":"$orderId","orderState":"4"}""".toByteArray()) }
        assertEquals(200, call.responseCode)
    }

    @Test
    fun driverCompletesAnOrderAndCollectsTheFeeByQrCode() {
        login(DRIVER)
        phone.click("历史订单")
        phone.click("商品: 菠菜")
        phone.activity(LoadDetailActivity::class.java)
        assertEquals("待短运", text("tv_state"))
        assertNull(phone.find("tv_collection"))

        phone.click("短运完成")
        assertEquals("已完成", text("tv_state"))
        assertNull(phone.find("tv_edit"))
        // The home counts it done and unpaid, and opens it from there.
        phone.back()
        phone.back()
        assertEquals("22.00", text("tv_amount_not_collect"))
        assertEquals("订单缴费提醒(1)", text("tv_no_pay_count"))
        phone.click("商品: 菠菜")
        phone.activity(LoadDetailActivity::class.java)

        phone.click("tv_collection")
        assertEquals("￥22.00", text("tv_price"))
        assertEquals(backend!!.url + "pay/load", qrText("img_qrcode"))
        // The screen polls the order every 3 s while the code shows; unpaid, the code stays.
        phone.pass(3500)
        assertEquals("￥22.00", text("tv_price"))
        customerPays("2")
        phone.pass(3500)
        assertNull(phone.find("tv_price"))
        assertNull(phone.find("tv_collection"))

        // The list shows it done when opened again.
        phone.back()
        phone.click("历史订单")
        assertTrue("菠菜" in tabs()[2])
    }

    @Test
    fun driverEditsProductsTransferTypePhotosAndRemark() {
        login(DRIVER)
        phone.click("历史订单")
        phone.click("商品: 萝卜")
        phone.click("修改单据")
        phone.activity(LoadEditActivity::class.java)
        assertEquals("￥28.00", text("tv_total_fee"))

        // 理货 instead of 装卸: the fee is counted again, at 理货's price per piece (1 against 2).
        phone.click("rr_type2")
        assertEquals("￥14.00", text("tv_total_fee"))

        phone.click("添加商品")
        phone.activity(ProductSelectActivity::class.java)
        phone.click("土豆")
        assertEquals("件", text("tv_unit"))
        phone.click("point")
        assertEquals("请输入商品数量", toast())
        phone.type("etv_product_number", "5")
        Thread.sleep(700) // the fee is asked once typing pauses
        phone.settle()
        assertEquals("￥5.00", text("tv_fee_amount"))
        phone.click("point")
        assertEquals(listOf("萝卜" to "14", "土豆" to "5"),
            phone.activity(LoadEditActivity::class.java).mProductList.map { it.name to it.handleNumber })

        phone.click("iv_add")
        phone.click("tv_galley")
        phone.pickPicture()
        assertTrue(phone.find("iv_delete") != null)
        phone.type("etv_service_remark", "卸到二号门")
        phone.click("保存")
        assertEquals("保存成功", toast())

        phone.activity(LoadDetailActivity::class.java)
        assertEquals("理货", text("tv_zy_type"))
        assertEquals("卸到二号门", text("tv_service_remark"))
        assertEquals("￥19.00", text("tv_total_fee"))
        assertTrue(phone.findText("土豆") != null && phone.findText("5件") != null)
        assertEquals(1, (phone.find("rcy_service_pic") as RecyclerView).adapter!!.itemCount)
    }
}
