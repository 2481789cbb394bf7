// Stand-in for the ycloud video SDK's video transcoder (com.ycloud.api.process, an obfuscated name
// with no readable twin), which no registry serves. Without the native engine nothing is encoded: a
// transcode copies the source unchanged (not cut, turned or scaled) to the target on the calling
// thread and reports progress and the end to the listener, or an error when the source cannot be read.
package com.ycloud.api.process;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class l_2 {

    private static final int ERROR_IO = -1;

    private MediaListener listener;
    private String source;
    private String target;

    public l_2(Context context) {
    }

    /** The SDK's hardware-encoder switch. */
    public l_2(boolean hardware) {
    }

    /** The file to transcode and the file to write. */
    public void h(String sourcePath, String targetPath) {
        source = sourcePath;
        target = targetPath;
    }

    /** The name the SDK writes into the output's metadata. */
    public void j(String name) {
    }

    /** Degrees to turn the video. */
    public void d(float rotate) {
    }

    /** The part to keep: from start, length seconds. */
    public void f(float start, float length) {
    }

    /** The output size. */
    public void i(int width, int height) {
    }

    public void e(MediaListener listener) {
        this.listener = listener;
    }

    /** Starts the transcode. */
    public void k() {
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
    public void a() {
    }

    /** Releases. */
    public void b() {
        listener = null;
    }
}
