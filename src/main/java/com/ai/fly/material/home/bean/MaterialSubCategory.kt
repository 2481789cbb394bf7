package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A tab of the category screen; its type is sent as the list's small_type.
 */
@Keep
class MaterialSubCategory : Serializable {
    @JvmField
    var type: String? = null

    @JvmField
    var name: String? = null
}
