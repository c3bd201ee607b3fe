package com.solsarex.smart_platform.entity

/**
 * Every field is a nullable string; electricity arrives as text like "14", not as a number.
 */
class HeadMonitorEntity {


    /**
     * device_no : 1AOI1124000015
     * device_name : 1AOI1124000015
     * state : OPEN
     * electricity : 14
     * online_state : 在线
     * abnormal_type :
     */

    var device_no: String? = null
    var state: String? = null
    var device_name: String? = null
    var electricity: String? = null
    var online_state: String? = null
    var abnormal_type: String? = null
}
