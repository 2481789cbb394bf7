// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. The exporter
// renders a timeline into a video file; without the renderer there is nothing to encode, so start()
// reports an error to the listener and writes no file.
package com.yy.skymedia;

public class SkyExporter {

    public interface Listener {
        /** 0..1 */
        void onProgress(double progress);

        void onComplete();

        void onError(int code, String message);
    }

    /** The code start() reports: no renderer to export with. */
    public static final int ERROR_NO_RENDERER = -1;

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
        if (!cancelled && listener != null) {
            listener.onError(ERROR_NO_RENDERER, "No SkyMedia renderer to export " + outputPath);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
