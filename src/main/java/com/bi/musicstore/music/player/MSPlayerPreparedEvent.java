package com.bi.musicstore.music.player;

import com.bi.musicstore.music.MusicItem;

/** The player has prepared the music and starts playing it. */
public class MSPlayerPreparedEvent extends MSPlayerEvent {
    public MSPlayerPreparedEvent(String path, MusicItem musicItem) {
        super(path, musicItem);
    }
}
