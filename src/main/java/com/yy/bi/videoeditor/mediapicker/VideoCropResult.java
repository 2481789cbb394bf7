package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

/**
 * What the video cropper made: the source and its size, the crop rect and time range used, and the
 * output file and its size. (The heights are named srcWeight and outputWeight.)
 */
public class VideoCropResult implements Serializable {

    public String srcPath;
    public int srcWidth;
    public int srcWeight;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public long startMs;
    public long durationMs;
    public String outputPath;
    public int outputWidth;
    public int outputWeight;
}
