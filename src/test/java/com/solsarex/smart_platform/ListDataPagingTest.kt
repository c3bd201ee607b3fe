/*
 * Builds ListData pages and checks the next start offset and whether more pages follow.
 */
package com.solsarex.smart_platform

import com.solsarex.smart_platform.entity.ListData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** How the list screens page: listData.getPageStart(isLoadMore), then t.start = start. */
class ListDataPagingTest {

    private fun page(start: Int, size: Int) = ListData<String>().apply {
        list.addAll((1..size).map { "item$it" })
        this.start = start
    }

    @Test
    fun aFreshLoadStartsAtZeroAndLoadMoreFollowsThePage() {
        val second = page(20, 20)
        assertEquals(0, second.getPageStart(false))
        // Loading more continues after this page: start 20 plus 20 items gives 40.
        assertEquals(40, second.getPageStart(true))
        // The screens that call setStart stamp the page the same way.
        val viaSetter = ListData<String>().apply { list.add("a"); setStart(40) }
        // setStart(40) plus one item gives 41.
        assertEquals(41, viaSetter.getPageStart(true))
    }

    @Test
    fun anEmptyPageEndsPaging() {
        assertTrue(page(0, 3).isPageNext()!!)
        // An empty page reports no next page, and its start stays at 20.
        assertFalse(page(20, 0).isPageNext()!!)
        assertEquals(20, page(20, 0).getPageStart(true))
    }
}
