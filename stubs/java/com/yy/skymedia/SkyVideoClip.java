// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

public class SkyVideoClip extends SkyClip {
    private double volume = 1.0;
    private SkyRect cropRect;
    private int width;
    private int height;
    private int resizeMode;

    SkyVideoClip(SkyResource resource, SkyTimeRange trimRange) {
        super(resource, trimRange);
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    /** The part of the video shown, in fractions of its size. */
    public SkyRect getCropRect() {
        return cropRect;
    }

    public void setCropRect(SkyRect cropRect) {
        this.cropRect = cropRect;
    }

    public void resize(int width, int height, int mode) {
        this.width = width;
        this.height = height;
        this.resizeMode = mode;
    }
}
