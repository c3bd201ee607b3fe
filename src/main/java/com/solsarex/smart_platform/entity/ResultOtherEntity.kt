/*
 * Records a random card swipe: the card type index, the card id lists and the total amount.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * 随机刷卡的cardId列表,index 为刷卡的卡类型,amount 刷卡总金额
 */
class ResultOtherEntity : Serializable {
    /**
     * The index starts at -1 until a card type is set.
     */
    var index = -1
    var ids:ArrayList<String>? = null
    var otherIds:ArrayList<FeeItem>? = null
    var amount:String? = null
}
