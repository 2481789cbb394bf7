// Stand-in for the face data types of the Venus 2 face detection SDK (com.venus), which no registry
// serves. Only the data holders the app reads are here; nothing is detected.
package com.venus;

public class Venus2 {

    /** One face as Venus 2 reports it. */
    public static class VN2_FaceFrameData {
        public float[] faceLandmarks;
        public float[] faceLandmarkScores;
        public float[] faceRect;
        public int faceLandmarksNum;
        public float faceScore;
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
    public static class VN2_FaceFrameDataArr {
        public int facesNum;
        public VN2_FaceFrameData[] facesArr;
    }
}
