// Stand-in for Facebook's Stetho debug bridge (com.facebook.stetho.Stetho), which is not served
// here. Initialising only records that it ran.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {

    private static boolean initialized;

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
        initialized = true;
    }
}
