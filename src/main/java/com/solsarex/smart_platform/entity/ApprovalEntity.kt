package com.solsarex.smart_platform.entity

/**
 *  审批
 */

data class ApprovalEntity(
    val applyName: String,
    val approveNo: String,
    val approveTime: String,
    val approvedNum: String,
    val approver: String,
    val approverId: String,
    val businessName: String,
    val businessType: String,
    val carbon: String,
    val carbonId: String,
    val carbonNum: String,
    val createTime: String,
    val creator: String,
    val creatorId: String,
    val creatorTel: String,
    val id: String,
    val onlyCarbon: Boolean,
    val operateId: String,
    val operateName: String,
    val phone: String,
    val state: String,
    val total: String,
    val waitNum: String,
    var stateOwn :String?
)
