package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The template's own video: the background video, the effect laid over it and their music.
 */
public class VideoInputBean implements Serializable {

    /** Template-relative path of the background video. */
    public String videoPath;
    /** Template-relative path of the effect file. */
    public String videoEffect;
    /** The effects used when the template merges several videos; one of the two is set. */
    public List<String> multiVideoEffect;
    public VideoMusic videoMusic;

    public static class VideoMusic implements Serializable {
        public Music bgMusic;
        /** The sound of the background video itself. */
        public Music originalMusic;
    }

    public static class Music implements Serializable {
        public String path;
        /** Volume 0..100; unset means full volume. */
        public Integer vol;
    }
}
