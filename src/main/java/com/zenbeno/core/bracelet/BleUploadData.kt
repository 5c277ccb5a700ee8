/*
 * Bundles the bracelet SDK's sleep, sport, heart-rate and activity records into one BaseBean
 * object, each kind in its own mutable list.
 */
package com.zenbeno.core.bracelet

import com.zenbeno.core.bean.BaseBean
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem

/**
 * Each list defaults to a new empty list, so omitted arguments are never null, and copy() shares
 * the same list instances.
 */
data class BleUploadData(
    val sleepItems: ArrayList<HealthSleepItem> = arrayListOf(),
    val stepItems: ArrayList<HealthSportItem> = arrayListOf(),
    val heartRateItems: ArrayList<HealthHeartRateItem> = arrayListOf(),
    val sportItem: ArrayList<HealthActivity> = arrayListOf(),
) : BaseBean()
