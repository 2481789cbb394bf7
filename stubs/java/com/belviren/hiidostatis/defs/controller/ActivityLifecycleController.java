// Stand-in for the Hiido statistics SDK's activity lifecycle controller: it hands the application's
// activity resumes and pauses to a callback.
package com.belviren.hiidostatis.defs.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleController {

    public interface ActivityLifecycleCallback {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    public static void register(Application application, ActivityLifecycleCallback callback) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { callback.onActivityResumed(activity); }
            @Override public void onActivityPaused(Activity activity) { callback.onActivityPaused(activity); }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
