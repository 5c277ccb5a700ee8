/*
 * Connects a bracelet request interface to live device readings through BraceletHelper and to
 * health-history queries through one HTTP POST endpoint. Each query method builds a request body
 * with HttpParams, most of them from the device serial and MAC, and passes it to the generic post.
 * post enqueues an OkHttp call, turns the reply's data object into the requested bean type and
 * hands it to the caller's callback on OkHttp's background thread. navigateToBind and checkConnect
 * check the binding and BLE connection state before screens fetch data. The class holds no fields,
 * so all shared state lives in the helper singletons it calls.
 */
package com.pelreren.litefamily.bracelet

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.pelreren.litefamily.ui.activity.function.QrcodeActivity
import com.pelreren.litefamily.ui.braceletbinding.BraceletBindingActivity
import com.pelreren.util.AppUtil
import com.pelreren.util.ShowDialogUtil
import com.zenbeno.bracelet.bean.BaseHealthBean
import com.zenbeno.bracelet.bean.BloodDetailBean
import com.zenbeno.bracelet.bean.HealthPageBean
import com.zenbeno.bracelet.bean.HealthPageBeanV2
import com.zenbeno.bracelet.bean.HeartDetailBean
import com.zenbeno.bracelet.bean.ManualBean
import com.zenbeno.bracelet.bean.OxygenDetailBean
import com.zenbeno.bracelet.bean.SleepDetailBean
import com.zenbeno.bracelet.bean.SportDetailBean
import com.zenbeno.bracelet.bean.StepDetailBean
import com.zenbeno.bracelet.bean.TempDetailBean
import com.zenbeno.bracelet.helper.RequestInterface
import com.zenbeno.core.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.http.BaseHttpClient
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.LogUtil
import com.zenbeno.core.util.NewPopupViewUtil
import com.zenbeno.core.util.ResourcesUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.Utils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.Calendar
import java.util.TimeZone

class RequestImpl : RequestInterface {
    /**
     * The serial and MAC returned here identify the device in the body of each query below.
     */
    override fun deviceSn(): String {
        return Utils.getUniqueCode()
    }

    override fun deviceMac(): String {
        return Utils.getDeviceMac()
    }

    /**
     * The live-reading methods delegate to BraceletHelper's suspending getters and pass a null
     * result through unchanged.
     */
    override suspend fun getCurrentStep(): Int? {
        return BraceletHelper.getCurrentStep()
    }

    override fun startHeartTest() {
        BraceletHelper.startHeartTest()
    }

    override fun endHeartTest() {
        BraceletHelper.endHeartTest()
    }

    override suspend fun heartRate(): Int? {
        return BraceletHelper.getHeartRate()
    }

    override suspend fun bloodOxygen(): Int? {
        return BraceletHelper.getBloodOxygen()
    }

    override suspend fun getCurrentTemp(): Int? {
        return BraceletHelper.getCurrentTemp()
    }

    override suspend fun pressure(): Pair<Int, Int>? {
        return BraceletHelper.getPressure()
    }

    /**
     * The return value reflects only the BraceletHelper binding check, so a bound device yields
     * true even while the family-sharing prompt is showing.
     */
    override fun navigateToBind(activity: Activity, view: View): Boolean {
        val isBind = BraceletHelper.isBind(AppUtil.context())
        if (!isBind) {
            NewPopupViewUtil.showHintDialog(
                activity,
                view,
                ResourcesUtil.getString(activity, R.string.health_pro),
                ResourcesUtil.getString(activity, R.string.go_bind)
            ) { isSure ->
                if (isSure) {
                    // The binding result comes back to the calling activity under request code 2.
                    // Declining the dialog closes the activity instead.
                    activity.startActivityForResult(
                        Intent(activity, BraceletBindingActivity::class.java),
                        2
                    )
                } else {
                    activity.finish()
                }
            }
        } else if (!Utils.isBindKed()) {
            // The sharing prompt appears only when the device is bound, Utils.isBindKed() is false
            // and the FIRSTBINDER flag is set. Otherwise nothing is shown.
            if (AppConstantUtil.FIRSTBINDER) {
                NewPopupViewUtil.showCommonDialog(
                    activity,
                    view,
                    activity.getString(R.string.family_share_prompt),
                    activity.getString(R.string.go_share),
                    activity.getString(R.string.no_need),
                    Gravity.CENTER
                ) {
                    if (it) {
                        // Confirming opens the QR code screen and finishes the current activity.
                        // Declining leaves the current screen open.
                        activity.startActivity(Intent(activity, QrcodeActivity::class.java))
                        activity.finish()
                    }
                }
            }
        }
        return isBind
    }

    override fun navigateToConnect(): Boolean {
        return BraceletHelper.isConnected()
    }

    /**
     * If the bracelet is already connected, the callback runs at once. Otherwise it runs from the
     * listener on a later BLE change that finds the bracelet connected, and it can run once for
     * each such change.
     */
    override fun checkConnect(callback: () -> Unit) {
         if(navigateToConnect()) {
            callback.invoke()
        } else {
            BraceletHelper.addListener(object : BraceletHelper.BleChangedCallback() {
                override fun onBleChanging() {
                }

                override fun onBleChanged() {
                    if (navigateToConnect()) callback.invoke()
                }
            })

            // The listener is registered before the reconnect starts, so the state change that the
            // reconnect causes is not missed.
            BraceletHelper.reConnect(AppUtil.context())
        }
    }

    override fun getHealth(callback: (HealthPageBean?) -> Unit) {
        val params = HttpParams.getHealth(
            deviceSn(),
            deviceMac(),
            Calendar.getInstance()
        )
        // The callback gets null if the network fails, the reply is not JSON or the reply carries
        // no data.
        post(params, HealthPageBean::class.java) { callback.invoke(it) }
    }

    override fun getHealthV2(callback: (HealthPageBeanV2?) -> Unit) {
        val params = HttpParams.getHealthV2(
            deviceSn(),
            deviceMac(),
            Calendar.getInstance()
        )
        post(params, HealthPageBeanV2::class.java) { callback.invoke(it) }
    }

    override fun getHeart(calendar: Calendar, type: String, callback: (HeartDetailBean?) -> Unit) {
        val params = HttpParams.getHeart(
            deviceSn(),
            deviceMac(),
            calendar,
            type
        )
        // The caller's calendar and type go to HttpParams unchanged, and the reply's data object
        // is parsed as a HeartDetailBean. The blood, sleep, step, oxygen and temperature queries
        // below follow the same pattern.
        post(params, HeartDetailBean::class.java) { callback.invoke(it) }
    }

    override fun getBlood(calendar: Calendar, type: String, callback: (BloodDetailBean?) -> Unit) {
        val params = HttpParams.getBlood(
            deviceSn(),
            deviceMac(),
            calendar,
            type
        )
        post(params, BloodDetailBean::class.java) { callback.invoke(it) }
    }

    override fun getSleep(calendar: Calendar, type: String, callback: (SleepDetailBean?) -> Unit) {
        val params = HttpParams.getSleep(
            deviceSn(),
            deviceMac(),
            calendar,
            type
        )
        post(params, SleepDetailBean::class.java) { callback.invoke(it) }
    }

    override fun getStep(calendar: Calendar, type: String, callback: (StepDetailBean?) -> Unit) {
        val params = HttpParams.getStep(
            deviceSn(),
            deviceMac(),
            calendar,
            type
        )
        post(params, StepDetailBean::class.java) { callback.invoke(it) }
    }

    override fun getSport(calendar: Calendar, callback: (SportDetailBean?) -> Unit) {
        // Unlike the other detail queries, this one sends no type, only the serial, MAC and
        // calendar.
        val params = HttpParams.getSport(
            deviceSn(),
            deviceMac(),
            calendar
        )
        post(params, SportDetailBean::class.java) { callback.invoke(it) }
    }

    override fun getOxygen(
        calendar: Calendar,
        type: String,
        callback: (OxygenDetailBean?) -> Unit
    ) {
        val params = HttpParams.getOxygen(
            deviceSn(),
            deviceMac(),
            calendar,
            type
        )
        post(params, OxygenDetailBean::class.java) { callback.invoke(it) }
    }

    override fun getTemperature(calendar: Calendar, type: String, callback: (TempDetailBean?) -> Unit) {
        val params = HttpParams.getTemperature(
            deviceSn(),
            deviceMac(),
            calendar,
            type
        )
        post(params, TempDetailBean::class.java) { callback.invoke(it) }
    }

    override fun getManual(type: String, callback: (manualBean: ManualBean?) -> Unit) {
        // The manual query identifies the device by its MAC alone, without the serial.
        val params = HttpParams.getDeviceLast(
            deviceMac(),
            type
        )
        post(params, ManualBean::class.java) { callback.invoke(it) }
    }

    /**
     * The reply's data object is passed on as its JSON text.
     */
    override fun uploadManual(type: String, content: String, checkTime: String, callback: (String?) -> Unit) {
        val params = HttpParams.updateDeviceLast(
            deviceMac(),
            content,
            type,
            checkTime
        )
        // The reply's data object is requested as a JsonObject, so the parse step in post hands it
        // over unchanged before it becomes text.
        post(params, JsonObject::class.java) { callback.invoke(it?.toString()) }
    }

    /**
     * Returns the Call so a caller can cancel the request. Every request carries the same tag, the
     * current UTC offset header and, when a login token is stored, the token header.
     */
    fun <T> post(body: RequestBody, clazz: Class<T>, callback: (T?) -> Unit): Call {
        val builder = Request.Builder().tag("cancelOkhttp")
            .url(HttpParams.BASE_Request_ADDRESS)
            .addHeader("timezone", getGmtTimeZone())
            .post(body)

        val token = SharedPreferencesUtils.getUserLoginToken()
        // When the stored token is empty, the header is left out and the request is sent without
        // it.
        if (token.isNotEmpty()) {
            builder.addHeader("userLoginToken", token)
        }

        val request = builder.build()
        val call = BaseHttpClient.getInstance().newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(null)
            }

            override fun onResponse(call: Call, response: Response) {
                // Without a response body the callback is not invoked
                val httpResult = response.body?.string() ?: return
                LogUtil.e("返回数据=$httpResult")
                // Malformed text becomes null instead of throwing on the callback thread. A null
                // object then has no code and no data, so it ends in callback(null).
                val jsonObject = try {
                    Gson().fromJson(httpResult, JsonObject::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
                val code = jsonObject?.get("code")?.asString

                when {
                    // A code of "200" shows the re-login dialog and skips the callback, so in that
                    // case the caller never gets a reply.
                    code == "200" -> {
                        ShowDialogUtil().showDialog(
                            AppUtil.context(),
                            ResourcesUtil.getString(AppUtil.context(), R.string.again_login)
                        )
                    }
                    // Data must be present and not JSON null. For example,
                    // {"code":"0","data":{"x":1}} reaches the parse step, while
                    // {"code":"0","data":null} yields callback(null).
                    jsonObject != null && jsonObject["data"] != null && !jsonObject["data"].isJsonNull -> {
                        // The whole object is parsed through a TypeToken because BaseHealthBean is
                        // generic and its JsonObject type argument cannot be given as a plain
                        // class. The data field is then parsed again into the caller's class.
                        val baseHealthBean: BaseHealthBean<JsonObject> =
                            Gson().fromJson(jsonObject, object : TypeToken<BaseHealthBean<JsonObject>>() {}.type)
                        callback(Gson().fromJson(baseHealthBean.data, clazz))
                    }
                    else -> callback(null)
                }
            }
        })

        return call
    }

    /**
     * Returns the zone's current UTC offset in whole seconds, including daylight saving. For
     * example, UTC+8 gives 28800000 ms / 1000 = "28800", and UTC−5 gives "-18000".
     */
    private fun getGmtTimeZone(): String {
        val tz = TimeZone.getDefault()
        return (tz.getOffset(System.currentTimeMillis()) / 1000).toString()
    }

    /**
     * Reports true whatever the real state is. The actual connection state comes from
     * navigateToConnect, which asks BraceletHelper.
     */
    override fun isConnectBle(): Boolean {
        return true
    }

    override fun loggerEvent(activity: Activity, event: String) {
    }
}
