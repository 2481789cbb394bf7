// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (20.x-22.x API), whose served
// versions do not match the calls (deps.md B.2). The stand-ins report every load with noFill().
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** The SDK's ERROR_CODE_NO_FILL. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill, the ad SDK is not in this build");
    }
}
