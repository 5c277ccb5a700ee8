/*
 * Serializable sleep record: start time string plus a nullable list of entries.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class SleepDetailBean(
    val startTime: String,
    val list: List<SleepValueBean>?
) : Serializable
