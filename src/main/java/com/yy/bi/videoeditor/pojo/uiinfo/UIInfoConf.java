package com.yy.bi.videoeditor.pojo.uiinfo;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.List;

/**
 * An effect's uiinfo.conf: where the effect sits, the videos and music it plays, its random
 * parameters and the face data it needs.
 */
public class UIInfoConf implements Serializable {

    public float width;
    public float aspect;
    public float centerPointX;
    public float centerPointY;
    public boolean editable;
    public EditableTemplate editableTemplate;

    public VideoConfig videoConfig;
    public MusicConfig musicConfig;
    /** The effect follows the music's frequency. */
    public boolean needFrequency;

    /** Effect parameters given one random value 0..99 each time the effect is applied. */
    public String randomFilterParam;
    public List<String> randomFilterParams;

    public String faceDetectFile;
    public List<String> faceDetectFiles;
    public FaceMeshConfig facemeshConfig;

    public static UIInfoConf fromFile(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new Gson().fromJson(reader, UIInfoConf.class);
        }
    }

    /** How the user may move the effect, and where it starts (x, y, scale, rotate). */
    public static class EditableTemplate implements Serializable {
        /** 1 keeps the effect where it is. */
        public int positionFixed;
        public List<Float> innerInitParams;
        public List<Float> outerInitParams;
    }

    public static class MusicConfig implements Serializable {
        public List<Music> musics;
    }

    /** A music file the effect plays, from beginTime (ms) on the timeline. */
    public static class Music implements Serializable {
        public String name;
        public int beginTime;
    }
}
