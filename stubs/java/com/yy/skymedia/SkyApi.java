// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. It keeps the
// global settings it is given.
package com.yy.skymedia;

public final class SkyApi {
    /** Effect class of OrangeFilter effects. */
    public static final String OrangeEffectClassName = "OrangeEffect";
    /** Effect class of OrangeFilter transitions. */
    public static final String OrangeTransitionClassName = "OrangeTransition";

    private static volatile int maxNumberOfHardwareDecoder;
    private static volatile String[] venusFaceModelPaths;

    private SkyApi() {
    }

    public static void setMaxNumberOfHardwareDecoder(int count) {
        maxNumberOfHardwareDecoder = count;
    }

    public static void setVenusFaceModelPaths(String[] paths) {
        venusFaceModelPaths = paths;
    }
}
