/*
 * Timer tick that advances a shared controller's progress; controller must be assigned before the
 * task is scheduled, or run throws on the lateinit field.
 */
package com.ai.fly.utils

import android.os.SystemClock
import com.dralavo.log.Logger
import java.util.TimerTask

class ProgressTimerTask() : TimerTask() {

	lateinit var controller: ProgressController

	override fun run() {
		val elapsedTimeMill = (SystemClock.elapsedRealtime() - controller.startTime) / controller.totalDuration
		// Takes the lower of the time share and the provider's value, e.g. 4000 of 10000 ms gives
		// 40 against a provider at 30, so 30 is used. Only rises are reported, and 100 stops the
		// controller.
		val newProgress =
			Math.min(elapsedTimeMill * 100, controller.progressProvider.getProgress())
		Logger.log("ProgressProvider", "do progress: %.1f %.1f %.1f", controller.progressProvider.getProgress(), controller.lastProgress, elapsedTimeMill * 100)

		if (newProgress > controller.lastProgress) {
			controller.listener.onProgressUpdate(newProgress)
			controller.lastProgress = newProgress
		}
		if (newProgress >= 100) {
			controller.stop()
		}
	}
}
