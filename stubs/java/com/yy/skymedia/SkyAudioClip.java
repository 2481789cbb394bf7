// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

public class SkyAudioClip extends SkyClip {
    private double volume = 1.0;

    SkyAudioClip(SkyResource resource, SkyTimeRange trimRange) {
        super(resource, trimRange);
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
