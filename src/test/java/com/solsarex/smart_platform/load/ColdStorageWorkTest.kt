/*
 * Logs in as the cold storage role and makes the changes that role makes through the screens.
 * After acting, each test checks what the app shows and also, through stored(), what the backend
 * now holds for the order. stored() calls the backend with the token the app saved at login.
 * rows() reads the product and service lists of the registration screen from their adapters, and
 * toast() reads the latest toast that Robolectric's ShadowToast recorded.
 */
package com.solsarex.smart_platform.load

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.SpUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageDetailActivity
import com.solsarex.smart_platform.ui.module.cold_storage.ColdStorageMainActivity
import com.solsarex.smart_platform.ui.module.cold_storage.HomeFragment
import com.solsarex.smart_platform.ui.module.cold_storage.RegistActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * Cold storage (role 5), what it writes: assigning and revoking delivery staff, registering goods
 * in and out, and modifying a registration (each on its own order of the seed).
 */
class ColdStorageWorkTest : AppTest() {

    /**
     * Returns null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun text(id: String) = (phone.find(id) as TextView).text.toString()

    private fun home(): HomeFragment = phone.activity(ColdStorageMainActivity::class.java)
        .supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    /** The rows of a list of the registration screen. */
    private fun <T> rows(id: String): List<T> {
        // Looks the list up by its id name in the app's package on the RegistActivity; the name
        // must be the id of a RecyclerView on that screen.
        val list = phone.activity(RegistActivity::class.java).findViewById<RecyclerView>(phone.app.resources.getIdentifier(id, "id", phone.app.packageName))
        // T is not checked at runtime, so asking for the wrong row type fails only when an element
        // is used as T.
        @Suppress("UNCHECKED_CAST")
        return (list!!.adapter as BaseQuickAdapter<T, *>).data
    }


    /** The order as the backend holds it now. */
    private fun stored(orderNo: String): JSONObject {
        // backend must be set, or the !! throws. The path is appended directly to its url, so the
        // url has to end with a slash.
        val call = URL(backend!!.url + "zmd-admin/app/records/recordsDetail").openConnection() as HttpURLConnection
        call.requestMethod = "POST"
        call.doOutput = true
        call.setRequestProperty("Content-Type", "application/json")
        // Authorizes with the token stored under sp_auth, so this only works after login().
        call.setRequestProperty("Authorization", "Bearer " + SpUtils.getString("sp_auth"))
        call.outputStream.use { it.write("""{"orderNo":"$orderNo"}""".toByteArray()) }
        // A reply that is not 2xx makes inputStream throw. Otherwise, the body's data object is
        // the order.
        return JSONObject(call.inputStream.reader().readText()).getJSONObject("data")
    }

    @Test
    fun assignsDeliveryStaffThenRevokesAndReassignsInTheDetail() {
        login(COLD)
        // Read before assigning, so the expected count is one more than whatever the seed shows.
        val toComplete = text("tv_to_complete_order_count").toInt()
        phone.click("指派配送员") // LK01, the first to assign
        // Confirming with no one selected is refused with a toast, and the dialog stays open.
        phone.click("tv_ok")
        assertEquals("请选择员工指派", toast())
        phone.click("钱配送")
        phone.click("tv_ok")
        // The dialog has closed and LK01 has left the to-assign list, and the counters follow: one
        // fewer to assign and one more to complete.
        assertNull(phone.find("tv_ok"))
        assertEquals(listOf("LK04"), home().adapter.data.map { it.code })
        assertEquals("待指派订单(1)", text("tv_state1"))
        assertEquals("${toComplete + 1}", text("tv_to_complete_order_count"))

        phone.click("ll_state2")
        phone.click("A2水果区 LK01")
        phone.activity(ColdStorageDetailActivity::class.java)
        assertEquals("待完成", text("tv_state"))
        phone.click("撤销指派")
        // Revoking asks for confirmation. After it, the order is back to 待指派 and the revoke button
        // is gone.
        phone.click("确定")
        assertEquals("待指派", text("tv_state"))
        assertNull(phone.find("tv_revoke"))

        phone.click("tv_appoint")
        phone.click("赵冷库")
        phone.click("钱配送")
        phone.click("tv_ok")
        assertEquals("待完成", text("tv_state"))
        // Two staff were picked, so the backend lists both names joined by 、.
        assertEquals("赵冷库、钱配送", stored("LK202405200001").getString("couriers"))
    }

    @Test
    fun registersInboundGoodsWithWarehouseProductServicesAndPhotos() {
        login(COLD)
        phone.click("tv_order_list")
        phone.click("B1冻品区 LK02")
        phone.click("登记入库")
        assertEquals("确认入库", text("tv_confirm"))

        phone.click("ll_warehouse_select")
        phone.click("A02库位")
        assertEquals("1号冷库A02库位", text("tv_warehouse_name"))

        // A common product, its packages, weight and package type; the fee follows.
        phone.click("冻猪肉")
        phone.type("etv_package", "10")
        phone.type("etv_spec", "5")
        // Gives the typed values time to be taken up, then lets pending work run before the amount
        // is read.
        Thread.sleep(700)
        phone.settle()
        // 10 packages at 2 each, and the service 搬运费 at 1 a package.
        assertEquals("¥30", text("tv_amount"))
        phone.click("ll_package_type")
        phone.click("泡沫箱")
        assertEquals("泡沫箱", text("tv_package_type"))
        // Kept so the test can check that the product's unit price reaches tv_in_price once the
        // row is added.
        val price = text("tv_price").removePrefix("单价：")
        phone.click("tv_add")
        // 草莓 with 20 packages was already on the order, and the new row is placed before it.
        assertEquals(listOf("冻猪肉" to "10", "草莓" to "20"), rows<OrderEntity.Product>("rv_product").map { it.productName to it.packages })
        assertEquals(price, text("tv_in_price"))

        phone.click("搬运费") // the service is not wanted
        // The single service row is now unselected.
        assertEquals(listOf(false), rows<OrderEntity.Toll>("rv_service").map { it.select })

        phone.click("iv_add")
        phone.pickPicture()
        phone.click("确认入库")
        assertEquals("入库成功", toast())

        phone.activity(ColdStorageDetailActivity::class.java)
        assertEquals("已完成", text("tv_state"))
        assertEquals("入库仓: 1号冷库A02库位", text("tv_warehouse"))
        assertNull(phone.find("tv_service"))
        val order = stored("LK202405200002")
        assertEquals("冻猪肉", order.getJSONArray("products").getJSONObject(0).getString("productName"))
        assertEquals("泡沫箱", order.getJSONArray("products").getJSONObject(0).getString("packageTypeName"))
        // The picked picture was uploaded: its stored url lies under the backend's files/ path.
        assertTrue(order.getJSONArray("noteFileUrl").getString(0).startsWith(backend!!.url + "files/"))
        // Priced from the products sent, without the service: 30 packages at 2 each.
        assertEquals(0, order.getJSONArray("chargeDetail").length())
        assertEquals("60", order.getString("totalAmount"))
    }

    @Test
    fun registersOutboundGoodsFromTheHomeWithCourierPackages() {
        login(COLD)
        phone.click("ll_state2")
        phone.click("登记出库") // LK05
        assertEquals("登记出库", text("toolbar_title"))
        phone.click("tv_select_product")
        phone.click("冻鸡翅(纸箱)")
        phone.type("etv_package", "30")
        // 30 is more than the stock of that product, so it is refused with a toast and no row is
        // added; 5 is accepted.
        phone.click("tv_complete")
        assertEquals("出库数量不能大于库存数", toast())
        phone.type("etv_package", "5")
        phone.click("tv_complete")
        // The 5 packages of the picked product sit beside the 20 of 葡萄 already on the order, 25 in
        // all.
        assertEquals(listOf("冻鸡翅" to "5", "葡萄" to "20"), rows<OrderEntity.Product>("rv_product").map { it.productName to it.packages })
        // The packages are shared out among the couriers.
        assertEquals("25件", text("tv_total_package2"))

        phone.click("确认出库")
        assertEquals("出库成功", toast())
        phone.activity(ColdStorageDetailActivity::class.java)
        assertEquals("出库单详情", text("toolbar_title"))
        assertEquals("已完成", text("tv_state"))
        val order = stored("LK202405200005")
        // The one courier carries all 25 packages.
        assertEquals("25", order.getJSONArray("couriersDetail").getJSONObject(0).getString("couriersPackages"))
        // The service 搬运费 is charged on the 25 packages now taken out.
        assertEquals("25", order.getJSONArray("chargeDetail").getJSONObject(0).getString("tollAmount"))
    }

    @Test
    fun modifiesACompletedRegistration() {
        login(COLD)
        phone.click("tv_order_list")
        phone.click("已完成")
        phone.click("B1冻品区 LK03")
        phone.click("修改单据")
        assertEquals("修改入库单据", text("toolbar_title"))
        // The edit screen opens on the stored warehouse. Choosing 2号冷库 and then B01库位 replaces
        // both the store and the slot.
        assertEquals("1号冷库A01库位", text("tv_warehouse_name"))
        phone.click("ll_warehouse_select")
        phone.click("2号冷库")
        phone.click("B01库位")
        phone.click("保存")
        assertEquals("修改成功", toast())
        phone.activity(ColdStorageDetailActivity::class.java)
        assertEquals("入库仓: 2号冷库B01库位", text("tv_warehouse"))
        // A picture saved with the order stays through a later edit.
        phone.click("修改单据")
        phone.click("iv_add")
        phone.pickPicture()
        phone.click("保存")
        phone.click("修改单据")
        phone.click("保存")
        // The picture was added once and then saved twice, so exactly one url must remain, with
        // none lost and none duplicated.
        assertEquals(1, stored("LK202405200003").getJSONArray("noteFileUrl").length())
    }
}
