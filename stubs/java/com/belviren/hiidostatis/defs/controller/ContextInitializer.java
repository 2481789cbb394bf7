// Stand-in for the Hiido statistics SDK's context holder: it keeps the application context.
package com.belviren.hiidostatis.defs.controller;

import android.content.Context;

public final class ContextInitializer {

    private static volatile Context context;

    public static void init(Context context) {
        ContextInitializer.context = context.getApplicationContext();
    }
}
