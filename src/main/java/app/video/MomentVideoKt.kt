/*
 * Turns a list of moments into vod playlist items. Only video moments with a non-empty play url
 * are kept.
 */
package app.video

import android.text.TextUtils
import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.vod.manager.DefaultVodItem
import com.dralavo.vod.manager.VodItem

/**
 * 将动态列表中的视频转换为播放列表项
 */
fun toVideoList(list: List<MomentWrap>?): ArrayList<VodItem>? {
    // Null or empty input returns null. A non-empty list with no playable videos returns an empty
    // list instead.
    if (!list.isNullOrEmpty()) {
        val videoList = ArrayList<VodItem>()
        for (moment in list) {
            if (moment.iWrapType == 0) {
                //是视频的moment
                val videoBean = moment.tVideo
                if (videoBean != null) {
                    //过滤掉没有地址的Video
                    var playUrl = videoBean.sVideoUrl
                    // Type 1 marks the plain url and type 2 the quic url; for example, sVideoUrl
                    // "a" with sQuicVideoUrl "b" gives url "b" and type 2.
                    var videoType = 1
                    //quic类型的优先
                    if (!TextUtils.isEmpty(videoBean.sQuicVideoUrl)) {
                        playUrl = videoBean.sQuicVideoUrl
                        videoType = 2
                    }

                    // When the quic url is empty, the plain url decides: if it is set, the item is
                    // kept as type 1, and if it is also empty, the moment is dropped.
                    if (!TextUtils.isEmpty(playUrl)){
                        val build = DefaultVodItem.Builder()
                            .duration(videoBean.iDuration)
                            .url(playUrl)
                            .type(videoType)
                            .build()
                        videoList.add(build)
                    }
                }
            }
        }
        return videoList
    }
    return null
}
