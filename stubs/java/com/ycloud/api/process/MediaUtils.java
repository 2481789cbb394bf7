// Stand-in for the ycloud video SDK's media utilities (com.ycloud.api.process), which no registry
// serves.
package com.ycloud.api.process;

public final class MediaUtils {
    private MediaUtils() {
    }

    /** As {@link MediaProbe#getMediaInfo}. */
    public static MediaInfo getMediaInfo(String path, boolean flag) {
        return MediaProbe.getMediaInfo(path, flag);
    }
}
