/*
 * Java-serializable holder of login profile, token, device list and flag values.
 */
package com.zenbeno.core.bean

import java.io.Serializable

/**
 * Serialization succeeds only if kedList's DeviceInfo elements are also Serializable.
 */
data class LoginBean(
    val kedHeadPortrait: String?,
    val nickname: String?,
    val rongToken: String?,
    val unit: Int = 0,
    val kedList: List<DeviceInfo>?,
    val kedDeviceSn: String?,
    val steps: Int,
    val userLoginToken: String?,
    val username: String?,
    val isBinding: String = "1",
    val helpChmUrl: String? = null,// 帮助链接
    val isExist: String
) : Serializable
