/*
 * Provides a no-op PlayerEventListener, so subclasses override only the events they need.
 */
package app.player

open class PlayerEventAdapter : PlayerEventListener {
    override fun onProgress(url: String, cur: Int, total: Int) {
    }

    override fun onPlayStatistics(url: String, statistics: String, firstFrameMs: String) {
    }


}
