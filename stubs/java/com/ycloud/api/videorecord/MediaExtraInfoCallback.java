// Stand-in for the ycloud video SDK's callback (com.ycloud.api.videorecord) through which an export
// asks for each frame's extra data; no registry serves it.
package com.ycloud.api.videorecord;

import com.ycloud.ymrmodel.MediaSampleExtraInfo;

public interface MediaExtraInfoCallback {
    void fillExtraInfo(MediaSampleExtraInfo extraInfo);

    void fillExtraInfoAt(MediaSampleExtraInfo extraInfo, long decodeTimeMillis);
}
