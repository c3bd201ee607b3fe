package com.solsarex.smart_platform.entity

/**
 * A menu or workbench entry. Only query takes part in equals/hashCode (it is the sole constructor
 * property), so an entity built from a query matches the server's entry of the same query.
 */
data class HomeItemEntity(var query: String?) {
    var id: String? = null
    var menuName: String? = null
    var icon: String? = null
    /** Resolved mipmap id of icon; 0 until looked up. */
    var iconIndex: Int = 0
    var num: Int = 0
    var editType: Int = 0
}
