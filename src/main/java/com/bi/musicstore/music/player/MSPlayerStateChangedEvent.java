/*
 * Tells listeners that the store player's state changed for a given path and music; getState
 * returns the new state's code.
 */
package com.bi.musicstore.music.player;

import com.bi.musicstore.music.MusicItem;

/** The player changed state: 0 idle, 1 playing, 2 stopped. */
public class MSPlayerStateChangedEvent extends MSPlayerEvent {
    private final int state;

    public MSPlayerStateChangedEvent(int state, String path, MusicItem musicItem) {
        super(path, musicItem);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
