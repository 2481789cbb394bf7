package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One slot of an input that takes several pictures or videos (InputBean.multiPath).
 */
public class InputMultiBean implements Serializable {

    /** Template-relative path the slot's file is written to. */
    public String path;
    public String mask;
    public String comic;
    public String cartoon;
    public int width;
    public int height;
    /** Longest video for the slot, in ms; 0 takes the input's own. */
    public int maxLength;
    public int aspectRatioType;
    /** Scale the picked picture to width x height. */
    public boolean autoScaleFit;
    public String autoScaleType;
    public boolean needFace;
    public boolean needSegmentMask;
    /** Set from the server's AI settings (not part of the template). */
    public boolean needFaceDetection;
    public List<AITask> aiTasks;
    /** The slot's selection as JSON, for restoring it. */
    public String selectDataJson;

    public boolean isNeedFaceDetection() {
        return needFaceDetection;
    }

    /** The picked picture must show a face: for its landmarks or for a cartoon made of it. */
    public boolean needFaceDetect() {
        return needFace || (cartoon != null && !cartoon.isEmpty());
    }

    /** One server AI step: what is sent and where its results go. */
    public static class AITask implements Serializable {
        public InputBean.ServerInputCfg serverInputCfg;
        public InputBean.ServerOutputCfg serverOutputCfg;

        /** A copy whose configs can be changed without touching the template's. */
        public AITask copy() {
            AITask task = new AITask();
            task.serverInputCfg = serverInputCfg == null ? null : serverInputCfg.copy();
            task.serverOutputCfg = serverOutputCfg == null ? null : serverOutputCfg.copy();
            return task;
        }
    }
}
