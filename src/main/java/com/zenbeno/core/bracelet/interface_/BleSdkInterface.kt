/*
 * Wraps the Bluetooth SDK singleton for a bracelet. The shared methods check binding and
 * connection state, turn Bluetooth on, scan for named devices and initialise the SDK. The device
 * commands are open stubs that answer null or false until a subclass overrides them. State is
 * shared through BraceletAdapter.isInitialized: init writes it, and isBind and isConnected read
 * it, so init must complete with status 1 before either can report true. Handler-style commands
 * pass their result to a callback, while suspend commands return it.
 */
package com.zenbeno.core.bracelet.interface_

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.zenbeno.core.bracelet.BraceletAdapter
import com.zenbeno.core.util.LogUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeConnectListener
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeScanListener
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper
import java.util.Calendar

/**
 * The class is open so a device-specific subclass can replace the stubbed commands, while the
 * non-open methods stay shared by all subclasses.
 */
open class BleSdkInterface {

    /**
     * This is true only after a successful init and when SPHelper holds a stored bound device, so
     * a stored device does not count while the SDK is uninitialised.
     */
    fun isBind(context: Context): Boolean {
        return BraceletAdapter.isInitialized && SPHelper.getBindBLEDevice(context) != null
    }

    /**
     * The flag is checked first, so BluetoothLe.getDefault() is only asked about the link once
     * init has succeeded.
     */
    val isConnected: Boolean
        get() = BraceletAdapter.isInitialized && BluetoothLe.getDefault().connected

    val isBluetoothOpen: Boolean
        get() {
            // Any exception from the SDK is taken to mean it is not initialised. The exception is
            // logged and false is returned, so callers see Bluetooth as closed instead of
            // crashing.
            return try {
                BluetoothLe.getDefault().isBluetoothOpen
            } catch (e: Exception) {
                LogUtil.e("BLE尚未初始化!")
                false
            }
        }

    /**
     * The base version calls the handler at once with null, so callers must treat a null result as
     * no answer from the device.
     */
    open fun sendMessage(
        type: Int,
        title: String,
        message: String,
        handler: (result: HandlerBleDataResult?) -> Unit,
    ) {
        handler.invoke(null)
    }

    fun openBluetooth(activity: Activity) {
        BluetoothLe.getDefault().enableBluetooth(activity)
    }

    /**
     * The scan listener is only replaced when a callback is given. With a null callback, scanning
     * starts with whatever listener was set before.
     */
    fun startScanDevices(context: Context, callback: ((device: BLEDevice) -> Unit)?) {
        if (callback != null) {
            BluetoothLe.getDefault().setOnScanListener(object : OnLeScanListener() {
                override fun onScanResult(device: BluetoothDevice?, rssi: Int, scanRecord: ScanRecord?) {
                    // Devices without a usable name are skipped: a device named "" or named with
                    // the literal text "null" is never passed to the callback.
                    if (device != null && !device.name.isNullOrEmpty() && device.name != "null") {
                        // A fresh BLEDevice is built for each result, carrying only the address,
                        // the name and the signal strength.
                        val bleDevices = BLEDevice()
                        bleDevices.mDeviceAddress = device.address
                        bleDevices.mDeviceName = device.name
                        bleDevices.mRssi = rssi
                        callback.invoke(bleDevices)
                    }
                }

                // Failure and completion are ignored, so the caller gets no signal when a scan
                // fails or ends.
                override fun onScanFailed(e: ScanBleException?) {}
                override fun onScanCompleted() {}

                override fun onBatchScanResults(results: MutableList<ScanResult>?) {}
            })
        }
        BluetoothLe.getDefault().startScan(context)
    }

    open fun addListener(listener: OnLeConnectListener) {
    }

    open fun removeListener() {
    }

    open fun stopScan() {
        BluetoothLe.getDefault().stopScan()
    }

    /**
     * The base version returns false without attempting any connection.
     */
    open suspend fun connect(context: Context, bleDevice: BLEDevice?): Boolean {
        return false
    }

    /**
     * The callback always fires. When nothing is bound it receives two empty strings, so callers
     * detect the unbound case from those rather than from null.
     */
    fun getBindBLEDevice(context: Context, callback: (name: String, address: String) -> Unit) {
        val bleDevices = SPHelper.getBindBLEDevice(context)
        if (bleDevices != null) {
            callback.invoke(bleDevices.mDeviceName, bleDevices.mDeviceAddress)
        } else {
            callback.invoke("", "")
        }
    }

    fun init(context: Context, callback: (isSuccess: Boolean) -> Unit) {
        BluetoothLe.getDefault().init(context, object : BleCallbackWrapper() {
            // The flag is rewritten on every completion, so a later status other than 1 clears an
            // earlier success.
            override fun complete(status: Int, data: Any?) {
                super.complete(status, data)
                // status 1 means the SDK finished loading
                BraceletAdapter.isInitialized = status == 1
                callback.invoke(BraceletAdapter.isInitialized)
            }

            override fun setSuccess() {}
        })
    }

    /**
     * Like sendMessage, these handler-style getters and setters call back immediately with null in
     * the base class.
     */
    open fun getSportTarget(handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open fun setSportTarget(goal: Goal, handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    /**
     * The suspend stubs return null straight away without suspending, so a caller cannot tell a
     * stub from a device that gave no data.
     */
    open suspend fun getHeartRate(): HandlerBleDataResult? {
        return null
    }

    open suspend fun getPower(): HandlerBleDataResult? {
        return null
    }

    open suspend fun getDeviceInfo(): HandlerBleDataResult? {
        return null
    }

    open suspend fun getSportData(): HandlerBleDataResult? {
        return null
    }

    open suspend fun getHistoryHeartRateData(currentCalendar: Calendar): HandlerBleDataResult? {
        return null
    }

    open suspend fun getStepOrSleepHistory(currentCalendar: Calendar): HandlerBleDataResult? {
        return null
    }

    open fun getNoticeSetting(handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open fun setNoticeSetting(notice: AppNotice, handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open fun getAlarmList(handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open fun setAlarm(
        list: List<Alarm>,
        handler: (result: HandlerBleDataResult?) -> Unit,
    ) {
        handler.invoke(null)
    }

    open fun getLongSit(handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open fun setLongSit(longSit: LongSit, handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open fun findBracelet(handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open fun recoverSet(handler: (result: HandlerBleDataResult?) -> Unit) {
        handler.invoke(null)
    }

    open suspend fun setHeartOpen(isHeartOpen: Boolean): HandlerBleDataResult? {
        return null
    }

    open suspend fun getHeartOpen(): HandlerBleDataResult? {
        return null
    }

    open suspend fun getCurrentStep(): HandlerBleDataResult? {
        return null
    }

    open suspend fun s5SynchronizationTime(): HandlerBleDataResult? {
        return null
    }

    open suspend fun s5StartHeartTest(): HandlerBleDataResult? {
        return null
    }

    open suspend fun s5EndHeartTest(): HandlerBleDataResult? {
        return null
    }

    open suspend fun getCurrentTemp(): HandlerBleDataResult? {
        return null
    }

    /**
     * The base version ignores the state and reports null through the handler.
     */
    open fun setDeviceState(
        state: DeviceState,
        handler: (result: HandlerBleDataResult?) -> Unit,
    ) {
        handler.invoke(null)
    }

    open suspend fun getDeviceState(): HandlerBleDataResult? {
        return null
    }
}
