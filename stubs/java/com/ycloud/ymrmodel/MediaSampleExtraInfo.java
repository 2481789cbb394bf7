// Stand-in for the ycloud video SDK's per-frame extra data (com.ycloud.ymrmodel), which no registry
// serves: what the effects of a frame read, here the music's rhythm; it keeps what it is given.
package com.ycloud.ymrmodel;

public class MediaSampleExtraInfo {
    private byte[] rhythmFrequencyData;
    private float rhythmQuality;
    private float rhythmSmoothRatio;
    private float rhythmStrengthRatio;

    public void setRhythmFrequencyData(byte[] data) {
        rhythmFrequencyData = data;
    }

    public byte[] getRhythmFrequencyData() {
        return rhythmFrequencyData;
    }

    public void setRhythmQuality(float quality) {
        rhythmQuality = quality;
    }

    public void setRhythmSmoothRatio(float ratio) {
        rhythmSmoothRatio = ratio;
    }

    public void setRhythmStrengthRatio(float ratio) {
        rhythmStrengthRatio = ratio;
    }
}
