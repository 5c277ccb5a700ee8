package com.htstar.cnked

import com.zenbeno.core.http.BaseHttpClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * The app's HTTP client hands requests whose path ends in /[name] to [reply], ahead of those set
 * before, until the next test's Application builds a new client.
 */
private fun intercept(name: String, reply: (Interceptor.Chain) -> Response) {
    val field = BaseHttpClient::class.java.getDeclaredField("client").apply { isAccessible = true }
    field.set(null, (field.get(null) as OkHttpClient).newBuilder().apply {
        interceptors().add(0, Interceptor { chain ->
            if (chain.request().url.encodedPath.endsWith("/$name")) reply(chain) else chain.proceed(chain.request())
        })
    }.build())
}

/** Answers /[name] with [body]: a reply the backend replacement never gives, e.g. an empty week. */
fun answer(name: String, body: String) = intercept(name) { chain ->
    Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
        .body(body.toResponseBody("application/json".toMediaType())).build()
}

/** Holds the server's answers to /[name] until the returned latch is counted down (a slow network). */
fun hold(name: String) = CountDownLatch(1).also { release ->
    intercept(name) { chain -> release.await(10, TimeUnit.SECONDS); chain.proceed(chain.request()) }
}

/** Runs [block] and returns what reached an uncaught-exception handler on any thread (a crash on a device). */
fun uncaughtDuring(block: () -> Unit): List<Throwable> {
    val thread = Thread.currentThread()
    val before = thread.uncaughtExceptionHandler
    val beforeDefault = Thread.getDefaultUncaughtExceptionHandler()
    val caught = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    val handler = Thread.UncaughtExceptionHandler { _, e -> caught += e }
    thread.uncaughtExceptionHandler = handler
    Thread.setDefaultUncaughtExceptionHandler(handler)
    try {
        block()
    } finally {
        thread.uncaughtExceptionHandler = before
        Thread.setDefaultUncaughtExceptionHandler(beforeDefault)
    }
    return caught.toList()
}
