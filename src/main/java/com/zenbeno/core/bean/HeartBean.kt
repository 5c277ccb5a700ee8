/*
 * Holds heart and oxygen integer readings tagged with a device time string.
 */
package com.zenbeno.core.bean

data class HeartBean(
    val heart: Int,
    val deviceTime: String,
    val oxygen: Int
)
