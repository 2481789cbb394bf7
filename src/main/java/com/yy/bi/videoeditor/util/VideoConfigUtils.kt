package com.yy.bi.videoeditor.util

import com.yy.bi.videoeditor.bean.VideoEditBean
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig

/**
 * Reads how an effect uses extra videos from the videoConfig of its uiinfo.conf.
 */
object VideoConfigUtils {

    /** MERGED_VIDEO when the config has a merged video, VIDEO_LIST when it lists videos, else null. */
    @JvmStatic
    fun getVideoType(config: VideoConfig?): VideoEditBean.VideoType? = when {
        config == null -> null
        config.mergedVideo != null -> VideoEditBean.VideoType.MERGED_VIDEO
        !config.videos.isNullOrEmpty() -> VideoEditBean.VideoType.VIDEO_LIST
        else -> null
    }

    /**
     * The listed videos, each with its renderer path set (its file path when it has none); paths stay
     * relative to the effect's folder. Null when the config lists none.
     */
    @JvmStatic
    fun getVideoEffectList(config: VideoConfig?): List<VideoEffectConfig>? {
        val videos = config?.videos
        if (videos.isNullOrEmpty()) return null
        videos.forEach { it.videoPath = it.videoPath ?: it.filePath }
        return videos
    }
}
