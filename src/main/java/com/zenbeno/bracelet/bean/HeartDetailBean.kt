/*
 * Serializable heart-rate result pairing nullable readings with a nullable summary.
 */
package com.zenbeno.bracelet.bean

import java.io.Serializable

data class HeartDetailBean(
    val list: ArrayList<HeartValueBean>?,
    val info: HeartInfoBean?
) : Serializable
