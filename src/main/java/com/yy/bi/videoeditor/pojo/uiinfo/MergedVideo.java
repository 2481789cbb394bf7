package com.yy.bi.videoeditor.pojo.uiinfo;

import java.io.Serializable;

/**
 * A video that holds several streams side by side (url), and where each one sits.
 */
public class MergedVideo implements Serializable {

    public String url;
    public MergedVideoConfig videoConfig;
}
