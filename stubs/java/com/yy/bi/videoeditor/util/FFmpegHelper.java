// Stand-in for the editor's native ffmpeg runner (com.yy.bi.videoeditor.util.FFmpegHelper), which
// drives the ycloud ffmpeg library. Without the native engine every task reports failure through
// the listener it was given, so the callers' error paths run.
package com.yy.bi.videoeditor.util;

import com.ycloud.api.process.MediaListener;

public class FFmpegHelper {

    private static final int ERROR_NO_ENGINE = -1;

    private MediaListener listener;
    private String command = "";

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** The last command given to the engine. */
    public String getCommand() {
        return command;
    }

    public void videoToGif(String videoPath, String gifPath) {
        run("videoToGif " + videoPath + " " + gifPath);
    }

    public void videoToImage(String videoPath, float timeSec, String imagePath) {
        run("videoToImage " + videoPath + " " + timeSec + " " + imagePath);
    }

    public void imageToVideo(String imagePath, int width, int height, int durationMs, String videoPath) {
        run("imageToVideo " + imagePath + " " + width + "x" + height + " " + durationMs + " " + videoPath);
    }

    public void captureFrames(String videoPath, float gapSec, String outDir) {
        run("captureFrames " + videoPath + " " + gapSec + " " + outDir);
    }

    public void release() {
        listener = null;
    }

    private void run(String command) {
        this.command = command;
        MediaListener l = listener;
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "ffmpeg engine not available");
        }
    }
}
