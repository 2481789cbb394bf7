// Stand-in for the ycloud video SDK's video transcoder, which no registry serves. Without the native
// engine nothing is encoded: a transcode copies the source unchanged (not cut, turned or scaled) to
// the target on the calling thread and reports progress and the end to the listener, or an error
// when the source cannot be read.
package com.ycloud.api.process;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VideoTranscoder {

    private static final int ERROR_IO = -1;

    private MediaListener listener;
    private String source;
    private String target;

    public VideoTranscoder(Context context) {
    }

    /** The SDK's hardware-encoder switch. */
    public VideoTranscoder(boolean hardware) {
    }

    /** The file to transcode and the file to write. */
    public void setPaths(String sourcePath, String targetPath) {
        source = sourcePath;
        target = targetPath;
    }

    /** The name the SDK writes into the output's metadata. */
    public void setMetadataName(String name) {
    }

    /** Degrees to turn the video. */
    public void setRotation(float rotate) {
    }

    /** The part to keep: from start, length seconds. */
    public void setClipRange(float start, float length) {
    }

    /** The output size. */
    public void setOutputSize(int width, int height) {
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** Starts the transcode. */
    public void transcode() {
        MediaListener l = listener;
        try {
            Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            if (l != null) {
                l.onError(ERROR_IO, "cannot transcode " + source + " to " + target + ": " + e);
            }
            return;
        }
        if (l != null) {
            l.onProgress(1f);
            l.onEnd();
        }
    }

    /** Cancels. */
    public void cancel() {
    }

    /** Releases. */
    public void release() {
        listener = null;
    }
}
