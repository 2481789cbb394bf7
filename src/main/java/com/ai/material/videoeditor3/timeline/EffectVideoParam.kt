/*
 * Carries only an effect video's file path; @Keep keeps it from being stripped.
 */
package com.ai.material.videoeditor3.timeline

import androidx.annotation.Keep

@Keep
data class EffectVideoParam(
        val path :String,
)
