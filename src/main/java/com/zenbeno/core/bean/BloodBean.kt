/*
 * One blood-pressure reading with integer diastolic and systolic values and the device's time
 * string.
 */
package com.zenbeno.core.bean

data class BloodBean constructor(
    /**
     * 舒张压
     */
    val diastolic: Int,

    /**
     * 收缩压
     */
    val systolic: Int,
    val deviceTime: String
)
