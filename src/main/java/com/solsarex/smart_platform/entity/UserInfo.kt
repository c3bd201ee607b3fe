package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * The signed-in user, and also any staff member picked from a list. The server names the display
 * name both nickName and nick_name. Two users are equal when their ids are, so a probe holding only
 * an id finds the listed user (indexOf, contains).
 */
class UserInfo : Serializable {
    var id: String? = null
    var username: String? = null
    var nickName: String? = null
    var nick_name: String? = null
    var mobile: String? = null
    var face: String? = null
    var depName: String? = null
    var job: String? = null
    var firstLogin: Boolean = false
    /** "0" off work, "1" at work. */
    var currState: String? = null
    /** Local selection flag of pick lists. */
    var select: Boolean = false

    override fun equals(other: Any?): Boolean = other is UserInfo && other.id == id

    override fun hashCode(): Int = id?.hashCode() ?: 0
}
