// Stand-in for the transvod small-video player (YYPlayerProtocol), which no registry serves. It decodes
// nothing: it keeps the url it was given, whether it plays, and the play time from a clock that runs
// while it plays; its view is a TextureView that draws nothing.
package com.yy.transvod.yyplayer;

import android.content.Context;
import android.os.SystemClock;
import android.view.TextureView;

import java.util.concurrent.atomic.AtomicLong;

public class YYPlayerProtocol {

    /** The settings a player is made with. */
    public static class PlayerConfig {
        public String mGslbAppId;
        public String mDeviceId;
        public String mLocalize;
        public String mCacheDir;
        public boolean mIsTextureView;
    }

    public static class Factory {
        public static YYPlayerProtocol createYYPlayer(Context context, Object extra, PlayerConfig config) {
            return new YYPlayerProtocol(context, config);
        }
    }

    private static final AtomicLong NEXT_UID = new AtomicLong(1);

    private final long playerUID = NEXT_UID.getAndIncrement();
    private final TextureView view;
    private String playingUrl;
    private boolean playing;
    private long playedMillis;
    private long playingSince;

    private YYPlayerProtocol(Context context, PlayerConfig config) {
        view = new TextureView(context);
    }

    public long getPlayerUID() {
        return playerUID;
    }

    public Object getPlayerView() {
        return view;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The play time in ms of the current url. */
    public int getTime() {
        return (int) (playedMillis + (playing ? SystemClock.uptimeMillis() - playingSince : 0));
    }

    public void setOnMessageWrapperListener(OnMessageListenerWrapper listener) {
    }

    public void setDisplayMode(int mode) {
    }

    public void setCacheTime(int millis) {
    }

    public void initPlayerLog(String dir, String fileName) {
    }

    public void playUrl(String url, UrlOption option) {
        playingUrl = url;
        playedMillis = 0;
        playing = false;
        play();
    }

    public void play() {
        if (!playing && playingUrl != null) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public void pausePlay() {
        if (playing) {
            playedMillis = getTime();
            playing = false;
        }
    }

    public void stopPlay() {
        playing = false;
        playedMillis = 0;
    }

    public void clearRender() {
    }
}
