// Stand-in for the ycloud video SDK's video transcoder (com.ycloud.api.process, an obfuscated name
// with no readable twin), which no registry serves. Without the native engine a transcode never
// runs: start reports an error to the listener, so the callers' error paths run.
package com.ycloud.api.process;

import android.content.Context;

public class l_2 {

    private static final int ERROR_NO_ENGINE = -1;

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
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "no video engine to transcode " + source + " to " + target);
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
