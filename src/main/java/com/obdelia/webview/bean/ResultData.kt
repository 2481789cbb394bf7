/*
 * Result holder whose defaults are code 0, an empty message and empty-string data.
 */
package com.obdelia.webview.bean

import androidx.annotation.Keep

@Keep
data class ResultData(
    var code: Int = 0,
    var msg: String = "",
    var data: Any = ""
) {

}
