/*
 * Holds an inspection type's id and type_name; java.io.Serializable lets it be serialized whole.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * An inspection type.
 */
class InspectionType : Serializable {
    var id: String? = null
    var type_name: String? = null
}
