// Stand-in for the ycloud video SDK's request for a frame's extra data (com.ycloud.api.videorecord),
// which no registry serves: the player asks it to fill the extra data (the music's rhythm) of the
// frame it plays, at the frame's time when it knows it.
package com.ycloud.api.videorecord;

import com.ycloud.ymrmodel.MediaSampleExtraInfo;

public interface MediaSampleExtraInfoListener {
    void onRequestExtraInfo(MediaSampleExtraInfo info);

    void onRequestExtraInfoAt(MediaSampleExtraInfo info, long presentationTimeUs);
}
