/*
 * Lists scanned Bluetooth bracelets by name and address, and connects to the one the user taps.
 * Each tap reports START through the callback, stops scanning, and then waits in a main-thread
 * coroutine for BraceletHelper.connect. On success it sets AppConstantUtil.ISBINDDEVICE, schedules
 * two delayed background workers, saves the MAC and posts a bind request whose response reports
 * SUCCESS. On failure it reports FAILED.
 */
package com.pelreren.litefamily.ui.braceletbinding.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.pelreren.litefamily.bracelet.worker.SetHeartOpenWorker
import com.pelreren.litefamily.bracelet.worker.SynchronizationTimeWorker
import com.pelreren.litefamily.ui.braceletbinding.fragment.ConnectState
import com.htstar.cnked.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.http.HttpRequest
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.AppSP
import com.zenbeno.core.util.LogUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A null items list is treated as empty, and callback receives each connection stage of the tapped
 * row.
 */
class BleTypeAdapter(
    private val items: List<BLEDevice>?,
    val callback: (connectState: ConnectState) -> Unit
) : RecyclerView.Adapter<BleTypeAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_ble_type_item, null)
        return ViewHolder(view)
    }

    /**
     * Returns 0 for a null list so that no rows are shown and onBindViewHolder is never reached
     * with null items.
     */
    override fun getItemCount() =
        if (items == null) 0 else items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items?.let {
            val view = holder.view
            val device = it[position]
            view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.titleTv).text = device.mDeviceName
            view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.subTitleTv).text = device.mDeviceAddress
            // The click listener is replaced on every bind, so a recycled row always connects to
            // the device now at its position.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    callback(ConnectState.START)
                    BraceletHelper.stopScanDevices()
                    // The main dispatcher keeps the callbacks and WorkManager calls on the UI
                    // thread while connect suspends; a new scope is created for each tap.
                    CoroutineScope(Dispatchers.Main).launch {
                        val isSuccess = BraceletHelper.connect(holder.view.context, device)
                        LogUtil.e("isSuccess=${isSuccess}")
                        if (isSuccess) {
                            AppConstantUtil.ISBINDDEVICE = true
                            // The heart worker starts 5 seconds after enqueueing and the time-sync
                            // worker 8 seconds after, so the time sync runs about 3 seconds later;
                            // both are enqueued independently in one call, not chained.
                            val heartRequest =
                                OneTimeWorkRequest.Builder(SetHeartOpenWorker::class.java)
                                    .setInitialDelay(5, TimeUnit.SECONDS).build()
                            val synchronizationTimeRequest =
                                OneTimeWorkRequest.Builder(SynchronizationTimeWorker::class.java)
                                    .setInitialDelay(8, TimeUnit.SECONDS).build()
                            val workRequestList =
                                arrayListOf(heartRequest, synchronizationTimeRequest)
                            WorkManager.getInstance(view.context).enqueue(workRequestList)
                        }
                        // The MAC is saved only when the connection succeeds.
                        if (isSuccess) AppSP.setDeviceMac(device.mDeviceAddress)
                        if (isSuccess) {
                            // The two response arguments are ignored, and SUCCESS is reported
                            // whenever the post calls back.
                            HttpRequest.post(
                                HttpParams.bindDevice(device.mDeviceAddress)
                            ) { _, _ ->
                                callback(ConnectState.SUCCESS)
                            }
                        } else {
                            // A failed connection skips the workers, the MAC save and the bind
                            // request.
                            callback(ConnectState.FAILED)
                        }
                    }
                }
            })
        }
    }
}
