// Stand-in for the TopOn/AnyThink SDK's com.anythink.core.api.ATSDK, which no registry serves.
// The SDK is not here: init and the settings only record that they ran.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    public static final int PERSONALIZED = 0;
    public static final int NONPERSONALIZED = 1;
    public static final int UNKNOWN = 2;

    public static boolean HAS_INIT = false;

    private static boolean networkLogDebug;
    private static String channel;
    private static String subChannel;
    private static int gdprLevel = UNKNOWN;

    public static void init(Context context, String appId, String appKey) {
        HAS_INIT = true;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void integrationChecking(Context context) {
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setSubChannel(String value) {
        subChannel = value;
    }

    /** Kept in memory only; the real SDK stores it on the device. */
    public static void setGDPRUploadDataLevel(Context context, int level) {
        if (level == PERSONALIZED || level == NONPERSONALIZED) {
            gdprLevel = level;
        }
    }

    public static int getGDPRDataLevel(Context context) {
        return gdprLevel;
    }
}
