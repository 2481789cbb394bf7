// Stand-in for the ycloud video SDK's recording callback (com.ycloud.api.videorecord), which no
// registry serves.
package com.ycloud.api.videorecord;

public interface RecordListener {
    /** Recorded share of the take, in seconds. */
    void onProgress(float progress);

    void onStart(boolean isSuccess);

    void onStop(boolean isSuccess);
}
