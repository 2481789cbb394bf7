package com.ai.fly.base.service;

import androidx.annotation.Keep;

/**
 * A copy of the app's own APK in the cache, to share with other users.
 */
@Keep
public interface VFlyApkService {

    /** Starts copying the APK into the cache when sharing it is enabled. */
    void asyncFetchApkPath();

    /** The path of the cached copy, or null or empty while there is none. */
    String fetchApkPath();
}
