package com.bi.minivideo.main.camera.localvideo.bean;

import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo;

import java.util.Locale;

/**
 * One picked item on its way through the resize: what it is, where it comes from, the part of it
 * picked (a video's clip) and, once done, the resized file.
 */
public class ResizeMediaInfo {

    /** The format type of a PNG picture (see getFormatType). */
    public static final long FORMAT_PNG = 4L;
    public static final long FORMAT_OTHER = 1L;

    private final long resizeQuality;
    /** 1 a picture, 2 a video. */
    public int mediaType;
    public String originalPath;
    public MultiClipVideoInfo multiClipVideoInfo;
    public String resizePath;

    /** resizeQuality: 1 to 540, 2 to 720, 3 to 1080 on the short side. */
    public ResizeMediaInfo(long resizeQuality) {
        this.resizeQuality = resizeQuality;
    }

    public long getResizeQuality() {
        return resizeQuality;
    }

    /** FORMAT_PNG for a .png original, so it is resized as PNG; else FORMAT_OTHER. */
    public long getFormatType() {
        return originalPath != null && originalPath.toLowerCase(Locale.ROOT).endsWith(".png") ? FORMAT_PNG : FORMAT_OTHER;
    }

    @Override
    public String toString() {
        return "ResizeMediaInfo(mediaType=" + mediaType + ", originalPath=" + originalPath + ", resizePath=" + resizePath + ")";
    }
}
