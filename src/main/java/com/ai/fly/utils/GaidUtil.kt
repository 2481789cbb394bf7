package com.ai.fly.utils

/**
 * The device's Google advertising id once it is known (GAIDUtils.getGoogleAdId looks it up);
 * null until then.
 */
object GaidUtil {

    @Volatile
    @JvmStatic
    var gaid: String? = null
}
