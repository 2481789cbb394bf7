package com.yy.bi.videoeditor.pojo.timeline;

import java.io.Serializable;
import java.util.List;

/**
 * One clip of a track: a file placed on the timeline, with the effects laid over it.
 */
public class ClipBean implements Serializable {

    public long id;
    /** 1 video, 3 audio. */
    public int type;
    public String name;
    public String path;
    public float speed;
    /** 0..100. */
    public int volume;
    /** Where the clip starts on the timeline, in ms. */
    public long startTimeMs;
    /** The part of the file used, in ms; 0 or less for its start or end. */
    public long trimStartTimeMs;
    public long trimEndTimeMs;
    public List<EffectBean> effectList;
}
