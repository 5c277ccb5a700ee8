/*
 * Serializable single heart-rate reading: a time string and a float value.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class HeartValueBean(
    val time: String,
    val heart: Float
) : Serializable
