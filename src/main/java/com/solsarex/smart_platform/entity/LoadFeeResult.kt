/*
 * Load fee response with a total price string and an optional list of goods, each giving amount,
 * price, charge unit and seller good id as strings.
 */
package com.solsarex.smart_platform.entity

class LoadFeeResult {


    /**
     * totalPrice : 3.00
     * goodList : [{"amount":2,"price":"当前设置数据暂未计算","chargeUnit":"车","sellerGoodId":"19922917354766400"}]
     */

    var totalPrice: String? = null
    /**
     * Null when no list was assigned; callers must handle null.
     */
    var goodList: List<GoodItem>? = null

    class GoodItem {
        /**
         * amount : 2
         * price : 当前设置数据暂未计算
         * chargeUnit : 车
         * sellerGoodId : 19922917354766400
         */

        var amount: String? = null
        /**
         * May hold plain text rather than a number, as in the example above.
         */
        var price: String? = null
        var chargeUnit: String? = null
        var sellerGoodId: String? = null
    }
}
