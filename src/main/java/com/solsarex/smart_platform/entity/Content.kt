/*
 * Immutable data record whose equality and hashing compare all seven string fields.
 */
package com.solsarex.smart_platform.entity

data class Content(
    val company: String,
    val contractNo: String,
    val phone: String,
    val principals: String,
    val stallCode: String,
    val tenantId: String,
    val thirdPartyUserId: String
)
