// Part of the vod player library (package playercallback), which no registry serves: one
// PlayerCallback that hands each call on to several, in order.
package playercallback;

public class CallbackArray implements PlayerCallback {

    private final PlayerCallback[] callbacks;

    public CallbackArray(PlayerCallback... callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onBufferEnd() {
        for (PlayerCallback callback : callbacks) {
            callback.onBufferEnd();
        }
    }

    @Override
    public void onFirstFrameShow(long start, long retryCount) {
        for (PlayerCallback callback : callbacks) {
            callback.onFirstFrameShow(start, retryCount);
        }
    }

    @Override
    public void onRepeatlyPlayVideo(long st, long sd, long loopCount) {
        for (PlayerCallback callback : callbacks) {
            callback.onRepeatlyPlayVideo(st, sd, loopCount);
        }
    }
}
