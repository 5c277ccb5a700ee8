/*
 * Hosts the bracelet-binding screen and relays Bluetooth adapter on/off broadcasts to callbacks
 * registered through BluetoothCallback. initView registers the broadcast receiver, and onDestroy
 * unregisters it before clearing the listener list, so initView has to run before the activity is
 * destroyed. The back arrow pops the back stack of the navigation host, and the activity finishes
 * only when there is nothing left to pop.
 */
package com.pelreren.litefamily.ui.braceletbinding

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView

import androidx.navigation.Navigation

import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.zenbeno.core.R

class BraceletBindingActivity : NewBaseActivity(), BluetoothCallback {

    private val listeners = arrayListOf<((Boolean) -> Unit)>()

    private val mStatusReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra yields 0, which matches neither branch below, so no listener
                    // is called; the transitional TURNING_ON and TURNING_OFF states are ignored as
                    // well.
                    val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    when (blueState) {
                        BluetoothAdapter.STATE_ON -> {
                            // Every registered listener receives true, in the order it was added.
                            for (func in listeners) {
                                func(true)
                            }
                        }
                        BluetoothAdapter.STATE_OFF -> {
                            for (func in listeners) {
                                func(false)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setContentViewId() = com.htstar.cnked.R.layout.activity_bracelet_binding

    override fun initView() {
        val title = getString(R.string.bracelet_match)
        setTitle(title)
        findViewById<ImageView>(com.lorvatix.cnfamily.R.id.base_image_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // popBackStack returns false when the navigation host has nothing to pop, and only
                // then is the activity closed.
                if (!Navigation.findNavController(
                        this@BraceletBindingActivity,
                        com.htstar.cnked.R.id.fragment
                    ).popBackStack()
                ) {
                    finish()
                }
            }
        })
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mStatusReceive, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mStatusReceive)
        listeners.clear()
    }

    /**
     * 添加蓝牙状态监听
     */
    override fun addListener(stateCallback: (Boolean) -> Unit) {
        // Callers must pass the same function instance to removeListener that they added; this
        // check keeps that instance from being added twice.
        if (!listeners.contains(stateCallback)) {
            listeners.add(stateCallback)
        }
    }

    override fun removeListener(stateCallback: (Boolean) -> Unit) {
        // Removing an instance that was never added leaves the list unchanged.
        listeners.remove(stateCallback)
    }
}
