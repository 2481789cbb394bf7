// Stand-in for the effect engine's playback state (package db) of the video SDK, which no registry
// serves. It keeps what the app sets; no effect plays here, so the state stays idle.
package db

object EffectState {
    const val IDLE = 0
    const val PLAYING = 1
    const val PAUSED = 2

    private var state = IDLE
    private var blurMode = false

    @JvmStatic
    fun getState(): Int = state

    /** Pauses a playing effect. */
    @JvmStatic
    fun pause() {
        if (state == PLAYING) state = PAUSED
    }

    /** Resumes a paused effect. */
    @JvmStatic
    fun resume() {
        if (state == PAUSED) state = PLAYING
    }

    /** Whether the exporters created from now on blur their video. */
    @JvmStatic
    fun setBlurMode(blur: Boolean) {
        blurMode = blur
    }

    @JvmStatic
    fun isBlurMode(): Boolean = blurMode
}
