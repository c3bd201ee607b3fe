/*
 * Immutable data class of five strings, with equality and copy over all of them.
 */
package com.solsarex.smart_platform.entity

data class FlowUser(
        val approveTime: String,
        val id: String,
        val name: String,
        val remark: String,
        val state: String
) {
}
