// Stand-in for the ycloud video SDK's frame snapshotter (com.ycloud.api.process, an obfuscated name
// with no readable twin), which no registry serves. Without the native engine no frame is taken:
// starting reports an error to the listener.
package com.ycloud.api.process;

public class q {

    private static final int ERROR_NO_ENGINE = -1;

    private MediaListener listener;
    private String source;

    /** The video and the folder the frames (jpg) go to. */
    public void g(String sourcePath, String outputDir) {
        source = sourcePath;
    }

    /** The prefix of the frames' file names. */
    public void h(String prefix) {
    }

    /** How many frames. */
    public void e(int count) {
    }

    /** The frames' size. */
    public void j(int width, int height) {
    }

    /** The JPEG quality, 0 to 100. */
    public void i(int quality) {
    }

    public void f(MediaListener listener) {
        this.listener = listener;
    }

    /** Snapshots the frames of length ms from start ms. */
    public void c(int start, int length) {
        fail();
    }

    /** Snapshots the frames from the time (s). */
    public void b(double time) {
        fail();
    }

    /** Cancels. */
    public void a() {
    }

    /** Releases. */
    public void d() {
        listener = null;
    }

    private void fail() {
        MediaListener l = listener;
        if (l != null) {
            l.onError(ERROR_NO_ENGINE, "no video engine to snapshot " + source);
        }
    }
}
