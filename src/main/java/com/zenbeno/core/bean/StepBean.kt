/*
 * Step-count record with calorie and distance integers and a device time string.
 */
package com.zenbeno.core.bean

data class StepBean(
    val step: Int,
    val calorie: Int,
    val distance: Int,
    val deviceTime: String
)
