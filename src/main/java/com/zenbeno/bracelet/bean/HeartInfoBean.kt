/*
 * Serializable heart-rate summary: integer minimum, maximum, average and device serial.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class HeartInfoBean(
    val min: Int,
    val max: Int,
    val avg: Int,
    val deviceSn: String
) : Serializable
