/*
 * Serializable oxygen summary; minimum, maximum and average are all nullable strings.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class OxygenInfoBean(
    val min: String?,
    val max: String?,
    val avg: String?
) : Serializable
