/*
 * Pairs a package type's id with its name; both stay null until set.
 */
package com.solsarex.smart_platform.entity.cold_storage

import java.io.Serializable

class PackageType: Serializable {
    /**
     * 包装种类id
     */
    var packageTypeId:String? = null

    /**
     * 包装名称
     */
    var packageTypeName:String? = null
}
