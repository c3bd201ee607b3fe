/*
 * Carries one fee calculation's toll and product charge lists plus a total amount, each null until
 * set.
 */
package com.solsarex.smart_platform.entity.cold_storage

/**
 * 计算费用结果实体类
 */
class FeeResult{
    var chargeDetail: List<OrderEntity.Toll>? = null

    var productChargeDetail: List<OrderEntity.Product>? = null

    var totalAmount: String? = null
}
