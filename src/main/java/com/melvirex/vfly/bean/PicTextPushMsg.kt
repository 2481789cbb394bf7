/*
 * Holds a picture-and-text push message: title, subtitle, cover picture and action. Each is
 * nullable and read from the same-named JSON key, with no button text.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PicTextPushMsg(
    @SerializedName("title")
    var title: String?,
    @SerializedName("subTitle")
    var subTitle: String?,
    @SerializedName("coverPic")
    var coverPic: String?,
    @SerializedName("action")
    var action: String?
) : Serializable {

    companion object {
        private const val serialVersionUID = -9L
    }
}
