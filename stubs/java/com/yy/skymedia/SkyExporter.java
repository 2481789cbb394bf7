// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. The exporter
// renders a timeline into a video file; without the renderer nothing is drawn or encoded: the
// timeline's main media (its first video clip's file, or a JSON timeline's first clip path) is
// copied to the output path, after start() returns, on the main thread. The listener hears the
// progress and the completion, or an error when the timeline has no readable media.
package com.yy.skymedia;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SkyExporter {

    public interface Listener {
        /** 0..1 */
        void onProgress(double progress);

        void onComplete();

        void onError(int code, String message);
    }

    /** The code start() reports: the timeline has no media to export. */
    public static final int ERROR_NO_MEDIA = -1;
    /** The code start() reports: the output could not be written. */
    public static final int ERROR_WRITE = -2;

    private final SkyTimeline timeline;
    private final String outputPath;
    private final SkyEncodingParams params;
    private Listener listener;
    private boolean cancelled;

    public SkyExporter(SkyTimeline timeline, String outputPath, SkyEncodingParams params) {
        this.timeline = timeline;
        this.outputPath = outputPath;
        this.params = params;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(this::export);
    }

    private void export() {
        Listener l = listener;
        if (cancelled || l == null) {
            return;
        }
        String source = timeline.getMainMediaPath();
        if (source == null) {
            l.onError(ERROR_NO_MEDIA, "No media in the timeline to export to " + outputPath);
            return;
        }
        l.onProgress(0);
        try {
            Files.copy(new File(source).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            l.onError(ERROR_WRITE, "Cannot write " + outputPath + ": " + e.getMessage());
            return;
        }
        l.onProgress(1);
        l.onComplete();
    }

    public void cancel() {
        cancelled = true;
    }
}
