package com.ai.fly.base.service;

import androidx.annotation.Keep;

/**
 * Region rules for the ad networks.
 */
@Keep
public interface IndiaCheckService {

    /** Whether AdMob ads must not be loaded in the user's region. */
    boolean admobAdLoadDisable();
}
