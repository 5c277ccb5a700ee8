/*
 * Declares the contract a health-data backend must meet to be installed into HealthDataHelper. It
 * covers device identity and connection state, single live readings, two navigation calls that
 * return a Boolean, and history and manual-entry queries. Live readings are suspend functions with
 * nullable results. History, manual-entry and connection calls report asynchronously through
 * callbacks that may receive null.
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

interface RequestInterface {
    fun deviceSn(): String

    fun deviceMac(): String

    fun isConnectBle(): Boolean

    /**
     * Live readings suspend until the implementation returns. A null return carries no reading,
     * and pressure yields two integers together.
     */
    suspend fun getCurrentStep(): Int?

    fun startHeartTest()

    fun endHeartTest()

    suspend fun heartRate(): Int?

    suspend fun bloodOxygen(): Int?

    suspend fun getCurrentTemp(): Int?

    suspend fun pressure(): Pair<Int, Int>?

    fun navigateToBind(activity: Activity, view: View): Boolean

    fun navigateToConnect(): Boolean

    fun checkConnect(callback: () -> Unit)

    fun getHealth(callback: (data: HealthPageBean?) -> Unit)

    fun getHealthV2(callback: (data: HealthPageBeanV2?) -> Unit)

    /**
     * History queries take a Calendar and a type string, which HealthDataHelper passes through
     * untouched. getSport is the only one that takes no type.
     */
    fun getHeart(calendar: Calendar, type: String, callback: (HeartDetailBean?) -> Unit)

    fun getBlood(calendar: Calendar, type: String, callback: (BloodDetailBean?) -> Unit)

    fun getSleep(calendar: Calendar, type: String, callback: (SleepDetailBean?) -> Unit)

    fun getStep(calendar: Calendar, type: String, callback: (StepDetailBean?) -> Unit)

    fun getSport(calendar: Calendar, callback: (SportDetailBean?) -> Unit)

    fun getOxygen(calendar: Calendar, type: String, callback: (OxygenDetailBean?) -> Unit)

    fun getTemperature(calendar: Calendar, type: String, callback: (TempDetailBean?) -> Unit)

    fun getManual(type: String, callback: (ManualBean?) -> Unit)

    /**
     * The String given to the callback is nullable, and its meaning is left to the implementation.
     */
    fun uploadManual(type: String, content: String, checkTime: String, callback: (String?) -> Unit)

    fun loggerEvent(activity: Activity, event: String)

}
