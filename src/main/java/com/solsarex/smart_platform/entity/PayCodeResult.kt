/*
 * Carries a payment QR code result: pay link, image path and status.
 */
package com.solsarex.smart_platform.entity

/**
 *    @Description: 缴费二维码
 */
class PayCodeResult {
    var payUrl: String? = null
    var imgPath: String? = null
    var payStatus: String? = null
}
