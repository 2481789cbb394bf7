/*
 * Converts moment wrappers into VodItem entries for playback, keeping only type-0 wrappers that
 * have a video with a non-empty URL. Null or empty input returns null, whereas input with no
 * playable entries returns an empty list.
 */
package app.video.moment

import android.text.TextUtils
import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.vod.manager.VodItem
import com.dralavo.vod.manager.VodItemBuilder

fun toVideoItems(momentList: List<MomentWrap>?): ArrayList<VodItem>? {
    if (momentList == null || momentList.isEmpty()) return null

    val result = ArrayList<VodItem>()
    for (momentWrap in momentList) {
        // Only wrap type 0 carries a video
        if (momentWrap.iWrapType != 0) continue
        val momentVideo = momentWrap.tVideo ?: continue

        var url = momentVideo.sVideoUrl
        val quicUrl = momentVideo.sQuicVideoUrl
        var videoType = 1
        // A non-empty QUIC URL sets type 2 and also replaces url, so type 1 always means the plain
        // URL.
        if (!TextUtils.isEmpty(quicUrl)) {
            videoType = 2
        }
        if (!TextUtils.isEmpty(quicUrl)) {
            url = quicUrl
        }
        // An entry whose plain and QUIC URLs are both empty is skipped.
        if (!TextUtils.isEmpty(url)) {
            result.add(
                VodItemBuilder.Builder()
                    .duration(momentVideo.iDuration)
                    .url(url)
                    .ratio(1f)
                    .type(videoType)
                    .build()
            )
        }
    }

    return result
}
