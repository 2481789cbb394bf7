package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

/**
 * A music the user picked, with the part cut from it.
 */
public class MusicBean implements Serializable {

    public String name;
    public String path;
    /** The cut part as its own file, when the music was cut. */
    public String clipPath;
    /** Where the cut part starts in the music, in ms. */
    public int clipStartTime;
    public String imgUrl;
    public String lyricUrl;
}
