// Part of the vod player library (package playercallback), which no registry serves: what the player
// tells of its playback. Every method does nothing unless overridden.
package playercallback;

public interface PlayerCallback {

    default void onBufferEnd() {
    }

    /** The first frame shows, start ms after the play started, after retryCount retries. */
    default void onFirstFrameShow(long start, long retryCount) {
    }

    /** A looping video starts over for the loopCount-th time. */
    default void onRepeatlyPlayVideo(long st, long sd, long loopCount) {
    }
}
