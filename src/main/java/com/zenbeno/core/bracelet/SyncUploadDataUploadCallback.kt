/*
 * On a successful upload, passes the device serial and BraceletHelper.yhdFormat to
 * setLastUploadTime, which syncUploadData later compares against. A failed upload writes nothing.
 */
package com.zenbeno.core.bracelet

import com.zenbeno.core.bean.BleUploadBean
import com.zenbeno.core.util.LogUtil
import com.zenbeno.core.util.SharedPreferencesUtils

internal class SyncUploadDataUploadCallback(private val uploadData: BleUploadBean) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            LogUtil.e("上传手环数据成功=$success")
            SharedPreferencesUtils.setLastUploadTime(uploadData.deviceSn, BraceletHelper.yhdFormat)
        }
    }
}
