package com.lorvatix.cnfamily.wxapi

data class WXTokenBean(
    /**
     * access_token 接口调用凭证
     * expires_in access_token 超时时间
     * refresh_token 用于刷新 access_token
     * openid 授权用户唯一标识
     * scope 用户授权的作用域
     */

    var access_token: String = "",
    var expires_in: Int = 0,
    var openid: String = "",
    var refresh_token: String = "",
    var scope: String = ""
)
