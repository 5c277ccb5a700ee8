/*
 * Lets fragments read and replace the LongSit model held by their host.
 */
package com.pelreren.litefamily.ui.setting

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit

interface LongSitCallback {
    var longSit: LongSit?
}
