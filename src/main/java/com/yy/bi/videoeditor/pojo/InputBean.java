package com.yy.bi.videoeditor.pojo;

import com.yy.bi.videoeditor.bean.VideoEditOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One input of a template (an entry of its input list): what the user gives (a picture, video,
 * text, music, camera take...) and where the editor writes it in the template folder.
 * Paths are relative to the template folder.
 */
public class InputBean implements Serializable, Cloneable {

    public String id;
    /** The kind of input, such as "image", "video", "string", "music" or "open_camera". */
    public String type;
    public String title;
    public String tips;
    /** Where the input's file is written. */
    public String path;

    public int width;
    public int height;
    public int aspectRatioType;
    /** Longest video or music in ms, or longest text in characters. */
    public int maxLength;
    public int minPathCount;

    // text input
    /** "number", "english", "chinese" or empty for any text. */
    public String stringType;
    /** 1 lets the text wrap. */
    public int multiline;
    /** Characters per line when the text is wrapped; 0 or less does not wrap. */
    public int autoWrapLength;
    /** The text's keys in the effect file the text is written into. */
    public List<String> keys;
    public String randomTextFromFile;
    public String fontName;
    public String fontPath;
    public List<Dropdown> dropdown;
    public boolean ignoreValid;

    // picture input
    public String mask;
    public String maskBg;
    public String photoTipsUrl;
    public int useThirdAvatar;
    public boolean needFace;
    public boolean needSegmentMask;
    public boolean needCatDogMask;
    /** Set from the server's AI settings (not part of the template). */
    public boolean needFaceDetection;
    public String sky;
    public String hair;
    public String clothes;
    public String cartoon;
    public String comic;

    // effect input
    public String uiinfoPath;

    // music input
    /** Cut the music into beat segments. */
    public boolean autoSegmenting;

    // multi-video input
    /** The beat segments the videos are cut on. */
    public String segmentRelativePath;
    public String multiDir;
    public boolean autoTransition;
    public List<InputMultiBean> multiPath;

    // camera input
    public List<CameraInfo> multiCameraInfo;
    public SequenceFrameCfg sequenceFrameCfg;

    // server AI
    public String serverAiType;
    public String serverStyle;
    public String serverPath;
    public ServerInputCfg serverInputCfg;
    public ServerOutputCfg serverOutputCfg;
    public List<InputMultiBean.AITask> aiTasks;

    /** The value the user gave, kept while editing. */
    public Object selectData;
    /** selectData as JSON, for restoring it. */
    public String selectDataJson;

    public List<InputMultiBean> getMultiPath() {
        return multiPath;
    }

    public boolean isNeedFaceDetection() {
        return needFaceDetection;
    }

    /** The picked picture must show a face: for its landmarks or for a cartoon made of it. */
    public boolean needFaceDetect() {
        return needFace || (cartoon != null && !cartoon.isEmpty());
    }

    /** The extension of path with its dot (".jpg"), or "" when it has none. */
    public String pathExtension() {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    /** The lyric file of a music input: the music's path with ".oflrc" added. */
    public String getMusicLyric(String resDir) {
        return VideoEditOptions.getResAbsolutePath(resDir, path + ".oflrc");
    }

    /** The beat segments of a music input: the music's path with ".segments" added. */
    public String getMusicSegmentFilePath(String resDir) {
        if (path == null) {
            return null;
        }
        return VideoEditOptions.getResAbsolutePath(resDir, path + ".segments");
    }

    /** A copy with its own camera list, so one take's settings can change without the template's. */
    @Override
    public InputBean clone() {
        try {
            InputBean bean = (InputBean) super.clone();
            if (multiCameraInfo != null) {
                bean.multiCameraInfo = new ArrayList<>(multiCameraInfo.size());
                for (CameraInfo info : multiCameraInfo) {
                    bean.multiCameraInfo.add(info == null ? null : info.clone());
                }
            }
            return bean;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** One choice of a dropdown (effect or preset text) input. */
    public static class Dropdown implements Serializable {
        public String name;
        public String path;
        public String videoPath;
        public String uiinfoPath;
        public String randomTextFromFile;
    }

    /** One take of a camera input. */
    public static class CameraInfo implements Serializable, Cloneable {
        /** The effect used while recording; "NORMAL_EFFECT" for the plain filter. */
        public String effectPath;
        /** Where the take is written; .mp4 or .gif for a video, a picture otherwise. */
        public String outputPath;
        public String backgroundMusic;
        public int outputWidth;
        public int outputHeight;
        /** Longest take in ms. */
        public float recordDuration;
        public float speed = 1f;
        /** Seconds counted down before recording; 0 for none. */
        public int countDown;
        public boolean frontCamera = true;
        public boolean switchCamera;
        public boolean enableShadow;
        public boolean needAlpha;

        public boolean isTakeVideo() {
            if (outputPath == null) {
                return false;
            }
            String lower = outputPath.toLowerCase();
            return lower.endsWith(".mp4") || lower.endsWith(".gif");
        }

        @Override
        public CameraInfo clone() {
            try {
                return (CameraInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The picture effect of a clip made from a picture. */
    public static class ImageEffect implements Serializable {
    }

    /** What is sent to the server AI. */
    public static class ServerInputCfg implements Serializable {
        public List<Param> params;

        public ServerInputCfg copy() {
            ServerInputCfg cfg = new ServerInputCfg();
            if (params != null) {
                cfg.params = new ArrayList<>(params.size());
                for (Param p : params) {
                    cfg.params.add(p == null ? null : p.copy());
                }
            }
            return cfg;
        }

        public static class Param implements Serializable {
            public String name;
            /** "text" or "file". */
            public String type;
            public String content;
            public String localPath;
            public String remoteUrl;
            /** In a chain of tasks, the AI type of the task this param starts. */
            public String serverAiType;
            /** A further input that is made from this one's result. */
            public ServerInputCfg serverInputCfg;

            // the picked source the param was last made from
            public String inputFilePath;
            public long inputFileSize;
            public String inputFileMD5;
            public boolean hadLoaded;

            public boolean isTextType() {
                return "text".equalsIgnoreCase(type);
            }

            public boolean isFileType() {
                return "file".equalsIgnoreCase(type);
            }

            Param copy() {
                Param p = new Param();
                p.name = name;
                p.type = type;
                p.content = content;
                p.localPath = localPath;
                p.remoteUrl = remoteUrl;
                p.serverAiType = serverAiType;
                p.serverInputCfg = serverInputCfg == null ? null : serverInputCfg.copy();
                p.inputFilePath = inputFilePath;
                p.inputFileSize = inputFileSize;
                p.inputFileMD5 = inputFileMD5;
                p.hadLoaded = hadLoaded;
                return p;
            }
        }
    }

    /** Where the server AI's results go. */
    public static class ServerOutputCfg implements Serializable {
        public List<Param> params;

        public ServerOutputCfg copy() {
            ServerOutputCfg cfg = new ServerOutputCfg();
            if (params != null) {
                cfg.params = new ArrayList<>(params.size());
                for (Param p : params) {
                    cfg.params.add(p == null ? null : p.copy());
                }
            }
            return cfg;
        }

        public static class Param implements Serializable {
            public String name;
            /** "text" or "file". */
            public String type;
            /** A text result. */
            public String content;
            /** Where a file result is written. */
            public String localPath;
            /** localPath kept aside while a chained task writes elsewhere. */
            public String localPathCopy;
            public String remoteUrl;
            /** The effect file a text result is written into, under keys. */
            public String effectPath;
            public List<String> keys;
            public int multiline;
            public int autoWrapLength;

            public boolean isTextType() {
                return "text".equalsIgnoreCase(type);
            }

            public boolean isFileType() {
                return "file".equalsIgnoreCase(type);
            }

            Param copy() {
                Param p = new Param();
                p.name = name;
                p.type = type;
                p.content = content;
                p.localPath = localPath;
                p.localPathCopy = localPathCopy;
                p.remoteUrl = remoteUrl;
                p.effectPath = effectPath;
                p.keys = keys;
                p.multiline = multiline;
                p.autoWrapLength = autoWrapLength;
                return p;
            }
        }
    }
}
