// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import java.util.List;

/** One answer packet. This stand-in answers each command with one complete packet. */
public class HandlerBleDataResult {
    public Object data;
    public boolean isComplete = true;
    /** More follows: further history days (history commands). */
    public boolean hasNext;
    /** The sleep part of a step/sleep history answer. */
    public List<HealthSleepItem> sleepItems;

    public HandlerBleDataResult(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HandlerBleDataResult{data=" + data + ", isComplete=" + isComplete + ", hasNext=" + hasNext + "}";
    }
}
