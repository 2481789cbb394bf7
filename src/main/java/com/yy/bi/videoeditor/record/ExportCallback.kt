package com.yy.bi.videoeditor.record

/** Outcome of converting a recorded take (for example to a gif). */
interface ExportCallback {
    fun onSuccess()

    fun onError(errCode: Int, errMsg: String)
}
