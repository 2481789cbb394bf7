// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

/** A clip keeps its resource, its trim range, its start on the track and the transition after it. */
public abstract class SkyClip extends SkyEffectHolder {
    private SkyResource resource;
    private SkyTimeRange trimRange;
    private SkyTransition transitionAfter;
    double startTime;

    SkyClip(SkyResource resource, SkyTimeRange trimRange) {
        this.resource = resource;
        this.trimRange = trimRange;
    }

    /** Puts another resource (and trim range) in the clip's place. */
    public void updateResource(SkyResource resource, SkyTimeRange trimRange) {
        this.resource = resource;
        this.trimRange = trimRange;
    }

    public SkyResource getResource() {
        return resource;
    }

    public SkyTransition setTransitionAfter(SkyTransitionDescriptor descriptor) {
        transitionAfter = new SkyTransition(descriptor);
        return transitionAfter;
    }

    @Override
    public int getObjectType() {
        return TYPE_CLIP;
    }

    /** Seconds of the trim range; an open range (end below 0) counts as 0, nothing being probed. */
    double getDuration() {
        if (trimRange == null || trimRange.end < 0) {
            return 0;
        }
        return Math.max(0, trimRange.end - trimRange.start);
    }

    @Override
    SkyObject findByName(String name) {
        if (name.equals(getName())) {
            return this;
        }
        if (transitionAfter != null && name.equals(transitionAfter.getName())) {
            return transitionAfter;
        }
        return super.findByName(name);
    }
}
