// Stand-in for the ycloud video SDK's frame snapshotter, which no registry serves. Without the
// native engine no frame is taken: starting reports an error to the listener.
package com.ycloud.api.process;

public class FrameSnapshotter {

    private static final int ERROR_NO_ENGINE = -1;

    private MediaListener listener;
    private String source;

    /** The video and the folder the frames (jpg) go to. */
    public void setPaths(String sourcePath, String outputDir) {
        source = sourcePath;
    }

    /** The prefix of the frames' file names. */
    public void setFileNamePrefix(String prefix) {
    }

    /** How many frames. */
    public void setFrameCount(int count) {
    }

    /** The frames' size. */
    public void setFrameSize(int width, int height) {
    }

    /** The JPEG quality, 0 to 100. */
    public void setJpegQuality(int quality) {
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** Snapshots the frames of length ms from start ms. */
    public void snapshotRange(int start, int length) {
        fail();
    }

    /** Snapshots the frames from the time (s). */
    public void snapshotFrom(double time) {
        fail();
    }

    /** Cancels. */
    public void cancel() {
    }

    /** Releases. */
    public void release() {
        listener = null;
    }

    private void fail() {
        MediaListener l = listener;
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "no video engine to snapshot " + source);
        }
    }
}
