/*
 * Holds the title and URL that the share panel parses from its JSON argument.
 */
package com.ai.fly.holi

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class JsShareParam(
        @SerializedName("url")
        var url: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("")
        var imageUrl: String? = null
)
