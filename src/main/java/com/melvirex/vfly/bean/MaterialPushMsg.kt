/*
 * Holds a material push message: title, subtitle, cover picture, button text and action. Each
 * field is nullable and read by Gson from the JSON key of the same name.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MaterialPushMsg(
    @SerializedName("title")
    var title: String?,
    @SerializedName("subTitle")
    var subTitle: String?,
    @SerializedName("coverPic")
    var coverPic: String?,
    @SerializedName("btnText")
    var btnText: String?,
    @SerializedName("action")
    var action: String?
) : Serializable {

    companion object {
        /**
         * A fixed serial version, so serialized instances do not depend on a computed one.
         */
        private const val serialVersionUID = -18252888542388194L
    }
}
