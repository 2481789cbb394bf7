// Stand-in for the ycloud video SDK's camera helpers (com.ycloud.api.videorecord), which no
// registry serves: the camera facings the recorder reports.
package com.ycloud.api.videorecord;

public class CameraDataUtils {
    public enum CameraFacing {
        FacingUnknown,
        FacingFront,
        FacingBack
    }
}
