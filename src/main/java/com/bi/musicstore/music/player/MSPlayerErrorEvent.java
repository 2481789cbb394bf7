package com.bi.musicstore.music.player;

import com.bi.musicstore.music.MusicItem;

/** The player could not play; code tells why. */
public class MSPlayerErrorEvent extends MSPlayerEvent {
    private final int code;

    public MSPlayerErrorEvent(int code, String path, MusicItem musicItem) {
        super(path, musicItem);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
