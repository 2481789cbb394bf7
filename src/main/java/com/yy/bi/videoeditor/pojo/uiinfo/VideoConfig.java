package com.yy.bi.videoeditor.pojo.uiinfo;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos an effect plays (the videoConfig of uiinfo.conf): the list of videos, or one merged
 * video, with the crop of each video and the transitions between them.
 */
public class VideoConfig implements Serializable {

    public int count;
    public List<VideoEffectConfig> videos = new ArrayList<>();
    public MergedVideo mergedVideo;
    public List<GLRect> cliprects = new ArrayList<>();
    public List<GLTransition> transitions = new ArrayList<>();

    public void clear() {
        count = 0;
        videos.clear();
        cliprects.clear();
        transitions.clear();
    }

    /** This config as the JSON object written back into uiinfo.conf. */
    public String getJson() {
        return new Gson().toJson(this);
    }

    /** A crop rect of a video. */
    public static class GLRect implements Serializable {
        public double left;
        public double top;
        public double right;
        public double bottom;

        public GLRect(double left, double top, double right, double bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /** The transition into the next video: its name and file, and its length in ms. */
    public static class GLTransition implements Serializable {
        public String name;
        public String path;
        public long duration;

        public GLTransition(String name, String path, long duration) {
            this.name = name;
            this.path = path;
            this.duration = duration;
        }
    }
}
