// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

public class SkyVideoTrack extends SkyTrack {
    private boolean mute;

    /** Whether the sound of the track's videos is left out. */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    SkyClip createClip(SkyResource resource, SkyTimeRange trimRange) {
        return new SkyVideoClip(resource, trimRange);
    }
}
