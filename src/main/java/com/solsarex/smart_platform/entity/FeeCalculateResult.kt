/*
 * Holds a fee calculation result: overall fee items, price and total strings, budget ids and
 * per-batch breakdowns. Every field is nullable and stays null until set; BatchFee and FeeItem are
 * Serializable, but the outer class is not.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class FeeCalculateResult{

    var totalCast: ArrayList<FeeItem>? = null

    var unitPrice: String? = null

    var budgetIds: ArrayList<String>? = null

    var totalAmount: String? = null

    var batchCostVos: ArrayList<BatchFee>? = null

    var otherTolls: List<FeeItem>? = null

    class BatchFee : Serializable {
        var batchNum: String? = null

        var merchant: String? = null

        var amount: String? = null

        var propertyName: String? = null

        var note: String? = null

        var entryTollDtos: ArrayList<FeeItem>? = null

        var otherTolls: ArrayList<FeeItem>? = null

        override fun equals(other: Any?): Boolean {
            // Two BatchFee objects are equal when their batchNum values match, and Kotlin's
            // nullable equals also treats two null batchNums as equal; otherwise identity decides.
            if (other is BatchFee && batchNum.equals(other.batchNum)) {
                return true
            }
            return super.equals(other)
        }
    }

}
