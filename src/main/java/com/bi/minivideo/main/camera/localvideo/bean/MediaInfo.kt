package com.bi.minivideo.main.camera.localvideo.bean

/** What a media file holds, as MediaInfoUtils reads it. Duration in seconds, bit rate in bit/s. */
class MediaInfo {
    var duration = 0.0
    var title: String? = null
    var bitRate = 0L
    var width = 0
    var height = 0
    var frameRate = 0.0
    var videoCodec = ""
    var audioCodec = ""
}
