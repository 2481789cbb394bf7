// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (20.x-22.x API), whose served
// versions do not match the calls (deps.md B.2).
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
