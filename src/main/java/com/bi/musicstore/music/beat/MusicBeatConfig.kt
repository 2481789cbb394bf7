package com.bi.musicstore.music.beat

/**
 * A music's beat data (its "spectrum" file, JSON `{"beatList": [...], "pcmList": [...]}`): the beats
 * and the loudness along the music, which the clip dialog draws as its wave.
 */
class MusicBeatConfig(
    @JvmField val mBeatInfos: List<BeatInfo>?,
    @JvmField val mPcmInfos: List<PcmInfo>?
)

/** One beat, at [time] ms. */
class BeatInfo {
    @JvmField
    var time: Long = 0
}

/** The loudness [value] (0 to 1) of the music at [time] ms. */
class PcmInfo {
    @JvmField
    var time: Long = 0

    @JvmField
    var value: Float = 0f
}
