// Stand-in for the ycloud video SDK's face detection callback (com.ycloud.facedetection), which no
// registry serves: 1 when a face is seen, 2 when none is.
package com.ycloud.facedetection;

public interface FaceDetectionListener {
    void onFaceDetectStatus(int faceSt);
}
