/*
 * Reads health history from the bound bracelet one day at a time, walking backward from
 * currentCalendar while it is after endCalendar, and merges everything into one BleUploadBean
 * keyed by the bound device address. The bean is uploaded once after the loop. currentCalendar is
 * moved in place, so the caller sees where the walk stopped. The stored last upload day, written
 * by SyncUploadDataUploadCallback on success, decides how far each step goes back.
 */
package com.zenbeno.core.bracelet

import android.content.Context
import android.text.TextUtils
import com.zenbeno.core.bean.BleUploadBean
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.http.HttpRequest
import com.zenbeno.core.util.LogUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * 蓝牙手环同步的数据
 */
suspend fun syncUploadData(context: Context,currentCalendar:Calendar,endCalendar:Calendar,currMin:Ref.LongRef){
    //查询回来的 哪一天步数和睡眠是有的
    //合并上传
    val bean = BleUploadBean(SPHelper.getBindBLEDevice(context).mDeviceAddress)

    // The loop keeps going only while at least one dated history query reports hasNext; a null
    // result counts as no more data.
    var needSearchNext = true
    LogUtil.e("${bean.deviceSn}=开始查询手环数据")
    while (currentCalendar > endCalendar && needSearchNext) {
        needSearchNext = false
        // Steps and sleep are merged only when hasNext is true, and currMin.element is passed
        // unchanged to every handler.
        BraceletHelper.getStepOrSleepHistory(currentCalendar)?.apply {
            if (hasNext) {
                needSearchNext = true
                if (this.data is List<*>) {
                    (this.data as List<*>).forEach {
                        if (it is HealthSportItem) {
                            BraceletHelper.handleHealthSportItem(bean, it, currMin.element)
                        }
                    }
                }
                val sleepItems = this.sleepItems
                if (sleepItems != null && sleepItems.isNotEmpty()) {
                    sleepItems.forEach {
                        BraceletHelper.handleHealthSleepItem(bean, it, currMin.element)
                    }
                }
            }
        }

        BraceletHelper.getHistoryHeartRateData(currentCalendar)?.apply {
            if (hasNext) {
                needSearchNext = true
                if (this.data is List<*>) {
                    (this.data as List<*>).forEach {
                        if (it is HealthHeartRateItem) {
                            BraceletHelper.handleHealthHeartRateItem(bean, it, currMin.element)
                        }
                    }
                }
            }
        }

        // Sport records take no date, so they are fetched and merged again on every pass.
        BraceletHelper.getSportData()?.apply {
            if (this.data is List<*>) {
                (this.data as List<*>).forEach {
                    if (it is HealthActivity) {
                        BraceletHelper.handleHealthActivity(bean, it)
                    }
                }
            }
        }

        val now = BraceletHelper.yhdFormat.format(currentCalendar.time)
        val lastUploadTime = SharedPreferencesUtils.getLastUploadTime(bean.deviceSn)
        // A day that matches the stored upload day jumps back eight days, and any other day goes
        // back one. Starting ten days after endCalendar with no match gives ten passes while
        // hasNext holds.
        if (TextUtils.equals(now, lastUploadTime)) {
            LogUtil.e("查询结束时间=$now lastUpload=$lastUploadTime")
            currentCalendar.add(Calendar.DATE, -8)//与上次上传是同一天，向前跳过8天
        } else {
            //查询日期和上次上传日期不是同一天
            LogUtil.e("查询手环时间进行中=$now lastUpload=$lastUploadTime")
            currentCalendar.add(Calendar.DATE, -1)
        }
    }

    HttpRequest.uploadBleData(HttpParams.uploadBleData(bean), SyncUploadDataUploadCallback(bean))

}
