/*
 * Holds one reading record's fields, all as strings, with no checks on their content.
 */
package com.solsarex.smart_platform.entity

/**
 * Every property is val, so a changed record needs copy(); equals and hashCode compare all fifteen
 * properties.
 */
data class ElectricityRecordEntity(
    val deviceType: String,
    val deviceTypeName: String,
    val id: String,
    val lastNum: String,
    val lastReadDate: String,
    val maxNum: String,
    val meterId: String,
    val operatorId: String,
    val operatorName: String,
    val proCode: String,
    val propertyId: String,
    val readDate: String,
    val readNum: String,
    val regionName: String,
    val usage: String
)
