/*
 * Holds a single nullable flag that starts false rather than null.
 */
package com.solsarex.smart_platform.entity

class ButtonDataEntity {
    var shift: Boolean? = false
}
