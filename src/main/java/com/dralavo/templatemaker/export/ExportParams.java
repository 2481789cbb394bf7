package com.dralavo.templatemaker.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One export of the template maker: what plays (playbackParams), where it goes (exportPath), how
 * long it is (duration, ms) and at what frame rate, the filters of the preview (filterConfig) and
 * whether the effects need the music's rhythm (frequencyRequired).
 */
public class ExportParams {
    /** 1 exports fast (lower quality). */
    public int exportType;
    public long userId;
    public boolean frequencyRequired;
    public PlaybackParams playbackParams;
    public String exportPath;
    public int frameRate = 30;
    public long duration;
    public String filterConfig;
    public ArrayList<String> audioList;

    /** 1 for a material whose sounds are filters of the session (taken off before the export). */
    public int materialType;
    public long materialId;
    public String materialInfo;
    public List<Integer> soundIds = Collections.emptyList();

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getDurationMillis() {
        return (int) duration;
    }
}
