package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A first-level category of the home feed. A tap opens [url] when it has one, and otherwise the
 * category screen, whose tabs are "All" and [subList].
 */
@Keep
class MaterialCategory : Serializable {
    @JvmField
    var type: String? = null

    @JvmField
    var name: String? = null

    @JvmField
    var icon: String? = null

    @JvmField
    var url: String? = null

    @JvmField
    var subList: List<MaterialSubCategory>? = null
}
