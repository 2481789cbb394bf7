// Stand-in for the ycloud video SDK's camera events (com.ycloud.toolbox.camera.core), which no
// registry serves.
package com.ycloud.toolbox.camera.core;

import com.ycloud.api.videorecord.CameraDataUtils;

public interface CameraEventListener {
    void onCameraOpenSuccess(CameraDataUtils.CameraFacing cameraFacing);

    void onCameraPreviewParameter(CameraDataUtils.CameraFacing cameraFacing, CameraPreviewParams params);

    void onCameraOpenFail(CameraDataUtils.CameraFacing cameraFacing, String errorMsg);

    void onCameraRelease(CameraDataUtils.CameraFacing cameraFacing);
}
