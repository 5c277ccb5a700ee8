/*
 * Serializable oxygen result: nullable summary plus a nullable list of readings.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class OxygenDetailBean(
    val info: OxygenInfoBean?,
    val list: List<OxygenValueBean>?
) : Serializable
