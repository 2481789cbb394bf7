/*
 * Holds one effect entry that Gson fills from JSON through the SerializedName keys, along with
 * local state for the effect zip and font. Equality and hashing use only id and effType.
 */
package com.ai.material.pro.bean

import com.google.gson.annotations.SerializedName
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean
import androidx.annotation.Keep as Keep2
import java.io.Serializable

/**
 * JvmOverloads generates Java constructors that leave out trailing defaulted parameters, so
 * callers can supply just the leading fields.
 */
data class EffectItem @Keep2 @JvmOverloads constructor(

    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("eff_id")
    var effId: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("eff_img")
    var effImg: String = "",

    @SerializedName("video_source")
    var videoSource: String = "",

    @SerializedName("input_list")
    var inputList: List<InputBean>? = null,

    @SerializedName("video_input")
    var videoInput: VideoInputBean? = null,

    @SerializedName("video_output")
    var videoOutput: VideoOutputBean? = null,

    @SerializedName("type")
    var type: String = "",

    @SerializedName("eff_type")
    var effType: String = "",

    var status: Int = -1,

    //effect.zip路径
    var effectZipPath: String? = null,

    var fontStatus: Int = -1,

    var fontPath: String? = null,

    var fontUrl: String? = null,

    @SerializedName("support_video")
    var supportVideo: Int? = 1,

    @SerializedName("action_type")
    var actionType: Int = 2

) : Serializable {

    /**
     * These codes apply to status and fontStatus, and STATUS_INIT matches their -1 default.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Status {
        companion object {
            const val STATUS_INIT = -1
            const val STATUS_LOADING = 0
            const val STATUS_SUCCESS = 1
            const val STATUS_FAIL = 2
        }
    }

    companion object {
        const val NONE = -1

        //单选
        const val ACTION_TYPE_SINGLE = 1

        //多选
        const val ACTION_TYPE_MULTI = 2
    }

    /**
     * Items with the same id and effType are equal even when their name, paths or download status
     * differ. The exact class check rejects subclasses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (EffectItem::class.java != other?.javaClass) return false

        other as EffectItem

        if (id != other.id) return false
        if (effType != other.effType) return false

        return true
    }

    /**
     * Uses the same two fields as equals. For example, id 3 with effType "a" gives 31*3 + 97 =
     * 190.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + effType.hashCode()
        return result
    }

}
