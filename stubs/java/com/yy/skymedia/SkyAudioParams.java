// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

public class SkyAudioParams {
    public int sampleRate;
    public int channelCount;
    public int format;
}
