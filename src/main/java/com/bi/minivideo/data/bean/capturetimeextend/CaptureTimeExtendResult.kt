/*
 * Holds a response code, defaulting to -1, and an optional nested extend flag.
 */
package com.bi.minivideo.data.bean.capturetimeextend

data class CaptureTimeExtendResult(var code: Int = -1, var data: CaptureTimeExtendResultData? = null) {
    data class CaptureTimeExtendResultData(var extend: Boolean = false)
}
