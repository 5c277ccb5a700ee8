/*
 * Serializable manual record whose six fields, including diastolic and systolic, are mutable
 * strings.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class ManualBean(
    var updateTime: String,
    var threshold: String,
    var type: String,
    var content: String,
    var diastolic: String,
    var systolic: String
) : Serializable
