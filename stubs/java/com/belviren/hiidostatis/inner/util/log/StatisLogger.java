// Stand-in for the Hiido statistics SDK's logger: Android's log, tag "HiidoStatis"; info only when
// the log is on.
package com.belviren.hiidostatis.inner.util.log;

import android.util.Log;

public final class StatisLogger {

    private static final String TAG = "HiidoStatis";
    private static volatile boolean logOn;

    public static void setLogOn(boolean on) {
        logOn = on;
    }

    public static void info(Object who, String format, Object... args) {
        if (logOn) Log.i(TAG, who.getClass().getSimpleName() + ": " + String.format(format, args));
    }

    public static void error(Object who, String format, Object... args) {
        Log.e(TAG, who.getClass().getSimpleName() + ": " + String.format(format, args));
    }
}
