/*
 * Routes every health and device request through one process-wide object to whichever
 * RequestInterface implementation was last registered with initHealthImpl. Callers use
 * HealthDataHelper itself as the interface, so they never hold the implementation directly.
 * initHealthImpl must run first, because every forwarding member reads the lateinit delegate.
 * getColumnMaxValue is the one member with its own logic and needs no delegate: it builds six
 * evenly spaced chart axis values.
 */
package com.zenbeno.bracelet.helper

import android.app.Activity
import android.view.View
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
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.pow

object HealthDataHelper : RequestInterface {

    /**
     * Every forwarding method reads this. Touching it before initHealthImpl throws
     * UninitializedPropertyAccessException, so no request may be made earlier.
     */
    private lateinit var healthImpl: RequestInterface

    /**
     * A later call replaces the delegate for all calls forwarded after it.
     */
    fun initHealthImpl(impl: RequestInterface) {
        healthImpl = impl
    }

    override fun deviceSn(): String {
        return healthImpl.deviceSn()
    }

    override fun deviceMac(): String {
        return healthImpl.deviceMac()
    }

    override fun isConnectBle(): Boolean {
        return healthImpl.isConnectBle()
    }

    /**
     * Suspend members suspend only as long as the delegate's own implementation does, and they
     * pass the nullable result through unchanged.
     */
    override suspend fun getCurrentStep(): Int? {
        return healthImpl.getCurrentStep()
    }

    override fun startHeartTest() {
        healthImpl.startHeartTest()
    }

    override fun endHeartTest() {
        healthImpl.endHeartTest()
    }

    override suspend fun heartRate(): Int? {
        return healthImpl.heartRate()
    }

    override suspend fun bloodOxygen(): Int? {
        return healthImpl.bloodOxygen()
    }

    override suspend fun getCurrentTemp(): Int? {
        return healthImpl.getCurrentTemp()
    }

    override suspend fun pressure(): Pair<Int, Int>? {
        return healthImpl.pressure()
    }

    override fun navigateToBind(activity: Activity, view: View): Boolean {
        return healthImpl.navigateToBind(activity, view)
    }

    override fun navigateToConnect(): Boolean {
        return healthImpl.navigateToConnect()
    }

    override fun checkConnect(callback: () -> Unit) {
        healthImpl.checkConnect(callback)
    }

    /**
     * Callback members return right after forwarding. When the callback runs, whether it runs, and
     * on which thread are all up to the delegate.
     */
    override fun getHealth(callback: (HealthPageBean?) -> Unit) {
        healthImpl.getHealth(callback)
    }

    override fun getHealthV2(callback: (HealthPageBeanV2?) -> Unit) {
        healthImpl.getHealthV2(callback)
    }

    override fun getHeart(calendar: Calendar, type: String, callback: (HeartDetailBean?) -> Unit) {
        healthImpl.getHeart(calendar, type, callback)
    }

    override fun getBlood(calendar: Calendar, type: String, callback: (BloodDetailBean?) -> Unit) {
        healthImpl.getBlood(calendar, type, callback)
    }

    override fun getSleep(calendar: Calendar, type: String, callback: (SleepDetailBean?) -> Unit) {
        healthImpl.getSleep(calendar, type, callback)
    }

    override fun getStep(calendar: Calendar, type: String, callback: (StepDetailBean?) -> Unit) {
        healthImpl.getStep(calendar, type, callback)
    }

    override fun getSport(calendar: Calendar, callback: (SportDetailBean?) -> Unit) {
        healthImpl.getSport(calendar, callback)
    }

    override fun getOxygen(calendar: Calendar, type: String, callback: (OxygenDetailBean?) -> Unit) {
        healthImpl.getOxygen(calendar, type, callback)
    }

    override fun getTemperature(calendar: Calendar, type: String, callback: (TempDetailBean?) -> Unit) {
        healthImpl.getTemperature(calendar, type, callback)
    }

    override fun getManual(type: String, callback: (ManualBean?) -> Unit) {
        healthImpl.getManual(type, callback)
    }

    override fun uploadManual(type: String, content: String, checkTime: String, callback: (String?) -> Unit) {
        healthImpl.uploadManual(type, content, checkTime, callback)
    }

    /**
     * Splits the axis into five steps, rounding the step up to the leading digit's magnitude (at least 1).
     */
    fun getColumnMaxValue(value: Float): FloatArray {
        // Example: value 137 gives 27.4 per step. Its log10 of 1.44 truncates to 1, so num is 10,
        // and ceil(2.74) times 10 gives 30. The result is 0, 30, 60, 90, 120, 150.
        var unitMax = value / 5f
        val log10 = log10(unitMax.toDouble())
        // A step below 1 has a negative log, so num stays 1. For example, 3 gives 0.6, which ceils
        // to 1. Value 0 gives a log10 of negative infinity and also takes this branch.
        val num = if (log10 < 0) 1.0
        else 10.0.pow(log10(unitMax.toDouble()).toInt().toDouble())
        unitMax = (ceil(unitMax / num) * num).toFloat()
        // This catches NaN, which comes from a NaN input or from an infinite one (infinity divided
        // by infinity in the ceil step). It also forces any step of 1 or less to 1, including the
        // steps from negative inputs, which reach the else branch with num 1.
        if (unitMax.isNaN() || unitMax <= 1) {
            unitMax = 1f
        }
        return floatArrayOf(0f, unitMax, 2 * unitMax, 3 * unitMax, 4 * unitMax, 5 * unitMax)
    }

    /**
     * Forwarded like the rest, so the activity and event reach the delegate exactly as given.
     */
    override fun loggerEvent(activity: Activity, event: String) {
        healthImpl.loggerEvent(activity, event)
    }
}
