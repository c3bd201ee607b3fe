/*
 * Holds one agreement record as plain values, keeping every price, date, area and state as a
 * String, so nothing here parses or checks them.
 */
package com.solsarex.smart_platform.entity

/**
 * Equality, hashCode and copy cover all properties, including the mutable regionNo, approveState
 * and rentState, so changing one alters the hash of an instance already stored in a hash set or
 * map; only approveState and rentState accept null.
 */
data class AgreementEntity(
    val bond: String,
    val bondTotal: String,
    val contractDate: String,
    val contractExpiryDate: String,
    val contractName: String,
    val contractNo: String,
    val contractRentalDate: String,
    val contractState: String,
    val contractStateDesc: String,
    val contractTemplate: String,
    val contractTemplateName: String,
    val contractType: String,
    val contractTypeName: String,
    val contractUnitPrice: String,
    val discountedPrice: String,
    val discountedPriceTotal: String,
    val freeEndDate: String,
    val freeStartDate: String,
    val id: String,
    val leaseArea: String,
    val lesseeName: String,
    val lesseePhone: String,
    val linkContractNo: List<String>,
    val operateType: String,
    val operateTypeName: String,
    val paymentTotal: String,
    val proNo: String,
    val propertyName: String,
    val renew: Boolean,
    val rentalArea: String,
    val shopName: String,
    val totalPayment: String,
    val unit: String,
    var regionNo: String,
    var approveState: String?,
    var rentState: String?
)
