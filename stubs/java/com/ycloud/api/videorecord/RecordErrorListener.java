// Stand-in for the ycloud video SDK's recorder error callback (com.ycloud.api.videorecord), which no
// registry serves.
package com.ycloud.api.videorecord;

public interface RecordErrorListener {
    void onVideoRecordError(int errno, String errorMsg);
}
