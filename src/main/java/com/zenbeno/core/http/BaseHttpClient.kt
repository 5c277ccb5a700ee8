/*
 * Builds the single OkHttpClient the app shares; init must run with a Context before getInstance,
 * because the lateinit field stays unset until then and reading it throws. The client retries
 * failed connections, allows 60 seconds for each phase, caches up to 10 MB in the app cache
 * directory, keeps up to 5 idle connections for 6 minutes, and holds cookies in memory only.
 */
package com.zenbeno.core.http

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object BaseHttpClient {
    private lateinit var client : OkHttpClient
    private const val DEFAULT_TIMEOUT = 60

    fun init(context: Context){
        val builder = OkHttpClient.Builder()
        //日志拦截器
        val interceptorLog = HttpLoggingInterceptor()
        // Request and response lines only: headers and bodies carry tokens and passwords.
        interceptorLog.level = HttpLoggingInterceptor.Level.BASIC
        //连接失败时重试
        builder.retryOnConnectionFailure(true)
            //链接超时
            .connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            //I/O读取数据时间
            .readTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            //写入数据时间
            .writeTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
        //缓存机制
        val cacheFile = context.cacheDir
        val cache = Cache(cacheFile, 10 * 1024 * 1024) // 10M
        builder.cache(cache)
            .addInterceptor(interceptorLog)
            .addNetworkInterceptor(CacheInterceptor())
        //连接池
        builder.connectionPool(ConnectionPool(5, 6, TimeUnit.MINUTES))
        builder.cookieJar(CookiesManager())
        client  = builder.build()
    }

    fun getInstance(): OkHttpClient {
        return client
    }

    class CacheInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request()).newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "max-age=" + 30 * 24 * 60 * 60)
                    .build()
        }
    }
}
