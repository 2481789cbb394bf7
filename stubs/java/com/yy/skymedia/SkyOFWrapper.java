// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. It wraps the
// OrangeFilter engine of an effect; here it keeps the face data and avatar setup it is given.
package com.yy.skymedia;

import com.venus.Venus;

public class SkyOFWrapper {
    public AvatarInfo avatarInfo;
    private Venus.VN_FaceFrameDataArr faceFrameDataArray;

    public void setFaceFrameDataArray(Venus.VN_FaceFrameDataArr faceFrameDataArray) {
        this.faceFrameDataArray = faceFrameDataArray;
    }

    /** The files of a 3D avatar: the photo, the base model and where the result goes. */
    public static class AvatarInfo {
        public String imagePath;
        public String modelPath;
        public String outputFilePath;
    }
}
