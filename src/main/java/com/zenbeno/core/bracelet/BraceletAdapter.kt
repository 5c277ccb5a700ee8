/*
 * Adapts the callback-based bracelet SDK to the app's BleSdkInterface. Most requests become
 * suspend functions, and the rest take a handler callback. Each suspend method wraps one
 * BleSdkWrapper call in suspendCoroutine and passes a NewBleCallback or an inline listener. That
 * listener resumes the coroutine with the first result it accepts, or with null on failure.
 * Handler methods pass a CommonBleCallback, which forwards complete results to the caller's
 * lambda. Connection state lives in the shared BluetoothLe default instance, and the companion
 * hands out the real adapter only when it is connected or when the caller forces it.
 */
package com.zenbeno.core.bracelet

import android.bluetooth.BluetoothGatt
import android.content.Context
import com.zenbeno.core.bracelet.interface_.BleSdkInterface
import com.zenbeno.core.util.LogUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSport
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeConnectListener
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 蓝牙手环Sdk，提供方法的接口，采用异步协程的方式请求手环数据，详细信息请查看部分方法的注释
 * 单例模式，使用共同的BluetoothLe对象
 *
 * @see com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe
 * @see com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper
 * @see com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult
 */
class BraceletAdapter : BleSdkInterface() {
    companion object {
        /**
         * Created lazily on first lookup and then reused, so every caller of the companion shares
         * this one adapter.
         */
        private var instance: BraceletAdapter? = null
        var isInitialized: Boolean = false

        /**
         * Creates the adapter on first call and returns the same object afterwards, which is what
         * lets the public overload apply !! to the result.
         */
        private fun getInstance(): BraceletAdapter? {
            if (instance == null) {
                instance = BraceletAdapter()
            }
            return instance
        }

        /**
         * 未连接手环时返回空实现的BleSdkInterface
         * @param force 是否强制返回真实的Adapter
         */
        fun getInstance(force: Boolean = false): BleSdkInterface = if (force || getInstance()!!.isConnected) getInstance()!! else BleSdkInterface()
    }

    /**
     * 获取蓝牙手环当前设备信息
     * {
     *      deviceName: String? 设备名字
     *      deviceAddress: String? 设备地址
     *      batteryPercent: Int 当前设备电量
     * }
     */
    override suspend fun getDeviceInfo() = suspendCoroutine {
        // Uses NewBleCallback with its default check, so the first onSuccess resumes the
        // coroutine, even if it carries null or partial data.
        BleSdkWrapper.getDeviceInfo(
            NewBleCallback(it)
        )
    }

    /***
     * 获取实时运动数据
     */
    override suspend fun getCurrentStep() = suspendCoroutine {
        // Resumes only on a final, complete batch whose data is a HealthSport; any other callback
        // is ignored and the coroutine keeps waiting.
        BleSdkWrapper.getCurrentStep(NewBleCallback(it) { result -> result != null && result.isComplete && !result.hasNext && result.data is HealthSport })
    }
    /**
     * 连接手环，成功后保存为已绑定的手环
     * 手环连接结果会回调onDeviceConnected或Failed，可通过addListener添加回调返回结果
     * * @see OnLeConnectListener
     * @param bleDevice 传入目标手环，传入空会使用上一次绑定的手环
     * 操作手环之前必须连接手环，并且在手环回调onDeviceConnected之后进行以下其他手环操作，否则会无响应或者抛出异常
     * @param context Context 上下文参数，用于存储信息
     */
    override suspend fun connect(context: Context, bleDevice: BLEDevice?) = suspendCoroutine<Boolean> { it ->
        // 在连接之前先关闭连接，以使新的连接有效
        BluetoothLe.getDefault().disconnect()
        // 只有手机蓝牙已打开且没有连接手环时才进行连接
        if (!isBluetoothOpen || isConnected) return@suspendCoroutine
        // 连接失败的次数，达到10次后停止重连
        var count: Int = 0
        // An explicit device wins; otherwise the device saved by an earlier successful connect is
        // used. If neither exists, the run block is skipped and the elvis branch resumes false.
        val device = bleDevice ?: SPHelper.getBindBLEDevice(context)
        // 没有可连接的手环时直接返回false
        device?.run {
            // addListener replaces whatever connection listener the shared BluetoothLe held, so
            // only this listener receives events until removeListener clears it.
            addListener(object : OnLeConnectListener() {
                override fun onDeviceDisconnected() {
                    // A disconnect immediately starts a new attempt to the same address and does
                    // not add to the failure count.
                    BluetoothLe.getDefault().startConnect(this@run.mDeviceAddress)
                    println("断开连接")
                }

                override fun onDeviceConnectFail(e: ConnBleException?) {
                    println("连接失败")
                    // After failures 1 to 9 a retry is started. The 10th failure makes count 10,
                    // so the else branch resumes false. That allows at most ten failed attempts,
                    // including the first one started below.
                    count += 1
                    if (count < 10){
                        BluetoothLe.getDefault().startConnect(this@run.mDeviceAddress)
                    }else{
                        it.resume(false)
                        removeListener()
                    }
                }

                override fun onDeviceConnected() {
                    // Saving the device here is what lets a later connect with a null bleDevice
                    // find it again.
                    SPHelper.saveBLEDevice(context, this@run)
                    // The listener is removed before resuming, so later disconnects no longer
                    // trigger the reconnect in onDeviceDisconnected.
                    removeListener()
                    it.resume(true)
                }

                override fun onServicesDiscovered(gatt: BluetoothGatt?) {
                    // Resets the SDK's scan failure count and clears its device cache once
                    // services are discovered.
                    BluetoothLe.getDefault().setScanFaildCount(0)
                    BluetoothLe.getDefault().clearDeviceCache()
                    println("发现连接")
                }

                override fun onDeviceConnecting() {
                    println("连接中")
                }
            })
            // Starts the first attempt; every outcome arrives only through the listener registered
            // above.
            BluetoothLe.getDefault().startConnect(mDeviceAddress)
        } ?: run {
            // No device was passed and none is stored, so the connect result is false.
            it.resume(false)
        }
    }

    /**
     * 发送通知消息
     * @param type Int 通知消息的APP类型
     * @param title String 通知标题
     * @param message String 通知消息内容
     * 具体通知APP类型：NoticeConstant.NOTICE_*
     */
    override fun sendMessage(type: Int, title: String, message: String, handler: (result: HandlerBleDataResult?) -> Unit) {
        LogUtil.d("发送通知消息")
        // The handler runs for each complete result, or once with null if the write fails.
        BleSdkWrapper.setMessage(type, title, message, CommonBleCallback(handler))
    }

    /**
     * 获取指定日期的心率信息
     * data[i].time 是时间戳数据，表示日期当天的秒数
     * data[i].rate 是心率数据
     * @param currentCalendar Calendar 日期信息
     */
    override suspend fun getHistoryHeartRateData(currentCalendar: Calendar) = suspendCoroutine<HandlerBleDataResult?> {
        // Calendar.MONTH is zero-based, hence the +1. For example, a calendar set to 5 March has
        // MONTH 2, so the request sends year, month 3 and day 5.
        BleSdkWrapper.getHistoryHeartRateData(
            currentCalendar.get(Calendar.YEAR),
            currentCalendar.get(Calendar.MONTH) + 1,
            currentCalendar.get(Calendar.DAY_OF_MONTH),
            object : OnLeWriteCharacteristicListener() {
                // Prevents a second resume when the bracelet sends more than one complete packet;
                // later complete results are dropped.
                var isFinish = false
                override fun onSuccess(data: HandlerBleDataResult?) {
                    if (data != null) {
                        if (!isFinish && data.isComplete) {
                            it.resume(data)
                            isFinish = true
                        }
                    } else {
                        // A null result resumes with null immediately, regardless of isFinish.
                        it.resume(null)
                    }
                }

                override fun onFailed(e: WriteBleException?) {
                    it.resume(null)
                }
            })
    }

    /**
     * 获取指定日期的运动与睡眠信息
     * @param currentCalendar Calendar 日期信息
     * @return HandlerBleDataResult?
     */
    override suspend fun getStepOrSleepHistory(currentCalendar: Calendar) = suspendCoroutine<HandlerBleDataResult?> {
        // Uses the same date encoding as the heart-rate history: year, one-based month, day of
        // month.
        BleSdkWrapper.getStepOrSleepHistory(
            currentCalendar.get(Calendar.YEAR),
            currentCalendar.get(Calendar.MONTH)+1,
            currentCalendar.get(Calendar.DAY_OF_MONTH),
            object : OnLeWriteCharacteristicListener() {
                // As in the heart-rate history listener, only the first complete result resumes
                // the coroutine, and a null result resumes with null.
                var isFinish = false
                override fun onSuccess(data: HandlerBleDataResult?) {
                    if (data != null) {
                        if (!isFinish && data.isComplete) {
                            it.resume(data)
                            isFinish = true
                        }
                    } else {
                        it.resume(null)
                    }
                }

                override fun onFailed(e: WriteBleException?) {
                    it.resume(null)
                }
            })
    }

    /**
     * 获取当前设备电量，通用数据结果返回类型
     * @return HandlerBleDataResult? data 是Int类型
     */
    override suspend fun getPower() = suspendCoroutine<HandlerBleDataResult?> {
        try {
            // Accepts only a final, complete batch whose data is an Int, which is the battery
            // level.
            BleSdkWrapper.getPower(NewBleCallback(it) { result -> result != null && result.isComplete && !result.hasNext && result.data is Int })
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously by the request call itself and resumes with
            // null; write failures arrive through onFailed instead.
            it.resume(null)
        }
    }

    /**
     * 获取当前心率
     * @return HandlerBleDataResult? data 是HealthHeartRate类型
     */
    override suspend fun getHeartRate() = suspendCoroutine<HandlerBleDataResult?> {
        // Waits for a final, complete batch carrying a HealthHeartRate.
        BleSdkWrapper.getHeartRate(NewBleCallback(it) { result ->
            result != null && result.isComplete && !result.hasNext && result.data is HealthHeartRate
        })
    }

    /**
     * 获取当前体温
     * @return HandlerBleDataResult? data 是TempInfo 类型
     */
    override suspend fun getCurrentTemp() = suspendCoroutine<HandlerBleDataResult?> {
        // Waits for a final, complete batch carrying a TempInfo; the SDK method called here is
        // getCurrentTmp.
        BleSdkWrapper.getCurrentTmp(NewBleCallback(it) { result -> result != null && result.isComplete && !result.hasNext && result.data is TempInfo })
    }

    /**
     * 获取历史运动数据，有后续数据时会继续请求，直到取完
     * @return HandlerBleDataResult?
     */
    override suspend fun getSportData() = suspendCoroutine<HandlerBleDataResult?> {
        // Passes the continuation's resume as the callback, so the coroutine resumes once the
        // sportData chain reaches its last batch or fails.
        sportData(it::resume)
    }

    /**
     * A complete result with hasNext set starts a new getActivity request with a fresh listener.
     * Only the batch where hasNext is false reaches handleResult; earlier batches are not kept
     * here. A null result or a failure ends the chain with null.
     */
    private fun sportData(handleResult: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.getActivity(object : OnLeWriteCharacteristicListener() {
            // Belongs to this request only; each follow-up request gets its own listener and its
            // own flag.
            var isFinish = false
            override fun onSuccess(data: HandlerBleDataResult?) {
                if (data != null) {
                    if (!isFinish && data.isComplete) {
                        if (data.hasNext) {
                            // Each further batch triggers a new getActivity request rather than
                            // waiting on this listener, and this batch's data is not passed on.
                            sportData(handleResult)
                        } else {
                            handleResult(data)
                            isFinish = true
                        }
                    }
                } else {
                    handleResult(null)
                }

            }

            override fun onFailed(e: WriteBleException?) {
                handleResult(null)
            }
        })
    }

    /**
     * Target reads and writes use CommonBleCallback, so the handler may run for every complete
     * result and runs once with null on failure.
     */
    override fun getSportTarget(handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.getTarget(CommonBleCallback(handler))
    }
    override fun setSportTarget(goal: Goal, handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.setTarget(goal,CommonBleCallback(handler))
    }

    /**
     * 获取心率开关状态，通用数据结果返回类型
     * @return HandlerBleDataResult?
     */
    override suspend fun getHeartOpen() = suspendCoroutine<HandlerBleDataResult?> {
        // With the default check, the first onSuccess of any kind resumes the coroutine.
        BleSdkWrapper.getHeartOpen(NewBleCallback(it))
    }
    /**
     * 设置心率测试开关
     * @return HandlerBleDataResult?
     */
    override suspend fun setHeartOpen(isHeartOpen: Boolean): HandlerBleDataResult? = suspendCoroutine {
        // Accepts any final, complete result without checking the data type.
        BleSdkWrapper.setHeartTest(isHeartOpen,NewBleCallback(it){ result ->
            result != null && result.isComplete && !result.hasNext
        })
    }
    override fun addListener(listener: OnLeConnectListener) {
        // BluetoothLe holds a single connection listener, so this replaces the previous one.
        BluetoothLe.getDefault().setOnConnectListener(listener)
    }

    override fun removeListener() {
        // Setting null stops all connection callbacks, including the reconnect and retry logic
        // that connect installs.
        BluetoothLe.getDefault().setOnConnectListener(null)
    }

    override fun getNoticeSetting(handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.getNotice(CommonBleCallback(handler))
    }

    override fun setNoticeSetting(notice: AppNotice, handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.setNotice(notice,CommonBleCallback(handler))
    }

    /**
     * The handler runs for non-null, complete results, and with null on a failure; other results
     * are skipped.
     */
    class CommonBleCallback(val handler: (HandlerBleDataResult?) -> Unit) : OnLeWriteCharacteristicListener() {
        override fun onSuccess(data: HandlerBleDataResult?) {
            // There is no finished flag here, so each complete result calls the handler again;
            // incomplete results and null are dropped silently.
            if (data != null && data.isComplete) {
                handler(data)
            }
        }
        override fun onFailed(e: WriteBleException?) {
            println("手环回调失败")
            // A failure reaches the handler as a null result.
            handler(null)
        }
    }

    /**
     * Resumes the continuation with the first result that checkResult accepts; the default check
     * accepts everything, including null.
     */
    class NewBleCallback(private val result: Continuation<HandlerBleDataResult?>, private val checkResult: (HandlerBleDataResult?) -> Boolean = { true }):
        OnLeWriteCharacteristicListener() {
        // Set before resume, so a later accepted callback cannot resume the same continuation
        // again.
        private var isFinish = false
        override fun onSuccess(data: HandlerBleDataResult?) {
            if (!isFinish && checkResult.invoke(data)) {
                isFinish = true
                result.resume(data)
            }
        }
        override fun onFailed(e: WriteBleException?) {
            // A failure resumes with null; unlike onSuccess, this path does not consult isFinish.
            result.resume(null)
        }
    }

    override fun getAlarmList(handler: (HandlerBleDataResult?) -> Unit) {
        // Alarm, long-sit, notice, find and restore calls all forward through CommonBleCallback in
        // the same way.
        BleSdkWrapper.getAlarmList(CommonBleCallback(handler))
    }

    override fun setAlarm(list: List<Alarm>, handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.setAlarm(list,CommonBleCallback(handler))
    }

    override fun getLongSit(handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.getLongSit(CommonBleCallback(handler))
    }

    override fun setLongSit(longSit: LongSit, handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.setLongSit(longSit,CommonBleCallback(handler))
    }

    override fun findBracelet(handler: (HandlerBleDataResult?) -> Unit) {
        // Sends the SDK's findPhone request, and the handler receives its complete results.
        BleSdkWrapper.findPhone(CommonBleCallback(handler))

    }

    override fun recoverSet(handler: (HandlerBleDataResult?) -> Unit) {
        // Forwards recoverSet results through CommonBleCallback, so a failure yields a single
        // null.
        BleSdkWrapper.recoverSet(CommonBleCallback(handler))
    }

    override suspend fun getDeviceState() = suspendCoroutine<HandlerBleDataResult?> {
        // Waits for a final, complete batch carrying a DeviceState.
        BleSdkWrapper.getDeviceState(NewBleCallback(it) { result ->
            result != null && result.isComplete && !result.hasNext && result.data is DeviceState
        })
    }

    override fun setDeviceState(state: DeviceState, handler: (HandlerBleDataResult?) -> Unit) {
        BleSdkWrapper.setDeviceState(state,CommonBleCallback(handler))
    }

    override suspend fun s5StartHeartTest(): HandlerBleDataResult? = suspendCoroutine {
        // Accepts any final, complete result of the start request; the end request below uses the
        // same check.
        BleSdkWrapper.startHeartTest(NewBleCallback(it) { result ->
            result != null && result.isComplete && !result.hasNext
        })
    }

    override suspend fun s5EndHeartTest(): HandlerBleDataResult? = suspendCoroutine {
        BleSdkWrapper.endHeartTest(NewBleCallback(it) { result ->
            result != null && result.isComplete && !result.hasNext
        })
    }

    override suspend fun s5SynchronizationTime(): HandlerBleDataResult? = suspendCoroutine {
        // Time sync is sent through setDeviceData, and the coroutine resumes on the first final,
        // complete result.
        BleSdkWrapper.setDeviceData(NewBleCallback(it) { result ->
            result != null && result.isComplete && !result.hasNext
        })
    }

}
