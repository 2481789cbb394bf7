package playback

import callback.CallbackHolder

/** Told of a moment's playback: progress and cache progress (ms), each replay from the start, buffering. */
interface PlaybackCallback : CallbackHolder {
    fun onProgressUpdate(current: Int, total: Int) {}

    fun onCacheProgressUpdate(current: Int, total: Int) {}

    fun onRepeatlyPlayVideo(timestamp: Long, position: Long, duration: Long) {}

    fun onBufferStart() {}

    fun onBufferEnd() {}
}
