package com.solsarex.smart_platform.entity

/**
 * A message to the user. state "1" read, "0" unread; type picks the screen that docNo opens.
 */
class MsgEntity {
    var id: String? = null
    var type: String? = null
    var docNo: String? = null
    var title: String? = null
    var content: String? = null
    var state: String? = null
    var updateTime: String? = null
}
