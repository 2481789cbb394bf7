// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;

/** A track keeps its clips, each placed at a start time on it. */
public abstract class SkyTrack extends SkyEffectHolder {
    final List<SkyClip> clipList = new ArrayList<>();

    abstract SkyClip createClip(SkyResource resource, SkyTimeRange trimRange);

    /** Adds a clip at the end of the track. */
    public SkyClip appendClip(SkyResource resource, SkyTimeRange trimRange) {
        SkyClip clip = createClip(resource, trimRange);
        clip.startTime = getDuration();
        clipList.add(clip);
        return clip;
    }

    /** Moves a clip of this track to the given time (seconds). */
    public void placeClip(SkyClip clip, double time, int mode) {
        clip.startTime = time;
    }

    public SkyClip[] getClips() {
        return clipList.toArray(new SkyClip[0]);
    }

    @Override
    public int getObjectType() {
        return TYPE_TRACK;
    }

    /** Seconds: the end of the last clip. */
    double getDuration() {
        double end = 0;
        for (SkyClip clip : clipList) {
            end = Math.max(end, clip.startTime + clip.getDuration());
        }
        return end;
    }

    @Override
    SkyObject findByName(String name) {
        if (name.equals(getName())) {
            return this;
        }
        SkyObject found = super.findByName(name);
        for (int i = 0; found == null && i < clipList.size(); i++) {
            found = clipList.get(i).findByName(name);
        }
        return found;
    }
}
