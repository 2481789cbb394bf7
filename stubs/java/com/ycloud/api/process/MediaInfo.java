// Stand-in for the ycloud video SDK's media description (com.ycloud.api.process), which no registry
// serves.
package com.ycloud.api.process;

/** What a probe found in a media file. */
public class MediaInfo {
    /** Seconds. */
    public double duration;
    public int width;
    public int height;
    public double frameRate;
    /** Degrees the video is to be turned when shown. */
    public double rotation;
    /** The codec's short name, e.g. "h264". */
    public String videoCodec;
}
