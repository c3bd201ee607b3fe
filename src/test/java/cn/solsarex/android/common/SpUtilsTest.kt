/*
 * Checks SpUtils on the storage that AppTest prepares. Objects go in and come back out as JSON,
 * lists are read back as text and parsed. Absent keys, and keys overwritten with null, read as
 * null.
 */
package cn.solsarex.android.common

import cn.solsarex.android.common.util.SpUtils
import com.google.gson.Gson
import com.solsarex.smart_platform.testing.AppTest
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test

/** Storage as the app has it after MyApplication.onCreate. */
class SpUtilsTest : AppTest() {

    /**
     * A data class compares by field values, so an object read back equals the one stored.
     */
    data class Account(val name: String?, val roles: List<String>?)

    @Test
    fun objectsRoundTripAsJson() {
        SpUtils.put("sp_user_info", Account("张三", listOf("2", "3")))
        /**
         * get parses the stored JSON into the given class.
         */
        assertEquals(Account("张三", listOf("2", "3")), SpUtils.get("sp_user_info", Account::class.java))

        // A list is stored as JSON text, which MyApplication parses back from getString.
        SpUtils.put("userOperateBtn", listOf(Account("a", null)))
        val back: List<Account> = Gson().fromJson(SpUtils.getString("userOperateBtn"),
            object : TypeToken<List<Account>>() {}.type)
        assertEquals(listOf(Account("a", null)), back)
    }

    @Test
    fun absentOrRemovedKeysReadAsNothing() {
        assertNull(SpUtils.getString("sp_auth_absent"))
        assertNull(SpUtils.get("sp_absent", Account::class.java))
        SpUtils.put("sp_auth", "token")
        // Storing null is expected to remove the key, so it then reads as null.
        SpUtils.put("sp_auth", null)
        assertNull(SpUtils.getString("sp_auth"))
        SpUtils.put("sp_private_agree", true)
        // The stored true wins over the default false.
        assertTrue(SpUtils.getBoolean("sp_private_agree", false))
    }
}
