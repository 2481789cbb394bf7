/*
 * Runnable that pauses the controller's player once it is playing, checking up to three times 100
 * ms apart on the controller's handler. The controller field must be set before the task runs. The
 * retry count lives on the controller, so the task keeps no state of its own. The count is reset
 * to zero after a pause or once the retries run out.
 */
package com.obdelia.luluchatchannel.player

import android.util.Log

class PausePlayerRetryTask : Runnable {
    lateinit var controller: PlaybackHelper

    override fun run() {
        Log.i(
            "PlayerAbnormalOperation",
            "delayPausePlayer try to call mPlayer.pausePlay(), try times:${controller.mCallPausePlayerRetryCnt + 1}"
        )
        // Drops any pending copy of this task, so only the repost made below stays scheduled.
        controller.handler?.removeCallbacks(this)
        if (!PlaybackHelper.activityChecker.isValid(controller.activity)) {
            Log.i("PlayerAbnormalOperation", "delayPausePlayer return because activity invalid")
            return
        }

        if (controller.player?.isPlaying == true) {
            Log.i("PlayerAbnormalOperation", "delayPausePlayer call mPlayer.pausePlay()")
            controller.player?.pausePlay()
            controller.mCallPausePlayerRetryCnt = 0
        } else if (controller.mCallPausePlayerRetryCnt < 2) {
            controller.mCallPausePlayerRetryCnt++
            controller.handler?.postDelayed(this, 100)
        } else {
            controller.mCallPausePlayerRetryCnt = 0
        }
    }

}
