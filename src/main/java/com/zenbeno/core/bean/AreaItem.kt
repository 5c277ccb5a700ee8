/*
 * A Serializable area entry in which every field has a default: connPort is 10000 and the others
 * are empty or zero.
 */
package com.zenbeno.core.bean

import java.io.Serializable

data class AreaItem(
    val name: String = "",
    val unit: Int = 0,
    val connName: String = "",
    val simpleName: String = "",
    val connPort: Int = 10000,
    val connCountry: String = ""
) : Serializable
