package com.yy.bi.videoeditor.pojo.timeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A timeline built from a template: its video size and rate, its tracks and the effects over the
 * whole timeline.
 */
public class TimelineConfig implements Serializable {

    public VideoParams videoParams = new VideoParams();
    public ArrayList<TrackBean> trackList;
    public List<EffectBean> effectList;

    public static class VideoParams implements Serializable {
        public int width;
        public int height;
        public double frameRate;
        public int scaleMode;
    }
}
