package com.solsarex.smart_platform.entity

/**
 * A menu or workbench entry. Only query takes part in equals/hashCode, so an entity built from a
 * query matches the server's entry of the same query; copy() copies every field (the workbench
 * editor adds copies of the menu's entries).
 */
data class HomeItemEntity(
    var query: String? = null,
    var id: String? = null,
    var menuName: String? = null,
    var icon: String? = null,
    /** Resolved mipmap id of icon; 0 until looked up. */
    var iconIndex: Int = 0,
    var num: Int = 0,
    var editType: Int = 0
) {
    override fun equals(other: Any?): Boolean = other is HomeItemEntity && other.query == query

    override fun hashCode(): Int = query?.hashCode() ?: 0
}
