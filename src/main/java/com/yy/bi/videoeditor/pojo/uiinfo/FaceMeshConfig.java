package com.yy.bi.videoeditor.pojo.uiinfo;

import java.io.Serializable;

/**
 * The avatar an effect builds from a face: its picture, model and the file it writes.
 * Paths are relative to the template folder.
 */
public class FaceMeshConfig implements Serializable {

    public String avatarImagePath;
    public String avatarModelPath;
    public String avatarOutputFile;
}
