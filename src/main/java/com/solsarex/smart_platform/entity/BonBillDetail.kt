package com.solsarex.smart_platform.entity

// 找零行
data class BonBillDetail(
    val actualAmount: String, //结算总金额
    val actualRefund: String, //实付结算金额
    val changeAmount: String, //找零金额
    val offsetAmount: String, //挂账金额 //已挂金额
    val payableAmount: String, //应付找零
    val treatRefund: String //应付结算金额
)
