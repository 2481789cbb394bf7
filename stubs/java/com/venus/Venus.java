// Stand-in for the face data types of the Venus face detection SDK (com.venus), which no registry
// serves. Only the data holders the app fills are here; nothing is detected.
package com.venus;

public class Venus {

    /** One face: landmark points and scores, box, and the action scores (eyes, mouth, head). */
    public static class VN_FaceFrameData {
        public float[] facePoints;
        public float[] faceScores;
        public float[] faceRect;
        public int faceLandmarksNum;
        public float scores;
        public float closeLeftEye;
        public float closeRightEye;
        public float blinkLeftEye;
        public float blinkRightEye;
        public float openMouth;
        public float shakeHead;
        public float nodHead;
        public float openCloseMouth;
        public float smileScore;
        public float faceYaw;
    }

    /** The faces of one frame. */
    public static class VN_FaceFrameDataArr {
        public int faceCount;
        public VN_FaceFrameData[] faceItemArr;
    }
}
