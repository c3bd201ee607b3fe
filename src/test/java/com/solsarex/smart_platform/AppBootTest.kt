package com.solsarex.smart_platform

import cn.solsarex.android.common.util.SpUtils
import com.solsarex.smart_platform.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Boots the application the manifest names, as a phone would. MyApplication is reached by name
 * (not by its class) so this compiles while MyApplication is not built yet; the test is skipped
 * until it is. MyApplication allows one instance per process, so this is the only test that boots
 * it.
 */
@RunWith(RobolectricTestRunner::class)
class AppBootTest {

    companion object {
        private const val APP = "com.solsarex.smart_platform.MyApplication"

        @BeforeClass
        @JvmStatic
        fun appIsBuilt() {
            val built = try {
                Class.forName(APP)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
            assumeTrue("$APP is not built yet", built)
        }
    }

    @Test
    fun bootsWithStorageReadyAndBaseUrlFallsBackToStoredThenDefault() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(APP, app.javaClass.name)
        val getBaseUrl = app.javaClass.getMethod("getBASE_URL")
        val setBaseUrl = app.javaClass.getMethod("setBASE_URL", String::class.java)

        // A stored URL wins over the default.
        SpUtils.put("sp_base_url", "http://127.0.0.1:18080/")
        setBaseUrl.invoke(null, "")
        assertEquals("http://127.0.0.1:18080/", getBaseUrl.invoke(null))

        // Nothing stored: the default, which is then stored.
        SpUtils.put("sp_base_url", null)
        setBaseUrl.invoke(null, "")
        assertEquals(Constant.BASE_URL, getBaseUrl.invoke(null))
        assertEquals(Constant.BASE_URL, SpUtils.getString("sp_base_url"))
    }
}
