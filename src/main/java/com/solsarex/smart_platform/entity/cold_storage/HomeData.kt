/*
 * Carries five home-page figures as nullable strings, each staying null until it is assigned.
 */
package com.solsarex.smart_platform.entity.cold_storage

/**
 * 首页数据实体类
 */
class HomeData{

    var toAssignNum: String? = null

    var toAssignOrder: String? = null

    var todayOrder: String? = null

    var toComplete: String? = null

    var toCompleteNum: String? = null
}
