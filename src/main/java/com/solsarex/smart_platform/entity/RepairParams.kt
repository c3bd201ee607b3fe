/*
 * Carries the fields of a repair work order and is Serializable. Some fields apply only when the
 * order is assigned or closed, and any field left unset stays null.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class RepairParams : Serializable {
     var id:String?=null        //报修工单id
     var name:String?=null      //报修人
     var address:String?=null      //地址
     var phone:String?=null      //电话号码
     var areaId:String?=null      //小区
     var propertyId:String?=null      //物业
     var repairContent:String?=null     //维修内容
     var repairUrl:List<String>?=null    //维修图片url列表
     var progress:String?=null     //进度
     var repairerId:String?=null    //维修人id（分配工单时使用）
     var repairDesc:String?=null    //修复说明(结束工单时使用)
     var repairDescUrl:List<String>?=null    //修复说明图片url列表(结束工单时使用)
    /**
     * Repair and finish times are plain strings, and no format is enforced here.
     */
    var repairTime:String?=null
    var finishTime:String?=null

}
