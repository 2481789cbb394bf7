package com.obdelia.luluchatchannel.module.bean

/** A row of the channel's list (view type 0, a video) made from the server's VideoBean. */
class VideoItem(
    val id: Long,
    val coverUrl: String?,
    val videoUrl: String,
    val width: Int,
    val height: Int,
    val favorNum: Int,
    val cmtNum: Int,
    val shareNum: Int,
    val downNum: Int,
    val viewType: Int = 0,
) {
    companion object {
        fun from(bean: VideoBean) = VideoItem(
            bean.id, bean.coverUrl, bean.videoUrl, bean.width, bean.height,
            bean.favorNum, bean.cmtNum, bean.shareNum, bean.downNum,
        )
    }
}
