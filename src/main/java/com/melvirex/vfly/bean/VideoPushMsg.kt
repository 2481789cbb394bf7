/*
 * A push message carrying a video, read by Gson under the JSON keys shown; every field may be
 * missing from the payload, so each is nullable.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VideoPushMsg(
    @SerializedName("title")
    var title: String?,
    @SerializedName("coverPic")
    var coverPic: String?,
    @SerializedName("videoUrl")
    var videoUrl: String?,
    @SerializedName("action")
    var action: String?
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }
}
