/*
 * Sends each player event on to every listener given at construction, in argument order, and skips
 * null entries.
 */
package app.player

/**
 * currCallback is a var, so the listener array can be replaced later; each dispatch reads the
 * current array.
 */
class PlayerEventDispatcher(vararg var currCallback: PlayerEventListener?) : PlayerEventListener {
    override fun onProgress(url: String, cur: Int, total: Int) {
        if (this.currCallback.isNotEmpty()) {
            for (listener in this.currCallback) {
                listener?.onProgress(url, cur, total)
            }
        }
    }

    override fun onPlayStatistics(url: String, statistics: String, firstFrameMs: String) {
        if (this.currCallback.isNotEmpty()) {
            for (listener in this.currCallback) {
                listener?.onPlayStatistics(url, statistics, firstFrameMs)
            }
        }
    }

}
