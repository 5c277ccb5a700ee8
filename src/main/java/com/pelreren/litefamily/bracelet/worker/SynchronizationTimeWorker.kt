/*
 * Asks the bracelet helper to synchronize time from a main-thread coroutine; doWork returns
 * success right after launching it, so WorkManager never waits for or sees a failed sync.
 */
package com.pelreren.litefamily.bracelet.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenbeno.core.bracelet.BraceletHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SynchronizationTimeWorker(appContext: Context, workerParams: WorkerParameters) :
	Worker(appContext, workerParams) {
	override fun doWork(): Result {
		CoroutineScope(Dispatchers.Main).launch {
			BraceletHelper.synchronizationTime()
		}
		return Result.success()
	}
}
