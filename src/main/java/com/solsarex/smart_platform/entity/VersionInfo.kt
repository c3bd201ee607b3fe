/*
 * Holds an update check result; have_new and force_update are strings, so callers compare text.
 */
package com.solsarex.smart_platform.entity

class VersionInfo {
    var have_new: String? = null
    var update_text: String? = null
    var version: String? = null
    var force_update: String? = null
    var url: String? = null
}
