package com.solsarex.smart_platform.entity

/**
 * One configured field of the entry forms: value is the field's key, exhibit shows it, enter
 * makes it required. The picture rows of the vehicle form reuse it with the picture's url.
 */
class FiledConfig {
    var value: String? = null
    var name: String? = null
    var enter: Boolean = false
    var exhibit: Boolean = false
    var itemState: Boolean = false
    /** The field may be changed after entry. */
    var updated: Boolean = false
    var url: String? = null
}
