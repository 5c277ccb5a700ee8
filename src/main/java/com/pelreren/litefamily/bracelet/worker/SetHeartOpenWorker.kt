/*
 * Turns heart monitoring on for the bracelet, then maps the system locale to a bracelet language
 * code and writes it into the current switch state. doWork returns success right after launching
 * the main-thread coroutine, without waiting for either update.
 */
package com.pelreren.litefamily.bracelet.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenbeno.core.bracelet.BraceletHelper
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SetHeartOpenWorker(appContext: Context, workerParams: WorkerParameters) :
	Worker(appContext, workerParams) {
	override fun doWork(): Result {
		CoroutineScope(Dispatchers.Main).launch {
			BraceletHelper.updateHeartOpen(true)
			val lang: String = Locale.getDefault().language + "_" + Locale.getDefault().country
			// Map the system locale to the bracelet's language code
			when {
				// Exact matches are checked first: zh_CN gives 1, zh_HK or zh_TW give 12, and any
				// other zh locale falls through to 0.
				lang == "zh_CN" -> {
					updateLang(1)
				}
				lang == "zh_HK" || lang == "zh_TW" -> {
					updateLang(12)
				}
				lang.startsWith("fr") -> {
					updateLang(4)
				}
				lang.startsWith("es") -> {
					updateLang(5)
				}
				else -> {
					updateLang(0)
				}
			}

		}
		return Result.success()
	}

	private suspend fun updateLang(language: Int) {
		// When no switch state comes back, the language is silently left unchanged.
		BraceletHelper.getUpHandSwitch()?.let {
			it.language = language
			BraceletHelper.updateDeviceState(it)
		}
	}
}
