/*
 * Holds five integer counters for the home screen; each starts at 0 until assigned.
 */
package com.solsarex.smart_platform.entity

class HomeData {

    /**
     * 到货数量
     */
    var arrival: Int = 0
    /**
     * 采购单量
     */
    var purchase: Int = 0
    /**
     * 出门证量
     */
    var exitNum: Int = 0
    /**
     * 通行单量
     */
    var tollNum: Int = 0

    /**
     * 未读消息
     */
    var msgNum: Int = 0

}
