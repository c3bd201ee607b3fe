/*
 * Holds one product's fee row, with every value kept as a nullable string.
 */
package com.solsarex.smart_platform.entity.cold_storage

class ProductFee{

    var pkg: String? = null // 包装种类

    var spec: String? = null // 规格

    var uniPrice: String? = null // 单价

    var amount: String? = null // 总价
}
