/*
 * Sport session record of type code, distance, calorie and time-length integers plus device time.
 */
package com.zenbeno.core.bean

data class SportBean(
    val type: Int,
    val distance: Int,
    val calorie: Int,
    val timeLength: Int,
    val deviceTime: String
)
