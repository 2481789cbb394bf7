package com.ai.fly.pay.inapp.widget

import android.os.CountDownTimer

import app.log2.LogFacade

/**
 * Counts down [millisInFuture] in steps of [countDownInterval]; its callbacks go to the owner
 * controller's listener, and both tag and listener are looked up again on each call.
 */
class PayCountDownTimer protected constructor(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    var owner: PayTimerController? = null

    override fun onFinish() {
        LogFacade.d(PayTimerController.getTag(owner), "countDownTimer onFinish")
        val listener = PayTimerController.getListener(owner)
        listener?.onCountDownFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        LogFacade.d(PayTimerController.getTag(owner), "countDownTimer millisUntilFinished:" + millisUntilFinished)
        val listener = PayTimerController.getListener(owner)
        listener?.onCountDownTick()
    }
}
