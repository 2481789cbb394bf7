// Stand-in for the editor's native ffmpeg runner (com.yy.bi.videoeditor.util.FFmpegHelper), which
// drives the ycloud ffmpeg library. Without the native engine nothing is decoded or encoded: a task
// copies its input file unchanged to its output path and reports progress and the end to its
// listener, or an error when the input cannot be read. Frames cannot be taken out of a video
// without a decoder, so captureFrames always reports an error.
package com.yy.bi.videoeditor.util;

import com.ycloud.api.process.MediaListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FFmpegHelper {

    private static final int ERROR_IO = -1;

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
        run("videoToGif " + videoPath + " " + gifPath, videoPath, gifPath);
    }

    public void videoToImage(String videoPath, float timeSec, String imagePath) {
        run("videoToImage " + videoPath + " " + timeSec + " " + imagePath, videoPath, imagePath);
    }

    public void imageToVideo(String imagePath, int width, int height, int durationMs, String videoPath) {
        run("imageToVideo " + imagePath + " " + width + "x" + height + " " + durationMs + " " + videoPath, imagePath, videoPath);
    }

    public void captureFrames(String videoPath, float gapSec, String outDir) {
        run("captureFrames " + videoPath + " " + gapSec + " " + outDir, videoPath, null);
    }

    public void release() {
        listener = null;
    }

    /** Copies input to output (none: the task cannot run without a decoder). */
    private void run(String command, String input, String output) {
        this.command = command;
        MediaListener l = listener;
        try {
            if (output == null) {
                throw new IOException("no decoder to take frames out of " + input);
            }
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            if (l != null) {
                l.onError(ERROR_IO, "ffmpeg " + command + ": " + e);
            }
            return;
        }
        if (l != null) {
            l.onProgress(1f);
            l.onEnd();
        }
    }
}
