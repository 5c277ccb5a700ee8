/*
 * Lists nearby bracelets found by a Bluetooth scan and shows how a connection attempt on one of
 * them turns out. Every page change goes through updateScan, which hides all three view groups,
 * shows the group for the given step and records that step in scanState; SCANNING also empties the
 * list and starts a fresh scan. Scan results arrive through a callback that adds matching devices
 * and switches the page to the found-device group. The adapter reports connection progress back as
 * ConnectState values that drive loading, finishing or the failure group. The scan is stopped when
 * the fragment stops or when the user leaves the page.
 */
package com.pelreren.litefamily.ui.braceletbinding.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelreren.litefamily.ui.braceletbinding.adapter.BleTypeAdapter
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.pelreren.util.AppUtil
import com.htstar.cnked.R
import com.zenbeno.bracelet.HealthPageActivity
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.ToastUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import kotlinx.android.synthetic.main.fragment_ble_list.view.*

class BleListFragment : BaseFragment() {

    // Checked by the stop-scan button to decide whether to stop or restart, and written only at
    // the end of updateScan.
    var scanState = BindStep.SCANNING

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_ble_list, container, false);
    }

    // Filled by the scan callback, emptied each time SCANNING starts, and handed to the adapter
    // when the view is created.
    private val deviceList = mutableListOf<BLEDevice>()

    private lateinit var adapter: BleTypeAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // START and SUCCESS bracket the loading indicator; SUCCESS also closes through the base
        // callback and opens the health page only when FIRSTBINDER is set, while FAILED shows the
        // failure group.
        adapter = BleTypeAdapter(deviceList) { state ->
            when (state) {
                ConnectState.START -> {
                    baseCallback.startLoading()
                }
                ConnectState.SUCCESS -> {
                    baseCallback.stopLoading()
                    ToastUtil.show(view.context, AppUtil.context().getString(com.zenbeno.core.R.string.bind_successful))
                    baseCallback.doFinish()
                    if (AppConstantUtil.FIRSTBINDER) {
                        startActivity(Intent(activity, HealthPageActivity::class.java))
                    }
                }
                ConnectState.FAILED -> {
                    baseCallback.stopLoading()
                    updateScan(view, BindStep.CONNECT_FAILED)
                }
            }

        }
        view.braceletList.adapter = adapter

        view.braceletList.layoutManager = LinearLayoutManager(view.context)

        // Scanning begins as soon as the view exists, without waiting for a click.
        updateScan(view, BindStep.SCANNING)

        // While scanning, this button stops the scan and leaves the page; from any other step it
        // restarts scanning with an empty list.
        view.stopScan.setOnClickListener {

            if (scanState == BindStep.SCANNING) {
                updateScan(view, BindStep.STOP_SCANNING)
            } else {
                updateScan(view, BindStep.SCANNING)
            }

        }

        // Goes back from the failure group to the found-device group without a new scan, because
        // deviceList still holds the earlier results.
        view.reBindBtn.setOnClickListener { updateScan(view, BindStep.SCAN_COMPLETE) }

    }


    // Clearing first keeps at most one group visible at a time; STOP_SCANNING shows none because
    // it pops this page off the back stack.
    fun updateScan(view: View, step: BindStep) {

        clearUI(view)
        when (step) {
            BindStep.SCANNING -> {

                view.scanningGroup.visibility = View.VISIBLE
                deviceList.clear()
                startScan(view)
                view.stopScan.setText(com.zenbeno.core.R.string.stop_scan)

            }
            BindStep.STOP_SCANNING -> {
                BraceletHelper.stopScanDevices()
                val controller = Navigation.findNavController(view)
                controller.popBackStack()
            }

            BindStep.CONNECT_FAILED -> {
                view.bindFailedGroup.visibility = View.VISIBLE
            }
            BindStep.SCAN_COMPLETE -> {
                view.scanFinishGroup.visibility = View.VISIBLE
            }
        }
        scanState = step
    }

    private fun clearUI(view: View) {
        view.scanningGroup.visibility = View.GONE
        view.scanFinishGroup.visibility = View.GONE
        view.bindFailedGroup.visibility = View.GONE
    }

    private fun startScan(view: View) {
        context?.let {
            // A null result is ignored, and a device already in the list is skipped, so repeated
            // reports of the same bracelet add no duplicate rows.
            BraceletHelper.startScanDevices(it) { bleDevice ->
                if (bleDevice != null) {
                    println("hxs:找到:$bleDevice")

                    // only bracelets whose name starts with "HT" are listed, each once
                    if (bleDevice.mDeviceName.startsWith("HT") && !deviceList.contains(bleDevice)) {
                        // Runs before the add, but SCAN_COMPLETE only changes visibility, so the
                        // list is not cleared here.
                        updateScan(view, BindStep.SCAN_COMPLETE)
                        deviceList.add(bleDevice)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    // Stops the scan when the page leaves the screen, so later results no longer update this view.
    override fun onStop() {
        super.onStop()
        BraceletHelper.stopScanDevices()
    }
}
