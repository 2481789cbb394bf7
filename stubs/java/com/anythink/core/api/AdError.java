// Stand-in for the TopOn/AnyThink SDK's com.anythink.core.api.AdError, which no registry serves.
// The stand-ins of the ad formats other than the rewarded video report every load with noFill().
package com.anythink.core.api;

public class AdError {

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The error of a load that found no ad (the SDK's no-fill code). */
    public static AdError noFill() {
        return new AdError("4001", "No fill, the ad SDK is not in this build");
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + "}";
    }
}
