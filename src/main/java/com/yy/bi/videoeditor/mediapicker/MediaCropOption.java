package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

/**
 * How the picker crops one picked item: the aspect, the output size, a mask laid over the crop
 * and, for a video, its longest length.
 */
public class MediaCropOption implements Serializable {

    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;
    public String maskFilePath;
    /** Longest video in ms. */
    public int maxLength;
    public int aspectRatioType;
}
