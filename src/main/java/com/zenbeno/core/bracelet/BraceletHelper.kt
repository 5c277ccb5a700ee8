/*
 * Wraps a wristband connection and health-data adapter in one singleton. Most calls go straight to
 * BraceletAdapter.getInstance(); device answers come back either as callbacks or, through
 * suspendCoroutine, as suspend results. The sync path starts from syncUploadData, which launches a
 * background walk that reads history through the internal getters and feeds each item into the
 * handle* methods. Those methods keep only nonzero readings that pass DateUtil.compareUploadMin,
 * and add them as beans to a BleUploadBean. The shared dateFormat and tempCalendar are used only
 * inside synchronized methods, so overlapping syncs format timestamps one at a time.
 */
package com.zenbeno.core.bracelet

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.net.ConnectivityManager
import com.zenbeno.core.bean.BleUploadBean
import com.zenbeno.core.bean.BloodBean
import com.zenbeno.core.bean.HeartBean
import com.zenbeno.core.bean.SleepBean
import com.zenbeno.core.bean.SportBean
import com.zenbeno.core.bean.StepBean
import com.zenbeno.core.util.DateUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSport
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeConnectListener
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no connection state of its own beyond the two formatters and the calendar; device state
 * lives in BraceletAdapter and BluetoothLe.
 */
object BraceletHelper {
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Day-only pattern with no time part, visible to the rest of the package.
     */
    internal val yhdFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Scratch calendar that getTimeFormat overwrites on every call, so its value never outlives
     * one formatting.
     */
    private val tempCalendar: Calendar = Calendar.getInstance()
    /**
     * 是否初始化
     */
    val isInitialized: Boolean
        get() = BraceletAdapter.isInitialized

    /**
     * 是否绑定
     */
    fun isBind(context: Context) = BraceletAdapter.getInstance().isBind(context)

    /**
     * 设备是否已连接
     */
    fun isConnected() = BraceletAdapter.getInstance().isConnected

    /**
     * 蓝牙是否开启
     */
    fun isBluetoothOpen() = BraceletAdapter.getInstance().isBluetoothOpen

    /**
     * open blue tooth
     */
    fun openBluetooth(activity: Activity) = BraceletAdapter.getInstance().openBluetooth(activity)

    /**
     * The callback receives the bound device's name and MAC address as reported by the adapter.
     */
    fun getBindBLEDevice(context: Context, callback: (name: String, mac: String) -> Unit) =
        BraceletAdapter.getInstance().getBindBLEDevice(context, callback)

    /**
     * 初始化
     */
    fun init(context: Context, callback: (success: Boolean) -> Unit) =
        BraceletAdapter.getInstance().init(context) { callback(it) }

    /**
     * 手环蓝牙状态监听器
     */
    fun addListener(listener: BleChangedCallback) =
        BraceletAdapter.getInstance().addListener(listener)

    /**
     * 移除手环蓝牙状态监听
     */
    fun removeListener() = BraceletAdapter.getInstance().removeListener()

    /**
     * 连接手环
     */
    suspend fun connect(
        context: Context,
        bleDevice: BLEDevice? = null
    ) = BraceletAdapter.getInstance(true).connect(context, bleDevice)

    /**
     * 重连设备
     */
    fun reConnect(context: Context) {
        // An unbound device has nothing to reconnect to, so the call does nothing.
        if (!isBind(context)) {
            return
        }
        // Each call builds a fresh scope that nothing keeps or cancels, so the caller returns at
        // once and the connect attempt runs on its own.
        CoroutineScope(Dispatchers.IO).launch {
            connect(context)
        }
    }

    /**
     * 扫描手环
     */
    fun startScanDevices(context: Context, callback: (device: BLEDevice) -> Unit) =
        BraceletAdapter.getInstance().startScanDevices(context, callback)

    /**
     * 停止扫描
     */
    fun stopScanDevices() {
        BraceletAdapter.getInstance().stopScan()
    }

    /**
     * 解绑
     */
    fun unbind(context: Context) {
        // Disconnecting first drops the live GATT link before the binding record is removed.
        BluetoothLe.getDefault().disconnect()
        BluetoothLe.getDefault().unBind(context)
    }


    /**
     * 获取当前步数
     */
    suspend fun getCurrentStep() = (BraceletAdapter.getInstance()
        .getCurrentStep()?.data as? HealthSport)?.totalStepCount ?: 0

    /**
     * 获取电量
     */
    suspend fun getPower() = (BraceletAdapter.getInstance().getPower()?.data as? Int) ?: 0

    /**
     * 获取心率
     */
    suspend fun getHeartRate() =
        (BraceletAdapter.getInstance().getHeartRate()?.data as? HealthHeartRate)?.silentHeart ?: 0

    /**
     * 获取血氧
     */
    suspend fun getBloodOxygen() =
        (BraceletAdapter.getInstance().getHeartRate()?.data as? HealthHeartRate)?.oxygen ?: 0

    /**
     * 获取当前温度
     */
    suspend fun getCurrentTemp() =
        (BraceletAdapter.getInstance().getCurrentTemp()?.data as? TempInfo)?.tmpHandler ?: 0

    /**
     * 获取血压
     * fz 高压
     * ss 低压
     */
    suspend fun getPressure() =
        (BraceletAdapter.getInstance().getHeartRate()?.data as? HealthHeartRate)?.run {
            // Returns Pair(fz, ss), or null when the reply has no HealthHeartRate, unlike the
            // other getters here, which fall back to 0. Each of getHeartRate, getBloodOxygen and
            // getPressure sends its own heart-rate request.
            fz to ss
        }

    /**
     * 同步上传数据
     */
    fun syncUploadData(
        context: Context,
        endCalendar: Calendar = Calendar.getInstance().apply {
            // The default is evaluated on each call, so the sync reaches back seven days from the
            // moment of calling.
            add(Calendar.DAY_OF_MONTH, -7)
        }
    ) {
        // With no device or no network the sync is skipped silently; the caller gets no signal
        // either way.
        if (!isConnected() || !isNetWorkAvailable(context)) {
            return
        }
        val startCalendar: Calendar = Calendar.getInstance()
        // Whole minutes since the epoch, e.g. 1,800,000 ms gives 30. Every item's minute value is
        // checked against this.
        val currMin: Long = startCalendar.timeInMillis / 60000L
        // currMin goes into a mutable Ref.LongRef holder, which the four-argument overload
        // receives in place of a plain Long.
        CoroutineScope(Dispatchers.IO).launch {
            // The uploader walks back to endCalendar and posts what it reads (setHealth).
            syncUploadData(context, startCalendar, endCalendar, Ref.LongRef().apply { element = currMin })
        }
    }

    /**
     * 获取步数或者睡眠
     */
    internal suspend fun getStepOrSleepHistory(currentCalendar: Calendar): HandlerBleDataResult? {
        // Returning null while disconnected lets the history walk treat "no device" the same as
        // "no data" without calling into the adapter. The other two internal getters below follow
        // the same rule.
        if (!isConnected()) {
            return null
        }
        return BraceletAdapter.getInstance().getStepOrSleepHistory(currentCalendar)
    }

    /**
     * 获取心率相关
     */
    internal suspend fun getHistoryHeartRateData(currentCalendar: Calendar): HandlerBleDataResult? {
        if (!isConnected()) {
            return null
        }
        return BraceletAdapter.getInstance().getHistoryHeartRateData(currentCalendar)
    }

    /**
     * 获取运动数据
     */
    internal suspend fun getSportData(): HandlerBleDataResult? {
        if (!isConnected()) {
            return null
        }
        return BraceletAdapter.getInstance().getSportData()
    }

    /**
     * 获取提醒设置
     */
    suspend fun getAppNotice() = suspendCoroutine<AppNotice?> { continuation ->
        BraceletAdapter.getInstance().getNoticeSetting(AppNoticeResume(continuation))
    }

    /**
     * 更新提醒设置
     */
    suspend fun updateAppNotice(appNotice: AppNotice) = suspendCoroutine<Boolean> { continuation ->
        BraceletAdapter.getInstance().setNoticeSetting(appNotice, UpdateAppNoticeCallback(continuation))
    }

    /**
     * 获取闹钟
     */
    fun getAlarmList(callback: (alarmList: List<Alarm>?) -> Unit) =
        BraceletAdapter.getInstance().getAlarmList(AlarmListCallback { callback(it?.filterIsInstance<Alarm>()) })

    /**
     * 更新闹钟
     */
    suspend fun updateAlarmList(data: List<Alarm>) = suspendCoroutine<Boolean> { continuation ->
        BraceletAdapter.getInstance().setAlarm(data, UpdateAlarmListCallback(continuation))
    }

    /**
     * 获取久坐
     */
    fun getLongSit(callback: (data: LongSit?) -> Unit) =
        BraceletAdapter.getInstance().getLongSit(LongSitCallback(callback))

    /**
     * 更新久坐设置
     */
    suspend fun updateLongSit(data: LongSit) = suspendCoroutine<Boolean> { continuation ->
        BraceletAdapter.getInstance().setLongSit(data, UpdateLongSitCallback(continuation))
    }

    /**
     * 获取步数目标
     */
    fun getStepTarget(callback: (goal: Goal?) -> Unit) =
        BraceletAdapter.getInstance().getSportTarget(StepTargetCallback(callback))

    /**
     * 更新步数目标设置
     */
    suspend fun updateStepTarget(goal: Goal) = suspendCoroutine<Boolean> { continuation ->
        BraceletAdapter.getInstance().setSportTarget(goal, UpdateStepTargetCallback(continuation))
    }

    /**
     * 抬手亮屏
     */
    suspend fun getUpHandSwitch() = withContext(Dispatchers.IO) {
        // Returns the whole DeviceState, or null when the reply carries none, and runs the adapter
        // call on the IO dispatcher.
        BraceletAdapter.getInstance().getDeviceState()?.data as? DeviceState
    }

    /**
     * 更新抬手亮屏设置
     */
    suspend fun updateDeviceState(deviceState: DeviceState?) =
        suspendCoroutine<Boolean> { continuation ->
            deviceState?.let {
                // A null deviceState resumes with false at once without contacting the device.
                // Otherwise the continuation goes to ResumeWithTrue, and the coroutine stays
                // suspended until that callback resumes it.
                BraceletAdapter.getInstance().setDeviceState(it, ResumeWithTrue(continuation))
            } ?: continuation.resume(false)
        }

    /**
     * 获取心率是否开启
     */
    suspend fun getHeartOpen() = withContext(Dispatchers.Main) {
        (BraceletAdapter.getInstance().getHeartOpen()?.data as? Boolean) ?: false
    }

    /**
     * 发送消息
     */
    fun sendMessage(type: Int, title: String, message: String) =
        BraceletAdapter.getInstance().sendMessage(type, title, message) { }

    /**
     * 打开心率监测
     */
    suspend fun updateHeartOpen(isHeartOpen: Boolean): Boolean {
        // A null result from the adapter counts as failure.
        return BraceletAdapter.getInstance().setHeartOpen(isHeartOpen)?.isComplete ?: false
    }

    /**
     * 开始测量心率
     */
    fun startHeartTest() {
        CoroutineScope(Dispatchers.IO).launch {
            // The package-level function has the same name as this member, so the full name is
            // needed; an unqualified call would call this method again and launch coroutines
            // without end.
            com.zenbeno.core.bracelet.startHeartTest()
        }
    }

    /**
     * 同步时间
     */
    fun synchronizationTime() {
        CoroutineScope(Dispatchers.IO).launch {
            // Qualified for the same reason as startHeartTest: it avoids calling this member
            // itself.
            com.zenbeno.core.bracelet.synchronizationTime()
        }
    }

    /**
     * 结束测量心率
     */
    fun endHeartTest() {
        CoroutineScope(Dispatchers.IO).launch {
            com.zenbeno.core.bracelet.endHeartTest()
        }
    }

    /**
     * 获取距离单位
     */
    suspend fun getDistanceUnit() = withContext(Dispatchers.IO) {
        // distanceUnit has no member of the same name, so no qualification is needed here.
        distanceUnit()
    }

    /**
     * 设置距离单位
     */
    fun setDistanceUnit(unit: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // Qualified so that it reaches the package-level setDistanceUnit and not this member.
            com.zenbeno.core.bracelet.setDistanceUnit(unit)
        }
    }

    /**
     * 找手环
     */
    fun findBracelet() = BraceletAdapter.getInstance().findBracelet { }

    /**
     * One device record can produce both a heart entry and a blood-pressure entry; zero values
     * mean the band took no reading.
     */
    internal fun handleHealthHeartRateItem(upload: BleUploadBean, item: HealthHeartRateItem, currMin: Long) {
        if (item.heartRaveValue != 0) {
            // The minute key adds the record's day (epoch millis divided by 60000) to its time of
            // day. For example, date 120000, hour 1 and minute 5 give 2 + 60 + 5 = 67.
            val min: Long = item.hour * 60 + item.minuter + item.date / 60000L
            // 检测上传数据合法性
            if (!DateUtil.compareUploadMin(currMin, min)) {
                // This returns from the whole method, so when the heart check fails the blood
                // branch below is not reached for this item.
                return
            }
            upload.heart.add(
                HeartBean(
                    item.heartRaveValue,
                    getTimeFormat(item.date, item.hour, item.minuter),
                    item.oxygen
                )
            )

        }
        // A blood entry needs both pressure values; a record with either one at zero adds nothing.
        if (item.fz != 0 && item.ss != 0) {
            val min: Long = item.hour * 60 + item.minuter + item.date / 60000L
            // 检测上传数据合法性
            if (!DateUtil.compareUploadMin(currMin, min)) {
                return
            }
            // The bean gets ss first and fz second, the reverse of the pair returned by
            // getPressure.
            upload.blood.add(
                BloodBean(
                    item.ss,
                    item.fz,
                    getTimeFormat(item.date, item.hour, item.minuter)
                )
            )
        }
    }

    /**
     * Overwrites the shared tempCalendar and uses the shared dateFormat, so it is synchronized
     * with handleHealthActivity: overlapping syncs take turns. The date comes from time, and the
     * hour and minute replace its clock fields.
     */
    @Synchronized
    private fun getTimeFormat(time: Long, hour: Int, minute: Int): String {
        tempCalendar.time = Date(time)
        tempCalendar.set(Calendar.HOUR, hour)
        tempCalendar.set(Calendar.MINUTE, minute)
        return dateFormat.format(tempCalendar.time)
    }

    /**
     * Only records with a nonzero step count become step beans; the minute key is computed the
     * same way as for heart records.
     */
    internal fun handleHealthSportItem(upload: BleUploadBean, item: HealthSportItem, currMin: Long) {
        if (item.stepCount != 0) {
            val min: Long = item.hour * 60 + item.minuter + item.date / 60000L
            // 检测上传数据合法性
            if (!DateUtil.compareUploadMin(currMin, min)) {
                return
            }
            upload.step.add(
                StepBean(
                    item.stepCount,
                    item.calory.toInt(),
                    item.distance.toInt(),
                    getTimeFormat(item.date, item.hour, item.minuter)
                )
            )
        }
    }

    /**
     * A zero sleep status adds nothing; any other status becomes a sleep bean after the same
     * minute check.
     */
    internal fun handleHealthSleepItem(upload: BleUploadBean, item: HealthSleepItem, currMin: Long) {
        if (item.sleepStatus != 0) {
            val min: Long = item.hour * 60 + item.minuter + item.date / 60000L
            // 检测上传数据合法性
            if (!DateUtil.compareUploadMin(currMin, min)) {
                return
            }
            upload.sleep.add(
                SleepBean(
                    item.sleepStatus,
                    "10",
                    getTimeFormat(item.date, item.hour, item.minuter)
                )
            )
        }
    }

    /**
     * Synchronized because it shares dateFormat with getTimeFormat. Unlike the other handlers, it
     * keeps every activity with no zero or minute check, and formats item.date directly with no
     * hour or minute override.
     */
    @Synchronized
    internal fun handleHealthActivity(upload: BleUploadBean, item: HealthActivity) {
        upload.sport.add(
            SportBean(
                item.type,
                item.distance,
                item.calories,
                item.durations,
                dateFormat.format(item.date)
            )
        )
    }

    /**
     * Returns true only when there is an active network and it reports itself available. A null
     * activeNetworkInfo means no connection and gives false.
     */
    private fun isNetWorkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isAvailable
    }


    /**
     * Reduces the five connection events to two. onBleChanging fires only for a connect in
     * progress, while failure, connection, service discovery and disconnection all fire
     * onBleChanged. A subclass may therefore get onBleChanged more than once for a single
     * connection.
     */
    abstract class BleChangedCallback : OnLeConnectListener() {
        override fun onDeviceConnectFail(e: ConnBleException?) {
            onBleChanged()
        }

        override fun onDeviceConnected() {
            onBleChanged()
        }

        /**
         * Service discovery counts as a change as well, so listeners can act once GATT services
         * are known, not just when the link is first up.
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt?) {
            onBleChanged()
        }

        override fun onDeviceConnecting() {
            onBleChanging()
        }

        override fun onDeviceDisconnected() {
            onBleChanged()
        }

        /**
         * Called for any settled outcome; the listener has to query isConnected to tell success
         * from failure or disconnection.
         */
        abstract fun onBleChanged()

        abstract fun onBleChanging()
    }
}
