// Stand-in for the ycloud video SDK's recorder info callback (com.ycloud.api.videorecord), which no
// registry serves.
package com.ycloud.api.videorecord;

public interface MediaInfoListener {
    void onVideoInfo(int what, int extra);
}
