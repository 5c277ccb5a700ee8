/*
 * Lets a host register and unregister callbacks for Bluetooth on/off changes.
 */
package com.pelreren.litefamily.ui.braceletbinding

interface BluetoothCallback {

    /**
     * 蓝牙状态监听
     */
    fun addListener(stateCallback: (state: Boolean) -> Unit)

    fun removeListener(stateCallback: (state: Boolean) -> Unit)
}
