/*
 * Settings record: mandatoryUse264 defaults to the string "0"; of the four mutable upload flags,
 * only the FireBase pair default to true.
 */
package com.ai.fly.video.bean

import androidx.annotation.Keep

@Keep
data class Setting(val mandatoryUse264: String = "0",
                   var uploadNormalVideoLog: Boolean = false,
                   var uploadErrorVideoLog: Boolean = false,
                   var uploadNormalVideoLogFireBase: Boolean = true,
                   var uploadErrorVideoLogFireBase: Boolean = true)
