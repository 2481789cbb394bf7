package com.melvirex.vfly.bean

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A push message: the payload JSON the push SDK hands over (the keys of app.push.notify.parsePayload
 * and the notification's style), with the SDK's own message id. A notification's tap intent carries
 * it whole as [KEY_PAYLOAD].
 */
class PushMessage(
    @SerializedName("pushId")
    var pushId: Long = 0,
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("msgId")
    var msgId: Long = 0,
    @SerializedName("action")
    var action: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("desc")
    var desc: String? = null,
    @SerializedName("channelType")
    var channelType: String? = null,
    /** 1 small picture, 2 picture and button, 3 big picture; any other is a plain notification. */
    @SerializedName("style")
    var style: Int = 0,
    @SerializedName("multiStyle")
    var multiStyle: MultiStyle? = null,
    @SerializedName("ongoing")
    var ongoing: Int = 0,
    @SerializedName("stickyPush")
    var stickyPush: Int = 0,
    @SerializedName("pushGroup")
    var pushGroup: Int = 0
) {
    class MultiStyle(
        @SerializedName("pic")
        var pic: String? = null,
        @SerializedName("bigPic")
        var bigPic: String? = null,
        @SerializedName("btnText")
        var btnText: String? = null
    )

    /** One notification per push task: a later message of the same push replaces the earlier one. */
    fun createNotificationId(): Int = pushId.hashCode()

    fun toBundle(): Bundle = Bundle().apply { putString(KEY_PAYLOAD, Gson().toJson(this@PushMessage)) }

    companion object {
        const val KEY_PAYLOAD = "payload"
    }
}
