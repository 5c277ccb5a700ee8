/*
 * Calls the helper's upload sync on the worker's own thread, logs the current time, and reports
 * success whenever syncUploadData returns.
 */
package com.pelreren.litefamily.bracelet.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenbeno.core.bracelet.BraceletHelper
import java.text.SimpleDateFormat
import java.util.Calendar

class UploadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Pattern hh is the 12-hour clock with no AM/PM marker, so 13:05 prints as 01:05.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-hh:mm:ss")
    override fun doWork(): Result {
        println("devlog:上传数据成功，当前时间为${dateFormat.format(Calendar.getInstance().time)}")
        BraceletHelper.syncUploadData(applicationContext)
        return Result.success()
    }
}
