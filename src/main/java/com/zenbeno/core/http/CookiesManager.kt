package com.zenbeno.core.http

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookiesManager : CookieJar {
    /**
     * Kept in memory and keyed by host only; each response replaces that host's whole list, and
     * nothing survives the process.
     */
    private var cookieStore = HashMap<String, List<Cookie>>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        //缓存会话Cookie
        cookieStore[url.host] = cookies
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        //读取会话Cookie
        val cookies = cookieStore[url.host]
        return cookies ?: ArrayList()
    }
}
