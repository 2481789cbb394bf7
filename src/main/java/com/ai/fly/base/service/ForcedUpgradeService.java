package com.ai.fly.base.service;

import android.app.Activity;

import androidx.annotation.Keep;

/**
 * The server's forced-upgrade flag, checked as each screen opens.
 */
@Keep
public interface ForcedUpgradeService {

    /** Asks the server whether this version must be upgraded, and if so shows the upgrade dialog over the activity. */
    void checkForcedUpgrade(Activity activity);
}
