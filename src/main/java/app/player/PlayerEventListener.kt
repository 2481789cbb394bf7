/*
 * Receives playback progress and play statistics for a given url.
 */
package app.player

interface PlayerEventListener {

    fun onProgress(key: String, cur: Int, total: Int)

    /**
     * 播放视频统计
     */
    fun onPlayStatistics(url: String, cacheJson: String, durationJson: String)

}
