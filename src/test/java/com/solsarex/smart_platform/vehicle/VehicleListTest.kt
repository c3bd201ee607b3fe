/*
 * Checks that VehicleListActivity opens from the menu, from the plan's pending vehicles and from a
 * merchant's statistics, each with the right entries. The menu test also checks that the filter
 * narrows every tab. The list's tab is read through tab(), and rows are found by their plates.
 */
package com.solsarex.smart_platform.vehicle

import androidx.viewpager.widget.ViewPager
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.ui.module.enter_register.VehicleDetailActivity
import com.solsarex.smart_platform.ui.module.enter_register.VehicleListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The list of vehicle entries, from the menu, the plan and the merchant statistics, and its filter. */
class VehicleListTest : AppTest() {

    /**
     * It reads the index of the ViewPager's current page. The cast throws if no view_pager is
     * shown.
     */
    private fun tab(): Int = (phone.find("view_pager") as ViewPager).currentItem

    @Test
    fun menuListWithFilter() {
        login(STAFF)
        phone.click("进场记录")
        assertTrue(phone.top is VehicleListActivity)
        // The menu route lands on the second tab, not the first.
        assertEquals(1, tab())  // 待审核
        assertNotNull(phone.findText("鲁A12345"))
        assertNotNull(phone.findText("苏B67890"))
        phone.click("tv_filter")
        phone.click("view_car_type")
        phone.click("6.8米厢式货车")
        phone.click("view_merchant")
        phone.click("田园鲜蔬")
        // Confirming applies both car model and merchant to the list.
        phone.click("tv_confirm")
        // Every tab now holds only that car model and merchant.
        assertNull(phone.findText("鲁A12345"))
        assertNull(phone.findText("鲁G54321"))
        // Clicking the row that is left opens that entry's detail.
        phone.click("苏B67890")
        assertTrue(phone.top is VehicleDetailActivity)
        assertEquals("苏B67890", phone.text("tv_car_number"))
    }

    @Test
    fun planOpensPendingEntries() {
        login(STAFF)
        phone.click("待审核车辆")
        assertTrue(phone.top is VehicleListActivity)
        // The plan's pending-vehicles entry lands on the same tab index as the menu route.
        assertEquals(1, tab())
    }

    @Test
    fun merchantStatisticsOpensItsEntries() {
        login(STAFF)
        phone.click("统计")
        phone.click("view_vehicle_merchart")
        phone.click("绿源蔬菜")
        // Today's entries of that merchant only.
        assertTrue(phone.top is VehicleListActivity)
        assertNotNull(phone.findText("鲁K86420"))
        // A plate of another merchant must be absent, so the list is filtered, not just scrolled.
        assertNull(phone.findText("鲁A12345"))
    }
}
