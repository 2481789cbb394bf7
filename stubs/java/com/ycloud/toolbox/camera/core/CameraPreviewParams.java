// Stand-in for the ycloud video SDK's camera preview parameters (com.ycloud.toolbox.camera.core),
// which no registry serves.
package com.ycloud.toolbox.camera.core;

public class CameraPreviewParams {
    public int previewWidth;
    public int previewHeight;
}
