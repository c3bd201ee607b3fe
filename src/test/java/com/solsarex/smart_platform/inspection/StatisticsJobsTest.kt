/*
 * Drives the statistics screens through the phone helper and the text(), last() and turnWheel()
 * helpers of PartTest, and checks what they show against the seeded entries. The screens covered
 * are the vehicle statistics with its date type and year-over-year pickers, the entries per
 * merchant narrowed by a merchant filter that leads to that merchant's vehicle list, and the
 * vehicle flow board switched from day to month. Each test starts from staffHome(), reaches its
 * screen by tapping labels, and asserts the activity on top before it reads views by id. Expected
 * dates are formatted from the device clock when the assertion runs, so they follow the day the
 * tests run on.
 */
package com.solsarex.smart_platform.inspection

import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.solsarex.smart_platform.entity.FlowDataAdapter
import com.solsarex.smart_platform.ui.module.enter_register.VehicleListActivity
import com.solsarex.smart_platform.ui.module.statistics.StatisticsActivity
import com.solsarex.smart_platform.ui.module.statistics.VehicleFlowActivity
import com.solsarex.smart_platform.ui.module.statistics.VehicleMerchartActivity
import com.solsarex.smart_platform.ui.module.statistics.VehicleStatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Statistics (menu 17 and the home's statistics tab): vehicles, entries per merchant, flow board. */
class StatisticsJobsTest : PartTest() {

    /**
     * Formats the current time with the pattern, and literal characters pass through unchanged:
     * "yyyy-MM-01" gives the first day of this month, and "年MM月" gives only the month with its
     * suffix.
     */
    private fun today(pattern: String) = SimpleDateFormat(pattern).format(Date())

    @Test
    fun vehicleStatisticsWithDateTypeMonthAndYearPickers() {
        staffHome()
        phone.click("应用")
        phone.click("数据统计")
        phone.activity(StatisticsActivity::class.java)
        phone.click("车辆统计")
        phone.activity(VehicleStatisticsActivity::class.java)
        // Today's eight entries, of four car models, in the last seven days too.
        assertEquals("8", text("tv_today_count"))
        assertEquals("8", text("tv_total_sum"))
        assertEquals("8", text("tv_car_model_total"))
        // There is one pie slice per car model, so there are four slices for the four models of
        // today's entries.
        assertEquals(4, (last("pie_chart") as PieChart).data.entryCount)
        assertTrue((last("bar_chart") as BarChart).data.entryCount > 0)

        phone.click("view_date_type")
        phone.click("上月")
        // Nothing was entered last month, so the sum drops to zero; switching back to 本月 restores
        // the range from the 1st to today.
        assertEquals("0", text("tv_total_sum"))
        phone.click("view_date_type")
        phone.click("本月")
        assertEquals("本月", text("tv_date_type"))
        assertEquals(today("yyyy-MM-01") + " 至 " + today("yyyy-MM-dd"), text("tv_date"))

        // turnWheel(-1) on the year wheel steps one year back from the current one, and the label
        // must follow it.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        phone.click("同比")
        assertEquals("${year}年", text("tv_grow2_year"))
        phone.click("view_grow2_year")
        turnWheel(-1)
        assertEquals("${year - 1}年", text("tv_grow2_year"))
        phone.click(last("tv_confirm"))

        // In the month range picker the start wheel is turned first, then tv_end switches to the
        // end wheel, and a single confirm sets both.
        phone.click("view_grow2_month")
        turnWheel(2)
        phone.click(last("tv_end"))
        turnWheel(2)
        phone.click(last("tv_confirm"))
        assertEquals("3月 - 5月", text("tv_grow2_month"))
    }

    @Test
    fun merchantEntriesWithFilterOpenThatMerchantsEntries() {
        staffHome()
        phone.click("统计")
        phone.click("商户车辆统计")
        phone.activity(VehicleMerchartActivity::class.java)
        assertEquals("8", text("tv_car_number"))
        assertTrue(onTop("田园鲜蔬"))

        phone.click("view_filter")
        phone.click("view_merchant")
        phone.click("绿源蔬菜")
        assertEquals("绿源蔬菜", text("tv_merchant_name"))
        phone.click("tv_confirm")
        // The filter replaces the list rather than adding to it: the chosen merchant shows, and
        // the one that was on top before does not.
        assertTrue(onTop("绿源蔬菜"))
        assertFalse(onTop("田园鲜蔬"))

        // Today's entries of that merchant: not its older ones, nor another merchant's.
        phone.click("绿源蔬菜")
        phone.activity(VehicleListActivity::class.java)
        assertTrue(onTop("鲁K86420"))
        assertFalse(onTop("鲁A12345"))
        assertFalse(onTop("苏B67890"))
    }

    @Test
    fun vehicleFlowBoardByDayMonthYear() {
        staffHome()
        phone.click("统计")
        phone.click("车辆流向统计")
        phone.activity(VehicleFlowActivity::class.java)
        assertEquals("8", text("tv_total_sum"))
        assertEquals("8", text("tv_delivery_sum"))
        assertEquals(today("yyyy年MM月dd日"), text("tv_date"))
        assertTrue(onTop("4.2米厢式货车"))

        phone.click("view_type_month")
        assertEquals(today("yyyy年MM月"), text("tv_date"))
        // In month mode, one step back on the year wheel moves to the same month of last year.
        phone.click("view_date")
        turnWheel(-1)
        phone.click(last("tv_confirm"))
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals("${year - 1}" + today("年MM月"), text("tv_date"))
        // No entry that month: its days, then the 合计 row, all zeros, in place of this month's.
        val rows = ((last("rv_right") as RecyclerView).adapter as FlowDataAdapter).data
        // The rows are read straight from the adapter of the right-hand list, and every row must
        // carry a non-null carModelData or the check below throws.
        assertEquals("${year - 1}" + today("-MM-01"), rows.first().time)
        assertEquals("合计", rows.last().time)
        assertTrue(rows.all { row -> row.total == "0" && row.carModelData!!.all { it.carCount == "0" } })
    }
}
