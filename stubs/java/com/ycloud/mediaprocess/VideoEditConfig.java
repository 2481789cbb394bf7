// Stand-in for the ycloud video SDK's edit settings of an export (com.ycloud.mediaprocess), which no
// registry serves: the video's volume and speed and the music; it keeps them (see MediaProcessor).
package com.ycloud.mediaprocess;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoEditConfig {
    private float volume = 1f;
    private float speed = 1f;
    private String audioPath;
    private List<String> audioList = new ArrayList<>();

    public VideoEditConfig(Context context) {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioList(List<String> audioList) {
        this.audioList = audioList == null ? new ArrayList<>() : new ArrayList<>(audioList);
    }

    public List<String> getAudioList() {
        return audioList;
    }
}
