/*
 * Holds one device's identifying and reading fields as plain strings, with no parsing or checks on
 * their content.
 */
package com.solsarex.smart_platform.entity

/**
 * Only lastReadDate and readDateNum are var; changing either alters the generated equals and
 * hashCode.
 */
data class ElectricityDeviceEntity(
    val deviceCode: String,
    val deviceName: String,
    val deviceType: String,
    val deviceTypeName: String,
    val id: String,
    val initDate: String,
    var lastReadDate: String,
    val maxNum: String,
    val nowNum: String,
    val proCode: String,
    val propertyId: String,
    val readCountThisMonth: String,
    var readDateNum: String,
    val regionId: String,
    val regionName: String,
    val shopName: String
)
