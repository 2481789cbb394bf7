// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. The player view
// is a plain View that draws nothing: it keeps the attached timeline, the play state and the seek
// position, tells its listeners about state changes, and reports its own size as the surface (there
// is no real surface, so the holder is null).
package com.yy.skymedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

public class SkyEditPlayerView extends View {

    public enum PlayState {
        Playback,
        Pause
    }

    public interface OnPlayStateListener {
        void onPlayStateChanged(SkyEditPlayerView player, PlayState state);
    }

    public interface OnCompletionListener {
        void onCompletion(SkyEditPlayerView player);
    }

    public interface OnProgressListener {
        void onProgress(SkyEditPlayerView player, double time);
    }

    public interface OnSurfaceHolderCallback {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SurfaceHolder holder);
    }

    private SkyTimeline timeline;
    private boolean playing;
    private double currentTime;
    private int numberOfLoops;
    private OnPlayStateListener onPlayStateListener;
    private OnCompletionListener onCompletionListener;
    private OnProgressListener onProgressListener;
    private OnSurfaceHolderCallback onSurfaceHolderCallback;

    public SkyEditPlayerView(Context context) {
        super(context);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyEditPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachTimeline(SkyTimeline timeline) {
        this.timeline = timeline;
        timeline.setCurrentTime(currentTime);
    }

    /** Stops playback and lets the timeline go. */
    public void detachTimeline() {
        setPlaying(false);
        timeline = null;
    }

    /**
     * Playing here only flips the flag and tells the play-state listener; the position never
     * advances and the progress and completion listeners are never called, unlike a real player,
     * which reports both while it plays.
     */
    public void play() {
        if (timeline != null) {
            setPlaying(true);
        }
    }

    public void pause() {
        setPlaying(false);
    }

    /** Seconds. */
    public void seek(double time) {
        currentTime = Math.max(0, time);
        if (timeline != null) {
            timeline.setCurrentTime(currentTime);
        }
    }

    private void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        if (onPlayStateListener != null) {
            onPlayStateListener.onPlayStateChanged(this, playing ? PlayState.Playback : PlayState.Pause);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Seconds. */
    public double getCurrentTime() {
        return currentTime;
    }

    /** How often playback repeats; -1 repeats without end. */
    public int getNumberOfLoops() {
        return numberOfLoops;
    }

    /**
     * The count is only stored in this stub; since nothing plays, nothing repeats.
     */
    public void setNumberOfLoops(int numberOfLoops) {
        this.numberOfLoops = numberOfLoops;
    }

    public OnPlayStateListener getOnPlayStateListener() {
        return onPlayStateListener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        onPlayStateListener = listener;
    }

    public OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public OnProgressListener getOnProgressListener() {
        return onProgressListener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
    }

    public OnSurfaceHolderCallback getOnSurfaceHolderCallback() {
        return onSurfaceHolderCallback;
    }

    /** A callback set while the view already has a size hears of the surface at once. */
    public void setOnSurfaceHolderCallback(OnSurfaceHolderCallback callback) {
        onSurfaceHolderCallback = callback;
        if (callback != null && isAttachedToWindow() && getWidth() > 0 && getHeight() > 0) {
            callback.surfaceCreated(null);
            callback.surfaceChanged(null, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceCreated(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSurfaceHolderCallback != null && w > 0 && h > 0) {
            onSurfaceHolderCallback.surfaceChanged(null, 0, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setPlaying(false);
        if (onSurfaceHolderCallback != null) {
            onSurfaceHolderCallback.surfaceDestroyed(null);
        }
        super.onDetachedFromWindow();
    }
}
