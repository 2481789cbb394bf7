/*
 * Fills the card from the push's video part, with no subtitle, and shows the video view only when
 * a video URL is given.
 */
package com.midaza.push.lockscreen.video

import android.net.Uri
import android.view.View
import android.widget.VideoView
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushFragment

/** A video lock-screen push: the video plays muted over its cover, in a loop. */
class ScreenVideoFragment : ScreenPushFragment() {

    override fun bind(view: View) {
        val video = pushMsg?.video ?: return
        showCard(view, video.title, null, video.coverPic, video.action)
        if (video.videoUrl.isNullOrEmpty()) return
        val cover = view.findViewById<View>(R.id.screenPushCoverIv)
        view.findViewById<VideoView>(R.id.screenPushVideo).apply {
            visibility = View.VISIBLE
            // Once the player is ready it loops without sound and the cover is hidden, so the
            // cover shows until the video can play.
            setOnPreparedListener {
                it.isLooping = true
                it.setVolume(0f, 0f)
                cover.visibility = View.INVISIBLE
                start()
            }
            setVideoURI(Uri.parse(video.videoUrl))
        }
    }

    companion object {
        fun newInstance(pushMsg: ScreenPushMsg) = withMsg(ScreenVideoFragment(), pushMsg)
    }
}
