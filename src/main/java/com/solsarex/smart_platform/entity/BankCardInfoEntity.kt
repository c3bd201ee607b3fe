package com.solsarex.smart_platform.entity

class BankCardInfoEntity {
    /**
     * card_type : DC
     * bank_name : 中国招商银行
     * valid_date : true
     * success : true
     * is_fake : true
     * request_id : 1592370854448
     */
    var card_type: String? = null
    var bank_name: String? = null
    /**
     * valid_date, success and is_fake are strings, even though the sample shows booleans.
     */
    var valid_date: String? = null
    var success: String? = null
    var is_fake: String? = null
    var request_id: String? = null
    var card_num: String? = null
}
