/*
 * Holds an effect video's file path with its begin and end times.
 */
package com.ai.material.videoeditor3.timeline

import androidx.annotation.Keep

@Keep
data class EditableEffectVideoParam(
        val path :String,
        val beginTime :Int,
        val endTime :Long,
)
