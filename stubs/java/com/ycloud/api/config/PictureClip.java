// Stand-in for the ycloud video SDK's picture clip, which no registry serves: a picture and how long
// a made video shows it.
package com.ycloud.api.config;

public class PictureClip {
    public final String path;
    /** Seconds. */
    public final float duration;

    public PictureClip(String path, float duration) {
        this.path = path;
        this.duration = duration;
    }
}
