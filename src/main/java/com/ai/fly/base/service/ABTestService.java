package com.ai.fly.base.service;

import androidx.annotation.Keep;

import com.ai.fly.base.bean.ABTestData;

/**
 * The A/B-test flags the server assigns to this user.
 */
@Keep
public interface ABTestService {

    /** Asks the server for the current flags; the answer replaces the stored ones. */
    void checkAbInfoUpdate();

    /** The flags in force; never null. */
    ABTestData getCurAbInfo();
}
