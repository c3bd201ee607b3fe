/*
 * Payment details made up of a QR code URL and an estimated end time, both nullable strings.
 */
package com.solsarex.smart_platform.entity.load

class PayInfo {
    var estimatedTimeOfEnd: String? = null
    var qrUrl: String? = null
}
