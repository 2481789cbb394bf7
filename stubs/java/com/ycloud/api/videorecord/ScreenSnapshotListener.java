// Stand-in for the ycloud video SDK's snapshot callback (com.ycloud.api.videorecord), which no
// registry serves. The SDK hands the written file's path as the message.
package com.ycloud.api.videorecord;

public interface ScreenSnapshotListener {
    void onScreenSnapshot(int errCode, String errMsg);
}
