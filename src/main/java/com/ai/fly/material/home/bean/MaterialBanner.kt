package com.ai.fly.material.home.bean

import androidx.annotation.Keep

/**
 * One banner of the home feed: its image, and the action url a tap opens.
 */
@Keep
class MaterialBanner {
    @JvmField
    var id: String? = null

    @JvmField
    var img: String? = null

    @JvmField
    var text: String? = null

    @JvmField
    var url: String? = null
}
