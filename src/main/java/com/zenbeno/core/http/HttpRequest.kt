/*
 * Sends POST requests through the shared client to whatever address
 * HttpParams.BASE_Request_ADDRESS holds when the call is made. Each request carries timezone and
 * language headers, plus the login token when one is stored. MyHttpCallback parses the reply into
 * ResponseData and delivers it on the main thread. post then turns that into a code and a string
 * for the caller. setDeviceInfo builds a form body and also sets the shared address, so it must
 * run before the matching post.
 */
package com.zenbeno.core.http

import android.util.Log
import com.google.gson.Gson
import com.zenbeno.core.bean.ResponseData
import com.zenbeno.core.util.LogUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.Utils
import java.io.File
import java.io.IOException
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object HttpRequest {

    /**
     * getOffset includes daylight saving at the current instant. For example, UTC+8 gives 28800000
     * ms and returns "28800", and UTC-5 returns "-18000".
     */
    private fun getGmtTimeZone(): String {
        val mTimeZone = TimeZone.getDefault()
        val offset = mTimeZone.getOffset(System.currentTimeMillis())//TimeZone offset 的返回是毫秒，先除1000得到秒
        val seconds = offset / 1000
        return seconds.toString()
    }

    fun post(
        requestBody: RequestBody?,
        raw: Boolean = false,
        callback: (Int, String) -> Unit
    ) {
        Log.e("TAG", "HttpParams.BASE_Request_ADDRESS=${HttpParams.BASE_Request_ADDRESS}")
        // 用Request.Builder创建Request，Request是OkHttp中访问的请求
        // Builder设计模式，链式调用方式
        val builder = Request.Builder()
            .tag("cancelOkhttp")
            .url(HttpParams.BASE_Request_ADDRESS)
        // With no body the builder keeps OkHttp's default GET method.
        if (requestBody != null) {
            builder.post(requestBody)
        }
        Log.e("TAG", "addHeader_userLoginToken")
        // The token header is added only when a token is stored. An empty token sends no
        // userLoginToken at all.
        SharedPreferencesUtils.getUserLoginToken().run {
            if (this.isNotEmpty()) {
                builder.addHeader("userLoginToken", this)
            }
        }
        builder.addHeader("timezone", getGmtTimeZone())
        var language = Utils.getLanguage2Url();
        builder.addHeader("accept-language", language);
        val request = builder
            .build()

        val call = BaseHttpClient.getInstance().newCall(request)

        // Raw mode passes code 0 and the unparsed body, or -200 and an empty body on a failure, on
        // OkHttp's background thread.
        if (raw) {
            // 直接返回原始响应内容
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.invoke(-200, "")
                }

                override fun onResponse(call: Call, response: Response) {
                    response.body.let {
                        val body = it?.string() ?: ""
                        callback.invoke(0, body)
                    }

                }
            })
        } else {
            // A null result (network failure, no body or unparsable JSON) gives -200 and a fixed
            // message. Code "0" with data gives 0 and the data turned back into JSON, for example
            // {"code":"0","data":{"a":1}} gives (0, "{\"a\":1}"). Code "0" without data falls to
            // the else branch and passes 0 with msg. A reply with no code reaches no callback.
            call.enqueue(MyHttpCallback(ResponseData::class.java) {
                if (it == null)
                    callback.invoke(-200, "请求网络出错")
                if (it != null) {
                    if (it.code == "0" && it.data != null) {
                        callback.invoke(it.code!!.toInt(), Gson().toJson(it.data))
                    } else {
                        it.code?.let { code ->
                            callback.invoke(code.toInt(), it.msg ?: "")
                        }
                    }
                }
            })
        }

    }

    /**
     * Parses the whole body into clazz with Gson. Every outcome, a missing or unreadable body
     * included, reaches result on the main thread.
     */
    class MyHttpCallback<T>(private val clazz: Class<T>, val result: ((T?) -> Unit)?) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            CoroutineScope(Dispatchers.Main).launch {
                kotlin.run {
                    result?.invoke(null)
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // A response with no body skips this block and falls through to the null delivery at
            // the end.
            response.body?.run {
                try {
                    // string() reads the whole body into memory and closes it, so the body can be
                    // read only once.
                    val str = this.string()


                    val request = call.request()
                    LogUtil.e("请求地址=${request.url.host + request.url.encodedPath}")

                    LogUtil.e("请求结果：$str")
                    val gson = Gson()
                    val postBean = gson.fromJson<T>(str, clazz)

                    CoroutineScope(Dispatchers.Main).launch {
                        kotlin.run {
                            result?.invoke(postBean)
                        }

                    }

                    // Returning here keeps the trailing null delivery from running after a
                    // successful parse.
                    return
                } catch (e: Exception) {
                    // Malformed JSON or a failed read ends here, and the caller receives null on
                    // the main thread.
                    LogUtil.e("Exception==${e.message}")
                    CoroutineScope(Dispatchers.Main).launch { result?.invoke(null) }
                    return
                }
            }
            CoroutineScope(Dispatchers.Main).launch { result?.invoke(null) }
        }
    }

    /**
     * Uses the same headers and shared address as post, but always sends a POST. The result is
     * reduced to true only when the reply's code parses to 0, and it arrives on the main thread
     * through MyHttpCallback.
     */
    fun uploadBleData(requestBody: RequestBody, callback: (response: Boolean) -> Unit) {
        val builder = Request.Builder()
            .tag("cancelOkhttp")
            .url(HttpParams.BASE_Request_ADDRESS)
            .addHeader("timezone", getGmtTimeZone())
        val language = Utils.getLanguage2Url()
        builder.addHeader("accept-language", language)
            .post(requestBody)
        SharedPreferencesUtils.getUserLoginToken().run {
            if (this.isNotEmpty()) {
                builder.addHeader("userLoginToken", this)
            }
        }
        val request = builder.build()

        val call = BaseHttpClient.getInstance().newCall(request)
        call.enqueue(MyHttpCallback(ResponseData::class.java) {
            if (it != null) {
                callback.invoke(it.code!!.toInt() == 0)
            } else {
                callback.invoke(false)
            }
        })

    }


    /**
     * 上传文件
     */
    fun uploadFile(file: File, deviceId: String, callback: (Int, String) -> Unit) {
        // The file part always has the form name "file" and the filename "head_image.jpg", and
        // deviceId goes in the "name" part. The request goes to whatever address is currently set.
        val requestBody = HttpParams.uploadFile(file)
        post(
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "head_image.jpg", requestBody)
                .addFormDataPart("name", deviceId).build(),
            false, callback
        )

    }

    fun setDeviceInfo(
        sex: String? = null,
        birthday: String? = null,
        height: String? = null,
        weight: String? = null,
        did : String?
    ): FormBody? {
        HttpParams.BASE_Request_ADDRESS = null
        // This overwrites the process-wide address, so every later post or upload goes to
        // setDeviceInfo until another caller changes it.
        HttpParams.BASE_Request_ADDRESS = HttpParams.BASE_URL_ADDRESS + "setDeviceInfo"
        val builder = FormBody.Builder()
        // deviceSn and did are always sent, as empty strings when they are missing. The human
        // fields below are added only when they are non-null and non-empty.
        builder.add("deviceSn", SharedPreferencesUtils.getUniqueCode() ?: "")
            .add("did", did ?: "")
        if (sex.isNullOrEmpty().not()) {
            builder.add("humanSex", sex!!)
        }
        if (birthday.isNullOrEmpty().not()) {
            builder.add("humanBirthday", birthday!!)
        }
        if (height.isNullOrEmpty().not()) {
            builder.add("humanHeight", height!!)
        }
        if (weight.isNullOrEmpty().not()) {
            builder.add("humanWeight", weight!!)
        }
        return builder.build()
    }
}
