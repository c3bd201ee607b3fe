/*
 * Holds one page of ApprovalEntity records plus summary counts, all nullable until assigned.
 */
package com.solsarex.smart_platform.entity

class ApprovalListEntity {
    var other: Other? = null
    var pageInfo: ListData<ApprovalEntity>? = null

    class Other {
        /**
         * Counts are strings named in snake_case, unlike ApprovalEntity's approvedNum, carbonNum
         * and waitNum.
         */
        var approved_num: String? = null
        var carbon_num: String? = null
        var wait_num: String? = null
    }
}
