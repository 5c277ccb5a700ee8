/*
 * Serializable single oxygen reading: integer spo value with a time string.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class OxygenValueBean(
    val spo: Int,
    val time: String
) : Serializable
