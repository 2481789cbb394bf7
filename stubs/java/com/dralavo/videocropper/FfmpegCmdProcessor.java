// Stand-in for the native ffmpeg command runner of the video cropper (com.dralavo.videocropper),
// which drives the ycloud ffmpeg library and which no registry serves. Without the native engine a
// command runs nothing: it ends in an error to the listener it was given, so the callers' error
// paths run.
package com.dralavo.videocropper;

import com.ycloud.api.process.MediaListener;

public class FfmpegCmdProcessor {

    private static final int ERROR_NO_ENGINE = -1;

    private MediaListener listener;

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** Runs the command on the calling thread. */
    public void executeCmd(String command) {
        MediaListener l = listener;
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "ffmpeg engine not available");
        }
    }

    public void cancel() {
    }

    public void release() {
        listener = null;
    }
}
