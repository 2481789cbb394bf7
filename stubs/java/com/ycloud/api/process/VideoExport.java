// Stand-in for the ycloud video SDK's video exporter (com.ycloud.api.process), which no registry
// serves. The SDK re-encodes a video through its GPU filter session (the watermark and blur
// effects); there is no encoder here, so an export copies the source video to the output path
// unchanged (no effect drawn), after export() returns, on the main thread as the SDK reports from its
// encoder: the listener hears the progress and the end, or an error when the source cannot be read.
package com.ycloud.api.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;

public class VideoExport {

    /** The code export() reports: the source cannot be read or the output written. */
    public static final int ERROR_IO = -1;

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
            MediaListener l = listener;
            if (cancelled || l == null) {
                return;
            }
            l.onProgress(0);
            try {
                Files.copy(new File(sourcePath).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                l.onError(ERROR_IO, "Cannot export " + sourcePath + " to " + outputPath + ": " + e);
                return;
            }
            l.onProgress(1);
            l.onEnd();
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
