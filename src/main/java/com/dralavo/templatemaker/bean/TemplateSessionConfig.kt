package com.dralavo.templatemaker.bean

import com.ai.material.pro.bean.EffectConfig

/**
 * What a template maker session works on: the background video ([bgVideoId], its downloaded file
 * [bgVideoPath]) and the effects to start with (the first one holds the user's picked photo or video).
 */
class TemplateSessionConfig private constructor(
    val bgVideoId: Long,
    val bgVideoPath: String,
    val effectConfigs: List<EffectConfig>
) {
    class Builder(private val bgVideoId: Long, private val bgVideoPath: String) {
        private val effectConfigs = ArrayList<EffectConfig>()

        fun addEffectConfig(config: EffectConfig) = apply { effectConfigs.add(config) }

        fun build() = TemplateSessionConfig(bgVideoId, bgVideoPath, effectConfigs.toList())
    }
}
