package com.zenbeno.bracelet

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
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
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.http.BaseHttpClient
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.Utils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.Calendar

/**
 * The app's RequestInterface, com.pelreren.litefamily.bracelet.RequestImpl, cannot compile yet
 * (it needs the Application, the sign-in, binding and QR screens). This is its body for the health
 * screens: the same server calls (HttpParams, the same reply parsing) and the same bracelet layer
 * (BraceletHelper over the SDK stand-in); the bind and share prompts are left out. Replace it by
 * RequestImpl() in HealthTestBase once RequestImpl compiles.
 */
class AppHealthImpl : RequestInterface {
    override fun deviceSn(): String = Utils.getUniqueCode()
    override fun deviceMac(): String = Utils.getDeviceMac()
    override fun isConnectBle() = true
    override suspend fun getCurrentStep(): Int? = BraceletHelper.getCurrentStep()
    override fun startHeartTest() = BraceletHelper.startHeartTest()
    override fun endHeartTest() = BraceletHelper.endHeartTest()
    override suspend fun heartRate(): Int? = BraceletHelper.getHeartRate()
    override suspend fun bloodOxygen(): Int? = BraceletHelper.getBloodOxygen()
    override suspend fun getCurrentTemp(): Int? = BraceletHelper.getCurrentTemp()
    override suspend fun pressure(): Pair<Int, Int>? = BraceletHelper.getPressure()
    override fun navigateToBind(activity: Activity, view: View) = BraceletHelper.isBind(activity)
    override fun navigateToConnect() = BraceletHelper.isConnected()
    override fun checkConnect(callback: () -> Unit) = if (navigateToConnect()) callback() else Unit
    override fun loggerEvent(activity: Activity, event: String) {}

    override fun getHealth(callback: (HealthPageBean?) -> Unit) =
        post(HttpParams.getHealth(deviceSn(), deviceMac(), Calendar.getInstance()), HealthPageBean::class.java, callback)
    override fun getHealthV2(callback: (HealthPageBeanV2?) -> Unit) =
        post(HttpParams.getHealthV2(deviceSn(), deviceMac(), Calendar.getInstance()), HealthPageBeanV2::class.java, callback)
    override fun getHeart(calendar: Calendar, type: String, callback: (HeartDetailBean?) -> Unit) =
        post(HttpParams.getHeart(deviceSn(), deviceMac(), calendar, type), HeartDetailBean::class.java, callback)
    override fun getBlood(calendar: Calendar, type: String, callback: (BloodDetailBean?) -> Unit) =
        post(HttpParams.getBlood(deviceSn(), deviceMac(), calendar, type), BloodDetailBean::class.java, callback)
    override fun getSleep(calendar: Calendar, type: String, callback: (SleepDetailBean?) -> Unit) =
        post(HttpParams.getSleep(deviceSn(), deviceMac(), calendar, type), SleepDetailBean::class.java, callback)
    override fun getStep(calendar: Calendar, type: String, callback: (StepDetailBean?) -> Unit) =
        post(HttpParams.getStep(deviceSn(), deviceMac(), calendar, type), StepDetailBean::class.java, callback)
    override fun getSport(calendar: Calendar, callback: (SportDetailBean?) -> Unit) =
        post(HttpParams.getSport(deviceSn(), deviceMac(), calendar), SportDetailBean::class.java, callback)
    override fun getOxygen(calendar: Calendar, type: String, callback: (OxygenDetailBean?) -> Unit) =
        post(HttpParams.getOxygen(deviceSn(), deviceMac(), calendar, type), OxygenDetailBean::class.java, callback)
    override fun getTemperature(calendar: Calendar, type: String, callback: (TempDetailBean?) -> Unit) =
        post(HttpParams.getTemperature(deviceSn(), deviceMac(), calendar, type), TempDetailBean::class.java, callback)
    override fun getManual(type: String, callback: (ManualBean?) -> Unit) =
        post(HttpParams.getDeviceLast(deviceMac(), type), ManualBean::class.java, callback)
    override fun uploadManual(type: String, content: String, checkTime: String, callback: (String?) -> Unit) =
        post(HttpParams.updateDeviceLast(deviceMac(), content, type, checkTime), String::class.java, callback)

    /** RequestImpl.post without its re-login dialog. */
    private fun <T> post(body: RequestBody, clazz: Class<T>, callback: (T?) -> Unit) {
        val request = Request.Builder().url(HttpParams.BASE_Request_ADDRESS).addHeader("timezone", "0")
            .addHeader("userLoginToken", SharedPreferencesUtils.getUserLoginToken()).post(body).build()
        BaseHttpClient.getInstance().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback(null)
            override fun onResponse(call: Call, response: Response) {
                val json = Gson().fromJson(response.body?.string() ?: return, JsonObject::class.java)
                if (json["data"] == null || json["data"].isJsonNull) return callback(null)
                val bean: BaseHealthBean<JsonObject> = Gson().fromJson(json, object : TypeToken<BaseHealthBean<JsonObject>>() {}.type)
                callback(Gson().fromJson(bean.data, clazz))
            }
        })
    }
}
