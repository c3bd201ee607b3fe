package com.solsarex.smart_platform.entity

/**

 * @Description:     审批接口数据
 */
data class ApproveDetailEntity(
    val approveNo: String,  //审批编号
    val businessName: String,  //审批名称
    val businessType: String,  //审批类型
    val content: Content,  //内容
    val createTime: String,  //创建时间
    var creator: String,  //创建人姓名
    val creatorId: String,  //创建人id
    val creatorTel: String,  //创建人电话
    val flowDetailVos: ArrayList<FlowDetailVo>,  //审批流程，
    val id: String,
    val state: String,  //审批状态：1:审批中,2:审批通过,3:驳回
    var stateOwn: String?
)
