// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;
import java.util.List;

public abstract class OnLeScanListener {
    public abstract void onScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord);

    public abstract void onScanFailed(ScanBleException e);

    public abstract void onScanCompleted();

    public abstract void onBatchScanResults(List<ScanResult> results);
}
