/*
 * Tests the product picker and what it feeds: the entry form's product line, the batch line
 * editor, the common products list and a new product added from cold storage. openPicker reaches
 * ProductSelectActivity from the entry form; names reads a list's adapter data as Product names,
 * so it covers rows not on screen. The common list test reorders through the screen's
 * ItemTouchHelper callback, reached by reflection, instead of touch events. BatchProductPickTest
 * repeats the path to the batch editor and there picks 品种 from the common list, from search and
 * from the category tree.
 */
package com.solsarex.smart_platform.inspection

import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.ui.module.enter_register.EnterRegistActivity
import com.solsarex.smart_platform.ui.module.product_cat.CommonProductSettingActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductCatEditActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductCatSelectActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Products: the picker as the entry form opens it (category tree, search, unit and pack type),
 * adding a new product (cold storage), the common products and a batch's product lines.
 */
class ProductJobsTest : PartTest() {

    /**
     * The path used by every picker test: staff home, entry registration, the product field.
     */
    private fun openPicker() {
        staffHome()
        phone.click("进场登记")
        phone.click("ll_product")
        phone.activity(ProductSelectActivity::class.java)
    }

    private fun names(rvId: String): List<String?> =
        ((last(rvId) as RecyclerView).adapter as BaseQuickAdapter<*, *>).data.map { (it as Product).name }

    @Test
    fun pickByCategoryTreeAndSearchWithUnitAndPackType() {
        openPicker()
        phone.click("水果")
        phone.click("热带水果")
        // A category of several sub-categories shows one chip for each.
        assertEquals(2, (last("ll_third_cate") as LinearLayout).childCount)
        phone.click("芒果")
        assertEquals("芒果", text("tv_product_name"))
        phone.click("view_confirm")
        // The quantity is checked before unit and pack type.
        assertEquals("请输入商品数量", toast())
        phone.type("etv_product_number", "12")
        phone.click("view_unit")
        phone.click("件")
        phone.click("view_pack_type")
        phone.click("编织袋")
        phone.click("view_confirm")
        phone.activity(EnterRegistActivity::class.java)
        // The form's product line shows name, quantity with unit and pack type.
        assertTrue(onTop("芒果"))
        assertTrue(onTop("数量: 12件"))
        assertTrue(onTop("包装类型: 编织袋"))

        phone.click("ll_product")
        // Search results are labelled by the full category path; picking one opens that product's
        // quantity form.
        phone.type("et_search", "苹")
        phone.click("水果/仁果类/苹果")
        assertEquals("苹果", text("tv_product_name"))
    }

    @Test
    fun editBatchProductLines() {
        openPicker()
        phone.click("蔬菜")
        phone.click("白菜")
        phone.type("etv_product_number", "12")
        phone.click("view_unit")
        phone.click("件")
        phone.click("view_confirm")
        assertTrue(onTop("数量: 12件"))

        // Opens the batch's product line editor for the line just added.
        phone.click("tv_product_edit")
        phone.activity(ProductCatEditActivity::class.java)
        assertEquals("白菜", text("tv_product_name"))
        phone.click("view_unit")
        phone.click("吨")
        // 20 packages with unit 吨 end up on the form as "数量: 20吨".
        phone.type("etv_packages", "20")
        // view_add adds an empty 品种2 line, which blocks saving until it is deleted.
        phone.click("view_add")
        phone.click("tv_confirm")
        assertEquals("请选择品种", toast())
        phone.click(inRow("品种2", "img_delete"))
        phone.click("tv_confirm")
        phone.activity(EnterRegistActivity::class.java)
        assertTrue(onTop("数量: 20吨"))
    }

    @Test
    fun maintainCommonProducts() {
        openPicker()
        phone.click("img_right")
        phone.activity(CommonProductSettingActivity::class.java)
        assertEquals(listOf("白菜", "土豆", "苹果"), names("recycler_view"))
        phone.click("tv_add")
        phone.click("水果")
        phone.click("浆果类")
        phone.click("葡萄")
        // tv_right confirms the pick, appending 葡萄 at the end.
        phone.click("tv_right")
        assertEquals(listOf("白菜", "土豆", "苹果", "葡萄"), names("recycler_view"))

        // Edit: 白菜 dragged below 苹果 (through the screen's touch callback), 土豆 removed, saved.
        phone.click("tv_edit")
        val rv = last("recycler_view") as RecyclerView
        // mItemTouchHelper is private to the screen, and its callback sits in ItemTouchHelper's
        // private mCallback field.
        val helper = CommonProductSettingActivity::class.java.getDeclaredField("mItemTouchHelper")
            .apply { isAccessible = true }.get(phone.top)
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        // Moving position 0 to 2 turns 白菜, 土豆, 苹果, 葡萄 into 土豆, 苹果, 白菜, 葡萄; removing 土豆 then leaves
        // the asserted 苹果, 白菜, 葡萄.
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(2)!!)
        phone.settle()
        phone.click(inRow("土豆", "view_delete"))
        // tv_confirm saves and tv_complete accepts the dialog.
        phone.click("tv_confirm")
        phone.click("tv_complete")
        assertEquals("保存成功", toast())
        assertEquals(listOf("苹果", "白菜", "葡萄"), names("recycler_view"))
        phone.click("iv_back")
        // The picker's common list shows the saved order.
        assertEquals(listOf("苹果", "白菜", "葡萄"), names("recycler_common"))

        phone.click("img_right")
        // tv_clear empties the whole common list; the picker then shows its prompt to set common
        // products.
        phone.click("tv_clear")
        phone.click("tv_complete")
        assertEquals("删除成功", toast())
        phone.click("iv_back")
        assertTrue(onTop("设置常购商品"))
    }

    @Test
    fun addNewProductAsColdStorage() {
        // The cold storage account adds products from its inbound registration.
        login(COLD)
        // The label includes the count of pending orders.
        phone.click("待完成订单(2)")
        phone.click("登记入库")
        phone.click("tv_select_product")
        phone.click("img_right")
        phone.type("etv_name", "榴莲")
        phone.click("ll_category")
        phone.click("浆果类")
        assertEquals("浆果类", text("tv_category"))
        phone.click("tv_save")
        assertEquals("添加成功", toast())
        // The new product goes straight on to its quantity and pack type.
        assertEquals("榴莲", text("tv_product_name"))
    }
}

/** The batch editor's 品种 picker, on a stand-in of its own: ProductJobsTest empties the 常用 list. */
class BatchProductPickTest : PartTest() {

    @Test
    fun pickFromCommonSearchAndCategory() {
        staffHome()
        phone.click("进场登记")
        phone.click("ll_product")
        phone.click("蔬菜")
        phone.click("白菜")
        phone.type("etv_product_number", "12")
        phone.click("view_unit")
        phone.click("件")
        phone.click("view_confirm")
        phone.click("tv_product_edit")
        phone.click("view_product_cat")
        phone.activity(ProductCatSelectActivity::class.java)
        // 土豆 comes from the common list this test's own setup leaves intact.
        phone.click("土豆")
        assertEquals("土豆", text("tv_product_name"))
        phone.click("view_product_cat")
        phone.type("et_search", "苹")
        // Search picks by category path here too, replacing the product chosen before.
        phone.click("水果/仁果类/苹果")
        assertEquals("苹果", text("tv_product_name"))
        phone.click("view_product_cat")
        phone.click("水果")
        phone.click("仁果类")
        // The third way: the category tree down to a product.
        phone.click("梨")
        assertEquals("梨", text("tv_product_name"))
    }
}
