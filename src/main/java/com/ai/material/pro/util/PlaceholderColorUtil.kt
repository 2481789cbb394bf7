package com.ai.material.pro.util

import androidx.annotation.ColorRes
import com.ai.material.proeditor.R
import kotlin.random.Random

/** Placeholder colours for images of the pro editor's panels while they load. */
object PlaceholderColorUtil {
    private val colors = intArrayOf(
        R.color.material_pro_placeholder1,
        R.color.material_pro_placeholder2,
        R.color.material_pro_placeholder3,
        R.color.material_pro_placeholder4
    )

    @ColorRes
    fun getColorResByRandom(): Int = colors[Random.nextInt(colors.size)]
}
