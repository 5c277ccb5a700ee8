/*
 * Shared editing state for the alarm screens: an add flag, the alarm under edit, and the full
 * alarm list.
 */
package com.pelreren.litefamily.ui.setting.alarm

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm

interface AlarmCallback {

    var isAdd: Boolean

    var currentAlarm: Alarm

    var alarmList: ArrayList<Alarm>

}
