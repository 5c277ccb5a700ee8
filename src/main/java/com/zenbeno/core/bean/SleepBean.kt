/*
 * Sleep record with an integer type code, optional time-length text and device time.
 */
package com.zenbeno.core.bean

data class SleepBean(
    val type: Int,
    val timeLength: String?,
    val deviceTime: String
)
