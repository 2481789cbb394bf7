// Stand-in for the ycloud video SDK's photo-to-video composer, which no registry serves. Without the
// native engine no video is made: starting reports an error to the listener.
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.api.config.PictureClip;
import com.ycloud.api.config.ComposeListener;

import java.util.List;

public class PhotoToVideoComposer {

    private static final int ERROR_NO_ENGINE = -1;

    private ComposeListener listener;
    private String output;

    public PhotoToVideoComposer(Context context) {
    }

    /** The pictures, each shown for its length. */
    public void setClips(List<PictureClip> clips) {
    }

    /** The video's size. */
    public void setVideoSize(int width, int height) {
    }

    /** The video to write. */
    public void setOutputPath(String outputPath) {
        output = outputPath;
    }

    public void setComposeListener(ComposeListener listener) {
        this.listener = listener;
    }

    /** Starts. */
    public void compose() {
        ComposeListener l = listener;
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "no video engine to make " + output);
        }
    }

    /** Releases. */
    public void release() {
        listener = null;
    }
}
