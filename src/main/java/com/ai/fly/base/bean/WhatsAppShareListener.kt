package com.ai.fly.base.bean

/**
 * The outcome of a share started through ShareService; [shareType] names the channel ("WA" for
 * WhatsApp).
 */
interface WhatsAppShareListener {
    fun onShareSuccess(code: Int, shareType: String)

    fun onShareFail(code: Int, shareType: String)
}
