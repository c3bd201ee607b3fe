/*
 * Immutable data class grouping a title, a description, a current flag and a list of FlowUser
 * entries.
 */
package com.solsarex.smart_platform.entity

data class FlowDetailVo(
        val current: Boolean,
        val desc: String,
        val flowUsers: ArrayList<FlowUser>,
        val title: String
) {
}
