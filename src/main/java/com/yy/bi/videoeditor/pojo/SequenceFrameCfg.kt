/*
 * Gson-serializable settings for sequence-frame customisation: a list of frame paths, a minimum
 * and maximum video length defaulting to 1000 and 30000, and a venus type code defaulting to
 * VENUS_NONE.
 */
package com.yy.bi.videoeditor.pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Description:序列帧定制功能配置
 */
data class SequenceFrameCfg(
    /**序列帧列表*/
    @SerializedName("path_list")
    var framePathList: List<String>? = null,
    @SerializedName("min_length")
    var minVideoLen: Long = 1000,
    @SerializedName("max_length")
    var maxVideoLen: Long = 30000,
    /**
     * 清空时置为VENUS_NONE
     *
     * 1 分割
     * 2 绑头发
     * 3 天空
     * 4 穿搭
     * -1 NULL
     */
    @SerializedName("venus_type")
    var venus:Int = VENUS_NONE
) : Serializable {
    /**
     * Named codes for venus; any other int read from JSON is kept as is.
     */
    companion object{
        const val VENUS_SEGMENT = 1 //分割
        const val VENUS_HAIR = 2 //绑头发
        const val VENUS_SKY = 3 //天空
        const val VENUS_CLOTHES = 4 //穿搭
        const val VENUS_NONE = -1 //NULL

    }
}
