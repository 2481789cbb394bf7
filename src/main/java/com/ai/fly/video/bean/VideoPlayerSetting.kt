/*
 * Pairs a string model_list with a Setting; both take defaults if omitted.
 */
package com.ai.fly.video.bean

import androidx.annotation.Keep

@Keep
data class VideoPlayerSetting(val model_list: List<String> = emptyList(),
                              val setting: Setting = Setting())
