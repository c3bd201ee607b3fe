/*
 * Holds one agreement record as mutable properties. The list-valued fields carry nested records,
 * and the rest are mostly strings. The class is Serializable, so a whole instance can be written
 * out by Java serialization, which also requires every element type held in those lists to be
 * serializable.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable
import java.util.ArrayList

/**
 * Every constructor parameter is nullable and defaults to null, so an instance can be built with
 * no arguments and filled in afterwards. Callers must null-check each property, including the
 * lists, which start as null rather than empty.
 */
data class AgreementDetailEnity(
        var appendixFile: ArrayList<ContractFile>? = null,
        var bond: String? = null,
        var changeStatus: String? = null,
        var contractDate: String? = null,
        var contractDiscount: ArrayList<ContractDiscount>? = null,
        var contractExpiryDate: String? = null,
        var contractFile: ArrayList<ContractFile>? = null,
        var contractName: String? = null,
        var contractNo: String? = null,
        var contractRentalDate: String? = null,
        var contractState: String? = null,
        var contractTemplate: String? = null,
        var contractTemplateName: String? = null,
        var contractType: String? = null,
        var cycle: String? = null,
        var dynamicVos: ArrayList<DynamicVo>? = null,
        var feeIncrementForms: ArrayList<FeeIncrementForm>? = null,
        var fixedPhone: String? = null,
        var followAdminId: String? = null,
        var followPeople: String? = null,
        var id: String? = null,
        var leaseArea: String? = null,
        var lesseeIdCard: String? = null,
        var lesseeName: String? = null,
        var lesseePhone: String? = null,
        var oldContractId: String? = null,
        var oldContractNo: String? = null,
        var oldContractType: String? = null,
        var operateType: String? = null,
        var operateTypeName: String? = null,
        var paymentCycle: String? = null,
        var proDetails: ArrayList<ProDetail>? = null,
        var proIds: ArrayList<String>? = null,
        var propertyName: String? = null,
        var renew: Boolean? = null,
        var rentalArea: String? = null,
        var sellerId: String? = null,
        var settlementAmount: String? = null,
        var shopName: String? = null,
        var signAdmin: String? = null,
        var signAdminId: String? = null,
        var signPeople: String? = null,
        var state: String? = null,
        var timeSpan: String? = null,
        var tolls: ArrayList<Toll>? = null,
        var receivables: String? = null,
        var totalDerate: String? = null,
        var entryAdminId: String? = null,
        var entryAdmin: String? = null,
        var entryTime: String? = null,
        var remark: String? = null,
        var bonds: ArrayList<Toll>? = null,
        var draftId: String? = null

        ) : Serializable{
        // Properties declared in the body are not constructor parameters, so the generated equals,
        // hashCode, toString, copy and componentN ignore them. Two instances that differ only here
        // compare equal, and copy() resets these to their initial values.
        var hasPermissionToApprove :Boolean ?= false
        var approveState :String ?= null
        var rentLeases :Boolean ?= false
        // Unlike the nullable flags above, this and complete are non-null and start false, so they
        // can be read without a null check.
        var isEditAgreement :Boolean = false
        var complete :Boolean=false
        var approveId :String ?= null
        var startApprove :Boolean ?= false
        var rentState :String ?= null
         }
