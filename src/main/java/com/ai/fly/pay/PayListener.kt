package com.ai.fly.pay

/**
 * Told the outcome of a purchase (PayService.registerPayListener).
 */
interface PayListener {

    fun onPaySuccess()

    fun onPayFail(errorCode: Int, msg: String?)
}
