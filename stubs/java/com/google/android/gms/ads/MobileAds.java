// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (20.x-22.x API), whose
// served versions do not match the calls. The SDK is not here: initialising only records that it
// ran.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
