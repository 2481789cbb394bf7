package com.bi.musicstore.music.player;

import com.bi.musicstore.music.MusicItem;

import tv.athena.core.sly.SlyMessage;

/** An event of the store's player (MSAudioPlayer) about the path and music it was given. */
public abstract class MSPlayerEvent implements SlyMessage {
    private final String path;
    private final MusicItem musicItem;

    protected MSPlayerEvent(String path, MusicItem musicItem) {
        this.path = path;
        this.musicItem = musicItem;
    }

    public String getPath() {
        return path;
    }

    public MusicItem getMusicItem() {
        return musicItem;
    }
}
