package com.yy.bi.videoeditor.pojo.timeline;

import java.io.Serializable;

/**
 * Where one video sits in a merged video, in pixels.
 */
public class MergedVideoRect implements Serializable {

    public int x;
    public int y;
    public int width;
    public int height;
}
