package com.ai.material.pro.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A tab of the pro editor's effect panel: its [type] selects the effect list, [actionType] how its
 * effects are applied (1 or 2), with a [name] and an [icon] url.
 */
data class EffectCategory(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("icon")
    var icon: String? = null,
    @SerializedName("action_type")
    var actionType: Int = 0
) : Serializable
