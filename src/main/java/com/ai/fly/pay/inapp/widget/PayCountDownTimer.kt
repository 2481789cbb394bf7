package com.ai.fly.pay.inapp.widget

import android.os.CountDownTimer

import app.log2.LogFacade

/**
 * Created with zero duration and interval; its callbacks go to the owner controller's listener,
 * and both tag and listener are looked up again on each call.
 */
class PayCountDownTimer protected constructor() : CountDownTimer(0, 0) {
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
