// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

public class SkyAudioTrack extends SkyTrack {
    @Override
    SkyClip createClip(SkyResource resource, SkyTimeRange trimRange) {
        return new SkyAudioClip(resource, trimRange);
    }
}
