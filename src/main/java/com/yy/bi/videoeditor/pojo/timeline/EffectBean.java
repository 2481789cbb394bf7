package com.yy.bi.videoeditor.pojo.timeline;

import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An effect on a timeline, a track or a clip.
 */
public class EffectBean implements Serializable {

    public long id;
    public String name;
    public String path;
    public long startTimeMs;
    /** Length in ms; 0 or less runs to the end. */
    public long duration;
    /** Parameters handed to the effect. */
    public Map<String, Object> ofParams;
    /** The effect's crop rects when it lays out several videos merged in one. */
    public List<MergedVideoRect> mergedList;
    /** Further videos the effect plays. */
    public List<EffectVideoBean> videoList;
    /** The effect's own input list, used instead of the built one when set. */
    public List<Object> skyEffectInputConf;
    /** The effect takes the user's input as well. */
    public boolean hasUserInput;
    public FaceMeshConfig faceMeshConfig;
    public List<String> faceDetectFiles;
}
