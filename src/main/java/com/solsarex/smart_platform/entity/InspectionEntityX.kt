/*
 * Serializable inspection task record built through its constructor. Only temporary has a default
 * value. Only temporary, dynamicList and taskType are mutable. Only dynamicList and taskType may
 * be null.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable
import java.util.ArrayList

/**
 * ArrayList is used for the list fields, since it implements Serializable.
 */
data class InspectionEntityX(
    var temporary: Boolean = false,
    val actualTimeEnd: String,
    val actualTimeStart: String,
    val executor: String,
    val executorId: String,
    val id: String,
    val photoUrl: String,
    val photoUrlArray: ArrayList<String>,
    val pointId: String,
    val pointName: String,
    val regionId: String,
    val regionName: String,
    val state: String,
    val taskFeedback: String,
    val taskName: String,
    val taskTimeEnd: String,
    val taskTimeStart: String,
    val typeId: String,
    val typeName: String,
    var dynamicList: ArrayList<DynamicVo>?,
    var taskType: String?
) : Serializable
