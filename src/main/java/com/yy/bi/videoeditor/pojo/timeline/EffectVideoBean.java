package com.yy.bi.videoeditor.pojo.timeline;

import java.io.Serializable;

/**
 * A further video an effect plays. Times are in ms.
 */
public class EffectVideoBean implements Serializable {

    public String name;
    public String videoPath;
    public long startTime;
    public long beginTime;
    public long endTime;
    public boolean audioEnable;
}
