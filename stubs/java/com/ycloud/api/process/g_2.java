// Stand-in for the ycloud video SDK's photo-to-video composer (com.ycloud.api.process, an obfuscated
// name with no readable twin), which no registry serves. Without the native engine no video is
// made: starting reports an error to the listener.
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.api.config.a_2;
import com.ycloud.api.config.b_2;

import java.util.List;

public class g_2 {

    private static final int ERROR_NO_ENGINE = -1;

    private b_2 listener;
    private String output;

    public g_2(Context context) {
    }

    /** The pictures, each shown for its length. */
    public void j(List<a_2> clips) {
    }

    /** The video's size. */
    public void m(int width, int height) {
    }

    /** The video to write. */
    public void l(String outputPath) {
        output = outputPath;
    }

    public void k(b_2 listener) {
        this.listener = listener;
    }

    /** Starts. */
    public void d() {
        b_2 l = listener;
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "no video engine to make " + output);
        }
    }

    /** Releases. */
    public void h() {
        listener = null;
    }
}
