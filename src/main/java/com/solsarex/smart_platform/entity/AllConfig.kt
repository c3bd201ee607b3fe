/*
 * Groups one FiledConfig per form field, covering driver and contact details, supplier and
 * merchant, goods and packaging, vehicle and container, origin and region, and health, trace,
 * disinfection, customs and quarantine documents. It also carries two flags, showDriverInfo and
 * showProductInfo. The class holds data only: every FiledConfig starts as null, so callers must
 * handle a field that is absent, and both flags start false.
 */
package com.solsarex.smart_platform.entity

class AllConfig {
    var driver: FiledConfig? = null
    var driverTel: FiledConfig? = null
    var tel: FiledConfig? = null
    var supplier: FiledConfig? = null
    var goodType: FiledConfig? = null
    var carMode: FiledConfig? = null
    var arriveState: FiledConfig? = null
    var unit: FiledConfig? = null
    var packages: FiledConfig? = null
    var consignee: FiledConfig? = null
    var merchant: FiledConfig? = null
    var carNumber: FiledConfig? = null
    var shopName: FiledConfig? = null
    var container: FiledConfig? = null
    var origin: FiledConfig? = null
    var packType: FiledConfig? = null
    var actualRegion: FiledConfig? = null
    var healthCode: FiledConfig? = null
    var itineraryCode: FiledConfig? = null
    var nucleicAcidProofOne: FiledConfig? = null
    var nucleicAcidProofThing: FiledConfig? = null
    var traceCode: FiledConfig? = null
    var disinfectingCertificate: FiledConfig? = null
    var customsDeclaration: FiledConfig? = null
    var quarantineCertificate: FiledConfig? = null

    var showDriverInfo = false
    var showProductInfo = false

}
