// Stand-in for the ycloud video SDK's video exporter (com.ycloud.api.process), which no registry
// serves. The SDK re-encodes a video through its GPU filter session (the watermark and blur
// effects); there is no encoder here, so an export ends in an error to the listener, reported after
// export() returns (on the main thread, as the SDK reports from its encoder), and writes no file.
package com.ycloud.api.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;

public class VideoExport {

    /** The code export() reports: no encoder to export with. */
    public static final int ERROR_NO_ENCODER = -1;

    private final String sourcePath;
    private final String outputPath;
    private final PlayerFilterSessionWrapper filterSession = new PlayerFilterSessionWrapper();
    private MediaListener listener;
    private int quality;
    private float gopDuration;
    private float effectAlpha = 1f;
    private boolean cancelled;

    /** Exports sourcePath into outputPath, with the filters of filterConfig (null for none). */
    public VideoExport(Context context, String sourcePath, String outputPath, String filterConfig) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
    }

    /** The session the effects of the export are put on. */
    public PlayerFilterSessionWrapper getFilterSession() {
        return filterSession;
    }

    /** The encoder's quality (constant rate factor). */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** Seconds between key frames. */
    public void setGopDuration(float seconds) {
        this.gopDuration = seconds;
    }

    /** The opacity of the effects put on the session, 0 to 1. */
    public void setEffectAlpha(float alpha) {
        this.effectAlpha = alpha;
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    public void export() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled && listener != null) {
                listener.onError(ERROR_NO_ENCODER, "No video encoder to export " + sourcePath + " to " + outputPath);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    /** Frees the encoder; a released export reports nothing more. */
    public void release() {
        cancelled = true;
        listener = null;
    }
}
