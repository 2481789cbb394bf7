// Part of the TopOn/AnyThink stand-ins (no registry serves the SDK): like the SDK, the stand-ins
// call their listeners on the main thread, after the load call has returned.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
