package com.obdelia.luluchatchannel.module.bean

/** A video of the channel as the feed server sends it: its cover, its file, its size and counts. */
class VideoBean(
    val id: Long,
    val coverUrl: String?,
    val videoUrl: String,
    val width: Int = 0,
    val height: Int = 0,
    val favorNum: Int = 0,
    val cmtNum: Int = 0,
    val shareNum: Int = 0,
    val downNum: Int = 0,
)
