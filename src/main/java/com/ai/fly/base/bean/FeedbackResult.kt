package com.ai.fly.base.bean

/**
 * The outcome of a feedback post: [code] 0 or more is success (the server's code), below 0 a
 * failure with [msg]; [tr] is the error when the request itself failed.
 */
class FeedbackResult {
    @JvmField
    var code: Int = 0

    @JvmField
    var msg: String? = null

    @JvmField
    var tr: Throwable? = null

    constructor(code: Int, msg: String?) {
        this.code = code
        this.msg = msg
    }

    constructor(tr: Throwable?) {
        this.code = -1
        this.msg = tr?.message
        this.tr = tr
    }
}
