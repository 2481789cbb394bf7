package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A lock-screen push: the payload's "screenPush" object, with the ids of the message that carried
 * it. styleType picks the screen ("material", "picText" or "video") and its content.
 */
data class ScreenPushMsg(
    @SerializedName("styleType")
    var styleType: String? = null,
    /** 1: shown at once only on a locked or dark screen; 2: shown at once when the host's push filter lets it. */
    @SerializedName("showType")
    var showType: Int = 0,
    @SerializedName("material")
    var material: MaterialPushMsg? = null,
    @SerializedName("picText")
    var picText: PicTextPushMsg? = null,
    @SerializedName("video")
    var video: VideoPushMsg? = null,
    var showed: Boolean = false,
    var msgId: Long = 0,
    var pushId: Long = 0,
    var channelType: String? = null,
    var receivedTime: Long = 0
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }
}
