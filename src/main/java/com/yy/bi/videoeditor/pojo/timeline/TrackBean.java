package com.yy.bi.videoeditor.pojo.timeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One track of a timeline: its clips, the effects over the track and the transitions between
 * clips.
 */
public class TrackBean implements Serializable {

    public long id;
    public String name;
    /** 1 muted video, 2 audio, 3 video with sound. */
    public int type;
    public int layerIndex;
    public ArrayList<ClipBean> clipList;
    public List<EffectBean> effectList;
    public List<TransEffectBean> transEffectList;

    /** A transition after the clip at index. */
    public static class TransEffectBean implements Serializable {
        public int index;
        public String name;
        public String path;
    }
}
