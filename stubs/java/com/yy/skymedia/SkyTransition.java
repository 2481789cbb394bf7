// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

/** The transition set after a clip; it keeps its descriptor. */
public class SkyTransition extends SkyObject {
    private final SkyTransitionDescriptor descriptor;

    SkyTransition(SkyTransitionDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public int getObjectType() {
        return TYPE_TRANSITION;
    }
}
