// Stand-in for the ycloud video SDK's music filter of the player, which no registry serves: the
// music a video plays with, from a start time at a volume. It keeps them; nothing is decoded or
// played.
package com.ycloud.mediaprocess;

import android.content.Context;

public class MusicFilter {
    private String musicPath;
    private float startSeconds;
    private float volume = 1f;
    private int loopCount;

    public MusicFilter(Context context) {
    }

    /** Plays the music at path from startSeconds at volume (0..1), loopCount times more. */
    public void setMusic(String path, float startSeconds, float volume, int loopCount) {
        this.musicPath = path;
        this.startSeconds = startSeconds;
        this.volume = volume;
        this.loopCount = loopCount;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public float getVolume() {
        return volume;
    }
}
