/*
 * A Serializable pair of one country entry and a country list, and both can be null.
 */
package com.zenbeno.core.bean

import java.io.Serializable

data class AreaBean(
    val country: AreaItem?,
    val countryList: List<AreaItem>?
) : Serializable
