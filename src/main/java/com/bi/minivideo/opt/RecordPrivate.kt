package com.bi.minivideo.opt

/** A draft's record: the video made for it, its cover and its state (see DraftModel). */
class RecordPrivate {
    var mSaveVideoFileName: String? = null
    var mSaveVideoPath: String? = null
    var videoName: String? = null
    /** 2 a video made of local clips. */
    var videoType = 0
    /** The made video. */
    var src: String = ""
    /** Length of the made video in ms. */
    var mCaptureDuration = 0L
    var mCoverPath: String? = null
    /** 3 when the video is made and saved. */
    var state = 0
}
