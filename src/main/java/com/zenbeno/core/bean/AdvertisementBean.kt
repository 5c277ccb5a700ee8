/*
 * A Serializable holder for an update time string and a list of Advertisement entries.
 */
package com.zenbeno.core.bean

import java.io.Serializable

data class AdvertisementBean(
    val updateTime: String,
    val map: List<Advertisement>
) : Serializable
