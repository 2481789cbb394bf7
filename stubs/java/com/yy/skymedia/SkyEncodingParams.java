// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

/** What an export encodes to. */
public class SkyEncodingParams {
    public SkyVideoParams videoParams;
    public SkyAudioParams audioParams;
    public long videoBitRate;
    public boolean isVideoHardencode;
}
