package com.yy.bi.videoeditor.bean;

import android.view.View;

import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import java.io.Serializable;
import java.util.List;

/**
 * What the editor is opened with: the unpacked template folder, its inputs and output settings.
 */
public class VideoEditOptions implements Serializable {

    /** The unpacked template folder; relative paths of the template are resolved against it. */
    public String inputResourcePath;
    /** The folder holding the downloaded fonts. */
    public String fontResourcePath;
    /** The folder the made video is written to. */
    public String outputVideoPath;

    public List<InputBean> inputBeanList;
    public VideoInputBean videoInputBean;
    public VideoOutputBean videoOutputBean;
    public PresetInputData presetInputData;

    public String materialId;
    public String materialName;
    public String materialUrl;
    public String patternId;
    public String coverUrl;
    public int sourceFrom;

    public boolean isAutoPlay;
    public boolean isTestMaterial;
    public boolean isUseSoftwareEncoder;
    public boolean needProWaterMark;
    public int showCloseBtnDelay;
    /** 1 shows the entry to the pro editor. */
    public int showProEditEntry;
    public Boolean disableControlButtons;

    public boolean isShowWaterMaterBtn;
    /** Not kept when the options are serialized. */
    public transient View.OnClickListener watermarkBtnListener;

    public void setInputBeanList(List<InputBean> inputBeanList) {
        this.inputBeanList = inputBeanList;
    }

    public String getResAbsolutePath(String resourceDir) {
        return getResAbsolutePath(inputResourcePath, resourceDir);
    }

    public String getFontPath(String fontName) {
        return getResAbsolutePath(fontResourcePath, fontName);
    }

    /**
     * Joins a template-relative path to its base folder with exactly one separator; null when either
     * side is null.
     */
    public static String getResAbsolutePath(String inputResourcePath, String resourceDir) {
        if (inputResourcePath == null || resourceDir == null) {
            return null;
        }
        boolean baseEnds = inputResourcePath.endsWith("/");
        boolean dirStarts = resourceDir.startsWith("/");
        if (baseEnds && dirStarts) {
            return inputResourcePath + resourceDir.substring(1);
        } else if (!baseEnds && !dirStarts) {
            return inputResourcePath + "/" + resourceDir;
        }
        return inputResourcePath + resourceDir;
    }
}
