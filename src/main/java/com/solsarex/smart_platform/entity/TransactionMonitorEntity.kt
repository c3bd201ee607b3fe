package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * A sale watched by the central settlement monitor (demo rows). state "1" normal, "2" abnormal,
 * "3" cancelled; show_operator "1" or "2" shows the operations.
 */
class TransactionMonitorEntity : Serializable {
    var order_no: String? = null
    var state: String? = null
    var shop_name: String? = null
    var goods_name: String? = null
    var time: String? = null
    var amount: String? = null
    var show_operator: String? = null
}
