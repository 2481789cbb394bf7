// Stand-in for the vod SDK's play-list manager, which preloads the videos a list is about to show.
// Nothing is preloaded here: it keeps the play list it is given and whether it may auto-play.
package com.dralavo.vod.manager;

import java.util.ArrayList;
import java.util.List;

public class VodManager {

    private static final VodManager INSTANCE = new VodManager();

    private final List<VodItem> playList = new ArrayList<>();
    private boolean autoPlay = true;

    public static VodManager instance() {
        return INSTANCE;
    }

    public static VodManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public synchronized boolean isAutoPlay() {
        return autoPlay;
    }

    /** Replaces the list of videos to preload. */
    public synchronized void setPlayList(List<? extends VodItem> items) {
        playList.clear();
        playList.addAll(items);
    }

    public synchronized List<VodItem> getPlayList() {
        return new ArrayList<>(playList);
    }
}
