/*
 * Holds one effect's data, filled from JSON by Gson through the SerializedName keys and marked
 * Serializable so it can be passed around as a Java-serialized object. Identity is narrowed to id
 * and effType: equals and hashCode ignore every other field, including download state and paths,
 * so an item keeps the same identity while its status changes. The default actionType is the
 * multi-select value copied from EffectCate by the companion object.
 */
package com.dralavo.templatemaker.bean

import com.google.gson.annotations.SerializedName
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.VideoOutputBean
import java.io.Serializable

/**
 * 特效对象
 */
data class EffectItem @JvmOverloads constructor(

    //特效id
    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("eff_id")
    var effId: String = "",

    //特效名称
    @SerializedName("name")
    var name: String = "",

    //特效图片地址
    @SerializedName("eff_img")
    var effImg: String = "",

    //视频路径
    @SerializedName("video_source")
    var videoSource: String = "",

    //输入的原始素材列表
    @SerializedName("input_list")
    var inputList : List<InputBean> ?= null,

    //输入的原始素材VideoInputBean
    @SerializedName("video_input")
    var videoInput : VideoInputBean ?= null,

    //输出的原始素材VideoOutputBean
    @SerializedName("video_output")
    var videoOutput : VideoOutputBean ?= null,

    //分类
    @SerializedName("type")
    var type: String = "",

    //子分类
    var effType: String = "",

    //下载状态
    var status : Int = Status.STATUS_INIT,

    //本地路径
    var effectZipPath : String ?= null,

    //字体文件下载状态
    var fontStatus : Int = Status.STATUS_INIT,

    //本地路径
    var fontPath : String ?= null,

    //字体下载url
    var fontUrl : String ?= null,

    @SerializedName("support_video")
    var supportVideo: Int? = 1, //该模板是否支持视频

    @SerializedName("action_type")
    var actionType: Int = ACTION_TYPE_MULTI
) : Serializable {

    /**
     * Used only as a holder for the int constants stored in status and fontStatus; nothing here
     * checks that those fields hold one of them.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Status {
        companion object {

            /***初始状态 */
            const val STATUS_INIT = -1

            /***下载中 */
            const val STATUS_LOADING = 0

            /***下载成功 */
            const val STATUS_SUCCESS = 1

            /***下载失败 */
            const val STATUS_FAIL = 2
        }
    }

    /**
     * Lists every constructor field, including the ones that equals leaves out.
     */
    override fun toString(): String {
        return "EffectItem(id=$id, effId=$effId, name=$name, effImg=$effImg, videoSource=$videoSource, inputList=$inputList, videoInput=$videoInput, videoOutput=$videoOutput, type=$type, effType=$effType, status=$status, effectZipPath=$effectZipPath, fontStatus=$fontStatus, fontPath=$fontPath, fontUrl=$fontUrl, supportVideo=$supportVideo, actionType=$actionType)"
    }


    /**
     * Only id and effType are compared, so id 5 with effType "a" in STATUS_LOADING equals id 5
     * with effType "a" in STATUS_SUCCESS. The javaClass check makes a subclass instance never
     * equal to a base instance.
     */
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EffectItem

        if (id != other.id) return false
        if (effType != other.effType) return false

        return true
    }

    /**
     * Uses the same two fields as equals so equal items hash alike; for id 5 and effType "" it
     * gives 31*5+0 = 155.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + effType.hashCode()
        return result
    }


    companion object {
        /**
         * 无选中效果
         */
        @JvmField
        val NONE = EffectCate.ACTION_TYPE_NONE

        /**
         * 单选
         */
        @JvmField
        val ACTION_TYPE_SINGLE = EffectCate.ACTION_TYPE_SINGLE
        /**
         * 多选
         */
        @JvmField
        val ACTION_TYPE_MULTI = EffectCate.ACTION_TYPE_MULTI
    }

}
