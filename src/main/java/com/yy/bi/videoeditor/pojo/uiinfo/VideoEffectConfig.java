package com.yy.bi.videoeditor.pojo.uiinfo;

import java.io.Serializable;

/**
 * A video an effect plays (an entry of videoConfig.videos). Times are in ms.
 */
public class VideoEffectConfig implements Serializable {

    /** Template-relative path of the video. */
    public String filePath;
    /** The path handed to the renderer, when it differs from filePath. */
    public String videoPath;
    public long startTime;
    public long beginTime;
    public long endTime;
    public boolean audioEnable;
}
