/*
 * Login response with an access token and role codes. Both derived properties read only the first
 * role, and a null or empty list gives false and "1".
 */
package com.solsarex.smart_platform.entity

class LoginResult {

    var access_token: String? = null

    /**
     * roles : ["ZLP","ZYG"]
     */
    var roles: List<String>? = null

    /**
     * 是否是装卸工角色
     */
    val isLoadRole: Boolean
        get() = roles?.takeIf { it.isNotEmpty() }?.let {
            // Only the first role counts: for ["ZLP","ZYG"] the first is "ZLP", so the result is
            // false.
            when (it[0]) {
                "ZXG" -> true
                "ZYG" -> true
                else -> false
            }
        } ?: false


    /**
     * "ZXG" maps to "2", "ZYG" to "3", "LKPSY" to "5", and anything else to "1".
     */
    val roleType: String
        get() {
            return roles?.takeIf { it.isNotEmpty() }?.let {
                when (it[0]) {
                    "ZXG" -> "2"
                    "ZYG" -> "3"
                    "LKPSY" -> "5"
                    else -> "1"
                }
            } ?: "1"

        }
}
