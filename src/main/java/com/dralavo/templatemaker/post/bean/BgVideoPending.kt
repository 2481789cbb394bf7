package com.dralavo.templatemaker.post.bean

import com.ai.fly.utils.VideoMediaInfo

/**
 * A background video on its way to the server: its cover, its media info and, once the server
 * logged it, its id; [status] is 7 from then on.
 */
class BgVideoPending {
    var bgVideoId: Long = 0
    var coverPath: String? = null
    var mediaInfo: VideoMediaInfo? = null

    val status: Int
        get() = if (bgVideoId > 0) 7 else 0
}
