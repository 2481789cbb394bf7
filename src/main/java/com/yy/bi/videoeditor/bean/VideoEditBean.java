package com.yy.bi.videoeditor.bean;

/**
 * How an effect uses extra videos, read from the videoConfig of its uiinfo.conf.
 */
public class VideoEditBean {

    public enum VideoType {
        /** One pre-merged video holds all the streams (videoConfig.mergedVideo). */
        MERGED_VIDEO,
        /** The effect plays a list of videos (videoConfig.videos). */
        VIDEO_LIST
    }
}
