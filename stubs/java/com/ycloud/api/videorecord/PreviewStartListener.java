// Stand-in for the ycloud video SDK's preview callback (com.ycloud.api.videorecord), which no
// registry serves: told when the camera's first frame is drawn.
package com.ycloud.api.videorecord;

public interface PreviewStartListener {
    void onStart();
}
