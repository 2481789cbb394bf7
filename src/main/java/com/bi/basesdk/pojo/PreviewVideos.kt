/*
 * Gson-mapped strings keyed by codec name, each defaulting to empty; clone returns a shallow field
 * copy through Object.clone.
 */
package com.bi.basesdk.pojo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PreviewVideos(
    @SerializedName("av1")
    var av1: String? = "",
    @SerializedName("h264")
    var h264: String? = "",
    @SerializedName("h265")
    var h265: String? = ""
) : Serializable,Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
