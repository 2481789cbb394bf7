// Stand-in for the ycloud video SDK's video concatenation, which no registry serves. Without the
// native engine nothing is joined: start reports a failed result (-1) to the listener.
package com.ycloud.api.process;

import android.content.Context;

import java.util.List;

public class VideoConcatenator {

    private static final int ERROR_NO_ENGINE = -1;

    private Listener listener;

    /** Joins the videos of paths, in order, into target. */
    public VideoConcatenator(Context context, List<String> paths, String target) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts. */
    public void concat() {
        Listener l = listener;
        if (l != null) {
            l.onResult(ERROR_NO_ENGINE);
        }
    }

    /** What a concatenation reports: its progress, then its result (0 or more is success). */
    public interface Listener {
        void onResult(int errorCode);

        void onProgress(float progress);
    }
}
