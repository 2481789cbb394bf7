package com.dralavo.templatemaker.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A background video of a category: its cover, its file and its length in seconds. */
@Keep
@Parcelize
data class TmpBgVideo(
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("cover")
    var cover: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("duration")
    var duration: Int = 0
) : IVideoData, Parcelable {
    override fun id(): Long = id
}
