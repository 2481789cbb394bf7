package listener

import com.obdelia.luluchatchannel.module.bean.VideoBean

/** What SmallVideoPlayer tells its screen: a video started, or it cannot be played (an error code). */
interface PlayListener {
    fun onPlayStart(video: VideoBean?)
    fun onPlayError(code: Int)
}
