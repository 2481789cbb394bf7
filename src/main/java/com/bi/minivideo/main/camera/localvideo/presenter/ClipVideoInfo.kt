package com.bi.minivideo.main.camera.localvideo.presenter

/**
 * The clip editor's state of one video: its length, the part shown on screen and picked, and the
 * timeline's frames and scroll. Times in ms.
 */
class ClipVideoInfo {
    var videoLength = 0
    /** The length one screen of the timeline shows. */
    var showDuration = 0
    var totalFrames = 0
    var framesPerScreen = 10
    var clipStart = 0
    var clipDuration = 0
    var minClipDuration = 0
    var maxDuration = 0
    /** Degrees the video is turned. */
    var rotate = 0f
    var initialStart = 0
    var scrollOffset = 0
    var scrollPosition = 0

    override fun toString() =
        "ClipVideoInfo(videoLength=$videoLength, showDuration=$showDuration, clipStart=$clipStart, clipDuration=$clipDuration)"
}
