package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;

/**
 * Output settings of a template; a value of 0 or less leaves the choice to the editor.
 */
public class VideoOutputBean implements Serializable {

    public int width;
    public int height;
    /** Bit rate in kbps. */
    public int bps;
    public int fps;
    public int scaleMode;
}
