/*
 * Serializable sleep entry; Gson maps timeLength to the JSON key "id".
 */
package com.zenbeno.bracelet.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SleepValueBean(
    @SerializedName("id")
    val timeLength: Int,
    val type: Int//1 清醒 2浅睡眠 3 深睡眠 4快速眼动
) : Serializable {
}
