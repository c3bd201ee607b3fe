package com.solsarex.smart_platform

import cn.solsarex.android.common.util.SpUtils
import com.solsarex.smart_platform.testing.AppTest
import com.solsarex.smart_platform.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Boots the application the manifest names, as a phone would. */
class AppBootTest : AppTest() {

    @Test
    fun bootsWithStorageReadyAndBaseUrlFallsBackToStoredThenDefault() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        assertTrue(MyApplication.instance() === RuntimeEnvironment.getApplication())

        // A stored URL wins over the default.
        SpUtils.put("sp_base_url", "http://127.0.0.1:18080/")
        MyApplication.BASE_URL = ""
        assertEquals("http://127.0.0.1:18080/", MyApplication.BASE_URL)

        // Nothing stored: the default, which is then stored.
        SpUtils.put("sp_base_url", null)
        MyApplication.BASE_URL = ""
        assertEquals(Constant.BASE_URL, MyApplication.BASE_URL)
        assertEquals(Constant.BASE_URL, SpUtils.getString("sp_base_url"))
    }
}
