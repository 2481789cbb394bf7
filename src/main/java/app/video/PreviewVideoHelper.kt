package app.video

import android.text.TextUtils
import com.ai.fly.base.wup.VF.TransItem
import com.ai.fly.video.bean.VideoPlayerSetting
import com.bi.basesdk.pojo.PreviewVideos
import com.dralavo.config.ConfigManager
import com.dralavo.vod.performer.PerformerHelper
import com.yy.mobile.util.DeviceUtils

/**
 * Shared logic for choosing and playing preview videos.
 */
object PreviewVideoHelper {

    /**
     * Play the first playable video from [previewVideos] using [performer].
     * Falls back to [url] and then [videoUrl] when no preview url is set.
     *
     * @param performer The PerformerHelper to use for playback
     * @param url Fallback URL
     * @param videoUrl Second fallback URL
     * @param previewVideos Preview videos with av1/h265/h264 urls (may be null)
     */
    fun playFirstAvailable(
        performer: PerformerHelper?,
        url: String?,
        videoUrl: String?,
        previewVideos: PreviewVideos?
    ) {
        if (performer == null) return
        val videoPlayerSetting =
            ConfigManager.getConfig(
                "video_player_setting",
                VideoPlayerSetting::class.java, VideoPlayerSetting()
            )

        // Candidates are tried in order and the first non-empty one plays, so list order is codec
        // preference.
        val ordered: List<String?> = if (previewVideos == null) {
            listOf(url, videoUrl)
        } else {
            val mandatory264 = videoPlayerSetting?.setting?.mandatoryUse264
            // The "1" setting forces dropping av1 and starting at h265, the same list as a
            // matching device model.
            if ("1" == mandatory264) {
                listOf(
                    previewVideos.h265,
                    previewVideos.h264,
                    url,
                    videoUrl
                )
            } else {
                var only264 = false
                // Any device whose model appears in model_list skips av1; return@forEach only
                // skips to the next element, so the scan continues.
                videoPlayerSetting?.model_list?.forEach {
                    if (DeviceUtils.getSystemModel() == it) {
                        only264 = true
                        return@forEach
                    }
                }
                if (only264) {
                    listOf(
                        previewVideos.h265,
                        previewVideos.h264,
                        url,
                        videoUrl
                    )
                } else {
                    listOf(
                        previewVideos.av1,
                        previewVideos.h265,
                        previewVideos.h264,
                        url,
                        videoUrl
                    )
                }
            }
        }

        playFirstPlayable(performer, ordered)
    }

    /**
     * Clear the candidate urls up to the one equal to [videoLength] and play the remaining ones.
     *
     * @return true if a match before the last candidate was found and playback started
     */
    fun findAndPlay(
        performer: PerformerHelper?,
        videoLength: String?,
        url: String?,
        videoUrl: String?,
        previewVideos: PreviewVideos?
    ): Boolean {
        if (performer == null) return false
        val urlList = ArrayList<String?>()
        val videos = previewVideos ?: PreviewVideos()
        urlList.add(videos.av1)
        urlList.add(videos.h265)
        urlList.add(videos.h264)
        urlList.add(url)
        urlList.add(videoUrl)
        for ((i, item) in urlList.withIndex()) {
            // Entries before the match are blanked as the loop passes them, and the match itself
            // is blanked, so playback resumes with the next candidate. Example: if videoLength
            // equals h265, av1 and h265 become "" and h264 is tried first.
            if (videoLength.equals(item)) {
                // A match on the last entry, videoUrl, leaves nothing after it to play.
                if (i == urlList.size - 1) {
                    return false
                }
                urlList[i] = ""
                videos.av1 = urlList[0]
                videos.h265 = urlList[1]
                videos.h264 = urlList[2]
                // Passing a non-null videos keeps the codec branch active, so the config still
                // decides whether av1 is considered.
                playFirstAvailable(performer, urlList[3], urlList[4], videos)
                return true
            }
            urlList[i] = ""
        }
        return false
    }

    fun playFirstPlayable(performer: PerformerHelper, ordered: List<String?>) {
        for (candidate in ordered) {
            if (TextUtils.isEmpty(candidate)) continue
            // Urls containing a slash or backslash are played with mode 2; others with mode 0.
            if (candidate!!.contains("/") || candidate.contains("\\")) {
                performer.play(candidate, 2)
            } else {
                performer.play(candidate, 0)
            }
            // Only the first non-empty candidate is played.
            break
        }
    }

    /**
     * Build a [PreviewVideos] from a list of [TransItem]s.
     *
     * @param transItems items carrying a url and its codec type (may be null)
     */
    fun buildPreviewVideos(transItems: List<TransItem>?): PreviewVideos {
        val videos = PreviewVideos()
        transItems?.forEach { transItem ->
            if (transItem == null) return@forEach
            // iType 4, 2 and 1 map to av1, h265 and h264; other types are ignored, and a later
            // item of the same type overwrites an earlier one.
            when (transItem.iType) {
                4 -> videos.av1 = transItem.sUrl
                2 -> videos.h265 = transItem.sUrl
                1 -> videos.h264 = transItem.sUrl
            }
        }
        return videos
    }
}
