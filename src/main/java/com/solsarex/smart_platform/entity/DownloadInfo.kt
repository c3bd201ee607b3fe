/*
 * Mutable pair of current and total download lengths, both starting at zero.
 */
package com.solsarex.smart_platform.entity

class DownloadInfo {
    var currentLength: Long = 0
    var totalLength: Long = 0
}
