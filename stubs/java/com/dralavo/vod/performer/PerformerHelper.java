// Stand-in for the player helper of the vod player library (com.dralavo.vod), which wraps the transvod
// player; no registry serves either. Nothing is fetched or decoded: it keeps the url, the play state
// and the volume, and puts a plain video view that draws nothing where it is told to.
package com.dralavo.vod.performer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dralavo.vod.ui.StandardVodView;
import com.yy.transvod.player.PlayerOptions;

import playercallback.PlayerCallback;
import vodplayer.TypeProvider;

public class PerformerHelper implements StandardVodView.ViewAction {
    private final Context context;
    private final PlayerOptions options;
    private final TypeProvider typeProvider;
    private View videoView;
    private StandardVodView boundView;
    private String url;
    private String playingUrl;
    private boolean playing;
    private int volume = 100;
    private PlayerCallback playerCallback;

    public PerformerHelper(Context context, PlayerOptions options) {
        this(context, options, null);
    }

    public PerformerHelper(Context context, PlayerOptions options, TypeProvider typeProvider) {
        this.context = context;
        this.options = options;
        this.typeProvider = typeProvider;
    }

    /** Makes the player's video view. */
    public void prepare() {
        if (videoView == null && context != null) {
            videoView = new View(context);
        }
    }

    public void initPlayer() {
        prepare();
    }

    /** The view whose clicks drive this player. */
    public void bindView(StandardVodView view) {
        boundView = view;
        if (view != null) {
            view.setViewAction(this);
        }
    }

    /** Moves the video view into parent. */
    public void addToParent(ViewGroup parent, ViewGroup.LayoutParams params) {
        prepare();
        if (videoView == null || parent == null) {
            return;
        }
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        parent.addView(videoView, params);
    }

    public void attachTo(ViewGroup parent, ViewGroup.LayoutParams params) {
        addToParent(parent, params);
    }

    public void attachVideoView(ViewGroup parent, ViewGroup.LayoutParams params) {
        addToParent(parent, params);
    }

    public String getUrl() {
        return url;
    }

    /** The url the next play() starts. */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurrentUrl() {
        return url;
    }

    /** The url being played, or null. */
    public String getPlayingUrl() {
        return playingUrl;
    }

    /** Plays url; mode is how the url is read (e.g. 2 for a file path). */
    public void play(String url, int mode) {
        this.url = url;
        play();
    }

    /** Plays url from position (ms). */
    public void startPlay(String url, long position) {
        this.url = url;
        play();
    }

    /** Plays the kept url, if any. */
    public void play() {
        if (url == null) {
            return;
        }
        playingUrl = url;
        playing = true;
    }

    public void pause() {
        playing = false;
        if (boundView != null) {
            boundView.onVideoPause();
        }
    }

    public void resume() {
        if (playingUrl != null) {
            playing = true;
        }
    }

    /** Told of the playback; the stand-in shows no frames, so it is told nothing. */
    public void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** Stops playback and takes the video view down. */
    public void release() {
        playing = false;
        playingUrl = null;
        if (videoView != null && videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        videoView = null;
    }

    @Override
    public void onStartClick(View view) {
        if (playing) {
            pause();
        } else if (playingUrl != null) {
            resume();
        } else {
            play();
        }
    }

    @Override
    public void onErrorClick(View view) {
        play();
    }
}
