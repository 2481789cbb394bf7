package com.ai.material.pro.bean

import java.io.Serializable

/**
 * What the user asked to add to an editor (the pro editor, the template maker): the effect [item] (none for
 * the template maker's first input, which its effect is chosen for later), the input it takes
 * ([inputType] 0 none, 1 image, 2 video or resource) with an optional user file [inputPath], and
 * whether the input is a cut-out ([cutoutStatus] 1).
 */
class EffectConfig private constructor(
    val item: EffectItem?,
    val inputPath: String?,
    val inputType: Int,
    val cutoutStatus: Int,
) : Serializable {

    class Builder {
        private var item: EffectItem? = null
        private var inputPath: String? = null
        private var inputType = 0
        private var cutoutStatus = 0

        fun setEffectItem(item: EffectItem) = apply { this.item = item }

        fun setInputPath(inputPath: String?) = apply { this.inputPath = inputPath }

        fun setInputType(inputType: Int) = apply { this.inputType = inputType }

        fun setCutoutStatus(cutoutStatus: Int) = apply { this.cutoutStatus = cutoutStatus }

        fun build() = EffectConfig(item, inputPath, inputType, cutoutStatus)
    }
}
