// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. It keeps the
// level and the callback; the stand-in renderer has nothing of its own to log.
package com.yy.skymedia;

public final class SkyLog {
    private static volatile int level;
    private static volatile OnLogCallback callback;

    private SkyLog() {
    }

    /** Where the renderer's log lines go. */
    public interface OnLogCallback {
        void onLog(int level, String message);
    }

    public static void setLevel(int level) {
        SkyLog.level = level;
    }

    public static void setOnLogCallback(OnLogCallback callback) {
        SkyLog.callback = callback;
    }
}
