package com.zenbeno.core.http

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookiesManager : CookieJar {
    /**
     * Kept in memory and keyed by host only; a response's cookies replace those of the same name,
     * domain and path in that host's list, and nothing survives the process.
     */
    private var cookieStore = HashMap<String, List<Cookie>>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        //缓存会话Cookie
        cookieStore[url.host] = (cookieStore[url.host] ?: ArrayList()).filter { old ->
            cookies.none { it.name == old.name && it.domain == old.domain && it.path == old.path }
        } + cookies
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        //读取会话Cookie
        val cookies = cookieStore[url.host]
        return cookies ?: ArrayList()
    }
}
