package com.yy.bi.videoeditor.pojo.uiinfo;

import java.io.Serializable;
import java.util.List;

/**
 * The layout of a merged video: how many streams it holds and the rect of each.
 */
public class MergedVideoConfig implements Serializable {

    /** How many streams; unset counts as one. */
    public Integer count;
    public List<MergedVideoRect> rect;

    /** Where one stream sits in the merged video, in pixels. */
    public static class MergedVideoRect implements Serializable {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
